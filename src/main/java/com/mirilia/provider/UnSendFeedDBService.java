/*
 * Queues UnSendFeedInfo objects by serializing each one into a BLOB row of the per-user unsendfeed
 * table. Callers save an entry, read the queue back with or without row ids, and delete entries by
 * id. The service is a lazily created singleton whose constructor waits while other threads lock
 * the database.
 */
package com.mirilia.provider;

import android.content.Context;
import android.database.Cursor;

import com.mirilia.model.feed.UnSendFeedInfo;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.ObjectUtils;

import java.util.ArrayList;
import java.util.List;

public class UnSendFeedDBService {
	private static final String tag = "UnSendFeedDBService";
	private static UnSendFeedDBService instance = null;
	private UnsendFeedDatabase helper;
	private UnSendFeedDBService(int userId, Context c){
		helper = UnsendFeedDatabase.getInstance(userId,c);
		while(helper.getWritableDatabase().isDbLockedByOtherThreads()){
			LogHelper.logDebug(tag, "db is locked by other threads!");
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				
				e.printStackTrace();
			}
		}
	}
	
    public static synchronized UnSendFeedDBService getInstance(int userId, Context c){
    	if (instance == null){
    		instance = new UnSendFeedDBService(userId,c);
    	}
        
        return instance;
         
     }
	
	
	public  List<DBUnSendFeedInfo> getUnsendFeedsWithIds() {
        List<DBUnSendFeedInfo> unsendfeedlist = new ArrayList<DBUnSendFeedInfo>();
        Cursor c = helper.readableDb.rawQuery("SELECT  * FROM unsendfeed", null);
        while (c.moveToNext()) {
        	// Column 0 is the autoincrement id and column 1 is the serialized object; keeping the
        	// id lets a caller pass it to deleteUnsendFeed later.
        	DBUnSendFeedInfo info = new DBUnSendFeedInfo(c.getInt(0), (UnSendFeedInfo)ObjectUtils.deserialize(c.getBlob(1)));
        	unsendfeedlist.add(info);
        }
        c.close();
        return unsendfeedlist;
        
    }
	
	public  List<UnSendFeedInfo> getUnsendFeeds() {
        List<UnSendFeedInfo> unsendfeedlist = new ArrayList<UnSendFeedInfo>();
        // Rows come back in no stated order, because the query has no ORDER BY.
        Cursor c = helper.readableDb.rawQuery("SELECT  * FROM unsendfeed", null);
        while (c.moveToNext()) {
        	UnSendFeedInfo info = (UnSendFeedInfo)ObjectUtils.deserialize(c.getBlob(1));
        	unsendfeedlist.add(info);
        }
        c.close();
        return unsendfeedlist;
        
    }
	
	public boolean existsUnsendFeed(Integer id) {
        return helper.queryExists("SELECT id "
                + " FROM unsendfeed"
                + " WHERE id "
                + " =?", new String[] { String.valueOf(id) });
    }
	
	public void saveUnsendFeed(UnSendFeedInfo info) {
        String sql = "INSERT INTO unsendfeed(unsendfeedinfo)"
                + " VALUES(?)";
        // The id column fills itself, so only the serialized bytes are bound.
        byte[] arg = ObjectUtils.serialize(info);
        helper.execSql(sql, new Object[] { arg });

    }
	
	public void deleteUnsendFeed(Integer id) {
		helper.execSqlChecked("DELETE FROM unsendfeed WHERE id =?", new Object[]{id});
	}
	
	/**
	 * Clears only the service reference; UnsendFeedDatabase.release() is what closes the database.
	 */
	public static void release() {
        if (instance != null) {
            instance = null;
        }
	}
}
