package com.mirilia.webservice;

import android.content.Context;
import android.util.Base64;

import com.mirilia.api.HttpClient2;
import com.mirilia.application.AppApplication;
import com.mirilia.model.contacts.Contact;
import com.mirilia.model.contacts.Name;
import com.mirilia.model.contacts.Notice;
import com.mirilia.model.contacts.ServicePushTimesTamp;
import com.mirilia.model.feed.Feed;
import com.mirilia.model.HistoryItem;
import com.mirilia.model.ContactSync;
import com.mirilia.model.jsonentity.MessageConfigList;
import com.mirilia.model.jsonentity.PagingInfo;
import com.mirilia.model.jsonentity.NoticeList;
import com.mirilia.model.jsonentity.ContactEntryList;
import com.mirilia.model.jsonentity.PushFeedDetail;
import com.mirilia.model.jsonentity.FeedPage;
import com.mirilia.model.jsonentity.CodeLabel;
import com.mirilia.model.jsonentity.PushStatus;
import com.mirilia.model.jsonentity.ContactRange;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.ContactUtils;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.json.JsonCommandBuilder;
import com.mirilia.utils.json.ProtocolParser;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.SharedPrefs;
import com.mirilia.views.common.util.ByteArrayTransformer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static helpers that each post one JSON command to the active domain's server URL. Each reads the
 * reply's "Command" object and the named block inside it, where a "Result" of 1 means success.
 * Every method catches its own exceptions, and what it returns on failure differs per method.
 */
public class ContactWebService {

    public static final String DES = "des";

    public static final String H_BACKGROUND = "HBackGround";

    public static final String LIST = "List";

    public static final String USER_NUM = "UserNum";

    public static final String USERNUM = "usernum";

    public static final String LOCATION = "Location";

    public static final String CHANGE_TIME = "ChangeTime";

    public static final String MY_STAR = "mystar";

    public static final String STAR = "star";

    public static final String praiseNum = "praisenum";// 点赞数

    public static final String FID = "fid";

    public static final String USERS = "users";

    public static final String LOGOUT = "LOGOUT";

    public static final String length = "Len";

    public static final String TYPE = "Type";

    public static final String DATA = "data";

    /**
     * Sends the head picture change and a new feed in one request and returns both raw Result
     * codes. Returns null if the post fails or either the EDITUSERINFO_BETA or the ADDFEED block
     * is missing.
     */
    public static PushStatus changeHeadPicAndPushFeed(String headPicPath, Feed feed, String skey) {

	try {

	    PushStatus pushStatus = new PushStatus();

	    String jstr = JsonCommandBuilder.buildChangeHeadPicAndFeed(headPicPath, feed, skey);

	    JSONObject jsonObj = HttpClient2.post(DomainCache.getActiveDomain().getServerUrl().toString(),
		    jstr);
	    // Runs before "Command" is read, so the server time is applied even when the command
	    // blocks turn out to be malformed.
	    JsonCommandBuilder.syncServerTime(jsonObj);

	    JSONObject commandObj = jsonObj.getJSONObject("Command");

	    JSONObject changeHeadPicAndPushFeed = commandObj
		    .getJSONObject("EDITUSERINFO_BETA");

	    int headPicStatus = changeHeadPicAndPushFeed.getInt("Result");

	    if (headPicStatus == 1) {

		pushStatus.setHeadPicStatus(headPicStatus);
	    } else {

		pushStatus.setHeadPicStatus(Integer.valueOf(headPicStatus));
	    }

	    int pushFeedResult = commandObj.getJSONObject("ADDFEED")
		    .getInt("Result");

	    if (pushFeedResult == 1) {

		pushStatus.setPushFeedResult(pushFeedResult);

	    } else {

		pushStatus.setPushFeedResult(Integer.valueOf(pushFeedResult));
	    }

	    LogHelper.logDebug("changeHeadPicAndPushFeed", "changeHeadPicAndPushFeedResult  :"
		    + pushStatus);

	    return pushStatus;

	} catch (Exception e) {

	    e.printStackTrace();

	    LogHelper.logDebug("changeHeadPicAndPushFeed", "changeHeadPicAndPushFeed  :"
		    + e.getMessage());

	}

	return null;

    }

    /**
     * The reply must carry all three blocks: GETUSERINFO_BETA, GETFOOTPRINT and GETUSERSINFO. A
     * missing one throws, and the whole call returns null even if the user info already parsed.
     */
    public static PushFeedDetail getUserInfoBeta(int usernumOrLinker, String type, Context ctx) {

	PushFeedDetail pushFeedDetail = new PushFeedDetail();

	try {

	    String jstr = JsonCommandBuilder.buildUserInfo(usernumOrLinker, type);

	    LogHelper.logInfo("GetUserInfoBetaResult", "--- jstr --- " + jstr);

	    JSONObject jsonObj = HttpClient2.post(DomainCache.getActiveDomain().getServerUrl().toString(), jstr);
	    JsonCommandBuilder.syncServerTime(jsonObj);

	    JSONObject commandObj = jsonObj.getJSONObject("Command");

	    JSONObject getuserinfoObj = commandObj.getJSONObject("GETUSERINFO_BETA");

	    LogHelper.logDebug("GetUserInfoBetaResult", "--- commandObj --- " + commandObj.toString());

	    int getuserinfoResult = getuserinfoObj.getInt("Result");

	    if (getuserinfoResult == 1) {

		pushFeedDetail.setResultCode(getuserinfoResult);
		// The index field holds the server ChangeTime, not a list position.
		pushFeedDetail.setIndex(getuserinfoObj.getInt(CHANGE_TIME));

		pushFeedDetail.setContact(parseContact(getuserinfoObj.getJSONObject("UserInfo"), false));

	    } else {

		pushFeedDetail.setResultCode(getuserinfoResult);
	    }

	    JSONObject getFootPrintObj = commandObj.getJSONObject("GETFOOTPRINT");

	    int footprintResult = getFootPrintObj.getInt("Result");

	    if (footprintResult == 1) {

		pushFeedDetail.setEntries(parseFootPrints(getFootPrintObj.getJSONArray("FootPrint")));

	    }

	    JSONObject getUsersInfoObj = commandObj.getJSONObject("GETUSERSINFO");

	    LogHelper.logDebug("GetUserInfoBetaResult", getUsersInfoObj.toString());

	    int getUsersInfoResult = getUsersInfoObj.getInt("Result");

	    if (getUsersInfoResult == 1) {

		// Line info is merged only when GETUSERINFO_BETA succeeded and set a contact, so a lone
		// GETUSERSINFO success changes nothing.
		if (pushFeedDetail.getContact() != null) {
		    List<Contact> myContacts = new ArrayList<Contact>();
		    myContacts.add(pushFeedDetail.getContact());
		    myContacts = applyLineInfo(getUsersInfoObj.getJSONObject("Data"),
			    myContacts);

		    ContactUtils.fillContactDetails(myContacts.get(0), ctx);

		    pushFeedDetail.setContact(myContacts.get(0));
		}
	    }

	    return pushFeedDetail;

	} catch (Exception e) {

	    e.printStackTrace();

	    LogHelper.logError("free", "getUserInfoBeta   :" + e.getMessage());

	}

	return null;
    }


    /**
     * 获取被访问次数
     * */
    public static FeedPage getVisitedNum(int usernum) {

	// Never returns null. On any failure the page keeps whatever fields were filled before the
	// exception.
	FeedPage feedPage = new FeedPage();

	try {

	    String jstr = JsonCommandBuilder.buildUserHonourInfo(usernum);

	    JSONObject jsonObj = HttpClient2.post(DomainCache.getActiveDomain().getServerUrl().toString(), jstr);

	    JsonCommandBuilder.syncServerTime(jsonObj);

	    JSONObject commandObj = jsonObj.getJSONObject("Command");

	    JSONObject getVisitedObj = commandObj.getJSONObject("GETVISITEDNUM");

	    LogHelper.logDebug("getVisitedNum", commandObj.toString());

	    int getuserinfoResult = getVisitedObj.getInt("Result");

	    if (getuserinfoResult == 1) {

		// The timestamp field carries the visit count "Num", not a time.
		feedPage.setTimestamp(getVisitedObj.getInt("Num"));

	    }

	    JSONObject getFootPrintObj = commandObj.getJSONObject("GETFOOTPRINT");

	    int footprintResult = getFootPrintObj.getInt("Result");

	    if (footprintResult == 1) {

		feedPage.setEntries(parseFootPrints(getFootPrintObj.getJSONArray("FootPrint")));

	    }

	    JSONObject getUsersInfoObj = commandObj.getJSONObject("GETUSERSINFO");

	    int getUsersInfoResult = getUsersInfoObj.getInt("Result");

	    if (getUsersInfoResult == 1) {
		feedPage.setCount(parseVisitedCount(getUsersInfoObj.getJSONObject("Data"), usernum));
		feedPage.setCount(parseHonour(getUsersInfoObj.getJSONObject("Data"), usernum));
	    }


	} catch (Exception e) {

	    e.printStackTrace();

	}

	return feedPage;

    }

    /**
     * 获取随访列表
     *
     * @param getContactinfo
     *            是否同时获取联系人信息
     * */
    public static ContactSync getVisitorList(int type, int timestamp, long CTime,final boolean getContactinfo) {
	// Never returns null. Failure of any kind shows up as total count 0.
	ContactSync contactsync = new ContactSync();
	try {
	    String jstr = JsonCommandBuilder.buildLastVisitors(type, timestamp, CTime);

	    LogHelper.logDebug("VisitorListInfo", "jstr up " + jstr);

	    JSONObject jsonObj = HttpClient2.post(DomainCache.getActiveDomain().getServerUrl().toString(), jstr);

	    JsonCommandBuilder.syncServerTime(jsonObj);

	    JSONObject commandObj = jsonObj.getJSONObject("Command");

	    LogHelper.logInfo("VisitorListInfo", "jstr dowm " + jsonObj.toString());

	    JSONObject lastvisiterObj = commandObj.getJSONObject("GETLASTVISITERS");

	    int length = lastvisiterObj.getInt("Result");

	    // Total count holds the server Result code, so 1 means success here and not "one visitor".
	    contactsync.setTotalCount(length);

	    if (length == 1) {

		contactsync.setSyncTime(lastvisiterObj.getLong("Time"));

		List<HistoryItem> historyItemList = parseVisitors(lastvisiterObj.getJSONArray("Users"));

		if (!ValidationUtils.isEmpty(historyItemList)) {

		    if (getContactinfo) {
			// One uid per history item, in list order, so contacts can be matched back by
			// position.
			int length1 = historyItemList.size();
			int[] uids = new int[length1];
			for (int i = 0; i < historyItemList.size(); i++) {
			    uids[i] = historyItemList.get(i).getIndex();

			    LogHelper.logDebug("VisitorListInfo", " uids[" + i + "] " + uids[i]);
			}
			ArrayList<Contact> getContactList = getUserInfoList(uids);

			if (ValidationUtils.isEmpty(getContactList)) {

			    contactsync.setTotalCount(0);
			} else {
			    // 按顺序把访问时间合并到对应的联系人
			    for (int i = 0, j = uids.length; i < j; i++) {
				// The match is by index, so getUserInfoList must return contacts in the same order
				// as uids and at least as many. A shorter list throws, and the catch turns that
				// into total count 0.
				Contact tempContact = getContactList.get(i);

				// Only positive visit times overwrite the contact's last time. Zero or negative
				// values leave it unchanged.
				if (historyItemList.get(i).getTimestamp() > 0) {

				    tempContact.setLastTm(historyItemList.get(i).getTimestamp());

				}

			    }

			    contactsync.setContacts(getContactList);
			}

		    }
		    // Items are set whether or not contact info was requested or found. Only the contact
		    // list depends on getContactinfo.
		    contactsync.setItems(historyItemList);
		} else {
		    contactsync.setItems(historyItemList);

		}

	    } else {

		contactsync.setTotalCount(0);

	    }

	} catch (Exception e) {

	    e.printStackTrace();
	    contactsync.setTotalCount(0);
	}

	return contactsync;

    }

    /**
     * 获取消息配置
     * */
    public static MessageConfigList getMessageConfig() {
	// Returns null on any exception. Otherwise version holds the raw Result code.
	MessageConfigList contactEntryList = null;
	try {

	    contactEntryList = new MessageConfigList();

	    String jstr = JsonCommandBuilder.buildMessageConfig();

	    JSONObject jsonObj = HttpClient2.post(DomainCache.getActiveDomain().getServerUrl().toString(), jstr);

	    JsonCommandBuilder.syncServerTime(jsonObj);

	    JSONObject commandObj = jsonObj.getJSONObject("Command");

	    JSONObject parObject = commandObj.getJSONObject("GETCONFIG");

	    int getinfoObj = parObject.getInt("Result");

	    if (getinfoObj == 1) {
		// Version stores the Result code, so 1 means the config list was parsed.
		contactEntryList.setVersion(getinfoObj);
		contactEntryList.setTimestamp(parObject.getLong("Time"));
		contactEntryList.setConfigs(parseMessageConfigs(parObject.getJSONArray("List")));
	    } else {

		contactEntryList.setVersion(getinfoObj);

	    }

	} catch (Exception e) {

	    e.printStackTrace();

	    LogHelper.logError("free", "getMessageConfig   :" + e.getMessage());

	    contactEntryList = null;

	}

	return contactEntryList;
    }

    /**
     * 推荐好友 获取列表
     * */
    public static ContactEntryList getPushFriends(int code) {

	// Returns null on any exception. Otherwise total holds the raw Result code, not a friend
	// count.
	ContactEntryList contactEntryList = null;
	try {

	    contactEntryList = new ContactEntryList();

	    String jstr = JsonCommandBuilder.buildPushFriends(code);

	    JSONObject jsonObj = HttpClient2.post(DomainCache.getActiveDomain().getServerUrl().toString(), jstr);

	    JsonCommandBuilder.syncServerTime(jsonObj);

	    JSONObject commandObj = jsonObj.getJSONObject("Command");

	    JSONObject parObject = commandObj.getJSONObject("PUSHFRIENDS");

	    int getinfoObj = parObject.getInt("Result");

	    if (getinfoObj == 1) {
		contactEntryList.setTotal(getinfoObj);
		contactEntryList.setEntries(parseUserSummaries(parObject.getJSONArray("List")));
	    } else {

		contactEntryList.setTotal(getinfoObj);

	    }

	} catch (Exception e) {

	    e.printStackTrace();

	    LogHelper.logError("free", "getPushFriends   :" + e.getMessage());

	    contactEntryList = null;

	}

	return contactEntryList;

    }

    /**
     * 获取push服务号列表
     * */
    public static ServicePushTimesTamp getServiceList(int type, int changeTime) {

	// Returns null when the post or the parse throws. This command does not call syncServerTime.
	ServicePushTimesTamp servepushts = null;

	try {

	    String jstr = JsonCommandBuilder.writeGetServerJson(type, changeTime, "");

	    JSONObject jsonObj = HttpClient2.post(DomainCache.getActiveDomain().getServerUrl().toString(), jstr);
	    // Logged only after the post returns, so a failed request leaves no log of the command.
	    LogHelper.logSafely(jstr);
	    servepushts = JsonCommandBuilder.parseServicePushTimesTamp(jsonObj);

	} catch (Exception e) {

	    LogHelper.logError("free", "getServiceList " + e.getMessage());
	    e.printStackTrace();

	}

	return servepushts;

    }

    /**
     * 获取未读新消息条数
     * */
    public static PagingInfo getFeedUnReadCount(int type, long changetime) {

	// Returns null on any failure.
	PagingInfo pagingInfo = null;
	try {

	    String jstr = JsonCommandBuilder.writeGetNewFeedNumJson(type, changetime, "");

	    JSONObject jsonObj = HttpClient2.post(DomainCache.getActiveDomain().getServerUrl().toString(), jstr);

	    pagingInfo = JsonCommandBuilder.parseFeedUnReadCount(jsonObj);
	} catch (Exception e) {

	    LogHelper.logError("free", "getFeedUnReadCount" + e.getMessage());
	    e.printStackTrace();

	}

	return pagingInfo;

    }

    /**
     * 操作修改密码
     **/
    public static String setPassword(int type, String originpassword, String repassword) {
	// Returns null on any failure. Otherwise it returns whatever parseSetPasswordResult yields.
	String successOrNot = null;
	try {

	    String jstr = JsonCommandBuilder.writeAlterPasswordJson(type, originpassword, repassword);

	    JSONObject jsonObj = HttpClient2.post(DomainCache.getActiveDomain().getServerUrl().toString(), jstr);

	    successOrNot = JsonCommandBuilder.parseSetPasswordResult(jsonObj);

	    LogHelper.logDebug("free", "setPassword  " + successOrNot);

	} catch (Exception e) {

	    LogHelper.logError("free", "setPassword " + e.toString());

	    e.printStackTrace();

	}

	return successOrNot;

    }

    /**
     * 批量加好友
     **/
    public static ContactRange batchAddFriend(int type, String skey, List<Contact> contactList) {

    // The range is created before the request, so a network or parse failure still returns a
    // non-null range with default fields.
    ContactRange range = null;

	try {

	    range = new ContactRange();

	    LogHelper.logDebug("free", "batchAddFriend " + System.currentTimeMillis());

	    String jstr = JsonCommandBuilder.writeBatchAddFriendJson(type, skey, contactList);

	    JSONObject jsonObj = HttpClient2.post(DomainCache.getActiveDomain().getServerUrl().toString(), jstr);

	    List<Contact> contactsList = new ArrayList<Contact>();

	    JsonCommandBuilder.syncServerTime(jsonObj);

	    JSONObject commandObj = jsonObj.getJSONObject("Command");

	    JSONObject friendObj = commandObj.getJSONObject("ADDFRIEND_BETA");

	    final int result = friendObj.getInt("Result");

	    if (result == 1) {
		// Start holds the Result code and end holds the server ChangeTime. Neither is a list
		// bound.
		range.setStart(result);
		contactsList = parseFriendContacts(friendObj.getJSONArray("FriendList"));
		range.setStart(result);
		final int ChangeTime = friendObj.getInt(CHANGE_TIME);
		range.setEnd(ChangeTime);
		range.setContacts(contactsList);
	    } else {
		range.setStart(result);
	    }

	} catch (Exception e) {
	    LogHelper.logError("free", "batchAddFriend " + e.toString());
	    e.printStackTrace();
	}

	return range;

    }

    /**
     * Returns 0 when anything throws. That value cannot be told apart from a server Result of 0.
     */
    public static Integer friendRequest(final int usernum, long timestap, String requestMsg) {
	Integer integer = 0;

	try {

	    String jstr = JsonCommandBuilder.writeFriendRequestJson(usernum, timestap, requestMsg);

	    JSONObject jsonObj = HttpClient2.post(DomainCache.getActiveDomain().getServerUrl().toString(), jstr);

	    JsonCommandBuilder.syncServerTime(jsonObj);

	    JSONObject commandObj = jsonObj.getJSONObject("Command");

	    JSONObject frindRequestObj = commandObj.getJSONObject("FRIEND_REQUEST");

	    int result = frindRequestObj.getInt("Result");

	    integer = result;

	} catch (Exception e) {
	    LogHelper.logError("free", "friendRequest " + e.toString());
	    e.printStackTrace();
	}

	return integer;
    }

    /**
     * Returns null on failure. A null from parseChangeLinkerResult also ends here, because
     * getLabel throws and the catch resets the result.
     */
    public static CodeLabel changeLinkerToFriend(String linker, String skey, String friendTO) {

	CodeLabel codeLabel = null;

	try {

	    String jstr = JsonCommandBuilder.writeChangeLinkerToFriendJson(linker, skey, friendTO);

	    JSONObject jsonObj = HttpClient2.post(DomainCache.getActiveDomain().getServerUrl().toString(), jstr);

	    codeLabel = JsonCommandBuilder.parseChangeLinkerResult(jsonObj);

	    LogHelper.logDebug("free", "changeLinkerToFriend  " + codeLabel.getLabel());

	} catch (Exception e) {
	    LogHelper.logError("free", "changeLinkerToFriend " + e.toString());
	    e.printStackTrace();
	    codeLabel = null;
	}

	return codeLabel;

    }

    /**
     * 查看Notification消息
     **/
    public static NoticeList getNotificationList(int UserNum, long changeTime) {

	// Never returns null. Total is a flag: 1 when notices were parsed, 0 on "0" or any exception.
	NoticeList noticeList = new NoticeList();

	Vector<Notice> items = new Vector<Notice>();

        try {

	    String jstr = JsonCommandBuilder.buildNotificationList(UserNum, "");

            LogHelper.logSafely(jstr);

	    JSONObject jsonObj = HttpClient2.post(DomainCache.getActiveDomain().getServerUrl().toString(), jstr);

	    JsonCommandBuilder.syncServerTime(jsonObj);

	    JSONObject commandObj = jsonObj.getJSONObject("Command");

	    JSONObject notificationObj = commandObj.getJSONObject("GETNOTIFICTIONLIST");

	    String result = notificationObj.getString("Result");
            // optString yields an empty string when the key is absent. The rate is stored even
            // when Result is "0".
            String ipoint_rate = notificationObj.optString("ipoint_rate");
            SharedPrefs.putString(AppApplication.getInstance(), "ipoint_rate",ipoint_rate);

	    // Result is compared as a string. Any value other than "0" is treated as a reply that
	    // carries a "Notice" array.
	    if ("0".equals(result)) {

		noticeList.setTotal(0);

	    } else {

		JSONArray noticeArray = notificationObj.getJSONArray("Notice");

		for (int i = 0; i < noticeArray.length(); i++) {

		    Notice notice = new Notice();

		    // A non-object entry fails the cast. The catch then drops every notice, including ones
		    // already parsed.
		    JSONObject notificationObj2 = (JSONObject) noticeArray.opt(i);

		    LogHelper.logInfo("notificationSynch", "notificationObj = " + notificationObj2);

                    if(ProtocolParser.hasValue(notificationObj2,"ToUid"))
                        notice.setToUid(notificationObj2.getString("ToUid"));

                    if(ProtocolParser.hasValue(notificationObj2,"FromUid"))
                        notice.setFromUid(notificationObj2.getString("FromUid"));

                    // FromUserId arrives Base64 encoded. It is decoded, passed through
                    // ByteArrayTransformer, and turned into a String with the platform default
                    // charset.
                    if(ProtocolParser.hasValue(notificationObj2,"FromUserId"))
                        notice.setFromUserId(new String(ByteArrayTransformer.transform(Base64.decode(notificationObj2.getString("FromUserId"),Base64.DEFAULT))));

                    if(ProtocolParser.hasValue(notificationObj2,"HeadPic"))
                        notice.setHeadPic(notificationObj2.getString("HeadPic"));

                    if(ProtocolParser.hasValue(notificationObj2,"Type"))
                        notice.setType(notificationObj2.getString("Type"));

		    // "adv_url" notices take their text from "Cont", and all other types take it from
		    // "Note".
		    if (notice.getType().equals("adv_url")) {

                        if(ProtocolParser.hasValue(notificationObj2,"Cont"))
		            notice.setNote(notificationObj2.getString("Cont"));

		    } else {
                        if(ProtocolParser.hasValue(notificationObj2,"Note"))
                            notice.setNote(notificationObj2.getString("Note"));
		    }

		    Name name = new Name();

                    if(ProtocolParser.hasValue(notificationObj2,"FirstName"))
                        name.setFirstName(notificationObj2.getString("FirstName"));

                    if (ProtocolParser.hasValue(notificationObj2,"LastName"))
                        name.setLastName(notificationObj2.getString("LastName"));

		    // When both name parts are absent or empty, the decoded FromUserId is shown as the
		    // name.
		    if ("".equals(name.toString())) {

			notice.setName(notice.getFromUserId());

		    } else {

			notice.setName(name.toString());
		    }

                    if (ProtocolParser.hasValue(notificationObj2,"DateLine"))
                        notice.setDateLine(notificationObj2.getString("DateLine"));

                    if (ProtocolParser.hasValue(notificationObj2,"ChangeTime"))
                        notice.setChangeTime(notificationObj2.getString("ChangeTime"));

                    items.add(notice);

		}
		// Set only after the loop finishes, so partial lists never come with total 1.
		noticeList.setTotal(1);
		noticeList.setNotices(items);
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	    noticeList.setTotal(0);
	}

	return noticeList;

    }

    /**
     * Returns the server Result string on success. It returns "socketError" on an IOException,
     * because the default is kept, and "Error" on any other exception.
     */
    public static String isRegistered(String UID, String GETISREGISTER) {

	String currentStatus = "socketError";

	try {

	    String jstr = JsonCommandBuilder.writeIsRegisterJson(UID, GETISREGISTER);

	    JSONObject jsonObj = HttpClient2.post(DomainCache.getActiveDomain().getServerUrl().toString(), jstr);

	    JsonCommandBuilder.syncServerTime(jsonObj);

	    JSONObject commandObj = jsonObj.getJSONObject("Command");

	    JSONObject notificationObj = commandObj.getJSONObject("GETISREGISTER");

	    currentStatus = notificationObj.getString("Result");

	} catch (IOException e) {

	} catch (Exception e) {
	    LogHelper.logDebug("free", e.toString());
	    currentStatus = "Error";
	}

	return currentStatus;

    }
}
