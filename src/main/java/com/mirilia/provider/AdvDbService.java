/*
 * Records, per user and ad id, the day an ad was hidden, and answers whether an ad has any record
 * or one stamped with today's date. A single lazily created instance wraps the AdvDatabase helper.
 * hideAdv deletes any row for the pair before inserting, so the pair has one row afterwards.
 * isAdvHiddenToday matches against the same yyyyMMdd string that hideAdv stores.
 */
package com.mirilia.provider;

import android.content.Context;
import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AdvDbService {
	
	private static final String TAG = "AdvDBService";
	private static AdvDbService instance = null;
	private AdvDatabase dbHelper;
	
	/**
	 * The uid and context are used only on the first call. Later calls return the existing
	 * instance even for another uid, until resetInstance clears it.
	 */
	public static synchronized AdvDbService getInstance(int uid, Context context) {
		
		if (instance == null) {
			instance = new AdvDbService(uid, context);
		}
		return instance;
	}
	
	private AdvDbService(int uid, Context context) {
		dbHelper = AdvDatabase.getInstance(uid, context);
		// Wait until the database is no longer locked
		while (dbHelper.getWritableDatabase().isDbLockedByOtherThreads()) {
			// Polls every 100 ms. An interrupt is printed and the loop keeps waiting.
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	public boolean isAdvExist(int userid, long advid) {
		boolean exists;
		try {
			exists = true;
			Cursor cursor = dbHelper.readableDb
					.rawQuery(
							"SELECT *  FROM adv WHERE uid =? and advid = ?",
							new String[] { String.valueOf(userid),String.valueOf(advid) });
			// Any matching row gives true. A failure anywhere in the query or cursor falls to
			// false in the catch.
			if (!cursor.moveToNext()) {
				exists = false;
			}
			cursor.close();
		} catch (Exception e) {
			exists = false;
		}
		return exists;
	}
	
	public boolean isAdvHiddenToday(int userid, long advid){
		boolean hidden;
		try {
			hidden = true;
			// The string is the device's current local day, so a row hidden on an earlier day
			// stops matching and this returns false once the day changes.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			Cursor cursor = dbHelper.readableDb
					.rawQuery(
							"SELECT *  FROM adv WHERE uid =? and advid = ? and hidedate = ?",
							new String[] { String.valueOf(userid),String.valueOf(advid),sdf.format(new Date()) });
			if (!cursor.moveToNext()) {
				hidden = false;
			}
			cursor.close();
		} catch (Exception e) {
			hidden = false;
		}
		return hidden;
	}
	public void hideAdv(int userid, long advid) {
		deleteAdv(userid, advid);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		dbHelper.execSql(
				"INSERT INTO adv(uid,advid,hidedate) VALUES(?,?,?)",
				new Object[] { userid, advid,sdf.format(new Date())});
	}

	public void deleteAdv(int userid, long advid) {
		dbHelper.execSqlChecked("DELETE FROM adv WHERE uid =? and advid = ?",
				new Object[] { userid, advid });
	}
	
	public void clearAdvs() {
		dbHelper.execSqlChecked("DELETE FROM adv",
				new Object[] {  });
	}
	
	public static void resetInstance() {
		if (instance != null) {
			instance = null;
		}
	}
	
	public AdvDatabase getDbHelper() {
		return dbHelper;
	}
	public void setDbHelper(AdvDatabase dbHelper) {
		this.dbHelper = dbHelper;
	}
}
