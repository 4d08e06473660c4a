/*
 * Keeps one shared helper for a per-id music database whose table holds song ids, links, names,
 * singer, picture URLs, time, type and an orig marker. getInstance opens it on first call, and
 * closeInstance closes and clears it so the next call opens it again.
 */
package com.mirilia.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.mirilia.database.DatabaseHelper;

public class MusicDbHelper extends DatabaseHelper {

	public static final String DB_NAME = "music.db";
	private static final int version = 226;

	private MusicDbHelper(long id, Context context) {
		// The id is prefixed to the file name, so id 42 opens "42music.db".
		super(context, id + DB_NAME, null, version);
		writableDb = this.getWritableDatabase();
		readableDb = this.getReadableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS music("
				+ "store_id Integer primary key AUTOINCREMENT,"
				+ "song_id varchar(120) default 0," + "song_link varchar(120),"
				+ "song_name varchar(60)," + "singer varchar(60),"
				+ "small_pic_url varchar(120)," + "big_pic_url varchar(120),"
				+ "song_time Integer," + "song_type Integer,"
				+ "orig varchar(10)" + ")";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the music table and all its rows before onCreate rebuilds it.
		db.execSQL("DROP TABLE IF EXISTS music");
		onCreate(db);
	}

	public static MusicDbHelper instance = null;

	public synchronized static MusicDbHelper getInstance(long id,
			Context context) {
		// Only the first call's id and context take effect; later calls get the same helper
		// whatever id they pass, until closeInstance runs.
		if (instance == null) {
			instance = new MusicDbHelper(id, context);
		}
		return instance;
	}

	public synchronized static void closeInstance() {
		if (instance != null) {
			instance.close();
			instance = null;
		}
	}

	
}
