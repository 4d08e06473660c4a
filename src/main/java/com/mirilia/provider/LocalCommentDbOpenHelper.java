/*
 * Opens one shared per-user database file, named by prefixing the user id to local_comment.db,
 * that holds a single table of serialized comments. Any upgrade drops the table and recreates it
 * empty.
 */
package com.mirilia.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.mirilia.database.DatabaseHelper;

public class LocalCommentDbOpenHelper extends DatabaseHelper {
	public static final String DB_NAME = "local_comment.db";

	private static final int DB_VERSION = 226;

	private static LocalCommentDbOpenHelper instance = null;

	private LocalCommentDbOpenHelper(long userId, Context context) {
		super(context, userId+DB_NAME, null, DB_VERSION);
		writableDb = getWritableDatabase();
		readableDb = getReadableDatabase();
		
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// AUTOINCREMENT ids only grow, so ordering by id gives insertion order, and the comment
		// service's trimming depends on that.
		String sql = "CREATE TABLE IF NOT EXISTS local_comment " +
				"(id integer primary key AUTOINCREMENT, "
				+ "feed_id long,"
				+ "local_comment BLOB)";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// All stored comments are discarded on upgrade.
			db.execSQL("DROP TABLE IF EXISTS local_comment");
			onCreate(db);

	}

	public static synchronized LocalCommentDbOpenHelper getInstance(int uid,
			Context context) {
		if (instance == null) {
			instance = new LocalCommentDbOpenHelper(uid, context);
		}
		return instance;
	}

	public static synchronized void closeInstance() {
		if (instance != null) {
			instance.close();
			instance = null;
		}
	}
}
