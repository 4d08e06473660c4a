/*
 * A shared SQLite helper for the headpic table, which keeps one upload-info blob per uid.
 * getInstance builds it once under the class lock, and the constructor opens the database, so
 * creation or upgrade happens during that first call; releaseInstance closes it. The file name has
 * no uid prefix, so all users share it.
 */
package com.mirilia.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.mirilia.database.DatabaseHelper;

/**
 * 适用于Sqlite的DatabaseHelper，保存头像上传信息。继承DatabaseHelper。
 */
public class HeadPicDbHelper extends DatabaseHelper {
    public static final String DB_NAME = "headpic.db";

    private static HeadPicDbHelper instance;

    private static final int DB_VERSION = 226;

    /**
     * 构造方法，构造方法参数，各类的一些函数实现细节，参考SQLiteOpenHelper
     *
     * @param context 上下文
     */
    private HeadPicDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        writableDb = getWritableDatabase();
        readableDb = getReadableDatabase();
    }

    /*
     * @see SQLiteOpenHelper#onCreate(SQLiteDatabase)
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // uid is the primary key, so a second row for the same uid is rejected by the key
        // constraint unless the caller replaces or deletes the first.
        db.execSQL("CREATE TABLE IF NOT EXISTS headpic (" + "uid int primary key, " + "uploadFileInfo BLOB"
                + ")");
    }

    /*
     * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database
     * .sqlite.SQLiteDatabase, int, int)
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any upgrade drops all stored upload info and recreates the table empty.
        db.execSQL("DROP TABLE IF EXISTS headpic");
        onCreate(db);
    }

    /**
     * 获得当前单例对象
     *
     * @param context 上下文
     * @return 获得当前单例对象
     */
    public synchronized static HeadPicDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new HeadPicDbHelper(context);
        }
        return instance;
    }

    /**
     * 释放单例对象，并关闭数据库
     */
    public synchronized static void releaseInstance() {
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }
}
