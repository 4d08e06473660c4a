/*
 * Keeps one shared SQLite helper for the currectcity database, whose single table stores a name
 * and a city_id per autoincrement row. getInstance builds it lazily under the class lock, and the
 * constructor opens the database at once, so onCreate runs during that first call. releaseInstance
 * closes it, and the next getInstance opens a fresh helper.
 */
package com.mirilia.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.mirilia.database.DatabaseHelper;

/**
 * 适用于Sqlite的DatabaseHelper，保存当前城市。继承DatabaseHelper。
 */
public class CurrentCityDbHelper extends DatabaseHelper {
    public static final String DB_NAME = "currectcity.db";

    private static CurrentCityDbHelper instance;

    /**
     * The upgrade hook is empty, so raising this version leaves the existing table exactly as it
     * is.
     */
    private static final int DB_VERSION = 226;

    /**
     * 构造方法，构造方法参数，各类的一些函数实现细节，参考SQLiteOpenHelper
     *
     * @param context 上下文
     */
    private CurrentCityDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        // Opening here fills the inherited handles before any caller gets the instance;
        // SQLiteOpenHelper hands back the already open database for the readable handle when it
        // can.
        writableDb = getWritableDatabase();
        readableDb = getReadableDatabase();
    }

    /*
     * @see SQLiteOpenHelper#onCreate(SQLiteDatabase)
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS currectcity ("
                + "id integer primary key autoincrement, " + "name varchar(40), "
                + "city_id INTEGER" + ")");
    }

    /*
      * @see SQLiteOpenHelper#onUpgrade(SQLiteDatabase, int, int)
      */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }


    /**
     * 获得当前单例对象
     *
     * @param context 上下文
     * @return 获得当前单例对象
     */
    public static synchronized CurrentCityDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new CurrentCityDbHelper(context);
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
