package com.mirilia.utils.json;

import android.text.TextUtils;
import android.util.Base64;
import com.mirilia.constant.CSConstants;
import com.mirilia.constant.LocationConstant;
import com.mirilia.model.contacts.Contact;
import com.mirilia.model.contacts.FacebookInfo;
import com.mirilia.model.contacts.RegisterFacebookInfo;
import com.mirilia.model.feed.Feed;
import com.mirilia.utils.text.DateUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.views.common.util.ByteArrayTransformer;
import com.mirilia.webservice.FeedWebService;
import com.session.codec.SessionCodec;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each builder returns one request as compact JSON: head fields at the top level, plus a "Command"
 * object whose keys name the server commands to run. A JSONException is only printed, so the
 * caller then gets whatever was put before the failure, never null.
 */
public class JsonCommandBuilder {
	/**
	 * 协议号
	 */
	public static final String PROTOCOL_KEY = "Protocol";
	/**
	 * 版本号
	 */
	public static final String VERSION_KEY = "Version";
	/**
	 * 命令码
	 */
	public static final String COMMAND_NUM_KEY = "CommandNum";
	/**
	 *  命令序列
	 */
	public static final String CMD_NUM_KEY = "cmdnum";

	public static String buildLoginWithSocial(String userId, String password, long weiboUid, long facebookUid, String wToken , String checkCode , int resId, String dynamicCode,
											  String type, RegisterFacebookInfo registerFacebookInfo) {
		JSONObject object = new JSONObject();
		try {
			object.put(PROTOCOL_KEY, "11");
			object.put(VERSION_KEY, CSConstants.versionCode);
			object.put("System", "Android");
			// Four commands are put under Command below: LOGIN, CHECKFRIENDEXIST, GETCONFIG and
			// GETMODCONFIG.
			object.put(COMMAND_NUM_KEY, "4");
			object.put("SessionId", CSConstants.sessionId);

			// The location keys appear only once a GPS fix is stored. Without one, the request
			// carries no Country, City, Lat or Lng at all.
			if (LocationConstant.sGpsLocation != null) {
				object.put("Country", LocationConstant.sGpsLocation.getCountry());
				object.put("City", LocationConstant.sGpsLocation.getCity());
				object.put("Lat", LocationConstant.sGpsLocation.getLat());
				object.put("Lng", LocationConstant.sGpsLocation.getLng());
			}

			// Only "***" or an empty string is logged, never the session id itself.
			LogHelper.error("JsonParse", "setHead  HEAD_SESSIONIDCODE  :" + (TextUtils.isEmpty(CSConstants.sessionId) ? "" : "***"));

			object.put("Language", CSConstants.defaultLanguage);

			JSONObject login = new JSONObject();
			// Base64.DEFAULT wraps output every 76 chars and ends it with a newline, so stripping
			// "\n" keeps the value on one line. For example, 3 bytes give 4 chars plus "\n", and
			// 60 bytes give 80 chars with a break after the 76th. The output is ASCII, so the
			// default charset of new String does not change it.
			String encodedUserId = new String(Base64.encode(ByteArrayTransformer.toBytes(userId), Base64.DEFAULT)).replaceAll("\n", "");
			login.put("UserId", encodedUserId);

			login.put("LoginId", userId);

			// org.json drops a key when its value is null, so a null password, type or token is
			// simply absent rather than sent as null.
			login.put("Password", password);
			login.put("ResId", resId);

			login.put("Type", type);
			// TextUtils.isEmpty is true for both null and "", so the key is left out in either
			// case.
			if(!TextUtils.isEmpty(checkCode)){
				login.put("CheckCode", checkCode);
			}

			if (!TextUtils.isEmpty(dynamicCode)) {
				login.put("DynamicCode", dynamicCode);
			}

			// Both uids go as decimal strings, so 0 is still sent, as "0".
			login.put("WeiboUid",String.valueOf(weiboUid));
			
			login.put("FacebookUid",String.valueOf(facebookUid));

			//extra info
			login.put("LastName",registerFacebookInfo.getAccountId());
			login.put("HeadPic",registerFacebookInfo.getAccessToken());

			login.put("Sex", registerFacebookInfo.getNickname());
			login.put("Birthday", registerFacebookInfo.getAvatarUrl());
			login.put("FirstName", registerFacebookInfo.getSessionId());

			// FacebookInfo is sent as a JSON string inside LOGIN, not as a nested object. It is
			// left out when either the info or its JSON form is null.
			FacebookInfo socialInfo = registerFacebookInfo.getFacebookInfo();
			if (socialInfo != null) {
				JSONObject info = socialInfo.toJSONObject();
				if (info != null) {
					String value = info.toString();
					login.put("FacebookInfo", value);
				}
			}

			login.put("WToken", wToken);

			JSONObject command = new JSONObject();
			command.put("LOGIN", login);

			JSONObject checkFriendExist = new JSONObject();
			// CHECKFRIENDEXIST goes with a fixed Uid of 0 in every login request.
			checkFriendExist.put("Uid", 0);
			command.put("CHECKFRIENDEXIST", checkFriendExist);

			JSONObject messageConfig = new JSONObject();
			// The config is requested in the default language at version "1", the same as
			// buildMessageConfig.
			messageConfig.put("Lag", CSConstants.defaultLanguage);
			messageConfig.put("Ver", "1");
			command.put("GETCONFIG", messageConfig);

			// GETMODCONFIG takes no parameters, so an empty object is sent as its body.
			command.put("GETMODCONFIG", new JSONObject());		
			
			object.put("Command", command);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	public static String buildLoginBasic(String userId, String password, String wToken, int resId, String dynamicCode, String type) {
		JSONObject object = new JSONObject();
		try {
			object.put(PROTOCOL_KEY, "11");
			object.put(VERSION_KEY, CSConstants.versionCode);
			object.put("System", "Android");
			object.put(COMMAND_NUM_KEY, "4");
			object.put("SessionId", CSConstants.sessionId);

			if (LocationConstant.sGpsLocation != null) {
				object.put("Country", LocationConstant.sGpsLocation.getCountry());
				object.put("City", LocationConstant.sGpsLocation.getCity());
				object.put("Lat", LocationConstant.sGpsLocation.getLat());
				object.put("Lng", LocationConstant.sGpsLocation.getLng());
			}
			
			object.put("Language", CSConstants.defaultLanguage);

			JSONObject login = new JSONObject();
			// Same one-line Base64 of the user id as in the social login; the plain id goes under
			// LastName instead of LoginId.
			String encodedUserId = new String(Base64.encode(ByteArrayTransformer.toBytes(userId), Base64.DEFAULT)).replaceAll("\n", "");
			login.put("UserId", encodedUserId);

			login.put("Password", password);
			login.put("ResId", resId);

			login.put("Type", type);

			if (!TextUtils.isEmpty(dynamicCode)) {
				login.put("DynamicCode", dynamicCode);
			}

			login.put("LastName", userId);
			login.put("WToken", wToken);

			JSONObject command = new JSONObject();
			command.put("LOGIN", login);

			JSONObject checkFriendExist = new JSONObject();
			checkFriendExist.put("Uid", 0);
			command.put("CHECKFRIENDEXIST", checkFriendExist);

			JSONObject messageConfig = new JSONObject();
			messageConfig.put("Lag", CSConstants.defaultLanguage);
			messageConfig.put("Ver", "1");
			command.put("GETCONFIG", messageConfig);
			// Empty body: GETMODCONFIG takes no parameters.
			command.put("GETMODCONFIG", new JSONObject());
			object.put("Command", command);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	public static String buildNotificationList(int userId, String lastNotificationId) {
		JSONObject object = new JSONObject();
		try {
			putCommonHead(object);
			JSONObject commandJson = new JSONObject();
			// The child object is attached before it is filled. JSONObject keeps the reference, so
			// the later puts still reach the output.
			object.put("Command", commandJson);
			JSONObject notificationListJson = new JSONObject();

			commandJson.put("GETNOTIFICTIONLIST", notificationListJson);
			notificationListJson.put("Uid", userId);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	public static String buildDomainList() {
		JSONObject object = new JSONObject();
		try {
			putCommonHead(object);
			JSONObject commandJson = new JSONObject();
			object.put("Command", commandJson);

			JSONObject domainJson = new JSONObject();
			commandJson.put("GETDOMAINLISTBETA", domainJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	public static String buildFriendList(int userId, String code, int rows) {

		JSONObject object = new JSONObject();
		try {
			putCommonHead(object);
			JSONObject commandJson = new JSONObject();
			object.put("Command", commandJson);

			JSONObject sessionJson = new JSONObject();
			commandJson.put("GETFRIENDLISTSIMPLE", sessionJson);
			sessionJson.put("Uid", userId);
			sessionJson.put("Code", code);
			sessionJson.put("Rows", rows);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	public static String buildFansList(int userId, String code, int rows) {
		JSONObject object = new JSONObject();
		try {
			putCommonHead(object);

			JSONObject commandJson = new JSONObject();
			object.put("Command", commandJson);

			JSONObject sessionJson = new JSONObject();
			commandJson.put("GETFANSLISTSIMPLE", sessionJson);
			sessionJson.put("Uid", userId);
			sessionJson.put("Code", code);
			sessionJson.put("Rows", rows);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	/**
	 * Uses the same GETFRIENDLISTSIMPLE command as buildFriendList, but selects by ChangeTime
	 * instead of Code and Rows.
	 */
	public static String buildFriendListSinceTime(int userId, long changeTime) {

		JSONObject object = new JSONObject();
		try {
			putCommonHead(object);

			JSONObject commandJson = new JSONObject();
			object.put("Command", commandJson);

			JSONObject sessionJson = new JSONObject();
			commandJson.put("GETFRIENDLISTSIMPLE", sessionJson);
			sessionJson.put("ChangeTime", changeTime);
			sessionJson.put("Uid", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}
	
	public static String buildUserInfo(int uid,String fFeedTime){
		JSONObject object = new JSONObject();
		try {
			object.put(PROTOCOL_KEY, "11");
			object.put(VERSION_KEY, CSConstants.versionCode);
			object.put("System", "Android");
			// Three commands are put under Command below: GETUSERINFO_BETA, GETFOOTPRINT and
			// GETUSERSINFO.
			object.put(COMMAND_NUM_KEY, "3");
			object.put("SessionId", CSConstants.sessionId);
			
			if (LocationConstant.sGpsLocation != null) {
				object.put("Country", LocationConstant.sGpsLocation.getCountry());
				object.put("City", LocationConstant.sGpsLocation.getCity());
				object.put("Lat", LocationConstant.sGpsLocation.getLat());
				object.put("Lng", LocationConstant.sGpsLocation.getLng());
			}
			
			object.put("Language", CSConstants.defaultLanguage);
			// SessionCode is derived from the logged-in contact's uid, not from the uid being
			// looked up. With no contact, or uid 0, an empty string is sent so the key is still
			// present.
			if(CSConstants.contact != null && CSConstants.contact.getUid() != 0){
				int uid_local = CSConstants.contact.getUid();
				String code = SessionCodec.encode(String.valueOf(uid_local));
				object.put("SessionCode", code);
			}else{
				object.put("SessionCode", "");
			}
			JSONObject commandJson = new JSONObject();
			object.put("Command", commandJson);

			JSONObject sessionJson = new JSONObject();
			sessionJson.put("Uid", uid);
			commandJson.put("GETUSERINFO_BETA",sessionJson);
			
			JSONObject sessionJson2 = new JSONObject();
			sessionJson2.put("Uid", uid);
			commandJson.put("GETFOOTPRINT",sessionJson2);
			
			// GETUSERSINFO takes a list of uids and a list of field groups. Here both are built
			// for one user, asking for LineInfo and AddrInfo.
			JSONObject sessionJson3 = new JSONObject();
			JSONArray uid2 = new JSONArray();
			uid2.put(uid);
			
			JSONArray Fields = new JSONArray();
			Fields.put("LineInfo");
			Fields.put("AddrInfo");

			sessionJson3.put("Uids", uid2);
			sessionJson3.put("Fields", Fields);
			commandJson.put("GETUSERSINFO",sessionJson3);
		} catch (JSONException e) {
			LogHelper.debug("JsonParse", "writeEditFriendBetaJSONStr " + e.getMessage());
			e.printStackTrace();
		}
		return object.toString();
	}

	public static String buildUserLineInfo(int uid){
		JSONObject object = new JSONObject();
		try {
			object.put(PROTOCOL_KEY, "11");
			object.put(VERSION_KEY, CSConstants.versionCode);
			object.put("System", "Android");
			object.put(COMMAND_NUM_KEY, "2");
			object.put("SessionId", CSConstants.sessionId);

			if (LocationConstant.sGpsLocation != null) {
				object.put("Country", LocationConstant.sGpsLocation.getCountry());
				object.put("City", LocationConstant.sGpsLocation.getCity());
				object.put("Lat", LocationConstant.sGpsLocation.getLat());
				object.put("Lng", LocationConstant.sGpsLocation.getLng());
			}

			object.put("Language", CSConstants.defaultLanguage);
			// SessionCode comes from the logged-in contact, with "" as the fallback, as in
			// buildUserInfo.
			if(CSConstants.contact != null && CSConstants.contact.getUid() != 0){
				int uid_local = CSConstants.contact.getUid();
				String code = SessionCodec.encode(String.valueOf(uid_local));
				object.put("SessionCode", code);
			}else{
				object.put("SessionCode", "");
			}
			JSONObject commandJson = new JSONObject();
			object.put("Command", commandJson);

			// Only the LineInfo group is requested for the single uid.
			JSONObject sessionJson2 = new JSONObject();
			JSONArray uid2 = new JSONArray();
			uid2.put(uid);
			JSONArray Fields = new JSONArray();
			Fields.put("LineInfo");
			sessionJson2.put("Uids", uid2);
			sessionJson2.put("Fields", Fields);
			commandJson.put("GETUSERSINFO",sessionJson2);

		} catch (JSONException e) {
			LogHelper.debug("JsonParse", "writeEditFriendBetaJSONStr " + e.getMessage());
			e.printStackTrace();
		}
		return object.toString();
	}
	
	public static String buildUserHonourInfo(int uid){
		JSONObject object = new JSONObject();
		try {
			object.put(PROTOCOL_KEY, "11");
			object.put(VERSION_KEY, CSConstants.versionCode);
			object.put("System", "Android");
			// Three commands are put under Command below: GETVISITEDNUM, GETFOOTPRINT and
			// GETUSERSINFO.
			object.put(COMMAND_NUM_KEY, "3");
			object.put("SessionId", CSConstants.sessionId);

			if (LocationConstant.sGpsLocation != null) {
				object.put("Country", LocationConstant.sGpsLocation.getCountry());
				object.put("City", LocationConstant.sGpsLocation.getCity());
				object.put("Lat", LocationConstant.sGpsLocation.getLat());
				object.put("Lng", LocationConstant.sGpsLocation.getLng());
			}
			
			LogHelper.error("JsonParse", "setHead  HEAD_SESSIONIDCODE  :" + (TextUtils.isEmpty(CSConstants.sessionId) ? "" : "***"));

			object.put("Language", CSConstants.defaultLanguage);
			// SessionCode comes from the logged-in contact, with "" as the fallback, as in
			// buildUserInfo.
			if(CSConstants.contact != null && CSConstants.contact.getUid() != 0){
				int uid_local = CSConstants.contact.getUid();
				String code = SessionCodec.encode(String.valueOf(uid_local));
				object.put("SessionCode", code);
			}else{
				object.put("SessionCode", "");
			}
			JSONObject commandJson = new JSONObject();
			object.put("Command", commandJson);

			JSONObject sessionJson = new JSONObject();
			sessionJson.put("Uid", uid);
			commandJson.put("GETVISITEDNUM",sessionJson);
			
			JSONObject sessionJson2 = new JSONObject();
			sessionJson2.put("Uid", uid);
			commandJson.put("GETFOOTPRINT",sessionJson2);
			
			// Same GETUSERSINFO shape, asking only for the Honour and WeekInfo groups for the
			// single uid.
			JSONObject sessionJson3 = new JSONObject();
			JSONArray uid2 = new JSONArray();
			uid2.put(uid);
			
			JSONArray Fields = new JSONArray();
			Fields.put("Honour");
			Fields.put("WeekInfo");

			sessionJson3.put("Uids", uid2);
			sessionJson3.put("Fields", Fields);
			commandJson.put("GETUSERSINFO",sessionJson3);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	public static String buildLastVisitors(int uid, int len, long time){
		JSONObject object = new JSONObject();
		try {
			putCommonHead(object);
			JSONObject commandJson = new JSONObject();
			object.put("Command", commandJson);

			JSONObject sessionJson = new JSONObject();
			sessionJson.put("Uid", uid);
			sessionJson.put("Len", 20);
			sessionJson.put("Time", time);
			commandJson.put("GETLASTVISITERS",sessionJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}
	
	public static String buildMessageConfig() {
		JSONObject object = new JSONObject();
		try {
			putCommonHead(object);
			JSONObject commandJson = new JSONObject();
			object.put("Command", commandJson);

			// GetMessageConfig
			JSONObject getMessageConfigJson = new JSONObject();
			getMessageConfigJson.put("Lag", CSConstants.defaultLanguage);
			getMessageConfigJson.put("Ver", "1");
			commandJson.put("GETCONFIG", getMessageConfigJson);

		} catch (JSONException e) {
			LogHelper.debug("JsonParse", "writeGetMessageConfigJSONStr " + e.getMessage());
			e.printStackTrace();
		}

		return object.toString();
	}
	
	public static String buildPushFriends(int uid) {
		JSONObject object = new JSONObject();
		try {
			putCommonHead(object);

			JSONObject commandJson = new JSONObject();
			object.put("Command", commandJson);

			// PUSHFRIENDS
			JSONObject GETPUSHFRIENDSJson = new JSONObject();
			GETPUSHFRIENDSJson.put("Uid", uid);
			commandJson.put("PUSHFRIENDS", GETPUSHFRIENDSJson);

		} catch (JSONException e) {
			LogHelper.debug("JsonParse", "writeGetPushFriendsJSONStr " + e.getMessage());
			e.printStackTrace();
		}

		return object.toString();
	}
	
	public static String buildEditUserInfo(Contact contact){
		JSONObject object = new JSONObject();
		try {
			putCommonHead(object);
			
			JSONObject commandJson = new JSONObject();
			object.put("Command", commandJson);

			JSONObject sessionJson = new JSONObject();
			// Attached before its fields are set; later puts still show up because the parent
			// holds the same object.
			commandJson.put("EDITUSERINFO_BETA",sessionJson);
			
			sessionJson.put("Uid", contact.getUid());
			sessionJson.put("FirstName", contact.getFirstName());
			sessionJson.put("LastName", contact.getLastName());
			sessionJson.put("HeadPic", contact.getHeadPic());
			sessionJson.put("Initialization", 1);
			// The birth date is sent in dash-separated form from DateUtils, not as a raw date
			// object.
			sessionJson.put("Birthday",  DateUtils.formatDashDate(contact.getBirthDate()));
			sessionJson.put("Sex", contact.getGender());
			sessionJson.put("Job", contact.getEmployment());
			sessionJson.put("Sign", contact.getDescription());
			sessionJson.put("School", contact.getSchool());
			sessionJson.put("Marriage", contact.getAffectionState());
			sessionJson.put("Pet", contact.getPetState());
			sessionJson.put("Eat", contact.getDietaryState());
			sessionJson.put("Smoke", contact.getSmokeState());
			sessionJson.put("Religion", contact.getReligionState());
			sessionJson.put("Educ", contact.getEducationState());
			sessionJson.put("LookingFor", contact.getLookingforState());

			// As in login, FacebookInfo goes as a string holding JSON. Only the info itself is
			// checked for null here.
			if(contact.getFacebookInfo() != null){
				String value = contact.getFacebookInfo().toJSONObject().toString();
				sessionJson.put("FacebookInfo", value);
			}
		} catch (JSONException e) {
			LogHelper.debug("JsonParse", "writeEditFriendBetaJSONStr " + e.getMessage());
			e.printStackTrace();
		}
		return object.toString();
	}

	
	public static String buildEditBackground(int uid,String hpBackground){
		JSONObject object = new JSONObject();
		try {
			putCommonHead(object);
			JSONObject commandJson = new JSONObject();
			object.put("Command", commandJson);

			JSONObject sessionJson = new JSONObject();
			commandJson.put("EDITUSERINFO_BETA",sessionJson);
			
			sessionJson.put("Uid", uid);
			sessionJson.put("HBackGround", hpBackground);
			sessionJson.put("Initialization", 1);
			
		} catch (JSONException e) {
			LogHelper.debug("JsonParse", "writeEditFriendBetaJSONStr " + e.getMessage());
			e.printStackTrace();
		}
		return object.toString();
	}
	
    public static String buildHeaders(long uid){
		JSONObject object = new JSONObject();
		try {
			putCommonHead(object);
			JSONObject commandJson = new JSONObject();
			object.put("Command", commandJson);

			JSONObject sessionJson = new JSONObject();
			commandJson.put("GETHEADERS",sessionJson);
			
			sessionJson.put("Uid", uid);
		} catch (JSONException e) {
			LogHelper.debug("JsonParse", "writeBindAccountBetaJSONStr " + e.getMessage());
			e.printStackTrace();
		}
		return object.toString();
    }

    /**
     *  Feed 和 header 同时修改
     *  修改用户基本信息
     *  添加至朋友圈
     *  用户头像
     */
    public static String buildChangeHeadPicAndFeed(String headPic,Feed feed,String feedTimeFormat){
		JSONObject object = new JSONObject();
		try {
			object.put(PROTOCOL_KEY, "11");
			object.put(VERSION_KEY, CSConstants.versionCode);
			object.put("System", "Android");
			// Three commands go under Command: ADDHEADERS, EDITUSERINFO_BETA and ADDFEED. This
			// head sets no Language and no SessionCode.
			object.put(COMMAND_NUM_KEY, "3");
			object.put("SessionId", CSConstants.sessionId);
			
			if (LocationConstant.sGpsLocation != null) {
				object.put("Country", LocationConstant.sGpsLocation.getCountry());
				object.put("City", LocationConstant.sGpsLocation.getCity());
				object.put("Lat", LocationConstant.sGpsLocation.getLat());
				object.put("Lng", LocationConstant.sGpsLocation.getLng());
			}
			
			JSONObject changeHeadPicJson = new JSONObject();
			changeHeadPicJson.put("Uid", feed.getSourceType());
			changeHeadPicJson.put("HeadPic", headPic);
			changeHeadPicJson.put("Initialization", 1);
				
			//添加数据到朋友圈
			JSONObject feedJson = new JSONObject();
			feedJson.put("Uid", feed.getSourceType());
			// The source id is Base64'd and stripped of newlines the same way as UserId in the
			// login builders.
			feedJson.put("UserId", new String(Base64.encode(ByteArrayTransformer.toBytes(feed.getSourceId()), Base64.DEFAULT)).replaceAll("\n", ""));
			// DateLine is the time this request is built, formatted with the caller's pattern, not
			// a time taken from the feed.
			feedJson.put("DateLine", DateUtils.formatWithPattern(DateUtils.now(),feedTimeFormat));
			feedJson.put("Message",feed.getSourceName());
			feedJson.put("Location",feed.getExtraInfo());
			feedJson.put("District",feed.getImageUrl());
			String str = FeedWebService.joinPicNames(feed.getPictureUrls());
			feedJson.put("PicNames",str);
			feedJson.put("Type","head");
			
			JSONObject addFeedJsonObject = new JSONObject();
			addFeedJsonObject.put("Feed", feedJson);
					
			
			// The new head picture is sent as a one-element Headers array.
			JSONObject headerJson = new JSONObject();
			JSONArray header = new JSONArray();
			header.put(headPic);
			headerJson.put("Uid", feed.getSourceType());
			headerJson.put("Headers", header);
			
			JSONObject command = new JSONObject();
			command.put("ADDHEADERS", headerJson);
			command.put("EDITUSERINFO_BETA", changeHeadPicJson);
			command.put("ADDFEED",addFeedJsonObject);
			object.put("Command", command);
			
		} catch (JSONException e) {
			LogHelper.debug("JsonParse", "changeHeadPicAndPushFeedResult " + e.getMessage());
			e.printStackTrace();
		}
		// only the command part is logged, the head carries the session id
		LogHelper.debug("writeChangeHeadPicAndPushFeed", String.valueOf(object.opt("Command")));
		return object.toString();   	
    }
    
    /**
     * 批量获取朋友圈数据
     */
    public static String buildFeedList(int uid,String lastedTime,int lastedFid,int earliestFid,int rows,int atme,int fuid,List<Long> flags){
		JSONObject object = new JSONObject();
		try {
			object.put(PROTOCOL_KEY, "11");
			object.put(VERSION_KEY, CSConstants.versionCode);
			object.put("System", "Android");
			object.put(COMMAND_NUM_KEY, "1");
			object.put("SessionId", CSConstants.sessionId);
			
			if (LocationConstant.sGpsLocation != null) {
				object.put("Country", LocationConstant.sGpsLocation.getCountry());
				object.put("City", LocationConstant.sGpsLocation.getCity());
				object.put("Lat", LocationConstant.sGpsLocation.getLat());
				object.put("Lng", LocationConstant.sGpsLocation.getLng());
			}
			
			JSONObject feedListJson = new JSONObject();
			feedListJson.put("Uid", uid);
			feedListJson.put("Rows", rows);
			feedListJson.put("StartId", lastedFid);
			// ChangeTime is passed through as the caller's string, unparsed.
			feedListJson.put("ChangeTime",lastedTime);
			feedListJson.put("EndId",earliestFid);
			feedListJson.put("AtMe",atme);
			feedListJson.put("Fuid",fuid);
					
			JSONObject command = new JSONObject();
			command.put("GETFEEDLISTBETA", feedListJson);
			object.put("Command", command);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
    }
    
    public static String buildLogout(long uid, String resId) {
		JSONObject object = new JSONObject();
		try {
			putCommonHead(object);
			JSONObject commandJson = new JSONObject();
			object.put("Command", commandJson);

			// LogOut
			JSONObject logOutJson = new JSONObject();
			// LOGOUT is attached first and filled afterwards; the shared reference keeps Uid and
			// ResId in the output.
			commandJson.put("LOGOUT", logOutJson);
			logOutJson.put("Uid", uid);
			logOutJson.put("ResId", resId);
		} catch (JSONException e) {
			LogHelper.debug("JsonParse", "writeLogOutJSONStr " + e.getMessage());
			e.printStackTrace();
		}
		return object.toString();
	}
    
    public static String buildUpdateActiveTime(long uid) {
		JSONObject object = new JSONObject();
		try {
			putCommonHead(object);
			JSONObject commandJson = new JSONObject();
			object.put("Command", commandJson);

			// UpdateActiveTime
			JSONObject updateActiveTime = new JSONObject();
			commandJson.put("UPDATEACTTIME", updateActiveTime);
			updateActiveTime.put("Uid", uid);
		} catch (JSONException e) {
			LogHelper.debug("JsonParse", "writeUpdateCTimeJSONStr " + e.getMessage());
			e.printStackTrace();
		}
		return object.toString();
	}
    
    public static String buildSetLocation(long uid, float lat, float lng, String city, String country){
		JSONObject object = new JSONObject();
		try {
			putCommonHead(object);
			
			JSONObject commandJson = new JSONObject();
			object.put("Command", commandJson);

			// SetUserLocation
			JSONObject updateActiveTime = new JSONObject();
			commandJson.put("SETUSERLOCATION", updateActiveTime);
			updateActiveTime.put("Uid", uid);
			// The floats widen to double. A NaN or infinite value makes JSONObject throw, which
			// leaves SETUSERLOCATION without Lat, Lng, City and Country.
			updateActiveTime.put("Lat", lat);
			updateActiveTime.put("Lng", lng);
			updateActiveTime.put("City", city);
			updateActiveTime.put("Country", country);
		} catch (JSONException e) {
			LogHelper.debug("JsonParse", "writeSetLocationJSONStr " + e.getMessage());
			e.printStackTrace();
		}
		return object.toString();
	}
}
