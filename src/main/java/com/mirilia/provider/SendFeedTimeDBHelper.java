/*
 * Opens a per-user database that keeps one send time per uid, with uid as the integer primary key,
 * and shares a single helper across the process.
 */
package com.mirilia.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.mirilia.database.DatabaseHelper;

public class SendFeedTimeDBHelper extends DatabaseHelper{

    private static final int DB_VERSION = 226;
    private static SendFeedTimeDBHelper instance = null;
    public final static  String  DB_NAME =  "send_feed_time.db";

    private SendFeedTimeDBHelper(long userId, Context context) {
        // The file name is the user id placed in front of DB_NAME; for example, user 42 gets
        // "42send_feed_time.db".
        super(context, userId + DB_NAME, null, DB_VERSION);
        writableDb = getWritableDatabase();
        readableDb = getReadableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS send_feed_time (uid integer primary key, send_time long)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version change drops all stored send times.
        db.execSQL("DROP TABLE IF EXISTS send_feed_time");
        onCreate(db);
    }

    /**
     * The userId is used only when no instance exists. Later calls with a different id still get
     * the first user's helper until closeInstance clears it.
     */
    public static synchronized SendFeedTimeDBHelper getInstance(int userId, Context ctx) {
        if (instance == null) {
            instance = new SendFeedTimeDBHelper(userId, ctx);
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
