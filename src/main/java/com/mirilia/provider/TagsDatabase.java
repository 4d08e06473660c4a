/*
 * Holds the single process-wide SQLite helper for the shared tags.db file, which is not keyed by
 * user. Its tags table has only a name of up to 110 characters and an integer num, with no primary
 * key and no uniqueness on name. Any version change drops the table, so stored tags are lost;
 * release closes the helper and clears the instance.
 */
package com.mirilia.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.mirilia.database.DatabaseHelper;

public class TagsDatabase extends DatabaseHelper {

    public static  final String dbName = "tags.db";
    private static final int dbVersion = 226;
	private static TagsDatabase instance = null;
	
	private TagsDatabase(Context context) {
		super(context, dbName, null, dbVersion);
		writableDb = this.getWritableDatabase();
		readableDb = this.getReadableDatabase();			
	}
	
    public static synchronized TagsDatabase getInstance(Context context){
    	if (instance == null){
    		instance = new TagsDatabase(context);
    	}
         return instance;
    }
   

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS tags ("
				+" name varchar(110)"
                +", num Integer"
				+")";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS tags");
		onCreate(db);
	}
	
    public static synchronized void release() {
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }
}
