/*
 * Opens location.db, a SQLite database with a single location table, through one shared helper
 * instance. The constructor opens the writable and readable handles kept in the DatabaseHelper
 * fields, so table creation or upgrade happens during getInstance. Raising DB_VERSION drops and
 * recreates the table, losing all cached rows. release closes the helper so the next getInstance
 * reopens it.
 */
package com.mirilia.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.mirilia.database.DatabaseHelper;

/**
 * 地址信息数据库Helper类
 * <p/>
 * 建立了所有地址信息数据库表
 */
public class LocationDbHelper extends DatabaseHelper {

    //地址信息数据库的版本号，如果修改数据库方法则此版本号也要更新
    private static final int DB_VERSION = 226;

    //地址信息数据库名
    public static final String DB_NAME = "location.db";

    //类的一个全局实例
    private static LocationDbHelper instance = null;

    private LocationDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        // Opening here runs onCreate on a new file, or onUpgrade after a version rise, before any
        // caller can query.
        writableDb = getWritableDatabase();
        readableDb = getReadableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //创建数据库表时的sql
        db.execSQL("CREATE TABLE IF NOT EXISTS location(" +
                "id integer primary key, " +
                "city varchar(200)," +
                "latitude varchar(30)," +
                "longitude varchar(30)," +
                "country varchar(80)," +
                "address varchar(180)," +
                "district varchar(200))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS location");
        onCreate(db);
    }

    /**
     * 获取当前类中的一个全局实例
     *
     * @param ctx
     */
    public synchronized static LocationDbHelper getInstance(Context ctx) {
        if (null == instance) {
            instance = new LocationDbHelper(ctx);
        }
        return instance;
    }

    /**
     * 释放当前实例
     */
    public static synchronized void release() {
        if (null != instance) {
            instance.close();
            instance = null;
        }
    }
}
