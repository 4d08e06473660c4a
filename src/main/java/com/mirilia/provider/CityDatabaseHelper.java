/*
 * Lazily builds one shared helper for recentcity.db, opening writable and readable handles as it
 * is constructed and creating the recentcity table on first creation of the file. getInstance and
 * closeInstance share the static instance under the class lock, so after closeInstance the next
 * getInstance builds and opens a fresh helper.
 */
package com.mirilia.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.mirilia.database.DatabaseHelper;

public class CityDatabaseHelper extends DatabaseHelper {

    public static final String DB_NAME = "recentcity.db";
    private static final int DATABASE_VERSION = 226;

    private static CityDatabaseHelper instance = null;
    
    public static synchronized CityDatabaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new CityDatabaseHelper(context);
		}
        
        return instance;
    }

    private CityDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DATABASE_VERSION);

        // Opening here runs onCreate for a new file, so the table exists before any caller
        // receives the instance.
        writableDb = getWritableDatabase();
        readableDb = getReadableDatabase();

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sqlLogon = "CREATE TABLE IF NOT EXISTS " + "recentcity"
                + " (id integer primary key autoincrement, " +
                " name varchar(40)" +
                ", date INTEGER" +
                ",city_id INTEGER" +
                ",type INTEGER" +
                ",country_id INTEGER" +
                ",country_name varchar(40)" +
                ",countrycd INTEGER" +
                ")";

        db.execSQL(sqlLogon);

    }

	/**
	 * An empty body keeps existing rows and schema when the version rises; onCreate is not rerun,
	 * so a changed column list reaches only newly created files.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    
	}
	
	public static synchronized void closeInstance(){
		if(instance!=null){
			// Closing and clearing together lets a later getInstance reopen the database rather
			// than hand out a closed helper.
			instance.close();
			instance=null;
		}
	}


}
