/*
 * Stores each user's avatar upload state in the headpic table behind a lazily created,
 * process-wide singleton that reaches SQLite through HeadPicDbHelper. A row pairs a uid with a
 * serialized UploadFileInfo. saveUploadFileInfo writes it with ObjectUtils.serialize and
 * getUploadFileInfo reads it back with ObjectUtils.deserialize. hasHeadPic only tests whether a
 * row exists, and the two delete methods go through execSqlChecked. Building the singleton blocks
 * until no other thread holds the writable database lock.
 */
package com.mirilia.provider;

import android.content.Context;
import android.database.Cursor;

import com.mirilia.model.feed.UploadFileInfo;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.ObjectUtils;

/**
 * 头像数据库服务类
 * <p/>
 * 定义头像上传信息的相关数据库操作方法
 */
public class HeadPicDbService {

    private static final String TAG = "HeadDBService";
    private static HeadPicDbService instance = null;

    // 头像数据库辅助类
    private HeadPicDbHelper dbHelper;

    /**
     * 初始化头像数据库服务 等待数据库锁释放
     *
     * @param ctx
     */
    private HeadPicDbService(Context ctx) {
        dbHelper = HeadPicDbHelper.getInstance(ctx);
        LogHelper.logDebug("free", "HeadDBService isDbLockedByCurrentThread()" + dbHelper.getWritableDatabase().isDbLockedByCurrentThread());
        LogHelper.logDebug("free", "HeadDBService isDbLockedByOtherThreads()" + dbHelper.getWritableDatabase().isDbLockedByOtherThreads());
        // Polls every 100 ms until no other thread holds the database lock, so
        // construction blocks until then. An interrupt is logged and the wait goes on.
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
     * 获取或实例化单例HeadPicDbService
     *
     * @param ctx
     */
    public static synchronized HeadPicDbService getInstance(Context ctx) {
        // Synchronized, so concurrent first calls build only one service. Only the first caller's
        // Context is used; later ones are ignored until releaseInstance.
        if (null == instance) {
            instance = new HeadPicDbService(ctx);
        }
        return instance;
    }

    /**
     * 读取指定用户的头像上传信息
     *
     * @param id 用户uid
     */
    public UploadFileInfo getUploadFileInfo(int id) {
        // getBlob(1) reads the second column of SELECT *, which is expected to hold the serialized
        // object stored by saveUploadFileInfo. The uid is bound as text.
        Cursor cursor = dbHelper.readableDb.rawQuery("SELECT *  FROM headpic WHERE uid = ?", new String[]{String.valueOf(id)});
        UploadFileInfo uploadFileInfo = null;
        // Only the first matching row is used; when there is no row the method returns null.
        if (cursor.moveToNext()) {
            uploadFileInfo = (UploadFileInfo) ObjectUtils.deserialize(cursor.getBlob(1));
        }
        //必须的步骤，否则数据库链接不能关
        cursor.close();
        return uploadFileInfo;
    }

    /**
     * 判断指定用户的头像在数据表中是否存在
     *
     * @param uid
     */
    public boolean hasHeadPic(int uid) {
        Cursor cursor = null;
        boolean has = false;
        try {
            cursor = dbHelper.readableDb.rawQuery("SELECT *  FROM headpic WHERE uid = ?", new String[]{String.valueOf(uid)});
            // True as soon as one row exists for uid; the blob is neither read nor checked.
            has = cursor.moveToNext() ? true : false;
            //必须的步骤，否则数据库链接不能关
            cursor.close();
        } catch (Exception e) {
            // Any query failure is reported as false, after closing the cursor if it was opened.
            if (cursor != null) {
                cursor.close();
            }
            has = false;
        }
        return has;
    }

    /**
     * 插入头像上传信息
     *
     * @param uid
     * @param localFile
     */
    public void saveUploadFileInfo(int uid, UploadFileInfo localFile) {
        // INSERT OR REPLACE. The object is stored in serialized form, and getUploadFileInfo
        // deserializes it back.
        dbHelper.execSql("INSERT OR REPLACE INTO headpic(uid,uploadFileInfo) VALUES (?,?)",
                new Object[]{uid, ObjectUtils.serialize(localFile)});
    }

    /**
     * 删除指定用户的头像信息
     *
     * @param uid
     */
    public void deleteHeadPic(int uid) {
        // Removes the row for uid; an unknown uid leaves the table unchanged.
        dbHelper.execSqlChecked("DELETE FROM headpic WHERE uid = ?", new Object[]{String.valueOf(uid)});
    }

    /**
     * 清空头像数据表
     */
    public void clearHeadPics() {
        dbHelper.execSqlChecked("DELETE FROM headpic", new Object[]{});
    }

    /**
     * 释放当前实例
     */
    public static void releaseInstance() {
        // Only drops the static reference. The helper is not closed, and the next getInstance
        // builds a new service that waits on the lock again.
        if (null != instance) {
            instance = null;
        }
    }

    public HeadPicDbHelper getDbHelper() {
        return dbHelper;
    }

    /**
     * Every later query and write on this instance uses the replaced helper.
     */
    public void setDbHelper(HeadPicDbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }
}
