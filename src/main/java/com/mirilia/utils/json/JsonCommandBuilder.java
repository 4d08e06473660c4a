/*
 * Builds the JSON request bodies the app posts to its server, and parses several of the server's
 * replies into model objects. Most builders fill a shared header with putCommonHead, or write an
 * equivalent header inline when CommandNum must count several commands. They then add a "Command"
 * object whose keys are command names and whose values are that command's parameters, and return
 * the text. Header values are read at call time from static state in CSConstants (session id,
 * signed-in contact, language, version) and LocationConstant (GPS fix and chosen location). The
 * parsers usually call syncServerTime first, so TimestampHolder follows the reply's UnixTime, and
 * then read Command.<name>. getAppUpdate, fetchLastLogout and fetchInstallmentDetail also post
 * their request through HttpClient2 before parsing the reply.
 */
package com.mirilia.utils.json;
import android.support.annotation.NonNull;
import android.util.Base64;

import com.codec.session.SessionCodec;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mirilia.constant.CSConstants;
import com.mirilia.constant.LocationConstant;
import com.mirilia.model.contacts.Contact;
import com.mirilia.model.contacts.SearchFriend;
import com.mirilia.model.contacts.ServicePushTimesTamp;
import com.mirilia.model.jsonentity.PagingInfo;
import com.mirilia.utils.TimestampHolder;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.views.common.util.ByteArrayTransformer;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import com.mirilia.account.PasswordManager;
import com.mirilia.api.HttpClient2;
import com.mirilia.application.AppApplication;
import com.mirilia.model.SizeBean;
import com.mirilia.model.ad.ADBase;
import com.mirilia.model.contacts.FacebookInfo;
import com.mirilia.model.contacts.RegisterFacebookInfo;
import com.mirilia.model.feed.Comment;
import com.mirilia.model.feed.Feed;
import com.mirilia.model.feed.FeedLabel;
import com.mirilia.model.feed.TagBean;
import com.mirilia.model.jsonentity.CodeLabel;
import com.mirilia.model.location.LocationPoint;
import com.mirilia.model.mall.OrderComplaintBean;
import com.mirilia.model.ota.Facility;
import com.mirilia.model.ota.OtaHotelinfo;
import com.mirilia.model.ota.OtaOrder;
import com.mirilia.model.ota.OtaPriceinfo;
import com.mirilia.model.ota.OtaRoominfo;
import com.mirilia.model.ota.OtaUser_info;
import com.mirilia.model.ota.Ota_goods_detail;
import com.mirilia.model.ota.UserInfoBean;
import com.mirilia.model.pay.CardBean;
import com.mirilia.model.paylater.QuestionBean;
import com.mirilia.model.shop.Business;
import com.mirilia.model.shop.CouponOrder;
import com.mirilia.model.shop.Order;
import com.mirilia.model.shop.OrderGoods;
import com.mirilia.model.shop.UseCoupon;
import com.mirilia.provider.ContactDbService;
import com.mirilia.provider.DBContact;
import com.mirilia.provider.LocationDbService;
import com.mirilia.utils.UpdateObject;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.text.DateUtils;
import com.mirilia.utils.text.SharedPrefs;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.webservice.AccountWebService;
import com.mirilia.webservice.ContactWebService;
import com.mirilia.webservice.FeedWebService;
import com.mirilia.webservice.ProducerWebService;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Every method is static and takes its request context from CSConstants and LocationConstant at
 * the moment it runs, so two calls with the same arguments can produce different headers if the
 * login or GPS state changed in between.
 */
public class JsonCommandBuilder {


    /**
     * These are command names and parameter keys. Several methods write the same strings as
     * literals instead of through these constants, so renaming a constant does not change those
     * requests; search for the literal as well.
     */
    public static final String ADD_FEED_HISTORY = "ADDFEEDHISTORY";
    public static final String DEL_FEED_HISTORY = "DELFEEDHISTORY";
    public static final String PASSWORD = "Password";
    public static final String ADD_COMMENT = "ADDCOMMENT";
    public static final String LANGUAGE = "Language";
    public static final String DEL_COMMENT = "DELCOMMENT";
    public static final String DEL_FEED = "DELFEED";
    public static final String MESSAGE_KEY = "Message";
    public static final String COMMENT_ID_KEY = "CommentId";
    /**
     * The lower-case spelling matches the key writeDelCommentJson sends inside DELCOMMENT,
     * alongside the equally lower-case FID_KEY and FTM_KEY values.
     */
    public static final String COMMENT_ID_LOWER_KEY = "commentid";
    public static final String REPLY_ID_KEY = "ReplyId";
    public static final String REPLY_UID_KEY = "ReplyUid";
    public static final String GET_COMMENT_LIST = "GETCOMMENTLIST";
    public static final String APP_NAME_KEY = "AppName";
    public static final String FILE_NAME_KEY = "FileName";
    public static final String APK_URL_KEY = "ApkURL";
    public static final String VER_NAME_KEY = "VerName";
    public static final String LAST_VERSION_KEY = "LastVersion";
    public static final String FORCE_KEY = "Force";
    public static final String DESCRIPTION_KEY = "Description";
    /**
     * The constant name and its wire value are spelled differently. buildCommentReplyCount writes
     * the value "GET_COMM_RPY_NUM" as a literal, so both must change together.
     */
    public static final String GET_COMMENT_REPLY_NUM = "GET_COMM_RPY_NUM";

    public static final String FEED_ID_KEY = "FeedId";
    public static final String FID_KEY = "fid";
    public static final String FTM_KEY = "ftm";
    public static final String REPLY_NUM_KEY = "ReplyNum";
    public static final String COMMENT_NUM_KEY = "CommentNum";

    /**
     * 协议号
     * The inline head builders (buildNearbyUsers, buildMovieEnrollUsers, buildAlbumMusicAndFeeds)
     * write these same field names as string literals. If one of these names changes, change those
     * literals as well.
     */
    public static final String PROTOCOL_KEY = "Protocol";
    /**
     * fetchLastLogout uses this command name as a literal, both to build the request and to look
     * up the matching object in the reply.
     */
    public static final String GET_MY_LAST_LOGOUT = "GETMYLASTLOGOUT";
    public static final String RES_ID_KEY = "ResId";
    public static final String JUDGE_DYNAMIC_CODE = "JUDGEDYNAMICCODE";
    public static final String JUDGE_PW_CODE = "JUDGEPWCODE";
    public static final String COMMENT_LIST_KEY = "CommentList";
    public static final String GET_USER_RECEIPT_CODE_INFO = "GETUSERRECEIPTCODEINFO";
    public static final String PASSWORD_CODE_KEY = "PasswordCode";
    public static final String USERS_KEY = "Users";
    public static final String LOGIN_ID_KEY = "LoginId";
    /**
     * The wire spelling is kept exactly as written. writeUpdateOrderStatusJson sends it and
     * parseUpdateOrderStatus looks the reply up under the same literal, so changing one without
     * the other breaks the round trip.
     */
    public static final String UPDATE_ORDER_STATUS = "UPDATEORSERSTATUS";
    public static final String ORDER_ID_KEY = "OrderId";
    public static final String ORDER_STATUS_KEY = "OrderStatus";
    public static final String GET_BUSINESS_CIRCLE = "GETBUSINESSCIRCLE";
    public static final String GET_BUSINESS_FEED = "GETBUSINESSFEED";

    public static final String RATING_STAR = "RATINGSTAR";
    public static final String STAR_KEY = "Star";

    /**
     * Has the same text as the "JsonParse" literal that many methods pass to LogHelper, so
     * messages from both end up under one log tag.
     */
    private static final String JSON_PARSE_TAG = "JsonParse";
    private static final String TARGET_KEY = "Target";
    private static final String TARGET_TYPE_KEY = "TargetType";
    private static final String USER_ID_KEY = "UserId";
    /**
     * UID_KEY and ROWS_KEY carry the same text as the "Uid" and "Rows" literals used across the
     * file; the feed and comment builders use the constants, the others the literals.
     */
    private static final String UID_KEY = "Uid";
    private static final String ROWS_KEY = "Rows";


    /**
     * general key values
     */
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
    /**
     * putCommonHead, putCommonHeadWithoutSession and a few inline headers use this key; the
     * remaining inline headers write the literal "System".
     */
    public static final String SYSTEM_KEY = "System";

    /**
     * Only writeGetFeedListWithHeaderJson reads this constant. putCommonHead and the inline
     * headers write the literal "11", so a protocol version change has to touch those literals
     * too.
     */
    public static final String PROTOCOL_VERSION_VALUE = "11";
    /**
     * putCommonHead writes this count of "1". Headers that pack several commands into one request
     * write their own literal instead, for example "4" in the login builders and "3" in
     * buildHistoryRequest.
     */
    public static final String DEFAULT_COMMAND_NUM = "1";
    public static final String PLATFORM_ANDROID = "Android";
    public static final String COMMAND_KEY = "Command";
    public static final String SESSION_ID_KEY = "SessionId";
    public static final String SESSION_ID_CODE_KEY = "SessionIdCode";
    public static final String PACKAGE_NAME_KEY = "PackageName";
    public static final String KIND_S = "s";
    public static final String KIND_P = "p";
    public static final String PACK_ID_KEY = "packid";
    /**
     * buildAddOrder nests its order array under this key inside the ADDHOETLORDER command.
     */
    public static final String ORDER_KEY = "order";
    public static final String CMD_KEY = "cmd";
    public static final String SESSION_CODE_KEY = "SessionCode";

    /**
     * feed operations
     */
    public static final String GET_MY_FEED_LIST = "GETMYFEEDLIST";
    public static final String GET_PRAISES_FOR_AROUND_FEED = "GETPRAISESFORAROUNDFEED";
    public static final String GET_COMMENTS_FOR_AROUND_FEED = "GETCOMMENTSFORAROUNDFEED";
    public static final String GET_PRAISES_FOR_FEEDS = "GETPRAISESFORFEEDS";
    public static final String GET_COMMENTS_FOR_FEEDS = "GETCOMMENTSFORFEEDS";
    /**
     * writeGetFeedListWithHeaderJson and writeGetFeedListJson use this constant; buildFeedList
     * sends the same command name as a literal.
     */
    public static final String GET_FEED_LIST_BETA = "GETFEEDLISTBETA";
    public static final String GET_FEED_HISTORY = "GETFEEDHISTORY";
    public static final String GET_SOMEONE_FEEDS = "GETSOMEONEFEEDS";

    /**
     * Date format : yyyy-MM-dd'T'HH:mm:ss
     * Dates are read and written in the yyyy-MM-dd'T'HH:mm:ss pattern, with no time zone and no
     * fractional seconds.
     */
    private static final Gson GSON = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
    private String cachedJson;

    /**
     * get server UnixTime value, and sync it to TimestampHolder.
     *
     * @param root the root element of json
     */
    public static void syncServerTime(JSONObject root) {
        // optLong returns 0 when UnixTime is absent or not numeric, so a reply without it still
        // calls setTimestamp, passing 0. A null root is skipped, which lets callers pass a reply
        // they have not checked.
        if (root != null) {
            TimestampHolder.setTimestamp(root.optLong("UnixTime"));
        }
    }

    /**
     * Builds a SEARCHFRIEND request. The id goes out twice: as Sid in plain form, and as FuserId
     * after ByteArrayTransformer.transform and Base64. On a JSON failure, whatever part of the
     * object was already built is returned.
     */
    public static String writeSearchFriendsJson(int uid, String id){
        JSONObject root = new JSONObject();
        try {
            putCommonHead(root);
            JSONObject commandJo = new JSONObject();
            root.put("Command", commandJo);

            JSONObject searchFriendJo = new JSONObject();
            commandJo.put("SEARCHFRIEND", searchFriendJo);

            searchFriendJo.put("Uid", uid);
            // Base64.DEFAULT breaks its output into 76-character lines and ends it with a newline,
            // so replaceAll removes every "\n" to keep FuserId as one unbroken string. Flag 0 used
            // elsewhere in the file is the same value as DEFAULT.
            searchFriendJo.put("FuserId", new String(Base64.encode(ByteArrayTransformer.transform(id), Base64.DEFAULT)).replaceAll("\n",""));
            searchFriendJo.put("Sid", id);
        } catch (JSONException e) {
            LogHelper.logError("free", "writeSearchFriendsJSONStr"+ e.toString());
            e.printStackTrace();
        }

        return root.toString();
    }

    /**
     * Reads Command.SEARCHFRIEND into a new SearchFriend. A Result of "0" returns it untouched.
     * Every failure, such as a missing key or a NumberFormatException, is caught, so fields parsed
     * before the failure stay set and later ones keep their defaults.
     */
    public static SearchFriend parseSearchFriend(JSONObject jo){
        SearchFriend searchFriend = new SearchFriend();
        try {
            JSONObject cmd = jo.getJSONObject("Command");
            JSONObject  object = cmd.getJSONObject("SEARCHFRIEND");
            // Any Result other than "0", such as "1" or "2", is treated as success. A missing
            // Result makes getString throw, and the catch below returns the empty SearchFriend.
            if(!"0".equals(object.getString("Result"))){
                if (ProtocolParser.hasValue(object, "Id") && object.has("Id")) {
                    // getString turns a numeric 42 into "42" before parseInt. Text such as "4.2"
                    // or "" throws NumberFormatException, which the broad catch handles, so Uid
                    // and the fields after it are then left unset.
                    searchFriend.setUserId(Integer.parseInt(object.getString("Id")));
                }
                if (ProtocolParser.hasValue(object, "Uid") && object.has("Uid")) {
                    searchFriend.setStatus(Integer.parseInt(object.getString("Uid")));
                }
                if (ProtocolParser.hasValue(object, "UserId") && object.has("UserId")) {
                    // UserId arrives Base64-encoded. It is decoded, passed through
                    // ByteArrayTransformer.transform, and turned into text with the platform
                    // default charset before being stored.
                    searchFriend.setProfileUrl(new String(ByteArrayTransformer.transform(Base64.decode(object.getString("UserId"), Base64.DEFAULT))));
                }
                if (ProtocolParser.hasValue(object, "HeadPic") && object.has("HeadPic")) {
                    searchFriend.setAvatarUrl(object.getString("HeadPic"));
                }
                if (ProtocolParser.hasValue(object, "Fuid") && object.has("Fuid")) {
                    searchFriend.setMutualCount(Integer.parseInt(object.getString("Fuid")));
                }
                if (ProtocolParser.hasValue(object, "FirstName") && object.has("FirstName")) {
                    searchFriend.getName().setFirstName(object.getString("FirstName"));
                }
                if (ProtocolParser.hasValue(object, "LastName") && object.has("LastName")) {
                    searchFriend.getName().setLastName(object.getString("LastName"));
                }
                if (ProtocolParser.hasValue(object, "IsFriend") && object.has("IsFriend")) {
                    // An IsFriend of 0 means not a friend. Every other integer, such as 1 or 2,
                    // sets friend to true.
                    if (object.getInt("IsFriend") == 0) {
                        searchFriend.setFriend(false);
                    } else {
                        searchFriend.setFriend(true);
                    }
                }
                // Status is checked only with hasValue, without the extra has() test the fields
                // above use. getInt also accepts numeric text such as "3".
                if (ProtocolParser.hasValue(object, "Status")) {
                    searchFriend.setPageIndex(object.getInt("Status"));
                }

            }
        } catch (Exception e) {
            LogHelper.logDebug("free", "getResultSearchFriendsByUserId  " + e.getMessage());
            e.printStackTrace();
        }

        return searchFriend;
    }

    /**
     * get the object from json by CMD name
     *
     * @param jsonString json string of the response json
     * @param cmdName    cmd name
     * @return the json object in key cmdName
     * @throws JSONException
     */
    public static JSONObject getCommandObject(String jsonString, String cmdName)
            throws JSONException {
        // Parses the whole reply, syncs the server clock, and returns Command.<cmdName>. Malformed
        // text, a missing Command or a missing cmdName each throws JSONException to the caller
        // rather than returning null.
        JSONObject root = new JSONObject(jsonString);
        syncServerTime(root);
        JSONObject cmd = root.getJSONObject("Command");
        return cmd.getJSONObject(cmdName);
    }

    /**
     * write json from a map
     *
     * @param params specific key-value params
     * @return the json object
     * @throws JSONException
     */
    public static JSONObject writeCommandFromMap(@NonNull Map<String, Object> params)
            throws JSONException {
        // Unlike most builders, this one lets JSONException from its own puts reach the caller.
        // putCommonHead still swallows failures inside the header.
        JSONObject root = new JSONObject();
        putCommonHead(root);
        JSONObject command = new JSONObject();
        root.put(JsonCommandBuilder.COMMAND_KEY, command);
        // The entries are written in the map's own iteration order. Keys cannot repeat because Map
        // keys are unique.
        for (Map.Entry<String, Object> param : params.entrySet()) {
            // Strings and JSONObjects are nested as they are; anything else becomes its
            // String.valueOf text. So Integer 5 is sent as "5", Boolean true as "true", a
            // JSONArray as its JSON text inside a string, and a null value as the four-letter
            // string "null".
            if (param.getValue() instanceof String
                    || param.getValue() instanceof JSONObject) {
                command.put(param.getKey(), param.getValue());
            } else {
                command.put(param.getKey(), String.valueOf(param.getValue()));
            }
        }
        return root;
    }

    /**
     * Builds GETSERVER with a numeric Uid and ResId. parseServicePushTimesTamp reads the matching
     * reply.
     */
    public static String writeGetServerJson(int uid, int resId, String sid) {
        JSONObject root = new JSONObject();
        try {
            putCommonHead(root);
            JSONObject commandJo = new JSONObject();
            root.put(JsonCommandBuilder.COMMAND_KEY, commandJo);

            JSONObject getServerJo = new JSONObject();
            commandJo.put("GETSERVER", getServerJo);

            getServerJo.put("Uid", uid);
            getServerJo.put("ResId", resId);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return root.toString();
    }

    /**
     * Builds GETNEWFEEDNUM with Uid and EndId. parseFeedUnReadCount reads the matching reply and
     * reports the FeedNum it carries.
     */
    public static String writeGetNewFeedNumJson(int uid, long endId, String protocol) {
        JSONObject root = new JSONObject();
        try {
            putCommonHead(root);
            JSONObject commandJo = new JSONObject();
            root.put(JsonCommandBuilder.COMMAND_KEY, commandJo);

            JSONObject getServerJo = new JSONObject();
            commandJo.put("GETNEWFEEDNUM", getServerJo);

            getServerJo.put("Uid", uid);
            getServerJo.put("EndId", endId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return root.toString();
    }

    /**
     * Builds ALTERPASSWORD with both passwords as given. parseSetPasswordResult extracts the
     * reply's Message.
     */
    public static String writeAlterPasswordJson(int uid, String oldPw, String newPw) {
        JSONObject root = new JSONObject();
        try {
            putCommonHead(root);
            JSONObject commandJo = new JSONObject();
            root.put(JsonCommandBuilder.COMMAND_KEY, commandJo);

            JSONObject getServerJo = new JSONObject();
            commandJo.put("ALTERPASSWORD", getServerJo);

            getServerJo.put("Uid", uid);
            getServerJo.put("OldPassword", oldPw);
            getServerJo.put("NewPassword", newPw);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return root.toString();
    }

    /**
     * Builds ADDFRIEND_BETA in two phases, each with its own catch: first the parameter object,
     * then the header and the Command wrapper. If the first phase fails, whatever FriendList was
     * assembled is still wrapped and sent.
     */
    public static String writeBatchAddFriendJson(int uid, String verificationCode, List<Contact> friends) throws IOException {
        JSONObject friendList = new JSONObject();
        try {
            // friends must not be null: size() throws NullPointerException, and neither catch
            // handles it. The IOException in the signature is never thrown by this body.
            LogHelper.logDebug(JSON_PARSE_TAG, "contacts.size()" + friends.size());
            JSONArray oo = new JSONArray();
            for (int i = 0; i < friends.size(); i++) {
                JSONObject contactItem = new JSONObject();
                contactItem.put("Fuid", friends.get(i).getUid());
                // AllowMyFeed is fixed at 1 for every friend, so three contacts give three objects
                // that differ only in Fuid.
                contactItem.put("AllowMyFeed", 1);
                oo.put(contactItem);
            }
            friendList.put("FriendList", oo);
            friendList.put("Uid", uid);
            friendList.put("VerificationCode", verificationCode);

        } catch (JSONException e) {
            LogHelper.logError(JSON_PARSE_TAG, "writeBatchAddFriendJSONStr " + e.toString());
            e.printStackTrace();
        }


        // A second root object is built only after the parameters are complete, so the header is
        // written last but still sits at the top level beside Command.
        JSONObject root = new JSONObject();
        try {
            putCommonHead(root);
            JSONObject commandJo = new JSONObject();
            root.put(JsonCommandBuilder.COMMAND_KEY, commandJo);

            commandJo.put("ADDFRIEND_BETA", friendList);
        } catch (JSONException e) {
            LogHelper.logError(JSON_PARSE_TAG, "writeBatchAddFriendJSONStr " + e.toString());
            e.printStackTrace();
        }

        return root.toString();
    }

    /**
     * Writes a GETUSERSINFO command with the given uids and fields.
     *
     * @return json text
     */
    public static String writeBatchGetUsersInfoJson(int uids[], String[] fields) throws IOException {
        // Builds GETUSERSINFO from caller-chosen uids and field names. buildUserInfo and
        // buildUserLineInfo write the same command with fixed Fields lists.
        JSONObject param = new JSONObject();
        try {
            JSONArray uidsJa = new JSONArray();
            // A null or empty array yields an empty JSON array rather than a missing key, so both
            // Uids and Fields are present. For example, uids {3, 8} and fields {"Honour"} give
            // "Uids":[3,8] and "Fields":["Honour"].
            if (uids != null && uids.length > 0) {
                for (int i = 0; i < uids.length; i++) {
                    uidsJa.put(uids[i]);
                }
            }
            JSONArray fieldsJa = new JSONArray();
            if (fields != null && fields.length > 0) {
                for (int i = 0; i < fields.length; i++) {
                    fieldsJa.put(fields[i]);
                }
            }
            param.put("Uids", uidsJa);
            param.put("Fields", fieldsJa);

        } catch (JSONException e) {
            LogHelper.logError(JSON_PARSE_TAG, "writeBatchGetUsersInfoJSONStr " + e.toString());
            e.printStackTrace();
        }

        JSONObject root = new JSONObject();
        try {
            putCommonHead(root);
            JSONObject commandJo = new JSONObject();
            root.put(JsonCommandBuilder.COMMAND_KEY, commandJo);

            commandJo.put("GETUSERSINFO", param);
        } catch (JSONException e) {
            LogHelper.logError(JSON_PARSE_TAG, "writeBatchGetUsersInfoJSONStr " + e.toString());
            e.printStackTrace();
        }

        return root.toString();
    }

    /**
     * @param verificationCode 验证码
     * @return
     */
    public static String writeChangeLinkerToFriendJson(String uid, String fUid, String verificationCode) {
        // uid and fUid are Strings here, so Uid and Fid go out as JSON strings, while most other
        // builders send Uid as a number. parseChangeLinkerToFriend reads the matching reply.
        JSONObject root = new JSONObject();
        try {
            putCommonHead(root);
            JSONObject commandJo = new JSONObject();
            root.put(JsonCommandBuilder.COMMAND_KEY, commandJo);

            JSONObject getServerJo = new JSONObject();
            commandJo.put("CHANGELINKERTOFRIEND", getServerJo);
            getServerJo.put("Uid", uid);
            getServerJo.put("VerificationCode", verificationCode);
            getServerJo.put("Fid", fUid);

        } catch (JSONException e) {
            LogHelper.logError(JSON_PARSE_TAG, "writeChangeLinkerToFriendJSONStr " + e.toString());
            e.printStackTrace();
        }

        return root.toString();
    }

    /**
     * friendsId is a long, so FriendId keeps its full width. FRIEND_REQUEST carries FriendId, Uid
     * and VerificationCode exactly as given.
     */
    public static String writeFriendRequestJson(int uid, long friendsId, String verificationCode){
        JSONObject root = new JSONObject();
        try {
            putCommonHead(root);
            JSONObject commandJo = new JSONObject();
            root.put(JsonCommandBuilder.COMMAND_KEY, commandJo);

            JSONObject friendRequestJo = new JSONObject();
            commandJo.put("FRIEND_REQUEST", friendRequestJo);
            friendRequestJo.put("FriendId", friendsId);
            friendRequestJo.put("Uid", uid);
            friendRequestJo.put("VerificationCode", verificationCode);

        } catch (JSONException e) {
            LogHelper.logError(JSON_PARSE_TAG, "writeFriendRequestJSONStr " + e.toString());
            e.printStackTrace();
        }
        return root.toString();
    }


    /**
     * Reads Command.GETSERVER into a bean of change times. It returns null when Result is "0" and
     * a partly filled bean when a JSONException stops it midway. A NullPointerException from a
     * null jo reaches the caller, because only JSONException is caught.
     */
    public static ServicePushTimesTamp parseServicePushTimesTamp(JSONObject jo) {
        ServicePushTimesTamp servicePushTimesTamp = new ServicePushTimesTamp();
        try {
            syncServerTime(jo);
            JSONObject command = jo.getJSONObject("Command");
            JSONObject object = command.getJSONObject("GETSERVER");
            // Result is compared as text, so a numeric 0 also matches, because getString turns it
            // into "0".
            if ("0".equals(object.getString("Result"))) {
                servicePushTimesTamp = null;
            } else {
                JSONObject ob = object.getJSONObject("Server");
                // Each field is copied only when hasValue accepts it, so absent keys keep the
                // bean's defaults. A present but non-numeric value makes getInt throw and ends
                // parsing at that field.
                if (ProtocolParser.hasValue(ob, "FriendCTime")) {
                    servicePushTimesTamp.setFriendCTime(ob.getInt("FriendCTime"));
                }
                if (ProtocolParser.hasValue(ob, "NotificaitonCTime")) {
                    servicePushTimesTamp.setNotificaitonCTime(ob.getInt("NotificaitonCTime"));
                }
                if (ProtocolParser.hasValue(ob, "MemberCTime")) {
                    servicePushTimesTamp.setMemberCTime(ob.getInt("MemberCTime"));
                }
                if (ProtocolParser.hasValue(ob, "MessageCTime")) {
                    servicePushTimesTamp.setMessageCTime(ob.getInt("MessageCTime"));
                }
                if (ProtocolParser.hasValue(ob, "FeedEndId")) {
                    servicePushTimesTamp.setFeedCTime(ob.getInt("FeedEndId"));
                }
                if (ProtocolParser.hasValue(ob, "DomainCTime")) {
                    servicePushTimesTamp.setDomainCTime(ob.getInt("DomainCTime"));
                }
                if (ProtocolParser.hasValue(ob, "Version")) {
                    servicePushTimesTamp.setVersion(ob.getString("Version"));
                }
                if (ProtocolParser.hasValue(ob, "Force")) {
                    servicePushTimesTamp.setForce(ob.getInt("Force"));
                }
                if (ProtocolParser.hasValue(ob, "CsMemberCTime")) {
                    servicePushTimesTamp.setCsMemberCTime(ob.getInt("CsMemberCTime"));
                }
                if (ProtocolParser.hasValue(ob, "ConfigCTime")) {
                    servicePushTimesTamp.setConfigCTime(ob.getInt("ConfigCTime"));
                }
                if (ProtocolParser.hasValue(ob, "BLCTime")) {
                    servicePushTimesTamp.setBlCTime(ob.getInt("BLCTime"));
                }
                if (ProtocolParser.hasValue(ob, "SchoolCTime")) {
                    servicePushTimesTamp.setSchoolChangeTime(ob.getInt("SchoolCTime"));
                }
                if (ProtocolParser.hasValue(ob, "ResourceCTime")) {
                    servicePushTimesTamp.setResourceChangeTime(ob.getInt("ResourceCTime"));
                }
                if (ProtocolParser.hasValue(ob, "CurrentTime")) {
                    servicePushTimesTamp.setCurrentTime(ob.getInt("CurrentTime"));
                }
                if (ProtocolParser.hasValue(ob, "business_movementTime")) {
                    // This value is read with getLong so it keeps its full width; the other times
                    // above go through getInt.
                    servicePushTimesTamp.setBusiness_movementTime(ob.getLong("business_movementTime"));
                }
            }
        } catch (JSONException e) {
            LogHelper.logDebug(JSON_PARSE_TAG, "getServiceListObject :" + e.getMessage());
            e.printStackTrace();
        }
        return servicePushTimesTamp;
    }

    /**
     * get feedunreadcount
     */
    public static PagingInfo parseFeedUnReadCount(JSONObject jo) {
        // PageSize doubles as a status flag: 0 means no usable count, and 1 means FeedNum was
        // found and PageIndex holds it.
        PagingInfo pagingInfo = new PagingInfo();
        // A null reply is answered without touching the clock: PageSize 0 and nothing else set.
        if (jo == null) {
            pagingInfo.setPageSize(0);
            return pagingInfo;
        } else {
            try {
                syncServerTime(jo);
                JSONObject command = jo.getJSONObject("Command");
                JSONObject object = command.getJSONObject("GETNEWFEEDNUM");
                if (!"0".equals(object.getString("Result"))) {
                    if (object.has("FeedNum")) {
                        // For example, {"Result":"1","FeedNum":7} gives PageSize 1 and PageIndex
                        // 7. A non-zero Result without FeedNum returns the bean as constructed.
                        pagingInfo.setPageSize(1);
                        pagingInfo.setPageIndex(object.getInt("FeedNum"));
                    }

                } else {
                    pagingInfo.setPageSize(0);
                    return pagingInfo;
                }
            } catch (JSONException e) {
                // A JSONException, such as a missing Command, returns the bean with whatever had
                // been set, not the explicit PageSize 0 form.
                LogHelper.logDebug(JSON_PARSE_TAG, "getFeedUnReadCount " + e.getMessage());
                e.printStackTrace();
            }
        }
        return pagingInfo;
    }


    /**
     * set user password
     */
    public static String parseSetPasswordResult(JSONObject jo) {
        // Returns the reply's Message, or "" on every failure, including a null jo, since the
        // catch takes any Exception.
        String strret = "";
        try {
            syncServerTime(jo);
            JSONObject command = jo.getJSONObject("Command");
            JSONObject object = command.getJSONObject("ALTERPASSWORD");
            // Result only has to be present; its value is not compared. A reply with Result "0"
            // and a Message still returns that Message.
            object.getString("Result");
            strret = object.getString("Message");

        } catch (Exception e) {
            LogHelper.logDebug(JSON_PARSE_TAG, "getResultSetPassWord:" + e.toString());
            e.printStackTrace();
            strret = "";
        }
        return strret;
    }



    /**
     * Creates the Get feed list json.
     *
     * @param uid        the uid
     * @param changeTime the change time
     * @param startId    the start id
     * @param endId      the end id
     * @param rows       the rows
     * @param atMe       atMe
     * @param sid        the sid
     * @return the string
     */
    public static String writeGetFeedListWithHeaderJson(int uid, String changeTime, int startId, int endId, int rows, int atMe, int fuid, String sid) {
        // Writes its header inline with the same fields as putCommonHead except the Set*
        // chosen-location fields, which are never added here. The command parameters match
        // writeGetFeedListJson.
        JSONObject root = new JSONObject();
        try {
            root.put("Protocol", JsonCommandBuilder.PROTOCOL_VERSION_VALUE);
            root.put("Version", CSConstants.versionCode);
            root.put("System", JsonCommandBuilder.PLATFORM_ANDROID);
            root.put("CommandNum", JsonCommandBuilder.DEFAULT_COMMAND_NUM);
            root.put(JsonCommandBuilder.SESSION_ID_KEY, CSConstants.sessionId);
            // The GPS fields appear only while LocationConstant holds a fix; without one, the
            // header has no Country, City, Lat or Lng.
            if (LocationConstant.sGpsLocation != null) {
                root.put("Country", LocationConstant.sGpsLocation.getCountry());
                root.put("City", LocationConstant.sGpsLocation.getCity());
                root.put("Lat", LocationConstant.sGpsLocation.getLatitude());
                root.put("Lng", LocationConstant.sGpsLocation.getLongitude());
            }
            root.put(JsonCommandBuilder.LANGUAGE, CSConstants.defaultLanguage);
            if (CSConstants.contact != null
                    && CSConstants.contact.getUid() != 0) {
                // SessionCode is the SessionCodec encoding of the signed-in uid. It is sent as ""
                // when no contact is set or its uid is 0.
                root.put(JsonCommandBuilder.SESSION_CODE_KEY, SessionCodec.encode(String.valueOf(CSConstants.contact.getUid())));
            } else {
                root.put(JsonCommandBuilder.SESSION_CODE_KEY, "");
            }

            // startId and endId bound the range of feed ids, and rows is the page size. changeTime
            // travels as the caller's string without formatting.
            JSONObject param = new JSONObject();
            param.put(UID_KEY, uid);
            param.put(ROWS_KEY, rows);
            param.put("StartId", startId);
            param.put("ChangeTime", changeTime);
            param.put("EndId", endId);
            param.put("AtMe", atMe);
            param.put("Fuid", fuid);

            JSONObject command = new JSONObject();
            command.put(GET_FEED_LIST_BETA, param);
            root.put(JsonCommandBuilder.COMMAND_KEY, command);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return root.toString();
    }

    /**
     * Creates the Get feed list json with the common header fields.
     *
     * @param uid        the uid
     * @param changeTime latest refresh time
     * @param startId    the start id
     * @param endId      the end id
     * @param rows
     * @param atMe
     * @param fuid
     * @return the string
     */
    public static String writeGetFeedListJson(int uid, String changeTime, int startId, int endId, int rows, int atMe, int fuid) {
        // Because the header comes from putCommonHead, this request also carries SetCountry,
        // SetCity, SetLat and SetLng whenever a chosen location exists, which
        // writeGetFeedListWithHeaderJson leaves out.
        JSONObject root = new JSONObject();

        try {
            putCommonHead(root);

            // Same parameter set as writeGetFeedListWithHeaderJson. Only the header differs: here
            // it comes from putCommonHead.
            JSONObject param = new JSONObject();
            param.put(UID_KEY, uid);
            param.put(ROWS_KEY, rows);
            param.put("StartId", startId);
            param.put("ChangeTime", changeTime);
            param.put("EndId", endId);
            param.put("AtMe", atMe);
            param.put("Fuid", fuid);

            JSONObject command = new JSONObject();
            command.put(GET_FEED_LIST_BETA, param);
            root.put(COMMAND_KEY, command);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return root.toString();
    }



    /**
     * write json for getting comments for a feed
     */
    public static String writeGetCommentsForAroundFeedJson(long uid, long feedId, long feedUid, long endId,
                                                           long rows) {
        // Requests one page of comments on feedId. The long arguments are sent as JSON numbers;
        // endId and rows go in as given.
        JSONObject root = new JSONObject();
        try {
            putCommonHead(root);

            JSONObject paramComment = new JSONObject();
            paramComment.put(UID_KEY, uid);
            paramComment.put(FEED_ID_KEY, feedId);
            paramComment.put("FeedUid", feedUid);
            paramComment.put("EndId", endId);
            paramComment.put(ROWS_KEY, rows);

            JSONObject commandComment = new JSONObject();
            commandComment.put(GET_COMMENTS_FOR_AROUND_FEED, paramComment);

            root.put(COMMAND_KEY, commandComment);

        } catch (JSONException e) {
            LogHelper.logDebug(JSON_PARSE_TAG, "writeGetCommentsForAroundFeedJSONStr " + e.toString());
            e.printStackTrace();
        }

        return root.toString();
    }

    /**
     * write json for adding a praise and getting praises and comments for a feed
     */
    public static String writeGetCommentsAndPraisesForAroundFeedJson(long uid, long feedId, long feedUid, long endId,
                                                                     long rows) {
        // Packs three commands into one request, hence CommandNum "3". The inline header has no
        // Language, SessionCode or Set* fields, unlike putCommonHead.
        JSONObject root = new JSONObject();
        try {
            root.put("Protocol", "11");
            root.put("Version", CSConstants.versionCode);
            root.put("System", "Android");
            root.put("CommandNum", "3");
            root.put("SessionId", CSConstants.sessionId);

            if (LocationConstant.sGpsLocation != null) {
                root.put("Country", LocationConstant.sGpsLocation.getCountry());
                root.put("City", LocationConstant.sGpsLocation.getCity());
                root.put("Lat", LocationConstant.sGpsLocation.getLatitude());
                root.put("Lng", LocationConstant.sGpsLocation.getLongitude());
            }

            //点赞
            JSONObject addPraise = new JSONObject();
            addPraise.put(UID_KEY, uid);
            addPraise.put(FEED_ID_KEY, feedId);
            // ExpressionId 0 is the same value buildAddPraise sends for a plain praise.
            addPraise.put("ExpressionId", 0);

            //拉取指定评论
            JSONObject paramComment = new JSONObject();
            paramComment.put(UID_KEY, uid);
            paramComment.put(FEED_ID_KEY, feedId);
            paramComment.put("FeedUid", feedUid);
            paramComment.put("EndId", endId);
            paramComment.put(ROWS_KEY, rows);

            //拉取指定点赞
            JSONObject praiseList = new JSONObject();

            // The praise list uses the same endId and rows as the comment list, so both lists are
            // asked for with the same bounds.
            praiseList.put("Uid", uid);
            praiseList.put("FeedId", feedId);
            praiseList.put("FeedUid", feedUid);
            praiseList.put("EndId", endId);
            praiseList.put("Rows", rows);



            //组装json
            JSONObject command = new JSONObject();
            command.put("ADDPRAISE", addPraise);
            command.put(GET_COMMENTS_FOR_AROUND_FEED, paramComment);
            command.put(GET_PRAISES_FOR_AROUND_FEED , praiseList);
            root.put(COMMAND_KEY, command);


        } catch (JSONException e) {
            LogHelper.logDebug(JSON_PARSE_TAG, "writeGetCommentsAndGetPraisesForAroundFeedJSONStr " + e.toString());
            e.printStackTrace();
        }

        return root.toString();
    }


	/**
	 * Sends LOGIN together with CHECKFRIENDEXIST, GETCONFIG and GETMODCONFIG, hence CommandNum
	 * "4". The inline header carries no SessionCode and no Set* fields.
	 */
	public static String buildLoginWithSocial(String userId, String password, long weiboUid, long facebookUid, String wToken , String checkCode , int resId, String dynamicCode,
											  String type, RegisterFacebookInfo registerFacebookInfo) {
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
				object.put("Lat", LocationConstant.sGpsLocation.getLatitude());
				object.put("Lng", LocationConstant.sGpsLocation.getLongitude());
			}

			// Only "***" or "" is logged, so the session id itself never reaches the log.
			LogHelper.logError("JsonParse", "setHead  HEAD_SESSIONIDCODE  :" + (TextUtils.isEmpty(CSConstants.sessionId) ? "" : "***"));

			object.put("Language", CSConstants.defaultLanguage);

			JSONObject login = new JSONObject();
			// UserId goes out encoded through ByteArrayTransformer.toBytes and Base64, with the
			// line breaks stripped, while LoginId repeats the plain userId.
			String encodedUserId = new String(Base64.encode(ByteArrayTransformer.toBytes(userId), Base64.DEFAULT)).replaceAll("\n", "");
			login.put("UserId", encodedUserId);

			login.put("LoginId", userId);

			login.put("Password", password);
			login.put("ResId", resId);

			login.put("Type", type);
			// CheckCode and DynamicCode are left out entirely when null or empty, rather than sent
			// as empty strings.
			if(!TextUtils.isEmpty(checkCode)){
				login.put("CheckCode", checkCode);
			}

			if (!TextUtils.isEmpty(dynamicCode)) {
				login.put("DynamicCode", dynamicCode);
			}

			// Both social uids go out as decimal strings, so 0 is sent as "0" rather than being
			// left out.
			login.put("WeiboUid",String.valueOf(weiboUid));
			
			login.put("FacebookUid",String.valueOf(facebookUid));

			//extra info
			login.put("LastName",registerFacebookInfo.getAccountId());
			// registerFacebookInfo is dereferenced with no null check. A null argument throws
			// NullPointerException, which the JSONException catch does not handle.
			login.put("HeadPic",registerFacebookInfo.getAccessToken());

			login.put("Sex", registerFacebookInfo.getNickname());
			login.put("Birthday", registerFacebookInfo.getAvatarUrl());
			login.put("FirstName", registerFacebookInfo.getSessionId());

			FacebookInfo socialInfo = registerFacebookInfo.getFacebookInfo();
			if (socialInfo != null) {
				// FacebookInfo is sent as JSON text inside a string field, not as a nested object.
				// It is skipped when the info or its JSON form is null.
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
			checkFriendExist.put("Uid", 0);
			command.put("CHECKFRIENDEXIST", checkFriendExist);

			JSONObject messageConfig = new JSONObject();
			// GETCONFIG carries the language under Lag and a fixed Ver of "1", the same pair
			// buildMessageConfig and writeUserRegisterJson send.
			messageConfig.put("Lag", CSConstants.defaultLanguage);
			messageConfig.put("Ver", "1");
			command.put("GETCONFIG", messageConfig);

			// GETMODCONFIG takes no parameters, so its value is an empty object.
			command.put("GETMODCONFIG", new JSONObject());		
			
			object.put("Command", command);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	/**
	 * The same four-command login as buildLoginWithSocial, without the social fields and without
	 * LoginId. The header again counts four commands and has no SessionCode.
	 */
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
				object.put("Lat", LocationConstant.sGpsLocation.getLatitude());
				object.put("Lng", LocationConstant.sGpsLocation.getLongitude());
			}
			
			object.put("Language", CSConstants.defaultLanguage);

			JSONObject login = new JSONObject();
			// Encodes userId the same way as buildLoginWithSocial, so both login paths send an
			// identical UserId for the same account name.
			String encodedUserId = new String(Base64.encode(ByteArrayTransformer.toBytes(userId), Base64.DEFAULT)).replaceAll("\n", "");
			login.put("UserId", encodedUserId);

			login.put("Password", password);
			login.put("ResId", resId);

			login.put("Type", type);

			if (!TextUtils.isEmpty(dynamicCode)) {
				login.put("DynamicCode", dynamicCode);
			}

			// LastName carries the plain userId, and DynamicCode above is added only when
			// non-empty.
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
			command.put("GETMODCONFIG", new JSONObject());
			object.put("Command", command);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	/**
	 * Sends GETNOTIFICTIONLIST, spelled as written, with only Uid inside.
	 */
	public static String buildNotificationList(int userId, String lastNotificationId) {
		JSONObject object = new JSONObject();
		try {
			putCommonHead(object);
			JSONObject commandJson = new JSONObject();
			object.put("Command", commandJson);
			JSONObject notificationListJson = new JSONObject();

			commandJson.put("GETNOTIFICTIONLIST", notificationListJson);
			notificationListJson.put("Uid", userId);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	/**
	 * GETDOMAINLISTBETA takes no parameters, so its value is an empty object.
	 */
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

	/**
	 * Builds GETFRIENDLISTSIMPLE with Uid, Code and Rows as given. buildFansList sends the same
	 * shape under GETFANSLISTSIMPLE.
	 */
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

	/**
	 * Same shape as buildFriendList under a different command name; only the command key tells the
	 * two requests apart.
	 */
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
	 * Uses the same GETFRIENDLISTSIMPLE command as buildFriendList, but with ChangeTime instead of
	 * Code and Rows, so the two requests differ only in which keys are present.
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
	
	/**
	 * Packs three commands (GETUSERINFO_BETA, GETFOOTPRINT, GETUSERSINFO), hence CommandNum "3".
	 * The inline header has no Set* fields.
	 */
	public static String buildUserInfo(int uid,String fFeedTime){
		JSONObject object = new JSONObject();
		try {
			object.put(PROTOCOL_KEY, "11");
			object.put(VERSION_KEY, CSConstants.versionCode);
			object.put("System", "Android");
			object.put(COMMAND_NUM_KEY, "3");
			object.put("SessionId", CSConstants.sessionId);
			
			if (LocationConstant.sGpsLocation != null) {
				object.put("Country", LocationConstant.sGpsLocation.getCountry());
				object.put("City", LocationConstant.sGpsLocation.getCity());
				object.put("Lat", LocationConstant.sGpsLocation.getLatitude());
				object.put("Lng", LocationConstant.sGpsLocation.getLongitude());
			}
			
			object.put("Language", CSConstants.defaultLanguage);
			// SessionCode follows the same rule as putCommonHead: the encoded uid, or "" when no
			// contact is set or its uid is 0.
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
			
			JSONObject sessionJson3 = new JSONObject();
			JSONArray uid2 = new JSONArray();
			uid2.put(uid);
			
			// GETUSERSINFO asks for LineInfo and AddrInfo of the single uid; buildUserLineInfo
			// asks for LineInfo alone.
			JSONArray Fields = new JSONArray();
			Fields.put("LineInfo");
			Fields.put("AddrInfo");

			sessionJson3.put("Uids", uid2);
			sessionJson3.put("Fields", Fields);
			commandJson.put("GETUSERSINFO",sessionJson3);
		} catch (JSONException e) {
			LogHelper.logDebug("JsonParse", "writeEditFriendBetaJSONStr " + e.getMessage());
			e.printStackTrace();
		}
		return object.toString();
	}

	/**
	 * A single GETUSERSINFO command, so CommandNum is "1", the same count putCommonHead writes;
	 * the inline header differs from it only by lacking the Set* fields.
	 */
	public static String buildUserLineInfo(int uid){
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
				object.put("Lat", LocationConstant.sGpsLocation.getLatitude());
				object.put("Lng", LocationConstant.sGpsLocation.getLongitude());
			}

			object.put("Language", CSConstants.defaultLanguage);
			if(CSConstants.contact != null && CSConstants.contact.getUid() != 0){
				int uid_local = CSConstants.contact.getUid();
				String code = SessionCodec.encode(String.valueOf(uid_local));
				object.put("SessionCode", code);
			}else{
				object.put("SessionCode", "");
			}
			JSONObject commandJson = new JSONObject();
			object.put("Command", commandJson);

			JSONObject sessionJson2 = new JSONObject();
			JSONArray uid2 = new JSONArray();
			uid2.put(uid);
			JSONArray Fields = new JSONArray();
			Fields.put("LineInfo");
			sessionJson2.put("Uids", uid2);
			sessionJson2.put("Fields", Fields);
			commandJson.put("GETUSERSINFO",sessionJson2);

		} catch (JSONException e) {
			LogHelper.logDebug("JsonParse", "writeEditFriendBetaJSONStr " + e.getMessage());
			e.printStackTrace();
		}
		return object.toString();
	}
	
	/**
	 * Packs GETVISITEDNUM, GETFOOTPRINT and GETUSERSINFO, hence CommandNum "3". All three target
	 * the same uid.
	 */
	public static String buildUserHonourInfo(int uid){
		JSONObject object = new JSONObject();
		try {
			object.put(PROTOCOL_KEY, "11");
			object.put(VERSION_KEY, CSConstants.versionCode);
			object.put("System", "Android");
			object.put(COMMAND_NUM_KEY, "3");
			object.put("SessionId", CSConstants.sessionId);

			if (LocationConstant.sGpsLocation != null) {
				object.put("Country", LocationConstant.sGpsLocation.getCountry());
				object.put("City", LocationConstant.sGpsLocation.getCity());
				object.put("Lat", LocationConstant.sGpsLocation.getLatitude());
				object.put("Lng", LocationConstant.sGpsLocation.getLongitude());
			}
			
			// Logs "***" or "" instead of the session id, as buildLoginWithSocial does.
			LogHelper.logError("JsonParse", "setHead  HEAD_SESSIONIDCODE  :" + (TextUtils.isEmpty(CSConstants.sessionId) ? "" : "***"));

			object.put("Language", CSConstants.defaultLanguage);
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
			
			JSONObject sessionJson3 = new JSONObject();
			JSONArray uid2 = new JSONArray();
			uid2.put(uid);
			
			JSONArray Fields = new JSONArray();
			// GETUSERSINFO here asks for Honour and WeekInfo rather than the line and address data
			// buildUserInfo requests.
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

	/**
	 * Sends GETLASTVISITERS, spelled as written, with Uid and the Time value as given.
	 */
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
	
	/**
	 * Sends GETCONFIG alone, with the same Lag and Ver pair the login builders add as one of their
	 * four commands.
	 */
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
			LogHelper.logDebug("JsonParse", "writeGetMessageConfigJSONStr " + e.getMessage());
			e.printStackTrace();
		}

		return object.toString();
	}
	
	/**
	 * Sends PUSHFRIENDS with only Uid inside.
	 */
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
			LogHelper.logDebug("JsonParse", "writeGetPushFriendsJSONStr " + e.getMessage());
			e.printStackTrace();
		}

		return object.toString();
	}
	
	/**
	 * Sends the whole profile through EDITUSERINFO_BETA. contact must not be null, since its
	 * getters run inside a try that only catches JSONException.
	 */
	public static String buildEditUserInfo(Contact contact){
		JSONObject object = new JSONObject();
		try {
			putCommonHead(object);
			
			JSONObject commandJson = new JSONObject();
			object.put("Command", commandJson);

			JSONObject sessionJson = new JSONObject();
			commandJson.put("EDITUSERINFO_BETA",sessionJson);
			
			sessionJson.put("Uid", contact.getUid());
			sessionJson.put("FirstName", contact.getFirstName());
			sessionJson.put("LastName", contact.getLastName());
			sessionJson.put("HeadPic", contact.getHeadPic());
			// Initialization is always 1 here, the same value buildEditBackground and
			// buildChangeHeadPicAndFeed send with EDITUSERINFO_BETA.
			sessionJson.put("Initialization", 1);
			// Birthday is formatted by DateUtils.formatDashDate. A getter that returns null
			// removes its key rather than sending null.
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

			if(contact.getFacebookInfo() != null){
				// FacebookInfo goes out as JSON text inside a string field, and only when the
				// contact has one.
				String value = contact.getFacebookInfo().toJSONObject().toString();
				sessionJson.put("FacebookInfo", value);
			}
		} catch (JSONException e) {
			LogHelper.logDebug("JsonParse", "writeEditFriendBetaJSONStr " + e.getMessage());
			e.printStackTrace();
		}
		return object.toString();
	}

	
	/**
	 * Uses the same EDITUSERINFO_BETA command as buildEditUserInfo, but carries only Uid,
	 * HBackGround and Initialization, so the rest of the profile is not in the request.
	 */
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
			LogHelper.logDebug("JsonParse", "writeEditFriendBetaJSONStr " + e.getMessage());
			e.printStackTrace();
		}
		return object.toString();
	}
	
    /**
     * Sends GETHEADERS with a long Uid.
     */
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
			LogHelper.logDebug("JsonParse", "writeBindAccountBetaJSONStr " + e.getMessage());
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
		// Packs ADDHEADERS, EDITUSERINFO_BETA and ADDFEED, hence CommandNum "3". The inline header
		// has no Language, SessionCode or Set* fields.
		JSONObject object = new JSONObject();
		try {
			object.put(PROTOCOL_KEY, "11");
			object.put(VERSION_KEY, CSConstants.versionCode);
			object.put("System", "Android");
			object.put(COMMAND_NUM_KEY, "3");
			object.put("SessionId", CSConstants.sessionId);
			
			if (LocationConstant.sGpsLocation != null) {
				object.put("Country", LocationConstant.sGpsLocation.getCountry());
				object.put("City", LocationConstant.sGpsLocation.getCity());
				object.put("Lat", LocationConstant.sGpsLocation.getLatitude());
				object.put("Lng", LocationConstant.sGpsLocation.getLongitude());
			}
			
			JSONObject changeHeadPicJson = new JSONObject();
			// The Uid of all three commands is read from feed.getSourceType(), so whatever the
			// feed holds there is what the server sees as the user.
			changeHeadPicJson.put("Uid", feed.getSourceType());
			changeHeadPicJson.put("HeadPic", headPic);
			changeHeadPicJson.put("Initialization", 1);
				
			//添加数据到朋友圈
			JSONObject feedJson = new JSONObject();
			feedJson.put("Uid", feed.getSourceType());
			// UserId is encoded from feed.getSourceId() through ByteArrayTransformer.toBytes and
			// Base64, with the line breaks removed, the same way the login builders encode it.
			feedJson.put("UserId", new String(Base64.encode(ByteArrayTransformer.toBytes(feed.getSourceId()), Base64.DEFAULT)).replaceAll("\n", ""));
			// DateLine is the current time formatted with the caller's pattern, so the pattern
			// alone decides the wire format.
			feedJson.put("DateLine", DateUtils.formatWithPattern(DateUtils.now(),feedTimeFormat));
			feedJson.put("Message",feed.getSourceName());
			feedJson.put("Location",feed.getExtraInfo());
			feedJson.put("District",feed.getImageUrl());
			// FeedWebService.joinPicNames turns the picture list into the single PicNames string.
			String str = FeedWebService.joinPicNames(feed.getPictureUrls());
			feedJson.put("PicNames",str);
			feedJson.put("Type","head");
			
			JSONObject addFeedJsonObject = new JSONObject();
			addFeedJsonObject.put("Feed", feedJson);
					
			
			JSONObject headerJson = new JSONObject();
			JSONArray header = new JSONArray();
			// ADDHEADERS gets a one-element Headers array holding the new picture.
			header.put(headPic);
			headerJson.put("Uid", feed.getSourceType());
			headerJson.put("Headers", header);
			
			// The three commands share one Command object, so they travel and are answered
			// together in one request.
			JSONObject command = new JSONObject();
			command.put("ADDHEADERS", headerJson);
			command.put("EDITUSERINFO_BETA", changeHeadPicJson);
			command.put("ADDFEED",addFeedJsonObject);
			object.put("Command", command);
			
		} catch (JSONException e) {
			LogHelper.logDebug("JsonParse", "changeHeadPicAndPushFeedResult " + e.getMessage());
			e.printStackTrace();
		}
		// only the command part is logged, the head carries the session id
		LogHelper.logDebug("writeChangeHeadPicAndPushFeed", String.valueOf(object.opt("Command")));
		return object.toString();   	
    }
    
    /**
     * 批量获取朋友圈数据
     */
    public static String buildFeedList(int uid,String lastedTime,int lastedFid,int earliestFid,int rows,int atme,int fuid,List<Long> flags){
		// Sends GETFEEDLISTBETA with the same keys as writeGetFeedListJson: lastedFid becomes
		// StartId and earliestFid becomes EndId. The inline header has no Language, SessionCode or
		// Set* fields.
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
				object.put("Lat", LocationConstant.sGpsLocation.getLatitude());
				object.put("Lng", LocationConstant.sGpsLocation.getLongitude());
			}
			
			JSONObject feedListJson = new JSONObject();
			feedListJson.put("Uid", uid);
			feedListJson.put("Rows", rows);
			feedListJson.put("StartId", lastedFid);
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
    
    /**
     * resId is a String here, so ResId goes out as a JSON string, while writeGetServerJson sends
     * it as a number.
     */
    public static String buildLogout(long uid, String resId) {
		JSONObject object = new JSONObject();
		try {
			putCommonHead(object);
			JSONObject commandJson = new JSONObject();
			object.put("Command", commandJson);

			// LogOut
			JSONObject logOutJson = new JSONObject();
			commandJson.put("LOGOUT", logOutJson);
			logOutJson.put("Uid", uid);
			logOutJson.put("ResId", resId);
		} catch (JSONException e) {
			LogHelper.logDebug("JsonParse", "writeLogOutJSONStr " + e.getMessage());
			e.printStackTrace();
		}
		return object.toString();
	}
    
    /**
     * Sends UPDATEACTTIME with a long Uid and nothing else.
     */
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
			LogHelper.logDebug("JsonParse", "writeUpdateCTimeJSONStr " + e.getMessage());
			e.printStackTrace();
		}
		return object.toString();
	}
    
    /**
     * lat and lng widen from float to double. A NaN or infinite value makes put throw; that is
     * caught, leaving SETUSERLOCATION with only Uid.
     */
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
			updateActiveTime.put("Lat", lat);
			updateActiveTime.put("Lng", lng);
			updateActiveTime.put("City", city);
			updateActiveTime.put("Country", country);
		} catch (JSONException e) {
			LogHelper.logDebug("JsonParse", "writeSetLocationJSONStr " + e.getMessage());
			e.printStackTrace();
		}
		return object.toString();
	}
	
	/**
	 * Fills the shared request header in place and reports success: true when every put succeeded,
	 * false when one threw, with the keys added before the failure left in place. A NaN GPS
	 * latitude is one way to get false, since JSONObject rejects non-finite doubles.
	 */
	public static boolean putCommonHead(JSONObject paramJSONObject) {
		try{
			paramJSONObject.put(PROTOCOL_KEY, "11");
			paramJSONObject.put(VERSION_KEY, CSConstants.versionCode);
			paramJSONObject.put(SYSTEM_KEY, PLATFORM_ANDROID);
			paramJSONObject.put(COMMAND_NUM_KEY, DEFAULT_COMMAND_NUM);
			paramJSONObject.put("SessionId", CSConstants.sessionId);
			// The GPS fields are added only while a fix is held; without one the server gets no
			// Country, City, Lat or Lng.
			if (LocationConstant.sGpsLocation != null){
				paramJSONObject.put("Country", LocationConstant.sGpsLocation.getCountry());
				paramJSONObject.put("City", LocationConstant.sGpsLocation.getCity());
				paramJSONObject.put("Lat", LocationConstant.sGpsLocation.getLatitude());
				paramJSONObject.put("Lng", LocationConstant.sGpsLocation.getLongitude());
			}
			// The user's chosen location goes under the Set* keys, beside the GPS ones. SetCountry
			// is filled from the location's province getter.
			if (LocationConstant.sUserLocation != null) {
				paramJSONObject.put("SetCountry", LocationConstant.sUserLocation.getProvince());
				paramJSONObject.put("SetCity", LocationConstant.sUserLocation.getCity());
				paramJSONObject.put("SetLat", LocationConstant.sUserLocation.getLatitude());
				paramJSONObject.put("SetLng",  LocationConstant.sUserLocation.getLongitude());
			}
			paramJSONObject.put("Language", CSConstants.defaultLanguage);
			// SessionCode is the SessionCodec encoding of the signed-in uid. With no contact, or a
			// uid of 0, it is sent as "" and an error is logged.
			if (CSConstants.contact != null && CSConstants.contact.getUid()!=0 ) {
				paramJSONObject.put("SessionCode", SessionCodec.encode(String.valueOf(CSConstants.contact.getUid())));
			} else {
				LogHelper.logError("JsonParse", "CSConstants.contact==null  ");
				paramJSONObject.put("SessionCode","");
			}
			// Most callers ignore this flag and continue building the Command even when the header
			// is incomplete.
			return true;
		}catch (JSONException localJSONException){
			localJSONException.printStackTrace();
		}
		return false;
	}
	
	/**
	 * A header variant without a session: SessionId is always "", no Set* fields are written, and
	 * no success flag is returned. SessionCode comes from the address book doc's current uid
	 * rather than CSConstants.contact.
	 */
	public static void putCommonHeadWithoutSession(JSONObject paramJSONObject) {
		try {
			paramJSONObject.put(PROTOCOL_KEY, "11");
			paramJSONObject.put(VERSION_KEY, CSConstants.versionCode);
			paramJSONObject.put(SYSTEM_KEY, PLATFORM_ANDROID);
			paramJSONObject.put(COMMAND_NUM_KEY, DEFAULT_COMMAND_NUM);

			// An empty SessionId is written explicitly rather than omitted, so the key is present
			// with "".
			paramJSONObject.put("SessionId", "");
			if (LocationConstant.sGpsLocation != null){
				paramJSONObject.put("Country", LocationConstant.sGpsLocation.getCountry());
				paramJSONObject.put("City", LocationConstant.sGpsLocation.getCity());
				paramJSONObject.put("Lat", LocationConstant.sGpsLocation.getLatitude());
				paramJSONObject.put("Lng", LocationConstant.sGpsLocation.getLongitude());
			}
			paramJSONObject.put("Language", CSConstants.defaultLanguage);
			// A null address book doc sends SessionCode as "". Otherwise its current uid is
			// encoded, even when that uid is 0, which putCommonHead would send as "".
			if(AppApplication.getInstance(null).getAddressBookDoc() !=null){
				paramJSONObject.put("SessionCode", SessionCodec.encode(String.valueOf(AppApplication.getInstance(null).getAddressBookDoc().getCurrentUid())));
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
	 * getInt throw to the caller. On expiry the address book doc is told that the account signed
	 * in elsewhere (notifyOtherLogin) before returning true.
	 */
	public static boolean checkSessionExpired(JSONObject paramJSONObject) throws Exception{
		
		if (ProtocolParser.hasValue(paramJSONObject, "SessionId") && paramJSONObject.getInt("SessionId") == 0) {
			LogHelper.logError("JsonParse", "getHead   "+paramJSONObject.getInt("SessionId"));
			// getAddressBookDoc must be non-null here; a NullPointerException would reach the
			// caller through the throws clause.
			AppApplication.getInstance(null).getAddressBookDoc().notifyOtherLogin();
			return true;
		}
		return false;
	}
	
	/**
	 * Returns null when Command or CHANGELINKERTOFRIEND is missing. Otherwise a Result of "1"
	 * gives the label SUCCESS, any other Result gives FAIL, and the code comes from Status.
	 */
	public static CodeLabel parseChangeLinkerToFriend(JSONObject jsonObject){
		CodeLabel codeLabel = null;
		try {
			syncServerTime(jsonObject); 
			JSONObject cmdJO = jsonObject.getJSONObject("Command");
			JSONObject _child = cmdJO.getJSONObject("CHANGELINKERTOFRIEND");

			// The label object is created only after both lookups succeed, which is what makes a
			// missing command return null.
			codeLabel=new CodeLabel();
			String result=_child.getString("Result");
			// The null check is for a null Result string; getString would already have thrown for
			// a missing key.
			if (result!=null && "1".equals(result)) {
				codeLabel.setLabel("SUCCESS");
			}else {
				codeLabel.setLabel("FAIL");
			}
			// A missing or non-numeric Status throws after the label is set, so the caller still
			// gets a CodeLabel with its label and the default code.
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
	 * GETCHECKCODE takes no parameters; the empty object is the whole command.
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
	 * Sends DELETEFRIENDS_BETA with a FriendList array and Uid. UIDs must not be null, since
	 * UIDs.length throws NullPointerException past the JSONException catch.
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
			// An empty array sends FriendList as []. Ids keep the array's order, so {5, 2} becomes
			// [5,2].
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


	/**
	 * Sends ADDBLACKLIST with the targets under TUids. writeDelBlacklistJson sends the same shape
	 * under DELBLACKLIST; tuid must not be null.
	 */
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


	/**
	 * Builds USERREPORT from the five values. targetid is a long, so TargetId keeps its full
	 * width.
	 */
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



	/**
	 * Same shape as writeAddBlacklistJson, under DELBLACKLIST, so the targets of a removal are
	 * listed the same way as for an addition.
	 */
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


	/**
	 * Sends GETBLACKLIST with flag as Type and uid as Uid.
	 */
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
	 * Sends GETRESOURCE with X, Y and ResIds. list must not be null.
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
			// The Integers are copied in list order, so [4, 9] becomes "ResIds":[4,9].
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


	/**
	 * Sends DELELINKERS, spelled as written, with FriendId and Uid.
	 */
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
	 * DELCOMMENT uses lower-case commentid, fid and ftm keys, unlike the capitalised keys most
	 * commands use; the constants COMMENT_ID_LOWER_KEY, FID_KEY and FTM_KEY hold the same text.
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

	/**
	 * Sends DELFEED with Uid, a String Type and a long FeedId.
	 */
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
	 * Sends GETORDERSHISTORY with Uid, Code and Page. parseOrders reads the matching reply.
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
	/**
	 * Produces the same request as writeGetOrdersHistoryJson for the same arguments.
	 */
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
	 * Sends GETHISTORYHOTELORDER with Uid, Rows and Code. Any Exception is caught and dropped, so
	 * a failure returns the header with whatever part of Command was built. parseHotelOrders reads
	 * the reply.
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






	/**
	 * Sends UPDATEORSERSTATUS with a String OrderId and an int OrderStatus. parseUpdateOrderStatus
	 * reads the reply under the same name.
	 */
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
	 * EDITMEMBERINFO splits the profile into three parts: MemberBase (HeadPic, and LastName from
	 * getFinalName), MemberSpace (Birthday), and an empty MemberSpaceExt object.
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

	/**
	 * The phone number is sent twice: PhoneNumber after transform and Base64, and PhoneNumberReal
	 * as given, with the country under Country.
	 */
	public static String writeGetDynamicCodeJson(String paramString1, String paramString2) {
		JSONObject localJSONObject1 = new JSONObject();
		try{
			putCommonHead(localJSONObject1);
			JSONObject localJSONObject2 = new JSONObject();
			localJSONObject1.put("Command", localJSONObject2);

			JSONObject localJSONObject3 = new JSONObject();
			localJSONObject2.put("GETDINAMICCODE", localJSONObject3);
			// Flag 0 is Base64.DEFAULT, so the same line-break removal as elsewhere keeps the
			// encoded number on one line.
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

	/**
	 * Sends GETISREGISTER with the encoded phone number, Country, and NoInvite fixed at 1, the
	 * same NoInvite value writeUserRegisterJson sends.
	 */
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
	 * Sends INVITEFRIENDARR with FidArr holding the strings in list order. paramList must not be
	 * null.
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




	/**
	 * GETCOUNTRYLIST takes no parameters, so its value is an empty object.
	 */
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
	 * Packs USERREGISTER, GETCONFIG and GETMODCONFIG, hence CommandNum "3". The inline header has
	 * no SessionCode or Set* fields.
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
				localJSONObject1.put("Lat", LocationConstant.sGpsLocation.getLatitude());
				localJSONObject1.put("Lng", LocationConstant.sGpsLocation.getLongitude());
			}
			LogHelper.logError("JsonParse", "setHead  HEAD_SESSIONIDCODE set");
			localJSONObject1.put("Language", CSConstants.defaultLanguage);

			JSONObject localJSONObject2 = new JSONObject();
			localJSONObject1.put("Command", localJSONObject2);

			JSONObject localJSONObject3 = new JSONObject();
			localJSONObject2.put("USERREGISTER", localJSONObject3);
			// A null account data skips every credential field. USERREGISTER then holds only the
			// profile fields, or nothing when the contact is null too.
			if (paramAccountData != null) {

				// UserId and PhoneNumber are both encoded from newUserId, so the two keys hold the
				// same text.
				localJSONObject3.put("UserId", new String(Base64.encode(ByteArrayTransformer.transform(paramAccountData.newUserId), 0)).replaceAll("\n", ""));
				localJSONObject3.put("Password", paramAccountData.password);
				localJSONObject3.put("PhoneNumber", new String(Base64.encode(ByteArrayTransformer.transform(paramAccountData.newUserId), 0)).replaceAll("\n", ""));
				localJSONObject3.put("DynamicCode", paramAccountData.deviceId);
				localJSONObject3.put("Country",paramAccountData.deviceName);
				localJSONObject3.put("NoInvite", 1);
				localJSONObject3.put("LastName", paramAccountData.displayName);
				localJSONObject3.put("HeadPic", paramAccountData.headPic);
				// FacebookUid is added only when createTime is positive; 0 or a negative value
				// leaves the key out.
				if(paramAccountData.createTime > 0L){
					localJSONObject3.put("FacebookUid", paramAccountData.createTime);
				}
			}

			// The profile fields are copied only when a contact is supplied. A getter returning
			// null removes that key.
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

			// GETCONFIG and GETMODCONFIG are sent with registration, as the login builders send
			// them with LOGIN.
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
	 * Sends ADDCOMMENT with the comment's target, its encoded UserId, Uid, Message and reply data.
	 */
	public static String writeAddCommentJson(Comment comments, String replyid) {

		JSONObject localJSONObject1 = new JSONObject();
		// comments must not be null: these getters run before the try, so a null throws
		// NullPointerException straight to the caller.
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
			// userid is encoded through transform and Base64 with flag 0, the same as
			// Base64.DEFAULT, and its line breaks are stripped.
			localJSONObject3.put("UserId", new String(Base64.encode(ByteArrayTransformer.transform(userid), 0)).replaceAll("\n", ""));
			localJSONObject3.put("Uid", uid);
			localJSONObject3.put("Message", mes);
			// A null replyid removes ReplyId, so passing null leaves the key out of the request.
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
	 * Sends GETCOMMENTLIST. newPullTime travels as StartId and oldPullTime as EndId; target is a
	 * long and targetType a String.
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
		// Builds, posts and parses APPUPDATE in one call. An IOException from the post is
		// rethrown, and any other post failure returns null. A parse failure still returns an
		// UpdateObject whose unread fields are "".
		JSONObject localJSONObject1 = new JSONObject();
		try{
			putCommonHead(localJSONObject1);
			JSONObject localJSONObject2 = new JSONObject();
			localJSONObject1.put("Command", localJSONObject2);

			// PackageName is put on the root object beside the header fields, not inside
			// APPUPDATE.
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
			// The built request is replaced by the reply, so from here on localJSONObject1 holds
			// the response.
			localJSONObject1 = HttpClient2.postJson(DomainCache.getActiveDomain().getServerUrl().toString(), localJSONObject1.toString());
		}catch (IOException e) {
			e.printStackTrace();
			throw  e;
		}catch (Exception e){
			e.printStackTrace();
			// A non-IO failure in the post, such as a runtime error from DomainCache, returns null
			// instead of an UpdateObject.
			return null;
		}

		String str = "";
		String packageName = "";
		String apkurl = "";
		String fileName = "";
		String LastVersion = "";
		String force = "";
		String description = "";
		LogHelper.logDebug("LOG_MY", "JSTR:" + str);

		// Each field is taken only when hasValue accepts it. A null reply or a missing Command is
		// caught below, leaving every value as "".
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
		UpdateObject localUpdateObject = new UpdateObject();
		localUpdateObject.setAppName(packageName);
		localUpdateObject.setApkUrl(apkurl);
		// Name is filled from AppName as well, so setAppName and setName receive the same text;
		// Force stays a string such as "1".
		localUpdateObject.setName(packageName);
		localUpdateObject.setLastVersion(LastVersion);
		localUpdateObject.setVerName(fileName);
		localUpdateObject.setForce(force);
		localUpdateObject.setDescription(description);
		return localUpdateObject;
	}


    /**
     * 获取评论回复数量
     */
    public static String buildCommentReplyCount(long feedId) {
        // Sends GET_COMM_RPY_NUM with a long FeedId; the value matches the GET_COMMENT_REPLY_NUM
        // constant.
        JSONObject entityObject = new JSONObject();
        try {
            putCommonHead(entityObject);

            JSONObject command = new JSONObject();
            entityObject.put("Command", command);

            JSONObject commentReplyCount = new JSONObject();
            command.put("GET_COMM_RPY_NUM", commentReplyCount);

            commentReplyCount.put("FeedId", feedId);
        } catch (JSONException e) {
            LogHelper.logDebug("LOG_MY", e.getMessage());
            e.printStackTrace();
        }
        return entityObject.toString();
    }

    /**
     * 查看我的最后一次登出信息；请求失败或结果为 "0" 时返回 null
     */
    public static SizeBean fetchLastLogout(String uid) {
        // sizeBean stays null until the reply is fully read, while lastLogout collects the fields.
        // That keeps a reply that fails partway from returning half-filled data.
        SizeBean sizeBean = null;
        JSONObject jObject = new JSONObject();
        SizeBean lastLogout = new SizeBean();
        try {
            putCommonHead(jObject);
            JSONObject commandObject = new JSONObject();
            jObject.put("Command", commandObject);
            JSONObject allAlbumsObj = new JSONObject();
            commandObject.put("GETMYLASTLOGOUT", allAlbumsObj);
            allAlbumsObj.put("Uid", uid);
        } catch (JSONException e) {
            LogHelper.logDebug("LOG_MY", "MAGE E:" + e.getMessage());
            e.printStackTrace();
            // A failure while building the request returns null before any network call.
            return sizeBean;
        }
        try {
            // HttpClient2.post returns the parsed reply. A null reply makes the following
            // getJSONObject throw, and the broad catch turns that into a null result.
            JSONObject newObject = HttpClient2.post(DomainCache.getActiveDomain().getServerUrl().toString(), jObject.toString());
            LogHelper.logDebug("LOG_MY", "");
            syncServerTime(newObject);
            JSONObject newObject2 = newObject.getJSONObject("Command").getJSONObject("GETMYLASTLOGOUT");
            // Result is read as text and compared to "0"; any other value, such as "1", is taken
            // as success.
            if (!newObject2.getString("Result").equals("0")) {
                // Alive goes into width and LogoutTime into height, so callers read the logout
                // data through the SizeBean accessors.
                if (ProtocolParser.hasValue(newObject2, "Alive")) {
                    lastLogout.setWidth(newObject2.getInt("Alive"));
                }
                if (ProtocolParser.hasValue(newObject2, "LogoutTime")) {
                    lastLogout.setHeight(newObject2.getInt("LogoutTime"));
                }
                sizeBean = lastLogout;
            }
        } catch (IOException e) {
            e.printStackTrace();
            LogHelper.logDebug("LOG_MY", "GETMASSAGE2:" + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.logDebug("LOG_MY", "GETMASSAGE:" + e.getMessage());
        }
        return sizeBean;
    }

    /**
     * Sends JUDGEDYNAMICCODE with the phone number encoded the same way as in
     * writeGetDynamicCodeJson, and the code as given.
     */
    public static String buildJudgeDynamicCode(String dynamicCode, String phoneNumber) {
        JSONObject entityObject = new JSONObject();
        try {
            putCommonHead(entityObject);

            JSONObject commandObject = new JSONObject();
            entityObject.put("Command", commandObject);

            JSONObject bindPhoneNumberObject = new JSONObject();
            commandObject.put("JUDGEDYNAMICCODE", bindPhoneNumberObject);

            String phonenumber = new String(Base64.encode(ByteArrayTransformer.transform(phoneNumber), 0)).replaceAll("\n", "");
            bindPhoneNumberObject.put("PhoneNumber", phonenumber);
            bindPhoneNumberObject.put("DynamicCode", dynamicCode);

        } catch (JSONException e) {
            LogHelper.logDebug("LOG_MY", e.getMessage());
            e.printStackTrace();
        }
        return entityObject.toString();
    }

    /**
     * Sends JUDGEPWCODE with the encoded phone number and the PasswordCode; the shape mirrors
     * buildJudgeDynamicCode.
     */
    public static String buildJudgePasswordCode(String passwordCode, String phoneNumber) {
        JSONObject json = new JSONObject();
        try {
            putCommonHead(json);

            JSONObject command = new JSONObject();
            json.put("Command", command);

            JSONObject judgePW = new JSONObject();
            command.put("JUDGEPWCODE", judgePW);

            String str = new String(Base64.encode(ByteArrayTransformer.transform(phoneNumber), 0)).replaceAll("\n", "");
            judgePW.put("PhoneNumber", str);
            judgePW.put("PasswordCode", passwordCode);
        } catch (JSONException e) {
            LogHelper.logDebug("LOG_MY", e.getMessage());
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Sends GETSOMEONEFEEDS with Uid, TargetUid, Rows, Code and Location as given. The command is
     * built before being attached, so a failure can leave Command out entirely.
     */
    public static String buildSomeoneFeeds(int uid, int targetUid, int rows, String code, String location) {
        JSONObject obj = new JSONObject();
        try {
            putCommonHead(obj);
            JSONObject tmpObj2 = new JSONObject();
            tmpObj2.put("Uid", uid);
            tmpObj2.put("TargetUid", targetUid);
            tmpObj2.put("Rows", rows);
            tmpObj2.put("Code", code);
            tmpObj2.put("Location", location);
            JSONObject tmpObj1 = new JSONObject();
            tmpObj1.put("GETSOMEONEFEEDS", tmpObj2);
            obj.put("Command", tmpObj1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * write ADDFEEDHISTORY JSON String
     */
    public static String buildAddFeedHistory(int uid, List<Long> list) {
        // Sends ADDFEEDHISTORY with the feed ids under Feeds. list must not be null, since size()
        // would throw NullPointerException past the JSONException catch.
        JSONObject tmpobj = new JSONObject();
        // putCommonHead declares no checked exception, so it can sit outside the try here.
        putCommonHead(tmpobj);
        try {
            JSONObject cmd = new JSONObject();
            tmpobj.put("Command", cmd);

            JSONObject ff = new JSONObject();
            JSONArray lists = new JSONArray();
            // size is read once before the loop; the ids keep list order, so [11, 4] becomes
            // "Feeds":[11,4].
            for (int i = 0, size = list.size(); i < size; i++) {
                lists.put(list.get(i));
            }
            ff.put("Feeds", lists);
            ff.put("Uid", uid);
            cmd.put("ADDFEEDHISTORY", ff);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tmpobj.toString();
    }

    /**
     * write DELFEEDHISTORY JSON String
     */
    public static String buildDelFeedHistory(int uid, List<Long> list) {
        // Like buildAddFeedHistory, but the command is DELFEEDHISTORY and the array key is FeedIds
        // rather than Feeds.
        JSONObject tmpobj = new JSONObject();
        putCommonHead(tmpobj);
        try {
            JSONObject cmd = new JSONObject();
            tmpobj.put("Command", cmd);
            JSONObject ff = new JSONObject();
            cmd.put("DELFEEDHISTORY", ff);

            JSONArray lists = new JSONArray();
            for (int i = 0, size = list.size(); i < size; i++) {
                lists.put(list.get(i));
            }
            // An empty list sends FeedIds as [] rather than leaving the key out.
            ff.put("FeedIds", lists);

            ff.put("Uid", uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tmpobj.toString();
    }

    /**
     * write AddPraise JSON String
     *
     * @param uid
     * @param feedId
     */
    public static String buildAddPraise(int uid, long feedId) {
        // Sends ADDPRAISE with Uid, FeedId and ExpressionId fixed at 0.
        JSONObject tmpobj = new JSONObject();
        try {
            putCommonHead(tmpobj);
            JSONObject ff = new JSONObject();
            ff.put("Uid", uid);
            ff.put("FeedId", feedId);
            ff.put("ExpressionId", 0);

            JSONObject cmd = new JSONObject();
            cmd.put("ADDPRAISE", ff);
            tmpobj.put("Command", cmd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tmpobj.toString();
    }

    /**
     * GETALLSCHOOL takes no parameters; buildCommand("GETALLSCHOOL") produces the same request.
     */
    public static String buildGetAllSchool() {
        JSONObject jsonObject = new JSONObject();
        try {
            putCommonHead(jsonObject);
            JSONObject cmdJsonObject = new JSONObject();
            jsonObject.put("Command", cmdJsonObject);
            JSONObject cmdDataObject = new JSONObject();
            cmdJsonObject.put("GETALLSCHOOL", cmdDataObject);
        } catch (JSONException e) {
            LogHelper.logDebug("JsonParse", "writeGetSchoolListsJSONStr " + e.getMessage());
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * HOTMUSIC takes no parameters, so its value is an empty object.
     */
    public static String buildHotMusic() {
        JSONObject jsonObject = new JSONObject();
        try {

            putCommonHead(jsonObject);
            JSONObject cmdJsonObject = new JSONObject();
            jsonObject.put("Command", cmdJsonObject);
            JSONObject cmdDataObject = new JSONObject();
            cmdJsonObject.put("HOTMUSIC", cmdDataObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * BILLBOARDMUSIC takes no parameters, in the same shape as buildHotMusic.
     */
    public static String buildBillboardMusic() {
        JSONObject jsonObject = new JSONObject();
        try {

            putCommonHead(jsonObject);
            JSONObject cmdJsonObject = new JSONObject();
            jsonObject.put("Command", cmdJsonObject);
            JSONObject cmdDataObject = new JSONObject();
            cmdJsonObject.put("BILLBOARDMUSIC", cmdDataObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * UKMUSIC takes no parameters, in the same shape as buildHotMusic.
     */
    public static String buildUkMusic() {
        JSONObject jsonObject = new JSONObject();
        try {
            putCommonHead(jsonObject);
            JSONObject cmdJsonObject = new JSONObject();
            jsonObject.put("Command", cmdJsonObject);
            JSONObject cmdDataObject = new JSONObject();
            cmdJsonObject.put("UKMUSIC", cmdDataObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * 用于有关cmd的命令
     *
     * @param cmd
     */
    public static String buildCommand(String cmd) {
        // A generic builder for commands without parameters: cmd becomes the only key of Command,
        // with an empty object as its value.
        JSONObject jsonObject = new JSONObject();
        try {
            putCommonHead(jsonObject);
            JSONObject cmdJsonObject = new JSONObject();
            jsonObject.put("Command", cmdJsonObject);
            JSONObject cmdDataObject = new JSONObject();
            cmdJsonObject.put(cmd, cmdDataObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Like buildCommand, but the command's object carries a lower-case city key.
     */
    public static String buildCityCommand(String cmd, String city) {
        JSONObject jsonObject = new JSONObject();
        try {
            putCommonHead(jsonObject);
            JSONObject cmdJsonObject = new JSONObject();
            jsonObject.put("Command", cmdJsonObject);
            JSONObject cmdDataObject = new JSONObject();
            cmdDataObject.put("city", city);
            cmdJsonObject.put(cmd, cmdDataObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Produces the same request as buildAlbumList; GETABLUMS is spelled as written.
     */
    public static String buildGetAlbums() {
        JSONObject jsonObject = new JSONObject();
        try {
            putCommonHead(jsonObject);
            JSONObject cmdJsonObject = new JSONObject();
            jsonObject.put("Command", cmdJsonObject);
            cmdJsonObject.put("GETABLUMS", new JSONObject());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * Sends GETABLUMMUSIC with the album id under the key ablumid, spelled as written.
     */
    public static String buildGetAlbumMusic(String albumid) {
        JSONObject jsonObject = new JSONObject();
        try {
            putCommonHead(jsonObject);
            JSONObject cmdJsonObject = new JSONObject();
            jsonObject.put("Command", cmdJsonObject);
            JSONObject jsonObject2 = new JSONObject();
            jsonObject2.put("ablumid", albumid);
            cmdJsonObject.put("GETABLUMMUSIC", jsonObject2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Joins the uids into one comma-separated string rather than a JSON array: {"3","7","9"}
     * becomes "3,7,9", a single id stays as it is, and an empty array sends "". uids must not be
     * null.
     */
    public static String buildUserActTime(String[] uids) {
        JSONObject jsonObject = new JSONObject();

        try {
            putCommonHead(jsonObject);
            JSONObject cmdJsonObject = new JSONObject();
            jsonObject.put("Command", cmdJsonObject);
            JSONObject jsonObject2 = new JSONObject();
            String ids = "";
            for (int i = 0; i < uids.length; i++) {
                // Only the first id is added without a leading comma; each later one is preceded
                // by one.
                if (i == 0) {
                    ids = ids + uids[i];
                } else {
                    ids = ids + "," + uids[i];
                }
            }
            jsonObject2.put("uids", ids);
            cmdJsonObject.put("GETUSERACTTM", jsonObject2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Sends GETMUSICHISTORY with city and the int tm as given.
     */
    public static String buildMusicHistory(String city, int tm) {
        JSONObject jsonObject = new JSONObject();
        try {
            putCommonHead(jsonObject);
            JSONObject cmdJsonObject = new JSONObject();
            jsonObject.put("Command", cmdJsonObject);
            JSONObject jsonObject2 = new JSONObject();
            jsonObject2.put("city", city);

            jsonObject2.put("tm", tm);

            cmdJsonObject.put("GETMUSICHISTORY", jsonObject2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * Builds its head inline instead of through putCommonHead, because CommandNum must be "4" for the
     * four commands packed below: GETAROUNDUSERS, GETABLUMSINFO, GETMOVIEHISTORY and
     * GETBOOKHISTORY.
     */
    public static String buildNearbyUsers(String code, int rows, String longitude, String latitude, String city, int sex, int musictime, int movietime) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Protocol", "11");
            jsonObject.put("Version", CSConstants.versionCode);
            jsonObject.put("System", "Android");// 操作系统(String)
            jsonObject.put("CommandNum", "4");
            jsonObject.put("SessionId", CSConstants.sessionId);//会话ID
            if (LocationConstant.sGpsLocation != null) {
                jsonObject.put("Country", LocationConstant.sGpsLocation.getCountry());// 用户当前位置的的国家
                jsonObject.put("City", LocationConstant.sGpsLocation.getCity());// 用户当前位置所在城市
                jsonObject.put("Lat", LocationConstant.sGpsLocation.getLatitude());// 纬度
                jsonObject.put("Lng", LocationConstant.sGpsLocation.getLongitude());// 经度
            }
            LogHelper.logError("JsonParse", "setHead  HEAD_SESSIONIDCODE");
            jsonObject.put("Language", CSConstants.defaultLanguage);
            if (CSConstants.contact != null && CSConstants.contact.getUid() != 0) {
                jsonObject.put("SessionCode", SessionCodec.encode(String.valueOf(CSConstants.contact.getUid())));
            } else {
                jsonObject.put("SessionCode", "");
            }
            // GETAROUNDUSERS carries Longitude and Latitude as the caller's strings, separate from
            // the header's numeric GPS Lat and Lng.
            JSONObject commandObject = new JSONObject();
            jsonObject.put("Command", commandObject);
            JSONObject writeGetNearbyInfoJsonObject = new JSONObject();
            commandObject.put("GETAROUNDUSERS", writeGetNearbyInfoJsonObject);
            writeGetNearbyInfoJsonObject.put("Code", code);
            writeGetNearbyInfoJsonObject.put("Rows", rows);
            writeGetNearbyInfoJsonObject.put("Longitude", longitude);
            writeGetNearbyInfoJsonObject.put("Latitude", latitude);
            writeGetNearbyInfoJsonObject.put("City", city);
            writeGetNearbyInfoJsonObject.put("Sex", sex);

            // GETABLUMSINFO asks only for the usernum and lastuser fields.
            JSONObject albums = new JSONObject();
            JSONArray fields = new JSONArray();
            fields.put("usernum");
            fields.put("lastuser");
            albums.put("fields", fields);
            commandObject.put("GETABLUMSINFO", albums);

            JSONObject movie = new JSONObject();
            movie.put("city", city);
            // Movie and book history both start from tm 0 and use the same city as the nearby
            // search.
            movie.put("tm", 0);
            commandObject.put("GETMOVIEHISTORY", movie);

            JSONObject book = new JSONObject();
            book.put("city", city);
            book.put("tm", 0);
            commandObject.put("GETBOOKHISTORY", book);
        } catch (JSONException e) {
            e.printStackTrace();
            // On failure, only the key names written so far are logged, which shows how far the
            // build got.
            LogHelper.logDebug("writeGetNearbyInfoJSONStr", "object  " + jsonObject.names());
        }
        return jsonObject.toString();
    }

    /**
     * Sends GETTIPS with city, tm and lag as given.
     */
    public static String buildTips(String city, int tm, String lag) {
        JSONObject jsonObject = new JSONObject();
        try {
            putCommonHead(jsonObject);
            JSONObject cmdJsonObject = new JSONObject();
            jsonObject.put("Command", cmdJsonObject);
            JSONObject jsonObject2 = new JSONObject();
            jsonObject2.put("city", city);
            jsonObject2.put("tm", tm);
            jsonObject2.put("lag", lag);
            cmdJsonObject.put("GETTIPS", jsonObject2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * UPLOADUSERACTION uses lower-case keys, and lat and lng are sent as the caller's strings.
     */
    public static String buildUploadUserAction(int uid, String type, String aciton, String lat, String lng, String city) {
        JSONObject jsonObject = new JSONObject();
        try {
            putCommonHead(jsonObject);
            JSONObject cmdJsonObject = new JSONObject();
            jsonObject.put("Command", cmdJsonObject);
            JSONObject jsonObject2 = new JSONObject();
            jsonObject2.put("uid", uid);
            jsonObject2.put("type", type);
            jsonObject2.put("action", aciton);
            jsonObject2.put("lat", lat);
            jsonObject2.put("lng", lng);
            jsonObject2.put("city", city);
            cmdJsonObject.put("UPLOADUSERACTION", jsonObject2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Sends GETMOVIEENROLLUSERS and HASFORMOVIE for the same movie id.
     */
    public static String buildMovieEnrollUsers(String mid, String city, String lc, int uid) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Protocol", "11");
            jsonObject.put("Version", CSConstants.versionCode);
            jsonObject.put("System", "Android");// 操作系统(String)
            // Two commands, hence CommandNum "2". The inline header has no Set* fields, and lc is
            // sent as code.
            jsonObject.put("CommandNum", "2");
            jsonObject.put("SessionId", CSConstants.sessionId);//会话ID
            LogHelper.logError("JsonParse", "setHead  HEAD_SESSIONIDCODE");
            if (LocationConstant.sGpsLocation != null) {
                jsonObject.put("Country", LocationConstant.sGpsLocation.getCountry());// 用户当前位置的的国家
                jsonObject.put("City", LocationConstant.sGpsLocation.getCity());// 用户当前位置所在城市
                jsonObject.put("Lat", LocationConstant.sGpsLocation.getLatitude());// 纬度
                jsonObject.put("Lng", LocationConstant.sGpsLocation.getLongitude());// 经度
            }

            jsonObject.put("Language", CSConstants.defaultLanguage);
            if (CSConstants.contact != null && CSConstants.contact.getUid() != 0) {
                LogHelper.logError("JsonParse", "CSConstants.contact!=null  ");
                jsonObject.put("SessionCode", SessionCodec.encode(String.valueOf(CSConstants.contact.getUid())));
            } else {
                LogHelper.logError("JsonParse", "CSConstants.contact==null  ");
                jsonObject.put("SessionCode", "");
            }

            JSONObject commandObject = new JSONObject();
            jsonObject.put("Command", commandObject);
            JSONObject ntspParmsCmdDataJsonObject = new JSONObject();
            ntspParmsCmdDataJsonObject.put("mid", mid);
            ntspParmsCmdDataJsonObject.put("city", city);
            ntspParmsCmdDataJsonObject.put("code", lc);
            commandObject.put("GETMOVIEENROLLUSERS", ntspParmsCmdDataJsonObject);

            JSONObject jsonObject2 = new JSONObject();
            jsonObject2.put("mid", mid);
            jsonObject2.put("uid", uid);
            commandObject.put("HASFORMOVIE", jsonObject2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Sends FORMOVIE with the movie id, uid, position strings, city and message as given.
     */
    public static String buildForMovie(String mid, int uid, String lat, String lng, String city, String msg) {
        JSONObject jsonObject = new JSONObject();
        try {
            putCommonHead(jsonObject);
            JSONObject cmdJsonObject = new JSONObject();
            jsonObject.put("Command", cmdJsonObject);
            JSONObject jsonObject2 = new JSONObject();
            jsonObject2.put("mid", mid);
            jsonObject2.put("uid", uid);
            jsonObject2.put("lat", lat);
            jsonObject2.put("lng", lng);
            jsonObject2.put("city", city);
            jsonObject2.put("msg", msg);
            cmdJsonObject.put("FORMOVIE", jsonObject2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Sends CANCELFORMOVIE with mid and uid, the same pair HASFORMOVIE uses in
     * buildMovieEnrollUsers.
     */
    public static String buildCancelForMovie(String mid, int uid) {
        JSONObject jsonObject = new JSONObject();
        try {
            putCommonHead(jsonObject);
            JSONObject cmdJsonObject = new JSONObject();
            jsonObject.put("Command", cmdJsonObject);
            JSONObject jsonObject2 = new JSONObject();
            jsonObject2.put("mid", mid);
            jsonObject2.put("uid", uid);
            cmdJsonObject.put("CANCELFORMOVIE", jsonObject2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Sends INVITETOMOVIE with the inviting uid, the invited uid under inviteduid, and the movie
     * id.
     */
    public static String buildInviteToMovie(int uid, int iuid, String mid) {
        JSONObject jsonObject = new JSONObject();
        try {
            putCommonHead(jsonObject);
            JSONObject cmdJsonObject = new JSONObject();
            jsonObject.put("Command", cmdJsonObject);
            JSONObject jsonObject2 = new JSONObject();
            jsonObject2.put("mid", mid);
            jsonObject2.put("uid", uid);
            jsonObject2.put("inviteduid", iuid);
            cmdJsonObject.put("INVITETOMOVIE", jsonObject2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Sends GETBOOKINDEXINFO with a long tm and city.
     */
    public static String buildBookIndexInfo(long tm, String city) {
        JSONObject jsonObject = new JSONObject();
        try {
            putCommonHead(jsonObject);
            JSONObject cmdJsonObject = new JSONObject();
            jsonObject.put("Command", cmdJsonObject);
            JSONObject jsonObject2 = new JSONObject();
            jsonObject2.put("tm", tm);
            jsonObject2.put("city", city);
            cmdJsonObject.put("GETBOOKINDEXINFO", jsonObject2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Sends GETBOOKSHARELOG with bid, and the city argument under the key code.
     */
    public static String buildBookShareLog(String bid, String city) {
        JSONObject jsonObject = new JSONObject();
        try {
            putCommonHead(jsonObject);
            JSONObject cmdJsonObject = new JSONObject();
            jsonObject.put("Command", cmdJsonObject);
            JSONObject jsonObject2 = new JSONObject();
            jsonObject2.put("bid", bid);
            jsonObject2.put("code", city);
            cmdJsonObject.put("GETBOOKSHARELOG", jsonObject2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Sends GETFEEDDETAIL with a long FeedId.
     */
    public static String buildFeedDetail(long feedid) {
        JSONObject jsonObject = new JSONObject();
        try {
            putCommonHead(jsonObject);
            JSONObject cmdJsonObject = new JSONObject();
            jsonObject.put("Command", cmdJsonObject);
            JSONObject jsonObject2 = new JSONObject();
            jsonObject2.put("FeedId", feedid);
            cmdJsonObject.put("GETFEEDDETAIL", jsonObject2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * GETBOOKINFO takes arrays, so the single bid becomes a one-element bids array and fields asks
     * only for "star".
     */
    public static String buildBookInfo(String bid) {
        JSONObject jsonObject = new JSONObject();
        try {
            putCommonHead(jsonObject);
            JSONObject cmdJsonObject = new JSONObject();
            jsonObject.put("Command", cmdJsonObject);
            JSONArray jsonObject2 = new JSONArray();
            jsonObject2.put(bid);
            JSONArray jsonObject3 = new JSONArray();
            jsonObject3.put("star");
            JSONObject jsonObject4 = new JSONObject();
            jsonObject4.put("bids", jsonObject2);
            jsonObject4.put("fields", jsonObject3);
            cmdJsonObject.put("GETBOOKINFO", jsonObject4);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Sends GETABLUMS with an empty object, the same request as buildGetAlbums.
     */
    public static String buildAlbumList() {
        JSONObject jsonObject = new JSONObject();
        try {
            putCommonHead(jsonObject);
            JSONObject cmdJsonObject = new JSONObject();
            jsonObject.put("Command", cmdJsonObject);
            JSONObject jsonObject2 = new JSONObject();
            cmdJsonObject.put("GETABLUMS", jsonObject2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Combines the album's music and its feeds in one request, so both answers come back in a
     * single reply.
     */
    public static String buildAlbumMusicAndFeeds(String ablumid, String innerId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Protocol", "11");
            jsonObject.put("Version", CSConstants.versionCode);
            jsonObject.put("System", "Android");// 操作系统(String)
            // Two commands, GETABLUMMUSIC and GETABLUMFEEDS, hence CommandNum "2". Both carry the
            // same innerid.
            jsonObject.put("CommandNum", "2");
            jsonObject.put("SessionId", CSConstants.sessionId);//会话ID
            LogHelper.logError("JsonParse", "setHead  HEAD_SESSIONIDCODE");
            if (LocationConstant.sGpsLocation != null) {
                jsonObject.put("Country", LocationConstant.sGpsLocation.getCountry());// 用户当前位置的的国家
                jsonObject.put("City", LocationConstant.sGpsLocation.getCity());// 用户当前位置所在城市
                jsonObject.put("Lat", LocationConstant.sGpsLocation.getLatitude());// 纬度
                jsonObject.put("Lng", LocationConstant.sGpsLocation.getLongitude());// 经度
            }
            jsonObject.put("Language", CSConstants.defaultLanguage);
            if (CSConstants.contact != null && CSConstants.contact.getUid() != 0) {
                LogHelper.logError("JsonParse", "CSConstants.contact!=null  ");
                jsonObject.put("SessionCode", SessionCodec.encode(String.valueOf(CSConstants.contact.getUid())));
            } else {
                LogHelper.logError("JsonParse", "CSConstants.contact==null  ");
                jsonObject.put("SessionCode", "");
            }
            JSONObject cmdJsonObject = new JSONObject();
            jsonObject.put("Command", cmdJsonObject);
            JSONObject jsonObject2 = new JSONObject();
            jsonObject2.put("ablumid", ablumid);
            jsonObject2.put("innerid", innerId);
            cmdJsonObject.put("GETABLUMMUSIC", jsonObject2);

            JSONObject jsonObject3 = new JSONObject();
            jsonObject3.put("innerid", innerId);
            cmdJsonObject.put("GETABLUMFEEDS", jsonObject3);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Sends GETABLUMFEEDS with innerid and code, the feeds half of buildAlbumMusicAndFeeds plus
     * code.
     */
    public static String buildAlbumFeeds(String innerId, String code) {
        JSONObject jsonObject = new JSONObject();
        try {
            putCommonHead(jsonObject);
            JSONObject cmdJsonObject = new JSONObject();
            jsonObject.put("Command", cmdJsonObject);
            JSONObject jsonObject3 = new JSONObject();
            jsonObject3.put("innerid", innerId);
            jsonObject3.put("code", code);
            cmdJsonObject.put("GETABLUMFEEDS", jsonObject3);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Sends GETAROUNDUSERS_BETA with lower-case keys. It carries the same parameters as
     * buildAroundUsersRequest, but its header comes from putCommonHead and so includes the Set*
     * fields.
     */
    public static String buildNearbyUsersBeta(String code, int rows, String lng, String lat, String city, int sex, String country) {
        JSONObject jsonObject = new JSONObject();
        try {
            putCommonHead(jsonObject);
            JSONObject commandObject = new JSONObject();
            jsonObject.put("Command", commandObject);

            JSONObject writeGetNearbyInfoJsonObject = new JSONObject();
            commandObject.put("GETAROUNDUSERS_BETA", writeGetNearbyInfoJsonObject);
            writeGetNearbyInfoJsonObject.put("code", code);
            writeGetNearbyInfoJsonObject.put("rows", rows);
            writeGetNearbyInfoJsonObject.put("lng", lng);
            writeGetNearbyInfoJsonObject.put("lat", lat);
            writeGetNearbyInfoJsonObject.put("city", city);
            writeGetNearbyInfoJsonObject.put("sex", sex);
            writeGetNearbyInfoJsonObject.put("country", country);
        } catch (JSONException e) {
            e.printStackTrace();
            LogHelper.logDebug("JsonParse", "writeGetAroundUsersJSONStr  ");
        }
        return jsonObject.toString();
    }

    /**
     * Sends GETNEARBYADVFEEDS with lower-case code, rows, lng, lat and city; the two coordinates
     * stay strings.
     */
    public static String buildNearbyAdvFeedsRequest(String code, int rows, String lng, String lat, String city) {
        JSONObject object = new JSONObject();
        try {
            putCommonHead(object);
            JSONObject command = new JSONObject();
            object.put("Command", command);
            {
                JSONObject parameters = new JSONObject();
                command.put("GETNEARBYADVFEEDS", parameters);
                parameters.put("code", code);
                parameters.put("rows", rows);
                parameters.put("lng", lng);
                parameters.put("lat", lat);
                parameters.put("city", city);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogHelper.logDebug("JsonParse", "writeGetAroundUsersJSONStr  ");
        }
        return object.toString();
    }

    /**
     * Produces the same GETAROUNDUSERS_BETA parameters as buildNearbyUsersBeta; the two requests
     * differ only in that this header lacks the Set* fields.
     */
    public static String buildAroundUsersRequest(String code, int rows, String lng, String lat, String city, int sex, int sort, int All, String country) {
        JSONObject object = new JSONObject();
        try {
            // This header is written inline rather than through putCommonHead.
            object.put(PROTOCOL_KEY, "11");
            object.put(VERSION_KEY, CSConstants.versionCode);
            object.put(SYSTEM_KEY, PLATFORM_ANDROID);
            object.put(COMMAND_NUM_KEY, DEFAULT_COMMAND_NUM);
            object.put(SESSION_ID_KEY, CSConstants.sessionId);
            LogHelper.logError("JsonParse", "setHead  HEAD_SESSIONIDCODE");
            // 假如当前定位成功,将定位
            if (LocationConstant.sGpsLocation != null) {
                object.put("Country", LocationConstant.sGpsLocation.getCountry());
                object.put("City", LocationConstant.sGpsLocation.getCity());
                object.put("Lat", LocationConstant.sGpsLocation.getLatitude());
                object.put("Lng", LocationConstant.sGpsLocation.getLongitude());
            }
            // 系统默认语言
            object.put("Language", CSConstants.defaultLanguage);
            // An absent contact or a uid of 0 sends SessionCode as ""; otherwise the uid is
            // encoded, as in putCommonHead.
            if (CSConstants.contact == null || CSConstants.contact.getUid() == 0) {
                object.put("SessionCode", "");
            } else {
                object.put("SessionCode", com.codec.session.SessionCodec.encode(String
                        .valueOf(CSConstants.contact.getUid())));
            }

            JSONObject command = new JSONObject();
            object.put("Command", command);
            {
                JSONObject parameters = new JSONObject();
                command.put("GETAROUNDUSERS_BETA", parameters);
                parameters.put("code", code);
                parameters.put("rows", rows);
                parameters.put("lng", lng);
                parameters.put("lat", lat);
                parameters.put("city", city);
                parameters.put("sex", sex);
                parameters.put("country", country);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogHelper.logDebug("JsonParse", "object  " + e);
        }
        return object.toString();
    }

    /**
     * Builds a minimal header with no Country, City, Language or SessionCode, and adds Lat and Lng
     * only while a GPS fix is held.
     */
    public static String buildPushNearbyRequest(String lat, String lng, int Code, boolean All) {
        JSONObject object = new JSONObject();
        try {
            object.put(PROTOCOL_KEY, "11");
            object.put(VERSION_KEY, CSConstants.versionCode);
            object.put(SYSTEM_KEY, PLATFORM_ANDROID);
            object.put(COMMAND_NUM_KEY, DEFAULT_COMMAND_NUM);
            object.put(SESSION_ID_KEY, CSConstants.sessionId);
            // The header coordinates are numbers from the GPS fix, while PUSH_NEARBY's own lat and
            // lng are the caller's strings.
            if (LocationConstant.sGpsLocation != null) {
                object.put("Lat", LocationConstant.sGpsLocation.getLatitude());
                object.put("Lng", LocationConstant.sGpsLocation.getLongitude());
            }
            JSONObject command = new JSONObject();
            object.put("Command", command);
            {
                JSONObject parameters = new JSONObject();
                command.put("PUSH_NEARBY", parameters);
                parameters.put("lat", lng);
                parameters.put("lng", lat);
                // Code is sent only when All is true; otherwise PUSH_NEARBY carries just the two
                // coordinates.
                if (All) {
                    parameters.put("Code", Code);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogHelper.logDebug("JsonParse", "object  " + e);
        }
        return object.toString();
    }

    /**
     * Asks for the music, movie and book history of one uid and city in a single request.
     */
    public static String buildHistoryRequest(int uid, String city) {
        JSONObject object = new JSONObject();
        try {
            object.put(PROTOCOL_KEY, "11");
            object.put(VERSION_KEY, CSConstants.versionCode);
            object.put(SYSTEM_KEY, PLATFORM_ANDROID);
            // Three commands, hence CommandNum "3"; the inline header has no Set* fields.
            object.put(COMMAND_NUM_KEY, "3");
            object.put(SESSION_ID_KEY, CSConstants.sessionId);
            if (LocationConstant.sGpsLocation != null) {
                object.put("Country", LocationConstant.sGpsLocation.getCountry());
                object.put("City", LocationConstant.sGpsLocation.getCity());
                object.put("Lat", LocationConstant.sGpsLocation.getLatitude());
                object.put("Lng", LocationConstant.sGpsLocation.getLongitude());
            }
            // 系统默认语言
            object.put("Language", CSConstants.defaultLanguage);
            if (CSConstants.contact == null || CSConstants.contact.getUid() == 0) {
                object.put("SessionCode", "");
            } else {
                object.put("SessionCode", com.codec.session.SessionCodec.encode(String
                        .valueOf(CSConstants.contact.getUid())));
            }
            JSONObject command = new JSONObject();
            object.put("Command", command);

            {
                JSONObject parameters = new JSONObject();
                parameters.put("city", city);
                parameters.put("tm", 0);
                parameters.put("uid", uid);
                // Each history is asked for with tm 0 and size 9; the three parameter objects are
                // separate but identical in content.
                parameters.put("size", 9);
                command.put("GETMUSICHISTORY", parameters);

            }
            {
                JSONObject parameters = new JSONObject();
                parameters.put("city", city);
                parameters.put("tm", 0);
                parameters.put("uid", uid);
                parameters.put("size", 9);
                command.put("GETMOVIEHISTORY", parameters);

            }
            {
                JSONObject parameters = new JSONObject();
                parameters.put("city", city);
                parameters.put("tm", 0);
                parameters.put("uid", uid);
                parameters.put("size", 9);
                command.put("GETBOOKHISTORY", parameters);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * search tags
     */
    public static String buildSearchTagsRequest(String search_key, String code, int pageSize) {
        // Sends SEARCH_TAGS with code, rows (from pageSize) and search_key.
        JSONObject jsonObject = new JSONObject();
        try {
            putCommonHead(jsonObject);
            JSONObject parameters = new JSONObject();
            parameters.put("code", code);
            parameters.put("rows", pageSize);
            parameters.put("search_key", search_key);
            JSONObject command = new JSONObject();
            command.put("SEARCH_TAGS", parameters);
            jsonObject.put("Command", command);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Sends GET_TAGS_INFO with the names under tag_names.
     */
    public static String buildTagsInfoRequest(List<String> tag_names) {
        JSONObject jsonObject = new JSONObject();
        try {
            putCommonHead(jsonObject);
            JSONObject parameters = new JSONObject();
            // The list is copied into a JSONArray in order, so ["a","b"] becomes
            // "tag_names":["a","b"].
            JSONArray tag_namesJson = new JSONArray(tag_names);
            parameters.put("tag_names", tag_namesJson);
            JSONObject command = new JSONObject();
            command.put("GET_TAGS_INFO", parameters);
            jsonObject.put("Command", command);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }


    /**
     * Builds one TagBean per array element. Null or empty input gives an empty list, and an
     * element that is not an object throws JSONException to the caller.
     */
    public static ArrayList<TagBean> parseTags(JSONArray tagsJSON) throws JSONException {
        ArrayList<TagBean> tags = new ArrayList<TagBean>();
        // The element count is re-read on each pass, so no element is skipped.
        if (tagsJSON != null && tagsJSON.length() > 0) {
            for (int k = 0; k < tagsJSON.length(); k++) {
                JSONObject jsonObject = tagsJSON.getJSONObject(k);
                TagBean bean = new TagBean();
                if (ProtocolParser.hasValue(jsonObject, "feed_num")) {
                    // feed_num is stored as the tag id, raised to at least 1: 0 and -3 both become
                    // 1, and 7 stays 7. A missing feed_num leaves the bean's default id.
                    int tagID = jsonObject.getInt("feed_num");
                    if (tagID <= 0) {
                        tagID = 1;
                    }
                    bean.setTagId(tagID);
                }
                if (ProtocolParser.hasValue(jsonObject, "tag_name")) {
                    bean.setTagName(jsonObject.getString("tag_name"));
                }
                if (ProtocolParser.hasValue(jsonObject, "tag_pic")) {
                    bean.setTagIcon(jsonObject.getString("tag_pic"));
                }
                tags.add(bean);
            }
        }
        return tags;
    }

    /**
     * Uses the same loop as parseTags for topic entries. tp_pic goes into the color field, and the
     * id is kept as given with no floor.
     */
    public static ArrayList<FeedLabel> parseTopics(JSONArray tagsJSON) throws JSONException {
        ArrayList<FeedLabel> topics = new ArrayList<FeedLabel>();
        if (tagsJSON != null && tagsJSON.length() > 0) {
            for (int k = 0; k < tagsJSON.length(); k++) {
                JSONObject jsonObject = tagsJSON.getJSONObject(k);
                FeedLabel bean = new FeedLabel();
                // Unlike parseTags, a 0 or negative id is stored unchanged.
                if (ProtocolParser.hasValue(jsonObject, "id")) {
                    int tagID = jsonObject.getInt("id");
                    bean.setId(tagID);
                }
                if (ProtocolParser.hasValue(jsonObject, "tp_name")) {
                    bean.setName(jsonObject.getString("tp_name"));
                }
                if (ProtocolParser.hasValue(jsonObject, "tp_pic")) {
                    bean.setColor(jsonObject.getString("tp_pic"));
                }
                topics.add(bean);
            }
        }
        return topics;
    }

    /**
     * Sends GET_TOPIC_TAGS with code, rows from pageSize, and the topic id as tp_id.
     */
    public static String buildTopicTagsRequest(int id, String code, int pageSize) {
        JSONObject jsonObject = new JSONObject();
        try {
            putCommonHead(jsonObject);
            JSONObject parameters = new JSONObject();
            parameters.put("code", code);
            parameters.put("rows", pageSize);
            parameters.put("tp_id", id);
            JSONObject command = new JSONObject();
            command.put("GET_TOPIC_TAGS", parameters);
            jsonObject.put("Command", command);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * get recent and recommend tag feed
     */
    public static String buildTagFeedsRequest(String TagName, String Code, int Rows) {
        // Sends the same tag query under two commands in one request.
        JSONObject jsonObject = new JSONObject();
        try {
            putCommonHead(jsonObject);
            JSONObject json = new JSONObject();
            json.put("TagName", TagName);

            JSONObject parameters = new JSONObject();
            parameters.put("Code", Code);
            parameters.put("Rows", Rows);
            parameters.put("TagName", TagName);
            JSONObject command = new JSONObject();
            // One parameter object is placed under both GET_TAG_FEEDS_RECENT and
            // GET_TAG_RECOMMEND_FEEDS, so the two commands carry identical Code, Rows and TagName.
            command.put("GET_TAG_FEEDS_RECENT", parameters);
            command.put("GET_TAG_RECOMMEND_FEEDS", parameters);
            jsonObject.put("Command", command);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Sends only GET_TAG_FEEDS_RECENT, the first of the two commands buildTagFeedsRequest packs
     * together.
     */
    public static String buildRecentTagFeedsRequest(String TagName, String Code, int Rows) {
        JSONObject jsonObject = new JSONObject();
        try {
            putCommonHead(jsonObject);
            JSONObject parameters = new JSONObject();
            parameters.put("Code", Code);
            parameters.put("Rows", Rows);
            parameters.put("TagName", TagName);

            JSONObject command = new JSONObject();
            command.put("GET_TAG_FEEDS_RECENT", parameters);
            jsonObject.put("Command", command);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Turns FeedList into feeds and, as a side effect, stores the users listed beside them. A
     * missing FeedList throws JSONException; Users is optional.
     */
    public static List<Feed> parseFeedList(JSONObject jsonObject, Context context, int uid) throws JSONException {
        JSONArray array = jsonObject.getJSONArray("FeedList");
        LogHelper.logInfo("JsonParse", "feedlist=" + array.toString());
        // FeedWebService.getFeedList does the feed conversion, so the returned list comes from
        // FeedList alone.
        List<Feed> list = FeedWebService.getFeedList(array);
        // The per-uid ContactDbService is obtained only when the reply carries Users.
        if (ProtocolParser.hasValue(jsonObject, "Users")) {
            ContactDbService dbService = ContactDbService.getInstance(uid, context);
            array = jsonObject.getJSONArray("Users");
            LogHelper.logInfo("JsonParse", "Users=" + array.toString());
            int size = array.length();
            JSONObject jsonObject2;
            for (int k = 0; k < size; k++) {
                jsonObject2 = array.getJSONObject(k);
                Contact contact = ContactWebService.parseContact(jsonObject2, false);
                // Contacts that fail to parse, or whose uid is 0 or below, are skipped. The rest
                // are saved through saveBlockedContact, keyed by their uid.
                if (contact != null && contact.getUid() > 0) {
                    dbService.saveBlockedContact(new DBContact(contact.getUid(), contact));
                }
            }
        }
        return list;
    }

    /**
     * Sends GETAROUNDFEEDS with Code, Rows and a City read from the GPS location stored in
     * LocationDbService, not from the header.
     */
    public static String buildAroundFeedsRequest(String code, int rows, Context context) {
        JSONObject object = new JSONObject();
        try {
            putCommonHead(object);
            JSONObject parameters = new JSONObject();
            parameters.put("Code", code);
            parameters.put("Rows", rows);
            // context must be non-null. When no location is stored, City is sent as "" rather than
            // being left out.
            LocationPoint point = LocationDbService.getInstance(context.getApplicationContext()).getGpsLocation();
            if (point != null) {
                parameters.put("City", point.getCity());
            } else {
                parameters.put("City", "");
            }
            JSONObject command = new JSONObject();
            command.put("GETAROUNDFEEDS", parameters);
            object.put("Command", command);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * 当前在地feed
     */

    public static String buildAroundFeedsCommand(String code, int rows, Context context) {
        // Produces the same request as buildAroundFeedsRequest for the same arguments.
        JSONObject object = new JSONObject();
        try {
            putCommonHead(object);
            JSONObject parameters = new JSONObject();
            parameters.put("Code", code);
            parameters.put("Rows", rows);
            LocationPoint point = LocationDbService.getInstance(context.getApplicationContext()).getGpsLocation();
            if (point != null) {
                parameters.put("City", point.getCity());
            } else {
                parameters.put("City", "");
            }
            JSONObject command = new JSONObject();
            command.put("GETAROUNDFEEDS", parameters);
            object.put("Command", command);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Parses the hotels of a hotel search response into ad entries.
     */
    public static List<ADBase> parseAdHotels(String s) throws JSONException {
        // Turns a hotel search reply, given as text, into ad entries. Malformed text throws
        // JSONException, and a reply without image_host_url gives an empty list.
        List<ADBase> adList = new ArrayList<ADBase>();
        JSONObject mJSON = new JSONObject(s);
        LogHelper.logInfo("JsonParse", "getData mJSON" + mJSON.toString());

        if (mJSON != null && ProtocolParser.hasValue(mJSON, "image_host_url")) {
            String image_host_url = mJSON.getString("image_host_url");
            String urlsHotelDetail = "";
            // 获取酒店详情的url
            if (mJSON != null && ProtocolParser.hasValue(mJSON, "urls")) {
                JSONObject urls = mJSON.getJSONObject("urls");
                if (urls != null && ProtocolParser.hasValue(urls, "hotel_details")) {
                    // The detail URL is a fixed host prefix followed by the reply's hotel_details
                    // path. It stays "" when urls or hotel_details is missing, and links are then
                    // not set.
                    urlsHotelDetail = "http://partners.api.skyscanner.net" + urls.getString("hotel_details");
                }
            }
            if (ProtocolParser.hasValue(mJSON, "hotels")) {
                JSONArray json = mJSON.getJSONArray("hotels");
                // Hotels become entries only when the array holds more than two: 3 hotels give 3
                // entries, while 2 hotels give an empty list.
                if (json != null && json.length() > 2) {
                    for (int i = 0; i < json.length(); i++) {
                        JSONObject hotelsJSON = json.getJSONObject(i);
                        ADBase adBase = new ADBase();
                        // Every entry is placed at position 3.
                        adBase.setPosition(3);
                        //单个酒店名字
                        if (hotelsJSON != null && ProtocolParser.hasValue(hotelsJSON, "name")) {
                            adBase.setAdName(hotelsJSON.getString("name"));
                        }
                        // hotel_id
                        if (hotelsJSON != null && ProtocolParser.hasValue(hotelsJSON, "hotel_id")) {
                            // hotel_id is kept through setExpireTime, and when a detail URL exists
                            // it is appended as &hotelIds=<id>; id 42 gives a link ending in
                            // &hotelIds=42.
                            adBase.setExpireTime(hotelsJSON.getLong("hotel_id"));
                            //拼接hotel_id
                            if (!StringUtils.isEmpty((CharSequence) urlsHotelDetail)) {
                                adBase.setLinkUrl(urlsHotelDetail + "&hotelIds=" + adBase.getExpireTime());
                            }
                        }
                        //经度longitude:
                        if (hotelsJSON != null && ProtocolParser.hasValue(hotelsJSON, "longitude")) {
                            // Longitude and latitude are narrowed to float and stored through
                            // setPrice and setRating respectively.
                            adBase.setPrice((float) hotelsJSON.getDouble("longitude"));
                        }
                        //纬度latitude
                        if (hotelsJSON != null && ProtocolParser.hasValue(hotelsJSON, "latitude")) {
                            adBase.setRating((float) hotelsJSON.getDouble("latitude"));
                        }
                        //star_rating星级
                        if (hotelsJSON != null && ProtocolParser.hasValue(hotelsJSON, "star_rating")) {
                            // star_rating is stored through setType as an int.
                            adBase.setType(hotelsJSON.getInt("star_rating"));
                        }
                        //图片的ID
                        if (hotelsJSON != null && ProtocolParser.hasValue(hotelsJSON, "images")) {
                            JSONObject imagesJSON = hotelsJSON.getJSONObject("images");
                            Iterator iterator = imagesJSON.keys();
                            if (iterator != null && iterator.hasNext() && !StringUtils.isEmpty((CharSequence) image_host_url)) {
                                String imageUrl = "http://" + image_host_url + (String) iterator.next() + "rmc.jpg";
                                adBase.setImageUrl(imageUrl);
                                LogHelper.logInfo("JsonParse", imageUrl);
                            }
                        }

                        // Each hotel is added even when none of its fields were present, so the
                        // list length equals the array length.
                        adList.add(adBase);

                    }
                    LogHelper.logInfo("JsonParse", "adList.size() : " + adList.size());
                }

            }
        }

        return adList;
    }

    /***
     * ota order list
     */
    public static List<OtaOrder> parseHotelOrders(String responStr) {
        // Reads the orders under GETHISTORYHOTELORDER when Result is 1. Any exception stops the
        // loop and returns the orders parsed so far, so an empty list can mean a failure, a Result
        // other than 1, or no orders.
        List<OtaOrder> helpers = new ArrayList<OtaOrder>();
        try {
            JSONObject json = new JSONObject(responStr);
            LogHelper.logSafely(json.toString());
            syncServerTime(json);
            JSONObject command = json.getJSONObject("Command");
            JSONObject notecontent = command.getJSONObject("GETHISTORYHOTELORDER");
            // Result is read as an int, so a numeric 1 or the text "1" both pass.
            int Result = notecontent.getInt("Result");
            if (1 == Result) {
                JSONArray array = notecontent.getJSONArray("OrderList");
                for (int i = 0; i < array.length(); i++) {
                    LogHelper.logSafely(array.getJSONObject(i).toString());
                    // Each element is passed to OtaOrder.parseFromJsonStr as text; a null result
                    // is skipped.
                    OtaOrder orderHelper = OtaOrder.parseFromJsonStr(array.getString(i));
                    if (orderHelper != null) {
                        // Credit_last4 is copied from the raw element after the bean is built, so
                        // its value overrides whatever parseFromJsonStr set.
                        if (ProtocolParser.hasValue(array.getJSONObject(i), "Credit_last4")) {
                            orderHelper.setCredit_last4(array.getJSONObject(i).getString("Credit_last4"));
                        }
                        // The goods details are parsed from the order's own goods_detail string.
                        // Bad detail text throws, which ends the loop through the outer catch.
                        orderHelper.setDetails(parseGoodsDetail(orderHelper.getGoods_detail()));
                        helpers.add(orderHelper);
                    }
                }
            }

        } catch (Exception e) {
            LogHelper.logError("Exception", e.toString());
        }
        return helpers;

    }

    /***
     * ota facilities
     */
    public static HashMap<String, Facility> parseHotelFacilities(String responStr) {
        try {
            JSONObject json = new JSONObject(responStr);
            syncServerTime(json);
            JSONObject command = json.getJSONObject("Command");
            JSONObject notecontent = command.getJSONObject("GETHISTORYHOTELORDER");
            int Result = notecontent.getInt("Result");
            if (1 == Result) {
                JSONArray array = notecontent.getJSONArray("NoteList");
                HashMap<String, Facility> facilities = new HashMap<String, Facility>();
                return facilities;
            }
        } catch (Exception e) {
        }
        return null;

    }

    /**
     * Gson fills the flat fields from the text, then the price, hotel, room and user sections are
     * replaced by typed parses. strJSON must be valid JSON object text, or JSONException is
     * thrown.
     */
    public static Ota_goods_detail parseGoodsDetail(String strJSON) throws JSONException {
        LogHelper.logInfo("goods_detail", strJSON);
        JSONObject goods_detailJSON = new JSONObject(strJSON);
        Ota_goods_detail goods_detail = GSON.fromJson(goods_detailJSON.toString(), Ota_goods_detail.class);
        // The nested sections are parsed separately because each is set through its own typed
        // setter on the bean.
        if (ProtocolParser.hasValue(goods_detailJSON, "priceinfo")) {
            goods_detail.setOtaPriceinfo(parsePriceInfos(goods_detailJSON.getJSONArray("priceinfo")));
        }
        if (ProtocolParser.hasValue(goods_detailJSON, "hotelinfo")) {
            goods_detail.setOtaHotelinfo(parseHotelInfo(goods_detailJSON
                    .getJSONObject("hotelinfo")));
        }
        if (ProtocolParser.hasValue(goods_detailJSON, "roominfo")) {
            goods_detail.setOtaRoominfo(parseRoomInfo(goods_detailJSON
                    .getJSONObject("roominfo")));
        }
        if (ProtocolParser.hasValue(goods_detailJSON, "user_info")) {
            // user_info is parsed from the string Gson stored in the bean, not from
            // goods_detailJSON, so that string must itself be JSON array text.
            goods_detail.setUser_infos(parseUserInfos(new JSONArray(goods_detail.getUser_info())));
        }
        LogHelper.logError("Ota_goods_detail", goods_detail.getCheck_in());
        return goods_detail;
    }

    public static OtaRoominfo parseRoomInfo(JSONObject roomJSON) throws JSONException {
        // The object is handed to Gson as text, so Gson's own field mapping and date pattern
        // decide the result.
        return GSON.fromJson(roomJSON.toString(), OtaRoominfo.class);
    }

    /**
     * Each array element is handed to Gson separately, keeping the array order; an element that is
     * not an object throws JSONException.
     */
    public static ArrayList<OtaUser_info> parseUserInfos(JSONArray userJSON) throws JSONException {
        ArrayList<OtaUser_info> users = new ArrayList<OtaUser_info>();
        for (int i = 0; i < userJSON.length(); i++) {
            JSONObject user = userJSON.getJSONObject(i);
            users.add(GSON.fromJson(user.toString(), OtaUser_info.class));
        }
        return users;
    }

    /**
     * parse ota-hotel
     */
    public static OtaHotelinfo parseHotelInfo(JSONObject hotelJSON) throws JSONException {
        // Same text round trip through Gson as parseRoomInfo.
        return GSON.fromJson(hotelJSON.toString(), OtaHotelinfo.class);
    }

    /**
     * Keeps the array order, one OtaPriceinfo per element.
     */
    public static List<OtaPriceinfo> parsePriceInfos(JSONArray priceJSON) throws JSONException {
        List<OtaPriceinfo> priceinfos = new ArrayList<OtaPriceinfo>();
        for (int i = 0; i < priceJSON.length(); i++) {
            JSONObject priceinfo = priceJSON.getJSONObject(i);
            priceinfos.add(GSON.fromJson(priceinfo.toString(), OtaPriceinfo.class));
        }
        return priceinfos;
    }

    /**
     * Lets JSONException reach the caller when Command, GETORDERSHISTORY or Result is missing.
     * Only a Result of 1 reads OrderList.
     */
    public static List<Order> parseOrders(String msg) throws JSONException {
        List<Order> orders = new ArrayList<Order>();
        JSONObject src = new JSONObject(msg);
        LogHelper.logSafely(msg);
        syncServerTime(src);
        JSONObject command = src.getJSONObject("Command");
        JSONObject notecontent = command.getJSONObject("GETORDERSHISTORY");
        // Any Result other than 1, such as 0, returns an empty list without reading OrderList.
        int result = notecontent.getInt("Result");
        if (1 == result) {
            JSONArray orderList = notecontent.getJSONArray("OrderList");
            if (orderList != null && orderList.length() > 0) {

                for (int i = 0; i < orderList.length(); i++) {
                    // parseOrder may throw for a malformed order, which aborts the whole list
                    // instead of skipping that order.
                    orders.add(parseOrder(orderList.getJSONObject(i)));
                }
            }
        }
        return orders;
    }

    /*
     * Static helpers that turn server JSON into shop models and build request bodies. Every builder
     * calls putCommonHead first, then fills a "Command" object whose keys are command names and whose
     * values are those commands' parameters.
     */

    public static Order parseOrder(JSONObject mJSON) throws JSONException {

        // Fills an Order field by field, each guarded by hasValue so absent keys keep their
        // defaults. The opt getters return 0, NaN or "" for values of the wrong type instead of
        // throwing.
        Order order = new Order();

        if (ProtocolParser.hasValue(mJSON, "logistics")) {
            // The order-level fields are independent of each other, so their order here does not
            // matter.
            order.setLogistics(mJSON.optString("logistics"));
        }

        if (ProtocolParser.hasValue(mJSON, "order_id")){
            order.setOrder_number(mJSON.optString("order_id"));
        }

        if (ProtocolParser.hasValue(mJSON, "currency")){
            order.setCurrency(mJSON.optString("currency"));
        }

        if (ProtocolParser.hasValue(mJSON, "pay_way")) {
            order.setPay_way(mJSON.optString("pay_way"));
        }

        if (ProtocolParser.hasValue(mJSON, "act_price")) {
            // optDouble gives NaN when act_price is present but not numeric, so callers may see
            // NaN rather than 0.
            order.setAct_price(mJSON.optDouble("act_price"));
        }

        if (ProtocolParser.hasValue(mJSON, "sale_price")) {
            order.setSale_price(mJSON.optDouble("sale_price"));
        }

        if (ProtocolParser.hasValue(mJSON, "plat_coupon_price")) {
            order.setPlat_coupon_price(mJSON.optDouble("plat_coupon_price"));
        }

        if (ProtocolParser.hasValue(mJSON, "order_status")) {
            order.setOrder_state(mJSON.optInt("order_status"));
        }

        if (ProtocolParser.hasValue(mJSON, "order_status_des")) {
            order.setOrder_status_des(mJSON.optString("order_status_des"));
        }

        if (ProtocolParser.hasValue(mJSON, "order_time")) {
            // order_time is read as a long, keeping values beyond the int range intact.
            order.setOrder_date(mJSON.optLong("order_time"));
        }

        if (ProtocolParser.hasValue(mJSON, "business_id")) {
            order.setBusiness_id(mJSON.optInt("business_id"));
        }
        if (ProtocolParser.hasValue(mJSON, "Credit_last4")) {
            order.setCredit_last4(mJSON.optString("Credit_last4"));
        }
        if (ProtocolParser.hasValue(mJSON, "shanhui_id")) {
            order.setShanhui_id(mJSON.optInt("shanhui_id"));
        }

        if (ProtocolParser.hasValue(mJSON, "type")) {
            order.setType(mJSON.optString("type"));
        }

        if (ProtocolParser.hasValue(mJSON, "reduce_price")) {
            order.setReduce_price(mJSON.optDouble("reduce_price"));
        }


        // A present Business key always attaches a Business to the order, even when its content
        // cannot be read as an object.
        if (ProtocolParser.hasValue(mJSON, "Business")) {
            Business business = new Business();
            order.setBusiness(business);
            JSONObject jsonBusiness = null;
            try {
                jsonBusiness = mJSON.getJSONObject("Business");
            } catch (Exception e) {
                // A Business value that is not an object leaves jsonBusiness null before the
                // checks below.
                e.printStackTrace();
            }
            if (ProtocolParser.hasValue(jsonBusiness, "Lng")) {
                business.setLng(jsonBusiness.optString("Lng"));
            }
            if (ProtocolParser.hasValue(jsonBusiness, "Lat")) {
                business.setLat(jsonBusiness.optString("Lat"));
            }
            if (ProtocolParser.hasValue(jsonBusiness, "Name")) {
                business.setName(jsonBusiness.optString("Name"));
            }
            if (ProtocolParser.hasValue(jsonBusiness, "Location")) {
                business.setLocation(jsonBusiness.optString("Location"));
            }
            if (ProtocolParser.hasValue(jsonBusiness, "Ranking")) {
                business.setRank(jsonBusiness.optString("Ranking"));
            }
            if (ProtocolParser.hasValue(jsonBusiness, "min_pay_money")) {
                // min_pay_money falls back to 0 rather than NaN when it is not numeric.
                business.setMin_pay_money(jsonBusiness.optDouble("min_pay_money", 0));
            }
            if (ProtocolParser.hasValue(jsonBusiness, "TagBusinessArea")) {
                business.setTagBusinessArea(jsonBusiness.optString("TagBusinessArea"));
            }
            if (ProtocolParser.hasValue(jsonBusiness, "TagMovent")) {
                business.setTagMovent(jsonBusiness.optString("TagMovent"));
            }
            if (ProtocolParser.hasValue(jsonBusiness, "Tag")) {
                business.setTag(jsonBusiness.optString("Tag"));
            }
            if (ProtocolParser.hasValue(jsonBusiness, "PfType")) {
                business.setPfType(jsonBusiness.optString("PfType"));
            }

            if (ProtocolParser.hasValue(jsonBusiness, "currency_unit")) {
                business.setCurrency_unit(jsonBusiness.optString("currency_unit"));
            }
            if (ProtocolParser.hasValue(jsonBusiness, "currency_symbols")) {
                business.setCurrency_symbols(jsonBusiness.optString("currency_symbols"));
            }

            if (ProtocolParser.hasValue(jsonBusiness, "Country")) {
                business.setCountry(jsonBusiness.optString("Country"));
            }
            if (ProtocolParser.hasValue(jsonBusiness, "City")) {
                business.setCity(jsonBusiness.optString("City"));
            }
            if (ProtocolParser.hasValue(jsonBusiness, "BusinessId")) {
                // BusinessId and business_id both feed setBusinessId. When both are present,
                // business_id, read later, wins.
                business.setBusinessId(jsonBusiness.optString("BusinessId"));
            }
            if (ProtocolParser.hasValue(jsonBusiness, "business_id")) {
                business.setBusinessId(jsonBusiness.optString("business_id"));
            }
            if (ProtocolParser.hasValue(jsonBusiness, "name")) {
                // Name and name behave the same way: the lower-case key, read later, overrides the
                // capitalised one.
                business.setName(jsonBusiness.optString("name"));
            }
            if (ProtocolParser.hasValue(jsonBusiness, "ShareUrl")) {
                business.setShareUrl(jsonBusiness.optString("ShareUrl"));
            }
            if (ProtocolParser.hasValue(jsonBusiness, "Tel")) {
                business.setTel(jsonBusiness.optString("Tel"));
            }
        }

        if (ProtocolParser.hasValue(mJSON, "Coupon")) {

            // Coupon must be an array, or getJSONArray throws to the caller.
            JSONArray jsonArrayCoupon = mJSON.getJSONArray("Coupon");
            List<CouponOrder> couponList = new ArrayList<>();
            // The list is attached to the order before it is filled, so an empty Coupon array
            // still yields an empty list rather than null.
            order.setCouponList(couponList);
            if (jsonArrayCoupon != null && jsonArrayCoupon.length()>0) {
                for(int i=0;i<jsonArrayCoupon.length();i++) {
                    JSONObject object = jsonArrayCoupon.getJSONObject(i);
                    CouponOrder couponOrder = new CouponOrder();
                    couponList.add(couponOrder);

                    if (ProtocolParser.hasValue(object, "stm")) {
                        couponOrder.setStm(object.optDouble("stm"));
                    }

                    if (ProtocolParser.hasValue(object, "etm")) {
                        couponOrder.setEtm(object.optDouble("etm"));
                    }
                    if (ProtocolParser.hasValue(object, "use_time")) {
                        couponOrder.setUse_time(object.optDouble("use_time"));
                    }
                    if (ProtocolParser.hasValue(object, "coupon_code")) {
                        couponOrder.setCoupon_code(object.optString("coupon_code"));
                    }
                    if (ProtocolParser.hasValue(object, "act_price")) {
                        // A coupon's act_price is read as an int, while the order-level act_price
                        // is a double.
                        couponOrder.setAct_price(object.optInt("act_price"));
                    }
                    if (ProtocolParser.hasValue(object, "status")) {
                        couponOrder.setStatus(object.optInt("status"));
                    }
                    if (ProtocolParser.hasValue(object, "refund_apply")) {
                        // refund_apply and refund_review are read as longs.
                        couponOrder.setRefund_apply(object.optLong("refund_apply"));
                    }
                    if (ProtocolParser.hasValue(object, "refund_review")) {
                        couponOrder.setRefund_review(object.optLong("refund_review"));
                    }
                    try {
                        if (ProtocolParser.hasValue(object, "coupon")) {
                            // The nested coupon arrives as JSON text and is parsed by
                            // ProducerWebService.parseBusinessTicket. A failure there leaves the
                            // coupon unset but keeps the entry in the list.
                            couponOrder.setCoupon(ProducerWebService.parseBusinessTicket(new JSONObject(object.getString("coupon"))));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        if (ProtocolParser.hasValue(mJSON, "Goods")) {
            JSONArray jsonArrayGoods = mJSON.getJSONArray("Goods");
            List<OrderGoods> goodsList = new ArrayList<>();
            // A non-empty Goods array yields one OrderGoods per element, each filled from the keys
            // it carries.
            if (jsonArrayGoods != null && jsonArrayGoods.length() >0) {
                for (int i = 0; i < jsonArrayGoods.length(); i++) {
                    JSONObject object = jsonArrayGoods.getJSONObject(i);
                    OrderGoods goods = new OrderGoods();

                    if (ProtocolParser.hasValue(object, "goods_id")) {
                        goods.setGoods_id(object.getString("goods_id"));
                    }
                    if (ProtocolParser.hasValue(object, "note")) {
                        LogHelper.logInfo("order_note", object.getString("note"));
                        goods.setNote(object.getString("note"));
                    }
                    if (ProtocolParser.hasValue(object, "goods_name")) {
                        goods.setGoods_name(object.getString("goods_name"));
                    }
                    if (ProtocolParser.hasValue(object, "Description")) {
                        goods.setGoods_describle(object.getString("Description"));
                    }
                    if (ProtocolParser.hasValue(object, "goods_num")) {
                        goods.setGoods_num(object.getInt("goods_num"));
                    }
                    if (ProtocolParser.hasValue(object, "type")) {
                        goods.setType(object.getString("type"));
                    }
                    if (ProtocolParser.hasValue(object, "total_price")) {
                        goods.setTotal_price(object.getDouble("total_price"));
                    }

                    if (ProtocolParser.hasValue(object, "picnames")) {
                        String picname = object.getString("picnames");
                        if (!StringUtils.isEmpty(picname)) {
                            // picnames is a comma-separated string: "a.jpg,b.jpg" becomes a
                            // two-element list.
                            String[] pics = picname.split(",");
                            if (pics != null) {
                                goods.setPicnames(Arrays.asList(pics));
                            }
                        }
                    }

                    try {
                        if (ProtocolParser.hasValue(object, "goods_detail")) {
                            // goods_detail is JSON text inside a string. A failure anywhere in
                            // this block is logged with logCrash, and the goods entry is still
                            // added with what was set so far.
                            JSONObject detail = new JSONObject(object.optString("goods_detail"));

                            if (ProtocolParser.hasValue(detail, "pictures")) {
                                String picture = detail.optString("pictures");
                                if (!TextUtils.isEmpty(picture)) {
                                    // Only the first comma-separated picture is kept, so "p1,p2"
                                    // stores "p1".
                                    goods.setPictures(picture.split(",")[0]);
                                }
                            }

                            if (ProtocolParser.hasValue(detail, "picnames")) {
                                String picname = detail.optString("picnames");
                                if (!TextUtils.isEmpty(picname)) {
                                    if (goods.getPicnames() == null) {
                                        List<String> pics = new ArrayList<String>();
                                        pics.add(picname);
                                        goods.setPicnames(pics);
                                    } else {
                                        goods.getPicnames().add(picname);
                                    }
                                }
                            }

                            if (ProtocolParser.hasValue(detail, "main_pic")) {
                                String main_pic = detail.optString("main_pic");
                                if (!TextUtils.isEmpty(main_pic)) {
                                    goods.setMain_pic(main_pic);
                                }
                            }

                            if (ProtocolParser.hasValue(detail, "use_date")) {
                                String use_date = detail.getString("use_date");
                                // Dashes become slashes, so "2015-10-01" is stored as
                                // "2015/10/01"; a value without a dash is stored unchanged.
                                if (!StringUtils.isEmpty(use_date) && use_date.contains("-")) {
                                    goods.setInt_date(use_date.replace("-", "/"));
                                } else {
                                    goods.setInt_date(use_date);
                                }
                            }

                            if (ProtocolParser.hasValue(detail, "checkin")) {//酒店类订单入住日期格式为2015-10-01
                                String checkin = detail.optString("checkin");
                                // checkin fills the same date field as use_date, and because it is
                                // read later it overwrites use_date when both are present.
                                if (!StringUtils.isEmpty(checkin) && checkin.contains("-")) {
                                    goods.setInt_date(checkin.replace("-", "/"));
                                } else {
                                    goods.setInt_date("" + checkin);
                                }
                            }

                            if (ProtocolParser.hasValue(detail, "checkout")) {//酒店类订单离开日期格式为2015-10-01
                                String checkout = detail.getString("checkout");
                                // checkout gets the same dash-to-slash rewrite and fills the
                                // separate out date.
                                if (!StringUtils.isEmpty(checkout) && checkout.contains("-")) {
                                    goods.setOut_date(checkout.replace("-", "/"));
                                } else {
                                    goods.setOut_date("" + checkout);
                                }
                            }

                            if (ProtocolParser.hasValue(detail, "user_info")) {
                                // user_info is JSON array text. Each object becomes a
                                // UserInfoBean, with optString giving "" for missing fields.
                                JSONArray jsonarray = new JSONArray(detail.optString("user_info"));
                                if (jsonarray != null && jsonarray.length() > 0) {
                                    List<UserInfoBean> peopleList = new ArrayList<UserInfoBean>();
                                    JSONObject childObj = null;
                                    for (int j = 0; j < jsonarray.length(); j++) {
                                        childObj = jsonarray.getJSONObject(j);
                                        if (childObj != null) {
                                            UserInfoBean userInfo = new UserInfoBean();
                                            userInfo.setNation(childObj.optString("nation"));
                                            userInfo.setEmail(childObj.optString("email"));
                                            userInfo.setTel(childObj.optString("tel"));
                                            userInfo.setFirst_name(childObj.optString("first_name"));
                                            userInfo.setLast_name(childObj.optString("last_name"));
                                            peopleList.add(userInfo);
                                        }
                                    }
                                    goods.setPeopleList(peopleList);
                                }
                            }

                        }
                    } catch (Exception e){
                        // Any exception in the detail block ends only that block; the outer loop
                        // continues with the next goods entry.
                        LogHelper.logCrash(e.getMessage());
                    }
                    // Every goods element is added, whether or not its detail block succeeded.
                    goodsList.add(goods);
                }
            }
            // The goods list is attached even when Goods was an empty array, giving an empty list
            // rather than null.
            order.setGoodsList(goodsList);
        }

        return order;
    }

    /**
     * Null or empty input returns an empty list. Each element goes through parseUseCoupon, whose
     * exceptions reach the caller.
     */
    public static List<UseCoupon> parseUseCoupons(JSONArray mJSON) throws JSONException {
        List<UseCoupon> couponsList = new ArrayList<UseCoupon>();
        if (mJSON != null && mJSON.length() > 0){
            for (int i=0;i<mJSON.length();i++){
                couponsList.add(parseUseCoupon(mJSON.getJSONObject(i)));
            }
        }
        return couponsList;
    }

    /**
     * Unlike parseOrder, this uses strict getters, so a present value of the wrong type throws
     * JSONException to the caller instead of being defaulted.
     */
    public static UseCoupon parseUseCoupon(JSONObject mJSON) throws JSONException {
        UseCoupon uc =new UseCoupon();
        if (ProtocolParser.hasValue(mJSON, "id")) {
            uc.setId(mJSON.getInt("id"));
        }
        if (ProtocolParser.hasValue(mJSON, "uid")) {
            uc.setUid(mJSON.getString("uid"));
        }
        if (ProtocolParser.hasValue(mJSON, "title")) {
            uc.setTitle(mJSON.getString("title"));
        }
        if (ProtocolParser.hasValue(mJSON, "stm")) {
            uc.setStm(mJSON.getInt("stm"));
        }
        if (ProtocolParser.hasValue(mJSON, "etm")) {
            uc.setEtm(mJSON.getInt("etm"));
        }
        if (ProtocolParser.hasValue(mJSON, "status")) {
            uc.setStatus(mJSON.getInt("status"));
        }
        if (ProtocolParser.hasValue(mJSON, "currency")) {
            uc.setCurrency(mJSON.getString("currency"));
        }
        if (ProtocolParser.hasValue(mJSON, "currency_unit")) {
            uc.setCurrency_unit(mJSON.getString("currency_unit"));
        }
        if (ProtocolParser.hasValue(mJSON, "country")) {
            uc.setCountry(mJSON.getString("country"));
        }
        if (ProtocolParser.hasValue(mJSON, "city")) {
            uc.setCity(mJSON.getString("city"));
        }
        if (ProtocolParser.hasValue(mJSON, "price")) {
            uc.setPrice(mJSON.getDouble("price"));
        }
        if (ProtocolParser.hasValue(mJSON, "min_use_price")) {
            uc.setMin_use_price(mJSON.getDouble("min_use_price"));
        }
        if (ProtocolParser.hasValue(mJSON, "limit_goods_type")) {
            uc.setLimit_goods_type(mJSON.getString("limit_goods_type"));
        }
        if (ProtocolParser.hasValue(mJSON, "limit_business_type")) {
            uc.setLimit_business_type(mJSON.getString("limit_business_type"));
        }
        if (ProtocolParser.hasValue(mJSON, "to_users")) {
            uc.setTo_users(mJSON.getString("to_users"));
        }
        if (ProtocolParser.hasValue(mJSON, "limit_business_type_des")) {
            uc.setLimit_business_type_des(mJSON.getString("limit_business_type_des"));
        }

        return uc;

    }


    /**
     * 解析订单状态
     */
    public static String parseUpdateOrderStatus(String jSONString) throws JSONException {
        // Returns the order_id from a reply whose Result is 1, or "" when Result is anything else
        // or order_id is missing. A missing Command or Result throws.
        LogHelper.logInfo("JsonParse", "getMyOrder mJSON" + jSONString);
        JSONObject alljSON = new JSONObject(jSONString);
        syncServerTime(alljSON);


        String order_id = "";
        JSONObject cmdObject = alljSON.getJSONObject("Command");
        JSONObject resultObject = cmdObject.getJSONObject("UPDATEORSERSTATUS");
        // Result is read as an int, so both 1 and "1" count as success.
        if (1 == resultObject.getInt("Result")) {
            if (ProtocolParser.hasValue(resultObject, "order_id")) {
                order_id = resultObject.getString("order_id");
            }
        }
        return order_id;
    }



    /**
     * add goodsInfoCommand and exchangeRateCommand
     */
    public static String goodsInfoCommand(String code, String feedId, int rows) {
        // Asks for goods info and the exchange rate in one request.
        JSONObject goodsCommandJson = new JSONObject();
        try {
            putCommonHead(goodsCommandJson);

            JSONObject truCommandJson = new JSONObject();
            goodsCommandJson.put("Command", truCommandJson);

            JSONObject goodsInfoJson = new JSONObject();
            goodsInfoJson.put("Code", code);
            goodsInfoJson.put("FeedId", feedId);
            goodsInfoJson.put("Rows", rows);

            truCommandJson.put("GETGOODSINFO", goodsInfoJson);
            // GETEXCHANGERATE takes no parameters, so an empty object is its value, as in
            // exchangeRateCommand.
            truCommandJson.put("GETEXCHANGERATE", new JSONObject());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return goodsCommandJson.toString();
    }
    /**
     * Sends GETEXCHANGERATE alone, with an empty object as its value.
     */
    public static String exchangeRateCommand() { //获取汇率
        JSONObject exchangeRateCommandJson = new JSONObject();
        try {
            putCommonHead(exchangeRateCommandJson);
            JSONObject trueCommandJson = new JSONObject();
            exchangeRateCommandJson.put("Command", trueCommandJson);

            trueCommandJson.put("GETEXCHANGERATE", new JSONObject());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return exchangeRateCommandJson.toString();
    }


    /**
     * add orders
     */
    public static String addOrdersCommand(String code, int rows, JSONObject order) {
        // Sends ADDORDERS with Code and Rows and the given order.
        JSONObject addOrdersJson = new JSONObject();

        try {
            putCommonHead(addOrdersJson);

            JSONObject trueCommandJson = new JSONObject();
            addOrdersJson.put("Command", trueCommandJson);
            JSONObject addOrdersTrueJson = new JSONObject();

            addOrdersTrueJson.put("Code", code);
            addOrdersTrueJson.put("Rows", rows);
            JSONArray orderJson = new JSONArray();
            addOrdersTrueJson.put("order", orderJson);

            // The single order is wrapped in a one-element array under "order", so the server
            // receives a list even for one order.
            orderJson.put(order);

            trueCommandJson.put("ADDORDERS", addOrdersTrueJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return addOrdersJson.toString();
    }

    /**
     * add businessInfoCommand
     */
    public static String businessInfoCommand(String pfType, String businessId, int rows, String param, String orderBy) {
        // Sends GETBUSINESSINFO; businessId travels under Code beside PfType, Rows, Param and
        // OrderBy.
        JSONObject businessInfoCommandJson = new JSONObject();

        try {
            putCommonHead(businessInfoCommandJson);
            JSONObject trueCommandJson = new JSONObject();
            businessInfoCommandJson.put("Command", trueCommandJson);

            JSONObject businessInfoJson = new JSONObject();
            businessInfoJson.put("Code", businessId);
            businessInfoJson.put("PfType", pfType);
            businessInfoJson.put("Rows", rows);
            businessInfoJson.put("Param", param);
            businessInfoJson.put("OrderBy", orderBy);

            trueCommandJson.put("GETBUSINESSINFO", businessInfoJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return businessInfoCommandJson.toString();

    }


    /**
     * add businessCircleCommand
     */
    public static String businessCircleCommand(double lat, double lng, int pfType, String code, String orderBy, int rows, String showDistance) {
        // Lat and Lng are doubles. A NaN or infinite value makes put throw; that is caught before
        // GETBUSINESSCIRCLE is attached, leaving Command empty.
        JSONObject businessNearByCommandJson = new JSONObject();

        try {
            putCommonHead(businessNearByCommandJson);
            JSONObject trueCommandJson = new JSONObject();
            businessNearByCommandJson.put("Command", trueCommandJson);

            JSONObject circleJson = new JSONObject();
            circleJson.put("Lat", lat);
            circleJson.put("Lng", lng);
            circleJson.put("PfType", pfType);
            circleJson.put("ShowDistance", showDistance);
            circleJson.put("Code", code);
            circleJson.put("OrderBy", orderBy);
            circleJson.put("Rows", rows);

            trueCommandJson.put("GETBUSINESSCIRCLE", circleJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return businessNearByCommandJson.toString();
    }

    /**
     * add businessDetailCommand, also checks whether the business is bookmarked
     */
    public static String businessDetailCommand(String businessId) {
        // Asks for a business's detail and its bookmark state together.
        JSONObject businessDetailCommand = new JSONObject();
        try {
            putCommonHead(businessDetailCommand);
            JSONObject trueCommandJson = new JSONObject();
            businessDetailCommand.put("Command", trueCommandJson);
            JSONObject businessDetail = new JSONObject();
            businessDetail.put("BusinessId", businessId);
            trueCommandJson.put("GETBUSINESSDETAIL", businessDetail);
            // One parameter object is shared by GETBUSINESSDETAIL and CHECKBUSINESSISBOOKMARK, so
            // both carry the same BusinessId.
            trueCommandJson.put("CHECKBUSINESSISBOOKMARK", businessDetail);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return businessDetailCommand.toString();
    }

    /**
     * add businessFeedCommand
     */
    public static String businessFeedCommand(String business_id, String code, int rows) {

        // Sends GETBUSINESSFEED with BusinessId, Code and Rows.
        JSONObject businessFeedCommandJson = new JSONObject();
        try {
            putCommonHead(businessFeedCommandJson);

            JSONObject trueCommandJson = new JSONObject();
            businessFeedCommandJson.put("Command", trueCommandJson);

            JSONObject getBusinessFeedJson = new JSONObject();
            getBusinessFeedJson.put("BusinessId", business_id);
            getBusinessFeedJson.put("Code", code);
            getBusinessFeedJson.put("Rows", rows);

            trueCommandJson.put("GETBUSINESSFEED", getBusinessFeedJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return businessFeedCommandJson.toString();

    }

    /**
     * add ratingStarCommand
     */
    public static String ratingStarCommand(String businessId, int star, int uid) {

        // Sends RATINGSTAR with the rating fields nested one level deeper than usual.
        JSONObject ratingStarCommandJson = new JSONObject();

        try {
            putCommonHead(ratingStarCommandJson);
            JSONObject trueCommandJson = new JSONObject();
            ratingStarCommandJson.put("Command", trueCommandJson);

            JSONObject ratingStarJson = new JSONObject();
            JSONObject ratingJson = new JSONObject();
            ratingJson.put("BusinessId", businessId);
            ratingJson.put("Uid", uid);
            ratingJson.put("Star", star);
            // BusinessId, Uid and Star sit inside a Rating object within RATINGSTAR, not directly
            // in the command.
            ratingStarJson.put("Rating", ratingJson);

            trueCommandJson.put("RATINGSTAR", ratingStarJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ratingStarCommandJson.toString();
    }

    /**
     * add hotelPriceStockCommand
     */
    public static String hotelPriceStockCommand(String goodsId, String start, String end, String code, int rows) {
        // Sends GETHOTELPRICESTOCK. goods_id and the start and end dates are passed through as
        // strings, with Code and Rows beside them.
        JSONObject hotelPriceStockCommandJson = new JSONObject();

        try {
            putCommonHead(hotelPriceStockCommandJson);
            JSONObject trueCommandJson = new JSONObject();
            hotelPriceStockCommandJson.put("Command", trueCommandJson);

            JSONObject hotelPriceStockJson = new JSONObject();
            hotelPriceStockJson.put("goods_id", goodsId);
            hotelPriceStockJson.put("startdate", start);
            hotelPriceStockJson.put("enddate", end);
            hotelPriceStockJson.put("Code", code);
            hotelPriceStockJson.put("Rows", rows);

            trueCommandJson.put("GETHOTELPRICESTOCK", hotelPriceStockJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return hotelPriceStockCommandJson.toString();
    }

    /**
     * add businessShopCommand
     */
    public static String businessShopCommand(String tag_name, int rows) {
        // Sends GETBUSINESSSHOP with TagName and Rows.
        JSONObject businessShopCommandJson = new JSONObject();
        try {
            putCommonHead(businessShopCommandJson);

            JSONObject trueCommandJson = new JSONObject();
            businessShopCommandJson.put("Command", trueCommandJson);


            JSONObject businessShopJson = new JSONObject();
            businessShopJson.put("TagName", tag_name);
            businessShopJson.put("Rows", rows);

            trueCommandJson.put("GETBUSINESSSHOP", businessShopJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return businessShopCommandJson.toString();
    }

    /**
     * Bundles the optional credit card, member and coupon order commands;
     * "CommandOrder" lists the added commands in the order they were added.
     */
    public static String bundledOrderCommand(JSONArray jsonArray, JSONObject userMember, String favId, String token, CardBean cardBean) {

        JSONObject bundledOrderCommandJson = new JSONObject();

        try {
            putCommonHead(bundledOrderCommandJson);
            JSONObject trueCommandJson = new JSONObject();
            bundledOrderCommandJson.put("Command", trueCommandJson);
            JSONArray cmdOrderJson = new JSONArray();
            bundledOrderCommandJson.put("CommandOrder", cmdOrderJson);

            // A card adds ADDUSERCREDIT, with favId sent as its Uid and token as given.
            if (cardBean != null) {
                JSONObject addUserCreditJson = new JSONObject();
                addUserCreditJson.put("Uid", favId);
                addUserCreditJson.put("platform", cardBean.getPlatform());
                addUserCreditJson.put("token", token);

                JSONObject creditInfoJson = new JSONObject();
                creditInfoJson.put("Num", cardBean.getCardNum());
                creditInfoJson.put("ExpiryDate", cardBean.getDate());
                // credit_info holds the card number and expiry as JSON text inside a string, not
                // as a nested object.
                addUserCreditJson.put("credit_info", creditInfoJson.toString());
                // PayEvidence comes from PasswordManager's encrypt key and is marked temporary.
                addUserCreditJson.put("PayEvidence", PasswordManager.getInstance().getEncryptKey());
                addUserCreditJson.put("PayEvidenceType", "temporary");
                trueCommandJson.put("ADDUSERCREDIT", addUserCreditJson);
                cmdOrderJson.put("ADDUSERCREDIT");
            }

            // The member object is attached as given, so its contents are entirely the caller's.
            if (userMember != null) {
                trueCommandJson.put("ADDUSERMEMBER", userMember);
                cmdOrderJson.put("ADDUSERMEMBER");
            }

            // With a card and an order array but no member, CommandOrder is
            // ["ADDUSERCREDIT","ADDBUSINESSCOUPON"]. With all three null, Command and CommandOrder
            // are both empty.
            if (jsonArray != null) {
                JSONObject orderJson = new JSONObject();
                orderJson.put("order", jsonArray);
                trueCommandJson.put("ADDBUSINESSCOUPON", orderJson);
                cmdOrderJson.put("ADDBUSINESSCOUPON");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bundledOrderCommandJson.toString();
    }

    /**
     * add destinationCityCommand
     */
    public static String destinationCityCommand() {
        // GETDESTINATIONCITY takes no parameters, so its value is an empty object.
        JSONObject destinationCityJSON = new JSONObject();
        try {
            putCommonHead(destinationCityJSON);
            JSONObject trueCommandJson = new JSONObject();
            destinationCityJSON.put("Command", trueCommandJson);
            JSONObject citysData = new JSONObject();

            trueCommandJson.put("GETDESTINATIONCITY", citysData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return destinationCityJSON.toString();
    }

    /**
     * 目的地数据获取
     */
    public static String jlZoneDataCommand(int cityId) {
        // Sends GETJLZONEDATA with the numeric CityId.
        JSONObject destinationJson = new JSONObject();
        try {
            putCommonHead(destinationJson);

            JSONObject trueCommandJson = new JSONObject();
            destinationJson.put("Command", trueCommandJson);

            JSONObject destinationDataJson = new JSONObject();
            destinationDataJson.put("CityId", cityId);
            trueCommandJson.put("GETJLZONEDATA", destinationDataJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return destinationJson.toString();
    }

    /*
     * Builds request bodies as JSON text. Every builder first adds the shared header via
     * putCommonHead, then a Command object whose keys are command names and whose values hold that
     * command's parameters.
     */
    public static final String CMD_GET_MY_FEED_LIST = "GETMYFEEDLIST";
    /**
     * Holds the same text as GET_PRAISES_FOR_AROUND_FEED above, and the next constant the same
     * text as GET_COMMENTS_FOR_AROUND_FEED; either name yields the same wire value.
     */
    public static final String CMD_GET_PRAISES_FOR_AROUND_FEED = "GETPRAISESFORAROUNDFEED";
    public static final String CMD_GET_COMMENTS_FOR_AROUND_FEED = "GETCOMMENTSFORAROUNDFEED";

    /**
     * Unlike the other builders, this one lets JSONException reach the caller instead of catching
     * it. The request always starts with the shared header from putCommonHead.
     */
    public static String buildAddOrder(JSONArray order, JSONObject user, String orderState, String marketplaceDes, CardBean card) throws JSONException {
        //noinspection ConstantConditions
        JSONObject root = new JSONObject();
        putCommonHead(root);

        // Build command
        JSONObject cmd = new JSONObject();
        root.put("Command", cmd);

        // build command order
        JSONArray commandOrder = new JSONArray();
        // CommandOrder is attached before it is filled; the later puts still show because the same
        // array is serialised at the end.
        root.put("CommandOrder", commandOrder);

        if (card != null) {
            JSONObject addCredit = new JSONObject();
            // The card block matches bundledOrderCommand's but has no PayEvidence fields.
            // orderState is sent as Uid and marketplaceDes as token.
            addCredit.put("Uid", orderState);
            addCredit.put("platform", card.getPlatform());
            addCredit.put("token", marketplaceDes);
            JSONObject creditInfo = new JSONObject();
            creditInfo.put("Num", card.getCardNum());
            creditInfo.put("ExpiryDate", card.getDate());
            addCredit.put("credit_info", creditInfo.toString());
            cmd.put("ADDUSERCREDIT", addCredit);
            commandOrder.put("ADDUSERCREDIT");
        }
        if (user != null) {
            cmd.put("ADDUSERMEMBER", user);
            commandOrder.put("ADDUSERMEMBER");
        }
        // The order array goes under ADDHOETLORDER, spelled as written. For example, with no card
        // but a user and an order, CommandOrder is ["ADDUSERMEMBER","ADDHOETLORDER"].
        if (order != null) {
            JSONObject finalOrder = new JSONObject();
            finalOrder.put(ORDER_KEY, order);
            cmd.put("ADDHOETLORDER", finalOrder);
            commandOrder.put("ADDHOETLORDER");
        }

        return root.toString();
    }

    /**
     * Sends ADDUSERCREDIT with full card details. Without a card, Command stays empty.
     */
    public static String buildAddUserCredit(String orderState, String marketplaceDes, CardBean card, String pwd, String cmd, boolean type) {
        JSONObject root = new JSONObject();
        try{
            putCommonHead(root);

            JSONObject command = new JSONObject();
            root.put("Command", command);

            // orderState becomes Uid and marketplaceDes becomes token, mirroring
            // bundledOrderCommand.
            if (card != null) {
                JSONObject credit = new JSONObject();
                credit.put("Uid", orderState);
                credit.put("platform", card.getPlatform());
                credit.put("token", marketplaceDes);
                credit.put("Status", card.getStatus());
                credit.put("CardType", card.getCardType());

                // Pwd is added only when type is false; the cmd argument is sent as Type.
                if (!type) {
                    credit.put("Pwd", pwd);
                }

                credit.put("Type", cmd);

                credit.put("CardEn", card.getCardEn());
                credit.put("CardEnd4", card.getCardEnd4());
                // PayEvidence here comes from getPayEvidence, while bundledOrderCommand uses
                // getEncryptKey.
                credit.put("PayEvidence", PasswordManager.getInstance().getPayEvidence());
                credit.put("PayEvidenceType", "temporary");

                JSONObject creditInfo = new JSONObject();
                creditInfo.put("FirstName", card.getFirstName());
                creditInfo.put("LastName", card.getLastName());
                creditInfo.put("Num", card.getCardNum());
                creditInfo.put("ExpiryDate", card.getDate());
                creditInfo.put("Brand", card.getBrand());
                creditInfo.put("EMail", card.getEmail());
                creditInfo.put("BillingAdd", card.getBillingAddress());
                // credit_info carries the cardholder names, card data, brand, email and billing
                // address as JSON text inside a string.
                credit.put("credit_info", creditInfo.toString());
                command.put("ADDUSERCREDIT", credit);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return root.toString();
    }

    /**
     * Sends SETDEFAULTCREDIT with orderState as Uid and marketplaceDes as CustomerId.
     */
    public static String buildSetDefaultCredit(String orderState, String marketplaceDes) {
        JSONObject root = new JSONObject();
        try{
            putCommonHead(root);

            JSONObject command = new JSONObject();
            root.put("Command", command);

            JSONObject credit = new JSONObject();
            credit.put("Uid", orderState);
            credit.put("CustomerId", marketplaceDes);
            command.put("SETDEFAULTCREDIT",credit);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return root.toString();
    }

    /**
     * Sends GETTOBEUSEDORDERNUM with orderState as Uid and marketplaceDes as readTime.
     */
    public static String buildGetToBeUsedOrderNum(String orderState, String marketplaceDes) {
        JSONObject root = new JSONObject();
        try{
            putCommonHead(root);

            JSONObject command = new JSONObject();
            root.put("Command", command);

            JSONObject credit = new JSONObject();
            credit.put("Uid", orderState);
            credit.put("readTime", marketplaceDes);
            command.put("GETTOBEUSEDORDERNUM",credit);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return root.toString();
    }

    /**
     * Sends GETUSERCREDITINFO with orderState as Uid.
     */
    public static String buildGetUserCreditInfo(String orderState) {
        JSONObject root = new JSONObject();
        try{
            putCommonHead(root);

            JSONObject command = new JSONObject();
            root.put("Command", command);

            JSONObject credit = new JSONObject();
            credit.put("Uid", orderState);
            command.put("GETUSERCREDITINFO",credit);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return root.toString();
    }

    /**
     * Sends GETUSERDEBITLIST with orderState as Uid and marketplaceDes as Country.
     */
    public static String buildGetUserDebitList(String orderState, String marketplaceDes) {
        JSONObject root = new JSONObject();
        try{
            putCommonHead(root);

            JSONObject command = new JSONObject();
            root.put("Command", command);

            JSONObject credit = new JSONObject();
            credit.put("Uid", orderState);
            credit.put("Country", marketplaceDes);
            command.put("GETUSERDEBITLIST",credit);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return root.toString();
    }

    /**
     * Sends USERREMOVEDEBIT with orderState as DebitId.
     */
    public static String buildRemoveUserDebit(String orderState) {
        JSONObject root = new JSONObject();
        try{
            putCommonHead(root);

            JSONObject command = new JSONObject();
            root.put("Command", command);

            JSONObject credit = new JSONObject();
            credit.put("DebitId", orderState);
            command.put("USERREMOVEDEBIT",credit);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return root.toString();
    }

    /**
     * Sends GETUSERBUSINESSCOUPON with orderState as Uid.
     */
    public static String buildGetUserBusinessCoupon(String orderState) {
        JSONObject root = new JSONObject();
        try{
            putCommonHead(root);

            JSONObject command = new JSONObject();
            root.put("Command", command);

            JSONObject credit = new JSONObject();
            credit.put("Uid", orderState);
            command.put("GETUSERBUSINESSCOUPON",credit);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return root.toString();
    }

    /**
     * Sends GETHOTSEARCHWORD with Code and Rows.
     */
    public static String buildGetHotSearchWord(int rows, String code) {
        JSONObject root = new JSONObject();
        try{
            putCommonHead(root);

            JSONObject command = new JSONObject();
            root.put("Command", command);

            JSONObject credit = new JSONObject();
            credit.put("Code", code);
            credit.put("Rows", rows);
            command.put("GETHOTSEARCHWORD",credit);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return root.toString();
    }

    /**
     * Sends GETSEARCHBUSINESSINFO with Code, Rows, and marketplaceDes as SearchWord.
     */
    public static String buildGetSearchBusinessInfo(int rows, String code, String marketplaceDes) {
        JSONObject root = new JSONObject();
        try{
            putCommonHead(root);

            JSONObject command = new JSONObject();
            root.put("Command", command);

            JSONObject credit = new JSONObject();
            // The command is attached before its fields are set. The fields still appear because
            // the object is serialised only at the end.
            command.put("GETSEARCHBUSINESSINFO",credit);

            credit.put("Code", code);
            credit.put("Rows", rows);
            credit.put("SearchWord", marketplaceDes);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return root.toString();
    }

    /**
     * Runs a business search in one of two modes, with extra ordering and filter fields on top of
     * buildGetSearchBusinessInfo's.
     */
    public static String buildDimensionalSearchBusiness(int rows, String code, String marketplaceDes, String cmd, String describe, String paddr, String fromOrigin, boolean dimensional) {
        JSONObject root = new JSONObject();
        try{
            putCommonHead(root);

            JSONObject command = new JSONObject();
            root.put("Command", command);

            JSONObject credit = new JSONObject();
            // dimensional picks DIMENSIONALGETSEARCHBUSINESS, otherwise GETSEARCHBUSINESSINFO as
            // in buildGetSearchBusinessInfo; cmd is sent as OrderBy and describe as PfType.
            if (dimensional){
                command.put("DIMENSIONALGETSEARCHBUSINESS",credit);
            }else{
                command.put("GETSEARCHBUSINESSINFO",credit);
            }

            credit.put("Code", code);
            credit.put("Rows", rows);
            credit.put("SearchWord", marketplaceDes);
            credit.put("OrderBy", cmd);
            credit.put("PfType", describe);
            // Area is added only when fromOrigin is non-empty, so an empty or null origin leaves
            // the key out.
            if (!TextUtils.isEmpty(fromOrigin)){
                credit.put("Area",fromOrigin);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return root.toString();
    }

    /**
     * Sends DELUSERCREDIT with orderState as Uid and marketplaceDes as CustomerId.
     */
    public static String buildDelUserCredit(String orderState, String marketplaceDes) {
        JSONObject root = new JSONObject();
        try{
            putCommonHead(root);

            JSONObject command = new JSONObject();
            root.put("Command", command);

            JSONObject credit = new JSONObject();
            credit.put("Uid", orderState);
            credit.put("CustomerId", marketplaceDes);
            // PayEvidence comes from getPayEvidence and is marked temporary, as in
            // buildAddUserCredit.
            credit.put("PayEvidence", PasswordManager.getInstance().getPayEvidence());
            credit.put("PayEvidenceType", "temporary");
            command.put("DELUSERCREDIT",credit);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return root.toString();
    }

    /**
     * Sends GETJLHOTELDATA with dates, ordering, location, currency, price range, name and star
     * filters.
     */
    public static String buildGetJlHotelData(String arrivalDate, String exitDate, String orderState, String marketplaceDes, String tID, String currency, String cityCenterDistanceStart, String cityCenterDistanceLimit, String peoplePost, String objectVal, String countryIdNullable, int rows) {
        JSONObject root = new JSONObject();
        try{
            putCommonHead(root);

            JSONObject command = new JSONObject();
            root.put("Command", command);

            JSONObject credit = new JSONObject();
            // Every parameter except Rows is a String. A null one removes its key, so a filter
            // passed as null is simply left out.
            credit.put("Rows", rows);
            credit.put("Code", objectVal);
            credit.put("StartDate", arrivalDate);
            credit.put("EndDate", exitDate);
            credit.put("OrderBy", orderState);
            credit.put("CityId", marketplaceDes);
            credit.put("ZoneId", tID);
            credit.put("Currency", currency);
            credit.put("min_price", cityCenterDistanceStart);
            credit.put("max_price", cityCenterDistanceLimit);
            credit.put("HotelName", countryIdNullable);
            credit.put("Star", peoplePost);
            command.put("GETJLHOTELDATA",credit);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return root.toString();
    }

    /**
     * GETHOTELEXCHANGERATE takes no parameters, so its value is an empty object.
     */
    public static String buildGetHotelExchangeRate() {
        JSONObject root = new JSONObject();
        try{
            putCommonHead(root);

            JSONObject command = new JSONObject();
            root.put("Command", command);

            JSONObject credit = new JSONObject();
            command.put("GETHOTELEXCHANGERATE",credit);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return root.toString();
    }

    /**
     * Asks for local ad data and local shop data in one request.
     */
    public static String buildGetLocalAdvAndShopData(int rows, String code) {
        JSONObject root = new JSONObject();
        try{
            putCommonHead(root);

            JSONObject command = new JSONObject();
            root.put("Command", command);

            JSONObject credit = new JSONObject();
            command.put("GETLOCALADVDATA",credit);

            // credit is reassigned after GETLOCALADVDATA is attached, so that command keeps its
            // empty object while GETLOCALBUSINESSSHOPDATA gets the new one with Rows and Code.
            credit = new JSONObject();
            credit.put("Rows", rows);
            credit.put("Code", code);
            command.put("GETLOCALBUSINESSSHOPDATA",credit);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return root.toString();
    }

    /**
     * Sends only the shop half of buildGetLocalAdvAndShopData, with the same Rows and Code.
     */
    public static String buildGetLocalBusinessShopData(int rows, String code) {
        JSONObject root = new JSONObject();
        try{
            putCommonHead(root);

            JSONObject command = new JSONObject();
            root.put("Command", command);

            JSONObject credit = new JSONObject();
            credit.put("Rows", rows);
            credit.put("Code", code);
            command.put("GETLOCALBUSINESSSHOPDATA",credit);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return root.toString();
    }

    /**
     * Sends GETSHAREEVENTINFO. orderState is Code, marketplaceDes is Uid, tID is BusinessId, uid
     * is OrderId and describe is Type.
     */
    public static String buildGetShareEventInfo(String orderState, int rows, String marketplaceDes, String tID, String uid, String describe) {
        JSONObject root = new JSONObject();
        try{
            putCommonHead(root);

            JSONObject command = new JSONObject();
            root.put("Command", command);

            JSONObject credit = new JSONObject();
            credit.put("Rows", rows);
            credit.put("Code", orderState);
            credit.put("Uid", marketplaceDes);
            credit.put("Type", describe);
            credit.put("BusinessId", tID);
            credit.put("OrderId", uid);
            command.put("GETSHAREEVENTINFO",credit);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return root.toString();
    }

    /**
     * Sends USERSHAREGETPASSFEEDDOLLAR. orderState is Uid, marketplaceDes is BusinessId, tID is
     * OrderId and uid is MoventId.
     */
    public static String buildUserShareGetMiriLiaDollar(String type, String orderState, String marketplaceDes, String tID, String uid, String keyUrl) {
        JSONObject root = new JSONObject();
        try{
            putCommonHead(root);

            JSONObject command = new JSONObject();
            root.put("Command", command);

            JSONObject credit = new JSONObject();
            credit.put("KeyUrl", keyUrl);
            credit.put("Uid", orderState);
            credit.put("Type", type);
            credit.put("BusinessId", marketplaceDes);
            credit.put("OrderId", tID);
            credit.put("MoventId", uid);
            command.put("USERSHAREGETPASSFEEDDOLLAR",credit);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return root.toString();
    }

    /**
     * Sends GETUSEROPENWALLETINFO with orderState as Uid and marketplaceDes as Country.
     */
    public static String buildGetUserOpenWalletInfo(String marketplaceDes, String orderState) {
        JSONObject root = new JSONObject();
        try{
            putCommonHead(root);

            JSONObject command = new JSONObject();
            root.put("Command", command);

            JSONObject credit = new JSONObject();
            credit.put("Uid", orderState);
            credit.put("Country", marketplaceDes);
            command.put("GETUSEROPENWALLETINFO",credit);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return root.toString();
    }

    public static String buildGetCreditCountryList() {
        JSONObject root = new JSONObject();
        try{
            putCommonHead(root);

            JSONObject command = new JSONObject();
            root.put("Command", command);

            JSONObject credit = new JSONObject();
            credit.put("uid", "3939273");
            command.put("GETCREDITCOUNTRYLIST",credit);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return root.toString();
    }

    /**
     * Sends GETCREDITZONELIST with status as country_id.
     */
    public static String buildGetCreditZoneList(String status) {
        JSONObject root = new JSONObject();
        try{
            putCommonHead(root);

            JSONObject command = new JSONObject();
            root.put("Command", command);

            JSONObject credit = new JSONObject();
            credit.put("country_id", status);
            command.put("GETCREDITZONELIST",credit);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return root.toString();
    }

    /**
     * Sends GETGEO with marketplaceDes as lng and orderState as lat.
     */
    public static String buildGetGeo(String marketplaceDes, String orderState) {
        JSONObject root = new JSONObject();
        try{
            putCommonHead(root);

            JSONObject command = new JSONObject();
            root.put("Command", command);

            JSONObject credit = new JSONObject();
            credit.put("lng", marketplaceDes);
            credit.put("lat", orderState);
            // ip is always sent as an empty string, so the key is present but blank.
            credit.put("ip", "");
            command.put("GETGEO",credit);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return root.toString();
    }

    /**
     * Sends PAYLATEROPEN. tID is SsnNumber, uid is Birth, and orderState and marketplaceDes are
     * the first and last names.
     */
    public static String buildPayLaterOpen(String orderState, String marketplaceDes, String tID, String uid) {
        JSONObject root = new JSONObject();
        try{
            putCommonHead(root);

            JSONObject command = new JSONObject();
            root.put("Command", command);

            JSONObject credit = new JSONObject();
            credit.put("SsnNumber", tID);
            credit.put("Birth", uid);
            credit.put("FirstName", orderState);
            credit.put("LastName", marketplaceDes);
            command.put("PAYLATEROPEN",credit);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return root.toString();
    }

    /**
     * PLUSERVERYFYINFO, spelled as written, takes no parameters, so its value is an empty object.
     */
    public static String buildPlUserVerifyInfo() {
        JSONObject root = new JSONObject();
        try{
            putCommonHead(root);

            JSONObject command = new JSONObject();
            root.put("Command", command);

            JSONObject credit = new JSONObject();
            command.put("PLUSERVERYFYINFO",credit);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return root.toString();
    }

    /**
     * Sends PLCHECKBANKACCOUNT with the account name, routing number and account number.
     * buildPlCheckBankAccountWithType sends the same command with two more fields.
     */
    public static String buildPlCheckBankAccount(String orderState, String marketplaceDes, String tID) {
        JSONObject root = new JSONObject();
        try{
            putCommonHead(root);

            JSONObject command = new JSONObject();
            root.put("Command", command);

            JSONObject credit = new JSONObject();
            credit.put("AccountName", orderState);
            credit.put("RoutingNumber", marketplaceDes);
            credit.put("AccountNumber", tID);
            command.put("PLCHECKBANKACCOUNT",credit);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return root.toString();
    }

    /**
     * Sends PLCHECKSSN with eleven string fields. Each one is removed from the request when null.
     */
    public static String buildPlCheckSsn(String status, String marketplaceDes, String tID, String uid, String keyUrl, String value, String message, String arrivalDate, String exitDate, String cmd, String sort) {
        JSONObject root = new JSONObject();
        try{
            putCommonHead(root);

            JSONObject command = new JSONObject();
            root.put("Command", command);

            JSONObject credit = new JSONObject();
            credit.put("SsnNumber", tID);
            credit.put("Birth", uid);
            credit.put("FirstName", status);
            credit.put("LastName", marketplaceDes);
            credit.put("Phone", keyUrl);
            credit.put("Address", value);
            credit.put("State", exitDate);
            credit.put("City", arrivalDate);
            credit.put("Apt_addr", message);
            credit.put("ZipCode", cmd);
            credit.put("MiddleName", sort);
            command.put("PLCHECKSSN",credit);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return root.toString();
    }

    /**
     * Sends PLCHANGECARDID with status as id.
     */
    public static String buildPlChangeCardId(String status) {
        JSONObject root = new JSONObject();
        try{
            putCommonHead(root);

            JSONObject command = new JSONObject();
            root.put("Command", command);

            JSONObject credit = new JSONObject();
            credit.put("id", status);
            command.put("PLCHANGECARDID",credit);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return root.toString();
    }

    /**
     * Sends PAYLATERINSTALLMENT with orderState as bill_no.
     */
    public static String buildPayLaterInstallment(String orderState) {
        JSONObject root = new JSONObject();
        try{
            putCommonHead(root);

            JSONObject command = new JSONObject();
            root.put("Command", command);

            JSONObject credit = new JSONObject();
            credit.put("bill_no", orderState);
            command.put("PAYLATERINSTALLMENT",credit);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return root.toString();
    }

    /**
     * Sends GETADDR with the address parts under lower-case keys. address_id comes from
     * orderState, and lng and lat from cmd and sort.
     */
    public static String buildGetAddr(String status, String marketplaceDes, String tID, String uid, String keyUrl, String value, String message, String arrivalDate, String exitDate, String cmd, String sort, String orderState) {
        JSONObject root = new JSONObject();
        try{
            putCommonHead(root);

            JSONObject command = new JSONObject();
            root.put("Command", command);

            JSONObject credit = new JSONObject();
            credit.put("first_name", status);
            credit.put("last_name", marketplaceDes);
            credit.put("mobile", tID);
            credit.put("email", uid);
            credit.put("street_addr", keyUrl);
            credit.put("apt_addr", value);
            credit.put("city", message);
            credit.put("state", arrivalDate);
            credit.put("zipcode", exitDate);
            credit.put("lng", cmd);
            credit.put("lat", sort);
            credit.put("address_id", orderState);
            command.put("GETADDR",credit);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return root.toString();
    }

    /**
     * Sends PLVERIFYACCOUNT with the two amounts as RandAmount1 and RandAmount2.
     */
    public static String buildPlVerifyAccount(String status, String marketplaceDes) {
        JSONObject root = new JSONObject();
        try{
            putCommonHead(root);

            JSONObject command = new JSONObject();
            root.put("Command", command);

            JSONObject credit = new JSONObject();
            credit.put("RandAmount1", status);
            credit.put("RandAmount2", marketplaceDes);
            command.put("PLVERIFYACCOUNT",credit);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return root.toString();
    }

    /**
     * Sends CARDPASSWORDREFILL with status as Unit and marketplaceDes as Password.
     */
    public static String buildCardPasswordRefill(String status, String marketplaceDes) {
        JSONObject root = new JSONObject();
        try{
            putCommonHead(root);

            JSONObject command = new JSONObject();
            root.put("Command", command);

            JSONObject credit = new JSONObject();
            credit.put("Unit", status);
            credit.put("Password", marketplaceDes);
            command.put("CARDPASSWORDREFILL",credit);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return root.toString();
    }

    /**
     * Sends SETADDR with status as address_id; buildDelAddr sends the same key under DELADDR.
     */
    public static String buildSetAddr(String status) {
        JSONObject root = new JSONObject();
        try{
            putCommonHead(root);

            JSONObject command = new JSONObject();
            root.put("Command", command);

            JSONObject credit = new JSONObject();
            credit.put("address_id", status);
            command.put("SETADDR",credit);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return root.toString();
    }

    /**
     * Same shape as buildSetAddr, under DELADDR.
     */
    public static String buildDelAddr(String status) {
        JSONObject root = new JSONObject();
        try{
            putCommonHead(root);

            JSONObject command = new JSONObject();
            root.put("Command", command);

            JSONObject credit = new JSONObject();
            credit.put("address_id", status);
            command.put("DELADDR",credit);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return root.toString();
    }

    /**
     * Same command as buildPlCheckBankAccount, with ConfirmAccountNumber from uid and AccountType
     * from keyUrl added.
     */
    public static String buildPlCheckBankAccountWithType(String status, String marketplaceDes, String tID, String uid, String keyUrl) {
        JSONObject root = new JSONObject();
        try{
            putCommonHead(root);

            JSONObject command = new JSONObject();
            root.put("Command", command);

            JSONObject credit = new JSONObject();
            credit.put("AccountName", status);
            credit.put("RoutingNumber", marketplaceDes);
            credit.put("AccountNumber", tID);
            credit.put("ConfirmAccountNumber", uid);
            credit.put("AccountType", keyUrl);
            command.put("PLCHECKBANKACCOUNT",credit);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return root.toString();
    }

    /**
     * Sends PLCHECKBUYSSN with the names, id and CustomId.
     */
    public static String buildPlCheckBuySsn(String status, String marketplaceDes, String tID, String uid) {
        JSONObject root = new JSONObject();
        try{
            putCommonHead(root);

            JSONObject command = new JSONObject();
            root.put("Command", command);

            JSONObject credit = new JSONObject();
            credit.put("FirstName", status);
            credit.put("LastName", marketplaceDes);
            credit.put("id", tID);
            credit.put("CustomId", uid);
            command.put("PLCHECKBUYSSN",credit);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return root.toString();
    }

    /**
     * Sends PLCHECKBANKACCOUNTAG, spelled as written, with no parameters.
     */
    public static String buildPlCheckBankAccountTag() {
        JSONObject root = new JSONObject();
        try{
            putCommonHead(root);

            JSONObject command = new JSONObject();
            root.put("Command", command);

            // The command's value is an empty string rather than an object, unlike the
            // empty-object commands earlier in the file.
            command.put("PLCHECKBANKACCOUNTAG", "");
        }catch (JSONException e){
            e.printStackTrace();
        }
        return root.toString();
    }

    /**
     * Sends LISTADDR with an empty string as its value.
     */
    public static String buildListAddr() {
        JSONObject root = new JSONObject();
        try{
            putCommonHead(root);

            JSONObject command = new JSONObject();
            root.put("Command", command);

            command.put("LISTADDR", "");
        }catch (JSONException e){
            e.printStackTrace();
        }
        return root.toString();
    }

    /**
     * Sends BUYING with an empty string as its value.
     */
    public static String buildBuying() {
        JSONObject root = new JSONObject();
        try{
            putCommonHead(root);

            JSONObject command = new JSONObject();
            root.put("Command", command);

            command.put("BUYING", "");
        }catch (JSONException e){
            e.printStackTrace();
        }
        return root.toString();
    }

    /**
     * Sends PAYLATERHOME with an empty string as its value.
     */
    public static String buildPayLaterHome() {
        JSONObject root = new JSONObject();
        try{
            putCommonHead(root);

            JSONObject command = new JSONObject();
            root.put("Command", command);

            command.put("PAYLATERHOME", "");
        }catch (JSONException e){
            e.printStackTrace();
        }
        return root.toString();
    }

    /**
     * Sends PAYLATERACCOUNTINFO with an empty string as its value.
     */
    public static String buildPayLaterAccountInfo() {
        JSONObject root = new JSONObject();
        try{
            putCommonHead(root);

            JSONObject command = new JSONObject();
            root.put("Command", command);

            command.put("PAYLATERACCOUNTINFO", "");
        }catch (JSONException e){
            e.printStackTrace();
        }
        return root.toString();
    }

    /**
     * Sends PLLHOME with an empty string as its value.
     */
    public static String buildPlLHome() {
        JSONObject root = new JSONObject();
        try{
            putCommonHead(root);

            JSONObject command = new JSONObject();
            root.put("Command", command);

            command.put("PLLHOME", "");
        }catch (JSONException e){
            e.printStackTrace();
        }
        return root.toString();
    }

    /*
     * Builds the request bodies sent to the server as JSON text. Every builder follows one shape:
     * putCommonHead fills the top-level fields first, then a "Command" object holds one entry whose key is
     * the command name. Its value is a parameter object or an empty string. A JSONException is printed
     * and swallowed, and the object built so far is still returned, so a failure can yield a body with
     * the header but no Command. Other exceptions are not caught and reach the caller, such as a
     * NullPointerException from a null list or bean. With org.json, put with a null value removes the
     * key, so a null String argument is left out of the request rather than sent as null.
     */

    public static String payLaterBillContent() {
        // PAYLATERBILLCONTENT takes no parameters, so its value is an empty string.
        JSONObject object= new JSONObject();

        try {
            putCommonHead(object);
            JSONObject command = new JSONObject();
            object.put("Command", command);
            command.put("PAYLATERBILLCONTENT", "");
        }catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    /**
     * Sends PAYLATERMONTHBILL with bill_no and month as given.
     */
    public static String payLaterMonthBill(String month, String bill_no) {
        JSONObject object= new JSONObject();

        try {
            putCommonHead(object);
            JSONObject command = new JSONObject();
            object.put("Command", command);
            JSONObject param = new JSONObject();
            param.put("bill_no",bill_no);
            param.put("month",month);
            command.put("PAYLATERMONTHBILL", param);
        }catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    /**
     * PAYLATERBILL takes no parameters, so its value is an empty string.
     */
    public static String payLaterBill() {
        JSONObject object= new JSONObject();

        try {
            putCommonHead(object);
            JSONObject command = new JSONObject();
            object.put("Command", command);
            command.put("PAYLATERBILL", "");
        }catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    /**
     * PAYLATERBILLLIST takes no parameters, so its value is an empty string.
     */
    public static String payLaterBillList() {
        JSONObject object= new JSONObject();

        try {
            putCommonHead(object);
            JSONObject command = new JSONObject();
            object.put("Command", command);
            command.put("PAYLATERBILLLIST", "");
        }catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    /**
     * Sends PAYLATERBILLDETAIL with billNo under the capitalised key BillNo, while
     * payLaterMonthBill uses bill_no.
     */
    public static String payLaterBillDetail(String billNo) {
        JSONObject object= new JSONObject();

        try {
            putCommonHead(object);
            JSONObject command = new JSONObject();
            object.put("Command", command);
            JSONObject params = new JSONObject();
            params.put("BillNo", billNo);
            command.put("PAYLATERBILLDETAIL", params);
        }catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }


    /**
     * Sends GETSPECIAL with action as Action.
     */
    public static String getSpecial(String action) {
        JSONObject object= new JSONObject();

        try {
            putCommonHead(object);
            JSONObject command = new JSONObject();
            object.put("Command", command);
            JSONObject params = new JSONObject();
            params.put("Action", action);
            command.put("GETSPECIAL", params);
        }catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    /**
     * Sends RMSORDERDETAIL with id as given.
     */
    public static String rmsOrderDetail(String id) {
        JSONObject object= new JSONObject();

        try {
            putCommonHead(object);
            JSONObject command = new JSONObject();
            object.put("Command", command);
            JSONObject params = new JSONObject();
            params.put("id", id);
            command.put("RMSORDERDETAIL", params);
        }catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    /**
     * Sends GETGOODSLIST. page is a number, and the six string filters drop out when null.
     */
    public static String goodsList(int page, String group, String sub_group,String source,String sorttype,String keyword,
                                   String second_group) {
        JSONObject object= new JSONObject();

        try {
            putCommonHead(object);
            JSONObject command = new JSONObject();
            object.put("Command", command);
            JSONObject params = new JSONObject();
            params.put("group", group);
            params.put("page", page);
            params.put("sub_group", sub_group);
            params.put("source", source);
            params.put("sorttype", sorttype);
            params.put("keyword", keyword);
            params.put("second_group", second_group);
            command.put("GETGOODSLIST", params);
        }catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    /**
     * Sends SHOP with a numeric page and the source, sort type, keyword and business id strings.
     */
    public static String shopList(int page, String source,String sorttype,String keyword,String business_id) {
        JSONObject object= new JSONObject();

        try {
            putCommonHead(object);
            JSONObject command = new JSONObject();
            object.put("Command", command);
            JSONObject params = new JSONObject();

            params.put("page", page);
            params.put("business_id", business_id);
            params.put("source", source);
            params.put("sorttype", sorttype);
            params.put("keyword", keyword);
            command.put("SHOP", params);
        }catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    /**
     * Sends PAYLATERRPERIOD with amount as a string.
     */
    public static String payLaterRPeriod(String amount) {
        JSONObject object= new JSONObject();

        try {
            putCommonHead(object);
            JSONObject command = new JSONObject();
            object.put("Command", command);
            JSONObject params = new JSONObject();
            params.put("amount", amount);
            command.put("PAYLATERRPERIOD", params);
        }catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    //上传PLAID完成状态
    public static String plChangePlaidState(String PlaidState) {

        // Sends PLCHANGEPLAIDSTATE with PlaidState as given.
        JSONObject object= new JSONObject();

        try {
            putCommonHead(object);

            JSONObject command = new JSONObject();
            object.put("Command", command);
            JSONObject params = new JSONObject();
            params.put("PlaidState", PlaidState);
            command.put("PLCHANGEPLAIDSTATE", params);

        }catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    //上传SSN完成状态
    public static String plChangeSsnState(String SsnState,String id) {

        // Sends PLCHANGESSNSTATE with SsnState and id.
        JSONObject object= new JSONObject();

        try {
            putCommonHead(object);

            JSONObject command = new JSONObject();
            object.put("Command", command);
            JSONObject params = new JSONObject();
            params.put("SsnState", SsnState);
            params.put("id", id);
            command.put("PLCHANGESSNSTATE", params);

        }catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }
    //上传手机通讯录
    public static String plContactInfo(JSONArray contacts) {

        // Nests the contacts array as a real JSON array. A null array removes the key, leaving
        // PLCONTACTINFO empty.
        JSONObject object= new JSONObject();

        try {
            putCommonHead(object);

            JSONObject command = new JSONObject();
            object.put("Command", command);
            JSONObject params = new JSONObject();
            params.put("contacts", contacts);
            command.put("PLCONTACTINFO", params);

        }catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

        //获取邮箱验证码
    public static String setEmailCode(String Email,String State,String LastName) {

        // Sends SETEMAILCODE with Email, State and LastName; isEmail sends the same three fields
        // under ISEMAIL.
        JSONObject object= new JSONObject();

        try {
            putCommonHead(object);

            JSONObject command = new JSONObject();
            object.put("Command", command);
            JSONObject params = new JSONObject();
            params.put("Email", Email);
            params.put("State", State);
            params.put("LastName", LastName);
            command.put("SETEMAILCODE", params);

        }catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    public static String follow(String business_id,String status) {

        // Sends FOLLOW with business_id and status.
        JSONObject object= new JSONObject();

        try {
            putCommonHead(object);

            JSONObject command = new JSONObject();
            object.put("Command", command);
            JSONObject params = new JSONObject();
            params.put("business_id", business_id);
            params.put("status", status);
            command.put("FOLLOW", params);

        }catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    public static String emailRegister(String LastName,String Email ,String Password,String Code ,String UserId,String FirstName) {

        // Sends EMAILREGISTER with the email, password, names, UserId and Code as given; none are
        // encoded here.
        JSONObject object= new JSONObject();

        try {
            putCommonHead(object);

            JSONObject command = new JSONObject();
            object.put("Command", command);
            JSONObject params = new JSONObject();
            params.put("Email", Email);
            params.put("Password", Password);
            params.put("LastName", LastName);
            params.put("FirstName", FirstName);
            params.put("UserId", UserId);
            params.put("Code", Code);
            command.put("EMAILREGISTER", params);

        }catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    public static String resetEmail(String Email ,String Password,String Code) {

        // Sends RESETEMAIL with Email, Password and Code.
        JSONObject object= new JSONObject();

        try {
            putCommonHead(object);

            JSONObject command = new JSONObject();
            object.put("Command", command);
            JSONObject params = new JSONObject();
            params.put("Email", Email);
            params.put("Password", Password);
            params.put("Code", Code);
            command.put("RESETEMAIL", params);

        }catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    public static String isEmail(String Email,String State,String LastName) {

        // Same fields as setEmailCode, under ISEMAIL.
        JSONObject object= new JSONObject();

        try {
            putCommonHead(object);

            JSONObject command = new JSONObject();
            object.put("Command", command);
            JSONObject params = new JSONObject();
            params.put("Email", Email);
            params.put("State", State);
            params.put("LastName", LastName);
            command.put("ISEMAIL", params);

        }catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    public static String addEmail(String Email) {

        // Sends ADDEMAIL with Email only.
        JSONObject object= new JSONObject();

        try {
            putCommonHead(object);

            JSONObject command = new JSONObject();
            object.put("Command", command);
            JSONObject params = new JSONObject();
            params.put("Email", Email);
            command.put("ADDEMAIL", params);

        }catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    public static String pllPay(String install_id,String bill_id,String CustomerId) {

        // Sends PLLPAY with install_id, bill_id and CustomerId.
        JSONObject object= new JSONObject();

        try {
            putCommonHead(object);

            JSONObject command = new JSONObject();
            object.put("Command", command);
            JSONObject params = new JSONObject();
            params.put("install_id", install_id);
            params.put("bill_id", bill_id);
            params.put("CustomerId", CustomerId);
            command.put("PLLPAY", params);

        }catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    /**
     * Sends RMSORDERLIST with one page parameter.
     */
    public static String rmsOrderList(int page) {
        JSONObject object= new JSONObject();

        try {
            putCommonHead(object);
            JSONObject command = new JSONObject();
            object.put("Command", command);
            JSONObject params = new JSONObject();
            // page is sent as text, so 3 becomes "3" rather than a number.
            params.put("page", page+"");
            command.put("RMSORDERLIST", params);
        }catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    /**
     * Both page and state are sent as text, with state under the key type; page 2 and state 1 give
     * "page":"2","type":"1".
     */
    public static String pllList(int page,int state) {
        JSONObject object= new JSONObject();

        try {
            putCommonHead(object);
            JSONObject command = new JSONObject();
            object.put("Command", command);
            JSONObject params = new JSONObject();
            params.put("page", page+"");
            params.put("type", state+"");
            command.put("PLLLIST", params);
        }catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    //提交问卷结果
    public static String questionAnswer(String type,List<QuestionBean> item) {

        // Sends QUESTIONANSWER with type and an answer array; item must not be null.
        JSONObject object= new JSONObject();

        try {
            putCommonHead(object);

            JSONObject command = new JSONObject();
            object.put("Command", command);
            JSONObject params = new JSONObject();
            params.put("type", type);

            JSONObject jsObj=null;
            JSONArray items= new JSONArray();
            // Each question gives one answer object in list order, so three beans give three
            // entries.
            for(int i=0;i<item.size();i++){
                jsObj= new JSONObject();
                jsObj.put("question_id",item.get(i).getQuestion_id());
                jsObj.put("answer_id",item.get(i).getAnswer_id());
                // other falls back to "" when null, so the key is present in every answer.
                jsObj.put("other",item.get(i).getOther()==null?"":item.get(i).getOther());
                items.put(jsObj);
            }

            params.put("answer",items);
            command.put("QUESTIONANSWER", params);

        }catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    //提交订单评价
    public static String orderEvaluation(List<QuestionBean> questionBean, HashMap<String,String> stars) {

        // Sends ORDEREVALUATION with the answers and the star ratings as two arrays.
        JSONObject object= new JSONObject();

        try {
            putCommonHead(object);

            JSONObject command = new JSONObject();
            object.put("Command", command);
            JSONObject params = new JSONObject();

            JSONObject jsObj=null;
            JSONArray map= new JSONArray();



            for(int i=0;i<questionBean.size();i++){
                jsObj= new JSONObject();
                jsObj.put("question_id",questionBean.get(i).getQuestion_id());
                jsObj.put("answer_id",questionBean.get(i).getAnswer_id());
                map.put(jsObj);
            }

            params.put("answer", map);

            // The star entries follow the HashMap's iteration order, which is unspecified, so
            // their order in the array can differ from insertion order.
            Iterator iter = stars.entrySet().iterator();
            // The answer array is already stored in params, so reusing the variable for stars does
            // not disturb it.
            map= new JSONArray();
            while(iter.hasNext()){
                Map.Entry entry = (Map.Entry) iter.next();
                String key = (String) entry.getKey();
                String val = (String) entry.getValue();
                jsObj= new JSONObject();
                jsObj.put("order_good_id",key);
                jsObj.put("value",val);
                map.put(jsObj);
            }

            params.put("star", map);
            command.put("ORDEREVALUATION", params);

        }catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    /**
     * Sends ORDERCOMPLAINT with the order details and an item array. bean and its item list must
     * not be null.
     */
    public static String orderComplaint(OrderComplaintBean bean) {

        JSONObject object= new JSONObject();

        try {
            putCommonHead(object);

            JSONObject command = new JSONObject();
            object.put("Command", command);
            JSONObject params = new JSONObject();

            params.put("order_id", bean.getOrder_id());
            params.put("complaints_reason", bean.getComplaints_reason());
            params.put("description", bean.getDescription());
            params.put("contact_number", bean.getContact_number());


            JSONArray items=new JSONArray();
            JSONObject item=null;

            // getItem() is called on each pass, so the list is read afresh for every item.
            for(int i=0;i<bean.getItem().size();i++){
                item = new JSONObject();
                item.put("item_problem", bean.getItem().get(i).getItem_problem());
                item.put("order_good_id", bean.getItem().get(i).getGoodsId());
                // Each item's photo list is copied into its own JSON array.
                item.put("photos", new JSONArray(bean.getItem().get(i).getPhotos()));
                items.put(item);
            }
            params.put("item", items);

            command.put("ORDERCOMPLAINT", params);

        }catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    /**
     * FOLLOWSHOP gets an empty object, not an empty string as the PayLater commands do.
     */
    public static String followShop() {
        JSONObject object= new JSONObject();

        try {
            putCommonHead(object);
            JSONObject command = new JSONObject();
            object.put("Command", command);
            JSONObject params = new JSONObject();
            command.put("FOLLOWSHOP", params);
        }catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }


    /**
     * Sends MAILFEE with six string fields. extraFee sends the same six under EXTRAFEE.
     */
    public static String mailFee(String buyType,String address_id,String goods_num,
                                 String business_id,String goods_id,String cartIds) {
        JSONObject object= new JSONObject();

        try {
            putCommonHead(object);
            JSONObject command = new JSONObject();
            object.put("Command", command);
            JSONObject params = new JSONObject();
            params.put("buyType", buyType);
            params.put("address_id", address_id);
            params.put("goods_num", goods_num);
            params.put("business_id", business_id);
            params.put("goods_id", goods_id);
            params.put("cartIds", cartIds);

            command.put("MAILFEE", params);
        }catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    /**
     * Same fields as mailFee, under EXTRAFEE.
     */
    public static String extraFee(String buyType,String address_id,String goods_num,
                                  String business_id,String goods_id,String cartIds) {
        JSONObject object= new JSONObject();

        try {
            putCommonHead(object);
            JSONObject command = new JSONObject();
            object.put("Command", command);
            JSONObject params = new JSONObject();
            params.put("buyType", buyType);
            params.put("address_id", address_id);
            params.put("goods_num", goods_num);
            params.put("business_id", business_id);
            params.put("goods_id", goods_id);
            params.put("cartIds", cartIds);
            command.put("EXTRAFEE", params);
        }catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    /**
     * Sends APPLYREFUND with order id, goods id, count, money, type and content as strings.
     */
    public static String applyRefund(String order_id,String goods_id,String num,
                                     String money,String stype,String content) {
        JSONObject object= new JSONObject();

        try {
            putCommonHead(object);

            JSONObject command = new JSONObject();
            object.put("Command", command);
            JSONObject params = new JSONObject();
            params.put("order_id", order_id);
            params.put("goods_id", goods_id);
            params.put("num", num);
            params.put("money", money);
            params.put("stype", stype);
            params.put("content", content);

            command.put("APPLYREFUND", params);

        }catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    /**
     * Sends RMSHOME with mid and rid.
     */
    public static String rmsHome(String rid,String mid) {
        JSONObject object= new JSONObject();

        try {
            putCommonHead(object);
            JSONObject command = new JSONObject();
            object.put("Command", command);
            JSONObject params = new JSONObject();
            params.put("mid", mid);
            params.put("rid", rid);
            command.put("RMSHOME", params);
        }catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    /**
     * Sends RMSSHOPDETAIL with id.
     */
    public static String rmsShopDetail(String id) {
        JSONObject object= new JSONObject();

        try {
            putCommonHead(object);
            JSONObject command = new JSONObject();
            object.put("Command", command);
            JSONObject params = new JSONObject();
            params.put("id", id);
            command.put("RMSSHOPDETAIL", params);
        }catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }


    /**
     * @param id 实际是cuisineId
     */
    public static String rmsShopList(Context context,String sort,String search,String id) {
        JSONObject object= new JSONObject();

        try {
            putCommonHead(object);
            // Both coordinates are read as strings from SharedPrefs under the keys shown, at the
            // moment the request is built.
            String lat=SharedPrefs.getString2(context,"rmslagt");
            String lng=SharedPrefs.getString2(context,"rmslng");

            // the chosen location is only sent when both coordinates are stored
            if(!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)) {
                // put replaces any SetLat and SetLng putCommonHead wrote from the chosen location,
                // so the stored coordinates take precedence.
                object.put("SetLat", lat);
                object.put("SetLng", lng);
            }

            JSONObject command = new JSONObject();
            object.put("Command", command);
            JSONObject params = new JSONObject();
            params.put("sort", sort);
            params.put("search", search);
            params.put("cuisine_id", id);
            command.put("RMSSHOPLIST", params);
        }catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    /**
     * Sends RMSGOODDETAIL with id.
     */
    public static String rmsGoodDetail(String id) {
        JSONObject object= new JSONObject();

        try {
            putCommonHead(object);
            JSONObject command = new JSONObject();
            object.put("Command", command);
            JSONObject params = new JSONObject();
            params.put("id", id);
            command.put("RMSGOODDETAIL", params);
        }catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    //验证邮箱验证码
    public static String isEmailCode(String Email,String Code) {

        // Sends ISEMAILCODE with Email and Code.
        JSONObject object= new JSONObject();

        try {
            putCommonHead(object);

            JSONObject command = new JSONObject();
            object.put("Command", command);
            JSONObject params = new JSONObject();
            params.put("Email", Email);
            params.put("Code", Code);
            command.put("ISEMAILCODE", params);

        }catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    /**
     * PROMOCODE takes no parameters, so its value is an empty string.
     */
    public static String promoCode() {
        JSONObject object= new JSONObject();

        try {
            putCommonHead(object);
            JSONObject command = new JSONObject();
            object.put("Command", command);
            command.put("PROMOCODE", "");
        }catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    //查询PLAID是否完成
    public static String plCheckPlaidState() {
        // PLCHECKPLAIDSTATE takes no parameters, so its value is an empty string.
        JSONObject object= new JSONObject();

        try {
            putCommonHead(object);
            JSONObject command = new JSONObject();
            object.put("Command", command);
            command.put("PLCHECKPLAIDSTATE", "");
        }catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    //查询SSN是否完成
    public static String plCheckSsnState() {
        // PLCHECKSSNSTATE takes no parameters, so its value is an empty string.
        JSONObject object= new JSONObject();

        try {
            putCommonHead(object);
            JSONObject command = new JSONObject();
            object.put("Command", command);
            command.put("PLCHECKSSNSTATE", "");
        }catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    //查询SSN是否完成
    public static String plCheckBuySsnState() {
        // PLCHECKBUYSSNSTATE takes no parameters, so its value is an empty string.
        JSONObject object= new JSONObject();

        try {
            putCommonHead(object);
            JSONObject command = new JSONObject();
            object.put("Command", command);
            command.put("PLCHECKBUYSSNSTATE", "");
        }catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    //获取购物地址
    public static String goodsAddr() {
        // GETGOODSADDR takes no parameters, so its value is an empty string.
        JSONObject object= new JSONObject();

        try {
            putCommonHead(object);
            JSONObject command = new JSONObject();
            object.put("Command", command);
            command.put("GETGOODSADDR", "");
        }catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    //分期详情
    public static String installmentDetail(String bill_no) {
        // Sends INSTALLMENTDETAIL with bill_no; fetchInstallmentDetail posts this request and
        // parses the reply.
        JSONObject object= new JSONObject();

        try {
            putCommonHead(object);
            JSONObject command = new JSONObject();
            object.put("Command", command);
            JSONObject params = new JSONObject();
            params.put("bill_no",bill_no);
            command.put("INSTALLMENTDETAIL", params);
        }catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    //查询授信
    public static String advance(String customer_id) {
        // Sends ADVANCE with customer_id.
        JSONObject object= new JSONObject();

        try {
            putCommonHead(object);
            JSONObject command = new JSONObject();
            object.put("Command", command);
            JSONObject params = new JSONObject();
            params.put("customer_id",customer_id);
            command.put("ADVANCE", params);
        }catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    /**
     * Builds, posts and parses INSTALLMENTDETAIL in one call, returning the command's object from
     * the reply.
     */
    public static JSONObject fetchInstallmentDetail(Context context, String bill_no) {
        JSONObject commandObject = null;

        try {
            // The request comes from installmentDetail, so both methods share one definition of
            // the INSTALLMENTDETAIL parameters.
            String jsonString = JsonCommandBuilder.installmentDetail(bill_no);
            LogHelper.logDebug("JsonParse", jsonString);
            JSONObject jsonResult = HttpClient2.postJson(DomainCache.getActiveDomain().getServerUrl().toString(), jsonString);
            LogHelper.logDebug("JsonParse", jsonResult.toString());
            // The reply is logged twice, through LogHelper and through Log.i.
            Log.i("JsonParse", jsonResult.toString());
            syncServerTime(jsonResult);

            JSONObject commandsArray = jsonResult.getJSONObject("Command");
            commandObject = commandsArray.getJSONObject("INSTALLMENTDETAIL");

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure, including a null reply or a missing command, is caught, so null means no
        // INSTALLMENTDETAIL object could be read.
        return commandObject;
    }

    /**
     * Sends INSTALLMENTCREATE with amount and type as strings.
     */
    public static String installmentCreate(String amount, String type) {
        JSONObject object= new JSONObject();
        try {
            putCommonHead(object);
            JSONObject command = new JSONObject();
            object.put("Command", command);
            JSONObject params = new JSONObject();
            params.put("amount", amount);
            params.put("type", type);
            command.put("INSTALLMENTCREATE", params);
        }catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }


}
