/*
 * Builds a process-wide helper for the mall database at schema version 4, holding shop search,
 * address and cart tables. The first getInstance call constructs it, which opens both handles and
 * runs onCreate or onUpgrade. A schema version change drops and recreates all three tables, so the
 * stored rows are lost. releaseInstance closes the helper and clears the singleton, so the next
 * getInstance call builds a fresh one.
 */
package com.mirilia.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.mirilia.constant.DataBaseConstant;

/**
 * mall数据库创建
 */
public class MallDatabaseHelper extends DatabaseHelper{
	/**
	 * 单例实现
	 */
	private static MallDatabaseHelper instance = null;

	/**
	 * 构造函数，创建相应的可读可写数据库，
	 * 本类设计为单例类
	 * @param context
	 */
	private MallDatabaseHelper(Context context) {
		// Raising this version number makes the next open call onUpgrade.
		super(context, DataBaseConstant.DATABASE_MALL, null, 4);
		// Opening the database here runs any pending onCreate or onUpgrade before the constructor
		// returns.
		writableDb = getWritableDatabase();
		readableDb = getReadableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ DataBaseConstant.TABLE_SHOP_SEARCH
				+ " (id INTEGER PRIMARY KEY AUTOINCREMENT,msg TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ DataBaseConstant.TABLE_SHOP_ADDRESS
				+ " (id INTEGER PRIMARY KEY AUTOINCREMENT,uid INTEGER,"
				+ "addr TEXT,city TEXT,phone TEXT,zipcode TEXT,name TEXT,address_id INTEGER,"
				+ "source TEXT,postage REAL,tax REAL,obtain TEXT,state REAL,addr1 TEXT," 
				+ "addr2 TEXT,first_name TEXT,last_name TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ DataBaseConstant.TABLE_SHOP_CART
				+ " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "goods_id TEXT,goods_name TEXT,goods_pic TEXT,goods_num INTEGER,goods_item TEXT,"
				+ "selection TEXT,business_id INTEGER,business_name TEXT,business_pic TEXT,currency TEXT,"
				+ "org_price REAL,act_price REAL,city TEXT,country TEXT,show_currency TEXT,source TEXT,min_act_pay_money TEXT,"
				+ "postage REAL,obtain TEXT,use_coupon INTEGER,offers_time INTEGER,expir_time INTEGER,unix_time INTEGER,mail_rule TEXT,no_password_pays TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change, upgrade or otherwise, discards all saved search, address and cart
		// data.
		db.execSQL("DROP TABLE IF EXISTS "
				+ DataBaseConstant.TABLE_SHOP_SEARCH);
		db.execSQL("DROP TABLE IF EXISTS "
				+ DataBaseConstant.TABLE_SHOP_ADDRESS);
		db.execSQL("DROP TABLE IF EXISTS "
				+ DataBaseConstant.TABLE_SHOP_CART);
		onCreate(db);
	}
	
	/**
	 * 数据库取得同步实例方法
	 * @param context
	 * 		上下文
	 * @return
	 * 		MallDatabaseHelper实例
	 */
	public synchronized static MallDatabaseHelper getInstance(Context context) {
		// Only the first caller's context is used, and later contexts are ignored.
		if (instance == null) {
			instance = new MallDatabaseHelper(context);
		}
		return instance;
	}
	
	/**
	 * 数据库同步释放方法
	 */
	public synchronized static void releaseInstance() {
		if (instance != null) {
			// Closes the helper, and the null assignment forces a new instance to be created on
			// the next request.
			instance.close();
			instance = null;
		}
	}
	
}
