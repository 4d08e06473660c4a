/*
 * Persists one ServicePushTimesTamp object as a JSON string in the servicepushtimestamp table of
 * the per-uid contact database. Gson turns the object into text on save and back into an object on
 * load. getPushTimes reads only the first row; savePushTimes inserts the row once and on later
 * calls overwrites its JSON.
 */
package com.mirilia.provider;

import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirilia.model.contacts.ServicePushTimesTamp;
import com.mirilia.utils.log.LogHelper;

import java.lang.reflect.Type;

public class ServicePushTimesTampDBService {
	private static final String TAG = "ServicePushTimesTampDBService";
	private  ContactDbOpenHelper dbHelper;
	private static ServicePushTimesTampDBService instance = null;
	Gson gson = new Gson();
	/**
	 * The uid picks the contact database, and because the instance is a singleton only the first
	 * call's uid takes effect.
	 */
	private ServicePushTimesTampDBService(int uid, Context context) {
		dbHelper = ContactDbOpenHelper.getInstance(uid, context);
	}

	private String serialize(ServicePushTimesTamp services) {
		return gson.toJson(services);
	}

	private ServicePushTimesTamp deserialize(String data) {
		// The TypeToken gives Gson the full target type to build.
		Type type = new TypeToken<ServicePushTimesTamp>() {
		}.getType();
		return (ServicePushTimesTamp) gson.fromJson(data, type);
	}

	public synchronized static ServicePushTimesTampDBService getInstance(int uid, Context context) {
		if (instance == null) {
			instance = new ServicePushTimesTampDBService(uid, context);
		}
		return instance;
	}

	public DBServicePushTimesTamp getPushTimes() {
		Cursor cursor = dbHelper.readableDb
				.rawQuery("SELECT *  FROM servicepushtimestamp", null);
		DBServicePushTimesTamp dbServicePushTimesTamp = null;
		// Column 0 is the id and column 1 the JSON; null is returned when the table is empty.
		if (cursor.moveToNext()) {
			ServicePushTimesTamp servicesPushTimes = deserialize(cursor.getString(1));
			dbServicePushTimesTamp = new DBServicePushTimesTamp(cursor.getInt(0), servicesPushTimes);
		}
		cursor.close();
		return dbServicePushTimesTamp;
	}

	public boolean hasPushTimes() {

		String sql = "SELECT id  FROM servicepushtimestamp";
		return dbHelper.queryExists(sql, new String[]{});

	}

	public synchronized void savePushTimes(DBServicePushTimesTamp dbServicePushTimesTamp) {

		if (hasPushTimes()) {
			String data = serialize(dbServicePushTimesTamp.getTimestamp());

			LogHelper.logInfo("VisitorListInfo", "saveOrUpdate exists time:"+dbServicePushTimesTamp.getTimestamp().getVisitCTime());
			// This UPDATE has no WHERE clause, so it rewrites the JSON of every row while the id
			// keeps its first stored value.
			String sql = "UPDATE servicepushtimestamp SET servicepushtimestamp =?";
			dbHelper.execSqlSucceeded(sql, new Object[]{data});
		} else {
			String data = serialize(dbServicePushTimesTamp.getTimestamp());
			LogHelper.logInfo("VisitorListInfo", "saveOrUpdate time:"+dbServicePushTimesTamp.getTimestamp().getVisitCTime());
			String fsql = "INSERT INTO servicepushtimestamp(id, servicepushtimestamp) VALUES(?,?)";

			// getTimes supplies the id only on this first insert.
			dbHelper.execSql(fsql, new Object[]{dbServicePushTimesTamp.getTimes(), data});
		}

	}
	/**
	 * Skips the existence check; on an empty table the UPDATE changes no rows and nothing is
	 * stored.
	 */
	public void updatePushTimes(DBServicePushTimesTamp dbServicePushTimesTamp) {
		String data = serialize(dbServicePushTimesTamp.getTimestamp());
		String sql = "UPDATE servicepushtimestamp SET servicepushtimestamp =?";
		dbHelper.execSqlSucceeded(sql, new Object[]{data});
	}

	public static void releaseInstance() {
		if (instance != null) {
			instance = null;
		}
	}
}
