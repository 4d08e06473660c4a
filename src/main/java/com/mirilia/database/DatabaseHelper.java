/*
 * Defines a base helper that keeps one writable and one readable SQLite handle and wraps common
 * statements for subclasses. Each exec method runs its statement inside its own transaction on the
 * writable handle. A statement is committed only if execSQL returns without throwing. Errors are
 * logged rather than thrown, so callers learn of failure only through the return value where one
 * exists. Subclasses must assign both handle fields before any method here is called, because none
 * of them checks for null.
 */
package com.mirilia.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mirilia.utils.log.LogHelper;

/**
 * 数据库操作Dao抽象类
 */
public abstract class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Assigned by the subclass constructor, and dereferenced directly by every exec, delete,
	 * insert and update method.
	 */
	public SQLiteDatabase writableDb;
	/**
	 * Used by queryExists and by the rowid lookup in execSqlInsert.
	 */
	public SQLiteDatabase readableDb;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 * @param name
	 *            数据库名
	 * @param factory
	 *            游标工厂
	 * @param version
	 *            数据库版本
	 */
	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * 执行SQL语句
	 * 
	 * @param sql
	 *            sql语句
	 */
	public synchronized void execSql(String sql, Object[] bindArgs) {
		// When the handle is closed, the call silently does nothing.
		if (writableDb.isOpen()) {
			writableDb.beginTransaction();
			try {
				writableDb.execSQL(sql, bindArgs);
				writableDb.setTransactionSuccessful();
			} catch (Exception e) {
				// The exception is swallowed, and because setTransactionSuccessful was skipped,
				// endTransaction rolls the statement back.
				LogHelper.logFault(e.getMessage() + "");
			} finally {
				// Ending the transaction in finally commits on success and rolls back on failure.
				writableDb.endTransaction();
			}
		}
	}

	/**
	 * 执行SQL语句
	 * 
	 * @param sql
	 *            sql语句
	 */
	public synchronized int execSqlResultCode(String sql, Object[] bindArgs) {
		// Returns 1 only on commit; returns 0 if the handle is closed or the statement threw.
		if (writableDb.isOpen()) {
			writableDb.beginTransaction();
			try {
				writableDb.execSQL(sql, bindArgs);
				writableDb.setTransactionSuccessful();
				// The finally block still runs endTransaction before the value 1 reaches the
				// caller.
				return 1;
			} catch (Exception e) {
				LogHelper.logFault(e.getMessage() + "");
			} finally {
				writableDb.endTransaction();
			}
		}
		return 0;
	}

	/**
	 * 执行SQL语句
	 * 
	 * @param sql
	 *            sql语句
	 * @return true
	 */
	public synchronized boolean execSqlSucceeded(String sql, Object[] bindArgs) {
		// Same flow as execSqlResultCode, but reports the outcome as a boolean.
		if (writableDb.isOpen()) {
			writableDb.beginTransaction();
			try {
				writableDb.execSQL(sql, bindArgs);
				writableDb.setTransactionSuccessful();
				return true;
			} catch (Exception e) {
				LogHelper.logFault(e.getMessage() + "");
			} finally {
				writableDb.endTransaction();
			}
		}
		return false;
	}

	/**
	 * 执行SQL语句
	 * 
	 * @param sql
	 *            sql语句
	 */
	public synchronized void execSqlNoResult(String sql, Object[] bindArgs) {
		if (writableDb.isOpen()) {
			writableDb.beginTransaction();
			try {
				writableDb.execSQL(sql, bindArgs);
				writableDb.setTransactionSuccessful();
			} catch (Exception e) {
				LogHelper.logFault(e.getMessage() + "");
			} finally {
				writableDb.endTransaction();
			}
		}
	}

	/**
	 * 执行SQL语句并返回insert后代rowid
	 * 
	 * @param sql
	 *            sql语句
	 */
	public synchronized long execSqlInsert(String sql, Object[] bindArgs, String tableName) {
		// Stays 0 if the handle is closed, the statement fails, or the table has no rows.
		long result = 0;
		if (writableDb.isOpen()) {
			writableDb.beginTransaction();
			Cursor cursor = null;
			try {
				writableDb.execSQL(sql, bindArgs);
				// The query yields one last_insert_rowid() row per row of tableName, so the loop
				// below keeps the value from the final row.
				cursor = readableDb.rawQuery("select last_insert_rowid() from   " + tableName, new String[] {});
				while (cursor.moveToNext()) {
					result = cursor.getLong(0);
				}
				writableDb.setTransactionSuccessful();
			} catch (Exception e) {
				LogHelper.logFault(e.getMessage() + "");
			} finally {
				// The cursor is closed before the transaction ends, whether or not the query
				// succeeded.
				if (cursor != null) {
					cursor.close();
				}
				writableDb.endTransaction();
			}
		}
		return result;
	}

	/**
	 * 执行SQL语句
	 * 
	 * @param sql
	 *            sql语句
	 */
	public synchronized boolean execSqlChecked(String sql, Object[] bindArgs) {
		if (writableDb.isOpen()) {
			writableDb.beginTransaction();
			try {
				writableDb.execSQL(sql, bindArgs);
				writableDb.setTransactionSuccessful();
				return true;
			} catch (Exception e) {
				LogHelper.logFault(e.getMessage() + "");
			} finally {
				writableDb.endTransaction();
			}
		}
		return false;
	}

	/**
	 * sql查询条件是否存在
	 * 
	 * @param sql
	 *            sql查询语句
	 * @param values
	 *            查询参数
	 * @return true存在 false不存在
	 */
	public synchronized boolean queryExists(String sql, String[] values) {
		boolean result = false;
		// A closed handle or a failed query yields false, the same result as no match.
		if (readableDb.isOpen()) {
			Cursor cur = null;
			try {
				cur = readableDb.rawQuery(sql, values);
				// The method checks only that a first row exists; the contents of that row are
				// never read.
				if (cur.moveToNext()) {
					result = true;
				}
			} catch (Exception e) {
				LogHelper.logFault(e.getMessage() + "");
			} finally {
				if (cur != null) {
					cur.close();
				}
			}
		}
		return result;
	}

	/**
	 * 根据选择条件删除数据库表记录
	 * 
	 * @param table
	 *            表名
	 * @param whereClause
	 *            选择条件
	 * @param whereArgs
	 *            参数
	 * @return true 成功 false失败
	 */
	public boolean deleteRows(String table, String whereClause, String[] whereArgs) {
		// This method is not synchronized and does not check isOpen. A delete that matches zero
		// rows also returns false.
		return writableDb.delete(table, whereClause, whereArgs) > 0;
	}

	/**
	 * 表插入一行
	 * 
	 * @param table
	 *            表名
	 * @param nullColumnHack
	 *            null值字段
	 * @param values
	 *            数值
	 */
	public boolean insertRow(String table, String nullColumnHack, ContentValues values) {
		// SQLiteDatabase.insert returns -1 on error, so any other row id counts as success.
		return writableDb.insert(table, nullColumnHack, values) != -1;
	}

	/**
	 * 根据选择条件更新表数据
	 * 
	 * @param table
	 *            表名
	 * @param values
	 *            新数据
	 * @param whereClause
	 *            更新条件
	 * @param whereArgs
	 *            更新参数
	 * @return 完成则为True,否则则为False.
	 */
	public boolean updateRows(String table, ContentValues values, String whereClause, String[] whereArgs) {
		// An update that matches no rows returns false, just as a failed update does.
		return writableDb.update(table, values, whereClause, whereArgs) > 0;
	}
	
	/**
	 * 获取当前操作writableDb
	 * 
	 */
	public SQLiteDatabase getWritableDb(){
		return writableDb;
	}
	
	/**
	 * 获取当前操作readableDb
	 * 
	 */
	public SQLiteDatabase getReadableDb(){
		return readableDb;
	}
}
