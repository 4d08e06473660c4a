/*
 * Saves Domain objects as serialized blobs in DomainDbHelper's domain table, tagged by language,
 * and reads them back sorted by the stored speed. One shared service is built by getInstance,
 * which waits until no other thread holds the database lock. Each read method deserializes column
 * 1 of the rows it gets. saveDomain deletes by the domain's own tag before inserting, so repeated
 * saves keep one row per tag, and releaseInstance drops only the service, not the helper.
 */
package com.mirilia.provider;

import android.content.Context;
import android.database.Cursor;

import com.mirilia.model.Domain;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.ObjectUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 域名的数据库服务使用单例模式，调用getInstance获得其对象。
 */
public class DomainDbService {
    private static final String TAG = "DomainDBService";
    private static DomainDbService instance = null;
    private DomainDbHelper dbHelper;
    /**
     * 初始化，等待数据库解锁
     * @param context 上下文
     */
    private DomainDbService(Context context) {
        dbHelper = DomainDbHelper.getInstance(context);
        LogHelper.logDebug("free", "DomainDBService isDbLockedByCurrentThread()" + dbHelper.getWritableDatabase().isDbLockedByCurrentThread());
        LogHelper.logDebug("free", "DomainDBService isDbLockedByOtherThreads()" + dbHelper.getWritableDatabase().isDbLockedByOtherThreads());

        // Polls every 100 ms until no other thread holds the database lock. There
        // is no timeout, and an interrupt ends the wait. While it waits, getInstance keeps the
        // class lock, so other callers block too.
        while (dbHelper.getWritableDatabase().isDbLockedByOtherThreads()) {
            LogHelper.logWarn("free", "db is locked by other threads!");
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
                break;
            }
        }
    }

    /**
     * 获得单例
     * @param context 上下文
     * @return DomainDBService
     */
    public synchronized static DomainDbService getInstance(Context context) {
        if (instance == null) {
            instance = new DomainDbService(context);
        }
        return instance;
    }

    /**
     * 获得所有域名，按速度和优先级排序
     *
     * @return 所有域名
     */
    public List<Domain> getAllDomains() {
        // Sorted by ascending speed first, with priority breaking ties; the speed column holds
        // getCacheTime from the insert methods. An empty table gives an empty list, not null.
        Cursor cursor =
                dbHelper.readableDb.rawQuery("SELECT * FROM domain  ORDER BY speed ," + "priority", null);
        List<Domain> domains = new ArrayList<Domain>();
        while (cursor.moveToNext()) {
            // Index 1 is read as the Domain blob, so this code needs the domain column to stay
            // second in the table; the row's other columns are not used.
            Domain record = (Domain) ObjectUtils.deserialize(cursor.getBlob(1));
            domains.add(record);
        }
        cursor.close();
        return domains;
    }

    /**
     * 获得最快域名
     *
     * @return 获得最快域名
     */
    public Domain getFastestDomain() {
        // The smallest speed value, that is the smallest cache time, comes first; an empty table
        // returns null.
        Cursor cursor = dbHelper.readableDb.rawQuery("SELECT * FROM domain  ORDER BY  speed", null);
        Domain record = null;
        if (cursor.moveToNext()) {
            record = (Domain) ObjectUtils.deserialize(cursor.getBlob(1));
        }
        cursor.close();
        return record;
    }

    /**
     * 获得该语言域名
     *
     * @param language 语言
     * @return 获得该语言域名
     */
    public Domain getDomainByTag(String language) {
        // If several rows share the tag, the first one SQLite returns is used; no match returns
        // null.
        Cursor cursor = dbHelper.readableDb.rawQuery("SELECT *  FROM domain WHERE tag = ?",
                new String[]{ language });
        Domain record = null;
        if (cursor.moveToNext()) {
            record = (Domain) ObjectUtils.deserialize(cursor.getBlob(1));
        }
        cursor.close();
        return record;
    }

    /**
     * 保存域名
     *
     * @param domain 域名
     */
    public void saveDomain(Domain domain) {
        dbHelper.execSqlChecked("DELETE FROM domain WHERE tag =? ",
                new Object[]{ domain.getLanguage() });
        // speed receives getCacheTime, which getAllDomains and getFastestDomain then sort by.
        dbHelper.execSql("INSERT INTO domain(domain,speed,tag) VALUES(?,?,?)", new Object[]{
                ObjectUtils.serialize(domain), domain.getCacheTime(), domain.getLanguage()
        });
    }

    /**
     * 替换域名
     *
     * @param language 用户语言
     * @param domain   域名
     */
    public void replaceDomain(String language, Domain domain) {
        // The old row is found by the language argument, but the new row is tagged with the
        // domain's own language; when the two differ, the row under language is removed and any
        // row already under the domain's language stays beside the new one.
        dbHelper.execSqlChecked("DELETE FROM domain WHERE tag =? ", new Object[]{ language });
        dbHelper.execSql("INSERT INTO domain(domain,speed,tag) VALUES(?,?,?)", new Object[]{
                ObjectUtils.serialize(domain), domain.getCacheTime(), domain.getLanguage()
        });
    }

    /**
     * 删除所有域名
     */
    public void deleteAllDomains() {
        // Clears every tag; getFastestDomain and getDomainByTag then return null until something
        // is saved.
        dbHelper.execSqlChecked("DELETE FROM domain", new Object[]{ });
    }

    /**
     * 释放单例
     */
    public static void releaseInstance() {
        if (instance != null) {
            instance = null;
        }
    }
}
