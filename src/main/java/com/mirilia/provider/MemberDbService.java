/*
 * Singleton access to the usermember table through UserMemberDbHelper. It looks up, tests for,
 * replaces and deletes one membership row per uid. On construction it logs the database lock
 * state, then waits while another thread holds the lock. Reads go through the helper's readableDb.
 * Writes go through execSqlChecked and execSql, and saving is done as a delete followed by an
 * insert on the same uid. reset drops the cached instance, so the next getInstance builds a new
 * service against whatever helper instance is current.
 */
package com.mirilia.provider;

import android.content.Context;
import android.database.Cursor;

import com.mirilia.model.MembershipBean;
import com.mirilia.utils.log.LogHelper;

public class MemberDbService {
    private final static String TAG = "MemberDBService";
    private static MemberDbService instance = null;
    private UserMemberDbHelper db;

    /**
     * The helper is a singleton too, so every service instance shares one database connection.
     */
    private MemberDbService(final Context context) {
        this.db = UserMemberDbHelper.getInstance(context);
        // 判断 db 是否处于事务
        LogHelper.logDebug(TAG, TAG + " isDbLockedByCurrentThread()" + this.db.getWritableDatabase().isDbLockedByCurrentThread());
        LogHelper.logDebug(TAG, TAG + " isDbLockedByOtherThreads()" + this.db.getWritableDatabase().isDbLockedByOtherThreads());
        // Blocks, polling every 100 ms, while another thread holds the database
        // lock. An interrupt is printed, the interrupt status is kept and the wait ends.
        while (this.db.getWritableDatabase().isDbLockedByOtherThreads()) {
            LogHelper.logWarn(TAG, "db is locked by other threads!");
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
     * Lazy and synchronized. Only the first caller's context is used.
     */
    public static synchronized MemberDbService getInstance(Context context) {
        if (instance == null) {
            instance = new MemberDbService(context);
        }
        return instance;
    }

    /**
     * Returns null when no row matches. Columns are read by position 0 to 7, so the table's column
     * order must stay uid, member_id, level, status, create_tm, start_tm, end_tm, auto_renewal.
     * Only the first matching row is read.
     */
    public MembershipBean findMember(int uid) {
        Cursor mCursor = this.db.readableDb.rawQuery("SELECT *  FROM usermember WHERE uid = ?",
                new String[]{String.valueOf(uid)});
        MembershipBean member = null;
        if (mCursor.moveToNext()) {
            member = new MembershipBean();
            member.setUid(mCursor.getInt(0));
            member.setMemberId(mCursor.getString(1));
            member.setLevel(mCursor.getInt(2));
            member.setStatus((mCursor.getInt(3)));
            member.setCreateTime(mCursor.getInt(4));
            member.setStartTime(mCursor.getInt(5));
            member.setEndTime(mCursor.getInt(6));
            member.setAutoRenewal(mCursor.getInt(7));
        }
        mCursor.close();
        return member;
    }

    /**
     * Any exception during the query is treated as "no member" and gives false.
     */
    public boolean hasMember(int uid) {
        Cursor mCursor = null;
        boolean hasMember = false;
        try {
            mCursor = this.db.readableDb.rawQuery(
                    "SELECT *  FROM usermember WHERE uid = ?", new String[]{String.valueOf(uid)});
            if (mCursor.moveToNext()) {
                hasMember = true;
            }
            mCursor.close();
        } catch (Exception e) {
            if (mCursor != null) {
                mCursor.close();
            }
            return false;
        }
        return hasMember;
    }

    /**
     * Delete then insert acts as an upsert keyed by uid. Example: saving uid 5 twice leaves
     * exactly one row for uid 5.
     */
    public void saveMember(MembershipBean member) {
        this.db.execSqlChecked("DELETE FROM usermember WHERE uid = ?", new Object[]{String.valueOf(member.getUid())});
        this.db.execSql("INSERT INTO usermember(uid, member_id, level, status, create_tm, start_tm, end_tm, auto_renewal) VALUES(?,?,?,?,?,?,?,?)",
                new Object[]{member.getUid(), member.getMemberId(), member.getLevel(), member.getStatus(), member.getCreateTime(), member.getStartTime(), member.getEndTime(), member.getAutoRenewal()});
    }

    public void deleteMember(int uid) {
        this.db.execSqlChecked("DELETE FROM usermember WHERE uid = ?", new Object[]{String.valueOf(uid)});
    }

    /**
     * Only forgets the cached service; the shared helper and its connection stay open.
     */
    public static void reset() {
        if (instance != null) {
            instance = null;
        }
    }

    public UserMemberDbHelper getDb() {
        return db;
    }

    /**
     * Swapping the helper redirects every later query and write made by this instance.
     */
    public void setDb(UserMemberDbHelper db) {
        this.db = db;
    }
}
