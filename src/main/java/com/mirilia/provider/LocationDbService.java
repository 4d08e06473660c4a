/*
 * Keeps the app's location cache in the location table, reached through the shared
 * LocationDbHelper behind a lazily created singleton. The single-location calls all work on the
 * fixed row id 0: insertLocation creates it, updateLocation overwrites it, hasLocation tests for
 * it, and getGpsLocation reads it and also publishes it to LocationConstant.sGpsLocation. Because
 * id is the primary key, a plain insert of id 0 when that row exists breaks the key constraint, so
 * callers must choose insert or update by whether the row is present. Building the singleton waits
 * while another thread holds the database lock.
 */
package com.mirilia.provider;

import android.content.Context;
import android.database.Cursor;

import com.mirilia.constant.LocationConstant;
import com.mirilia.model.location.LocationPoint;
import com.mirilia.utils.log.LogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 定义地址信息的相关数据库操作
 */
public class LocationDbService {

    private static final String TAG = LocationDbService.class.getSimpleName();

    //单例
    private static LocationDbService instance = null;

    //地址信息数据库操作助手类
    private LocationDbHelper dbHelper;

    private LocationDbService(Context ctx) {
        dbHelper = LocationDbHelper.getInstance(ctx);
        LogHelper.logDebug(TAG, "LocationDBService isDbLockedByCurrentThread()" + dbHelper.getWritableDatabase().isDbLockedByCurrentThread());
        LogHelper.logDebug(TAG, "LocationDBService isDbLockedByOtherThreads()" + dbHelper.getWritableDatabase().isDbLockedByOtherThreads());
        // Polls every 100 ms until no other thread holds the lock; the wait is skipped when this
        // thread holds it, and an interrupt ends the wait.
        while (dbHelper.getWritableDatabase().isDbLockedByOtherThreads() && !dbHelper.getWritableDatabase().isDbLockedByCurrentThread()) {
            LogHelper.logWarn(TAG, "db is locked by other threads!");
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Restores the interrupt flag for the caller and stops waiting, so the constructor
                // finishes even while the lock is held elsewhere.
                Thread.currentThread().interrupt();
                break;
            }
        }
    }

    /**
     * 获取db操作对象
     * @param ctx
     */
    public static synchronized LocationDbService getInstance(Context ctx) {
        if (null == instance) {
            instance = new LocationDbService(ctx);
        }
        return instance;
    }

    /**
     * 获取所有缓存中的地址列表信息
     */
    public List<LocationPoint> getAllLocations() {
        // Columns are read by position in table order: id, city, latitude, longitude, country,
        // address, district. An empty table gives an empty list.
        Cursor cursor = dbHelper.readableDb.rawQuery("SELECT * FROM location", null);
        List<LocationPoint> locationList = new ArrayList<>();
        while (cursor.moveToNext()) {
            LocationPoint locationPoint = new LocationPoint(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6));
            locationList.add(locationPoint);
        }
        cursor.close();
        return locationList;
    }

    /**
     * 获取位置信息
     *
     * @return 位置信息
     */
    public LocationPoint getGpsLocation() {
        Cursor cursor = dbHelper.readableDb.rawQuery("SELECT *  FROM location WHERE id = ?", new String[]{String.valueOf(0)});
        LocationPoint locationPoint = null;
        try {
            if (cursor.moveToNext()) {
                locationPoint = new LocationPoint(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6));
                // Side effect: the row read is also stored in the global
                // LocationConstant.sGpsLocation. When no row exists, the global is left as it was.
                LocationConstant.sGpsLocation = locationPoint;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path. A failure while reading is printed and the
            // method returns null.
            cursor.close();
        }

        return locationPoint;
    }

    /**
     * 插入地址信息
     *
     * @param locationPoint 本次启动的
     */
    public void insertLocation(LocationPoint locationPoint) {
        dbHelper.execSql("INSERT INTO location(id,city,latitude ,longitude,country,address,district) VALUES(?,?,?,?,?,?,?)",
                new Object[]{0, locationPoint.getName(), locationPoint.getLatitude(),
                        locationPoint.getLongitude(), locationPoint.getCity(), locationPoint.getDistrict(), locationPoint.getAddress()});
    }

    /**
     * 更新地址信息
     *
     * @param locationPoint 本次启动的
     */
    public void updateLocation(LocationPoint locationPoint) {
        // id 0 is bound last, for the WHERE clause; with no such row nothing is changed.
        dbHelper.execSql("UPDATE location  SET city=?,latitude=? ,longitude=?,country =?,address =? ,district =? WHERE id = ?",
                new Object[]{locationPoint.getName(), locationPoint.getLatitude(),
                        locationPoint.getLongitude(), locationPoint.getCity(), locationPoint.getDistrict(), locationPoint.getAddress(),0});
    }

    /**
     * 删除所有地址信息
     */
    public void deleteAllLocations() {
        // Clears every row, including id 0, so hasLocation is false afterwards.
        dbHelper.execSqlChecked("DELETE FROM location", new Object[]{});
    }

    /**
     * 判断地址信息在数据表中是否存在
     */
    public boolean hasLocation() {
        return dbHelper.queryExists("SELECT id  FROM location WHERE id  =?", new String[]{String.valueOf(0)});
    }

    /**
     * 释放当前实例
     */
    public static void release() {
        // Only drops the static reference; LocationDbHelper stays open until its own release.
        if (null != instance) {
            instance = null;
        }
    }
}
