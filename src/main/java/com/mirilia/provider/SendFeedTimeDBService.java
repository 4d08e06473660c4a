/*
 * Records, per uid, when a feed was last sent, in the SendFeedTimeDBHelper database of the user
 * given at first use. saveSendTime checks for an existing row and then updates it or inserts a new
 * one.
 */
package com.mirilia.provider;

import android.content.Context;
import android.database.Cursor;

import com.mirilia.utils.log.LogHelper;

public class SendFeedTimeDBService  {
	private static final String TAG = "UnSendFeedDBService";
	private SendFeedTimeDBHelper dbHelper; 
	private static SendFeedTimeDBService instance = null;

	private SendFeedTimeDBService(int userId, Context context) {
		dbHelper = SendFeedTimeDBHelper.getInstance(userId,context);
		// Polls every 100 ms while another thread holds the database lock.
		while(dbHelper.getWritableDatabase().isDbLockedByOtherThreads()){
			LogHelper.logDebug(TAG, "db is locked by other threads!");
			try {
				Thread.sleep(100L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	public synchronized static SendFeedTimeDBService getInstance(int userId,Context context) {
		if (instance == null) {
			instance = new SendFeedTimeDBService(userId,context);
		}
		return instance;
	}
	/**
	 * 返回发送消息时间戳
	 */
	public long getSendTime(Integer uid) {
		Cursor cursor = dbHelper.readableDb.rawQuery(
				"SELECT *  FROM send_feed_time WHERE uid  =?",
				new  String[]{String.valueOf(uid)});
		// 0 is returned when no time has been stored for this uid.
		long sendTime = 0;
		if (cursor.moveToNext()) {
			sendTime = cursor.getLong(1);
		}
		cursor.close();
		return sendTime;
	}

	public boolean hasSendTime(Integer uid) {
		String sql = "SELECT uid  FROM send_feed_time WHERE uid  =?";
		String[] args = {String.valueOf(uid)};
		return dbHelper.queryExists(sql, args);
	}



	public  void saveSendTime(int uid, long time) {
		// The existence check and the write are separate statements: a row found here is updated,
		// otherwise a new one is inserted. Both values are passed as strings.
		if(hasSendTime(uid)){
			String sql = "UPDATE send_feed_time SET send_time=? WHERE uid =?";
			dbHelper.execSql(sql, (Object[]) new String[]{String.valueOf(time),String.valueOf(uid)});
		}else{
			String sql = "INSERT INTO send_feed_time(uid,send_time) VALUES(?,?)";
			dbHelper.execSql(sql, (Object[]) new String[]{String.valueOf(uid),String.valueOf(time)});
		}

	}

	public static void releaseInstance() {
		if (instance != null) {
			instance = null;
		}
	}
}
