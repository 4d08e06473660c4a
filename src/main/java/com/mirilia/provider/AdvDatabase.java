/*
 * Keeps one process-wide SQLite helper for a per-user table of uid, advid and hidedate text rows.
 * getInstance opens both database handles on its first call and returns that instance for any
 * later userId; release closes it so the next getInstance opens a new one. Upgrades either copy
 * rows through a temporary table or drop and recreate the table.
 */
package com.mirilia.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.mirilia.database.DatabaseHelper;

public class AdvDatabase extends DatabaseHelper {

    public static  final String dbName = "adv.db";
    private static final int dbVersion = 226;
	private static AdvDatabase instance = null;
	
	private AdvDatabase(int userId,Context context) {
		// The user id is prefixed to the file name, so user 42 opens "42adv.db".
		super(context, userId+ dbName, null, dbVersion);
		writableDb = this.getWritableDatabase();
		readableDb = this.getReadableDatabase();			
	}
	
    public static synchronized AdvDatabase getInstance(int userId,Context context){
    	if (instance == null){
    		instance = new AdvDatabase(userId,context);
    	}
         return instance;
    }
   

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS adv ("
        +"id INTEGER primary key AUTOINCREMENT"
        +" , uid int"
        +", advid int"
        +", hidedate varchar(30)"
		+")";
		db.execSQL(sql);
	}

	//用于数据库升级到版本208后数据不被清空
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// dbVersion is 226, so newVersion here is 226 and upgrades take the drop branch,
			// discarding rows; only a target of exactly 208 copies them.
			if(newVersion>oldVersion&&newVersion==208){
				db.execSQL("ALTER TABLE adv RENAME TO adv_temp");
				String sql = "CREATE TABLE IF NOT EXISTS adv ("
						        +"id INTEGER primary key AUTOINCREMENT"
						        +" , uid int"
						        +", advid int"
						        +", hidedate varchar(30)"
								+")";
				db.execSQL(sql);
		        String sql2 = "INSERT INTO adv(id, " +
	                																	"uid," +
	                																	"advid," +
	                																	"hidedate" +
	                							   ") select id,uid,advid,hidedate from adv_temp";
		        db.execSQL(sql2);
		        db.execSQL("DROP TABLE adv_temp");
			}else{
				db.execSQL("DROP TABLE IF EXISTS adv");
			}
			onCreate(db);
	}
	
    public static synchronized void release() {
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }

}
