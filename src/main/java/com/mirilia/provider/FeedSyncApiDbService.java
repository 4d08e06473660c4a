/*
 * Reads and writes per-api sync flags in the feedsynapi table through one shared service.
 * getInstance wraps the FeedSyncApiDbHelper for the given uid and waits until no other thread
 * holds its lock. saveSyncFlag keeps at most one row per api by deleting before inserting, while
 * updateSyncFlag only changes rows that already exist. releaseInstance drops the service but
 * leaves the helper open.
 */
package com.mirilia.provider;

import android.content.Context;
import android.database.Cursor;

import com.mirilia.utils.log.LogHelper;

/**
 * 接口同步标志的数据库服务实现类
 */
public class FeedSyncApiDbService {
    private static final String TAG = "FeedSyncApiDBService";
    private FeedSyncApiDbHelper dbHelper;
    private static FeedSyncApiDbService instance = null;

    /**
     * 初始化，等待数据库解锁
     *
     * @param uid     当前用户id
     * @param context 上下文
     */
    private FeedSyncApiDbService(long uid, Context context) {
        dbHelper = FeedSyncApiDbHelper.getInstance(uid, context);
        LogHelper.logDebug("free", "FeedSyncApiDBService isDbLockedByCurrentThread()" + dbHelper.getWritableDatabase().isDbLockedByCurrentThread());
        LogHelper.logDebug("free", "FeedSyncApiDBService isDbLockedByOtherThreads()" + dbHelper.getWritableDatabase().isDbLockedByOtherThreads());

        // Polls every 100 ms with no timeout; an interrupt is printed and the wait simply resumes.
        while (dbHelper.getWritableDatabase().isDbLockedByOtherThreads()) {
            LogHelper.logWarn("free", "db is locked by other threads!");
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 获得单例
     *
     * @param uid     用户id
     * @param context 上下文
     * @return 获得单例
     */
    public synchronized static FeedSyncApiDbService getInstance(long uid, Context context) {
        if (instance == null) {
            instance = new FeedSyncApiDbService(uid, context);
        }
        return instance;
    }

    /**
     * 获得接口的同步标志
     *
     * @param id Api标识
     * @return 同步标志，无记录时为0
     */
    public int getSyncFlag(int id) {
        // 0 is returned both when no row exists and when the stored flag is 0, so callers cannot
        // tell the two apart.
        int flag = 0;

        Cursor cursor =
                dbHelper.readableDb.rawQuery("SELECT flag " + " FROM feedsynapi WHERE "
                        + "api = ?", new String[]{ String.valueOf(id) });

        if (cursor.moveToNext()) {
            flag = cursor.getInt(0);
        }
        cursor.close();
        return flag;

    }

    /**
     * 保存同步标志，先删除该接口的旧记录
     *
     * @param id   Api标识
     * @param flag 同步标志
     */
    public void saveSyncFlag(int id, int flag) {
        String sql =
                "DELETE FROM feedsynapi WHERE api = ? ";
        // The id is bound as text; SQLite applies numeric affinity when comparing it with the
        // integer api column, so the old row is still matched.
        dbHelper.execSqlChecked(sql, new Object[]{ String.valueOf(id) });

        sql =
                "INSERT INTO feedsynapi(api,"
                        + "flag)" + " VALUES(?,?)";
        dbHelper.execSql(sql, new Object[]{ id, flag });
    }

    /**
     * 更新同步标志
     *
     * @param id   Api标识
     * @param flag 同步标志
     */
    public void updateSyncFlag(int id, int flag) {
        String sql =
                "UPDATE feedsynapi  SET flag=? " + " WHERE "
                        + "api = ?";
        // If there is no row for this api, nothing is written; saveSyncFlag is the call that
        // creates one.
        dbHelper.execSql(sql, new Object[]{ flag, id });
    }

    /**
     * 删除所有同步标志
     */
    public void deleteAllSyncFlags() {
        String sql = "DELETE FROM feedsynapi";
        dbHelper.execSqlChecked(sql, new Object[]{ });
    }

    /**
     * 是否存在该id的记录
     *
     * @param id 记录id
     * @return 是否存在
     */
    public boolean hasSyncApi(int id) {
        String sql =
                "SELECT id " + " FROM feedsynapi WHERE id  =?";
        // The test is on the table's own id column, which the database assigns on insert, not on
        // the api value.
        return dbHelper.queryExists(sql, new String[]{ String.valueOf(id) });
    }

    /**
     * 释放单例
     */
    public static void releaseInstance() {
        // The helper stays open and shared, so a service built later reuses it.
        if (instance != null) {
            instance = null;
        }
    }
}
