package com.mirilia.utils.json;
import android.support.annotation.ad;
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

public class JsonCommandBuilder {


    public static final String ADD_FEED_HISTORY = "ADDFEEDHISTORY";
    public static final String DEL_FEED_HISTORY = "DELFEEDHISTORY";
    public static final String PASSWORD = "Password";
    public static final String ADD_COMMENT = "ADDCOMMENT";
    public static final String LANGUAGE = "Language";
    public static final String DEL_COMMENT = "DELCOMMENT";
    public static final String DEL_FEED = "DELFEED";
    public static final String MESSAGE_KEY = "Message";
    public static final String COMMENT_ID_KEY = "CommentId";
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
    public static final String GET_COMMENT_REPLY_NUM = "GET_COMM_RPY_NUM";

    public static final String FEED_ID_KEY = "FeedId";
    public static final String FID_KEY = "fid";
    public static final String FTM_KEY = "ftm";
    public static final String REPLY_NUM_KEY = "ReplyNum";
    public static final String COMMENT_NUM_KEY = "CommentNum";

    public static final String PROTOCOL_KEY = "Protocol";
    public static final String GET_MY_LAST_LOGOUT = "GETMYLASTLOGOUT";
    public static final String RES_ID_KEY = "ResId";
    public static final String JUDGE_DYNAMIC_CODE = "JUDGEDYNAMICCODE";
    public static final String JUDGE_PW_CODE = "JUDGEPWCODE";
    public static final String COMMENT_LIST_KEY = "CommentList";
    public static final String GET_USER_RECEIPT_CODE_INFO = "GETUSERRECEIPTCODEINFO";
    public static final String PASSWORD_CODE_KEY = "PasswordCode";
    public static final String USERS_KEY = "Users";
    public static final String LOGIN_ID_KEY = "LoginId";
    public static final String UPDATE_ORDER_STATUS = "UPDATEORSERSTATUS";
    public static final String ORDER_ID_KEY = "OrderId";
    public static final String ORDER_STATUS_KEY = "OrderStatus";
    public static final String GET_BUSINESS_CIRCLE = "GETBUSINESSCIRCLE";
    public static final String GET_BUSINESS_FEED = "GETBUSINESSFEED";

    public static final String RATING_STAR = "RATINGSTAR";
    public static final String STAR_KEY = "Star";

    private static final String JSON_PARSE_TAG = "JsonParse";
    private static final String TARGET_KEY = "Target";
    private static final String TARGET_TYPE_KEY = "TargetType";
    private static final String USER_ID_KEY = "UserId";
    private static final String UID_KEY = "Uid";
    private static final String ROWS_KEY = "Rows";


    /**
     * general key values
     */
    public static final String VERSION_KEY = "Version";
    public static final String COMMAND_NUM_KEY = "CommandNum";
    public static final String CMD_NUM_KEY = "cmdnum";
    public static final String SYSTEM_KEY = "System";

    public static final String PROTOCOL_VERSION_VALUE = "11";
    public static final String DEFAULT_COMMAND_NUM = "1";
    public static final String PLATFORM_ANDROID = "Android";
    public static final String COMMAND_KEY = "Command";
    public static final String SESSION_ID_KEY = "SessionId";
    public static final String SESSION_ID_CODE_KEY = "SessionIdCode";
    public static final String PACKAGE_NAME_KEY = "PackageName";
    public static final String KIND_S = "s";
    public static final String KIND_P = "p";
    public static final String PACK_ID_KEY = "packid";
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
    public static final String GET_FEED_LIST_BETA = "GETFEEDLISTBETA";
    public static final String GET_FEED_HISTORY = "GETFEEDHISTORY";
    public static final String GET_SOMEONE_FEEDS = "GETSOMEONEFEEDS";

    /**
     * Date format : yyyy-MM-dd'T'HH:mm:ss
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
        if (root != null) {
            // optLong returns 0 when UnixTime is absent or not numeric, and that 0 is passed to
            // TimestampHolder unchanged. A null root leaves the held timestamp alone.
            TimestampHolder.setTimestamp(root.optLong("UnixTime"));
        }
    }

    public static String writeSearchFriendsJson(int uid, String id){
        JSONObject root = new JSONObject();
        try {
            addCommonFields(root);
            JSONObject commandJo = new JSONObject();
            root.put("Command", commandJo);

            JSONObject searchFriendJo = new JSONObject();
            commandJo.put("SEARCHFRIEND", searchFriendJo);

            searchFriendJo.put("Uid", uid);
            // Base64.DEFAULT breaks output into lines and ends it with a newline, so every newline
            // is stripped to keep FuserId a single-line value. The id is passed through
            // ByteArrayTransformer before encoding.
            searchFriendJo.put("FuserId", new String(Base64.encode(ByteArrayTransformer.transform(id), Base64.DEFAULT)).replaceAll("\n",""));
            searchFriendJo.put("Sid", id);
        } catch (JSONException e) {
            LogHelper.e("free", "writeSearchFriendsJSONStr"+ e.toString());
            e.printStackTrace();
        }

        // No JSONException escapes these writers. On failure the caller gets whatever was built
        // before the exception, which can lack the Command object.
        return root.toString();
    }

    public static SearchFriend parseSearchFriend(JSONObject jo){
        SearchFriend searchFriend = new SearchFriend();
        try {
            JSONObject cmd = jo.getJSONObject("Command");
            JSONObject  object = cmd.getJSONObject("SEARCHFRIEND");
            // A Result of "0" leaves the SearchFriend empty. A missing Result or any later failure
            // is caught, and the object is returned with whatever fields were already set.
            if(!"0".equals(object.getString("Result"))){
                if (ProtocolParser.hasValue(object, "Id") && object.has("Id")) {
                    // Numeric fields arrive as strings and go through Integer.parseInt. A
                    // non-numeric value throws, is caught below, and stops the remaining fields
                    // from being read.
                    searchFriend.setUserId(Integer.parseInt(object.getString("Id")));
                }
                if (ProtocolParser.hasValue(object, "Uid") && object.has("Uid")) {
                    searchFriend.setStatus(Integer.parseInt(object.getString("Uid")));
                }
                if (ProtocolParser.hasValue(object, "UserId") && object.has("UserId")) {
                    // This reverses the FuserId encoding in writeSearchFriendsJson: the text is
                    // Base64-decoded first, then run through ByteArrayTransformer. The result is
                    // stored as the profile URL.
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
                    // getInt accepts a number or a numeric string. Any value other than 0 marks
                    // the user as a friend.
                    if (object.getInt("IsFriend") == 0) {
                        searchFriend.setFriend(false);
                    } else {
                        searchFriend.setFriend(true);
                    }
                }
                if (ProtocolParser.hasValue(object, "Status")) {
                    searchFriend.setPageIndex(object.getInt("Status"));
                }

            }
        } catch (Exception e) {
            LogHelper.debug("free", "getResultSearchFriendsByUserId  " + e.getMessage());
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
        JSONObject root = new JSONObject(jsonString);
        // Server time is synced before the Command lookup, so it is recorded even when the lookup
        // then throws.
        syncServerTime(root);
        JSONObject cmd = root.getJSONObject("Command");
        // Throws JSONException when the text is not JSON or when Command or cmdName is missing.
        return cmd.getJSONObject(cmdName);
    }

    /**
     * write json from a map
     *
     * @param params specific key-value params
     * @return the json object
     * @throws JSONException
     */
    public static JSONObject writeCommandFromMap(@ad Map<String, Object> params)
            throws JSONException {
        JSONObject root = new JSONObject();
        JsonCommandBuilder.addCommonFields(root);
        JSONObject command = new JSONObject();
        root.put(JsonCommandBuilder.COMMAND_KEY, command);
        for (Map.Entry<String, Object> param : params.entrySet()) {
            // Strings and JSONObjects are stored as they are. Every other value is converted with
            // String.valueOf, so 5 is sent as "5", true as "true", and a null value as the text
            // "null".
            if (param.getValue() instanceof String
                    || param.getValue() instanceof JSONObject) {
                command.put(param.getKey(), param.getValue());
            } else {
                command.put(param.getKey(), String.valueOf(param.getValue()));
            }
        }
        return root;
    }

    public static String writeGetServerJson(int uid, int resId, String sid) {
        JSONObject root = new JSONObject();
        try {
            addCommonFields(root);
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

    public static String writeGetNewFeedNumJson(int uid, long endId, String protocol) {
        JSONObject root = new JSONObject();
        try {
            addCommonFields(root);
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

    public static String writeAlterPasswordJson(int uid, String oldPw, String newPw) {
        JSONObject root = new JSONObject();
        try {
            addCommonFields(root);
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
     * Two separate try blocks: if building the list fails, the partly built friendList is still
     * wrapped and sent. A null friends list throws before either block can catch it.
     */
    public static String writeBatchAddFriendJson(int uid, String verificationCode, List<Contact> friends) throws IOException {
        JSONObject friendList = new JSONObject();
        try {
            LogHelper.debug(JSON_PARSE_TAG, "contacts.size()" + friends.size());
            JSONArray oo = new JSONArray();
            for (int i = 0; i < friends.size(); i++) {
                JSONObject contactItem = new JSONObject();
                contactItem.put("Fuid", friends.get(i).getUid());
                // Every friend in the batch is added with AllowMyFeed set to 1.
                contactItem.put("AllowMyFeed", 1);
                oo.put(contactItem);
            }
            friendList.put("FriendList", oo);
            friendList.put("Uid", uid);
            friendList.put("VerificationCode", verificationCode);

        } catch (JSONException e) {
            LogHelper.e(JSON_PARSE_TAG, "writeBatchAddFriendJSONStr " + e.toString());
            e.printStackTrace();
        }


        JSONObject root = new JSONObject();
        try {
            addCommonFields(root);
            JSONObject commandJo = new JSONObject();
            root.put(JsonCommandBuilder.COMMAND_KEY, commandJo);

            commandJo.put("ADDFRIEND_BETA", friendList);
        } catch (JSONException e) {
            LogHelper.e(JSON_PARSE_TAG, "writeBatchAddFriendJSONStr " + e.toString());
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
        JSONObject param = new JSONObject();
        try {
            JSONArray uidsJa = new JSONArray();
            // A null or empty array still produces an empty JSON array, so Uids and Fields are
            // always present.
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
            LogHelper.e(JSON_PARSE_TAG, "writeBatchGetUsersInfoJSONStr " + e.toString());
            e.printStackTrace();
        }

        JSONObject root = new JSONObject();
        try {
            addCommonFields(root);
            JSONObject commandJo = new JSONObject();
            root.put(JsonCommandBuilder.COMMAND_KEY, commandJo);

            commandJo.put("GETUSERSINFO", param);
        } catch (JSONException e) {
            LogHelper.e(JSON_PARSE_TAG, "writeBatchGetUsersInfoJSONStr " + e.toString());
            e.printStackTrace();
        }

        return root.toString();
    }

    /**
     * @param verificationCode 验证码
     * @return
     */
    public static String writeChangeLinkerToFriendJson(String uid, String fUid, String verificationCode) {
        JSONObject root = new JSONObject();
        try {
            addCommonFields(root);
            JSONObject commandJo = new JSONObject();
            root.put(JsonCommandBuilder.COMMAND_KEY, commandJo);

            JSONObject getServerJo = new JSONObject();
            commandJo.put("CHANGELINKERTOFRIEND", getServerJo);
            // uid and fUid are Strings here, so they are written as JSON strings. The other
            // writers in this class send Uid as a number.
            getServerJo.put("Uid", uid);
            getServerJo.put("VerificationCode", verificationCode);
            getServerJo.put("Fid", fUid);

        } catch (JSONException e) {
            LogHelper.e(JSON_PARSE_TAG, "writeChangeLinkerToFriendJSONStr " + e.toString());
            e.printStackTrace();
        }

        return root.toString();
    }

    public static String writeFriendRequestJson(int uid, long friendsId, String verificationCode){
        JSONObject root = new JSONObject();
        try {
            addCommonFields(root);
            JSONObject commandJo = new JSONObject();
            root.put(JsonCommandBuilder.COMMAND_KEY, commandJo);

            JSONObject friendRequestJo = new JSONObject();
            commandJo.put("FRIEND_REQUEST", friendRequestJo);
            friendRequestJo.put("FriendId", friendsId);
            friendRequestJo.put("Uid", uid);
            friendRequestJo.put("VerificationCode", verificationCode);

        } catch (JSONException e) {
            LogHelper.e(JSON_PARSE_TAG, "writeFriendRequestJSONStr " + e.toString());
            e.printStackTrace();
        }
        return root.toString();
    }


    public static ServicePushTimesTamp parseServicePushTimesTamp(JSONObject jo) {
        ServicePushTimesTamp servicePushTimesTamp = new ServicePushTimesTamp();
        try {
            syncServerTime(jo);
            JSONObject command = jo.getJSONObject("Command");
            JSONObject object = command.getJSONObject("GETSERVER");
            if ("0".equals(object.getString("Result"))) {
                // Callers must handle null: a Result of "0" yields null, not an empty object. If
                // parsing throws part way, the partly filled object is returned.
                servicePushTimesTamp = null;
            } else {
                JSONObject ob = object.getJSONObject("Server");
                // getInt narrows each value to int. Only business_movementTime is read as a long,
                // so any other field above the int range does not survive intact.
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
                    // FeedEndId from the server is stored through setFeedCTime.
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
                    servicePushTimesTamp.setBusiness_movementTime(ob.getLong("business_movementTime"));
                }
            }
        } catch (JSONException e) {
            LogHelper.debug(JSON_PARSE_TAG, "getServiceListObject :" + e.getMessage());
            e.printStackTrace();
        }
        return servicePushTimesTamp;
    }

    /**
     * get feedunreadcount
     */
    public static PagingInfo parseFeedUnReadCount(JSONObject jo) {
        PagingInfo pagingInfo = new PagingInfo();
        if (jo == null) {
            // pageSize works as a flag here. 0 means no count is available, either from a null
            // response or Result "0". 1 means FeedNum was present and its value sits in pageIndex.
            pagingInfo.setPageSize(0);
            return pagingInfo;
        } else {
            try {
                syncServerTime(jo);
                JSONObject command = jo.getJSONObject("Command");
                JSONObject object = command.getJSONObject("GETNEWFEEDNUM");
                if (!"0".equals(object.getString("Result"))) {
                    // If Result is not "0" but FeedNum is absent, pageSize keeps whatever
                    // PagingInfo starts with.
                    if (object.has("FeedNum")) {
                        pagingInfo.setPageSize(1);
                        pagingInfo.setPageIndex(object.getInt("FeedNum"));
                    }

                } else {
                    pagingInfo.setPageSize(0);
                    return pagingInfo;
                }
            } catch (JSONException e) {
                LogHelper.debug(JSON_PARSE_TAG, "getFeedUnReadCount " + e.getMessage());
                e.printStackTrace();
            }
        }
        return pagingInfo;
    }


    /**
     * set user password
     */
    public static String parseSetPasswordResult(JSONObject jo) {
        String strret = "";
        try {
            syncServerTime(jo);
            JSONObject command = jo.getJSONObject("Command");
            JSONObject object = command.getJSONObject("ALTERPASSWORD");
            // The value is discarded, but getString throws when Result is missing. That makes the
            // method return "" instead of a Message.
            object.getString("Result");
            strret = object.getString("Message");

        } catch (Exception e) {
            LogHelper.debug(JSON_PARSE_TAG, "getResultSetPassWord:" + e.toString());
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
        JSONObject root = new JSONObject();
        try {
            root.put("Protocol", JsonCommandBuilder.PROTOCOL_VERSION_VALUE);
            root.put("Version", CSConstants.versionCode);
            root.put("System", JsonCommandBuilder.PLATFORM_ANDROID);
            root.put("CommandNum", JsonCommandBuilder.DEFAULT_COMMAND_NUM);
            root.put(JsonCommandBuilder.SESSION_ID_KEY, CSConstants.sessionId);
            // Location fields are sent only when a GPS fix is known, so the server must accept
            // requests without Country, City, Lat or Lng.
            if (LocationConstant.sGpsLocation != null) {
                root.put("Country", LocationConstant.sGpsLocation.getCountry());
                root.put("City", LocationConstant.sGpsLocation.getCity());
                root.put("Lat", LocationConstant.sGpsLocation.getLatitude());
                root.put("Lng", LocationConstant.sGpsLocation.getLongitude());
            }
            root.put(JsonCommandBuilder.LANGUAGE, CSConstants.defaultLanguage);
            // SessionCode is the encoded uid of the current contact. When there is no contact or
            // its uid is 0, the key is still written, with an empty string.
            if (CSConstants.contact != null
                    && CSConstants.contact.getUid() != 0) {
                root.put(JsonCommandBuilder.SESSION_CODE_KEY, SessionCodec.encode(String.valueOf(CSConstants.contact.getUid())));
            } else {
                root.put(JsonCommandBuilder.SESSION_CODE_KEY, "");
            }

            // Same parameter set as writeGetFeedListJson. Keep the two in step when
            // GETFEEDLISTBETA fields change.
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
        JSONObject root = new JSONObject();

        try {
            addCommonFields(root);

            // Same parameter set as writeGetFeedListWithHeaderJson. Only the header differs: here
            // it comes from addCommonFields.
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
        JSONObject root = new JSONObject();
        try {
            addCommonFields(root);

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
            LogHelper.debug(JSON_PARSE_TAG, "writeGetCommentsForAroundFeedJSONStr " + e.toString());
            e.printStackTrace();
        }

        return root.toString();
    }

    /**
     * write json for adding a praise and getting praises and comments for a feed
     */
    public static String writeGetCommentsAndPraisesForAroundFeedJson(long uid, long feedId, long feedUid, long endId,
                                                                     long rows) {
        JSONObject root = new JSONObject();
        try {
            // These literals repeat PROTOCOL_VERSION_VALUE and PLATFORM_ANDROID, so change them
            // together. This header is built by hand and carries no Language or SessionCode.
            root.put("Protocol", "11");
            root.put("Version", CSConstants.versionCode);
            root.put("System", "Android");
            // CommandNum must equal the number of entries put into the Command object below. Here
            // that is ADDPRAISE, GETCOMMENTSFORAROUNDFEED and GETPRAISESFORAROUNDFEED, so 3.
            // Adding or removing a command means updating this value.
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
            addPraise.put("ExpressionId", 0);

            //拉取指定评论
            JSONObject paramComment = new JSONObject();
            // Comment and praise requests share the same uid, feed, end id and row count, so both
            // lists page together.
            paramComment.put(UID_KEY, uid);
            paramComment.put(FEED_ID_KEY, feedId);
            paramComment.put("FeedUid", feedUid);
            paramComment.put("EndId", endId);
            paramComment.put(ROWS_KEY, rows);

            //拉取指定点赞
            JSONObject praiseList = new JSONObject();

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
            LogHelper.debug(JSON_PARSE_TAG, "writeGetCommentsAndGetPraisesForAroundFeedJSONStr " + e.toString());
            e.printStackTrace();
        }

        return root.toString();
    }


}
