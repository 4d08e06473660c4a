/*
 * Stores contacts as Gson JSON in the contact table, keyed by id and split by a type column. The
 * types are 0 for ordinary contacts, TYPE_SELF (1) for the user's own entry and 4 for rows written
 * by saveBlockedContact. Reads filter by type and rebuild DBContact objects from column 0 (id) and
 * column 1 (the JSON). Saves delete before inserting because id is the primary key. The single
 * shared instance uses the same ContactDbOpenHelper instance as the block-list service.
 */
package com.mirilia.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirilia.model.contacts.Contact;
import com.mirilia.utils.log.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class ContactDbService {
	private static final int TYPE_SELF = 1;

	private static final String TAG = "ContactDBService";
	private static ContactDbService instance = null;
	Gson gson = new Gson();
	/** service的dbhelper */
	private ContactDbOpenHelper dbHelper;

	private String serializeContact(Contact contact) {
		return gson.toJson(contact);
	}

	private Contact deserializeContact(String json) {
		// The TypeToken supplies the Contact type to Gson. A null JSON column gives a null
		// contact.
		return gson.fromJson(json, new TypeToken<Contact>() {
		}.getType());
	}

	public static synchronized ContactDbService getInstance(int userId,
			Context context) {

		if (instance == null) {
			instance = new ContactDbService(userId, context);
		}
		return instance;
	}

	private ContactDbService(int userId, Context context) {
		dbHelper = ContactDbOpenHelper.getInstance(userId, context);
		LogHelper.logDebug(
				TAG,
				"ContactDBService isDbLockedByCurrentThread()"
						+ dbHelper.getWritableDatabase()
								.isDbLockedByCurrentThread());
		LogHelper.logDebug(
				TAG,
				"ContactDBService isDbLockedByOtherThreads()"
						+ dbHelper.getWritableDatabase()
								.isDbLockedByOtherThreads());
		// Sleeps 100 ms per round while another thread holds the writable database's lock. An
		// interrupt is logged and the wait continues.
		while (dbHelper.getWritableDatabase().isDbLockedByOtherThreads()) {

			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
				LogHelper.logError(TAG, e.getMessage());
			}

		}
	}

	/**
	 * 
	 * 函数描述：返回所有联系人列表
	 * 输入参数：无
	 * 输出参数：dbContacts
	 */
	public List<DBContact> getDbContacts() {
		Cursor cursor = dbHelper.readableDb.rawQuery(
				"SELECT  * FROM contact WHERE type =?", new String[] { "0" });

		List<DBContact> dbContacts = new ArrayList<DBContact>();
		while (cursor.moveToNext()) {
			// Only type 0 rows are returned, so the self entry and type 4 rows are left out.
			Contact contact = deserializeContact(cursor.getString(1));
			dbContacts.add(new DBContact(cursor.getInt(0), contact));
		}
		cursor.close();
		return dbContacts;
	}

	/**
	 * 
	 * 函数描述：返回所有联系人列表
	 * 输入参数：无
	 * 输出参数：contacts
	 */
	public List<Contact> getContacts() {
		Cursor cursor = dbHelper.readableDb.rawQuery(
				"SELECT  * FROM contact WHERE type =?", new String[] { "0" });

		List<Contact> contacts = new ArrayList<Contact>();
		while (cursor.moveToNext()) {
			Contact contact = deserializeContact(cursor.getString(1));
			// Returns the same rows in the same order as getDbContacts, unwrapped to plain Contact
			// objects.
			contacts.add(new DBContact(cursor.getInt(0), contact).getContact());
		}
		cursor.close();
		return contacts;
	}

	/**
	 * 
	 * 函数描述：根据Resource获取UID
	 * 输入参数：resource
	 * 输出参数：uids
	 */
	public List<Long> getResouidsByResource(int resource) {
		Cursor cursor = dbHelper.readableDb.rawQuery(
				"SELECT  resouid FROM contact WHERE resource =?",
				new String[] { String.valueOf(resource) });

		List<Long> uids = new ArrayList<Long>();
		while (cursor.moveToNext()) {
			uids.add(cursor.getLong(0));
		}
		cursor.close();
		return uids;
	}

	/**
	 * 通讯录人数
	 */
	public int countContacts() {
		// Counts only type 0 rows, matching what getContacts returns.
		Cursor cursor = dbHelper.readableDb.rawQuery(
				"SELECT  COUNT(*) FROM contact WHERE type =?",
				new String[] { "0" });
		int result = 0;
		while (cursor.moveToNext()) {
			result = cursor.getInt(0);
		}
		cursor.close();
		return result;
	}

	/**
	 * 函数描述：根据用户ID获得DBContact
	 * 输入参数：用户ID
	 * 输出参数：dbContact
	 */
	public DBContact getDbContactById(Integer id) {
		Cursor cursor = dbHelper.readableDb.rawQuery(
				"SELECT *  FROM contact WHERE id = ?",
				new String[] { String.valueOf(id) });
		DBContact dbContact = null;
		if (cursor.moveToNext()) {
			Contact contact = deserializeContact(cursor.getString(1));
			dbContact = new DBContact(cursor.getInt(0), contact);
		}
		cursor.close();
		return dbContact;

	}

	/**
	 * 
	 * 函数描述：获得自己的联系人
	 * 输入参数：无
	 * 输出参数：dbContact
	 */
	public DBContact getSelfDbContact() {
		// The self entry is found only when its type is TYPE_SELF and its id is 0. saveSelfContact
		// writes whatever id the DBContact carries.
		Cursor cursor = dbHelper.readableDb.rawQuery(
				"SELECT *  FROM contact WHERE type = ? and id = 0",
				new String[] { String.valueOf(TYPE_SELF) });
		DBContact dbContact = null;
		if (cursor.moveToNext()) {
			Contact contact = deserializeContact(cursor.getString(1));
			dbContact = new DBContact(cursor.getInt(0), contact);
		}
		cursor.close();

		return dbContact;

	}

	public boolean hasNormalContact(Integer id) {
		return dbHelper.queryExists(
				"SELECT id  FROM contact WHERE id  =? and type = 0",
				new String[] { String.valueOf(id) });
	}

	public void saveContact(DBContact dbContact) {
		dbHelper.execSqlChecked("DELETE FROM contact WHERE id =? ",
				new Object[] { dbContact.getId() });
		// type is omitted, so the schema default of 0 makes the row an ordinary contact, whatever
		// type the deleted row had.
		dbHelper.execSql("INSERT INTO contact(id, contact) VALUES(?,?)",
				new Object[] { dbContact.getId(),
						serializeContact(dbContact.getContact()) });
	}

	public synchronized void saveBlockedContact(DBContact dbContact) {
		// Nothing is written when the argument is null or when a row with this id already exists
		// under any type.
		if (dbContact != null && !hasContact(dbContact.getId())) {
			try {
				dbHelper.execSqlChecked(
						"DELETE FROM contact WHERE id =? and type = 4",
						new Object[] { dbContact.getId() });
				dbHelper.execSql(
						"INSERT INTO contact(id, contact, type) VALUES(?,?, 4)",
						new Object[] { dbContact.getId(),
								serializeContact(dbContact.getContact()) });
			} catch (SQLiteConstraintException e) {
				// A primary key clash on insert is caught and printed instead of being thrown.
				e.printStackTrace();
			}
		}
	}

	/**
	 * 
	 * 函数描述：判定联系人是否已经存在
	 * 输入参数：id
	 * 输出参数： TRUE/FALSE
	 */
	public boolean hasContact(Integer id) {
		return dbHelper.queryExists("SELECT id  FROM contact WHERE id  =?",
				new String[] { String.valueOf(id) });

	}

	public synchronized void saveSelfContact(DBContact dbContact) {
		// Every TYPE_SELF row is removed first, so the insert leaves the self type in at most one
		// row.
		dbHelper.execSqlChecked("DELETE FROM contact WHERE type=?",
				new Object[] { TYPE_SELF });
		dbHelper.execSqlSucceeded(
				"INSERT INTO contact(id, contact,type) VALUES(?,?,?)",
				new Object[] { dbContact.getId(),
						serializeContact(dbContact.getContact()), TYPE_SELF });
	}

	public void updateContact(DBContact dbContact) {
		// Only the JSON is replaced. id and type stay unchanged, and no row is added when the id
		// is absent.
		dbHelper.execSqlSucceeded("UPDATE contact SET contact=?  WHERE id=?",
				new Object[] { serializeContact(dbContact.getContact()),
						dbContact.getId() });
	}

	/**
	 * 
	 * 函数描述：删除所选联系人
	 * 输入参数：用户ID
	 */
	public void deleteContact(Integer id) {
		dbHelper.execSqlChecked("DELETE FROM contact WHERE id=?",
				new Object[] { id });
	}

	public void deleteNormalContacts() {
		// Removes ordinary contacts only, keeping self and type 4 rows.
		dbHelper.execSqlChecked("DELETE FROM contact WHERE  type = ?",
				new Object[] { 0 });
	}

	public void deleteSelfContacts() {
		dbHelper.execSqlChecked("DELETE FROM contact WHERE type=?",
				new Object[] { TYPE_SELF });
	}

	/**
	 * 描述：重置service的静态实例
	 */
	public static void resetInstance() {
		if (instance != null) {
			instance = null;
		}
	}
}
