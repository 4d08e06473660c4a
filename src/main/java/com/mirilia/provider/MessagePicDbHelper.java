/*
 * Creates the SQLite table tb_message_pic_info, which pairs a logon uid and a uid with a picture
 * name and a date-time string. The constructors choose the database name and schema version.
 */
package com.mirilia.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MessagePicDbHelper extends SQLiteOpenHelper {

	/**
	 * Schema version used only by the two-argument constructor; the Context-only constructor uses
	 * version 1 with the fixed name message_pic.db.
	 */
	private static final int version = 15;

	public MessagePicDbHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	public MessagePicDbHelper(Context context, String name) {
		this(context, name, version);
	}

	public MessagePicDbHelper(Context context, String name, int version) {
		this(context, name, null, version);
	}

	public MessagePicDbHelper(Context context) {
		super(context, "message_pic.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS tb_message_pic_info("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT, " +

				"logon_uid VARCHAR(20), " + "uid VARCHAR(20), "

				+ "pic_name VARCHAR(20), " +

				"date_time VARCHAR(30))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
