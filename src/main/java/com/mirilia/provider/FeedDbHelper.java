/*
 * Owns one shared SQLite helper for a per-user feed database whose single feed table uses the
 * column list in FEED_COLUMNS. getInstance creates it lazily under the class lock and the
 * constructor opens the database immediately. FeedDbService reads rows by column index, so it
 * depends on that fixed column order. A version change drops the table and rebuilds it empty, and
 * releaseInstance closes the database so the next getInstance can open another user's file.
 */
package com.mirilia.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.mirilia.database.DatabaseHelper;

/**
 * 适用于Sqlite的DatabaseHelper，保存动态。继承DatabaseHelper。
 */
public class FeedDbHelper extends DatabaseHelper {
    public static final String DB_NAME = "feed.db";
    private static final int DB_VERSION = 226;
    /**
     * Public and shared; once set, getInstance returns it whatever uid is passed, so switching
     * users needs releaseInstance first.
     */
    public static FeedDbHelper instance = null;

    // feed表的列定义
    public static String FEED_COLUMNS = "feedid Long,uid Integer,message text,"
            + "latitude FLOAT,longitude FLOAT,"
            + "dateLine varchar(20),"
            + "changeTime long, replyFeedId INTEGER,friend INTEGER,at text,"
            + "replyNum Integer,commentNum Integer,mood Integer,"
            + "isFollowed Integer,original_pic text,headPicUrl text,lastFeedId Long,isDel Integer,"
            + "passfeedid varchar(20)," + "isReply int,location varchar(50)," + "toUid int,"
            + "expressionId int,type varchar(20)," + "firstName varchar(30),lastName varchar(30),"
            + "praisenum int," + "feed_comment BLOB," + "fromtype int default 0,"
            + "address varchar(80),district varchar(80)";

    /**
     * 构造方法，数据库文件以用户id为前缀命名，其余参考SQLiteOpenHelper
     *
     * @param uid     用户id
     * @param dbName  数据库文件名
     * @param context 上下文
     */
    private FeedDbHelper(long uid, String dbName, Context context) {
        // The file name is the uid followed by DB_NAME, so uid 1001 opens 1001feed.db and each
        // user's feeds live in their own file.
        super(context, uid + dbName, null, DB_VERSION);
        writableDb = getWritableDatabase();
        readableDb = getReadableDatabase();
    }

    /*
     * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database
     * .sqlite.SQLiteDatabase)
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS feed(" + FEED_COLUMNS + ")");

    }

    /*
     * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database
     * .sqlite.SQLiteDatabase, int, int)
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any upgrade discards every stored feed instead of migrating it, then rebuilds the table
        // from FEED_COLUMNS.
        db.execSQL("DROP TABLE IF EXISTS feed");
        onCreate(db);
    }

    /**
     * 获得当前单例对象
     *
     * @param uid     用户id
     * @param context 上下文
     * @return 当前单例对象
     */
    public synchronized static FeedDbHelper getInstance(long uid, Context context) {
        if (instance == null) {
            instance = new FeedDbHelper(uid, DB_NAME, context);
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
