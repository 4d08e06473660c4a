/*
 * Holds one process-wide SQLite helper for a per-user stranger_feed.db file with an integer id, a
 * uid and a feedid per row. Any version change drops and recreates the table.
 */
package com.mirilia.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.mirilia.database.DatabaseHelper;

public class StrangerFeedDatabase extends DatabaseHelper
{
  public static  final String dbName = "stranger_feed.db";
  private static final int dbVersion = 226;
  public static StrangerFeedDatabase instance = null;

  private StrangerFeedDatabase(long userId,Context context) {
    // User 42 opens "42stranger_feed.db"; later getInstance calls reuse the first instance until
    // release().
    super(context, userId + dbName, null, dbVersion);
    writableDb = getWritableDatabase();
    readableDb = getReadableDatabase();
  }

  @Override
  public void onCreate(SQLiteDatabase db)
  {
    // id is INTEGER PRIMARY KEY without AUTOINCREMENT, so SQLite may reuse the largest id after
    // that row is deleted.
    String sql = "CREATE TABLE IF NOT EXISTS stranger_feed(id INTEGER PRIMARY KEY" + ",uid INTEGER" + ", feedid Long" + ")";

    db.execSQL(sql);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    db.execSQL("DROP TABLE IF EXISTS stranger_feed");
    onCreate(db);
  }

  public static synchronized StrangerFeedDatabase getInstance(long userId,Context c) {
    if (instance == null) {
      instance = new StrangerFeedDatabase(userId,c);
    }
    return instance;
  }

  public static synchronized void release()
  {
    if (instance != null) {
      instance.close();
      instance = null;
    }
  }
}
