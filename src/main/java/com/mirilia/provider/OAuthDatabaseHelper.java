/*
 * Opens and shares one SQLite database file named oauth.db that holds a single oauth table of
 * per-user tokens. Callers use getInstance to get the helper and closeInstance to close it and
 * start over.
 */
package com.mirilia.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.mirilia.database.DatabaseHelper;

public class OAuthDatabaseHelper extends DatabaseHelper {
    public static final String DATABASE_NAME = "oauth.db";
    private static final int DATABASE_VERSION = 226;
    private static OAuthDatabaseHelper instance = null;

    /**
     * The first context passed in creates the instance; later calls get it back as it is.
     */
    public static synchronized OAuthDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new OAuthDatabaseHelper(context);
        }
        return instance;
    }

    /**
     * Closes the database before dropping the reference, so the next getInstance opens it again.
     */
    public static synchronized void closeInstance() {
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }

    private OAuthDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Both handles are opened at construction, so onCreate or onUpgrade runs here on first
        // use.
        writableDb = getWritableDatabase();
        readableDb = getReadableDatabase();
    }

    /**
     * IF NOT EXISTS keeps this from failing when the table is already there, for example when
     * called from onUpgrade.
     */
    @Override public void onCreate( SQLiteDatabase db){
        db.execSQL("CREATE TABLE IF NOT EXISTS oauth(userid long," +
                "resource int," +
                " resouid long," +
                "token text," +
                "tokensecret varchar(200)," +
                "expire long," +
                "lastrefreshdate long," +
                "permissions varchar(200)," +
                "tokensource varchar(200))"
        );

    }

    @Override public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and rebuilds it empty, so stored tokens are lost on
        // upgrade.
        db.execSQL("DROP TABLE IF EXISTS  oauth");
        onCreate(db);
    }

}
