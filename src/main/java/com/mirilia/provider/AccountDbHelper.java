/*
 * Singleton SQLite helper for account.db, which holds one account table of login and profile
 * values. Both database handles are opened when the instance is built. Any version change drops
 * the table and recreates it empty rather than migrating rows. closeInstance releases the
 * connection and lets the next getInstance reopen it.
 */
package com.mirilia.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.mirilia.database.DatabaseHelper;

public class AccountDbHelper extends DatabaseHelper{
	//每次有表结构升级的变化修改 DATABASE_VERSION
	public static final String DATABASE_NAME = "account.db";
	/**
	 * Raising this value triggers onUpgrade on the next open, which wipes every stored account
	 * row.
	 */
	private static final int DATABASE_VERSION = 60;
	
    private static AccountDbHelper instance = null;
    
    /**
     * Opening both handles here means the first getInstance call does disk I/O and runs onCreate
     * or onUpgrade.
     */
    private AccountDbHelper(final Context context){
    	super(context, AccountDbHelper.DATABASE_NAME, null, DATABASE_VERSION);
        this.writableDb = getWritableDatabase();
        this.readableDb = getReadableDatabase();
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
	    db.execSQL("CREATE TABLE IF NOT EXISTS account (uid int ,userid varchar(100),"
	            + "miriliaId long,weibouid long ,token varchar(100),"
	            + "sessionId varchar(100) ,name  varchar(100) ,"
	            + "headpic varchar(100),isdefault int  default 0,password int,type int,resid int)"
	    		);

		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop comes before create, so any old schema is discarded before the new one is built.
		db.execSQL("DROP TABLE IF EXISTS account");
		onCreate(db);
		
	}

	/**
	 * Lazy and synchronized. Only the context from the first call is kept; later contexts are
	 * ignored.
	 */
	public static synchronized AccountDbHelper getInstance(Context context) {
		if (instance == null) {
			instance = new AccountDbHelper(context);
		}
		return instance;
	}

	/**
	 * Clearing the reference after close makes the next getInstance build a fresh, open helper.
	 */
	public static synchronized void closeInstance() {
		if (instance != null) {
			instance.close();
			instance = null;
		}
	}
	

}
