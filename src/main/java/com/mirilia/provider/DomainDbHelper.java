/*
 * Keeps one lazily built helper for mirilia.db, opening both handles at construction so the domain
 * table is created on first use. getInstance and closeInstance share the static instance under the
 * class lock, and a version rise discards and recreates the table.
 */
package com.mirilia.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.mirilia.database.DatabaseHelper;

/**
 * Singleton helper for mirilia.db, which holds only the domain table, keyed by tag.
 */
public class DomainDbHelper extends DatabaseHelper {
	public static final String DB_NAME = "mirilia.db";
    private static final int DATABASE_VERSION = 226;
    
    private static DomainDbHelper instance = null;
    
	private DomainDbHelper(Context context) {
		super(context, DB_NAME, null, DATABASE_VERSION);

		writableDb = getWritableDatabase();
		readableDb = getReadableDatabase();

	}

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Because tag is the primary key, a plain INSERT of a tag that already exists violates the
        // constraint instead of adding a second row.
        String sqlLogon = "CREATE TABLE IF NOT EXISTS domain("
                + "tag varchar(40) primary key," +
                " domain BLOB" +
                ", priority int  default 0" +
                ",speed long default 0" +
                ")";
        db.execSQL(sqlLogon);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and rebuilds it empty, so stored domain rows are
        // discarded, not migrated.
        db.execSQL("DROP TABLE IF EXISTS " + "domain");
        onCreate(db);
    }
    

	public static synchronized DomainDbHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DomainDbHelper(context);
		}
		return instance;
	}
	
	/**
	 * Clearing the field after close means the next getInstance constructs and reopens a new
	 * helper.
	 */
	public static synchronized void closeInstance(){
		if(instance!=null){
			instance.close();
			instance=null;
		}
	}
	
    

}
