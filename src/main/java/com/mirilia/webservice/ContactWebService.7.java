package com.mirilia.webservice;
import com.mirilia.constant.CSConstants;
import com.mirilia.http.HttpClient2;
import com.mirilia.model.contacts.Contact;
import com.mirilia.model.contacts.SearchFriend;
import com.mirilia.model.feed.BaiduMusicDetail;
import com.mirilia.model.jsonentity.ApiResult;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.json.JsonCommandBuilder;
import com.mirilia.utils.json.ProtocolParser;
import com.mirilia.utils.text.StringUtils;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static wrappers over the JSON command API at the active domain. Each call posts one command and
 * unwraps Command.<NAME>; failures are caught and logged, and a default value is returned instead
 * of an exception.
 */
public class ContactWebService {

	public static final String FRIEND_REQUEST = "FRIEND_REQUEST";
	public static final String DATA = "data";
	public static final String DES = "des";
	public static final String MY_STAR = "mystar";
	public static final String STAR = "star";
	public static final String commentNum = "commentnum";

	public static ApiResult logout(long uid, String dtoken) {
		ApiResult item = new ApiResult();
		try {
			JSONObject json;
			String jsonstring = JsonCommandBuilder.buildLogout(uid, dtoken);
			json = HttpClient2.post(DomainCache.getActiveDomain().getApiUrl()
					.toString(), jsonstring);
			// Code is 1 only for Result 1; every other value maps to 0. If the response fails to
			// parse, the ApiResult is returned with whatever it already holds.
			JsonCommandBuilder.syncServerTime(json);
			json = json.getJSONObject("Command").getJSONObject("LOGOUT");
			int result = json.getInt("Result");
			if (result == 1) {
				item.setCode(1);
			} else {
				item.setCode(0);
			}
			item.setMessage(json.getString("Message"));
			// PwdNull is carried back in the total field.
			item.setTotal(json.getInt("PwdNull"));
		} catch (Exception e) {
			e.printStackTrace();
			LogHelper.logDebug("free", "logout  :" + e.getMessage());
		}
		return item;
	}

	/**
	 * Returns the server Result when it is non-zero, otherwise 0, including on any failure.
	 */
	public static int setUserLocation(long uid, float lng, float lat, String r,
			String info) {
		int result = 0;
		JSONObject mJSON;
		try {
			String jsonstring = JsonCommandBuilder.buildSetLocation(uid, lng,
					lat, r, info);
			mJSON = HttpClient2.post(DomainCache.getActiveDomain().getApiUrl()
					.toString(), jsonstring);
			// Server time is synced from the raw response before the command object is unwrapped,
			// so it happens even when the command part later fails to parse.
			JsonCommandBuilder.syncServerTime(mJSON);
			LogHelper.logInfo("FUNCTION_PERMISSION",
					"setUserLocation  FUNCTION_PERMISSION mJSON: "
							+ mJSON.toString());
			JSONObject jsonTmp = mJSON.getJSONObject("Command").getJSONObject(
					"SETUSERLOCATION");
			int resultCode = jsonTmp.getInt("Result");
			if (resultCode == 0) {
				LogHelper.logInfo("FUNCTION_PERMISSION",
						"setUserLocation  FUNCTION_PERMISSION: fail");
			} else {
				// This global is written only when Result is non-zero. If Model is absent the call
				// throws, the global keeps its old value and 0 is returned.
				CSConstants.FUNCTION_PERMISSION = jsonTmp.getString("Model");
				LogHelper.logInfo("FUNCTION_PERMISSION",
						"setUserLocation  FUNCTION_PERMISSION:"
								+ CSConstants.FUNCTION_PERMISSION);
				result = resultCode;
			}

		} catch (Exception e) {
			e.printStackTrace();
			LogHelper.logDebug("free", "setUserLocation  :" + e.getMessage());
		}
		return result;
	}

	public static SearchFriend searchFriendByUserId(int userId,
			String searchKey) {
		SearchFriend searchFriend = null;
		try {
			String jsonStr = JsonCommandBuilder.writeSearchFriendsJson(userId,
					searchKey);
			JSONObject jsonTmp = HttpClient2.post(DomainCache.getActiveDomain()
					.getApiUrl().toString(), jsonStr);
			searchFriend = JsonCommandBuilder.parseSearchFriend(jsonTmp);
		} catch (SocketException e) {
			LogHelper.logError("free", "searchFriendsByUserId :" + e.toString());
		} catch (Exception e) {
			e.printStackTrace();
			LogHelper.logError("free", "searchFriendsByUserId :" + e.toString());
		}
		return searchFriend;
	}

	/**
	 * Returns uid to honour for users that have one; failures and unsuccessful results give an
	 * empty map, never null.
	 */
	public static HashMap<Integer, Integer> getUserInfoHonour(int[] uids) {
		HashMap<Integer, Integer> userHonours = new HashMap<Integer, Integer>();

		String[] reqLabels = { "Honour" };

		try {
			JSONObject js;
			String jsonstring = JsonCommandBuilder.writeBatchGetUsersInfoJson(
					uids, reqLabels);
			js = HttpClient2.post(DomainCache.getActiveDomain().getApiUrl()
					.toString(), jsonstring);
			JsonCommandBuilder.syncServerTime(js);
			JSONObject tmpJson = js.getJSONObject("Command").getJSONObject(
					"GETUSERSINFO");
			int result = tmpJson.getInt("Result");
			if (result == 1) {
				JSONObject data = tmpJson.getJSONObject("Data");
				if (data.names() != null && data.names().length() != 0) { 
					JSONArray usersInfo_array = data.names();
					LogHelper.logDebug("free", "  usersInfo_array   "
							+ usersInfo_array);
					for (int i = 0; i < usersInfo_array.length(); i++) {
						JSONObject value = data.getJSONObject(usersInfo_array
								.getString(i));
						if (ProtocolParser.hasValue(value, "Honour")) {
							// Only the first element of the Honour array is kept; an empty array
							// leaves the user out of the map.
							JSONArray honourArr = value.getJSONArray("Honour");
							if (honourArr != null && honourArr.length() != 0) {
								// The key comes from the Data field name, converted to int, so a
								// non-numeric name throws and empties nothing already stored but
								// ends the loop.
								userHonours.put(usersInfo_array.getInt(i),
										honourArr.getInt(0));
							}
						}
					} 
				} 
			} 
		} catch (Exception e) {
			e.printStackTrace();
			LogHelper.logDebug("free", "getUserInfoHonour    :" + e.getMessage()); 
		}
		return userHonours;
	}

	/**
	 * Fetches base, location and honour data for a batch of uids and merges them into one Contact
	 * per user.
	 */
	public static HashMap<Integer, Contact> getUserInfoMore(int[] uids) {
		HashMap<Integer, Contact> contacts = new HashMap<Integer, Contact>();

		String[] reqLabels = { "BaseInfo", "LineInfo", "Honour" };

		try {
			String jsonstring = JsonCommandBuilder.writeBatchGetUsersInfoJson(
					uids, reqLabels);
			JSONObject js = HttpClient2.post(DomainCache.getActiveDomain()
					.getApiUrl().toString(), jsonstring);
			JsonCommandBuilder.syncServerTime(js);
			JSONObject tmpJson = js.getJSONObject("Command").getJSONObject(
					"GETUSERSINFO");
			int result = tmpJson.getInt("Result");
			if (result == 1) {
				JSONObject data = tmpJson.getJSONObject("Data");
				if (data.names() != null && data.names().length() != 0) { 
					JSONArray usersInfo_array = data.names();
					LogHelper.logDebug("free", "  usersInfo_array   "
							+ usersInfo_array);
					for (int i = 0; i < usersInfo_array.length(); i++) {
						JSONObject value = data.getJSONObject(usersInfo_array
								.getString(i));
						// Entries without BaseInfo, or whose BaseInfo parses to null, are dropped;
						// LineInfo and Honour are optional extras.
						if (ProtocolParser.hasValue(value, "BaseInfo")) {
							Contact contact = parseContact(
									value.getJSONObject("BaseInfo"), true);
							if (contact != null) {
								if (ProtocolParser.hasValue(value, "LineInfo")) {
									JSONObject lineJson = value.getJSONObject("LineInfo");
									if (ProtocolParser.hasValue(lineJson, "Lat")) {
										contact.setLat(lineJson.getDouble("Lat"));
									}
									if (ProtocolParser.hasValue(lineJson, "Lng")) {
										contact.setLng(lineJson.getDouble("Lng"));
									}
									if (ProtocolParser.hasValue(lineJson, "City")) {
										contact.setCity(lineJson.getString("City"));
									}
									// 最后在线时间
									if (ProtocolParser.hasValue(lineJson, "LastTm")) {
										contact.setLastTm(lineJson.getLong("LastTm"));
									}
									if (ProtocolParser.hasValue(lineJson, "ShowTm")) {
										contact.setShowTime(lineJson.getString("ShowTm"));
									}
									if (ProtocolParser.hasValue(lineJson, "ShowDistance")) {
										contact
												.setServerDistance(lineJson.getString("ShowDistance"));
									}
									// DisP arrives as a string; an empty one is skipped, but any
									// other non-numeric text throws NumberFormatException and
									// aborts the whole batch.
									if (ProtocolParser.hasValue(lineJson, "DisP")) {
										if (!StringUtils.isEmpty(lineJson.getString("DisP"))) {
											contact.setDistancePamra(Double.parseDouble(lineJson
													.getString("DisP")));
										}
									}
								}
								if (ProtocolParser.hasValue(value, "Honour")) {
									JSONArray honourArr = value.getJSONArray("Honour");
									if (honourArr != null && honourArr.length() != 0) {
										contact.setHonour(honourArr.getInt(0));
									}
								}
								// Keyed by the uid inside BaseInfo, not the Data field name; a
								// repeated uid keeps the last contact.
								contacts.put(contact.getUid(), contact);
							}
						}
					} 
				} 
			} 
		} catch (Exception e) {
			LogHelper.logError("free", "getUserInfoMore    :" + e.getMessage());
			e.printStackTrace();
			// Any exception, including a non-numeric DisP, discards every contact parsed so far
			// and returns null, while a Result other than 1 returns an empty map, so callers must
			// handle both.
			contacts = null;
		}
		return contacts;
	}

	public static ArrayList<Contact> getUserInfoList(int[] uids) {

		ArrayList<Contact> contacts = new ArrayList<Contact>();

		String[] reqLabels = { "BaseInfo", "LineInfo", "Honour" };

		try {
			String jsonstring = JsonCommandBuilder.writeBatchGetUsersInfoJson(
					uids, reqLabels);
			JSONObject js = HttpClient2.post(DomainCache.getActiveDomain()
					.getApiUrl().toString(), jsonstring);
			JsonCommandBuilder.syncServerTime(js);
			JSONObject tmpJson = js.getJSONObject("Command").getJSONObject(
					"GETUSERSINFO");
			int result = tmpJson.getInt("Result");
			if (result == 1) {
				JSONObject data = tmpJson.getJSONObject("Data");
				if (data.names() != null && data.names().length() != 0) { 
					JSONArray usersInfo_array = data.names();
					// List order follows the key order of Data as org.json reports it, which need
					// not match the order of uids.
					for (int i = 0; i < usersInfo_array.length(); i++) {
						JSONObject value = data.getJSONObject(usersInfo_array
								.getString(i));
						if (ProtocolParser.hasValue(value, "BaseInfo")) {
							Contact contact = parseContact(
									value.getJSONObject("BaseInfo"), true);
							if (contact != null) {
								if (ProtocolParser.hasValue(value, "LineInfo")) {
									JSONObject lineJson = value
											.getJSONObject("LineInfo");
									if (ProtocolParser.hasValue(lineJson,
											"Lat")) {
										contact.setLat(lineJson
												.getDouble("Lat"));
									}
									if (ProtocolParser.hasValue(lineJson,
											"Lng")) {
										contact.setLng(lineJson
												.getDouble("Lng"));
									}
									if (ProtocolParser.hasValue(lineJson,
											"City")) {
										contact.setCity(lineJson
												.getString("City"));
									}
									// 最后在线时间
									if (ProtocolParser.hasValue(lineJson,
											"LastTm")) {
										contact.setLastTm(lineJson
												.getLong("LastTm"));
									}
									if (ProtocolParser.hasValue(lineJson,
											"ShowTm")) {
										contact.setShowTime(lineJson
												.getString("ShowTm"));
									}
									if (ProtocolParser.hasValue(lineJson,
											"ShowDistance")) {
										contact.setServerDistance(lineJson
												.getString("ShowDistance"));
									}
									if (ProtocolParser.hasValue(lineJson,
											"DisP")) {
										if (!StringUtils.isEmpty(lineJson
												.getString("DisP"))) {
											contact.setDistancePamra(Double
													.parseDouble(lineJson
															.getString("DisP")));
										}
									}
								}
								if (ProtocolParser.hasValue(value, "Honour")) {
									JSONArray honourArr = value
											.getJSONArray("Honour");
									if (honourArr != null
											&& honourArr.length() != 0) {
										contact.setHonour(honourArr.getInt(0));
									}
								}
								contacts.add(contact);
							}
						}
					} 
				} 
			} 
		} catch (Exception e) {
			e.printStackTrace();
			LogHelper.logDebug("free",
					"getUserInfoMore    :" + e.getMessage());
			// As in getUserInfoMore, an exception yields null while a non-success Result yields an
			// empty list.
			contacts = null;
		}
		return contacts;
	}

	public static int updateActTime(long uid) {
		int result = 0;
		JSONObject mJSON;
		try {
			String jsonstring = JsonCommandBuilder.buildUpdateActiveTime(uid);
			mJSON = HttpClient2.post(DomainCache.getActiveDomain().getApiUrl()
					.toString(), jsonstring);
			JsonCommandBuilder.syncServerTime(mJSON);
			JSONObject jsonTmp = mJSON.getJSONObject("Command").getJSONObject(
					"UPDATEACTTIME");
			// Returns the server Result as is, or 0 when the request or parsing fails.
			result = jsonTmp.getInt("Result");
		} catch (Exception e) {
			e.printStackTrace();
			LogHelper.logDebug("free", "updateCTime  :" + e.getMessage());
		}
		return result;
	}

	/**
	 * Maps uid to time as Integer pairs. A missing data array yields an empty map; an entry
	 * lacking uid or time stops the loop, keeping entries read before it.
	 */
	public static HashMap getUserActTimes(String[] uids) {
		HashMap usreTimes = new HashMap();
		try {
			String jsonString = JsonCommandBuilder.buildUserActTime(uids);
			JSONObject jSONObject = HttpClient2.post(DomainCache.getActiveDomain()
					.getApiUrl().toString(), jsonString);
			JsonCommandBuilder.syncServerTime(jSONObject);
			jSONObject = jSONObject.getJSONObject("Command").getJSONObject(
					"GETUSERACTTM");
			if (ProtocolParser.hasValue(jSONObject, "data")) {
				JSONArray array = jSONObject.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					JSONObject value = array.getJSONObject(i);
					usreTimes.put(value.getInt("uid"), value.getInt("time"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return usreTimes;
	}

	/**
	 * Returns the raw response stream, or null if the connection cannot be opened; the caller
	 * reads from it.
	 */
	private static InputStream openUrlStream(String urlString) {
		InputStream in = null;
		try {
			URL url = new URL(urlString);

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("User-Agent", "PacificHttpClient");
			conn.connect();
			in = conn.getInputStream();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return in;
	}

	public static BaiduMusicDetail getBaiduMusicDetail(String songId) {
		InputStream inputStream = openUrlStream("http://ting.baidu.com/data/music/links?songIds="
				+ songId);
		String inputString = "";
		try {
			// Bytes are decoded with the platform default charset. If reading fails the string
			// stays empty and the method returns null.
			inputString = new String(com.nostra13.universalimageloader.b.c_2.b(inputStream));
		} catch (Exception e3) {
			e3.printStackTrace();
		}
		if (!StringUtils.isEmpty(inputString)) {
			BaiduMusicDetail baiduMusicDetail = null;
			try {
				// A data value that is not a JSON object throws ClassCastException, caught below,
				// so null is returned.
				JSONObject mBaiduDataJSONObject = (JSONObject) ((new JSONObject(
						inputString)).get("data"));
				if (mBaiduDataJSONObject != null) {
					LogHelper.logDebug("BaiduMusicDetail",
							"mBaiduDataJSONObject " + mBaiduDataJSONObject);
					JSONArray mBaiduSongListJSONArray = mBaiduDataJSONObject
							.getJSONArray("songList");
					if (mBaiduSongListJSONArray != null
							&& mBaiduSongListJSONArray.length() > 0) {
						// Only the first song in songList is used; an empty list returns null.
						JSONObject valuesJSONObject = mBaiduSongListJSONArray
								.getJSONObject(0);
						// Created before the fields are read, so an exception while reading them
						// returns a partly filled object rather than null.
						baiduMusicDetail = new BaiduMusicDetail();
						baiduMusicDetail.setSongId(songId);
						LogHelper.logDebug("BaiduMusicDetail",
								valuesJSONObject.toString());
						if (ProtocolParser.hasValue(valuesJSONObject, "songLink")) {
							baiduMusicDetail.setSongLink(valuesJSONObject
									.getString("songLink"));
						}
						
						if (ProtocolParser.hasValue(valuesJSONObject, "songName")) {
							baiduMusicDetail.setLyricLink(valuesJSONObject
									.getString("songName"));
						}
						
						if (ProtocolParser.hasValue(valuesJSONObject, "artistName")) {
							baiduMusicDetail.setPicSmall(valuesJSONObject
									.getString("artistName"));
							
						}
						
						if (ProtocolParser.hasValue(valuesJSONObject, "songPicSmall")) {
							baiduMusicDetail.setPicBig(valuesJSONObject
									.getString("songPicSmall"));
						}
						
						if (ProtocolParser.hasValue(valuesJSONObject, "songPicBig")) {
							baiduMusicDetail.setPicPremium(valuesJSONObject
									.getString("songPicBig"));
						}
						
						if (ProtocolParser.hasValue(valuesJSONObject, "time")) {
							baiduMusicDetail.setFileSize(valuesJSONObject
									.getInt("time"));
						}
						

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return baiduMusicDetail;
		}
		return null;
	}
 
	// 获取用户信息（基本资料）
	public static HashMap<Integer, Contact> getUserInfoBase(int[] uids) {
		HashMap<Integer, Contact> contacts = new HashMap<Integer, Contact>();

		String[] reqLabels = { "BaseInfo" };

		try {
			String jsonstring = JsonCommandBuilder.writeBatchGetUsersInfoJson(
					uids, reqLabels);
			JSONObject js = HttpClient2.post(DomainCache.getActiveDomain()
					.getApiUrl().toString(), jsonstring);
			JsonCommandBuilder.syncServerTime(js);
			JSONObject tmpJson = js.getJSONObject("Command").getJSONObject(
					"GETUSERSINFO");
			int result = tmpJson.getInt("Result");
			if (result == 1) {
				JSONObject data = tmpJson.getJSONObject("Data");
				if (data.names() != null && data.names().length() != 0) {
					JSONArray usersInfo_array = data.names();
					LogHelper.logDebug("free", "  usersInfo_array   "
							+ usersInfo_array);
					for (int i = 0; i < usersInfo_array.length(); i++) {
						JSONObject value = data.getJSONObject(usersInfo_array
								.getString(i));
						if (ProtocolParser.hasValue(value, "BaseInfo")) {
							Contact contact = parseContact(
									value.getJSONObject("BaseInfo"), true);
							if (contact != null) {
								contacts.put(contact.getUid(), contact);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Returns null on any exception but an empty map when Result is not 1.
			contacts = null;
		}
		return contacts;
	}

}
