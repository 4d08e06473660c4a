/*
 * Reads and writes resource records in the resource_info table opened by ResourceDBHelper and
 * turns rows into ResourceInfo objects. Lookups select by type, by id or by an active time window,
 * with the highest priority first. Saving a resource deletes any row with the same id before
 * inserting, so it acts as a replace. One instance is created lazily and reused until
 * releaseInstance drops the reference.
 */
package com.mirilia.provider;

import android.content.Context;
import android.database.Cursor;

import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.views.custom_views.ResourceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 资源信息数据库访问服务
 *
 */
public class ResourceDBService  {
    private static final String TAG = "ResourceDBService";
    private ResourceDBHelper dbHelper;
    private static ResourceDBService instance = null;

    private ResourceDBService(Context context) {
        dbHelper = ResourceDBHelper.getInstance(context);
        // Polls every 100 ms until no other thread holds the database lock; an interrupt is
        // printed and polling goes on.
        while(dbHelper.getWritableDatabase().isDbLockedByOtherThreads()){
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Synchronized so only one instance is built; the context matters only on the first call.
     */
    public synchronized static ResourceDBService getInstance(Context context  ) {
        if (instance == null) {
            instance = new ResourceDBService(context  );
        }
        return instance;
    }

    /**
     * Returns an empty list, never null, when no resource has this type; higher-priority rows come
     * first.
     */
    public List<ResourceInfo> getResourcesByType(int type) {
        Cursor cursor = dbHelper.readableDb.rawQuery(
                "SELECT  * FROM resource_info WHERE  type = ? ORDER BY priority DESC",
                new  String[]{String.valueOf(type)});
        List<ResourceInfo> resources = new ArrayList<ResourceInfo>();
        while (cursor.moveToNext()) {
            ResourceInfo resourceInfo = new ResourceInfo();
            // Columns are read by position, in the order of the create statement: res_id, url,
            // start_time, end_time, type, priority.
            resourceInfo.setResId(cursor.getInt(0));
            resourceInfo.setUrl(cursor.getString(1));
            resourceInfo.setStartTime(cursor.getLong(2));
            resourceInfo.setEndTime(cursor.getLong(3));
            resourceInfo.setType(cursor.getInt(4));
            resourceInfo.setPriority(cursor.getInt(5));
            resources.add(resourceInfo);
        }
        cursor.close();
        return resources;
    }

    public List<Integer> getAllResourceIds() {
        Cursor cursor = dbHelper.readableDb.rawQuery(
                "SELECT  res_id FROM resource_info",
                new  String[]{});
        List<Integer> resIds = new ArrayList<Integer>();
        while (cursor.moveToNext()) {
            resIds.add(cursor.getInt(0));
        }
        cursor.close();
        return resIds;
    }

    /**
     * Picks the highest-priority resource whose window contains currentTime. The window includes
     * start_time and excludes end_time: with start 100 and end 200, time 100 matches and time 200
     * does not. Returns null when no resource of this type is active.
     */
    public ResourceInfo getActiveResourceByType(int type, long currentTime) {
        Cursor cursor = dbHelper.readableDb.rawQuery(
                "SELECT  * FROM resource_info WHERE  type = ? AND start_time <= ? AND ? < end_time ORDER BY priority DESC",
                new  String[]{String.valueOf(type),String.valueOf(currentTime),String.valueOf(currentTime)});
        ResourceInfo resourceInfo = null;
        if (cursor.moveToNext()) {
            resourceInfo = new ResourceInfo();
            resourceInfo.setResId(cursor.getInt(0));
            resourceInfo.setUrl(cursor.getString(1));
            resourceInfo.setStartTime(cursor.getLong(2));
            resourceInfo.setEndTime(cursor.getLong(3));
            resourceInfo.setType(cursor.getInt(4));
            resourceInfo.setPriority(cursor.getInt(5));

        }
        cursor.close();
        return resourceInfo;
    }

    public int getResourceCount() {
        Cursor cursor = dbHelper.readableDb.rawQuery(
                "SELECT  COUNT(res_id) FROM resource_info",
                new  String[]{});
        int count =  0;
        // COUNT yields exactly one row, so this loop runs once and count keeps its 0 default only
        // if no row comes back.
        while (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    public ResourceInfo getResourceById(int resId) {
        Cursor cursor = dbHelper.readableDb.rawQuery(
                "SELECT *  FROM resource_info WHERE res_id = ?",
                new  String[]{String.valueOf(resId)});
        ResourceInfo resourceInfo = null;
        if (cursor.moveToNext()) {
            resourceInfo = new ResourceInfo();
            resourceInfo.setResId(cursor.getInt(0));
            resourceInfo.setUrl(cursor.getString(1));
            resourceInfo.setStartTime(cursor.getLong(2));
            resourceInfo.setEndTime(cursor.getLong(3));
            resourceInfo.setType(cursor.getInt(4));
            resourceInfo.setPriority(cursor.getInt(5));

        }
        cursor.close();
        return resourceInfo;
    }

    public boolean hasResource(int resId) {
        String sql = "SELECT res_id  FROM resource_info WHERE res_id  =?";
        String[] args = {String.valueOf(resId)};
        return dbHelper.queryExists(sql, args);
    }
    public  void saveResource(final ResourceInfo resourceInfo) {
        LogHelper.logDebug("ResourceInfo", resourceInfo.toString());
        // Deleting the old row first lets the insert succeed for an id that is already stored,
        // since res_id is the primary key.
        dbHelper.execSqlChecked("DELETE FROM resource_info WHERE res_id =? ", new Object[]{resourceInfo.getResId()});
        dbHelper.execSql(
                "INSERT INTO resource_info(res_id, url, start_time, end_time,type,priority) VALUES(?,?,?,?,?,?)",
                new Object[] { resourceInfo.getResId(), resourceInfo.getUrl(), resourceInfo.getStartTime(),
                        resourceInfo.getEndTime(), resourceInfo.getType(), resourceInfo.getPriority() });

    }

    public void deleteResource(int resId) {
        dbHelper.execSqlChecked("DELETE FROM resource_info WHERE res_id=?", new  Object[]{resId});
    }
    public void deleteAllResources(){
        dbHelper.execSqlChecked("DELETE FROM resource_info ", new  Object[]{});
    }
    public void deleteResourcesByType(int type){
        dbHelper.execSqlChecked("DELETE FROM resource_info WHERE  type = ?", new  Object[]{type});
    }
    public void deleteResources(List<Integer> resIds){
        if(!ValidationUtils.isEmpty(resIds)){
            // Builds a single DELETE with one OR term per id. For ids [3, 7] the trimmed text ends
            // "res_id=3 OR  res_id=7 OR", and the substring below cuts that final "OR". Nothing
            // runs for an empty list.
            StringBuffer sb = new StringBuffer("DELETE  FROM resource_info WHERE ");
            for(int i=0;i<resIds.size() ; i++){
                // Ids are written into the SQL text rather than bound, each as its decimal form.
                sb.append(" res_id=" + String.valueOf(resIds.get(i)) + " OR ");
            }
            String resSql = sb.toString().trim();
            resSql = resSql.substring(0, resSql.length() - 2);
            LogHelper.logDebug("deleteResources", "sql " + resSql);
            dbHelper.execSqlChecked(resSql, new Object[]{});
        }
    }
    /**
     * Only clears the reference; the helper stays open and is reused by the next instance.
     */
    public static void releaseInstance() {
        if (instance != null) {
            instance = null;
        }
    }
}
