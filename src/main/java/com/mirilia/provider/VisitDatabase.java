/*
 * Holds one process-wide SQLite helper for a per-user visit.db file whose name is prefixed by the
 * user id. Its visit table has an autoincrement id, a uid, a contact BLOB, an isread flag
 * defaulting to 0 and a local-time eventtime. getInstance reuses the first instance until release
 * closes it. On upgrade the table is either copied through a temporary table or dropped and
 * recreated.
 */
package com.mirilia.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.mirilia.database.DatabaseHelper;

public class VisitDatabase extends DatabaseHelper {

    public static  final String dbName = "visit.db";
    private static final int dbVersion = 226;
	private static VisitDatabase instance = null;
	
	private VisitDatabase(int userId, Context context) {
		super(context, userId+dbName, null, dbVersion);
		writableDb = this.getWritableDatabase();
		readableDb = this.getReadableDatabase();			
	}
	
    public static synchronized VisitDatabase getInstance(int userId, Context context){
    	if (instance == null){
    		instance = new VisitDatabase(userId,context);
    	}
         return instance;
    }
   

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS visit ("
                +"id INTEGER primary key AUTOINCREMENT"
                +" ,uid int"
                +",contact BLOB"
                +",isread int default 0"
                +",eventtime DATETIME DEFAULT (datetime(CURRENT_TIMESTAMP,'localtime'))"
				+")";
		db.execSQL(sql);

	}

	
	//升级到版本208时保留原有数据
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// dbVersion is 226, so newVersion here is 226 and upgrades drop the table; only a
			// target of exactly 208 copies every column through visit_temp.
			if(newVersion>oldVersion&&newVersion==208){
				db.execSQL("ALTER TABLE visit RENAME TO visit_temp");
				String sql = "CREATE TABLE IF NOT EXISTS visit ("
		                +"id INTEGER primary key AUTOINCREMENT"
		                +" ,uid int"
		                +",contact BLOB"
		                +",isread int default 0"
		                +",eventtime DATETIME DEFAULT (datetime(CURRENT_TIMESTAMP,'localtime'))"
						+")";
				db.execSQL(sql);
		        String sql2 = "INSERT INTO visit(id," 
		        													   + "uid,"
		        													   + "contact,"
		        													   +"isread,"
		        													   +"eventtime"
		        													+") select id,uid,contact,isread,eventtime from visit_temp";
		        db.execSQL(sql2);
		        db.execSQL("DROP TABLE visit_temp");
			}else{
				db.execSQL("DROP TABLE IF EXISTS visit");
			}
			// After the copy branch the table already exists, so this CREATE IF NOT EXISTS has no
			// effect; after the drop it builds the empty table.
			onCreate(db);
	}
	
    public static synchronized void release() {
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }
}
