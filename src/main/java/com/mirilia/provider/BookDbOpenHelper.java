/*
 * Opens a per-user SQLite file named by prefixing the user id to book.db and keeps one shared
 * instance of it. Its book table is recreated empty on any upgrade.
 */
package com.mirilia.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.mirilia.database.DatabaseHelper;

public class BookDbOpenHelper extends DatabaseHelper {
	public static final String DB_NAME = "book.db";

	private static final int DB_VERSION = 226;

	public static BookDbOpenHelper instance = null;

	private BookDbOpenHelper(long userId,Context context) {
		// For user 7 the file is "7book.db". Both handles are opened once here and kept in the
		// inherited fields that the service queries.
		super(context, userId+DB_NAME, null, DB_VERSION);
		writableDb = getWritableDatabase();
		readableDb = getReadableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS book(id varchar(40),title varchar(120),detailpageurl varchar(120),smallimage varchar(120),largeimage varchar(120),author varchar(120),publisher varchar(120),reader Integer)";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Upgrading discards every stored book, and no rows are carried over.
			db.execSQL("DROP TABLE IF EXISTS book");
			onCreate(db);

	}

	public static synchronized BookDbOpenHelper getInstance(long userId,Context context) {
		if (instance == null) {
			instance = new BookDbOpenHelper(userId,context);
		}
		return instance;
	}

	public static synchronized void closeInstance() {
		if (instance != null) {
			instance.close();
			instance = null;
		}
	}

}
