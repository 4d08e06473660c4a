/*
 * Holds the single process-wide SQLite helper for the shared shopsearch.db file, which is not
 * keyed by user. The table stores an id, a keyword name of up to 500 characters and an eventtime
 * that defaults to local time at insert. Any version change drops the table, so stored search
 * history is lost on upgrade.
 */
package com.mirilia.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.mirilia.database.DatabaseHelper;

public class ShopSearchDatabase extends DatabaseHelper {
	public static  final String dbName = "shopsearch.db";
    private static final int dbVersion = 226;
	/**
	 * Public and set on the first getInstance; release() closes the helper and resets this to
	 * null.
	 */
	public static  ShopSearchDatabase instance = null;
	private ShopSearchDatabase(Context context) {
		super(context, dbName, null, dbVersion);
		writableDb = this.getWritableDatabase();
		readableDb = this.getReadableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		//id autoincrement: 确保插入的数据id一直增加，不会因为删除导致id变小。
		// 不增加 autoincrement 也可以, 只要 查询时，指定order by 这样也可以实现新数据排在前列。
		String sql = "CREATE TABLE IF NOT EXISTS shopsearch"+ 
					"(id integer primary key autoincrement" +
	                ",name varchar(500)" + //搜索关键字
	                ",eventtime DATETIME DEFAULT (datetime(CURRENT_TIMESTAMP,'localtime'))"+ //搜索事件
	                ")";		
		db.execSQL(sql);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS shopsearch");
		onCreate(db);
	}

    public static synchronized ShopSearchDatabase getInstance(Context context) {
    	if (instance == null) {
    		instance = new ShopSearchDatabase(context);
    	}
        return instance;

    }
    
    public static synchronized void release(){
    	if (instance != null) {
            instance.close();
            instance = null;
        }
    }

}
