package com.mirilia.provider;

import android.content.Context;
import android.database.Cursor;

import com.mirilia.activity.R;
import com.mirilia.model.message.PsMessage;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Singleton over MessageDatabase for the message table. Every reader below maps columns by
 * position, so they all depend on the table's column order.
 */
public class MessageDbService {

    private MessageDatabase helper;
    public static MessageDbService instance = null;
    private static final int version = 1;
    private static final String TAG = "MessageDBService";

    private MessageDbService(int type, Context context) {
        helper = MessageDatabase.getInstance(type, context);
        LogHelper.logDebug(TAG,
                TAG
                        + " isDbLockedByCurrentThread()"
                        + helper.getWritableDatabase()
                        .isDbLockedByCurrentThread());
        LogHelper.logDebug(TAG,
                TAG + " isDbLockedByOtherThreads()"
                + helper.getWritableDatabase().isDbLockedByOtherThreads());
        // Waits in 100 ms steps until no other thread holds the writable database
        // lock. An interrupt is only logged and the wait goes on.
        while (helper.getWritableDatabase().isDbLockedByOtherThreads()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {

                e.printStackTrace();
                LogHelper.logError(TAG, e.getMessage());
            }
        }
    }

    /**
     * type and context are used only on the first call. Later calls get the existing instance
     * whatever they pass, until resetInstance clears it.
     */
    public static synchronized MessageDbService getInstance(int type,
            Context context) {
        if (instance == null) {
            instance = new MessageDbService(type, context);
        }
        return instance;
    }

    /**
     * Rows for one uid, oldest id first. The uid != 0 test makes a uid of 0 return an empty list.
     */
    public List<PsMessage> getMessagesByUid(long lUid) {
        String sql = "SELECT  * FROM message WHERE uid  =  ? AND uid !=0 ORDER BY   id ASC  ";
        Cursor cursor = helper.readableDb.rawQuery(sql,
                new String[] { String.valueOf(lUid) });
        List<PsMessage> arrayList = new ArrayList<PsMessage>();
        PsMessage msg = null;
        while (cursor.moveToNext()) {
            msg = new PsMessage();

            // Positions follow the message table's column order: 15 goes to setUnRead, 17 and 18
            // to distance and address. Index 16, the value for setIsPlay, is read only in
            // getConversations.
            msg.setId(cursor.getLong(0));
            msg.setUid(cursor.getInt(1));
            msg.setRead(cursor.getInt(2) == 1);
            msg.setTo(cursor.getInt(3) == 1);
            msg.setName(cursor.getString(4));
            msg.setRecent(cursor.getString(5));
            msg.setType(cursor.getInt(6));
            msg.setStatus(cursor.getInt(7));
            msg.setFileName(cursor.getString(8));
            msg.setFileLen(cursor.getLong(9));
            msg.setTimesTamp(cursor.getLong(10));
            msg.setFormatDate(cursor.getString(11));
            msg.setMiriliaId(cursor.getString(12));
            msg.setHeadPic(cursor.getString(13));
            msg.setGener(cursor.getInt(14));
            msg.setUnRead(cursor.getInt(15));
            msg.setmDistance(cursor.getString(17));
            msg.setAddress(cursor.getString(18));
            arrayList.add(msg);
        }
        cursor.close();
        return arrayList;
    }

    /**
     * Returns at most the 7 lowest-id unread rows, leaving out uid 0.
     */
    public List<PsMessage> getUnreadMessages(Map<Integer, Integer> map) {
        String sql = "SELECT  * FROM message WHERE  uid != 0 AND  isRead = 0  ORDER BY  id ASC limit 7";
        Cursor cursor = helper.readableDb.rawQuery(sql, new String[] {});
        List<PsMessage> msgs = new ArrayList<PsMessage>();
        PsMessage msg = null;
        while (cursor.moveToNext()) {
            msg = new PsMessage();

            msg.setId(cursor.getLong(0));
            msg.setUid(cursor.getInt(1));
            // The map is not cleared, so counts from these rows are added to what it already
            // holds. Example: {5=2} and two returned rows with uid 5 give {5=4}.
            if (map != null) {
                Object temp = map.get(msg.getUid());
                if (temp != null)
                    map.put(msg.getUid(), (Integer) temp + 1);
                else
                    map.put(msg.getUid(), 1);
            }
            msg.setRead(cursor.getInt(2) == 1);
            msg.setTo(cursor.getInt(3) == 1);
            msg.setName(cursor.getString(4));
            msg.setRecent(cursor.getString(5));
            msg.setType(cursor.getInt(6));
            msg.setStatus(cursor.getInt(7));
            msg.setFileName(cursor.getString(8));
            msg.setFileLen(cursor.getLong(9));
            msg.setTimesTamp(cursor.getLong(10));
            msg.setFormatDate(cursor.getString(11));
            msg.setMiriliaId(cursor.getString(12));
            msg.setHeadPic(cursor.getString(13));
            msg.setGener(cursor.getInt(14));
            msg.setUnRead(cursor.getInt(15));
            msg.setmDistance(cursor.getString(17));
            msg.setAddress(cursor.getString(18));
            msgs.add(msg);
        }
        cursor.close();
        return msgs;
    }

    /**
     * Returns the page that ends nTotal rows before the newest row of this uid, in ascending id
     * order. Example: 50 rows, nTotal 20, nPage 10 give start 30, offset 20, rows 21 to 30.
     */
    public List<PsMessage> getMessagesPage(long lUid, int nTotal, int nPage) {
        String sql = "SELECT  COUNT(id) FROM message  WHERE uid  =  ? AND uid !=0";
        Cursor cursor = helper.readableDb.rawQuery(sql,
                new String[] { String.valueOf(lUid) });
        int count = 0;
        while (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        int start = count - nTotal;
        int end = 0;
        // When fewer than nPage rows lie before that point, the first start rows are returned.
        // Example: 25 rows, nTotal 20, nPage 10 give the first 5. If nTotal exceeds the count,
        // start is negative, and SQLite reads a negative LIMIT as no limit, so every row of the
        // uid comes back.
        if ((start) < nPage) {
            end = start;
            sql = "SELECT  * FROM message WHERE uid  =  ? AND uid !=0 ORDER BY   id ASC"
                    + "  limit ? ";
            cursor = helper.readableDb.rawQuery(sql, new String[] {
                    String.valueOf(lUid), String.valueOf(end) });
        } else {
            end = start - nPage;
            sql = "SELECT  * FROM message WHERE uid  =  ? AND uid !=0 ORDER BY   id ASC"
                    + "  limit ? , ?";
            cursor = helper.readableDb.rawQuery(sql, new String[] {
                    String.valueOf(lUid), String.valueOf(end),
                    String.valueOf(nPage) });
        }

        List<PsMessage> arrayList = new ArrayList<PsMessage>();
        PsMessage msg = null;
        while (cursor.moveToNext()) {
            msg = new PsMessage();

            msg.setId(cursor.getLong(0));
            msg.setUid(cursor.getInt(1));
            msg.setRead(cursor.getInt(2) == 1);
            msg.setTo(cursor.getInt(3) == 1);
            msg.setName(cursor.getString(4));
            msg.setRecent(cursor.getString(5));
            msg.setType(cursor.getInt(6));
            msg.setStatus(cursor.getInt(7));
            msg.setFileName(cursor.getString(8));
            msg.setFileLen(cursor.getLong(9));
            msg.setTimesTamp(cursor.getLong(10));
            msg.setFormatDate(cursor.getString(11));
            msg.setMiriliaId(cursor.getString(12));
            msg.setHeadPic(cursor.getString(13));
            msg.setGener(cursor.getInt(14));
            msg.setUnRead(cursor.getInt(15));
            msg.setmDistance(cursor.getString(17));
            msg.setAddress(cursor.getString(18));
            arrayList.add(msg);
        }
        cursor.close();
        return arrayList;
    }

    public int getMessageCount() {
        String sql = "SELECT  COUNT(*) FROM message";
        int count = 0;
        Cursor cursor = helper.readableDb.rawQuery(sql, new String[] {});
        while (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    public ArrayList<String> getFileUrlsByUid(int Uid) {
        ArrayList<String> arrayList = new ArrayList<String>();
        String sql = "select  fileurl  from  message where type  = 1 and uid  =  ?";
        Cursor cursor = helper.readableDb.rawQuery(sql,
                new String[] { String.valueOf(Uid) });
        while (cursor.moveToNext()) {
            arrayList.add(cursor.getString(0));
        }
        cursor.close();
        return arrayList;
    }

    /**
     * Unlike the list queries, this has no uid != 0 test, so uid 0 is counted like any other uid.
     */
    public int getUnreadCountByUid(long lUid) {
        String sql = "SELECT  COUNT(*) FROM message WHERE uid  =  ? AND isRead = 0";
        int count = 0;
        Cursor cursor = helper.readableDb.rawQuery(sql,
                new String[] { String.valueOf(lUid) });
        while (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    public int getUnreadCount() {
        String sql = "SELECT  COUNT(*) FROM message "
                + "WHERE isRead = 0";
        int count = 0;
        Cursor cursor = helper.readableDb.rawQuery(sql, new String[] {});
        while (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    /**
     * Returns null when no row has this id.
     */
    public PsMessage getMessageById(long id) {
        String sql = "SELECT *  FROM message WHERE id = ? ";
        Cursor cursor = helper.readableDb.rawQuery(sql,
                new String[] { String.valueOf(id) });
        PsMessage msg = null;
        if (cursor.moveToNext()) {
            msg = new PsMessage();
            msg.setId(cursor.getLong(0));
            msg.setUid(cursor.getInt(1));
            msg.setRead(cursor.getInt(2) == 1);
            msg.setTo(cursor.getInt(3) == 1);
            msg.setName(cursor.getString(4));
            msg.setRecent(cursor.getString(5));
            msg.setType(cursor.getInt(6));
            msg.setStatus(cursor.getInt(7));
            msg.setFileName(cursor.getString(8));
            msg.setFileLen(cursor.getLong(9));
            msg.setTimesTamp(cursor.getLong(10));
            msg.setFormatDate(cursor.getString(11));
            msg.setMiriliaId(cursor.getString(12));
            msg.setHeadPic(cursor.getString(13));
            msg.setGener(cursor.getInt(14));
            msg.setUnRead(cursor.getInt(15));
            msg.setmDistance(cursor.getString(17));
            msg.setAddress(cursor.getString(18));
        }
        cursor.close();
        return msg;
    }

    public boolean existsById(Long id) {
        String sql = "SELECT id  FROM message WHERE id  =?";
        return helper.queryExists(sql,
                new String[] { String.valueOf(id) });
    }

    public boolean existsByUidAndId(int uid, long id) {
        String sql = "SELECT id  FROM message WHERE uid  = ? AND id  = ?";
        return helper.queryExists(sql,
                new String[] { String.valueOf(uid), String.valueOf(id) });
    }

    public PsMessage getMessageByUidAndId(int uid, long id) {
        String sql = "SELECT *  FROM message WHERE uid  = ? AND id  = ?";
        Cursor cursor = helper.readableDb.rawQuery(sql,
                new String[] { String.valueOf(uid), String.valueOf(id) });
        PsMessage msg = null;
        if (cursor.moveToNext()) {
            msg = new PsMessage();
            msg.setId(cursor.getLong(0));
            msg.setUid(cursor.getInt(1));
            msg.setRead(cursor.getInt(2) == 1);
            msg.setTo(cursor.getInt(3) == 1);
            msg.setName(cursor.getString(4));
            msg.setRecent(cursor.getString(5));
            msg.setType(cursor.getInt(6));
            msg.setStatus(cursor.getInt(7));
            msg.setFileName(cursor.getString(8));
            msg.setFileLen(cursor.getLong(9));
            msg.setTimesTamp(cursor.getLong(10));
            msg.setFormatDate(cursor.getString(11));
            msg.setMiriliaId(cursor.getString(12));
            msg.setHeadPic(cursor.getString(13));
            msg.setGener(cursor.getInt(14));
            msg.setUnRead(cursor.getInt(15));
            msg.setmDistance(cursor.getString(17));
            msg.setAddress(cursor.getString(18));
        }
        cursor.close();
        return msg;
    }

    /**
     * One row per uid, with its unread and unsent counts. Fills maps with uid to unread count, and
     * unSendList with the uids whose unsent count is non-zero.
     */
    public List<PsMessage> getConversations(Map<Integer, Integer> maps,
            List<Integer> unSendList) {
        // tb1 keeps one row per uid. With no aggregate, SQLite picks which of the uid's rows
        // supplies the columns. tb3 looks only at the single highest-id row of the whole table, so
        // at most one uid gets an unsent count, and only when that row has status -1. The uid != 0
        // test sits in the last ON clause: it stops tb3 matching uid 0 but does not drop uid 0
        // rows from the result.
        String sql = "SELECT * FROM "
                + "(SELECT * FROM message GROUP BY uid ORDER BY id DESC) AS tb1"
                + " "
                + "Left JOIN "
                + "(SELECT count(id) AS num,uid FROM message WHERE isRead=0 GROUP BY uid) AS tb2"
                + " " + "ON tb2.uid=tb1.uid " + "Left JOIN "
                + "(SELECT count(id) AS unsendnum,uid" + " "
                + "FROM (SELECT * FROM message " + " ORDER BY id DESC limit 0,1" + " " + ") AS tb7 "
                + " WHERE tb7.status = -1 " + "GROUP BY uid) AS tb3"
                + " ON tb3.uid=tb1.uid AND tb1.uid != 0";
        Cursor cursor = helper.readableDb.rawQuery(sql, new String[] {});
        List<PsMessage> msgs = new ArrayList<PsMessage>();
        PsMessage msg = null;
        // unSendList is cleared only when maps is also non-null. Otherwise new uids are appended
        // to its existing content.
        if (maps != null) {
            maps.clear();
            if (unSendList != null) {
                unSendList.clear();
            }
        }
        while (cursor.moveToNext()) {
            msg = new PsMessage();
            msg.setId(cursor.getLong(0));
            msg.setUid(cursor.getInt(1));
            msg.setRead(cursor.getInt(2) == 1);
            msg.setTo(cursor.getInt(3) == 1);
            msg.setName(cursor.getString(4));
            msg.setRecent(cursor.getString(5));
            msg.setType(cursor.getInt(6));
            msg.setStatus(cursor.getInt(7));
            msg.setFileName(cursor.getString(8));
            msg.setFileLen(cursor.getLong(9));
            msg.setTimesTamp(cursor.getLong(10));
            msg.setFormatDate(cursor.getString(11));
            msg.setMiriliaId(cursor.getString(12));
            msg.setHeadPic(cursor.getString(13));
            msg.setGener(cursor.getInt(14));
            msg.setUnRead(cursor.getInt(15));
            msg.setIsPlay(cursor.getInt(16));
            msg.setmDistance(cursor.getString(17));
            msg.setAddress(cursor.getString(18));

            msgs.add(msg);
            // column 19 is the unread count, column 21 the unsent count
            if (maps != null) {
                maps.put(cursor.getInt(1), cursor.getInt(19));
            }
            if (unSendList != null && cursor.getInt(21) != 0) {
                unSendList.add(cursor.getInt(1));
            }
        }
        cursor.close();
        return msgs;
    }

    /**
     * Skips the start newest rows of this uid, takes the next limit rows, and returns them oldest
     * first. Example: start 0, limit 20 give the 20 newest in ascending id order. There is no uid
     * != 0 test here.
     */
    public List<PsMessage> getRecentMessagesPage(long lUid, int start, int limit) {
        String sql = "SELECT * FROM " + " message " + "WHERE id IN "
                + "(SELECT  id " + " FROM message WHERE uid  =  ?"
                + " ORDER BY   id desc " + " limit ?,?) "
                + "ORDER BY  id ";
        Cursor cursor = helper.readableDb.rawQuery(sql, new String[] {
                String.valueOf(lUid), String.valueOf(start),
                String.valueOf(limit) });
        List<PsMessage> arrayList = new ArrayList<PsMessage>();
        PsMessage msg = null;
        while (cursor.moveToNext()) {
            msg = new PsMessage();

            msg.setId(cursor.getLong(0));
            msg.setUid(cursor.getInt(1));
            msg.setRead(cursor.getInt(2) == 1);
            msg.setTo(cursor.getInt(3) == 1);
            msg.setName(cursor.getString(4));
            msg.setRecent(cursor.getString(5));
            msg.setType(cursor.getInt(6));
            msg.setStatus(cursor.getInt(7));
            msg.setFileName(cursor.getString(8));
            msg.setFileLen(cursor.getLong(9));
            msg.setTimesTamp(cursor.getLong(10));
            msg.setFormatDate(cursor.getString(11));
            msg.setMiriliaId(cursor.getString(12));
            msg.setHeadPic(cursor.getString(13));
            msg.setGener(cursor.getInt(14));
            msg.setUnRead(cursor.getInt(15));
            msg.setmDistance(cursor.getString(17));
            msg.setAddress(cursor.getString(18));
            arrayList.add(msg);
        }
        cursor.close();
        return arrayList;
    }

    /**
     * Inserts when no row has msg's id; otherwise it overwrites every listed column of that row.
     * isPlay and unRead are never written here, so an update keeps their stored values. The
     * existence check and the write are separate statements.
     */
    public void saveMessage(PsMessage msg) {
        boolean ret = helper.queryExists("SELECT id  FROM message WHERE id  =?",
                new String[] { String.valueOf(msg.getId()) });
        if (!ret) {
            // getFileName is stored in the fileUrl column, the one getFileUrlsByUid reads.
            // Booleans are stored as 1 and 0.
            helper.execSql(
                    "INSERT INTO message(id,uid ,isRead,isTo,name,recent,type,status,"
                            + " fileUrl,fileLen,timesTamp,formatDate,passfeedid,headpic,gener,distance,address) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[] { msg.getId(), msg.getUid(), msg.isRead() ? 1 : 0,
                            msg.isTo() ? 1 : 0, msg.getName(), msg.getRecent(),
                            msg.getType(), msg.getStatus(), msg.getFileName(),
                            msg.getFileLen(), msg.getTimesTamp(),
                            msg.getFormatDate(), msg.getMiriliaId(),
                            msg.getHeadPic(), msg.getGener(), msg.getmDistance(),
                            msg.getAddress()});
        } else {
            helper
                    .execSql(
                            "UPDATE message SET  uid  = ?,"
                                    + " isRead = ?,isTo = ?,"
                                    + "name =?,recent = ?,type  = ?"
                                    + ",status = ? , fileUrl = ?,fileLen  = ?"
                                    + " ,timesTamp = ?,formatDate =? ,"
                                    + "passfeedid  =? ,headpic  = ?,gener = ?,distance =?,address=? WHERE id =?",
                            new Object[] { msg.getUid(), msg.isRead() ? 1 : 0,
                                    msg.isTo() ? 1 : 0, msg.getName(),
                                    msg.getRecent(), msg.getType(),
                                    msg.getStatus(), msg.getFileName(),
                                    msg.getFileLen(), msg.getTimesTamp(),
                                    msg.getFormatDate(), msg.getMiriliaId(),
                                    msg.getHeadPic(), msg.getGener(),
                                    msg.getmDistance(), msg.getAddress(),
                                    msg.getId() });
        }
    }

    /**
     * Builds a type 7 message with status 1 and isTo set, and saves it only when no row with this
     * uid exists yet. context is used only for the date pattern resource.
     */
    public void addSystemMessage(String content, int uId, String headPic,
            String name, Context context) {
        String sql = "";
        PsMessage msg = new PsMessage();
        // The id comes from a blank row inserted first. saveMessage then finds that id and updates
        // the row instead of inserting.
        msg.setId(insertBlankMessage());
        msg.setRecent(content);
        msg.setType(7);
        msg.setTo(true);
        msg.setFileLen(0);
        msg.setStatus(1);
        // Stored in whole seconds: a clock of 1234567 ms gives 1234.
        msg.setTimesTamp(System.currentTimeMillis() / 1000);
        msg.setName(name);
        msg.setHeadPic(headPic);
        String formatDate = DateUtils.formatWithPattern(new Date(System
                .currentTimeMillis()), context.getResources().getString(
                R.string.date_ymd_hms));
        msg.setFormatDate(formatDate);
        msg.setUid(uId);
        msg.setRead(false);
        sql = "SELECT uid  FROM message WHERE uid  =?";
        if (!helper.queryExists(sql, new String[] { String.valueOf(uId) })) {
            saveMessage(msg);
        }
    }

    /**
     * Inserts a row holding only an empty recent, leaving the other columns at their defaults. It
     * returns what execSqlInsert yields, which addSystemMessage uses as the message id.
     */
    public long insertBlankMessage() {
        String sql = "INSERT INTO message(recent) VALUES(?)";
        long msgId = helper.execSqlInsert(sql, new Object[] { "" }, "message");
        return msgId;

    }

    /**
     * Compares against the headpic of the lowest-id isTo = 1 row of this uid. SQLite takes the
     * bare column from the row that min() selects. Returns false when unchanged; otherwise it
     * updates every isTo = 1 row of the uid.
     */
    public boolean updateHeadPic(String newHeadPic, long lUid) {
        String sql = "select min(id),headpic from message "
                + " WHERE uid  =  ? AND isTo  =  1";
        Cursor cursor = helper.readableDb.rawQuery(sql,
                new String[] { String.valueOf(lUid) });
        String oldHeadPic = null;
        while (cursor.moveToNext()) {
            oldHeadPic = cursor.getString(1);
        }
        cursor.close();

        // With no matching rows, the aggregate still yields one row with a NULL headpic, so the
        // update runs, changes nothing, and true is returned.
        if (oldHeadPic != null && oldHeadPic.equals(newHeadPic))
            return false;

        helper
                .execSqlSucceeded(
                        "UPDATE message SET headpic = ? WHERE uid  =  ? AND isTo  =  1",
                        new Object[] { newHeadPic, lUid });
        // true means an update was issued; the result of execSqlSucceeded is not checked.
        return true;
    }

    public void markPlayed(long id) {
        helper
                .execSqlSucceeded("UPDATE message SET isPlay = ? WHERE id =?",
                        new Object[] { 1, id });
    }

    public void updateDistanceById(long id, String disTance) {
        helper.execSqlSucceeded("UPDATE message SET distance = ? WHERE id =?",
                new Object[] { disTance, id });
    }

    /**
     * Only unread rows of the uid get the new distance.
     */
    public void updateDistanceByUid(int id, String disTance) {
        helper
                .execSqlSucceeded(
                        "UPDATE message SET distance = ? WHERE uid =? AND isRead=0 ",
                        new Object[] { disTance, id });
    }

    public void updateReadStatusById(long id, int status) {
        helper.execSqlSucceeded("UPDATE message SET isRead = ? WHERE id =?",
                new Object[] { status, id });
    }

    public void updateUnReadById(long id, int status) {
        helper.execSqlSucceeded("UPDATE message SET unRead = ? WHERE id =?",
                new Object[] { status, id });
    }

    /**
     * Limited to rows with isTo = 0 and a non-zero status. SQLite column names ignore case, so
     * isTO matches isTo.
     */
    public void markUnReadByUid(int uId) {
        helper.execSqlSucceeded("UPDATE message SET unRead = 1 "
                        + "WHERE uid =? AND status !=0 AND isTO = 0 ",
                new Object[] { uId });
    }

    public void markReadByUid(int uId) {
        helper.execSqlSucceeded("UPDATE message SET isRead = 1 WHERE uid =?",
                new Object[] { uId });
    }

    /**
     * Same as markReadByUid followed by markUnReadByUid, issued as two statements.
     */
    public void markReadAndUnReadByUid(int uId) {
        helper.execSqlSucceeded("UPDATE message SET isRead = 1 WHERE uid =?",
                new Object[] { uId });
        helper.execSqlSucceeded("UPDATE message SET unRead = 1 WHERE uid =? "
                        + "AND status !=0 AND isTO = 0 ", new Object[] { uId });
    }

    /**
     * The <> 1 tests skip rows that are already set. A NULL column does not match <> 1 and stays
     * NULL.
     */
    public void markAllRead() {
        helper.execSqlSucceeded("UPDATE message SET isRead = 1 WHERE isRead "
                + "<> 1", new Object[] {});
        helper.execSqlSucceeded(
                "UPDATE message SET unRead = 1 WHERE unRead <> 1",
                new Object[] {});
    }

    /**
     * Logs at error level on every call.
     */
    public void updateSendStatus(long msgID, int status) {
        LogHelper.logError(TAG, "updateSendStatus  " + status);
        helper.execSqlSucceeded("UPDATE message SET status= ? WHERE id  = ?",
                new Object[] { status, msgID });
    }

    public void updateTimeAndDate(long id, Long time, String date) {
        helper.execSqlSucceeded(
                "UPDATE message set timesTamp= ?,formatDate=? WHERE id =?",
                new Object[] { time, date, id });
    }

    public void deleteById(long ids) {
        helper.execSqlChecked("DELETE FROM message WHERE id=?", new Object[] { ids });

    }

    /**
     * uid 0 rows are the ones skipped by getMessagesByUid, getUnreadMessages and getMessagesPage.
     */
    public void deleteSystemMessages() {
        String sql = "DELETE FROM message WHERE uid = 0";
        helper.execSqlChecked(sql, new Object[] {});
    }

    public void deleteByUid(Long uId) {
        String sql = "DELETE FROM message WHERE uid =?";
        helper.execSqlChecked(sql, new Object[] { uId });
    }

    public void deleteAll() {
        String sql = "DELETE FROM message";
        helper.execSqlChecked(sql, new Object[] {});
    }

    /**
     * Only drops the reference; the MessageDatabase is not closed here. The next getInstance
     * builds a new service from the type and context it is given.
     */
    public static void resetInstance() {
        if (instance != null) {
            instance = null;
        }
    }
}
