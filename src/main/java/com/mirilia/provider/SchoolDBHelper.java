/*
 * Opens school.db in the app's cache directory and creates a school table of id, name and badge
 * with no primary key or uniqueness rule. One helper is shared per process, and both handles are
 * opened when it is built.
 */
package com.mirilia.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.mirilia.database.DatabaseHelper;

public class SchoolDBHelper extends DatabaseHelper {

    private static final String DB_NAME = "school.db";

    private static final int DB_VERSION = 226;
    private static SchoolDBHelper instance = null;

    private SchoolDBHelper(Context context) {
        // The full path under getCacheDir puts the file where the system may delete it to free
        // space, so the table may have to be filled again.
        super(context, context.getCacheDir().getAbsolutePath() + "/" + DB_NAME, null, DB_VERSION);
        writableDb = getWritableDatabase();
        readableDb = getReadableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS school(id int,name varchar(800),badge  varchar(100))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version change drops every school row and recreates the table empty.
        db.execSQL("DROP TABLE IF EXISTS school");
        onCreate(db);
    }

    public static synchronized SchoolDBHelper getInstance(Context ctx) {
        if (instance == null) {
            instance = new SchoolDBHelper(ctx);
        }
        return instance;
    }
    public static synchronized void closeInstance(){
        if(instance != null){
            instance.close();
            instance = null;
        }
    }
}
