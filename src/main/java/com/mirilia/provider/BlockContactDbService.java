/*
 * Reads and writes the block_contact table, which lives in the per-user contact database and is
 * reached through the single ContactDbOpenHelper instance that the contact service also uses. Rows
 * are read by column position, and saveBlockContact writes the same positions. uid goes to and
 * from the status field, nick_name to phone, head_pic to name, block_time to block time and type
 * to the block flag. Saving deletes the uid's row before inserting, in line with the uid primary
 * key.
 */
package com.mirilia.provider;

import android.content.Context;
import android.database.Cursor;

import com.mirilia.utils.log.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class BlockContactDbService {
	
	private static final String TAG = "BlockContactDBService";
	private static BlockContactDbService instance = null;
	private ContactDbOpenHelper dbHelper;
	
	/**
	 * Only the first call's uid picks the database. Later calls reuse the instance until
	 * resetInstance.
	 */
	public static synchronized BlockContactDbService getInstance(int uid, Context context) {
		
		if (instance == null) {
			instance = new BlockContactDbService(uid, context);
		}
		return instance;
	}
	
	private BlockContactDbService(int uid, Context context) {
		dbHelper = ContactDbOpenHelper.getInstance(uid, context);
		// Wait until the database is no longer locked
		while (dbHelper.getWritableDatabase().isDbLockedByOtherThreads()) {
				// Each round logs, sleeps 100 ms and logs whether the readable handle is open, for
				// as long as another thread holds the lock.
				LogHelper.logError(TAG, "db is locked by other threads!");
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				LogHelper.logError(TAG, "contactDBOpenHelper.getReadableDatabase().isOpen()"+dbHelper.getReadableDatabase().isOpen());
		}
	}

	public List<BlockContact> getBlockContactsByType(int type) {
		Cursor cursor = dbHelper.readableDb
				.rawQuery(
						"SELECT  * FROM block_contact WHERE  type = ?",
						new String[] { String.valueOf(type) });

		List<BlockContact> blockContacts = new ArrayList<BlockContact>();
		while (cursor.moveToNext()) {
			BlockContact blockContact = new BlockContact();
			// Reads by position in schema order uid, nick_name, head_pic, block_time, type.
			// Reordering the table's columns would shift these fields.
			blockContact.setStatus(cursor.getInt(0));
			blockContact.setPhone(cursor.getString(1));
			blockContact.setName(cursor.getString(2));
			blockContact.setBlockTime(cursor.getLong(3));
			blockContact.setBlockFlag(cursor.getInt(4));
			blockContacts.add(blockContact);
		}
		
		cursor.close();
		return blockContacts;
	}
	
	public int countBlockContacts() {
		Cursor cursor = dbHelper.readableDb
				.rawQuery("SELECT  COUNT(uid) FROM block_contact", null);
		int result = 0;
		// COUNT yields exactly one row, so the loop runs once. An empty table gives 0.
		while (cursor.moveToNext()) {
			result = cursor.getInt(0);
		}
		cursor.close();
		return result;
	}
	
	public BlockContact getBlockContactByUid(int uid) {
		Cursor cursor = dbHelper.readableDb
				.rawQuery("SELECT *  FROM block_contact WHERE uid = ?",
						new String[] { String.valueOf(uid) });
		BlockContact dbContact = null;
		// uid is the primary key, so at most one row matches. null is returned when none does.
		if (cursor.moveToNext()) {
			BlockContact blockContact = new BlockContact();
			blockContact.setStatus(cursor.getInt(0));
			blockContact.setPhone(cursor.getString(1));
			blockContact.setName(cursor.getString(2));
			blockContact.setBlockTime(cursor.getLong(3));
			blockContact.setBlockFlag(cursor.getInt(4));
			dbContact = blockContact;
		}
		cursor.close();
		return dbContact;
	}
	
	public boolean isBlocked(int uid) {
		return dbHelper.queryExists(
				"SELECT uid  FROM block_contact WHERE uid  =?",
				new String[] { String.valueOf(uid) });
	}
	
	public boolean isBlockedWithType(int uid) {
		// The same lookup as isBlocked, but only rows whose type column is 1 count.
		return dbHelper.queryExists(
				"SELECT uid  FROM block_contact WHERE uid  =? and type=1",
				new String[] { String.valueOf(uid) });
	}
	
	public void saveBlockContact(BlockContact blockContact) {
		// Deleting first lets the insert replace an existing row without a primary key clash. The
		// getStatus value is written as the uid.
		dbHelper.execSqlChecked("DELETE FROM block_contact WHERE uid =? ", 
				new Object[] {  blockContact.getStatus()});
		dbHelper.execSql(
				"INSERT INTO block_contact (uid, nick_name, head_pic, block_time,type) VALUES(?,?,?,?,?)",
				new Object[] { blockContact.getStatus(), blockContact.getPhone(),
						blockContact.getName(), blockContact.getBlockTime(), blockContact.getBlockFlag() });
	}
	
	public void removeBlockContact(int uid) {
		dbHelper.execSqlChecked("DELETE FROM block_contact WHERE uid=?",
				new Object[] { uid });
	}
	
	public void clearBlockContacts() {
		dbHelper.execSqlChecked("DELETE FROM block_contact", 
				new Object[] { });
	}
	
	public void removeBlockContactsByType(int type) {
		dbHelper.execSqlChecked("DELETE FROM block_contact WHERE  type = ?",
				new Object[] { type });
	}
	
	public static void resetInstance() {
		if (instance != null) {
			instance = null;
		}
	}
}
