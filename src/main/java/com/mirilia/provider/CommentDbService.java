/*
 * Keeps one serialized LocalComment per feed in the local comment database, storing the whole
 * object as a blob through ObjectUtils and reading it back the same way. saveComment updates or
 * inserts depending on whether a row for the feed id already exists. trimComments caps the table
 * at the MAX_COMMENTS newest rows by id. A single shared instance wraps the helper.
 */
package com.mirilia.provider;

import android.content.Context;
import android.database.Cursor;

import com.mirilia.model.feed.LocalComment;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.ObjectUtils;

import java.util.ArrayList;
import java.util.List;

public class CommentDbService {

	private static final int MAX_COMMENTS = 100;
	private static final String TAG = "CommentDBService";
	private static CommentDbService instance = null;
	private LocalCommentDbOpenHelper dbHelper;

	public static synchronized CommentDbService getInstance(int uid,
			Context context) {

		if (instance == null) {
			instance = new CommentDbService(uid, context);
		}
		return instance;
	}

	private CommentDbService(int uid, Context context) {
		dbHelper = LocalCommentDbOpenHelper.getInstance(uid, context);
		while (dbHelper.getWritableDatabase().isDbLockedByOtherThreads()) {
			LogHelper.logDebug(TAG, "db is locked by other threads!");
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public List<LocalComment> getAllComments() {
		Cursor cursor = dbHelper.readableDb
				.rawQuery("SELECT  * FROM local_comment",
						null);
		List<LocalComment> commentList = new ArrayList<LocalComment>();
		while (cursor.moveToNext()) {
			// The blob column is found by name, and each row becomes one deserialized comment in
			// query order.
			int blocoolIndex = cursor.getColumnIndex("local_comment");
			byte[] blob = cursor.getBlob(blocoolIndex);
			LocalComment comment = (LocalComment) ObjectUtils
					.deserialize(blob);
			commentList.add(comment);
		}
		cursor.close();
		return commentList;
	}
	
	public LocalComment getCommentByFeedId(long feedId) {
		Cursor cursor = dbHelper.readableDb
				.rawQuery("SELECT  * FROM local_comment where feed_id = ?",
						new String[]{String.valueOf(feedId)});
		LocalComment comment = null;
		// Only the first matching row is read. null is returned when the feed has no stored
		// comment.
		if (cursor.moveToNext()) {
			int blocoolIndex = cursor.getColumnIndex("local_comment");
			byte[] blob = cursor.getBlob(blocoolIndex);
			comment = (LocalComment) ObjectUtils
					.deserialize(blob);
		}
		cursor.close();
		return comment;

	}

	public boolean hasComment(Integer id) {
		return dbHelper.queryExists(
				"SELECT id  FROM local_comment WHERE id  =?",
				new String[] { String.valueOf(id) });
	}
	
	public boolean hasCommentForFeed(long id) {
		return dbHelper.queryExists(
				"SELECT id  FROM local_comment WHERE feed_id  =?",
				new String[] { String.valueOf(id) });
	}
	
	public void saveComment(LocalComment comment) {
		// Routing to update when a row for the feed exists keeps one row per feed. Otherwise a new
		// row is inserted.
		if (hasCommentForFeed(comment.getFeedId())) {
			LogHelper.logDebug("CommentActivity", "update");
			updateComment(comment);
		} else {
			LogHelper.logDebug("CommentActivity", "insert");
			insertComment(comment);
		}
	}

	public void insertComment(LocalComment comment) {
		dbHelper.execSql(
				"INSERT INTO local_comment(feed_id,local_comment) VALUES(?,?)",
				new Object[] { comment.getFeedId(),
						ObjectUtils.serialize(comment) });
	}

	public void updateComment(LocalComment comment) {
		// The comment is serialized again and replaces the blob of every row with that feed id.
		dbHelper.execSql(
				"UPDATE local_comment SET local_comment = ? WHERE feed_id = ? ",
				new Object[] { ObjectUtils.serialize(comment),
						comment.getFeedId() });
	}

	public void deleteCommentByFeedId(long feedId) {
		dbHelper.execSqlChecked("DELETE FROM local_comment WHERE feed_id =?",
				new Object[] { feedId });
	}
	
	public static void resetInstance() {
		if (instance != null) {
			instance = null;
		}
	}
	
	public void trimComments() {
		// Rows come newest first by the autoincrement id, at most MAX_COMMENTS of them.
		Cursor cursor = dbHelper.readableDb
				.rawQuery("SELECT * FROM local_comment order by id desc limit 0,"+MAX_COMMENTS,
						null);
		int maxId = -1;
		if (cursor.moveToNext()) {
			LogHelper.logDebug("commentDBOpenHelper", "cursor.getCount() " + cursor.getCount());
			// Only a full page sets a cutoff. With ids 1 to 150 the rows run from 150 down to 51
			// and position 99 holds id 51, so deleting ids below 51 leaves 100 rows. With ids 1 to
			// 100 the cutoff is 1 and nothing is deleted. With fewer rows maxId stays -1.
			if (cursor.getCount() == MAX_COMMENTS) {
				cursor.moveToPosition(MAX_COMMENTS - 1);
				// Column 0 is id in the local_comment schema.
				maxId = cursor.getInt(0);
			}
		}
		cursor.close();
		if (-1 != maxId) {
			LogHelper.logDebug("commentDBOpenHelper", "delete");
			dbHelper.execSqlChecked(
					"DELETE FROM local_comment WHERE id <?",
					new Object[] { maxId });
		}
	}
	
}
