/*
 * Reads and writes rows of the oauth table, keyed in every query by userId and resource, through
 * the helper from OAuthDatabaseHelper.getInstance. A lazily built singleton holds that helper, and
 * its constructor waits out locks held by other threads before getInstance returns. Reads use the
 * helper's readableDb and build Oauth objects from columns by position, while writes go through
 * the helper's execSql, execSqlSucceeded and execSqlChecked. resetInstance drops the cached
 * service, so the next getInstance fetches the helper again and repeats the lock wait.
 */
package com.mirilia.provider;

import android.content.Context;
import android.database.Cursor;

import com.mirilia.model.contacts.Oauth;
import com.mirilia.utils.log.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class OauthDbService {

    private static final String TAG = "OauthDBService";

    private OAuthDatabaseHelper oauthDBOpenHelper;

    private static OauthDbService instance = null;

    /**
     * Blocks the calling thread, polling every 100 ms, until the writable database reports no lock
     * held by any other thread; it does not wait when this thread holds the lock. An interrupt is
     * only printed, and polling continues.
     */
    private OauthDbService(Context context) {
        oauthDBOpenHelper = OAuthDatabaseHelper.getInstance(context);
        LogHelper.logError("free", "oauthDBOpenHelper isDbLockedByCurrentThread()"
                + oauthDBOpenHelper.getWritableDatabase().isDbLockedByCurrentThread());
        // Both lock states are logged once before the wait loop, so the log shows whether any
        // waiting happened.
        LogHelper.logError("free", "oauthDBOpenHelper isDbLockedByOtherThreads()"
                + oauthDBOpenHelper.getWritableDatabase().isDbLockedByOtherThreads());
        // Wait until the database is no longer locked
        while ((oauthDBOpenHelper.getWritableDatabase().isDbLockedByOtherThreads()
                && !oauthDBOpenHelper.getWritableDatabase().isDbLockedByCurrentThread())) {
            LogHelper.logError("free", "db is locked by other threads!");
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Each poll also logs whether the readable handle is still open.
            LogHelper.logError("free",
                    "contactDBOpenHelper.getReadableDatabase().isOpen()"
                            + oauthDBOpenHelper.getReadableDatabase().isOpen());
        }
    }

    /**
     * The class lock makes concurrent first calls wait, including through the lock-polling
     * constructor, so only one service is built while the field stays set.
     */
    public static synchronized OauthDbService getInstance(Context context) {
        if (instance == null) {
            instance = new OauthDbService(context);
        }
        return instance;
    }

    public List<Oauth> getOauthsByUserId(long userId) {
        String[] selectionArgs = new String[] {
                String.valueOf(userId)
        };
        String sql = "SELECT  * FROM oauth WHERE userId =?";
        // SELECT * read with positional getters ties indexes 0 to 8 to the table's column order,
        // and the Oauth constructor arguments must follow that same order.
        Cursor cursor = oauthDBOpenHelper.readableDb.rawQuery(sql, selectionArgs);
        Oauth oauth = null;
        List<Oauth> oauths = new ArrayList<>();
        // Every matching row is added, so no match gives an empty list, never null.
        while (cursor.moveToNext()) {
            oauth = new Oauth(cursor.getLong(0), cursor.getInt(1), cursor.getLong(2),
                    cursor.getString(3), cursor.getString(4), cursor.getLong(5),
                    cursor.getLong(6), cursor.getString(7), cursor.getString(8));
            oauths.add(oauth);
        }
        cursor.close();
        return oauths;
    }

    public Oauth getOauth(long userId, int resource) {
        String[] selectionArgs = new String[] {
                String.valueOf(userId), String.valueOf(resource)
        };
        String sql = "SELECT  * FROM oauth WHERE userId =? and resource= ? ";
        Cursor cursor = oauthDBOpenHelper.readableDb.rawQuery(sql, selectionArgs);
        Oauth oauth = null;
        // Only the first matching row is used; null is returned when no row has this userId and
        // resource.
        if (cursor.moveToNext()) {
            oauth = new Oauth(cursor.getLong(0), cursor.getInt(1), cursor.getLong(2),
                    cursor.getString(3), cursor.getString(4), cursor.getLong(5),
                    cursor.getLong(6), cursor.getString(7), cursor.getString(8));
        }
        cursor.close();
        return oauth;
    }

    public boolean isOauthExist(long userId, long resource) {
        String sql = "SELECT  * FROM oauth WHERE userId =? and resource= ?";
        // The long resource is turned into its decimal string, so a value such as 3 binds exactly
        // as the int versions do.
        String[] selectionArgs = new String[] {
                String.valueOf(userId), String.valueOf(resource)
        };
        return oauthDBOpenHelper.queryExists(sql, selectionArgs);
    }

    public void saveOauth(long userId, int resource, long resoUid, String token,
                          String tokenSecret, long expire, long lastRefreshDate,
                          String permissions, String tokenSource) {
        // SQLite column names are case-insensitive, so userid and lastrefreshdate here name the
        // same columns as userId in the queries.
        String InsertSql = "INSERT INTO oauth(userid, resource,resoUid,token,"
                + "tokensecret,expire,lastrefreshdate,permissions,tokensource)"
                + " VALUES(?,?,?,?,?,?,?,?,?)";
        // Numbers are bound as their decimal strings, in the same order as the column list, such
        // as expire 3600 becoming "3600".
        Object[] paramArrayOfObject = new Object[] {
                String.valueOf(userId), String.valueOf(resource),
                String.valueOf(resoUid), token, tokenSecret, String.valueOf(expire),
                String.valueOf(lastRefreshDate), permissions, tokenSource
        };
        // Nothing here checks for an existing row with the same userId and resource; isOauthExist
        // is the lookup for that case.
        oauthDBOpenHelper.execSql(InsertSql, paramArrayOfObject);
    }

    public void updateToken(long userId, int resource, String token, String tokenSecret, long expire) {
        // If no row matches userId and resource, nothing changes and no row is added.
        String sql = "UPDATE oauth SET token=?, tokensecret=?, expire=? WHERE userId =? and resource= ?";
        Object[] paramArrayOfObject = new Object[] {
                token, tokenSecret, String.valueOf(expire), String.valueOf(userId),
                String.valueOf(resource)
        };
        oauthDBOpenHelper.execSqlSucceeded(sql, paramArrayOfObject);
    }

    public void updateResoUid(long userId, int resource, long resoUid) {
        String sql = "UPDATE oauth SET resoUid=?  WHERE userId =? and resource= ?";
        Object[] paramArrayOfObject = new Object[] {
                String.valueOf(resoUid), String.valueOf(userId), String.valueOf(resource)
        };
        oauthDBOpenHelper.execSqlSucceeded(sql, paramArrayOfObject);
    }

    public void updateExpire(long userId, int resource, long expire) {
        String sql = "UPDATE oauth SET expire=? WHERE userId =? and resource= ?";
        Object[] paramArrayOfObject = new Object[] {
                String.valueOf(expire), String.valueOf(userId), String.valueOf(resource)
        };
        oauthDBOpenHelper.execSqlSucceeded(sql, paramArrayOfObject);
    }

    public void deleteOauth(long userId, int resource) {
        // Unlike the update methods, userId and resource are bound as boxed numbers rather than
        // strings.
        oauthDBOpenHelper.execSqlChecked(
                "DELETE FROM oauth WHERE userId =? and resource= ?",
                new Object[] {
                        userId, resource
                });
    }

    public void clearOauths() {
        // With no WHERE clause and an empty argument array, every row of oauth is deleted.
        oauthDBOpenHelper.execSqlChecked("DELETE FROM oauth", new Object[] {
        });
    }

    /**
     * Only the cached service is cleared; the helper is not closed here.
     */
    public static void resetInstance() {
        if (instance != null) {
            instance = null;
        }
    }
}
