/*
 * Reads, counts, updates and deletes rows of the notice table through one shared
 * ContactDbOpenHelper, and stores each Notice as JSON. Every writer takes a Notice from a DBNotice
 * and stores it as JSON text; every row reader parses column 1 back into a Notice and wraps it
 * with the other columns in a DBNotice. Callers pick the set of rows by the numeric type column
 * and by the stranger and isread flags. Queries limited by PAGE_SIZE work on the newest rows by
 * descending id. One instance is shared through getInstance until releaseInstance drops it.
 */
package com.mirilia.provider;

import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirilia.model.contacts.Notice;
import com.mirilia.utils.log.LogHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class NoticeDao {
    /**
     * Opened once in the constructor for the userId given on first creation; queries go through
     * its readableDb field and all writes go through its exec helpers.
     */
    private ContactDbOpenHelper db;
    private static final String TAG = "NoticeDBService";
    /**
     * One Gson instance shared by serialize and deserialize.
     */
    private Gson gson = new Gson();
    /**
     * Guarded by the class lock in getInstance and releaseInstance.
     */
    private static NoticeDao instance = null;
    /**
     * Read queries return at most 60 rows, and clearCommentNotices keeps PAGE_SIZE - 1 = 59 rows.
     */
    private static final int PAGE_SIZE = 60;
    private static final int DB_VERSION = 1;

    /**
     * Produces the JSON text stored in the notice column by insert.
     */
    private String serialize(Notice notice) {
        return gson.toJson(notice);
    }

    /**
     * Turns the JSON from column 1 back into a Notice; for this non-generic class the TypeToken
     * gives the same type as Notice.class.
     */
    private Notice deserialize(String notice) {
        Type type = new TypeToken<Notice>() {
        }.getType();
        return gson.fromJson(notice, type);
    }

    /**
     * Blocks in 100 ms steps until the writable database reports no lock held by any other
     * thread. An interrupt is only printed and the wait goes on. Each check calls
     * getWritableDatabase again.
     */
    private NoticeDao(int userId, Context context) {
        db = ContactDbOpenHelper.getInstance(userId, context);
        // Logs the lock state for this thread and for other threads before the wait loop below.
        LogHelper.logDebug(TAG,
                "NoticeDBService isDbLockedByCurrentThread()" + db.getWritableDatabase().isDbLockedByCurrentThread());
        LogHelper.logDebug(TAG,
                "NoticeDBService isDbLockedByOtherThreads()" + db.getWritableDatabase().isDbLockedByOtherThreads());
        while (db.getWritableDatabase().isDbLockedByOtherThreads()) {
            LogHelper.logWarn(TAG, "db is locked by other threads!");
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Once an instance exists, later calls get it back and their userId and context are ignored,
     * even if they differ, until releaseInstance clears it.
     */
    public synchronized static NoticeDao getInstance(int userId, Context context) {
        if (instance == null) {
            instance = new NoticeDao(userId, context);
        }
        return instance;
    }

    /**
     * Unlike getType0Notices, this first deletes rows and then reads what is left, so each call
     * can shrink the table.
     */
    public List<DBNotice> getType0NoticesAndPrune() {
        // Deletes type 0 rows whose uid matches the ID of a contact whose type is not 4, so only
        // type 0 rows tied to type 4 contacts or to no contact stay.
        db.execSqlChecked("DELETE FROM notice WHERE type = 0  AND  uid  IN(SELECT ID FROM contact where type <> 4)", new Object[0]);
        // Newest first because ids are sorted descending; the list is empty if no type 0 rows are
        // left.
        Cursor cursor = db.readableDb.rawQuery("SELECT * FROM notice WHERE type = 0 ORDER BY  id DESC", null);
        List<DBNotice> list = new ArrayList<DBNotice>();
        while (cursor.moveToNext()) {
            Notice temp = deserialize(cursor.getString(1));
            // Columns 0 to 8 are passed to DBNotice by position, with column 0 and 2 as long, 3 as
            // string and 4 to 8 as int; every row reader below uses the same mapping, so a change
            // in the table's column order must be made in all of them.
            list.add(new DBNotice(cursor.getLong(0), temp, cursor.getLong(2), cursor.getString(3), cursor.getInt(4), cursor.getInt(5), cursor.getInt(6),
                    cursor.getInt(7), cursor.getInt(8)));
        }
        cursor.close();
        return list;
    }

    /**
     * Returns every type 2 row, newest first, with no limit and no deletion.
     */
    public List<DBNotice> getType2Notices() {
        Cursor cursor = db.readableDb.rawQuery("SELECT * FROM notice WHERE type  = 2 ORDER BY  id DESC", null);
        List<DBNotice> list = new ArrayList<DBNotice>();
        while (cursor.moveToNext()) {
            Notice temp = deserialize(cursor.getString(1));
            list.add(new DBNotice(cursor.getLong(0), temp, cursor.getLong(2), cursor.getString(3), cursor.getInt(4), cursor.getInt(5), cursor.getInt(6),
                    cursor.getInt(7), cursor.getInt(8)));
        }
        cursor.close();
        return list;
    }

    /**
     * Trims the table in two passes, first rows with stranger = 1, then rows with stranger = 0.
     * Types 0 and 2 are never removed, and rows with any other stranger value are not touched.
     */
    public void clearCommentNotices() {
        LogHelper.logInfo(TAG, "clearFeed_comment_notice");
        // The subquery takes the 59 newest ids of the listed thirteen types, whatever their
        // stranger value. With 100 such rows, the 41 oldest are deleted if their stranger is 1.
        // Rows of types outside that list, such as 12 or 400, are never in the kept set, so they
        // are deleted too when stranger is 1.
        db.execSqlChecked(
                "DELETE FROM notice WHERE " +
                        " id NOT IN(SELECT id FROM notice WHERE type=3 OR type=4 OR type=5 OR type=14 OR type=16 OR type=17 OR type=1 " +
                        "OR type=23 OR type=24 OR type=25 OR type=26 OR type=27 OR type=28 ORDER BY  id desc LIMIT ?)" +
                        " AND type <> 0 AND type <> 2 AND stranger = 1", new String[]{String.valueOf(PAGE_SIZE - 1)});
        // Same kept set as the first pass, computed again after the first delete, now removing
        // rows with stranger = 0.
        db.execSqlChecked(
                "DELETE FROM notice WHERE " +
                        " id NOT IN(SELECT id FROM notice WHERE type=3 OR type=4 OR type=5 OR type=14 OR type=16 OR type=17 " +
                        "OR type=1 OR type=23 OR type=24 OR type=25 OR type=26 OR type=27 OR type=28 ORDER BY  id desc LIMIT ?)" +
                        " AND type <> 0 AND type <> 2 AND stranger = 0", new String[]{String.valueOf(PAGE_SIZE - 1)});
    }

    /**
     * Removes every type 12 row at once.
     */
    public void deleteNewFeedNotices() {
        LogHelper.logInfo(TAG, "deleteNewFeedNotice");
        db.execSqlChecked("DELETE FROM notice WHERE  type=12 ", new Object[0]);
    }

    /**
     * Up to 60 rows of the eight feed types with stranger = 0, newest first; the stranger filter
     * is applied before the limit.
     */
    public List<DBNotice> getRecentNonStrangerNotices() {
        Cursor cursor = db.readableDb.rawQuery(
                "SELECT * FROM notice WHERE stranger = 0 AND (type=3 OR type=4 OR type=5 " +
                        " OR type=14 OR type=16 OR type=17 " +
                        " OR type=1 OR type=23 ) ORDER BY  id DESC LIMIT ?", new String[]{String.valueOf(PAGE_SIZE)});
        List<DBNotice> list = new ArrayList<DBNotice>();
        while (cursor.moveToNext()) {
            Notice temp = deserialize(cursor.getString(1));
            list.add(new DBNotice(cursor.getLong(0), temp, cursor.getLong(2), cursor.getString(3), cursor.getInt(4), cursor.getInt(5), cursor.getInt(6),
                    cursor.getInt(7), cursor.getInt(8)));
        }
        cursor.close();
        return list;
    }

    //400
    public List<DBNotice> getType400Notices() {
        // All type 400 rows, newest first, with no limit.
        Cursor cursor = db.readableDb.rawQuery("SELECT * FROM notice WHERE type = 400 ORDER BY  id DESC ", null);
        List<DBNotice> list = new ArrayList<DBNotice>();
        while (cursor.moveToNext()) {
            Notice temp = deserialize(cursor.getString(1));
            list.add(new DBNotice(cursor.getLong(0), temp, cursor.getLong(2), cursor.getString(3), cursor.getInt(4), cursor.getInt(5), cursor.getInt(6),
                    cursor.getInt(7), cursor.getInt(8)));
        }
        cursor.close();
        return list;
    }

    public Integer countUnreadType400() {
        String sql = "SELECT count(*)  FROM notice WHERE type = 400 AND isread = 0";
        Cursor cursor = db.readableDb.rawQuery(sql, null);
        Integer ct = 0;
        // count(*) returns a single row, so the loop sets ct once; ct stays 0 only if no row comes
        // back.
        while (cursor.moveToNext()) {
            ct = cursor.getInt(0);
        }
        cursor.close();
        return ct;
    }

    /**
     * Sets isread to 1 on all type 400 rows, which brings countUnreadType400 to 0.
     */
    public void markType400Read() {
        db.execSqlSucceeded("UPDATE notice SET isread=?  WHERE type = 400", new Object[]{1});
    }

    //300,900
    public List<DBNotice> getType300And900Notices() {
        // Types 300 and 900 are returned together in one list ordered only by id.
        Cursor cursor = db.readableDb.rawQuery("SELECT * FROM notice WHERE type in(300,900)  ORDER BY  id DESC ", null);
        List<DBNotice> list = new ArrayList<DBNotice>();
        while (cursor.moveToNext()) {
            Notice temp = deserialize(cursor.getString(1));
            list.add(new DBNotice(cursor.getLong(0), temp, cursor.getLong(2), cursor.getString(3), cursor.getInt(4), cursor.getInt(5), cursor.getInt(6),
                    cursor.getInt(7), cursor.getInt(8)));
        }
        cursor.close();
        return list;
    }

    /**
     * Counts unread rows of both types, 300 and 900.
     */
    public Integer countUnreadType300And900() {
        String sql = "SELECT count(*)  FROM notice WHERE type in (300,900) AND isread = 0";
        Cursor cursor = db.readableDb.rawQuery(sql, null);
        Integer ct = 0;
        while (cursor.moveToNext()) {
            ct = cursor.getInt(0);
        }
        cursor.close();
        return ct;
    }

    /**
     * Only type 300 rows change; type 900 rows, which countUnreadType300And900 also counts, are
     * marked one at a time by markType900ReadById.
     */
    public void markType300Read() {
        db.execSqlSucceeded("UPDATE notice SET isread=?  WHERE type = 300", new Object[]{1});
    }

    /**
     * The id is bound as a String, and only a row that has this id and type 900 is changed.
     */
    public void markType900ReadById(String noticeId) {
        db.execSqlSucceeded("UPDATE notice SET isread=1  WHERE type = 900 AND id =?", new Object[]{noticeId});
    }

    //24,29,30
    public List<DBNotice> getType24_29_30Notices() {
        // Returns rows of types 24, 29 and 30 together, newest first.
        Cursor cursor = db.readableDb.rawQuery("SELECT * FROM notice WHERE type in (24,29,30) ORDER BY  id DESC ", null);
        List<DBNotice> list = new ArrayList<DBNotice>();
        while (cursor.moveToNext()) {
            Notice temp = deserialize(cursor.getString(1));
            list.add(new DBNotice(cursor.getLong(0), temp, cursor.getLong(2), cursor.getString(3), cursor.getInt(4), cursor.getInt(5), cursor.getInt(6),
                    cursor.getInt(7), cursor.getInt(8)));
        }
        cursor.close();
        return list;
    }

    /**
     * Unread count over the same three types that getType24_29_30Notices reads.
     */
    public Integer countUnreadType24_29_30() {
        String sql = "SELECT count(*)  FROM notice WHERE type in (24,29,30) AND isread = 0";
        Cursor cursor = db.readableDb.rawQuery(sql, null);
        Integer ct = 0;
        while (cursor.moveToNext()) {
            ct = cursor.getInt(0);
        }
        cursor.close();
        return ct;
    }

    /**
     * Marks all rows of types 24, 29 and 30 read in one statement.
     */
    public void markType24_29_30Read() {
        db.execSqlSucceeded("UPDATE notice SET isread=?  WHERE type in (24,29,30)", new Object[]{1});
    }


    //25
    public List<DBNotice> getType25Notices() {
        // Type 25 rows only, newest first, with no limit.
        Cursor cursor = db.readableDb.rawQuery("SELECT * FROM notice WHERE type  = 25 ORDER BY  id DESC ", null);
        List<DBNotice> list = new ArrayList<DBNotice>();
        while (cursor.moveToNext()) {
            Notice temp = deserialize(cursor.getString(1));
            list.add(new DBNotice(cursor.getLong(0), temp, cursor.getLong(2), cursor.getString(3), cursor.getInt(4), cursor.getInt(5), cursor.getInt(6),
                    cursor.getInt(7), cursor.getInt(8)));
        }
        cursor.close();
        return list;
    }

    /**
     * Counts only unread type 25 rows.
     */
    public Integer countUnreadType25() {
        String sql = "SELECT count(*)  FROM notice WHERE (type = 25) AND isread = 0";
        Cursor cursor = db.readableDb.rawQuery(sql, null);
        Integer ct = 0;
        while (cursor.moveToNext()) {
            ct = cursor.getInt(0);
        }
        cursor.close();
        return ct;
    }

    /**
     * Binds 1 for isread and 25 for type.
     */
    public void markType25Read() {
        db.execSqlSucceeded("UPDATE notice SET isread=?  WHERE type=?", new Object[]{1, 25});
    }

    /**
     * Same eight feed types as the stranger and non-stranger readers, but without a stranger
     * filter, so both kinds are mixed in the 60 newest.
     */
    public List<DBNotice> getRecentPromptNotices() {
        Cursor cursor = db.readableDb.rawQuery(
                "SELECT * FROM notice WHERE (type=3 OR type=4 OR type=5 " +
                        " OR type=14 OR type=16 OR type=17 " +
                        " OR type=1 OR type=23) ORDER BY  id DESC LIMIT ?", new String[]{String.valueOf(PAGE_SIZE)});
        List<DBNotice> list = new ArrayList<DBNotice>();
        while (cursor.moveToNext()) {
            Notice temp = deserialize(cursor.getString(1));
            list.add(new DBNotice(cursor.getLong(0), temp, cursor.getLong(2), cursor.getString(3), cursor.getInt(4), cursor.getInt(5), cursor.getInt(6),
                    cursor.getInt(7), cursor.getInt(8)));
        }
        cursor.close();
        return list;
    }

    /**
     * Up to 60 stranger rows of the eight feed types; filtering happens before the limit, so older
     * strangers can appear if non-stranger rows are newer.
     */
    public List<DBNotice> getRecentStrangerNotices() {
        Cursor cursor = db.readableDb.rawQuery(
                "SELECT * FROM notice WHERE  stranger = 1 and (type=3 OR type=4 OR type=5 " +
                        " OR type=14 OR type=16 OR type=17 " +
                        " OR type=1 OR type=23) ORDER BY  id DESC LIMIT ? ", new String[]{String.valueOf(PAGE_SIZE)});
        List<DBNotice> list = new ArrayList<DBNotice>();
        while (cursor.moveToNext()) {
            Notice temp = deserialize(cursor.getString(1));
            list.add(new DBNotice(cursor.getLong(0), temp, cursor.getLong(2), cursor.getString(3), cursor.getInt(4), cursor.getInt(5), cursor.getInt(6),
                    cursor.getInt(7), cursor.getInt(8)));
        }
        cursor.close();
        return list;
    }

    /**
     * DISTINCT applies before LIMIT, so up to 60 different uids come back, not the uids of the 60
     * newest rows.
     */
    public List<Integer> getRecentStrangerUids() {
        Cursor cursor = db.readableDb.rawQuery(
                "SELECT distinct uid FROM notice WHERE  stranger = 1 and (type=3 OR type=4 OR type=5 " +
                        " OR type=14 OR type=16 OR type=17 " +
                        " OR type=1 OR type=23) ORDER BY  id DESC LIMIT ? ", new String[]{String.valueOf(PAGE_SIZE)});
        List<Integer> list = new ArrayList<Integer>();
        while (cursor.moveToNext()) {
            list.add(cursor.getInt(0));
        }
        cursor.close();
        return list;
    }

    /**
     * Returns null when no stranger row of the eight feed types exists.
     */
    public DBNotice getLatestStrangerNotice() {
        DBNotice temp = null;
        Cursor cursor = db.readableDb.rawQuery(
                "SELECT * FROM notice WHERE  stranger = 1 and (type=3 OR type=4 OR type=5 " +
                        " OR type=14 OR type=16 OR type=17 " +
                        " OR type=1 OR type=23) ORDER BY  id DESC " +
                        "LIMIT 0,1 ", new String[0]);
        if (cursor.moveToNext()) {
            Notice noti = deserialize(cursor.getString(1));
            temp = new DBNotice(cursor.getLong(0), noti, cursor.getLong(2), cursor.getString(3), cursor.getInt(4), cursor.getInt(5),
                    cursor.getInt(6), cursor.getInt(7), cursor.getInt(8));
        }
        cursor.close();
        return temp;
    }

    /**
     * The LIMIT 0,1 means at most one row is read, so the list holds zero or one element.
     */
    public List<DBNotice> getUnpromptedRecentNotices() {
        DBNotice temp;
        Cursor cursor = db.readableDb.rawQuery(
                "SELECT * FROM notice WHERE type=3 OR type=4 OR type=5 " +
                        " OR type=14 OR type=16 OR type=17 " +
                        " OR type=1 OR type=23 ORDER BY  id DESC " +
                        "LIMIT 0,1", new String[0]);
        List<DBNotice> list = new ArrayList<DBNotice>();
        while (cursor.moveToNext()) {
            Notice noti = deserialize(cursor.getString(1));
            temp = new DBNotice(cursor.getLong(0), noti, cursor.getLong(2), cursor.getString(3), cursor.getInt(4), cursor.getInt(5),
                    cursor.getInt(6), cursor.getInt(7), cursor.getInt(8));
            // The newest row is kept only when its columns 5 and 6 are both 0; otherwise the list
            // is empty even if older rows would pass.
            if (cursor.getInt(5) == 0 && cursor.getInt(6) == 0) {
                list.add(temp);
            }
        }
        cursor.close();
        return list;
    }

    /**
     * No WHERE clause, so every row in the table is marked prompted.
     */
    public void markAllPrompted() {
        db.execSqlSucceeded("UPDATE notice SET isprompt= 1 ", new Object[0]);
    }

    /**
     * Read-only counterpart of getType0NoticesAndPrune.
     */
    public List<DBNotice> getType0Notices() {
        Cursor cursor = db.readableDb.rawQuery("SELECT * FROM notice WHERE type = 0 ORDER BY  id DESC", null);
        List<DBNotice> list = new ArrayList<DBNotice>();
        while (cursor.moveToNext()) {
            Notice temp = deserialize(cursor.getString(1));
            list.add(new DBNotice(cursor.getLong(0), temp, cursor.getLong(2), cursor.getString(3), cursor.getInt(4), cursor.getInt(5), cursor.getInt(6),
                    cursor.getInt(7), cursor.getInt(8)));
        }
        cursor.close();
        return list;
    }

    /**
     * Returns null when no row has this id.
     */
    public DBNotice getById(Long id) {
        DBNotice temp = null;
        Cursor cursor = db.readableDb.rawQuery("SELECT *  FROM notice WHERE id = ?", new String[]{String.valueOf(id)});
        if (cursor.moveToNext()) {
            Notice noti = deserialize(cursor.getString(1));
            temp = new DBNotice(cursor.getLong(0), noti, cursor.getLong(2), cursor.getString(3), cursor.getInt(4), cursor.getInt(5),
                    cursor.getInt(6), cursor.getInt(7), cursor.getInt(8));
        }
        cursor.close();
        return temp;
    }

    /**
     * Counts senders, not rows: three unread type 0 rows from two uids give 2.
     */
    public Integer countUnreadDistinctUidType0() {
        String sql = "SELECT count(DISTINCT uid)  FROM notice WHERE (type = 0) AND isread = 0";
        Cursor cursor = db.readableDb.rawQuery(sql, null);
        Integer ct = 0;
        while (cursor.moveToNext()) {
            ct = cursor.getInt(0);
        }
        cursor.close();
        return ct;
    }

    /**
     * Counts all type 0 rows, read or not.
     */
    public Integer countType0() {
        String sql = "SELECT count(id)  FROM notice WHERE type = 0";
        Cursor cursor = db.readableDb.rawQuery(sql, null);
        Integer ct = 0;
        while (cursor.moveToNext()) {
            ct = cursor.getInt(0);
        }
        cursor.close();
        return ct;
    }

    /**
     * Counts all type 2 rows, read or not.
     */
    public Integer countType2() {
        String sql = "SELECT count(id)  FROM notice WHERE type = 2";
        Cursor cursor = db.readableDb.rawQuery(sql, null);
        Integer ct = 0;
        while (cursor.moveToNext()) {
            ct = cursor.getInt(0);
        }
        cursor.close();
        return ct;
    }

    /**
     * Counts only unread type 2 rows.
     */
    public Integer countUnreadType2() {
        String sql = "SELECT count(id)  FROM notice WHERE type = 2 AND isread = 0";
        Cursor cursor = db.readableDb.rawQuery(sql, null);
        Integer ct = 0;
        while (cursor.moveToNext()) {
            ct = cursor.getInt(0);
        }
        cursor.close();
        return ct;
    }

    /**
     * Picks the 60 newest rows of the eight feed types first and only then keeps stranger rows, so
     * the result is at most 60. With 15 strangers among those 60 the result is 15, even if older
     * stranger rows exist.
     */
    public Integer countRecentStrangerNotices() {
        String sql =
                "SELECT COUNT(ID) FROM notice " +
                        "WHERE id IN " +
                        " (SELECT id FROM notice WHERE " +
                        " type=3 OR type=4 OR type=5" +
                        " OR type=14 OR type=16 OR type=17" +
                        " OR type=1 OR type=23" +
                        " ORDER BY  id DESC LIMIT ?)  AND stranger = 1";

        Cursor cursor = db.readableDb.rawQuery(sql, new String[]{String.valueOf(PAGE_SIZE)});

        Integer ct = 0;
        while (cursor.moveToNext()) {
            ct = cursor.getInt(0);
        }
        cursor.close();
        return ct;
    }

    /**
     * Same window of the 60 newest feed rows, counting rows that are both unread and stranger.
     */
    public Integer countUnreadRecentStrangerNotices() {
        String sql =
                "SELECT COUNT(ID) FROM notice " +
                        "WHERE id IN " +
                        " (SELECT id FROM notice WHERE " +
                        " type=3 OR type=4 OR type=5" +
                        " OR type=14 OR type=16 OR type=17" +
                        " OR type=1 OR type=23" +
                        " ORDER BY  id DESC LIMIT ?) AND isread  = 0 AND stranger = 1";
        Cursor cursor = db.readableDb.rawQuery(sql, new String[]{String.valueOf(PAGE_SIZE)});

        Integer ct = 0;
        while (cursor.moveToNext()) {
            ct = cursor.getInt(0);
        }
        cursor.close();
        return ct;
    }

    /**
     * Counts unread rows among the 60 newest feed rows, strangers included; returns int unlike the
     * other counters.
     */
    public int countUnreadRecentNotices() {
        String sql =
                "SELECT COUNT(ID) FROM notice " +
                        "WHERE id IN " +
                        " (SELECT id FROM notice WHERE " +
                        " (type=3 OR type=4 OR type=5" +
                        " OR type=14 OR type=16 OR type=17" +
                        " OR type=1 OR type=23)" +
                        " ORDER BY  id DESC LIMIT ?) AND isread  = 0";
        Cursor cursor = db.readableDb.rawQuery(sql, new String[]{String.valueOf(PAGE_SIZE)});

        Integer ct = 0;
        while (cursor.moveToNext()) {
            ct = cursor.getInt(0);
        }
        cursor.close();
        return ct;
    }


    /**
     * The row check itself is done by queryExists on the helper.
     */
    public boolean existsById(Long id) {
        String sql = "SELECT id  FROM notice WHERE id  =?";
        return db.queryExists(sql, new String[]{String.valueOf(id)});
    }

    public void insert(DBNotice noti) {
        String json = serialize(noti.getNotice());
        // Columns are filled by position: type gets getReadState(), uid gets getRetryCount(),
        // stranger gets getFlag(), and flagid gets getCreateTime(). isread and isprompt are not
        // set here.
        db.execSql(
                "INSERT INTO notice(id,notice,flagid ,msg,type,uid,stranger) VALUES(?,?,?,?,?,?,?)", new Object[]{noti.getNoticeId(),
                        json, noti.getCreateTime(), noti.getContent(), noti.getReadState(), noti.getRetryCount(), noti.getFlag()});
    }

    /**
     * Marks every type 0 row read.
     */
    public void markType0Read() {
        db.execSqlSucceeded("UPDATE notice SET isread=?  WHERE type=?", new Object[]{1, 0});
    }

    /**
     * Two separate statements set isread and isprompt for the same id.
     */
    public void markReadById(Long id) {
        db.execSqlSucceeded("UPDATE notice SET isread=?  WHERE id=?", new Object[]{1, id});
        db.execSqlSucceeded("UPDATE notice SET isprompt= 1 WHERE id=?", new Object[]{id});
    }

    /**
     * Marks all rows of the eight feed types read and prompted, with no limit and no stranger
     * filter.
     */
    public void markFeedNoticesRead() {
        db.execSqlSucceeded("UPDATE notice SET isread=?  WHERE (type=3 OR type=4 OR type=5 " +
                " OR type=14 OR type=16 OR type=17 " +
                " OR type=1 OR type=23)", new Object[]{1});
        db.execSqlSucceeded("UPDATE notice SET isprompt= ? WHERE (type=3 OR type=4 OR type=5 " +
                " OR type=14 OR type=16 OR type=17 " +
                " OR type=1 OR type=23)", new Object[]{1});
    }

    /**
     * Every row sharing this flagid is marked read and prompted, so more than one row can change.
     */
    public void markReadByFlagId(Long id) {
        db.execSqlSucceeded("UPDATE notice SET isread = ?  WHERE flagid=?", new Object[]{1, id});
        db.execSqlSucceeded("UPDATE notice SET isprompt= 1 WHERE flagid=?", new Object[]{id});
    }

    /**
     * Sets stranger to 0 on every row of this uid, so they leave the stranger queries and show up
     * in the non-stranger ones.
     */
    public void clearStrangerByUid(Integer uid) {
        db.execSqlSucceeded("UPDATE notice SET stranger = ?  WHERE uid=?", new Object[]{0, uid});
    }


    public void deleteById(Long id) {
        LogHelper.logInfo(TAG, "delete");
        // Deletes the single row with this id.
        db.execSqlChecked("DELETE FROM notice WHERE id=?", new Object[]{id});
    }

    public void deleteByFlagId(Long id) {
        LogHelper.logInfo(TAG, "deleteByFeed");
        // Deletes every row whose flagid matches, whatever its type.
        db.execSqlChecked("DELETE FROM notice WHERE flagid=?", new Object[]{id});
    }

    public void deleteAllType0() {
        LogHelper.logInfo(TAG, "deleteAll");
        // Deletes all type 0 rows, read or not, with no contact check.
        db.execSqlChecked("DELETE FROM notice WHERE  type = ?", new Object[]{0});
    }


    /**
     * Newest row of any type, or null when the table is empty.
     */
    public DBNotice getLatest() {
        DBNotice temp = null;
        Cursor cursor = db.readableDb.rawQuery("SELECT * FROM notice order by id desc limit 0,1", null);
        if (cursor.moveToNext()) {
            Notice noti = deserialize(cursor.getString(1));
            temp = new DBNotice(cursor.getLong(0), noti, cursor.getLong(2), cursor.getString(3), cursor.getInt(4), cursor.getInt(5),
                    cursor.getInt(6), cursor.getInt(7), cursor.getInt(8));
        }
        cursor.close();
        return temp;
    }

    /**
     * Only drops the reference; the helper in db is not closed here, and the next getInstance
     * builds a new instance from its own arguments.
     */
    public synchronized static void releaseInstance() {
        if (instance != null) {
            instance = null;
        }
    }
}
