/*
 * Content provider that exposes the school table read-only through the app's SchoolDBHelper
 * database. query always selects the fixed projection from that table, passing on the caller's
 * selection, arguments and sort order. It tags the cursor so content-change notifications on the
 * requested URI reach it. insert, update, delete and getType do nothing and return null or 0.
 */
package com.mirilia.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class SchoolProvider extends ContentProvider {
	private static final String TABLE_NAME = "school";
	private static final int MATCH_SCHOOL = 1;
	private static final int MATCH_SCHOOL_ID = 2;
	private static final String AUTHORITY = "com.mirilia.provider";
	public static String ID_COLUMN = "id";
	public static String NAME_COLUMN = "name";
	public static String BADGE_COLUMN = "badge";
	/**
	 * Aliasing id to _id gives the cursor the _id column that Android's CursorAdapter requires.
	 */
	public static final String[] PROJECTION = new String[] { ID_COLUMN + " as _id", NAME_COLUMN, BADGE_COLUMN };
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/" + TABLE_NAME);
	private static final UriMatcher URI_MATCHER = new UriMatcher(
			UriMatcher.NO_MATCH);
	static {
		URI_MATCHER.addURI(CONTENT_URI.toString(), TABLE_NAME, MATCH_SCHOOL);
		URI_MATCHER.addURI(CONTENT_URI.toString(), TABLE_NAME + "/#",
				MATCH_SCHOOL_ID);
	}

	private SQLiteDatabase database;

	@Override
	public int delete(Uri uri, String arg1, String[] arg2) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	/**
	 * The database opens with the provider. Returning false when no handle is obtained marks the
	 * provider as failed to load.
	 */
	@Override
	public boolean onCreate() {
		database = SchoolDBHelper.getInstance(getContext())
				.getWritableDatabase();
		return database != null;
	}

	/**
	 * The uri and the projection argument do not change which rows or columns are read; every
	 * query reads the school table with PROJECTION.
	 */
	@Override
	public Cursor query(Uri uri, String[] arg1, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
		sqLiteQueryBuilder.setTables(TABLE_NAME);
		Cursor cursor = sqLiteQueryBuilder.query(database, PROJECTION,
				selection, selectionArgs, null, null, sortOrder);
		// Lets observers such as a CursorLoader requery when a change is notified for this uri.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}
}
