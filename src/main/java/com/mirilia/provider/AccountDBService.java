/*
 * Stores login accounts in the account table of AccountDbHelper's database and maps its rows to
 * Account objects. One lazily created instance per process wraps the shared helper: reads go
 * through its readableDb handle and writes through its execSql variants. Saving an account first
 * clears the default flag on every row and then inserts the new row with the flag set, so the
 * account saved last is the one getDefaultAccount returns. currentUserId is a process-wide static
 * that callers set and read directly; no query here uses it.
 */
package com.mirilia.provider;

import android.content.Context;
import android.database.Cursor;

import com.mirilia.model.Account;
import com.mirilia.utils.log.LogHelper;

public class AccountDBService {
	private static final String TAG = "AccountDBService";
	private AccountDbHelper dbHelper;
	private static AccountDBService instance = null;
	/**
	 * Shared by all callers in the process and holds an empty string until setCurrentUserId runs.
	 */
	public static  String currentUserId = "";

	public static String getCurrentUserId() {
		return currentUserId;
	}

	public static void setCurrentUserId(String currentUserId) {
		AccountDBService.currentUserId = currentUserId;
	}

	private AccountDBService(Context context) {
		dbHelper = AccountDbHelper.getInstance(context);
		// These two log lines only record the lock state for diagnosis; the loop below is what
		// waits on it.
		LogHelper.logDebug(TAG, "AccountDBService isDbLockedByCurrentThread()"+dbHelper.getWritableDatabase().isDbLockedByCurrentThread());
		LogHelper.logDebug(TAG, "AccountDBService isDbLockedByOtherThreads()"+dbHelper.getWritableDatabase().isDbLockedByOtherThreads());
		// Busy-waits in 100 ms steps until no other thread holds the database lock. An interrupt
		// is printed and polling continues, so this constructor, and the synchronized getInstance
		// that calls it, can block for as long as the lock is held.
		while(dbHelper.getWritableDatabase().isDbLockedByOtherThreads()){
			LogHelper.logWarn(TAG, "db is locked by other threads!");
			try {
				Thread.sleep(100L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Synchronized so that concurrent first calls build only one instance; the context matters
	 * only on that first call.
	 */
	public synchronized static AccountDBService getInstance(Context context) {
		if (instance == null) {
			instance = new AccountDBService(context);
		}
		return instance;
	}
	public Account getDefaultAccount() {
		Cursor cursor = dbHelper.readableDb.rawQuery(
				"SELECT *  FROM account where isdefault=1",
				new String[] {});
		Account a = null;
		// Only the first matching row is read, so if several rows have isdefault=1 the others are
		// ignored; null is returned when none does.
		if (cursor.moveToNext()) {
			a = new Account();
			// Columns are read by position, so this mapping depends on the table's column order;
			// index 8 is not read here or in the two lookups below.
			a.setAccountId(cursor.getInt(0));
			a.setName(cursor.getString(1));
			a.setTimestamp(cursor.getLong(2));
			a.setLastLogin(cursor.getLong(3));
			a.setToken(cursor.getString(4));
			a.setEmail(cursor.getString(5));
			a.setPhone(cursor.getString(6));
			a.setAvatar(cursor.getString(7));
			a.setLevel(cursor.getInt(9));
			a.setType(cursor.getInt(10));
			a.setFlag(cursor.getInt(11));
		}
		cursor.close();
		return a;
	}
	public Account getAccountByUid(int uid) {
		Cursor cursor = dbHelper.readableDb.rawQuery(
				"SELECT *  FROM account WHERE uid = ?",
				new String[] { String.valueOf(uid) });
		Account a = null;
		// Returns null when no row has this uid; the uid is bound as a string parameter.
		if (cursor.moveToNext()) {
			a = new Account();
			a.setAccountId(cursor.getInt(0));
			a.setName(cursor.getString(1));
			a.setTimestamp(cursor.getLong(2));
			a.setLastLogin(cursor.getLong(3));
			a.setToken(cursor.getString(4));
			a.setEmail(cursor.getString(5));
			a.setPhone(cursor.getString(6));
			a.setAvatar(cursor.getString(7));
			a.setLevel(cursor.getInt(9));
			a.setType(cursor.getInt(10));
			a.setFlag(cursor.getInt(11));
		}
		cursor.close();
		return a;
	}
	public Account getAccountByUserIdAndType(int type, String userId) {
		Cursor cursor = dbHelper.readableDb.rawQuery(
				"SELECT *  FROM account where userid = ? AND type = ?",
				new String[] { userId,  String.valueOf(type)});
		Account a = null;
		// Both userid and type must match; returns null when no such row exists.
		if (cursor.moveToNext()) {
			a = new Account();
			a.setAccountId(cursor.getInt(0));
			a.setName(cursor.getString(1));
			a.setTimestamp(cursor.getLong(2));
			a.setLastLogin(cursor.getLong(3));
			a.setToken(cursor.getString(4));
			a.setEmail(cursor.getString(5));
			a.setPhone(cursor.getString(6));
			a.setAvatar(cursor.getString(7));
			a.setLevel(cursor.getInt(9));
			a.setType(cursor.getInt(10));
			a.setFlag(cursor.getInt(11));
		}
		cursor.close();
		return a;
	}

	public boolean hasAccount(int type, int uid) {
		boolean result;
		Cursor cursor = null;
		try {
			cursor = dbHelper.readableDb.rawQuery(
					"SELECT *  FROM account WHERE uid = ? AND type = ?",
					new String[] { String.valueOf(uid), String.valueOf(type) });
			// True when at least one row matches both uid and type.
			result = cursor.moveToNext();
			cursor.close();
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
			result = false;
		}
		return result;
	}

	public void saveAccount(Account account) {
		// Clearing every row's default flag here, before the insert below writes 1 into isdefault,
		// leaves the saved account as the only default.
		dbHelper.execSqlSucceeded("UPDATE account SET isdefault = 0", new Object[] {});
		// Removing any row with the same uid first makes the insert act as a replace, so saving
		// the same account twice leaves one row.
		dbHelper.execSqlChecked("DELETE FROM account WHERE uid = ?",new Object[] { String.valueOf(account.getAccountId()),});
		dbHelper.execSql(
				"INSERT INTO account(uid,userid,miriliaId,weibouid,token,sessionId,name,headpic,isdefault,password,type,resid) VALUES(?,?,?,?,?,?,?,?,?,?,?,?)",
				new Object[] { account.getAccountId(), account.getName(),
						account.getTimestamp(), account.getLastLogin(),
						account.getToken(), account.getEmail(),
						account.getPhone(), account.getAvatar(), 1,account.getLevel(),account.getType(),account.getFlag() });
	}

	public void updateHeadPic(int uid, String headPic) {
		// The lookup makes the update depend on the uid existing; the Account object is only a
		// local copy, and only the SQL below changes the stored row.
		Account a = getAccountByUid(uid);
		if(a != null) {
			a.setAvatar(headPic);
			dbHelper.execSqlSucceeded("UPDATE account SET headpic = ? WHERE uid = ?",
					new Object[] { headPic,String.valueOf(uid) });
		}
	}

	public void updateName(int uid, String name) {
		dbHelper.execSqlSucceeded("UPDATE account SET name = ? WHERE uid = ?",
					new Object[] { name,String.valueOf(uid) });
	}

	public void setPasswordFlag(int uid) {
		// Stores the string "1" in the password column; no method in this class sets it back.
		dbHelper.execSqlSucceeded("UPDATE account SET password = ? WHERE uid = ?",
				new Object[] { String.valueOf(1),String.valueOf(uid) });
	}

	public void deleteAccountByTypeAndUserId(int type,String userId) {
		dbHelper.execSqlChecked("DELETE FROM account WHERE type = ? AND userid = ?",
				new Object[] { String.valueOf(type),userId });
	}

	public void deleteAccount(int uid) {
		dbHelper.execSqlChecked("DELETE FROM account WHERE uid = ?",
				new Object[] { String.valueOf(uid) });
	}

	public void deleteAllAccounts() {
		dbHelper.execSqlChecked("DELETE FROM account", new Object[] {});
	}

	/**
	 * Drops only the cached reference and leaves the helper open; the next getInstance call builds
	 * a new service around AccountDbHelper.getInstance.
	 */
	public static void releaseInstance() {
		if (instance != null) {
			instance = null;
		}
	}

	public AccountDbHelper getDbHelper() {
		return dbHelper;
	}

	/**
	 * Replaces the helper that every later query and write of this instance uses.
	 */
	public void setDbHelper(AccountDbHelper dbHelper) {
		this.dbHelper = dbHelper;
	}
}
