/*
 * Keeps recommended contacts in a recommend table, each row holding ids, a resource code with its
 * resource uid, the contact serialised to JSON with Gson, and expire and isread flags. A single
 * instance comes from getInstance, which binds it to the ContactDbOpenHelper for one dbId until
 * releaseInstance clears it. Readers run rawQuery on readableDb, map columns by position (0
 * userId, 1 uid, 2 resource, 3 resourceuid, 4 JSON, 5 expire, 6 isread) and parse the JSON back
 * into a SimpleContact. Writers hand parameterised SQL to the helper's exec methods, and
 * saveRecommend trims the table before each insert. None of the query or write methods catch
 * exceptions, so database and parse errors reach the caller.
 */
package com.mirilia.provider;

import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirilia.model.contacts.SimpleContact;
import com.mirilia.utils.log.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class RecommendDbService {
	private static final String TAG = "RecommendDBService";
	private ContactDbOpenHelper dbHelper;
	private static RecommendDbService instance = null;

	/**
	 * Shared by serializeContact and parseContact; JSON written through it must stay parseable by
	 * parseContact, since rows already stored are read back with it.
	 */
	Gson gson = new Gson();

	private String serializeContact(SimpleContact contact) {
		String jsonText = gson.toJson(contact);
		return jsonText;
	}

	private SimpleContact parseContact(String jsonText) {
		// The anonymous TypeToken supplies the target type; for a non-generic class like this it
		// yields the same result as passing SimpleContact.class.
		return gson.fromJson(jsonText, new TypeToken<SimpleContact>(){}.getType());
	}

	/**
	 * Polls every 100 ms until the database is not locked by another thread. Because
	 * it runs under getInstance's class lock, other callers block meanwhile, and an interrupt does
	 * not end the wait.
	 */
	private RecommendDbService(int dbId, Context context) {
		dbHelper = ContactDbOpenHelper.getInstance(dbId, context);
		LogHelper.logDebug(TAG,"RecommendDBService isDbLockedByCurrentThread()" + dbHelper.getWritableDatabase().isDbLockedByCurrentThread());
		LogHelper.logDebug(TAG,"RecommendDBService isDbLockedByOtherThreads()" + dbHelper.getWritableDatabase().isDbLockedByOtherThreads());
		// Wait until the database is no longer locked
		while (dbHelper.getWritableDatabase().isDbLockedByOtherThreads()) {
			LogHelper.logWarn(TAG,"db is locked by other threads!");
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Creates the instance on the first call only; later calls return it unchanged even with a
	 * different dbId, until releaseInstance resets it.
	 */
	public static synchronized RecommendDbService getInstance(int dbId, Context context) {
		if (instance == null) {
			instance = new RecommendDbService(dbId, context);
		}
		return instance;
	}

	/**
	 * Returns active rows (expire 0) except those with resource 7, newest eventtime first; each
	 * row's JSON is parsed as it is read.
	 */
	public List<DBSimpleContact> getRecommendList() {
		final String format = "SELECT * FROM recommend where resource <> ? AND expire  = 0 ORDER BY eventtime DESC";
		Cursor cursor = dbHelper.readableDb.rawQuery(format, new String[]{String.valueOf(7)});
		List<DBSimpleContact> result = new ArrayList<DBSimpleContact>();
		while (cursor.moveToNext()) {
			long userId = cursor.getLong(0);
			long uid = cursor.getLong(1);
			int resource = cursor.getInt(2);
			long resourceuid = cursor.getLong(3);
			String simpleContact = cursor.getString(4);
			SimpleContact simpleUser = parseContact(simpleContact);
			int expire = cursor.getInt(5);
			int isread = cursor.getInt(6);
			DBSimpleContact recommend = new DBSimpleContact(userId, uid, resource, resourceuid, simpleUser, expire, isread);
			result.add(recommend);
		}
		cursor.close();
		return result;
	}
	
	/**
	 * Returns only expired rows (expire 1) with resource 3, unread ones (isread 0) before read
	 * ones, then by descending userId.
	 */
	public List<DBSimpleContact> getExpiredRecommendList() {
		final String format = "SELECT * FROM recommend where resource = ? AND expire  = 1 ORDER BY resource ASC,isread ASC,userId DESC";
		Cursor cursor = dbHelper.readableDb.rawQuery(format, new String[]{String.valueOf(3)});
		List<DBSimpleContact> result = new ArrayList<DBSimpleContact>();
		while (cursor.moveToNext()) {
			long userId = cursor.getLong(0);
			long uid = cursor.getLong(1);
			int resource = cursor.getInt(2);
			long resourceuid = cursor.getLong(3);
			String simpleContact = cursor.getString(4);
			SimpleContact simpleUser = parseContact(simpleContact);
			int expire = cursor.getInt(5);
			int isread = cursor.getInt(6);
			DBSimpleContact recommend = new DBSimpleContact(userId, uid, resource, resourceuid, simpleUser, expire, isread);
			result.add(recommend);
		}
		cursor.close();
		return result;
	}

	/**
	 * Active rows for one resource value; unlike getRecommendList it applies no eventtime order.
	 */
	public List<DBSimpleContact> getRecommendListByResource(int resource) {
		final String format = "SELECT * FROM recommend where resource = ? AND expire  = 0 ORDER BY resource ASC";
		Cursor cursor = dbHelper.readableDb.rawQuery(format, new String[]{String.valueOf(resource)});
		List<DBSimpleContact> result = new ArrayList<DBSimpleContact>();
		while (cursor.moveToNext()) {
			long userId = cursor.getLong(0);
			long uid = cursor.getLong(1);
			int resource_ = cursor.getInt(2);
			long resourceuid = cursor.getLong(3);
			String simpleContact = cursor.getString(4);
			SimpleContact simpleUser = parseContact(simpleContact);
			int expire = cursor.getInt(5);
			int isread = cursor.getInt(6);
			DBSimpleContact recommend = new DBSimpleContact(userId, uid, resource_, resourceuid, simpleUser, expire, isread);
			result.add(recommend);
		}
		cursor.close();
		return result;
	}

	/**
	 * A count query yields one row, so the loop reads it once and 0 stays only if the cursor is
	 * empty. It skips resource 7 like getRecommendList but also counts expired rows.
	 */
	public Integer countAll() {
		Integer result = 0;
		final String format = "SELECT count(userid)  FROM recommend  where resource <> ? ";
		Cursor cursor = dbHelper.readableDb.rawQuery(format, new String[]{String.valueOf(7)});
		while (cursor.moveToNext()) {
			result = cursor.getInt(0);
		}
		cursor.close();
		return result;
	}
	
	/**
	 * Counts unread rows outside resource 7, expired or not.
	 */
	public Integer countUnread() {
		Integer result = 0;
		final String format = "SELECT count(userid)  FROM recommend where resource <> ? AND isread = 0";
		Cursor cursor = dbHelper.readableDb.rawQuery(format, new String[]{String.valueOf(7)});
		while (cursor.moveToNext()) {
			result = cursor.getInt(0);
		}
		cursor.close();
		return result;
	}


	/**
	 * Sets isread to 1 on every row, including the resource-7 rows that countUnread ignores.
	 */
	public void markAllRead(){
		String sql = "UPDATE recommend SET isread=?";
		dbHelper.execSqlSucceeded(sql, new Object[]{String.valueOf(1)});
	}

	/**
	 * Flags matching rows as expired instead of deleting them: they drop out of getRecommendList
	 * and getRecommendListByResource, while the getContactBy lookups, which do not filter on
	 * expire, still find them.
	 */
	public void expireByResource(int resource, long resourceUid){
		String sql = "UPDATE recommend SET expire=? WHERE resource = ? AND  resourceuid = ?";
		dbHelper.execSqlSucceeded(sql, new Object[]{String.valueOf(1), String.valueOf(resource), String.valueOf(resourceUid)});
	}

	public void expireByUserId(String userId){
		String sql = "UPDATE recommend SET expire=? WHERE userId = ?";
		dbHelper.execSqlSucceeded(sql, new Object[]{String.valueOf(1), String.valueOf(userId)});
	}

	/**
	 * Returns the contact from the first matching row regardless of expire, or null when none
	 * matches; break stops after that row.
	 */
	public SimpleContact getContactByUserId(long id){
		DBSimpleContact contact = null;
		String sql = "SELECT * FROM recommend WHERE userId = ?";
		Cursor cursor = dbHelper.readableDb.rawQuery(sql, new String[]{String.valueOf(id)});
		while (cursor.moveToNext()) {
			long userId = cursor.getLong(0);
			long uid = cursor.getLong(1);
			int resource_ = cursor.getInt(2);
			long resourceuid = cursor.getInt(3);
			String simpleContactStr = cursor.getString(4);
			SimpleContact simpleUser = parseContact(simpleContactStr);
			int expire = cursor.getInt(5);
			int isread = cursor.getInt(6);
			contact = new DBSimpleContact(userId, uid, resource_, resourceuid, simpleUser, expire, isread);
			break;
		}
		cursor.close();
		return contact != null ? contact.getContact() : null;
	}

	/**
	 * Same first-row lookup keyed on resource and resource uid, again ignoring expire.
	 */
	public SimpleContact getContactByResource(int resource, long resourceUid){
		DBSimpleContact contact = null;
		String sql = "SELECT * FROM recommend WHERE resource= ? AND resourceuid = ?";
		Cursor cursor = dbHelper.readableDb.rawQuery(sql, new String[]{String.valueOf(resource), String.valueOf(resourceUid)});
		while (cursor.moveToNext()) {
			long userId = cursor.getLong(0);
			long uid = cursor.getLong(1);
			int resource_ = cursor.getInt(2);
			long resourceuid = cursor.getInt(3);
			String simpleContactStr = cursor.getString(4);
			SimpleContact simpleUser = parseContact(simpleContactStr);
			int expire = cursor.getInt(5);
			int isread = cursor.getInt(6);
			contact = new DBSimpleContact(userId, uid, resource_, resourceuid, simpleUser, expire, isread);
			break;
		}
		cursor.close();
		return  contact != null ? contact.getContact() : null;
	}

	public SimpleContact getContactByUid(long uid){
		DBSimpleContact contact = null;
		String sql = "SELECT * FROM recommend WHERE uid = ?";
		Cursor cursor = dbHelper.readableDb.rawQuery(sql, new String[]{String.valueOf(uid)});
		while (cursor.moveToNext()) {
			long userId = cursor.getLong(0);
			long uid_ = cursor.getLong(1);
			int resource_ = cursor.getInt(2);
			long resourceuid = cursor.getLong(3);
			String simpleContactStr = cursor.getString(4);
			SimpleContact simpleUser = parseContact(simpleContactStr);
			int expire = cursor.getInt(5);
			int isread = cursor.getInt(6);
			contact = new DBSimpleContact(userId, uid_, resource_, resourceuid, simpleUser, expire, isread);
			break;
		}
		cursor.close();
		return contact != null ? contact.getContact() : null;
	}


	/**
	 * Worked case: with 25 rows of distinct uids, the delete removes the 6 with the oldest
	 * eventtime and the insert brings the table to 20. The trim runs before the insert, so this
	 * call never removes the contact it adds.
	 */
	public void saveRecommend(SimpleContact contact) {
		String json = serializeContact(contact);
		// Keep only the newest 19 entries before inserting the new one
		String deleteSql = "DELETE FROM recommend WHERE uid NOT IN(SELECT uid FROM   recommend ORDER BY  eventtime DESC  LIMIT 19)";
		dbHelper.execSqlChecked(deleteSql, new Object[]{});
		String insertSql = "INSERT INTO recommend(userid,uid,resource,resourceuid,simpleContact,isread) VALUES(?,?,?,?,?,?)";
		dbHelper.execSql(insertSql, new Object[]{
				contact.getUserId(),
				contact.getUid(),
				contact.getResource(),
				contact.getResoUid(),
				json,
				contact.getIsRead()
		});
	}

	public void deleteByUserId(String userId){
		String sql = "DELETE FROM recommend WHERE userid = ?";
		dbHelper.execSqlChecked(sql, new Object[]{userId});
	}

	public void deleteByUid(long uid){
		LogHelper.logDebug("RecommendDBService", "DELETE FROM recommend   uid " + uid);
		String sql = "DELETE FROM recommend WHERE uid = ?";
		dbHelper.execSqlChecked(sql, new Object[]{uid});
	}

	/**
	 * Because of the resourceuid <> 0 condition, a call with resourceUid 0 deletes nothing.
	 */
	public void deleteByResource(int resource, long resourceUid){
		String sql = "DELETE FROM recommend WHERE resource= ? AND resourceuid = ? AND resourceuid <> 0";
		dbHelper.execSqlChecked(sql, new Object[]{String.valueOf(resource), String.valueOf(resourceUid)});
	}

	public void clearAll(){
		String sql = "DELETE FROM recommend";
		dbHelper.execSqlChecked(sql, new Object[]{});
	}

	/**
	 * Both exists checks take a Long; String.valueOf turns a null argument into the text "null"
	 * instead of throwing.
	 */
	public boolean existsByUserId(Long uid) {
		final String format = "SELECT userId  FROM recommend WHERE userId  =?";
		return dbHelper.queryExists(format, new String[] {String.valueOf(uid)});
	}

	public boolean existsByUid(Long uid) {
		final String format = "SELECT userId  FROM recommend WHERE uid  = ?";
		return dbHelper.queryExists(format, new String[] {String.valueOf(uid)});
	}

	/**
	 * Drops the shared instance so the next getInstance builds a new one, possibly for another
	 * dbId; the helper it used is not closed here.
	 */
	public static void releaseInstance() {
		if (instance != null) {
			instance = null;
		}
	}
}
