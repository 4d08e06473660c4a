/*
 * Opens one shared per-user SQLite database, named by prefixing the user id to contact.db, and
 * creates its eight tables, including the contact and block_contact tables that the services use.
 * Creation uses IF NOT EXISTS, so existing tables stay as they are. A version increase drops every
 * table and recreates them, so all stored data is lost.
 */
package com.mirilia.provider;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.mirilia.database.DatabaseHelper;

public class ContactDbOpenHelper extends DatabaseHelper {
	public static final String DB_NAME = "contact.db";

	/**
	 * Raising this value makes onUpgrade drop and recreate every table below.
	 */
	private static final int DB_VERSION = 229;
	public static final String TABLE_CONTACT = "contact";
	public static final String TABLE_NOTICE = "notice";
	public static final String TABLE_SERVICE_PUSH_TIMESTAMP = "servicepushtimestamp";
	public static final String TABLE_RECOMMEND = "recommend";
	public static final String TABLE_OAUT = "oaut";
	public static final String TABLE_MESSAGE_CONFIG = "messageconfi";
	public static final String TABLE_BLOCK_CONTACT = "block_contact";
	public static final String TABLE_RESOURCE_INFO = "resource_info";
	private static ContactDbOpenHelper instance = null;

	private ContactDbOpenHelper(long userId,Context context) {
		super(context, userId + DB_NAME, null, DB_VERSION);
		writableDb = getWritableDatabase();
		readableDb = getReadableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS contact (id int primary key, contact varchar,type int  default 0, resource int, resouid long)";
		db.execSQL(sql);
		
		// eventtime defaults to the local-time timestamp when a row is inserted without one.
		String noticesql = "CREATE TABLE IF NOT EXISTS notice (id long primary key, notice varchar,flagid long,msg varchar(400),type int  default 0,isread int default 0,isprompt int default 0, uid int, stranger int,eventtime DATETIME DEFAULT (datetime(CURRENT_TIMESTAMP,'localtime')))";
		db.execSQL(noticesql);
		
		String servicepushtimestampsql = "CREATE TABLE IF NOT EXISTS servicepushtimestamp (id int primary key, servicepushtimestamp varchar)";
		db.execSQL(servicepushtimestampsql);
		
		String recommendsql = "CREATE TABLE IF NOT EXISTS recommend (userid long,uid  long,resource int,resourceuid long,simplecontact varchar,isread int default 0,expire int default 0,eventtime DATETIME DEFAULT (datetime(CURRENT_TIMESTAMP,'localtime')))";
		db.execSQL(recommendsql);
		
		String oautsql = "CREATE TABLE IF NOT EXISTS oaut (userid long,resource int, resouid long,token varchar(100),tokensecret varchar(100),expire long)";
		db.execSQL(oautsql);
		
		String messageconfisql = "CREATE TABLE IF NOT EXISTS messageconfi (id long,messageconfig varchar)";
		db.execSQL(messageconfisql);
		
		/** 
		 * 黑名单
		 */
		String blockContactTable = "CREATE TABLE IF NOT EXISTS block_contact (uid int primary key, nick_name string, head_pic string, block_time long,type int)";
		// The uid primary key allows one row per uid, and the block-list service reads these
		// columns by position.
		db.execSQL(blockContactTable);
		
		/**
		 * resources
		 */
		String resourceInfoTable ="CREATE TABLE IF NOT EXISTS resource_info (res_id int primary key, url string," +
				" start_time long, end_time long,type int)";
		db.execSQL(resourceInfoTable);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			
			// The drops and recreates run in one transaction. If an SQLException stops them,
			// setTransactionSuccessful is skipped and endTransaction rolls everything back.
			db.beginTransaction();
			// When the new version is not higher, nothing is dropped, and the transaction is still
			// marked successful.
			if (newVersion > oldVersion) {
				db.execSQL("DROP TABLE IF EXISTS contact");
				db.execSQL("DROP TABLE IF EXISTS notice");
				db.execSQL("DROP TABLE IF EXISTS servicepushtimestamp");
				db.execSQL("DROP TABLE IF EXISTS recommend");
				db.execSQL("DROP TABLE IF EXISTS oaut");
				db.execSQL("DROP TABLE IF EXISTS messageconfi");
				
				db.execSQL("DROP TABLE IF EXISTS block_contact");
				db.execSQL("DROP TABLE IF EXISTS "+TABLE_RESOURCE_INFO);
				onCreate(db);
			}
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			db.endTransaction();
		}
	}

	/**
	 * For uid 42 the file is "42contact.db". The uid matters only on the first call, because later
	 * calls return the existing helper until closeInstance.
	 */
	public static synchronized ContactDbOpenHelper getInstance(int uid,
			Context context) {
		if (instance == null) {
			instance = new ContactDbOpenHelper(uid, context);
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
