/*
 * Caches feed ids in the per-user stranger_feed table as uid and feedid rows whose rising id marks
 * insertion order. Reads and trimming both work on the newest pageSize rows by id: getFeeds
 * returns them as CommentKey objects, and trimOldFeeds deletes every older row. The service is a
 * lazily created singleton that waits in its constructor while other threads lock the database,
 * and release also closes the database.
 */
package com.mirilia.provider;

import android.content.Context;
import android.database.Cursor;

import com.mirilia.model.feed.CommentKey;

import java.util.ArrayList;
import java.util.List;

/**
 *  缓存陌生人 feed 的 id
 */
public class StrangerFeedDBService
{
  private static final String tag = "StrangeFeedDBService";
  //一次读取组的大小
  private static final int pageSize = 35; 

  public static StrangerFeedDBService instance = null;
  private StrangerFeedDatabase helper;

  private StrangerFeedDBService(long userId,Context c)
  {
    helper = StrangerFeedDatabase.getInstance(userId,c);

    while (helper.getWritableDatabase().isDbLockedByOtherThreads())
      try {
        Thread.sleep(100L);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
  }

  public static synchronized StrangerFeedDBService getInstance(long userId,Context c)
  {
    if (instance == null) {
      instance = new StrangerFeedDBService(userId,c);
    }
    return instance;
  }
  
  public void clearFeeds()
  {
    helper.execSqlChecked("DELETE FROM stranger_feed", new Object[0]);
  }
  
  public void deleteFeed(long feedid)
  {
    helper.execSqlChecked("DELETE FROM  stranger_feed WHERE feedid=?", new Object[] { Long.valueOf(feedid) });
  } 
  
  
  public void deleteFeedsByUid(int uid)
  {
    helper.execSqlChecked("DELETE FROM  stranger_feed WHERE uid=?", new Object[] { uid });
  }
  
  
  public List<CommentKey> getFeeds()
  {
    Cursor query = helper.readableDb.rawQuery("SELECT  * FROM stranger_feed ORDER BY  id DESC LIMIT 0," + pageSize, null);

    List<CommentKey> list = new ArrayList<CommentKey>();
    
    while (query.moveToNext()) {
      CommentKey ck = new CommentKey();
      // Column 2 is feedid (id, uid, feedid); only the feed id is set on each key.
      ck.setFeedId(query.getLong(2));
     
      list.add(ck);
    }
    query.close();
    return list;
  }
  
  
  public List<Long> getFeedIdsByUid(int uid)
  {
    Cursor query = helper.readableDb.rawQuery("SELECT  * FROM stranger_feed WHERE uid=?", new String[] { String.valueOf(uid) });

    List<Long> list = new ArrayList<Long>();

    while (query.moveToNext()) {
    	list.add(query.getLong(2));
    }
    query.close();

    return list;
  }
  
  public void saveFeed(CommentKey ck)
  {
    if (ck != null) {
      boolean has = false;
      // Duplicates are checked by feedid alone, so a feed already cached under any uid is not
      // inserted again; a null key is ignored.
      Cursor query = helper.readableDb.rawQuery("SELECT  * FROM stranger_feed WHERE feedid =?", new String[] { String.valueOf(ck.getFeedId()) });
      if (query.moveToNext()) {
        has = true;
      }
      query.close();
      if (!has)
      {
        helper.execSql("INSERT INTO stranger_feed(uid,feedid) VALUES(?,?)", new Object[] { Integer.valueOf(ck.getUid()), Long.valueOf(ck.getFeedId()) });
      }
    }
  }
  
  
  public static void release()
  {
	  StrangerFeedDatabase.release();
	  if (instance != null) {
	      instance = null;
    }
  }
  
  public long trimOldFeeds(){
    Cursor query = helper.readableDb.rawQuery("SELECT * FROM stranger_feed order by id desc limit 0,"+pageSize, null);
    
    int removeId = -1;
    long feedId= -1;
    // Because of the LIMIT, getCount is at most pageSize, so trimming happens only when exactly 35
    // rows come back; position 34 is the oldest row kept.
    if (query.moveToNext() && query.getCount() == pageSize) {
    	query.moveToPosition(pageSize-1); //移动到最后一个
    	removeId = query.getInt(0);
    	feedId = query.getLong(2);
	}
    query.close();
    if (-1 != removeId) {
        // Example: ids 1 to 50 give a page of ids 50 down to 16, so ids 1 to 15 are deleted and
        // row 16's feedid is returned; with fewer than 35 rows nothing is deleted and -1 is
        // returned.
        helper.execSqlChecked("DELETE FROM stranger_feed WHERE id < ?", new Object[]{removeId});
	}
    
    return feedId;
  }
  

}
