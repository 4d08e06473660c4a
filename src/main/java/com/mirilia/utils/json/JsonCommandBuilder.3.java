package com.mirilia.utils.json;

import android.content.Context;
import android.util.Base64;
import com.mirilia.application.AppApplication;
import com.mirilia.constant.CSConstants;
import com.mirilia.constant.LocationConstant;
import com.mirilia.model.contacts.Contact;
import com.mirilia.model.feed.Comment;
import com.mirilia.model.jsonentity.CodeLabel;
import com.mirilia.utils.UpdateObject;
import com.mirilia.views.common.util.ByteArrayTransformer;
import com.mirilia.webservice.AccountWebService;
import com.mirilia.api.HttpClient2;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.DateUtils;
import com.codec.session.SessionCodec;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonCommandBuilder {
	
	public static final String VERSION_KEY = "Version";
	public static final String COMMAND_NUM_KEY = "CommandNum";
	public static final String SYSTEM_KEY = "System";
	public static final String PROTOCOL_KEY = "Protocol";
	public static final String DEFAULT_COMMAND_NUM = "1";
	public static final String PLATFORM_ANDROID = "Android";
	
	/**
	 * Writes the head that every request in this class carries. Returns true once all keys are
	 * written, or false if a JSONException stopped it partway. The writers below ignore the
	 * result, so after a failure they still build and send the body under a partial head.
	 */
	public static boolean putCommonHead(JSONObject paramJSONObject) {
		try{
			paramJSONObject.put(PROTOCOL_KEY, "11");
			paramJSONObject.put(VERSION_KEY, CSConstants.versionCode);
			paramJSONObject.put(SYSTEM_KEY, PLATFORM_ANDROID);
			paramJSONObject.put(COMMAND_NUM_KEY, DEFAULT_COMMAND_NUM);
			paramJSONObject.put("SessionId", CSConstants.sessionId);
			// The four GPS keys appear only when a fix exists. Without one they are left out, not
			// sent empty.
			if (LocationConstant.sGpsLocation != null){
				paramJSONObject.put("Country", LocationConstant.sGpsLocation.getCountry());
				paramJSONObject.put("City", LocationConstant.sGpsLocation.getCity());
				paramJSONObject.put("Lat", LocationConstant.sGpsLocation.getLat());
				paramJSONObject.put("Lng", LocationConstant.sGpsLocation.getLng());
			}
			// The Set* keys come from the location the user chose and are independent of GPS, so
			// both groups can appear together.
			if (LocationConstant.sUserLocation != null) {
				paramJSONObject.put("SetCountry", LocationConstant.sUserLocation.getCountry());
				paramJSONObject.put("SetCity", LocationConstant.sUserLocation.getCity());
				paramJSONObject.put("SetLat", LocationConstant.sUserLocation.getLat());
				paramJSONObject.put("SetLng",  LocationConstant.sUserLocation.getLng());
			}
			paramJSONObject.put("Language", CSConstants.defaultLanguage);
			// A uid of 0 counts the same as no contact. In both cases SessionCode is sent as an
			// empty string, so the key is always present.
			if (CSConstants.contact != null && CSConstants.contact.getUid()!=0 ) {
				paramJSONObject.put("SessionCode", SessionCodec.encode(String.valueOf(CSConstants.contact.getUid())));
			} else {
				LogHelper.logError("JsonParse", "CSConstants.contact==null  ");
				paramJSONObject.put("SessionCode","");
			}
			return true;
		}catch (JSONException localJSONException){
			localJSONException.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Same head as putCommonHead, except SessionId is always empty and the Set* user-location keys
	 * are never written. SessionCode comes from the address book doc's uid instead of
	 * CSConstants.contact, and a uid of 0 is still encoded here. Errors are only logged, and
	 * nothing is returned to show them.
	 */
	public static void putCommonHeadWithoutSession(JSONObject paramJSONObject) {
		try {
			paramJSONObject.put(PROTOCOL_KEY, "11");
			paramJSONObject.put(VERSION_KEY, CSConstants.versionCode);
			paramJSONObject.put(SYSTEM_KEY, PLATFORM_ANDROID);
			paramJSONObject.put(COMMAND_NUM_KEY, DEFAULT_COMMAND_NUM);

			paramJSONObject.put("SessionId", "");
			if (LocationConstant.sGpsLocation != null){
				paramJSONObject.put("Country", LocationConstant.sGpsLocation.getCountry());
				paramJSONObject.put("City", LocationConstant.sGpsLocation.getCity());
				paramJSONObject.put("Lat", LocationConstant.sGpsLocation.getLat());
				paramJSONObject.put("Lng", LocationConstant.sGpsLocation.getLng());
			}
			paramJSONObject.put("Language", CSConstants.defaultLanguage);
			if(AppApplication.getInstance(null).getAddressBookDoc() !=null){
				paramJSONObject.put("SessionCode", SessionCodec.encode(String.valueOf(AppApplication.getInstance(null).getAddressBookDoc().getUid())));
			}else{
				paramJSONObject.put("SessionCode", "");
			}

		} catch (JSONException localJSONException) {
			localJSONException.printStackTrace();
		}
	}
	
	/**
	 * The server marks an expired session by sending SessionId as 0. Only a SessionId that is
	 * present and equal to 0 counts, so a missing key returns false. A non-numeric SessionId makes
	 * getInt throw to the caller. On expiry the address book doc's session is reset before
	 * returning true.
	 */
	public static boolean checkSessionExpired(JSONObject paramJSONObject) throws Exception{
		
		if (ProtocolParser.hasValue(paramJSONObject, "SessionId") && paramJSONObject.getInt("SessionId") == 0) {
			LogHelper.logError("JsonParse", "getHead   "+paramJSONObject.getInt("SessionId"));
			AppApplication.getInstance(null).getAddressBookDoc().resetSession();
			return true;
		}
		return false;
	}
	
	/**
	 * Returns null if Command or CHANGELINKERTOFRIEND is missing, because the exception comes
	 * before the CodeLabel is created. If Result is read but Status is missing, the label is
	 * already set and the code is left unset.
	 */
	public static CodeLabel parseChangeLinkerToFriend(JSONObject jsonObject){
		CodeLabel codeLabel = null;
		try {
			// Time sync runs before the command is read, so it still happens when the command part
			// is absent.
			syncServerTime(jsonObject); 
			JSONObject cmdJO = jsonObject.getJSONObject("Command");
			JSONObject _child = cmdJO.getJSONObject("CHANGELINKERTOFRIEND");

			codeLabel=new CodeLabel();
			String result=_child.getString("Result");
			// Only the string "1" counts as SUCCESS; any other Result value gives FAIL.
			if (result!=null && "1".equals(result)) {
				codeLabel.setLabel("SUCCESS");
			}else {
				codeLabel.setLabel("FAIL");
			}
			codeLabel.setCode(_child.getInt("Status"));
		} catch (JSONException e) {
			LogHelper.logDebug("JsonParse","getResultChangeLinkerToFriend:"+ e.toString());
     		e.printStackTrace();
		} catch (Exception e) {
			LogHelper.logDebug("JsonParse","getResultChangeLinkerToFriend:"+ e.toString());
			e.printStackTrace();
		}
		return codeLabel;
	}
	/**
	 * Sends an empty GETCHECKCODE body under the common head.
	 */
	public static String buildGetCheckCode(String paramString) {
		JSONObject localObject1 = new JSONObject();
		try{
			putCommonHead(localObject1);
			JSONObject localObject2 = new JSONObject();
			localObject1.put("Command", localObject2);
			JSONObject localObject3 = new JSONObject();
			localObject2.put("GETCHECKCODE", localObject3);
		}
		catch(JSONException localJSONException){
			localJSONException.printStackTrace();
		}
		return localObject1.toString();
	}
	


	/**
	 * Every writer here produces {head..., "Command": {NAME: {body}}} and returns the string even
	 * after a JSONException, so a partly built request can be returned. Only JSONException is
	 * caught, so any other runtime exception reaches the caller.
	 */
	public static String writeDeleteFriendsBetaJson(int uid, int[] UIDs)
	{
		JSONObject localJSONObject1 = new JSONObject();
		try {
			putCommonHead(localJSONObject1);
			JSONObject localJSONObject2 = new JSONObject();
			localJSONObject1.put("Command", localJSONObject2);
			JSONObject localJSONObject3 = new JSONObject();
			localJSONObject2.put("DELETEFRIENDS_BETA", localJSONObject3);

			JSONArray fid = new JSONArray();
			// Ids keep the array's order. An empty array still sends "FriendList": []. A null
			// array throws NullPointerException to the caller, because only JSONException is
			// caught.
			for (int i = 0; i < UIDs.length; i++) {
				fid.put(UIDs[i]);
			}
			localJSONObject3.put("FriendList", fid);
			localJSONObject3.put("Uid", uid);
		} catch (JSONException e) {
			LogHelper.logDebug("JsonParse", "writeDeleteFriendBetaJSONStr" + e.getMessage());
			e.printStackTrace();
		}
		return localJSONObject1.toString();	
	}


	public static String writeAddBlacklistJson(int uid, int[] tuid)
	{
		JSONObject localJSONObject1 = new JSONObject();
		try {
			putCommonHead(localJSONObject1);
			JSONObject localJSONObject2 = new JSONObject();
			localJSONObject1.put("Command", localJSONObject2);
			JSONObject localJSONObject3 = new JSONObject();
			localJSONObject2.put("ADDBLACKLIST", localJSONObject3);

			JSONArray fid = new JSONArray();
			// As with FriendList, an empty array is still sent as an empty TUids list.
			for (int i = 0; i < tuid.length; i++) {
				fid.put(tuid[i]);
			}
			localJSONObject3.put("TUids", fid);
			localJSONObject3.put("Uid", uid);
		} catch (JSONException e) {
			LogHelper.logDebug("JsonParse", "writeDeleteFriendBetaJSONStr" + e.getMessage());
			e.printStackTrace();
		}
		return localJSONObject1.toString();	
	}


	public static String writeReportJson(int uid,int joinuid,long targetid,int type,int accusedUid)
	{
		JSONObject localJSONObject1 = new JSONObject();
		try {
			putCommonHead(localJSONObject1);
			JSONObject localJSONObject2 = new JSONObject();
			localJSONObject1.put("Command", localJSONObject2);
			JSONObject localJSONObject3 = new JSONObject();
			localJSONObject2.put("USERREPORT", localJSONObject3);

			localJSONObject3.put("Uid", uid);
			localJSONObject3.put("Type", joinuid);
			localJSONObject3.put("TargetId", targetid);
			localJSONObject3.put("Reason", type);
			localJSONObject3.put("AccusedUid", accusedUid);
		} catch (JSONException e) {
			LogHelper.logDebug("JsonParse", "writeReportJSONStr" + e.getMessage());
			e.printStackTrace();
		}
		return localJSONObject1.toString();	
	}



	public static String writeDelBlacklistJson(int uid, int[] tuid)
	{
		JSONObject localJSONObject1 = new JSONObject();
		try {
			putCommonHead(localJSONObject1);
			JSONObject localJSONObject2 = new JSONObject();
			localJSONObject1.put("Command", localJSONObject2);
			JSONObject localJSONObject3 = new JSONObject();
			localJSONObject2.put("DELBLACKLIST", localJSONObject3);

			JSONArray fid = new JSONArray();
			for (int i = 0; i < tuid.length; i++) {
				fid.put(tuid[i]);
			}
			localJSONObject3.put("TUids", fid);
			localJSONObject3.put("Uid", uid);
		} catch (JSONException e) {
			LogHelper.logDebug("JsonParse", "writeDeleteFriendBetaJSONStr" + e.getMessage());
			e.printStackTrace();
		}
		return localJSONObject1.toString();	
	}


	public static String writeGetBlacklistJson(int uid, int flag)
	{
		JSONObject localJSONObject1 = new JSONObject();
		try {
			putCommonHead(localJSONObject1);
			JSONObject localJSONObject2 = new JSONObject();
			localJSONObject1.put("Command", localJSONObject2);
			JSONObject localJSONObject3 = new JSONObject();
			localJSONObject2.put("GETBLACKLIST", localJSONObject3);
			localJSONObject3.put("Type", flag);
			localJSONObject3.put("Uid", uid);
		} catch (JSONException e) {
			LogHelper.logDebug("JsonParse", "writeDeleteFriendBetaJSONStr" + e.getMessage());
			e.printStackTrace();
		}
		return localJSONObject1.toString();	
	}


	/**
	 * type is sent as X and num as Y. ResIds keeps the list's order, and a null list throws
	 * NullPointerException out of this method.
	 */
	public static String writeGetResourceJson(int type, int num, List<Integer> list)
	{
		JSONObject localJSONObject1 = new JSONObject();
		try {
			putCommonHead(localJSONObject1);
			JSONObject localJSONObject2 = new JSONObject();
			localJSONObject1.put("Command", localJSONObject2);
			JSONObject localJSONObject3 = new JSONObject();
			localJSONObject2.put("GETRESOURCE", localJSONObject3);
			localJSONObject3.put("X", type);
			localJSONObject3.put("Y", num);

			JSONArray fid = new JSONArray();
			for (int i = 0; i < list.size(); i++) {
				fid.put(list.get(i));
			}
			localJSONObject3.put("ResIds", fid);
		} catch (JSONException e) {
			LogHelper.logDebug("JsonParse", "writeDeleteFriendBetaJSONStr" + e.getMessage());
			e.printStackTrace();
		}
		return localJSONObject1.toString();	
	}


	public static String writeDelLinkersJson(int Uid,int FriendId)
	{
		JSONObject localJSONObject1 = new JSONObject();
		try {
			putCommonHead(localJSONObject1);
			JSONObject localJSONObject2 = new JSONObject();
			localJSONObject1.put("Command", localJSONObject2);
			JSONObject localJSONObject3 = new JSONObject();
			localJSONObject2.put("DELELINKERS", localJSONObject3);
			localJSONObject3.put("FriendId", FriendId);
			localJSONObject3.put("Uid", Uid);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return localJSONObject1.toString();
	}

	/**
	 * The keys in this body are lowercase, unlike the other commands built here.
	 */
	public static String writeDelCommentJson(long commentid, long fid,long ftm)
	{
		JSONObject localJSONObject1 = new JSONObject();
		try {
			putCommonHead(localJSONObject1);
			JSONObject localJSONObject2 = new JSONObject();
			localJSONObject1.put("Command", localJSONObject2);
			JSONObject localJSONObject3 = new JSONObject();
			localJSONObject2.put("DELCOMMENT", localJSONObject3);
			localJSONObject3.put("commentid", commentid);
			localJSONObject3.put("fid", fid);
			localJSONObject3.put("ftm", ftm);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return localJSONObject1.toString();
	}

	public static String writeDelFeedJson(int Uid ,long fid, String type){

		JSONObject localJSONObject1 = new JSONObject();
		try {
			putCommonHead(localJSONObject1);
			JSONObject localJSONObject2 = new JSONObject();
			localJSONObject1.put("Command", localJSONObject2);
			JSONObject localJSONObject3 = new JSONObject();
			localJSONObject2.put("DELFEED", localJSONObject3);
			localJSONObject3.put("Uid", Uid);
			localJSONObject3.put("Type",type);
			localJSONObject3.put("FeedId", fid);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return localJSONObject1.toString();
	}

	/**
	 * Produces the same GETORDERSHISTORY body as writeGetOrdersHistoryPageJson. row is not written
	 * into it.
	 */
	public static String writeGetOrdersHistoryJson(int paramInt, int row, int page, String code) {
		JSONObject localJSONObject1 = new JSONObject();
		try{
			putCommonHead(localJSONObject1);
			JSONObject localJSONObject2 = new JSONObject();
			localJSONObject1.put("Command", localJSONObject2);

			JSONObject localJSONObject3 = new JSONObject();
			localJSONObject3.put("Uid", paramInt);
			localJSONObject3.put("Code", code);
			localJSONObject3.put("Page", page);
			localJSONObject2.put("GETORDERSHISTORY", localJSONObject3);
		}
		catch (JSONException localJSONException)
		{
			localJSONException.printStackTrace();
		}
		return localJSONObject1.toString();
	}
	public static String writeGetOrdersHistoryPageJson(int paramInt, int row, int page, String code) {
		JSONObject localJSONObject1 = new JSONObject();
		try{
			putCommonHead(localJSONObject1);
			JSONObject localJSONObject2 = new JSONObject();
			localJSONObject1.put("Command", localJSONObject2);

			JSONObject localJSONObject3 = new JSONObject();
			localJSONObject3.put("Uid", paramInt);
			localJSONObject3.put("Code", code);
			localJSONObject3.put("Page", page);
			localJSONObject2.put("GETORDERSHISTORY", localJSONObject3);
		}
		catch (JSONException localJSONException)
		{
			localJSONException.printStackTrace();
		}
		return localJSONObject1.toString();
	}

	/**
	 * Catches every Exception, not just JSONException, and swallows it without logging, so a
	 * partial request string can still be returned.
	 */
	public static String writeGetHotelOrderHistoryJson(int paramInt, int row, String code) {
		JSONObject localObject1 = new JSONObject();
		try{
			putCommonHead(localObject1);
			JSONObject localObject2 = new JSONObject();
			localObject1.put("Command", localObject2);

			JSONObject localObject3 = new JSONObject();
			localObject3.put("Uid", paramInt);
			localObject3.put("Rows", row);
			localObject3.put("Code", code);
			localObject2.put("GETHISTORYHOTELORDER", localObject3);
		}
		catch (Exception localJSONException)
		{}


		return localObject1.toString();


	}






	public static String writeUpdateOrderStatusJson(int paramInt, String orderid, int OrderStatus) {
		JSONObject localJSONObject1 = new JSONObject();
		try{
			putCommonHead(localJSONObject1);
			JSONObject localJSONObject2 = new JSONObject();
			localJSONObject1.put("Command", localJSONObject2);

			JSONObject localJSONObject3 = new JSONObject();
			localJSONObject3.put("Uid", paramInt);
			localJSONObject3.put("OrderId", orderid);
			localJSONObject3.put("OrderStatus", OrderStatus);
			localJSONObject2.put("UPDATEORSERSTATUS", localJSONObject3);
		}
		catch (JSONException localJSONException)
		{
			localJSONException.printStackTrace();
		}
		return localJSONObject1.toString();
	}

	/**
	 * Each nested object is attached before it is filled. This works because JSONObject.put stores
	 * the object itself, so later puts show up in the output. MemberSpaceExt is always sent as an
	 * empty object.
	 */
	public static String writeEditUserInfoJson(Contact paramContact) {
		JSONObject localJSONObject1 = new JSONObject();
		try{
			putCommonHead(localJSONObject1);
			JSONObject localJSONObject2 = new JSONObject();
			localJSONObject1.put("Command", localJSONObject2);

			JSONObject localJSONObject3 = new JSONObject();
			localJSONObject2.put("EDITMEMBERINFO", localJSONObject3);
			localJSONObject3.put("Uid", paramContact.getUid());

			JSONObject jsonObject = new JSONObject();
			localJSONObject3.put("MemberBase", jsonObject);
			jsonObject.put("HeadPic", paramContact.getHeadPic());
			jsonObject.put("LastName", paramContact.getFinalName());

			JSONObject jsonObject2 = new JSONObject();
			localJSONObject3.put("MemberSpace", jsonObject2);
			// Birthday goes through formatDashDate, the same format that USERREGISTER uses.
			jsonObject2.put("Birthday", DateUtils.formatDashDate((paramContact.getBirthDate())));

			JSONObject localJSONObject4 = new JSONObject();
			localJSONObject3.put("MemberSpaceExt", localJSONObject4);
		}
		catch (JSONException localJSONException)
		{
			LogHelper.logDebug("JsonParse",localJSONException.getMessage());
			localJSONException.printStackTrace();
		}
		return localJSONObject1.toString();
	}

	public static String writeGetDynamicCodeJson(String paramString1, String paramString2) {
		JSONObject localJSONObject1 = new JSONObject();
		try{
			putCommonHead(localJSONObject1);
			JSONObject localJSONObject2 = new JSONObject();
			localJSONObject1.put("Command", localJSONObject2);

			JSONObject localJSONObject3 = new JSONObject();
			localJSONObject2.put("GETDINAMICCODE", localJSONObject3);
			// flags 0 is Base64.DEFAULT, which wraps output at 76 characters and ends with a
			// newline. For example, 60 input bytes give 80 characters with a break after character
			// 76. replaceAll removes those breaks so the value stays on one line. The unencoded
			// number is also sent as PhoneNumberReal.
			localJSONObject3.put("PhoneNumber", new String(Base64.encode(ByteArrayTransformer.transform(paramString1), 0)).replaceAll("\n", ""));
			localJSONObject3.put("PhoneNumberReal", paramString1);
			localJSONObject3.put("Country", paramString2);
		}
		catch (JSONException localJSONException)
		{
			localJSONException.printStackTrace();
		}
		return localJSONObject1.toString();
	}

	public static String writeIsRegisterJson(String paramString1, String paramString2) {
		JSONObject localJSONObject1 = new JSONObject();
		try{
			putCommonHead(localJSONObject1);
			JSONObject localJSONObject2 = new JSONObject();
			localJSONObject1.put("Command", localJSONObject2);

			JSONObject localJSONObject3 = new JSONObject();
			localJSONObject2.put("GETISREGISTER", localJSONObject3);
			localJSONObject3.put("PhoneNumber", new String(Base64.encode(ByteArrayTransformer.transform(paramString1), 0)).replaceAll("\n", ""));
			localJSONObject3.put("Country", paramString2);
			// NoInvite is always 1 for this request.
			localJSONObject3.put("NoInvite", 1);
		}
		catch (JSONException localJSONException)
		{
			LogHelper.logDebug("LOG_MY", localJSONException.getMessage());

			localJSONException.printStackTrace();
		}
		return localJSONObject1.toString();
	}

	/**
	 * FidArr keeps the list's order, and an empty list is sent as an empty array.
	 */
	public static String writeInviteFriendArrJson(int paramInt, List<String> paramList) {
		JSONObject localJSONObject1 = new JSONObject();
		try{
			putCommonHead(localJSONObject1);
			JSONObject localJSONObject2 = new JSONObject();
			localJSONObject1.put("Command", localJSONObject2);

			JSONObject localJSONObject3 = new JSONObject();
			localJSONObject2.put("INVITEFRIENDARR", localJSONObject3);

			localJSONObject3.put("Uid", paramInt);
			JSONArray localJSONArray = new JSONArray();
			for (int i = 0; i < paramList.size(); i++) {
				localJSONArray.put(paramList.get(i));
			}
			localJSONObject3.put("FidArr", localJSONArray);
		}
		catch (JSONException localJSONException)
		{
			LogHelper.logDebug("JsonParse",localJSONException.getMessage());
			localJSONException.printStackTrace();
		}
		return localJSONObject1.toString();
	}




	public static String writeGetCountryListJson(String paramString) {
		JSONObject localJSONObject1 = new JSONObject();
		try{
			putCommonHead(localJSONObject1);
			JSONObject localJSONObject2 = new JSONObject();
			localJSONObject1.put("Command", localJSONObject2);

			JSONObject localJSONObject3 = new JSONObject();
			localJSONObject2.put("GETCOUNTRYLIST", localJSONObject3);

		}
		catch (JSONException localJSONException)
		{
			LogHelper.logDebug("LOG_MY", localJSONException.getMessage());
			localJSONException.printStackTrace();
		}
		return localJSONObject1.toString();
	}

	/**
	 * Builds its own head instead of using putCommonHead, because this request carries three
	 * commands (USERREGISTER, GETCONFIG and GETMODCONFIG), so CommandNum is "3" rather than the
	 * default "1". The head written here has no SessionCode and no Set* location keys.
	 */
	public static String writeUserRegisterJson(AccountWebService.AccountData paramAccountData, Contact paramContact ) {
		JSONObject localJSONObject1 = new JSONObject();
		try{
			localJSONObject1.put(PROTOCOL_KEY, "11");
			localJSONObject1.put(VERSION_KEY, CSConstants.versionCode);
			localJSONObject1.put(SYSTEM_KEY, PLATFORM_ANDROID);
			localJSONObject1.put(COMMAND_NUM_KEY, "3");
			localJSONObject1.put("SessionId", CSConstants.sessionId);
			if (LocationConstant.sGpsLocation != null){
				localJSONObject1.put("Country", LocationConstant.sGpsLocation.getCountry());
				localJSONObject1.put("City", LocationConstant.sGpsLocation.getCity());
				localJSONObject1.put("Lat", LocationConstant.sGpsLocation.getLat());
				localJSONObject1.put("Lng", LocationConstant.sGpsLocation.getLng());
			}
			LogHelper.logError("JsonParse", "setHead  HEAD_SESSIONIDCODE set");
			localJSONObject1.put("Language", CSConstants.defaultLanguage);

			JSONObject localJSONObject2 = new JSONObject();
			localJSONObject1.put("Command", localJSONObject2);

			JSONObject localJSONObject3 = new JSONObject();
			localJSONObject2.put("USERREGISTER", localJSONObject3);
			// With no account data, USERREGISTER holds only the contact fields below, or stays
			// empty if paramContact is also null.
			if (paramAccountData != null) {

				// UserId and PhoneNumber are both encoded from newUserId in the same way.
				localJSONObject3.put("UserId", new String(Base64.encode(ByteArrayTransformer.transform(paramAccountData.newUserId), 0)).replaceAll("\n", ""));
				localJSONObject3.put("Password", paramAccountData.password);
				localJSONObject3.put("PhoneNumber", new String(Base64.encode(ByteArrayTransformer.transform(paramAccountData.newUserId), 0)).replaceAll("\n", ""));
				localJSONObject3.put("DynamicCode", paramAccountData.deviceId);
				localJSONObject3.put("Country",paramAccountData.deviceName);
				localJSONObject3.put("NoInvite", 1);
				localJSONObject3.put("LastName", paramAccountData.displayName);
				localJSONObject3.put("HeadPic", paramAccountData.headPic);
				// FacebookUid is written only for a positive createTime; 0 or a negative value
				// leaves the key out.
				if(paramAccountData.createTime > 0L){
					localJSONObject3.put("FacebookUid", paramAccountData.createTime);
				}
			}

			if(paramContact != null){
				localJSONObject3.put("Birthday", DateUtils.formatDashDate(paramContact.getBirthDate()));
				localJSONObject3.put("Sex", paramContact.getGender());
				localJSONObject3.put("Job",paramContact.getEmployment());
				localJSONObject3.put("Sign", paramContact.getDescription());
				localJSONObject3.put("School",paramContact.getSchool());
				localJSONObject3.put("Marriage",paramContact.getAffectionState());
				localJSONObject3.put("Pet",paramContact.getPetState());
				localJSONObject3.put("Eat",paramContact.getDietaryState());
				localJSONObject3.put("Smoke",paramContact.getSmokeState());
				localJSONObject3.put("Religion",paramContact.getReligionState());
				localJSONObject3.put("Educ",paramContact.getEducationState());
				localJSONObject3.put("LookingFor",paramContact.getLookingforState());
			}

			// GETCONFIG and GETMODCONFIG are siblings of USERREGISTER under Command, so all three
			// travel in one request.
			JSONObject localJSONObject4 = new JSONObject();
			localJSONObject4.put("Lag", CSConstants.defaultLanguage);
			localJSONObject4.put("Ver", "1");
			localJSONObject2.put("GETCONFIG", localJSONObject4);
			JSONObject localJSONObject5 = new JSONObject();
			localJSONObject2.put("GETMODCONFIG", localJSONObject5);
		}
		catch (JSONException localJSONException2)
		{
			LogHelper.logDebug("JsonParse",localJSONException2.getMessage());

			localJSONException2.printStackTrace();
		}
		return localJSONObject1.toString();
	}



	/**
	 * The comment's fields are read before the try, so a null comments throws NullPointerException
	 * before any JSON is built.
	 */
	public static String writeAddCommentJson(Comment comments, String replyid) {

		JSONObject localJSONObject1 = new JSONObject();
		int uid = comments.getUid();
		String mes = comments.getMessage();
		String userid = comments.getUserId();
		try{
			putCommonHead(localJSONObject1);
			JSONObject localJSONObject2 = new JSONObject();
			localJSONObject1.put("Command", localJSONObject2);

			JSONObject localJSONObject3 = new JSONObject();
			localJSONObject2.put("ADDCOMMENT", localJSONObject3);

			localJSONObject3.put("Target", comments.getTarget());
			localJSONObject3.put("TargetType", comments.getTargetType());
			// UserId uses the same encoding as PhoneNumber in the registration requests.
			localJSONObject3.put("UserId", new String(Base64.encode(ByteArrayTransformer.transform(userid), 0)).replaceAll("\n", ""));
			localJSONObject3.put("Uid", uid);
			localJSONObject3.put("Message", mes);
			localJSONObject3.put("ReplyId",replyid);
			localJSONObject3.put("ReplyUid",comments.getReplyUid());
		}
		catch (JSONException localJSONException)
		{
			LogHelper.logDebug("LOG_MY", localJSONException.getMessage());
			localJSONException.printStackTrace();
		}
		return localJSONObject1.toString();
	}

	/**
	 * newPullTime is sent as StartId and oldPullTime as EndId, which bound the page of comments
	 * together with Rows.
	 */
	public static String writeGetCommentListJson(int uid, long target, String targetType, int newPullTime, int oldPullTime, int rows) {

		JSONObject localJSONObject1 = new JSONObject();
		try{
			putCommonHead(localJSONObject1);
			JSONObject localJSONObject2 = new JSONObject();
			localJSONObject1.put("Command", localJSONObject2);

			JSONObject localJSONObject3 = new JSONObject();
			localJSONObject2.put("GETCOMMENTLIST", localJSONObject3);

			localJSONObject3.put("Uid", uid);
			localJSONObject3.put("Target", target);
			localJSONObject3.put("TargetType", targetType);
			localJSONObject3.put("StartId",newPullTime);
			localJSONObject3.put("EndId",oldPullTime);
			localJSONObject3.put("Rows",rows);
		}
		catch (JSONException localJSONException)
		{
			LogHelper.logDebug("LOG_MY", localJSONException.getMessage());
			localJSONException.printStackTrace();
		}
		return localJSONObject1.toString();
	}


	/**
	 * 检测版本更新
	 * @throws IOException
	 */
	public static UpdateObject getAppUpdate(Context paramContext) throws IOException {
		// Builds and posts the APPUPDATE request, then reads the reply. An IOException from the
		// post is rethrown. Any other failure during the post returns null. A reply that cannot be
		// parsed still yields an UpdateObject whose fields are empty strings.
		JSONObject localJSONObject1 = new JSONObject();
		try{
			putCommonHead(localJSONObject1);
			JSONObject localJSONObject2 = new JSONObject();
			localJSONObject1.put("Command", localJSONObject2);

			// PackageName goes in the top-level object beside the head, not inside the APPUPDATE
			// body.
			localJSONObject1.put("PackageName", paramContext.getPackageName());
			JSONObject localJSONObject3 = new JSONObject();
			localJSONObject2.put("APPUPDATE", localJSONObject3);
		}
		catch (JSONException localJSONException)
		{
			LogHelper.logDebug("LOG_MY", localJSONException.getMessage());
			localJSONException.printStackTrace();
		}

		LogHelper.logDebug("LOG_MY", "JSTR: APPUPDATE request");


		try{
			// The request object is replaced by the server's reply, so everything below reads the
			// response.
			localJSONObject1 = HttpClient2.postJson(DomainCache.getActiveDomain().getServerUrl().toString(), localJSONObject1.toString());
		}catch (IOException e) {
			e.printStackTrace();
			throw  e;
		}catch (Exception e){
			e.printStackTrace();
			return null;
		}

		// Empty-string defaults mean a field missing from the reply reaches UpdateObject as ""
		// rather than null.
		String str = "";
		String packageName = "";
		String apkurl = "";
		String fileName = "";
		String LastVersion = "";
		String force = "";
		String description = "";
		LogHelper.logDebug("LOG_MY", "JSTR:" + str);

		try {
			syncServerTime(localJSONObject1);
			JSONObject cmd = localJSONObject1.getJSONObject("Command");
			JSONObject child = cmd.getJSONObject("APPUPDATE");
			if (ProtocolParser.hasValue(child, "AppName")) {
				packageName = child.getString("AppName");
			}
			if (ProtocolParser.hasValue(child, "ApkURL")) {
				apkurl = child.getString("ApkURL");
			}
			if (ProtocolParser.hasValue(child, "VerName")) {
				fileName = child.getString("VerName");
			}
			if (ProtocolParser.hasValue(child, "LastVersion")) {
				LastVersion = child.getString("LastVersion");
			}
			if (ProtocolParser.hasValue(child, "Force")) {
				force = child.getString("Force");
			}
			if (ProtocolParser.hasValue(child, "Description")) {
				description = child.getString("Description");
			}
		} catch (Exception localJSONException) {
			LogHelper.logDebug("LOG_MY", "EEE:" + localJSONException.getMessage());
			localJSONException.printStackTrace();
		}
		// Name and AppName are both filled from the AppName value.
		UpdateObject localUpdateObject = new UpdateObject();
		localUpdateObject.setAppName(packageName);
		localUpdateObject.setApkUrl(apkurl);
		localUpdateObject.setName(packageName);
		localUpdateObject.setLastVersion(LastVersion);
		localUpdateObject.setVerName(fileName);
		localUpdateObject.setForce(force);
		localUpdateObject.setDescription(description);
		return localUpdateObject;
	}

}
