package com.mirilia.utils.json;

import android.util.Base64;
import com.codec.session.SessionCodec;
import com.mirilia.constant.CSConstants;
import com.mirilia.constant.LocationConstant;
import com.mirilia.model.SizeBean;
import com.mirilia.net.HttpClient2;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.views.common.util.ByteArrayTransformer;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static builders for request envelopes. Each request is a head plus a "Command" object whose keys
 * are command names and whose values hold that command's parameters. If a JSONException occurs,
 * the builders still return whatever was put before it, so the caller gets a partial request and
 * never null. Android's org.json drops a key whose value is put as null, so a null string argument
 * leaves that parameter out entirely.
 */
public class JsonCommandBuilder {

    /**
     * The inline head builders (buildNearbyUsers, buildMovieEnrollUsers, buildAlbumMusicAndFeeds)
     * write these same field names as string literals. If one of these names changes, change those
     * literals as well.
     */
    public static final String PROTOCOL_KEY = "Protocol";
    public static final String VERSION_KEY = "Version";
    public static final String COMMAND_NUM_KEY = "CommandNum";
    public static final String CMD_NUM_KEY = "cmdnum";
    public static final String SYSTEM_KEY = "System";

    /**
     * Requests that carry more than one command write their own CommandNum, equal to the number of
     * entries under Command. buildNearbyUsers sends "4"; buildMovieEnrollUsers and
     * buildAlbumMusicAndFeeds send "2".
     */
    public static final String DEFAULT_COMMAND_NUM = "1";

    public static final String PLATFORM_ANDROID = "Android";

    public static final String GET_MY_FEED_LIST = "GETMYFEEDLIST";

    /**
     * 获取评论回复数量
     */
    public static String buildCommentReplyCount(long feedId) {
        JSONObject entityObject = new JSONObject();
        try {
            addHead(entityObject);

            JSONObject command = new JSONObject();
            entityObject.put("Command", command);

            JSONObject commentReplyCount = new JSONObject();
            command.put("GET_COMM_RPY_NUM", commentReplyCount);

            commentReplyCount.put("FeedId", feedId);
        } catch (JSONException e) {
            LogHelper.logDebug("LOG_MY", e.getMessage());
            e.printStackTrace();
        }
        // If a put fails, the string may lack Command or FeedId, but it is still returned.
        return entityObject.toString();
    }

    /**
     * 查看我的最后一次登出信息；请求失败或结果为 "0" 时返回 null
     */
    public static SizeBean fetchLastLogout(String uid) {
        // Stays null unless the reply's Result is something other than "0". Every failure path
        // returns this value.
        SizeBean sizeBean = null;
        JSONObject jObject = new JSONObject();
        // SizeBean is reused as a pair holder: width carries Alive and height carries LogoutTime.
        SizeBean lastLogout = new SizeBean();
        try {
            addSessionHead(jObject);
            JSONObject commandObject = new JSONObject();
            jObject.put("Command", commandObject);
            JSONObject allAlbumsObj = new JSONObject();
            commandObject.put("GETMYLASTLOGOUT", allAlbumsObj);
            allAlbumsObj.put("Uid", uid);
        } catch (JSONException e) {
            LogHelper.logDebug("LOG_MY", "MAGE E:" + e.getMessage());
            e.printStackTrace();
            // If the request cannot be built, no network call is made.
            return sizeBean;
        }
        try {
            JSONObject newObject = HttpClient2.post(DomainCache.getActiveDomain().getServerUrl().toString(), jObject.toString());
            LogHelper.logDebug("LOG_MY", "");
            // This runs on every reply before the Result check, so it also happens when Result is
            // "0" or the command part of the reply is malformed.
            syncServerTime(newObject);
            // getJSONObject throws if either level is missing. The catch-all below turns that into
            // a null return.
            JSONObject newObject2 = newObject.getJSONObject("Command").getJSONObject("GETMYLASTLOGOUT");
            // The comparison is against the string "0", read with getString. A reply whose Result
            // is absent also ends in the catch-all and returns null.
            if (!newObject2.getString("Result").equals("0")) {
                // Both fields are optional. A missing field leaves SizeBean's default value in
                // place, but the bean is still returned.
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

    public static String buildJudgeDynamicCode(String dynamicCode, String phoneNumber) {
        JSONObject entityObject = new JSONObject();
        try {
            addHead(entityObject);

            JSONObject commandObject = new JSONObject();
            entityObject.put("Command", commandObject);

            JSONObject bindPhoneNumberObject = new JSONObject();
            commandObject.put("JUDGEDYNAMICCODE", bindPhoneNumberObject);

            // With flag 0 (DEFAULT), Android's Base64 breaks lines every 76 characters and adds a
            // trailing newline. Stripping "\n" makes the value a single JSON string line.
            // buildJudgePasswordCode encodes the phone number the same way, and the two must stay
            // alike.
            String phonenumber = new String(Base64.encode(ByteArrayTransformer.transform(phoneNumber), 0)).replaceAll("\n", "");
            bindPhoneNumberObject.put("PhoneNumber", phonenumber);
            bindPhoneNumberObject.put("DynamicCode", dynamicCode);

        } catch (JSONException e) {
            LogHelper.logDebug("LOG_MY", e.getMessage());
            e.printStackTrace();
        }
        return entityObject.toString();
    }

    public static String buildJudgePasswordCode(String passwordCode, String phoneNumber) {
        JSONObject json = new JSONObject();
        try {
            addHead(json);

            JSONObject command = new JSONObject();
            json.put("Command", command);

            JSONObject judgePW = new JSONObject();
            command.put("JUDGEPWCODE", judgePW);

            // This must match the encoding in buildJudgeDynamicCode: transform, then Base64 with
            // flag 0, then strip newlines.
            String str = new String(Base64.encode(ByteArrayTransformer.transform(phoneNumber), 0)).replaceAll("\n", "");
            judgePW.put("PhoneNumber", str);
            judgePW.put("PasswordCode", passwordCode);
        } catch (JSONException e) {
            LogHelper.logDebug("LOG_MY", e.getMessage());
            e.printStackTrace();
        }
        return json.toString();
    }

    public static String buildSomeoneFeeds(int uid, int targetUid, int rows, String code, String location) {
        JSONObject obj = new JSONObject();
        try {
            addHead(obj);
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
        JSONObject tmpobj = new JSONObject();
        // addHead declares no checked exception, so it can sit outside the try here.
        addHead(tmpobj);
        try {
            JSONObject cmd = new JSONObject();
            tmpobj.put("Command", cmd);

            JSONObject ff = new JSONObject();
            JSONArray lists = new JSONArray();
            // An empty list sends an empty Feeds array. A null list throws NullPointerException,
            // which is not caught here.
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
        JSONObject tmpobj = new JSONObject();
        addHead(tmpobj);
        try {
            JSONObject cmd = new JSONObject();
            tmpobj.put("Command", cmd);
            JSONObject ff = new JSONObject();
            // The array key here is FeedIds, whereas ADDFEEDHISTORY uses Feeds.
            cmd.put("DELFEEDHISTORY", ff);

            JSONArray lists = new JSONArray();
            for (int i = 0, size = list.size(); i < size; i++) {
                lists.put(list.get(i));
            }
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
        JSONObject tmpobj = new JSONObject();
        try {
            addHead(tmpobj);
            JSONObject ff = new JSONObject();
            ff.put("Uid", uid);
            ff.put("FeedId", feedId);
            // ExpressionId is always sent as 0.
            ff.put("ExpressionId", 0);

            JSONObject cmd = new JSONObject();
            cmd.put("ADDPRAISE", ff);
            tmpobj.put("Command", cmd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tmpobj.toString();
    }

    public static String buildGetAllSchool() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Like fetchLastLogout, this uses addSessionHead rather than addHead.
            addSessionHead(jsonObject);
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

    public static String buildHotMusic() {
        JSONObject jsonObject = new JSONObject();
        try {

            addHead(jsonObject);
            JSONObject cmdJsonObject = new JSONObject();
            jsonObject.put("Command", cmdJsonObject);
            JSONObject cmdDataObject = new JSONObject();
            cmdJsonObject.put("HOTMUSIC", cmdDataObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    public static String buildBillboardMusic() {
        JSONObject jsonObject = new JSONObject();
        try {

            addHead(jsonObject);
            JSONObject cmdJsonObject = new JSONObject();
            jsonObject.put("Command", cmdJsonObject);
            JSONObject cmdDataObject = new JSONObject();
            cmdJsonObject.put("BILLBOARDMUSIC", cmdDataObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public static String buildUkMusic() {
        JSONObject jsonObject = new JSONObject();
        try {
            addHead(jsonObject);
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
        JSONObject jsonObject = new JSONObject();
        try {
            addHead(jsonObject);
            JSONObject cmdJsonObject = new JSONObject();
            jsonObject.put("Command", cmdJsonObject);
            JSONObject cmdDataObject = new JSONObject();
            cmdJsonObject.put(cmd, cmdDataObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public static String buildCityCommand(String cmd, String city) {
        JSONObject jsonObject = new JSONObject();
        try {
            addHead(jsonObject);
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

    public static String buildGetAlbums() {
        JSONObject jsonObject = new JSONObject();
        try {
            addHead(jsonObject);
            JSONObject cmdJsonObject = new JSONObject();
            jsonObject.put("Command", cmdJsonObject);
            // Command names and parameter keys such as GETABLUMS and ablumid go out exactly as
            // spelled. Changing the spelling changes what the request names.
            cmdJsonObject.put("GETABLUMS", new JSONObject());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    public static String buildGetAlbumMusic(String albumid) {
        JSONObject jsonObject = new JSONObject();
        try {
            addHead(jsonObject);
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

    public static String buildUserActTime(String[] uids) {
        JSONObject jsonObject = new JSONObject();

        try {
            addHead(jsonObject);
            JSONObject cmdJsonObject = new JSONObject();
            jsonObject.put("Command", cmdJsonObject);
            JSONObject jsonObject2 = new JSONObject();
            // Joins the ids with commas and no trailing comma. Example: {"3","7","9"} gives
            // "3,7,9". An empty array gives "". A null element appears as "null", and a null array
            // throws NullPointerException, which is not caught.
            String ids = "";
            for (int i = 0; i < uids.length; i++) {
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

    public static String buildMusicHistory(String city, int tm) {
        JSONObject jsonObject = new JSONObject();
        try {
            addHead(jsonObject);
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
     * Builds its head inline instead of through addHead, because CommandNum must be "4" for the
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
            // The location fields are only present when a GPS location is known. Otherwise the
            // head has no Country, City, Lat or Lng keys at all.
            if (LocationConstant.sGpsLocation != null) {
                jsonObject.put("Country", LocationConstant.sGpsLocation.getCountry());// 用户当前位置的的国家
                jsonObject.put("City", LocationConstant.sGpsLocation.getCity());// 用户当前位置所在城市
                jsonObject.put("Lat", LocationConstant.sGpsLocation.getLatitude());// 纬度
                jsonObject.put("Lng", LocationConstant.sGpsLocation.getLongitude());// 经度
            }
            LogHelper.logError("JsonParse", "setHead  HEAD_SESSIONIDCODE");
            jsonObject.put("Language", CSConstants.defaultLanguage);
            // SessionCode is encoded only for a known contact with a nonzero uid. Otherwise the
            // key is still sent, as an empty string.
            if (CSConstants.contact != null && CSConstants.contact.getUid() != 0) {
                jsonObject.put("SessionCode", SessionCodec.encode(String.valueOf(CSConstants.contact.getUid())));
            } else {
                jsonObject.put("SessionCode", "");
            }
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

            // Asks for only the usernum and lastuser fields of the album info.
            JSONObject albums = new JSONObject();
            JSONArray fields = new JSONArray();
            fields.put("usernum");
            fields.put("lastuser");
            albums.put("fields", fields);
            commandObject.put("GETABLUMSINFO", albums);

            JSONObject movie = new JSONObject();
            movie.put("city", city);
            // tm is fixed at 0 for both the movie and book history commands.
            movie.put("tm", 0);
            commandObject.put("GETMOVIEHISTORY", movie);

            JSONObject book = new JSONObject();
            book.put("city", city);
            book.put("tm", 0);
            commandObject.put("GETBOOKHISTORY", book);
        } catch (JSONException e) {
            e.printStackTrace();
            // Logs the head keys written before the failure, to show how far the build got.
            LogHelper.logDebug("writeGetNearbyInfoJSONStr", "object  " + jsonObject.names());
        }
        return jsonObject.toString();
    }

    public static String buildTips(String city, int tm, String lag) {
        JSONObject jsonObject = new JSONObject();
        try {
            addHead(jsonObject);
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

    public static String buildUploadUserAction(int uid, String type, String aciton, String lat, String lng, String city) {
        JSONObject jsonObject = new JSONObject();
        try {
            addHead(jsonObject);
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
     * The head is inline so that CommandNum can be "2", matching GETMOVIEENROLLUSERS and
     * HASFORMOVIE in one request.
     */
    public static String buildMovieEnrollUsers(String mid, String city, String lc, int uid) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Protocol", "11");
            jsonObject.put("Version", CSConstants.versionCode);
            jsonObject.put("System", "Android");// 操作系统(String)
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
            // This follows the same SessionCode rule as buildNearbyUsers: encoded uid for a known
            // nonzero contact, empty string otherwise.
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
            // The lc argument is sent under the key code.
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

    public static String buildForMovie(String mid, int uid, String lat, String lng, String city, String msg) {
        JSONObject jsonObject = new JSONObject();
        try {
            addHead(jsonObject);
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

    public static String buildCancelForMovie(String mid, int uid) {
        JSONObject jsonObject = new JSONObject();
        try {
            addHead(jsonObject);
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

    public static String buildInviteToMovie(int uid, int iuid, String mid) {
        JSONObject jsonObject = new JSONObject();
        try {
            addHead(jsonObject);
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

    public static String buildBookIndexInfo(long tm, String city) {
        JSONObject jsonObject = new JSONObject();
        try {
            addHead(jsonObject);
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

    public static String buildBookShareLog(String bid, String city) {
        JSONObject jsonObject = new JSONObject();
        try {
            addHead(jsonObject);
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

    public static String buildFeedDetail(long feedid) {
        JSONObject jsonObject = new JSONObject();
        try {
            addHead(jsonObject);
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

    public static String buildBookInfo(String bid) {
        JSONObject jsonObject = new JSONObject();
        try {
            addHead(jsonObject);
            JSONObject cmdJsonObject = new JSONObject();
            jsonObject.put("Command", cmdJsonObject);
            // GETBOOKINFO takes arrays. Example: bid "b1" gives {"bids":["b1"],"fields":["star"]},
            // one book and one requested field.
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

    public static String buildAlbumList() {
        JSONObject jsonObject = new JSONObject();
        try {
            addHead(jsonObject);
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
     * The head is inline so that CommandNum can be "2", matching GETABLUMMUSIC and GETABLUMFEEDS.
     * Both commands carry the same innerId.
     */
    public static String buildAlbumMusicAndFeeds(String ablumid, String innerId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Protocol", "11");
            jsonObject.put("Version", CSConstants.versionCode);
            jsonObject.put("System", "Android");// 操作系统(String)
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

    public static String buildAlbumFeeds(String innerId, String code) {
        JSONObject jsonObject = new JSONObject();
        try {
            addHead(jsonObject);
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
     * GETAROUNDUSERS_BETA uses lower-case parameter keys and adds country, unlike the capitalised
     * keys of GETAROUNDUSERS in buildNearbyUsers.
     */
    public static String buildNearbyUsersBeta(String code, int rows, String lng, String lat, String city, int sex, String country) {
        JSONObject jsonObject = new JSONObject();
        try {
            addHead(jsonObject);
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
            // Only a fixed tag is logged here; the exception detail goes to the stack trace.
            LogHelper.logDebug("JsonParse", "writeGetAroundUsersJSONStr  ");
        }
        return jsonObject.toString();
    }

}
