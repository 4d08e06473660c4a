/*
 * A plain SQLiteOpenHelper, not a singleton, that creates a tb_pic_info table of uid, picture name
 * and time text columns. The constructors chain down to the four-argument one: a name alone uses
 * DB_VERSION, and the context-only form opens feed_pic.db at version 1. The upgrade hook does
 * nothing, so version changes keep the table unchanged.
 */
package com.mirilia.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mirilia.utils.log.LogHelper;

/**
 * 功能描述：应用图片数据库建立以及更新
 */
public class FeedPicDbHelper extends SQLiteOpenHelper {
    //数据库版本号
    private static final int DB_VERSION = 15;

    /**
     * 构造方法
     */
    public FeedPicDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }


    /**
     * 构造方法
     */
    public FeedPicDbHelper(Context context, String name) {
        // Example: a call with only a name opens that file at version 15 with a null cursor
        // factory.
        this(context, name, DB_VERSION);
    }

    /**
     * 构造方法
     */
    public FeedPicDbHelper(Context context, String name, int version) {
        this(context, name, null, version);
    }


    /**
     * 构造方法，使用数据库feed_pic.db
     */
    public FeedPicDbHelper(Context context) {
        super(context, "feed_pic.db", null, 1);
    }

    /**
     * 建立数据库和表
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ").append("tb_pic_info(");
        sb.append("id INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sb.append("logon_uid VARCHAR(20), ");
        sb.append("pic_name VARCHAR(20), ");
        sb.append("date_time VARCHAR(30))");
        LogHelper.logDebug("DatabaseHelper", sb.toString());
        // Runs only when the file is first created; IF NOT EXISTS keeps it harmless if the table
        // is already there.
        db.execSQL(sb.toString());
    }

    /**
     * 更新数据库和表
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
