/*
 * Keeps a short, newest-first list of distinct shop search keywords in the shopsearch table
 * through the shared ShopSearchDatabase helper. The service is a lazily created singleton whose
 * constructor waits until no other thread holds the database lock. saveSearch deletes any row with
 * the same name, trims older rows and inserts, so at most four keywords remain. getSearchHistory
 * reads them back ordered by eventtime.
 */
package com.mirilia.provider;

import android.content.Context;
import android.database.Cursor;

import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ShopSearchDBService {
    private static final String tag = "ShopSearchDBService";
    private static ShopSearchDBService instance = null;
    private ShopSearchDatabase helper;


    private ShopSearchDBService(Context c) {
    	helper = ShopSearchDatabase.getInstance(c);
		
        LogHelper.logDebug("free", "ShopSearchDBService isDbLockedByCurrentThread()"
                + helper.getWritableDatabase().isDbLockedByCurrentThread());
        LogHelper.logDebug("free",
                "ShopSearchDBService isDbLockedByOtherThreads()" + helper.getWritableDatabase().isDbLockedByOtherThreads());
        // Polls every 100 ms while another thread holds the lock; an interrupt is only printed and
        // the wait goes on.
        while (helper.getWritableDatabase().isDbLockedByOtherThreads()) {
            LogHelper.logWarn("free", "db is locked by other threads!");
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    }

    public static synchronized ShopSearchDBService getInstance(Context c) {
        if (instance == null) {
            instance = new ShopSearchDBService(c);
        }
        return instance;
    }
    
    public List<String> getSearchHistory(){
    	List<String> result = null;
		String sql = "SELECT * "
				+" FROM shopsearch"
				+" ORDER BY eventtime DESC";	
		Cursor cursor = helper.readableDb.rawQuery(sql, new String[] {});
		result = new ArrayList<String>();	
		while (cursor.moveToNext()) {
			// Column 1 is name (id, name, eventtime); rows whose name is empty are skipped.
			if(! (StringUtils.isEmpty(cursor.getString(1)))) {
				result.add(cursor.getString(1));
			}
		}
		cursor.close();
		return result;
    }
    //保存搜索记录
	public void saveSearch(String shopName) {
		//最多保存的搜索记录
		final int maxSaveSearchHistoryCount = 4;
		//如果这个记录存在，则删掉，这样保证记录的唯一性。
		helper.execSqlChecked("DELETE FROM shopsearch WHERE name" + " =? ", new Object[] { shopName });
		
		//清除多余的搜索记录
		helper.execSqlChecked("DELETE FROM shopsearch WHERE " + " id NOT IN(" + "SELECT id " + " FROM shopsearch" + " ORDER BY eventtime DESC"
				+ " LIMIT ?)", new String[] { String.valueOf(maxSaveSearchHistoryCount - 1) });			
		//保存搜索记录
		helper.execSql("insert into shopsearch(name) values(?)", new String[] { shopName });
	}
	//清空搜索记录
    public void clearSearchHistory() {
		helper.execSqlChecked("DELETE FROM shopsearch",new Object[]{});
    }
    
    /**
     * Only drops this service reference; the database helper stays open until
     * ShopSearchDatabase.release() is called.
     */
    public static void release() {
        if (instance != null) {
            instance = null;
        }
    }

}
