/*
 * A shared SQLite helper for a per-user feedsynapi table that maps an api number to an integer
 * flag. getInstance creates it lazily under the class lock and opens the file named uid plus
 * DB_NAME at once; the uid of later calls is ignored until releaseInstance closes it. An upgrade
 * drops and recreates the table, so every saved flag is lost.
 */
package com.mirilia.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.mirilia.database.DatabaseHelper;

/**
 * 适用于Sqlite的DatabaseHelper，保存接口同步标志。继承DatabaseHelper。
 */
public class FeedSyncApiDbHelper extends DatabaseHelper {
    public static final String DB_NAME = "feedsynapi.db";

    private static FeedSyncApiDbHelper instance;

    private static final int DB_VERSION = 226;

    /**
     * 构造方法，构造方法参数，各类的一些函数实现细节，参考SQLiteOpenHelper
     *
     * @param uid     用户的id
     * @param context 上下文
     */
    private FeedSyncApiDbHelper(long uid, Context context) {
        // Example: uid 42 gives the file name 42feedsynapi.db.
        super(context, uid + DB_NAME, null, DB_VERSION);
        writableDb = getWritableDatabase();
        readableDb = getReadableDatabase();
    }

    /*
     * @see SQLiteOpenHelper#onCreate(SQLiteDatabase)
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS feedsynapi(" + "id integer primary key AUTOINCREMENT, " + "api integer,"
                + "flag integer)");
    }

    /*
     * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database
     * .sqlite.SQLiteDatabase, int, int)
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS feedsynapi");
        onCreate(db);
    }

    /**
     * 获得当前单例对象
     *
     * @param uid     用户的id
     * @param context 上下文
     * @return 获得当前单例对象
     */
    public synchronized static FeedSyncApiDbHelper getInstance(long uid, Context context) {
        // Holding the class lock here means two threads racing on the first call still end up with
        // one helper.
        if (instance == null) {
            instance = new FeedSyncApiDbHelper(uid, context);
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
