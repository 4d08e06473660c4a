package com.mirilia.webservice;

import android.text.TextUtils;
import android.util.Base64;
import com.mirilia.api.HttpClient2;
import com.mirilia.model.HistoryItem;
import com.mirilia.model.LocaleBean;
import com.mirilia.model.PageInfo;
import com.mirilia.model.contacts.Contact;
import com.mirilia.model.contacts.FacebookInfo;
import com.mirilia.model.contacts.Name;
import com.mirilia.model.jsonentity.ViewItemList;
import com.mirilia.model.jsonentity.BlockedContactPage;
import com.mirilia.model.jsonentity.ColorRgb;
import com.mirilia.provider.BlockContact;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.json.JsonCommandBuilder;
import com.mirilia.utils.json.ProtocolParser;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.DateUtils;
import com.mirilia.views.common.util.ByteArrayTransformer;
import com.mirilia.views.custom_views.ResourceInfo;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactWebService {

    public static final String UID_KEY = "Uid";
    public static final String LAG_KEY = "Lag";
    public static final String OFFSET_KEY = "Offset";
    public static final String PRI_KEY = "Pri";
    public static final String ID_KEY = "Id";
    public static final String USERS = "users";
    public static final String MY_STAR = "mystar";
    public static final String DES = "des";

    public static BlockedContactPage getBlackList(int uid, int offset) {
        final BlockedContactPage contactPage = new BlockedContactPage();
        contactPage.setTotal(uid);
        List<BlockContact> blackContactList = new ArrayList<BlockContact>();
        try {
            String jstr = JsonCommandBuilder.buildGetBlackList(uid, offset);
            JSONObject jsonObject =
                    HttpClient2.postJson(DomainCache.getActiveDomain().getApiUrl()
                            .toString(), jstr);
            // Server time is synced before the command body is read, so it is updated even if the
            // parsing below fails.
            JsonCommandBuilder.syncServerTime(jsonObject);
            JSONObject obj =
                    jsonObject.getJSONObject("Command")
                            .getJSONObject(
                                    "GETBLACKLIST");
            LogHelper.logInfo("blockFriend", "getBlackList jstr=" + jstr + "\nmJSON=" + jsonObject.toString());
            int result = obj.getInt("Result");
            if (result == 1) {
                JSONObject users = obj.getJSONObject("Users");
                JSONArray arr = users.names();
                // names() returns null when Users is an empty object. In that case the page still
                // succeeds with an empty blocked list.
                if (null != arr) {
                    List<Integer> uids = new ArrayList<Integer>();
                    // Uids are the key names of the Users object, not values inside it. A key that
                    // is not numeric throws here, and the whole page is reported as failed.
                    for (int i = 0; i < arr.length(); i++) {
                        uids.add(arr.getInt(i));
                    }
                    for (int id : uids) {
                        BlockContact c =
                                parseBlockContact(users.getJSONObject(String
                                        .valueOf(id)));
                        blackContactList.add(c);
                    }
                }
                contactPage.setBlocked(blackContactList);
                // Offset is used as a status flag here. It is 1 after a successful parse and 0
                // after an exception. When Result is not 1, it is left at whatever the page
                // already held.
                contactPage.setOffset(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            contactPage.setOffset(0);
        }
        return contactPage;
    }

    public static ViewItemList getResourceList(int stm, int etm,
            List<Integer> loadMorePosition) {

        final ViewItemList mask = new ViewItemList();
        final List<ResourceInfo> items = new ArrayList<ResourceInfo>();
        final List<Integer> disableBanners = new ArrayList<Integer>();

        try {
            String jstr = JsonCommandBuilder.buildGetResource(stm, etm, loadMorePosition);
            JSONObject jsonObject = HttpClient2.postJson(DomainCache.getActiveDomain().getApiUrl()
                    .toString(), jstr);
            JsonCommandBuilder.syncServerTime(jsonObject);
            JSONObject mObject = jsonObject.getJSONObject("Command")
                    .getJSONObject("GETRESOURCE");
            LogHelper.logDebug("getResourceList", "" + mObject.toString());
            int result = mObject.getInt("Result");
            if (result == 1) {
                JSONArray activityJobs = mObject.getJSONArray("ResList");
                if (null != activityJobs
                        && activityJobs.length() != 0) {
                    for (int i = 0; i < activityJobs.length(); i++) {
                        // optJSONObject returns null for an element that is not an object, and
                        // that null is handed to parseResource.
                        ResourceInfo item = parseResource(activityJobs.optJSONObject(i));
                        items.add(item);
                    }
                }
                // getJSONArray throws when ResDisabled is absent. The resources already parsed
                // from ResList are then dropped, and type becomes 0.
                JSONArray disableJobs = mObject.getJSONArray("ResDisabled");
                if (null != disableJobs && disableJobs.length() != 0) {
                    for (int i = 0; i < disableJobs.length(); i++) {
                        disableBanners.add(disableJobs.getInt(i));
                    }
                }
                mask.setItems(items);
                mask.setIds(disableBanners);
                // Type is a status flag. It is 1 when the server returned Result 1 and 0 after an
                // exception.
                mask.setType(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mask.setType(0);
        }
        return mask;
    }

    public static BlockContact parseBlockContact(JSONObject contact)
            throws Exception {
        BlockContact mContact = new BlockContact();
        // Each field is copied only when ProtocolParser reports it has a value. Missing fields
        // leave the BlockContact at its defaults.
        if (ProtocolParser.hasValue(contact, UID_KEY))
            mContact.setStatus(contact.getInt(UID_KEY));
        if (ProtocolParser.hasValue(contact, "NickName"))
            mContact.setPhone(contact.getString("NickName"));
        if (ProtocolParser.hasValue(contact, "HeadPic"))
            mContact.setName(contact.getString("HeadPic"));
        if (ProtocolParser.hasValue(contact, "Tm"))
            mContact.setBlockTime(contact.getLong("Tm"));
        return mContact;
    }

    public static ResourceInfo parseResource(JSONObject contact)
            throws Exception {
        ResourceInfo mResourceInfo = new ResourceInfo();

        // Pri is checked by its literal name but read through PRI_KEY. The two must stay equal.
        if (ProtocolParser.hasValue(contact, ID_KEY))
            mResourceInfo.setResId(contact.getInt(ID_KEY));
        if (ProtocolParser.hasValue(contact, "Url"))
            mResourceInfo.setUrl(contact.getString("Url"));
        if (ProtocolParser.hasValue(contact, "Stm"))
            mResourceInfo.setStartTime(contact.getLong("Stm"));
        if (ProtocolParser.hasValue(contact, "Etm"))
            mResourceInfo.setEndTime(contact.getLong("Etm"));
        if (ProtocolParser.hasValue(contact, "Type"))
            mResourceInfo.setType(contact.getInt("Type"));
        if (ProtocolParser.hasValue(contact, "Pri"))
            mResourceInfo.setPriority(contact.getInt(PRI_KEY));
        return mResourceInfo;
    }

    /**
     * @param userObject
     *            user object
     * @param isConciseResponse
     *            true: less information
     * @return the parsed contact, or null on error
     */
    public static Contact parseContact(JSONObject userObject,
            boolean isConciseResponse) {
        LogHelper.logDebug("userInfo_obj", userObject.toString());
        try {
            Contact contact = new Contact();
            contact.setUid(userObject.getInt("Uid"));
            // userId
            if (ProtocolParser.hasValue(userObject,
                    "UserId")) {
                // UserId arrives Base64 encoded and goes through ByteArrayTransformer after
                // decoding. If either step throws, the catch below drops the whole contact, not
                // just this field.
                contact.setUserId(new String(ByteArrayTransformer.transform(Base64
                        .decode(userObject
                                .getString("UserId"),
                                Base64.DEFAULT))));
            }

            Name name = new Name();
            if (ProtocolParser.hasValue(userObject, "FirstName")) {
                name.setFirstName(userObject.getString("FirstName").trim());
            }

            if (ProtocolParser.hasValue(userObject, "LastName")) {
                name.setLastName(userObject.getString("LastName").trim());
            }

            // The name counts as missing only when it renders as an empty string, and first and
            // last names are trimmed above. In that case the display name falls back to the masked
            // user id.
            if ("".equals(name.toString())) {
                contact.setFinalName(AppUtils.maskString(contact.getUserId()));
            } else {
                contact.setFinalName(name.toString());
            }

            if (ProtocolParser.hasValue(userObject, "Initialization")) {
                contact.setInitialization(userObject
                        .getInt("Initialization"));
            } else {
                contact.setInitialization(0);
            }
            // headPic
            if (ProtocolParser.hasValue(userObject,
                    "HeadPic")) {
                contact.setHeadPic(userObject
                        .getString("HeadPic"));
            }
            
            if (ProtocolParser.hasValue(userObject, "TelCode")) {
                contact.setTelcode(userObject.getString("TelCode"));
            }

            // oauth platform's uid
            contact.setOauthApiId(new ConcurrentHashMap<Integer, Long>());
            if (ProtocolParser.hasValue(userObject,
                    "WeiboUid")) {
                // The empty-string check is needed because getLong on "" throws, and that would
                // make the whole parseContact call return null. Weibo ids are stored under key 3
                // and Facebook ids under key 6.
                if (!"".equals(userObject
                        .getString("WeiboUid"))) {
                    contact.getOauthApiId().put(3,
                            userObject
                                    .getLong("WeiboUid"));
                }
            }
            if (ProtocolParser.hasValue(userObject,
                    "FacebookUid")) {
                if (!"".equals(userObject
                        .getString("FacebookUid"))) {
                    contact.getOauthApiId().put(
                            6,
                            userObject
                                    .getLong("FacebookUid"));
                }
            }

            if (ProtocolParser.hasValue(userObject, "Birthday")) {
                String origin = userObject.getString("Birthday");
                if (null != origin && !"".equals(origin))
                    contact.setBirthDate(DateUtils.parseDate(origin));
            }


            if (ProtocolParser
                    .hasValue(userObject, "Sex")) {
                contact.setGender(userObject.getInt("Sex"));
            }

            if (ProtocolParser.hasValue(userObject,
                    "Sign")) {
                contact.setDescription(userObject
                        .getString("Sign"));
            }
          
            if (ProtocolParser.hasValue(userObject, "Job")) {
                contact.setEmployment(userObject.getInt("Job"));
            }

            // ViewCount
            if (ProtocolParser.hasValue(userObject,
                    "VNum")) {
                contact.setViewCount(userObject
                        .getLong("VNum"));
            }
            
            // MiriliaId
            if (ProtocolParser.hasValue(userObject,
                    "XPid")) {
                contact.setMiriliaId(userObject
                        .getLong("XPid"));
            }
          
            // Status
            if (ProtocolParser.hasValue(userObject, "Status")) {
                contact.setStatus(userObject.getInt("Status"));
            }
            
            // School
            if (ProtocolParser.hasValue(userObject, "School")) {
                contact.setSchool(userObject.getInt("School"));
            }
            
            // Honour
            if (ProtocolParser.hasValue(userObject, "Honour")) {
                contact.setHonour(userObject.getInt("Honour"));
            }
            
            // HBackGround
            if (ProtocolParser.hasValue(userObject, "HBackGround")) {
                contact.setBackGround(userObject.getString("HBackGround"));
            }
            
            // MARRIAGE
            if (ProtocolParser.hasValue(userObject,
                    "Marriage")) {
                contact.setAffectionState(userObject
                        .getInt("Marriage"));
            }

            // PET
            if (ProtocolParser.hasValue(userObject, "Pet")
                    && !TextUtils.isEmpty(userObject
                            .getString("Pet"))) {
                contact.setPetState(Integer.parseInt(userObject
                        .getString("Pet")));
            }

            // EAT
            if (ProtocolParser.hasValue(userObject, "Eat")
                    && !TextUtils.isEmpty(userObject
                            .getString("Eat"))) {
                contact.setDietaryState(Integer.parseInt(userObject
                        .getString("Eat")));
            }

            // PWDEXISTS
            if (ProtocolParser.hasValue(userObject, "PwdExists")
                    && !TextUtils.isEmpty(userObject
                            .getString("PwdExists"))) {
                // PwdExists is checked as a string but read with getInt, which also accepts
                // numeric strings.
                contact.setPwdExists(userObject
                        .getInt("PwdExists"));
            }

            // SMOKE
            if (ProtocolParser.hasValue(userObject, "Smoke")
                    && !TextUtils.isEmpty(userObject
                            .getString("Smoke"))) {
                contact.setSmokeState(Integer.parseInt(userObject
                        .getString("Smoke")));
            }

            // RELIGION
            if (ProtocolParser.hasValue(userObject,
                    "Religion")
                    && !TextUtils.isEmpty(userObject
                            .getString("Religion"))) {
                contact.setReligionState(Integer.valueOf(userObject
                        .getString("Religion")));
            }

            // EDUC
            if (ProtocolParser.hasValue(userObject, "Educ")
                    && !TextUtils.isEmpty(userObject
                            .getString("Educ"))) {
                contact.setEducationState(Integer.valueOf(userObject
                        .getString("Educ")));
            }

            // LOOKING_FOR
            if (ProtocolParser.hasValue(userObject,
                    "LookingFor")) {
                contact.setLookingforState(userObject
                        .getInt("LookingFor"));
            }

            // FacebookInfo
            if (ProtocolParser.hasValue(userObject,
                    "FacebookInfo")
                    && !TextUtils.isEmpty(userObject
                            .getString("FacebookInfo"))) {
                // FacebookInfo holds a JSON document encoded as a string, so it has to be parsed a
                // second time before conversion.
                contact.setFacebookInfo(FacebookInfo.toFacebookInfo(new JSONObject(userObject
                        .getString("FacebookInfo"))));
            }

            LogHelper.logInfo("PublicAccount", "userInfo_obj=" + userObject.toString());
          //public account
            if (ProtocolParser.hasValue(userObject,
                    "UTP")) {
                int utp = userObject.getInt("UTP");
                LogHelper.logInfo("PublicAccount", "utp=" + utp);
                contact.setUtp(utp);
            }
            // Fans, Feeds and Follows are nested objects. Each count is read from its "num" field,
            // and a missing "num" throws.
            if (ProtocolParser.hasValue(userObject,
                    "Fans")) {
                JSONObject j = userObject.getJSONObject("Fans");
                LogHelper.logInfo("num", "fansnum : " + j.toString());
                contact.setFansNum(j.getInt("num"));
            }
            if (ProtocolParser.hasValue(userObject,
                    "Feeds")) {
                JSONObject j = userObject.getJSONObject("Feeds");
                LogHelper.logInfo("num", "feedsnum : " + j.toString());
                contact.setFeedNum(j.getInt("num"));
            }
            if (ProtocolParser.hasValue(userObject,
                    "Follows")) {
                JSONObject j = userObject.getJSONObject("Follows");
                LogHelper.logInfo("num", "follownum : " + j.toString());
                contact.setFollowingNum(j.getInt("num"));
            }

            // if request concise contact info, skip json properties
            if (!isConciseResponse) {
                if (ProtocolParser.hasValue(userObject,
                        "RegisterTime")) {
                    contact.setRegisterTime(userObject
                            .getInt("RegisterTime"));
                }
            }
            return contact;
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.logDebug("free", "getUserInfo  :" + e.getMessage());
        }
        return null;
    }

    /**
     * parse user's footprints data
     * 
     * @param locale_JSONArray
     *            footprint array
     * @return the parsed footprints, empty on error
     */
    public static List<LocaleBean> parseFootPrints(JSONArray locale_JSONArray) {
        List<LocaleBean> mFootPrintsList = new ArrayList<LocaleBean>();
        if (locale_JSONArray != null && locale_JSONArray.length() != 0) {
            try {
                LogHelper.logDebug("getFootPrint",
                        "JSONArray  :" + locale_JSONArray.toString());

                // An exception partway through stops the loop but keeps the footprints already
                // added. Callers can get a partial list rather than an empty one.
                for (int i = 0; i < locale_JSONArray.length(); i++) {
                    JSONObject localObject = locale_JSONArray.optJSONObject(i);
                    LocaleBean locale = new LocaleBean();
                    if (ProtocolParser.hasValue(localObject,
                            "Country")) {
                        locale.setCode(localObject
                                .getString("Country"));
                    }

                    if (ProtocolParser.hasValue(localObject,
                            "Flag")) {
                        locale.setLabel(localObject
                                .getString("Flag"));
                    }

                    mFootPrintsList.add(locale);
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogHelper.logDebug("getFootPrint",
                        "getUserInfo  :" + e.getMessage());
            }
        }

        return mFootPrintsList;
    }

    /**
     * parse user's visitors data
     * 
     * @param visitorObj_JSONArray
     *            visitor array
     * @return the parsed visitors, empty on error
     */
    public static List<HistoryItem> parseVisitors(JSONArray visitorObj_JSONArray) {
        List<HistoryItem> mVisitors = new ArrayList<HistoryItem>();
        if (null != visitorObj_JSONArray && visitorObj_JSONArray.length() != 0) {
            try {
                LogHelper.logInfo("getVisitorInfo",
                        "JSONArray  :" + visitorObj_JSONArray.toString());

                // As with footprints, an exception partway through returns the visitors parsed so
                // far.
                for (int i = 0; i < visitorObj_JSONArray.length(); i++) {
                    JSONObject visitorObj_Temp = visitorObj_JSONArray
                            .optJSONObject(i);
                    // HistoryItem fields carry visitor data. Index holds the uid, name holds the
                    // head picture, note holds the nickname, and timestamp holds Tm.
                    HistoryItem visitor_temp = new HistoryItem();
                    if (ProtocolParser.hasValue(visitorObj_Temp,
                            "Uid")) {
                        visitor_temp.setIndex(visitorObj_Temp
                                .getInt("Uid"));
                    }

                    if (ProtocolParser.hasValue(visitorObj_Temp,
                            "HeadPic")) {
                        visitor_temp.setName(visitorObj_Temp
                                .getString("HeadPic"));
                    }

                    if (ProtocolParser.hasValue(visitorObj_Temp,
                            "NickName")) {
                        visitor_temp.setNote(visitorObj_Temp
                                .getString("NickName"));
                    }

                    if (ProtocolParser.hasValue(visitorObj_Temp,
                            "Tm")) {
                        visitor_temp.setTimestamp(visitorObj_Temp
                                .getLong("Tm"));
                    }
                    mVisitors.add(visitor_temp);

                }
            } catch (Exception e) {
                e.printStackTrace();
                LogHelper.logDebug("getFootPrint",
                        "getUserInfo  :" + e.getMessage());
            }
        }

        return mVisitors;
    }

    /**
     * parse the Visit Cnt
     *
     * @param json2String
     *
     * @return the week info, or null if absent
     */
    public static PageInfo parseVisitedCount(JSONObject json2String, int startTime) {
        PageInfo item = null;
        try {
            // The response is keyed by the decimal form of startTime. For example, startTime 1700
            // looks up the key "1700".
            if (null != json2String && ProtocolParser.hasValue(json2String, String.valueOf(startTime))) {
                JSONObject visitObj = json2String.getJSONObject(String.valueOf(startTime));
                if (null != visitObj && ProtocolParser.hasValue(visitObj, "WeekInfo")) {
                    JSONObject weekInfo = visitObj.getJSONObject("WeekInfo");

                    int num = 0;
                    if (ProtocolParser.hasValue(weekInfo, "Num")) {
                        num = weekInfo.getInt("Num");
                    }

                    int level = 0;
                    if (ProtocolParser.hasValue(weekInfo, "HotLevel")) {
                        level = weekInfo.getInt("HotLevel");
                    }

                    // PageInfo carries the weekly visit count in pageNo and the hot level in
                    // pageSize. Either value stays 0 when its field is absent.
                    item = new PageInfo();
                    item.setPageNo(num);
                    item.setPageSize(level);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.logDebug("getVisitedCntInfo", "getVisitedCntInfo  :" + e.getMessage());
        }

        // The result is null when the startTime key or WeekInfo is missing, or when parsing
        // throws.
        return item;
    }
    

    /**
     * parse the honour
     *
     * @param honour_JSONObject
     *
     * @return the first honour, or -1 if absent
     */
    public static int parseHonour(JSONObject honour_JSONObject, int honourId) {
        int item = -1;
        try {
            if (null != honour_JSONObject && ProtocolParser.hasValue(honour_JSONObject, String.valueOf(honourId))) {
                JSONObject honourObj = honour_JSONObject.getJSONObject(String.valueOf(honourId));
                if (null != honourObj && ProtocolParser.hasValue(honourObj, "Honour")) {
                    JSONArray honourArray = honourObj.getJSONArray("Honour");

                    if (null != honourArray && honourArray.length() != 0) {
                        // Only the first entry of the Honour array is used. It is read as a string
                        // and parsed, so a non-numeric entry throws and leaves -1.
                        item = Integer.parseInt(honourArray.getString(0));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The result is -1 when the honourId key, the Honour array or its first element is
        // missing, or when parsing fails.
        return item;
    }

    /**
     * 修改用户信息
     * 
     * @param changestr
     * @return null on error
     */
    public static ColorRgb editUserInfoBeta(Contact changestr) {
        ColorRgb mColor = null;
        try {
            mColor = new ColorRgb();
            String jstr = JsonCommandBuilder.buildEditUserInfo(changestr);
            JSONObject jsonObject = HttpClient2.postJson(DomainCache.getActiveDomain().getApiUrl()
                    .toString(), jstr);
            JsonCommandBuilder.syncServerTime(jsonObject);
            JSONObject obj = jsonObject.getJSONObject("Command")
                    .getJSONObject("EDITUSERINFO_BETA");

            int result = obj.getInt("Result");
            if (result == 1) {
                // ColorRgb carries the edit outcome. Green holds the server Result, and blue holds
                // ChangeTime, which is set only when Result is 1.
                mColor.setGreen(Integer.valueOf(result));
                mColor.setBlue(obj.getInt("ChangeTime"));
            } else {
                mColor.setGreen(Integer.valueOf(result));
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including a missing ChangeTime on success, turns the whole result
            // into null.
            mColor = null;
            LogHelper.logError("free", "editUserInfoBeta  :" + e.getMessage());
        }
        return mColor;
    }

     /**
     * 修改用户信息
     * 
     * @param changeType
     * @param changestr
     * @return the server's result code, 0 on error
     */
    public static int editUserInfo(int changeType, String changestr) {
            int result = 0;
        try {
            
            String jstr = JsonCommandBuilder.buildEditBackground(changeType, changestr);
            JSONObject jsonObject = HttpClient2.postJson(DomainCache.getActiveDomain().getApiUrl()
                    .toString(), jstr);
            JsonCommandBuilder.syncServerTime(jsonObject);
            // The background edit is answered under the EDITUSERINFO_BETA command key, the same
            // key used by editUserInfoBeta.
            JSONObject obj = jsonObject.getJSONObject("Command")
                    .getJSONObject("EDITUSERINFO_BETA");

            result = obj.getInt("Result");

        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failed request returns 0. Callers cannot tell that apart from a server that answered
        // with Result 0.
        return result;
    }

}
