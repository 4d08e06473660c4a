/*
 * Opens a per-user SQLite database holding one message table and keeps its schema current across
 * versions. A single shared instance is created on first request; it names the file after the user
 * and opens both handles at once. Fresh installs get the full table from onCreate. Older databases
 * are walked version by version in onUpgrade, where each step renames the table, creates the new
 * layout, copies rows across and drops the old copy, and onCreate then runs as a final pass.
 * releaseInstance closes the handles and lets the next request open a new database.
 */
package com.mirilia.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.mirilia.database.DatabaseHelper;

public class MessageDatabase extends DatabaseHelper {

    /**
     * The user id is put in front of this name, so user 42 gets the file 42message.db.
     */
    public static final String DATABASE_NAME = "message.db";

    /** Current database version. */
    private static final int DATABASE_VERSION = 205;

	/**
	 * Shared by getInstance and releaseInstance; only the first userId passed reaches the
	 * constructor until the instance is released.
	 */
	public static MessageDatabase instance= null;
	
	public synchronized static MessageDatabase getInstance(int userId, Context context)
	{
		if (instance == null)
		{
			instance = new MessageDatabase(userId, context);
		}
		return instance;
	}
	
    /**
     * The int from getInstance is widened to long here; the file name is the decimal id followed
     * by DATABASE_NAME.
     */
    private MessageDatabase(long userId, Context context) {
    	super( context, userId + DATABASE_NAME, null, DATABASE_VERSION);
    	
    	// Both handles are opened eagerly and kept in the fields inherited from DatabaseHelper.
    	// Opening them is what runs onCreate or onUpgrade, so schema work happens while the
    	// instance is being built, not on the first query.
    	writableDb = this.getWritableDatabase();
        readableDb = this.getReadableDatabase();
    }

    /**
     * Builds the current 19-column layout, ending with distance and address. IF NOT EXISTS lets
     * onUpgrade call this after a rebuild without failing when the table is already there.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        /** * Create a table to hold message details * */

		db.execSQL("CREATE TABLE IF NOT EXISTS " + "message" + "("
                + "id" + " " + "Integer primary key AUTOINCREMENT," + "uid" + " " + "Integer default 0," + "isRead" + " "
                + "Integer," + "isTo"
                + " " + "Integer," + "name" + " " + "varchar(60)," + "recent"
                + " " + "text," + "type" + " " + "Integer,"
                + "status" + " " + "Integer, "+ "fileUrl"
                + " " + "varchar(150)," + "fileLen" + " " + "Long,"
                + "timesTamp" + " " + "Long," + "formatDate" + " " + "Integer,"
                + "passfeedid" + " " + "varchar(20)," + "headpic" + " " + "varchar(40)," + "gener" + " "
                + "Integer," + "unread" + " " + "Integer default 0," + "isplay" + " " + "Integer default 0," +"distance" + " " + "varchar(40)," + "address" + " " + "varchar(60))");
    }

    /**
     * Each loop pass applies the step that starts at version i. Traced from 201 to 205: the 201
     * case runs and bumps i to 202, the increment moves it to 203, then the 203 and 204 cases run
     * and i reaches 205. A version with no case, such as 200, drops the table instead, and the
     * final onCreate makes an empty table in the current layout, so those rows are lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
            int newVersion) {
        for (int i = oldVersion; i < newVersion; i++) {
            switch (i) {
                // Versions 201 and 202 share one rebuild to the layout without distance and
                // address.
                case 201:
                case 202:
                    // Renaming keeps the old rows readable as message_temp while the new table
                    // takes the name message.
                    db.execSQL("ALTER TABLE message RENAME TO message_temp");
                    db.execSQL("CREATE TABLE IF NOT EXISTS " + "message" + "("
                            + "id"
                            + " "
                            + "Integer primary key AUTOINCREMENT,"
                            + "uid"
                            + " "
                            + "Integer default 0,"
                            + "isRead"
                            + " "
                            + "Integer,"
                            + "isTo"
                            + " "
                            + "Integer,"
                            + "name"
                            + " "
                            + "varchar(60),"
                            + "recent"
                            + " "
                            + "text,"
                            + "type"
                            + " "
                            + "Integer,"
                            + "status"
                            + " "
                            + "Integer, "
                            + "fileUrl"
                            + " "
                            + "varchar(150),"
                            + "fileLen"
                            + " "
                            + "Long,"
                            + "timesTamp"
                            + " "
                            + "Long,"
                            + "formatDate"
                            + " "
                            + "Integer,"
                            + "passfeedid"
                            + " "
                            + "varchar(20),"
                            + "headpic"
                            + " "
                            + "varchar(40),"
                            + "gener"
                            + " "
                            + "Integer,"
                            + "unread" + " " + "Integer default 0," + "isplay" + " " + "Integer default 0)");
                    // Copies the 16 columns the old table shares with the new one; isplay is not
                    // copied and takes its default 0. SQLite ignores case in column names, so
                    // unRead matches unread.
                    db.execSQL("insert into message(id,uid,isRead,isTo,name,recent,type,status,fileUrl,fileLen,timesTamp,formatDate,passfeedid,headpic,gener,unRead) select id,uid,isRead,isTo,name,recent,type,status,fileUrl,fileLen,timesTamp,formatDate,passfeedid,headpic,gener,unRead from message_temp");

                    db.execSQL("DROP TABLE message_temp");
                    // Entered from 201, this rebuild already leaves the table in the layout that
                    // step 203 expects. Setting i to 202 lets the loop's increment skip a second,
                    // identical pass.
                    if (i == 201)
                        i = 202;
                    break;
                // Placed before 203 in the switch, but the loop counts upward, so the 203 step
                // always runs first; this step adds address as the last column.
                case 204:
                    db.execSQL("ALTER TABLE message RENAME TO message_temp");
                    db.execSQL("CREATE TABLE IF NOT EXISTS " + "message" + "("
                            + "id"
                            + " "
                            + "Integer primary key AUTOINCREMENT,"
                            + "uid"
                            + " "
                            + "Integer default 0,"
                            + "isRead"
                            + " "
                            + "Integer,"
                            + "isTo"
                            + " "
                            + "Integer,"
                            + "name"
                            + " "
                            + "varchar(60),"
                            + "recent"
                            + " "
                            + "text,"
                            + "type"
                            + " "
                            + "Integer,"
                            + "status"
                            + " "
                            + "Integer, "
                            + "fileUrl"
                            + " "
                            + "varchar(150),"
                            + "fileLen"
                            + " "
                            + "Long,"
                            + "timesTamp"
                            + " "
                            + "Long,"
                            + "formatDate"
                            + " "
                            + "Integer,"
                            + "passfeedid"
                            + " "
                            + "varchar(20),"
                            + "headpic"
                            + " "
                            + "varchar(40),"
                            + "gener"
                            + " "
                            + "Integer,"
                            + "unread"
                            + " "
                            + "Integer default 0,"
                            + "isplay"
                            + " "
                            + "Integer default 0,"
                            + "distance"
                            + " " + "varchar(40)," + "address" + " " + "varchar(60))");
                    // Copies all 18 old columns; address is new and stays null because it has no
                    // default.
                    db.execSQL("insert into message(id,uid,isRead,isTo,name,recent,type,status,fileUrl,fileLen,timesTamp,formatDate,passfeedid,headpic,gener,unRead,isplay,distance) select id,uid,isRead,isTo,name,recent,type,status,fileUrl,fileLen,timesTamp,formatDate,passfeedid,headpic,gener,unRead,isplay,distance from message_temp");

                    db.execSQL("DROP TABLE message_temp");
                    break;
                // Adds distance after isplay and copies the 17 columns that existed before.
                case 203:

                    db.execSQL("ALTER TABLE message RENAME TO message_temp");
                    db.execSQL("CREATE TABLE IF NOT EXISTS " + "message" + "("
                            + "id"
                            + " "
                            + "Integer primary key AUTOINCREMENT,"
                            + "uid"
                            + " "
                            + "Integer default 0,"
                            + "isRead"
                            + " "
                            + "Integer,"
                            + "isTo"
                            + " "
                            + "Integer,"
                            + "name"
                            + " "
                            + "varchar(60),"
                            + "recent"
                            + " "
                            + "text,"
                            + "type"
                            + " "
                            + "Integer,"
                            + "status"
                            + " "
                            + "Integer, "
                            + "fileUrl"
                            + " "
                            + "varchar(150),"
                            + "fileLen"
                            + " "
                            + "Long,"
                            + "timesTamp"
                            + " "
                            + "Long,"
                            + "formatDate"
                            + " "
                            + "Integer,"
                            + "passfeedid"
                            + " "
                            + "varchar(20),"
                            + "headpic"
                            + " "
                            + "varchar(40),"
                            + "gener"
                            + " "
                            + "Integer,"
                            + "unread"
                            + " "
                            + "Integer default 0,"
                            + "isplay"
                            + " "
                            + "Integer default 0,"
                            + "distance"
                            + " " + "varchar(40))");
                    db.execSQL("insert into message(id,uid,isRead,isTo,name,recent,type,status,fileUrl,fileLen,timesTamp,formatDate,passfeedid,headpic,gener,unRead,isplay) select id,uid,isRead,isTo,name,recent,type,status,fileUrl,fileLen,timesTamp,formatDate,passfeedid,headpic,gener,unRead,isplay from message_temp");

                    db.execSQL("DROP TABLE message_temp");
                    break;
                default:
                    // Discards every stored message instead of migrating it.
                    db.execSQL("DROP TABLE IF EXISTS message");
                    // No later pass has a table to rebuild, so the loop ends here.
                    i = newVersion;
                    break;
            }
        }
        // Runs after every upgrade. After the rebuild steps the table exists and IF NOT EXISTS
        // makes this a no-op; after the default case it recreates the dropped table.
        onCreate(db);
    }

	/**
	 * Closes the helper's database handles before clearing the reference, so the next getInstance
	 * opens a fresh database, possibly for another user.
	 */
	public synchronized static void releaseInstance()
	{
		if (instance != null)
		{
			instance.close();
			instance = null;
		}
	}
}
