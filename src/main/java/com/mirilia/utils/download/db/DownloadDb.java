/*
 * DownloadDb stores one row per (url, thread_id) pair through a single process-wide helper from
 * getInstance, and each public method is synchronized on that instance, so reads and writes never
 * interleave. saveProgress replaces every row of a url in one transaction, updateProgress
 * overwrites only the threads it is given and leaves the others, and clearProgress deletes them
 * all. getProgress reads the rows back as a map from thread id to bytes.
 */
package com.mirilia.utils.download.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the download progress of FileDownloader: for each URL, the bytes each thread (from 1) has
 * written, so a stopped download resumes where it was.
 */
public class DownloadDb extends SQLiteOpenHelper {

    private static final String DB_NAME = "download.db";
    private static final String TABLE = "download_progress";

    private static DownloadDb instance;

    public static synchronized DownloadDb getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the singleton from holding on to whichever activity
            // asked first.
            instance = new DownloadDb(context.getApplicationContext());
        }
        return instance;
    }

    private DownloadDb(Context context) {
        // The schema version is 1; raising it runs onUpgrade, which throws away all saved
        // progress.
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The composite primary key allows at most one row per thread of a url, and that is what
        // lets updateProgress replace a row instead of adding a second one.
        db.execSQL("CREATE TABLE " + TABLE + " (url TEXT, thread_id INTEGER, downloaded INTEGER, PRIMARY KEY (url, thread_id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // After an upgrade, getProgress returns an empty map for every url.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /** Thread id to bytes written, for the url; empty when nothing is saved. */
    public synchronized Map<Integer, Integer> getProgress(String url) {
        Map<Integer, Integer> progress = new HashMap<Integer, Integer>();
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT thread_id, downloaded FROM " + TABLE + " WHERE url = ?", new String[]{url});
        try {
            while (cursor.moveToNext()) {
                // Column 0 is thread_id and column 1 is downloaded; a url with no rows gives an
                // empty map.
                progress.put(cursor.getInt(0), cursor.getInt(1));
            }
        } finally {
            cursor.close();
        }
        return progress;
    }

    /** Replaces the saved progress of the url with the given one. */
    public synchronized void saveProgress(String url, Map<Integer, Integer> progress) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Deleting first drops threads missing from the new map: saved {1:100, 2:200, 3:50}
            // then saved as {1:120, 2:200} leaves no row for thread 3. If an insert throws,
            // nothing is marked successful, so the delete is rolled back too.
            db.delete(TABLE, "url = ?", new String[]{url});
            for (Map.Entry<Integer, Integer> entry : progress.entrySet()) {
                ContentValues values = new ContentValues();
                values.put("url", url);
                values.put("thread_id", entry.getKey());
                values.put("downloaded", entry.getValue());
                db.insert(TABLE, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            // endTransaction commits only when setTransactionSuccessful ran; otherwise it rolls
            // back.
            db.endTransaction();
        }
    }

    /** Updates the saved bytes of each thread of the url. */
    public synchronized void updateProgress(String url, Map<Integer, Integer> progress) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (Map.Entry<Integer, Integer> entry : progress.entrySet()) {
                ContentValues values = new ContentValues();
                values.put("url", url);
                values.put("thread_id", entry.getKey());
                values.put("downloaded", entry.getValue());
                // A clash on (url, thread_id) replaces the old row, and threads not in the map
                // keep theirs: {1:100, 2:200} updated with {1:120} gives {1:120, 2:200}.
                db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Forgets the progress of a finished download. */
    public synchronized void clearProgress(String url) {
        getWritableDatabase().delete(TABLE, "url = ?", new String[]{url});
    }
}
