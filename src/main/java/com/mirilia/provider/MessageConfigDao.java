/*
 * Stores message configurations as JSON text in the messageconfi table, one row per integer id,
 * and turns rows back into DBMessageConfig objects. Gson converts between MessageConfig and the
 * stored string. Every query and write goes through the ContactDbOpenHelper obtained when the
 * single instance is built, which callers get from getInstance and drop with releaseInstance.
 */
package com.mirilia.provider;

import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirilia.utils.log.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class MessageConfigDao {
	private ContactDbOpenHelper dbHelper;
	

	private static MessageConfigDao instance = null;
	private static final String TAG = "MessageConfigDBService";
	Gson gson = new Gson();

	private String serialize(MessageConfig config)
	{
		return gson.toJson(config);
	}
	
	private MessageConfig deserialize(String str)
	{
		return gson.fromJson(str, new TypeToken<MessageConfig>(){}.getType());
	}
	
	/**
	 * The userId and context matter only on the first call; later calls return the existing
	 * object, even for another user, until releaseInstance clears it.
	 */
	public synchronized static MessageConfigDao getInstance(int userId, Context context)
	{
		if (instance == null)
		{
			instance = new MessageConfigDao(userId, context);
		}
		return instance;
	}
	
	private MessageConfigDao(int userId, Context context)
	{
		this.dbHelper = ContactDbOpenHelper.getInstance(userId, context);
		// These log lines and the wait loop each ask the helper for its writable database, so
		// building the DAO opens that database.
		LogHelper.logDebug("free", "MessageConfigDBService isDbLockedByCurrentThread()" + dbHelper.getWritableDatabase().isDbLockedByCurrentThread());
		LogHelper.logDebug("free", "MessageConfigDBService isDbLockedByOtherThreads()" + dbHelper.getWritableDatabase().isDbLockedByOtherThreads());
		// Wait until the database is no longer locked
		while (dbHelper.getWritableDatabase().isDbLockedByOtherThreads()) {
			try {
				// Polls every 100 ms while another thread holds the database lock; an interruption
				// is logged and the wait goes on.
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
				LogHelper.logError("free", e.getMessage());
			}
		}
	}
	
	public List<DBMessageConfig> getAll()
	{
		// Reads columns by position: column 0 must be the id and column 1 the JSON text. An empty
		// table gives an empty list.
		Cursor c = dbHelper.readableDb.rawQuery("SELECT  * FROM messageconfi" , new String[]{});
		
		List<DBMessageConfig> configList = new ArrayList<DBMessageConfig>();
		while (c.moveToNext())
		{
			MessageConfig config = deserialize(c.getString(1));

			DBMessageConfig dbConfig = new DBMessageConfig(c.getLong(0), config);
			configList.add(dbConfig);
		}
		c.close();
		return configList;
	}
    
	public DBMessageConfig getById(Integer id)
	{
		DBMessageConfig dbUser = null;
		Cursor c = dbHelper.readableDb.rawQuery("SELECT *  FROM messageconfi WHERE id = ?" , new String[]{String.valueOf(id)});
		// Only the first matching row is read; with no match the method returns null.
		if (c.moveToNext())
		{
			MessageConfig config = deserialize(c.getString(1));

			dbUser = new DBMessageConfig(c.getLong(0), config);
		}
		c.close();
		return dbUser;
	}

	public boolean exists(Integer id)
	{
		return dbHelper.queryExists("SELECT id  FROM messageconfi WHERE id  =?", new String[]{String.valueOf(id)});
	}

    public void insert(DBMessageConfig user)
    {
        String conf = serialize(user.getConfig());
        dbHelper.execSql("INSERT INTO messageconfi (id, messageconfig) VALUES(?,?)"
                , new Object[]{user.getId(), conf});
    }

    public void update(DBMessageConfig user)
    {
        String conf = serialize(user.getConfig());
        dbHelper.execSqlSucceeded("UPDATE messageconfi SET messageconfig = ?  WHERE id=?"
                , new Object[]{conf, user.getId()});
    }
	
	public void deleteById(Integer id)
	{
		dbHelper.execSqlChecked("DELETE FROM messageconfi WHERE id=?", new Object[]{id});
	}
	
	public void deleteAll()
	{
		dbHelper.execSqlChecked("DELETE FROM messageconfi", new Object[]{});
	}
	

	/**
	 * Only clears the reference and does not close the database helper.
	 */
	public static void releaseInstance()
	{
		if (instance != null)
		{
			instance = null;
		}
	}
}
