/*
 * Opens usermember.db through one shared helper instance. Its single usermember table holds
 * per-uid membership rows with level, status, start and end times, and an auto-renewal flag.
 * Handles are opened in the constructor, a DB_VERSION rise drops and recreates the table, and
 * release closes the helper.
 */
package com.mirilia.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.mirilia.database.DatabaseHelper;

/**
 * 会员数据库
 */
public class UserMemberDbHelper extends DatabaseHelper {

    /**
     * 会员数据库版本号
     */
    private static final int DB_VERSION = 60;

    /**
     * 会员数据库名称
     */
    public static final String DB_NAME = "usermember.db";

    private static UserMemberDbHelper instance = null;

    /**
     * SQLITE数据库创建语句
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // No column is a key or unique, so the schema allows several rows for one uid.
        db.execSQL("CREATE TABLE IF NOT EXISTS usermember (uid int, member_id varchar(16), level int, status int, create_tm int, start_tm int, end_tm int, auto_renewal int)");
    }

    /**
     * 升级会员数据库
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS usermember");
        onCreate(db);
    }

    /**
     * 会员数据库操作类
     */
    private UserMemberDbHelper(Context ctx) {
        super(ctx, DB_NAME, null, DB_VERSION);
        writableDb = getWritableDatabase();
        readableDb = getReadableDatabase();
    }

    public synchronized static UserMemberDbHelper getInstance(Context ctx) {
        if (null == instance) {
            instance = new UserMemberDbHelper(ctx);
        }
        return instance;
    }

    public synchronized static void release() {
        if (null != instance) {
            // Closes the databases before dropping the reference; a later getInstance reopens
            // them.
            instance.close();
            instance = null;
        }
    }
}
