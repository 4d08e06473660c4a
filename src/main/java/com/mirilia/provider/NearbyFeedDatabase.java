/*
 * Opens the per-user nearby feed SQLite file and defines its single nearby_feed table. The
 * constructor caches the writable and readable handles that NearbyFeedDao queries. getInstance and
 * releaseInstance keep one shared instance.
 */
package com.mirilia.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.mirilia.database.DatabaseHelper;

public class NearbyFeedDatabase extends DatabaseHelper {
    public static final String DB_NAME = "nearby_feed.db";
    private static final int DB_VERSION = 226;
    public static NearbyFeedDatabase instance = null;

    private NearbyFeedDatabase(long userId, Context context) {
        // The user id is prefixed to the file name, so user 42 gets "42nearby_feed.db" and each
        // user has a separate file.
        super(context, userId + DB_NAME, null, 226);
        this.writableDb = getWritableDatabase();
        this.readableDb = getReadableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();
        // The columns come from FeedDbHelper.FEED_COLUMNS with a contact BLOB appended last, the
        // position NearbyFeedDao.readFeed reads it from.
        builder.append("CREATE TABLE IF NOT EXISTS nearby_feed(").append(FeedDbHelper.FEED_COLUMNS).append(",").append("contact").append(" BLOB").append(")");
        db.execSQL(builder.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS nearby_feed");
        onCreate(db);
    }

    public static synchronized NearbyFeedDatabase getInstance(long userId, Context context) {
        NearbyFeedDatabase nearbyFeedDatabase;
        synchronized (NearbyFeedDatabase.class) {
            if (instance == null) {
                instance = new NearbyFeedDatabase(userId, context);
            }
            nearbyFeedDatabase = instance;
        }
        return nearbyFeedDatabase;
    }

    public static synchronized void releaseInstance() {
        synchronized (NearbyFeedDatabase.class) {
            if (instance != null) {
                instance.close();
                instance = null;
            }
        }
    }
}
