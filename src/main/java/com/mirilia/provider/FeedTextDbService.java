/*
 * Stores one serialized string per type in the feedtext table and reads it back by text_id and
 * type, through a single shared service. saveText clears every earlier text of the same type
 * before inserting, so getText and hasText see at most one row per type when writes go only
 * through this class. The helper can be swapped with setDbHelper, and releaseInstance drops the
 * service but leaves the helper open.
 */
package com.mirilia.provider;

import android.content.Context;
import android.database.Cursor;

import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.ObjectUtils;

/**
 * 动态文字的数据库服务，与feedtext表的所有数据库操作全部在这里实现
 *
 */
public class FeedTextDbService {

    private static final String TAG = "FeedTextDBService";
    private static FeedTextDbService instance = null;
    private FeedTextDbHelper dbHelper;

    /**
     * 初始化，等待数据库解锁
     *
     * @param uid 用户id
     * @param context 上下文
     */
    private FeedTextDbService(int uid, Context context) {
        dbHelper = FeedTextDbHelper.getInstance(uid, context);
        // Unlike the other services, this loop ends when the lock is held by this same thread, so
        // the thread never waits on itself; interrupts are printed and the wait continues.
        while (dbHelper.getWritableDatabase().isDbLockedByOtherThreads() && !dbHelper.getWritableDatabase().isDbLockedByCurrentThread()) {
            LogHelper.logWarn(TAG, "db is locked by other threads!");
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
     * @param uid     用户uid
     * @param context 上下文
     * @return 单例
     */
    public synchronized static FeedTextDbService getInstance(int uid, Context context) {
        if (instance == null) {
            instance = new FeedTextDbService(uid, context);
        }
        return instance;
    }


    /**
     * 保存文字，先删除同类型的旧文字
     *
     * @param textId 文字id
     * @param text   文字内容
     * @param type   类型
     */
    public void saveText(String textId, String text, int type) {
        // The delete is by type alone, so saving text id a under type 1 also removes a text with
        // id b under type 1.
        deleteTextsByType(type);
        String sql =
                "INSERT INTO feedtext(text_id,text,"
                        + "type)" + " VALUES(?,?,?)";
        dbHelper.execSql(sql, new Object[]{ textId, ObjectUtils.serialize(text), type });
    }


    /**
     * 获取保存的文字
     *
     * @param textId 文字id
     * @param type   类型
     * @return 文字内容，无记录时为空字符串
     */
    public String getText(String textId, int type) {
        Cursor cursor =
                dbHelper.readableDb.rawQuery("SELECT  * FROM feedtext WHERE "
                                + "text_id=?" + " AND type=?",
                        new String[]{ textId, String.valueOf(type) });

        String record = "";
        if (cursor.moveToNext()) {
            // Index 2 is the text blob in the table's column order; with no matching row, the
            // empty string set above is returned.
            record = (String) ObjectUtils.deserialize(cursor.getBlob(2));
        }
        cursor.close();
        return record;
    }

    /**
     * 数据库中是否有该文字
     *
     * @param textId 文字id
     * @param type   类型
     * @return 是否存在
     */
    public boolean hasText(String textId, int type) {
        boolean hasText = false;
        Cursor cursor =
                dbHelper.readableDb.rawQuery("SELECT  COUNT(id)" + " FROM feedtext WHERE "
                        + "text_id=?" + " AND type=?", new String[]{ textId, String.valueOf(type) });

        // COUNT always yields one row, so the decision rests on the count value rather than on
        // whether a row exists.
        if (cursor.moveToNext()) {
            int count = cursor.getInt(0);
            if (count > 0) {
                hasText = true;
            }
        }
        cursor.close();
        return hasText;
    }

    /**
     * 按类型删除文字
     *
     * @param type 类型
     */
    public void deleteTextsByType(int type) {
        String sql = "DELETE FROM feedtext  WHERE type=?";
        dbHelper.execSqlChecked(sql, new String[]{ String.valueOf(type) });
    }

    /**
     * 释放单例
     */
    public static void releaseInstance() {
        if (instance != null) {
            instance = null;
        }
    }

    public FeedTextDbHelper getDbHelper() {
        return dbHelper;
    }

    /**
     * Replacing the helper redirects every later call on this shared service to the new database.
     */
    public void setDbHelper(FeedTextDbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }
}
