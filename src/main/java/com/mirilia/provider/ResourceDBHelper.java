/*
 * Opens the resource.db SQLite database, which holds the resource_info table keyed by res_id, and
 * hands out one shared helper per process. Both database handles are opened in the constructor and
 * kept in the inherited fields that ResourceDBService queries.
 */
package com.mirilia.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.mirilia.database.DatabaseHelper;

public class ResourceDBHelper extends DatabaseHelper{
    private static final int DB_VERSION = 226;
    private static ResourceDBHelper instance = null;
    public final static  String  DB_NAME =  "resource.db";

    private ResourceDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        writableDb = getWritableDatabase();
        readableDb = getReadableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS resource_info (res_id int primary key, url string, start_time long, end_time long,type int,priority int)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table with all its rows and recreates it empty, so stored
        // resources must be fetched again.
        db.execSQL("DROP TABLE IF EXISTS  resource_info");
        onCreate(db);
    }

    public static synchronized ResourceDBHelper getInstance(Context ctx) {
        if (instance == null) {
            instance = new ResourceDBHelper(ctx);
        }
        return instance;
    }
    /**
     * Closes the open handles; a later getInstance call opens the database again.
     */
    public static synchronized void closeInstance(){
        if(instance != null){
            instance.close();
            instance = null;
        }
    }
}
