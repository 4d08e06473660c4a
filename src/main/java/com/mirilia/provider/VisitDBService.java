/*
 * Stores visit rows in the per-user visit table, at most one per uid, each holding the serialized
 * Contact, a read flag and a timestamp. saveVisit removes the uid's old row and inserts a new one,
 * so a repeat visit gets a higher id, an unread flag and a fresh time. getVisitContacts lists
 * contacts newest first by id. The count and read-flag methods let callers count unread visits and
 * mark them read. The service is a lazily created singleton that waits in its constructor while
 * other threads lock the database.
 */
package com.mirilia.provider;

import android.content.Context;
import android.database.Cursor;

import com.mirilia.model.contacts.Contact;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.ObjectUtils;

import java.util.ArrayList;
import java.util.List;

public class VisitDBService {
    private static final String tag = "VisitDBService";
    private static VisitDBService instance = null;
    private VisitDatabase helper;

    private VisitDBService(int userId,Context c) {
        helper = VisitDatabase.getInstance(userId,c);

        LogHelper.logDebug("VisitDBService", "VisitDBService isDbLockedByCurrentThread()"
                + helper.getWritableDatabase().isDbLockedByCurrentThread());
        LogHelper.logDebug(tag,
                "VisitDBService isDbLockedByOtherThreads()" + helper.getWritableDatabase().isDbLockedByOtherThreads());
        // Polls every 100 ms; an interrupt is printed and the wait continues.
        while (helper.getWritableDatabase().isDbLockedByOtherThreads()) {
            LogHelper.logWarn(tag, "db is locked by other threads!");
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {

                e.printStackTrace();
            }
        }

    }

    public static synchronized VisitDBService getInstance(int userId,Context c) {

        if (instance == null) {
            instance = new VisitDBService(userId,c);
        }

        return instance;
    }

    public boolean hasVisit(int uid) {
    	//入股数据库出现异常，则直接返回false
    	boolean returnFlag = false;
    	try{
    		String sql = "SELECT *  FROM visit WHERE uid = ?";
    		Cursor cursor = this.helper.readableDb.rawQuery(sql, new String[] { "" + uid });
    		returnFlag = true;
    		if (cursor.moveToNext()) {
    			returnFlag = true;
    		} else {
    			returnFlag = false;
    		}
    		cursor.close();
    	}catch(Exception e){
    		returnFlag = false;
    	}
        return returnFlag;
    }
    //是否有一个visit已经isread=1
    public boolean hasReadVisit(int uid){
    	//入股数据库出现异常，则直接返回false
    	boolean returnFlag = false;
    	try{
    		String sql = "SELECT *  FROM visit WHERE uid = ? and isread = 1";
    		// A uid counts as read only if some row for it has isread 1; saveVisit resets the flag
    		// to 0 on a repeat visit.
    		Cursor cursor = this.helper.readableDb.rawQuery(sql, new String[] { String.valueOf(uid)});
    		returnFlag = true;
    		if (cursor.moveToNext()) {
    			returnFlag = true;
    		} else {
    			returnFlag = false;
    		}
    		cursor.close();
    	}catch(Exception e){
    		returnFlag = false;
    	}
        return returnFlag;
    }
    
    public Integer getVisitCount() {
        Integer result = 0;
        String sql = "SELECT count(id) "
                + " FROM visit";
        Cursor cursor = this.helper.readableDb.rawQuery(sql, new String[] {});
        // count(id) yields exactly one row, so the loop runs once; an empty table gives 0.
        while (cursor.moveToNext()) {
            result = cursor.getInt(0);
        }
        cursor.close();
        return result;
    }

    public Integer getUnreadVisitCount() {
        Integer result = 0;
        String sql = "SELECT count(id) " + " FROM visit" + " WHERE isread = 0";
        Cursor cursor = this.helper.readableDb.rawQuery(sql, new String[] {});
        while (cursor.moveToNext()) {
            result = cursor.getInt(0);
        }
        cursor.close();
        LogHelper.logInfo(tag, "getUnReadVisitCount" + result);
        return result;
    }

    public void markAllVisitsRead() {
        LogHelper.logInfo(tag, "updateVisitRead");
        // Only rows still at 0 are updated; rows already at 1 keep their value.
        String sql = "UPDATE visit" + " SET isread = ?" + " WHERE isread = ?";
        Object[] bindArgs = new Object[] { 1, 0 };
        this.helper.execSqlSucceeded(sql, bindArgs);
    }

    public void markVisitRead(Long id) {
        String sql = "UPDATE visit" + " SET isread=? " + " WHERE id=? ";
        // id is the row id of the visit table, not the uid.
        Object[] bindArgs = new Object[] { 1, id };
        this.helper.execSqlSucceeded(sql, bindArgs);
    }

    public void saveVisit(Contact contact) {
        // Deleting by uid first keeps at most one row per contact.
        helper.execSqlChecked("DELETE FROM visit WHERE uid =?", new Object[] { contact.getUid() });
        String sql2 = "INSERT INTO visit("
                + "uid, contact)"
                + " VALUES(?,?)";
        // isread and eventtime take their defaults, 0 and the current local time.
        helper.execSql(sql2, new Object[] {contact.getUid(), ObjectUtils.serialize(contact) });

    }

    public List<Contact> getVisitContacts() {
        Cursor c = helper.readableDb.rawQuery("SELECT  * FROM visit ORDER BY  id  DESC", new String[] {});

        List<Contact> result = new ArrayList<Contact>();
        while (c.moveToNext()) {
            // Column 2 is the contact BLOB (id, uid, contact, isread, eventtime).
            Object obj = ObjectUtils.deserialize(c.getBlob(2));
            Contact item = (Contact) obj;
            result.add(item);
        }
        c.close();
        return result;
    }

    public void deleteVisitsByUid(int uid) {
        String sql = "DELETE FROM visit" + " WHERE  uid = ?";
        // The uid is bound as text; the int column's integer affinity converts it for the
        // comparison, so rows still match.
        helper.execSqlChecked(sql, new String[] { String.valueOf(uid) });
    }

    public void clearVisits() {
        String sql = "DELETE FROM visit";
        helper.execSqlChecked(sql, new Object[] {});
    }

    /**
     * Clears only this service reference; the database helper stays open.
     */
    public static void release() {
        if (instance != null) {
            instance = null;
        }
    }
    
    public VisitDatabase getHelper() {
		return helper;
	}
    
    /**
     * Replacing the helper sends every later query and update of this service to that database.
     */
    public void setHelper(VisitDatabase helper) {
		this.helper = helper;
	}
}
