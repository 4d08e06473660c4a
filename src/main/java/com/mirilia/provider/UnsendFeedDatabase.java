/*
 * Holds the single process-wide SQLite helper for a per-user unsendfeed.db file, whose table pairs
 * an autoincrement id with a BLOB. Any version change drops the table and discards queued entries.
 */
package com.mirilia.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.mirilia.database.DatabaseHelper;

public class UnsendFeedDatabase extends DatabaseHelper{

    public static  final String dbName = "unsendfeed.db";
    private static final int dbVersion = 226;
	private static UnsendFeedDatabase instance = null;
	
	private UnsendFeedDatabase(long userId,  Context context) {
		// The int user id is widened to long and prefixed to the file name, so user 42 opens
		// "42unsendfeed.db".
		super(context, userId+dbName, null, dbVersion);
		writableDb = this.getWritableDatabase();
		readableDb = this.getReadableDatabase();			
	}
	
    public static synchronized UnsendFeedDatabase getInstance(int userId, Context context){
    	if (instance == null){
    		instance = new UnsendFeedDatabase(userId, context);
    	}
         return instance;
    }
   

	@Override
	public void onCreate(SQLiteDatabase db) {
		// AUTOINCREMENT keeps ids rising after deletes, so an id that was deleted is not handed
		// out again.
		String sql = "CREATE TABLE IF NOT EXISTS unsendfeed ("
                +"id integer primary key AUTOINCREMENT"
                +", unsendfeedinfo BLOB"
				+")";
		db.execSQL(sql);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS unsendfeed");
		onCreate(db);
	}

	public static synchronized void release() {
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }
}
