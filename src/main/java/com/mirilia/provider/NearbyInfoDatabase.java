/*
 * Opens the per-user nearby info SQLite file and defines the two tables that NearbyInfoDao reads
 * and writes. The constructor caches writable and readable handles. getInstance and
 * releaseInstance keep one shared instance.
 */
package com.mirilia.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.mirilia.database.DatabaseHelper;

public class NearbyInfoDatabase extends DatabaseHelper {
    public static final String DB_NAME = "nearby_info.db";
    private static final int DB_VERSION = 226;
    public static NearbyInfoDatabase instance = null;

    private NearbyInfoDatabase(long userId, Context context) {
        // The file name is the user id followed by DB_NAME, such as "7nearby_info.db" for user 7,
        // so users do not share cached data.
        super(context, userId + DB_NAME, null, 226);
        this.writableDb = getWritableDatabase();
        this.readableDb = getReadableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // NearbyInfoDao.loadAll looks these column names up through getColumnIndex, and saveAll
        // names them in its insert. Renaming a column here means changing both.
        db.execSQL("CREATE TABLE IF NOT EXISTS nearby_info_base(info_index Integer,uid Integer,name text,headpic text, birthday text,tm long,sex Integer,action_type text,lat double,lng double, distance double, age Integer, serverDistance text, distancePamra double, birthTime long,lookingforState Integer,showTime text,educationState INTEGER,dietaryState INTEGER,smokeState INTEGER,petState INTEGER,religionState INTEGER,nearbyType INTEGER, description text, affectionState Integer, facebookinfo BLOB)");
        // info_index links each row here to the nearby_info_base row with the same value.
        db.execSQL("CREATE TABLE IF NOT EXISTS nearby_info_default(info_index Integer,sign text,lastfoots text,school Integer, job Integer,schoolName text,schoolBadge text,jobName text,nearbyType Integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version change drops both tables and recreates them empty.
        db.execSQL("DROP TABLE IF EXISTS nearby_info_base");
        db.execSQL("DROP TABLE IF EXISTS nearby_info_default");
        onCreate(db);
    }

    public static synchronized NearbyInfoDatabase getInstance(long userId, Context context) {
        NearbyInfoDatabase nearbyInfoDatabase;
        synchronized (NearbyInfoDatabase.class) {
            if (instance == null) {
                instance = new NearbyInfoDatabase(userId, context);
            }
            nearbyInfoDatabase = instance;
        }
        return nearbyInfoDatabase;
    }

    /**
     * Closes the shared instance and clears it; a call made when it is already cleared does
     * nothing.
     */
    public static synchronized void releaseInstance() {
        synchronized (NearbyInfoDatabase.class) {
            if (instance != null) {
                instance.close();
                instance = null;
            }
        }
    }
}
