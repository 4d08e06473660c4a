/*
 * A shared SQLite helper for a per-user feedtext table that holds serialized text blobs keyed by
 * text_id and type. getInstance builds it once under the class lock, names the file after the uid
 * and opens it immediately; later uids are ignored until releaseInstance closes it. An upgrade
 * drops the table, so saved texts do not survive a version change.
 */
package com.mirilia.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.mirilia.database.DatabaseHelper;

/**
 * 适用于Sqlite的DatabaseHelper，保存动态文字。继承DatabaseHelper。
 *
 */
public class FeedTextDbHelper extends DatabaseHelper {
    public static final String DB_NAME = "mytext.db";
    private static final int DB_VERSION = 226;
    private static FeedTextDbHelper instance = null;

    /**
     * 构造方法
     * @param uid 用户id
     * @param context 上下文
     */
    private FeedTextDbHelper(int uid, Context context) {
        // The uid is an int here, unlike the long used by the other per-user helpers; uid 7 gives
        // 7mytext.db.
        super(context, uid + DB_NAME, null, DB_VERSION);
        writableDb = getWritableDatabase();
        readableDb =  getReadableDatabase();
    }

    /**
     * 数据库创建
     * @param db 数据库
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order matters: FeedTextDbService reads the blob at index 2, which is text.
        db.execSQL("CREATE TABLE IF NOT EXISTS feedtext (" + "id INTEGER primary key AUTOINCREMENT ,"
                + "text_id varchar(30)," + "text BLOB," + "type"
                + " int" + ")");
    }

    /*
     * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS feedtext");
        onCreate(db);
    }


    /**
     * 单例
     * @param uid 用户id
     * @param context 上下文
     * @return 单例
     */
    public synchronized static FeedTextDbHelper getInstance(int uid, Context context) {
        if (instance == null) {
            instance = new FeedTextDbHelper(uid, context);
        }
        return instance;
    }

    /**
     * 释放单例，并关闭数据库
     */
    public synchronized static void releaseInstance() {
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }
}
