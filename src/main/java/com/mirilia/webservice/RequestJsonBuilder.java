/*
 * Builds the JSON payloads for step and user reports. Each builder fills one JSONObject with its
 * arguments and with device data: network type, SIM operator, model and device id. It also adds
 * the GPS location stored in LocationDbService and package and channel identifiers, then wraps the
 * object in a one-element JSONArray.
 */
package com.mirilia.webservice;

import android.content.Context;

import com.mirilia.constant.CSConstants;
import com.mirilia.model.location.LocationPoint;
import com.mirilia.provider.LocationDbService;
import com.mirilia.utils.device.DeviceUtils;
import com.mirilia.utils.log.LogFileHelper;
import com.mirilia.utils.version.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds JSON request arrays with device and location info.
 */
public class RequestJsonBuilder {

	public static final String ACT_ID = "actid";
	public static final String REG_ID = "regid";
	public static final String PACT_ID  = "";
	public static final String STEP = "step";
	public static final String NET = "net";
	public static final String PHONE_NUM = "";
	// model device model
	public static final String MODEL = "model";
	public static final String DEV_TOKEN = "devtoken";

	// country/city -- GPS information
	public static final String COUNTRY = "country";
	public static final String CITY = "city";

	public static final String PACK_NAME = "packname";
	public static final String CHANNEL = "channel";

	public static final String INFO_1 = "";
	public static final String INFO_2 = "";
	public static final String INFO_3 = "";
	public static final String RESULT = "result";
	public static final String REG_TYPE = "regtype";

	public static final String STATUS = "status";
	public static final String USER_ID = "userid";
	public static final String UID = "uid";
	public static final String TYPE = "type";
	public static final String NUM = "num";
	public static final String TUID = "tuid";
	public static final String PACT_ID_KEY = "pactid";

	/**
	 * Returns an array holding one object, or an empty array if any step throws, because the
	 * object is added only after every field is set.
	 */
	public static JSONArray buildStepRequest(Context context, int actId,
			int regId, String pactId, int step, int input, int netCost,
			int regPeriod, String result, String country, int net) {

		JSONArray requestArr = new JSONArray();
		try {
			JSONObject json = new JSONObject();
			json.put(ACT_ID, actId);
			json.put(REG_ID, regId);
			json.put(PACT_ID, pactId);
			json.put(STEP, step);
			// network
			json.put(NET,
					DeviceUtils.getNetworkTypeName(DeviceUtils
							.getNetworkType(context)));
			json.put(PHONE_NUM, DeviceUtils.getSimOperator(context));
			json.put(MODEL, DeviceUtils.getDeviceModel(context));
			json.put(DEV_TOKEN, LogFileHelper.getDeviceId(context));
			// gps city
			LocationDbService db = LocationDbService.getInstance(context);
			if (db != null) {
				LocationPoint point = db.getGpsLocation();
				if (point != null) {
					json.put(COUNTRY, point.getCity());
					json.put(CITY, point.getName());
				}
			}

			json.put(PACK_NAME, AppUtils.getPackageName2(context));
			json.put(CHANNEL, LogFileHelper.getUmengChannel(context));

			json.put(INFO_1, input);
			json.put(INFO_2, netCost);
			json.put(INFO_3, regPeriod);
			json.put(RESULT, result);
			// This replaces the GPS country written above with the caller's country argument; with
			// org.json, a null argument removes the key instead.
			json.put(COUNTRY, country);
			// The net argument is sent as regtype, apart from the net key above, which holds the
			// detected network type name.
			json.put(REG_TYPE, net);
			requestArr.put(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return requestArr;
	}

	/**
	 * Same shape as buildStepRequest but for user events; the uid comes from the shared
	 * CSConstants.contact and is added only when that contact is set.
	 */
	public static JSONArray buildUserRequest(Context context, int actId,
			String userId, int type, int loginCnt, int querycnt, int loginNet,
			int status) {

		JSONArray requestArr = new JSONArray();
		try {
			JSONObject json = new JSONObject();
			json.put(ACT_ID, actId);

			json.put(USER_ID, userId);
			if (CSConstants.contact != null) {
				json.put(UID, CSConstants.contact.getUid());
			}
			json.put(TYPE, type);
			json.put(NET,
					DeviceUtils.getNetworkTypeName(DeviceUtils
							.getNetworkType(context)));
			json.put(PHONE_NUM, DeviceUtils.getSimOperator(context));
			json.put(MODEL, DeviceUtils.getDeviceModel(context));
			json.put(DEV_TOKEN, LogFileHelper.getDeviceId(context));

			json.put(INFO_1, loginCnt);
			json.put(INFO_2, querycnt);
			json.put(INFO_3, loginNet);
			json.put(STATUS, status);
			// gps city
			LocationDbService db = LocationDbService.getInstance(context);
			if (db != null) {
				LocationPoint point = db.getGpsLocation();
				if (point != null) {
					json.put(COUNTRY, point.getCity());
					json.put(CITY, point.getName());
				}
			}
			json.put(PACK_NAME, AppUtils.getPackageName2(context));
			json.put(CHANNEL, LogFileHelper.getUmengChannel(context));

			// Added last, so a failure leaves the returned array empty rather than holding a
			// partial object.
			requestArr.put(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return requestArr;
	}

}
