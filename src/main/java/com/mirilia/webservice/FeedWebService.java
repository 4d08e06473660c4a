/*
 * Talks to the feed server: builds JSON command requests, posts them with HttpClient2 to the
 * active domain's API URL, and turns the replies into Feed, Comment, Praise and bundle models.
 * parseFeed is the core decoder. getFeedList wraps it for arrays, attaches each item's ReplyFeed,
 * and advances the shared UnreadFeedSyncTask.lastFeedTime marker and the stored push timestamp.
 * Each method that reads a reply calls JsonCommandBuilder.syncServerTime first, then descends into
 * "Command" and the per-command object. List fetches also store returned Users through
 * ContactDbService, and the nearby-with-topics fetch caches its raw reply in the layout that
 * parseNearbyFeedPopuHotTopic decodes offline.
 */
package com.mirilia.webservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.mirilia.activity.R;
import com.mirilia.api.HttpClient2;
import com.mirilia.application.AppApplication;
import com.mirilia.model.ContentRecord;
import com.mirilia.model.contacts.Contact;
import com.mirilia.model.contacts.Notice;
import com.mirilia.model.feed.BaiduMusicDetail;
import com.mirilia.model.feed.Book;
import com.mirilia.model.feed.Comment;
import com.mirilia.model.feed.Feed;
import com.mirilia.model.feed.FeedBundle;
import com.mirilia.model.feed.FeedComment;
import com.mirilia.model.feed.FeedExtras;
import com.mirilia.model.feed.FeedReactionMaps;
import com.mirilia.model.feed.FeedTypeInfo;
import com.mirilia.model.feed.Movie;
import com.mirilia.model.feed.Praise;
import com.mirilia.provider.DBContact;
import com.mirilia.provider.DBServicePushTimesTamp;
import com.mirilia.provider.ContactDbService;
import com.mirilia.provider.ServicePushTimesTampDBService;
import com.mirilia.service.sync.UnreadFeedSyncTask;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.json.JsonCommandBuilder;
import com.mirilia.utils.json.ProtocolParser;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.DateUtils;
import com.mirilia.utils.text.SharedPrefs;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.common.util.ByteArrayTransformer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedWebService {
    /**
     * Log tag used only by getNearbyFeed; the other methods pass literal tags.
     */
    private static final String FEED_WEB_SERVICE_TAG = "FeedWebService";
    private static final String UID = "Uid";
    public static final String FEED = "Feed";
    public static final String TAGS = "Tags";
    private static final String TO_UID = "ToUid";
    /**
     * Holds the same "ExpressionId" key as EXPRESSION_ID_KEY. parseFeed reads the feed type
     * through this private copy while addPraise writes through the public one, so both must change
     * together if the wire key changes.
     */
    private static final String EXPRESSION_ID_PRIVATE_KEY = "ExpressionId";
    public static final String CODE = "Code";
    public static final String EXPRESSION_ID_KEY = "ExpressionId";
    private static final String FIRST_NAME = "FirstName";
    private static final String LAST_NAME = "LastName";
    private static final String HEAD_PIC = "HeadPic";
    private static final String PRAISE_NUM = "PraiseNum";
    private static final String REPLY_NUM = "ReplyNum";
    private static final String COMMENT_NUM = "CommentNum";
    private static final String FRIEND = "Friend";
    private static final String REPLY_FEED = "ReplyFeed";
    private static final String LATITUDE = "Latitude";
    private static final String LONGITUDE = "Longitude";
    private static final String REPLY_FEED_ID = "ReplyFeedId";
    private static final String LAST_FEED_ID = "LastFeedId";
    private static final String IS_FOLLOWED = "IsFollowed";
    private static final String DEL_FLAG = "Delflag";
    public static final String FEED_ID = "FeedId";
    private static final String CHANGE_TIME = "ChangeTime";
    public static final String TYPE = "Type";
    public static final String OTHER = "Other";
    public static final String AT_UID = "AtUid";
    public static final String HOT = "Hot";
    public static final String GET_TIPS = "GETTIPS";
    public static final String UPLOAD_USER_ACTION = "UPLOADUSERACTION";
    public static final String FOR_MOVIE = "FORMOVIE";
    public static final String CANCEL_FOR_MOVIE = "CANCELFORMOVIE";
    public static final String INVITE_TO_MOVIE = "INVITETOMOVIE";
    public static final String GET_FEED_DETAIL = "GETFEEDDETAIL";
    public static final String CITY = "city";
    public static final String TM = "tm";
    public static final String LAG = "lag";
    public static final String USER_ID = "UserId";
    public static final String DATE_LINE = "DateLine";
    public static final String TXT = "txt";
    public static final String ACTION = "action";
    public static final String MUSIC = "music";
    public static final String MESSAGE = "Message";
    public static final String LOCATION = "Location";
    public static final String ADDRESS = "Address";
    public static final String DISTRICT = "District";
    public static final String PIC_NAMES = "PicNames";
    public static final String FEEDS = "Feeds";
    public static final String FEED_LIST = "FeedList";
    public static final String PRAISE_LIST = "PraiseList";

    /**
     * Written as the command name under "Command" by addFeed, addFeedWithOther and the share
     * methods. Their reply parsing uses the literal "ADDFEED", which must stay equal to this
     * value.
     */
    public static final String ADD_FEED_COMMAND = "ADDFEED";
    /**
     * Used both to build and to read the ADDPRAISE command in addPraise.
     */
    public static final String ADD_PRAISE_COMMAND = "ADDPRAISE";
    public static final String CHECK_FEED_COMMAND = "CHECKFEED";


    /**
     * Parses each element through parseFeed, keeps only non-null results in array order, and for
     * each kept feed decodes an optional ReplyFeed into its source feed. An empty array yields an
     * empty list. A JSON failure in one element drops only that element, but exceptions parseFeed
     * does not catch, such as an IllegalArgumentException from Base64 decoding a malformed UserId,
     * escape to the caller.
     */
    public static List<Feed> getFeedList(JSONArray feedlistJsonArray) {

        List<Feed> feedlist = new ArrayList<Feed>();
        int size = feedlistJsonArray.length();
        for (int i = 0; i < size; i++) {
            JSONObject jsonOneObject = (JSONObject) feedlistJsonArray.opt(i);
            LogHelper.logInfo("getFeedList", jsonOneObject.toString());
            Feed feed = parseFeed(jsonOneObject);
            if (feed != null) {
                // Only the first element can move the unread marker, and only when it parsed and
                // its id is at least UnreadFeedSyncTask.lastFeedTime. Example: with a marker of
                // 500 and a first feed id of 520, the value 520 goes into the in-memory push
                // timestamps, the static marker and the push timestamp database row. A first id of
                // 480 changes nothing, and an equal id rewrites the same value.
                if (i == 0 && feed.getFeedId() >= UnreadFeedSyncTask.lastFeedTime) {
                    ServicePushTimesTampDBService service = ServicePushTimesTampDBService.getInstance(AppApplication.getInstance(null).getAddressBookDoc().getCurrentUid(), AppApplication.getInstance(null));
                    AppApplication.getInstance(null).getAddressBookDoc().getPushTimesTamp().setFeedCTime(feed.getFeedId());
                    UnreadFeedSyncTask.lastFeedTime = (int) feed.getFeedId();
                    DBServicePushTimesTamp doc = new DBServicePushTimesTamp(0, AppApplication.getInstance(null).getAddressBookDoc().getPushTimesTamp());
                    service.savePushTimes(doc);
                }
                // The favorite flag is reset here and set true only when a ReplyFeed decodes, so
                // in feeds from this method it marks that a source feed is attached.
                feed.setFavorite(false);
                try {
                    if (jsonOneObject.has(REPLY_FEED)) {
                        Object o = jsonOneObject.get(REPLY_FEED);
                        // Skips an empty value and the literal "null", which is also what a JSON
                        // null prints as. A ReplyFeed that is present but not a JSON object fails
                        // the cast below; the catch logs it and the feed is still added without a
                        // source.
                        if (!TextUtils.isEmpty(o.toString()) && !"null".equalsIgnoreCase(o.toString())) {
                            Feed reFeed = parseFeed((JSONObject) o);
                            if (reFeed != null) {
                                feed.setSourceFeed(reFeed);
                                feed.setFavorite(true);
                            }
                        }
                    }
                } catch (Exception e) {
                    LogHelper.logDebug("LOG_MY", e.getMessage());

                }
                feedlist.add(feed);
            }
        }

        return feedlist;
    }

    /**
     * Builds a Feed by copying each present key onto a setter; keys that are absent or fail
     * ProtocolParser.hasValue leave that property at the Feed default. A null input returns null.
     * Any JSONException, such as a non-numeric value read with getInt, discards the whole feed and
     * returns null. Other runtime exceptions are not caught here and reach the caller.
     */
    public static Feed parseFeed(JSONObject feedJsonObject) {
        Feed feed = null;
        if (feedJsonObject == null) {
            return feed;
        }
        LogHelper.logInfo("getOneFeed", "feed=" + feedJsonObject.toString());
        feed = new Feed();

        try {
            if (ProtocolParser.hasValue(feedJsonObject, FEED_ID)) {
                feed.setFeedId(feedJsonObject.getLong(FEED_ID));
            }
            if (ProtocolParser.hasValue(feedJsonObject, UID)) {
                // Uid is kept as the source type; the add methods send getSourceType back under
                // the same key.
                feed.setSourceType(feedJsonObject.getInt(UID));
            }

            if (ProtocolParser.hasValue(feedJsonObject, USER_ID)) {
                // An empty UserId leaves the source id unset. Otherwise the text is
                // Base64-decoded, passed through ByteArrayTransformer.transform and turned into a
                // String with the platform charset. This reverses the transformText-then-encode
                // step the add methods use for the same key.
                if ("".equals(feedJsonObject.getString(USER_ID))) {
                } else {
                    String userId = feedJsonObject.getString(USER_ID);
                    byte[] userIdBytes = Base64.decode(userId, Base64.DEFAULT);
                    userIdBytes = ByteArrayTransformer.transform(userIdBytes);
                    String uid = new String(userIdBytes);
                    try {
                        feed.setSourceId(uid);
                    } catch (Exception ex) {
                        feed.setSourceId(uid);
                    }
                }
            }

            if (ProtocolParser.hasValue(feedJsonObject, DATE_LINE)) {
                // DateLine is stored through setShareUrl. The add methods do not send this value
                // back; they send a freshly formatted client time under the same key.
                feed.setShareUrl(feedJsonObject.getString(DATE_LINE));
            }

            if (ProtocolParser.hasValue(feedJsonObject, MESSAGE)) {
                feed.setSourceName(feedJsonObject.getString(MESSAGE));
            }

            // The raw Location string is kept as extra info. When splitting on "###" gives exactly
            // three parts, the first two become ratio and distance, e.g. "1.5###2.0###x" gives
            // ratio 1.5 and distance 2.0. String.split drops trailing empty parts, so
            // "1.5###2.0###" yields two parts and is skipped. If only the second number is bad,
            // ratio is set and distance is not.
            if (ProtocolParser.hasValue(feedJsonObject, LOCATION)) {
                feed.setExtraInfo(feedJsonObject.getString(LOCATION));
                String[] split = feedJsonObject.getString(LOCATION).split("###");
                if (split.length == 3) {
                    try {
                        feed.setRatio(Float.valueOf(split[0]));
                        feed.setDistance(Float.valueOf(split[1]));
                    } catch (NumberFormatException ex) {

                    }
                }
            }
            // ReplyNum maps to priority and CommentNum to position; a non-integer value throws
            // JSONException and discards the whole feed.
            if (ProtocolParser.hasValue(feedJsonObject, REPLY_NUM)) {
                feed.setPriority(feedJsonObject.getInt(REPLY_NUM));
            }
            if (ProtocolParser.hasValue(feedJsonObject, COMMENT_NUM)) {
                feed.setPosition(feedJsonObject.getInt(COMMENT_NUM));
            }
            // Friend is read as a string and parsed as an int into the sort order; empty or
            // non-numeric text leaves the sort order untouched rather than failing the feed.
            if (ProtocolParser.hasValue(feedJsonObject, FRIEND)) {
                String friendTypeStr = feedJsonObject.getString(FRIEND);
                if ("".equals(friendTypeStr)) {

                } else {
                    int friendType = 0;
                    try {
                        friendType = Integer.parseInt(friendTypeStr);
                        feed.setSortOrder(friendType);
                    } catch (NumberFormatException ex) {

                    }
                }
            }
            // Read with getInt and widened to long into the end time. When forwarding, the add
            // methods send getEndTime under ReplyFeedId, so the end time carries this id on the
            // round trip.
            if (ProtocolParser.hasValue(feedJsonObject, REPLY_FEED_ID)) {//转发的id
                feed.setEndTime((long) feedJsonObject.getInt(REPLY_FEED_ID));
            }
            // Longitude and Latitude are parsed with Integer.parseInt and, because they come after
            // Location, overwrite the distance and ratio taken from it. A decimal such as "12.5"
            // fails parseInt and keeps the Location value.
            if (ProtocolParser.hasValue(feedJsonObject, LONGITUDE)) {
                String longitudeStr = feedJsonObject.getString(LONGITUDE);
                if ("".equals(longitudeStr)) {

                } else {
                    int distanceType = 0;
                    try {
                        distanceType = Integer.parseInt(longitudeStr);
                        feed.setDistance(distanceType);
                    } catch (NumberFormatException ex) {

                    }
                }
            }

            // Same handling as Longitude, writing ratio instead of distance.
            if (ProtocolParser.hasValue(feedJsonObject, LATITUDE)) {
                String latitudeStr = feedJsonObject.getString(LATITUDE);
                if ("".equals(latitudeStr)) {

                } else {
                    int ratioType = 0;
                    try {
                        ratioType = Integer.parseInt(latitudeStr);
                        feed.setRatio(ratioType);
                    } catch (NumberFormatException ex) {

                    }
                }
            }

            // A non-empty PicNames string is split by AppUtils.getCommaArray into the picture
            // list, and the raw string is also kept as the video URL whenever the split returns a
            // list. joinPicNames builds this string with a trailing comma, e.g. "a.jpg,b.jpg,".
            if (ProtocolParser.hasValue(feedJsonObject, PIC_NAMES)) {
                String picString = feedJsonObject.getString(PIC_NAMES);
                if ("".equals(picString)) {

                } else {
                    LogHelper.logDebug("picString", picString);
                    ArrayList<String> picList = AppUtils.getCommaArray(picString);
                    feed.setPictureList(picList);
                    if (picList != null) {
                        feed.setVideoUrl(picString);
                    }
                }
            }
            // ChangeTime carries seconds and is stored as milliseconds, e.g. "120" becomes 120000.
            // An empty value or the text "null" skips the field; a non-numeric value is logged and
            // the start time is set to 0.
            if (ProtocolParser.hasValue(feedJsonObject, CHANGE_TIME)) {
                String time = feedJsonObject.getString(CHANGE_TIME);
                if (!StringUtils.isEmpty(time) && !"null".equals(time)) {
                    Long publishTime = 0l;
                    try {
                        publishTime = Long.parseLong(time);
                        // seconds to milliseconds
                        publishTime = publishTime * 1000;
                    } catch (NumberFormatException ex) {
                        ex.printStackTrace();
                    }
                    feed.setStartTime(publishTime);
                }
            }
            if (ProtocolParser.hasValue(feedJsonObject, IS_FOLLOWED)) {
                feed.setStatusCode(feedJsonObject.getInt(IS_FOLLOWED));
            }
            if (ProtocolParser.hasValue(feedJsonObject, DEL_FLAG)) {
                // The integer is compared as text, so only a DelFlag of 1 marks the feed pinned;
                // any other number leaves the flag as it was.
                if ("1".equals(String.valueOf(feedJsonObject.getInt(DEL_FLAG)))) {
                    feed.setPinned(true);
                }
            }
            if (ProtocolParser.hasValue(feedJsonObject, TO_UID)) {
                // ToUid is stored as the visibility value.
                feed.setVisibility(feedJsonObject.getInt(TO_UID));
            }
            // ExpressionId is read twice, once for logging; a non-integer value throws and
            // discards the whole feed.
            if (ProtocolParser.hasValue(feedJsonObject, EXPRESSION_ID_PRIVATE_KEY)) {
                LogHelper.logDebug("JsonParse", "ExpressionId is " + feedJsonObject.getInt(EXPRESSION_ID_PRIVATE_KEY));
                feed.setFeedType(feedJsonObject.getInt(EXPRESSION_ID_PRIVATE_KEY));
            }
            // The remaining scalar keys map onto setters whose names differ from the keys: Type to
            // location, Tags to content, Hot to comment count, Address to cover URL, District to
            // image URL, FirstName to address, LastName to nickname, HeadPic to voice URL and
            // PraiseNum to view count. The add methods send Type, Tags, Address and District from
            // the matching getters, so those pairs must change on both sides.
            if (ProtocolParser.hasValue(feedJsonObject, TYPE)) {
                feed.setLocation(feedJsonObject.getString(TYPE));
            }
            if (ProtocolParser.hasValue(feedJsonObject, TAGS)) {
                feed.setContent(feedJsonObject.getString(TAGS));
            }
            if (ProtocolParser.hasValue(feedJsonObject, HOT)) {
                feed.setCommentCount(feedJsonObject.getInt(HOT));
            }
            if (ProtocolParser.hasValue(feedJsonObject, ADDRESS)) {
                feed.setCoverUrl(feedJsonObject.getString(ADDRESS));

            }
            if (ProtocolParser.hasValue(feedJsonObject, DISTRICT)) {
                feed.setImageUrl(feedJsonObject.getString(DISTRICT));

            }
            if (ProtocolParser.hasValue(feedJsonObject, FIRST_NAME)) {
                feed.setAddress(feedJsonObject.getString(FIRST_NAME));
                LogHelper.logDebug("JsonParse", "FirstName is " + feedJsonObject.getString(FIRST_NAME));
            }
            if (ProtocolParser.hasValue(feedJsonObject, LAST_NAME)) {
                feed.setNickname(feedJsonObject.getString(LAST_NAME));
                LogHelper.logDebug("JsonParse", "LastName is " + feedJsonObject.getString(LAST_NAME));
            }
            if (ProtocolParser.hasValue(feedJsonObject, HEAD_PIC)) {
                feed.setVoiceUrl(feedJsonObject.getString(HEAD_PIC));

            }
            if (ProtocolParser.hasValue(feedJsonObject, PRAISE_NUM)) {
                feed.setViewCount(feedJsonObject.getInt(PRAISE_NUM));
            }
            // A FeedComment holder is attached to every feed that reaches this point, even with no
            // comment or praise lists, so getSomeoneFeeds can call getLastComment without a null
            // check. It takes the feed id read above, or the Feed default when FeedId was absent.
            FeedComment lastComment = new FeedComment();
            lastComment.setFeedId(feed.getFeedId());
            if (ProtocolParser.hasValue(feedJsonObject, "CommentList")) {

                JSONArray commentsJsonArray = feedJsonObject.getJSONArray("CommentList");
                LogHelper.logInfo("getOneFeed", "commentsJsonArray=" + commentsJsonArray);
                List<Comment> clist = new ArrayList<Comment>();

                // Each comment goes through CommentWebService.parseComment; an element that throws
                // or yields null is skipped and the loop continues, so a bad comment never
                // discards the feed.
                for (int j = 0; j < commentsJsonArray.length(); j++) {
                    JSONObject jsonOneObject = (JSONObject) commentsJsonArray.opt(j);
                    Comment comment = null;
                    try {
                        comment = CommentWebService.parseComment(jsonOneObject);
                    } catch (Exception ex) {
                        ex.printStackTrace();

                    }
                    if (comment != null) {
                        clist.add(comment);
                    }
                }
                lastComment.setCommentList(clist);
            } else {
                LogHelper.logInfo("getOneFeed", "no commentsJsonArray");
            }
            if (ProtocolParser.hasValue(feedJsonObject, PRAISE_LIST)) {
                JSONArray commentsJsonArray = feedJsonObject.getJSONArray(PRAISE_LIST);
                List<Praise> plist = new ArrayList<Praise>();

                // Only JSONException is caught per praise and a null result is skipped, but any
                // other exception from parsePraise is not caught anywhere in parseFeed.
                for (int k = 0; k < commentsJsonArray.length(); k++) {
                    JSONObject jsonPraiseObject = (JSONObject) commentsJsonArray.opt(k);
                    LogHelper.logInfo("feedlist", "jsonPraiseObject" + jsonPraiseObject.toString());
                    Praise praise = null;
                    try {
                        praise = CommentWebService.parsePraise(jsonPraiseObject);
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                    if (praise != null) {
                        plist.add(praise);
                    }
                }
                LogHelper.logInfo("setPraiseList", "setPraiseList plist" + plist.size());

                lastComment.setPraiseList(plist);

            }
            feed.setLastComment(lastComment);
            // Other is read as text and parsed again, which accepts both a nested object and a
            // JSON string holding one. Its url becomes the title and star_num the like count.
            // Malformed text throws JSONException and discards the feed even though every earlier
            // field was already filled.
            if (ProtocolParser.hasValue(feedJsonObject, OTHER)) {

                JSONObject otherJsonObject = new JSONObject(feedJsonObject.getString(OTHER));
                if (ProtocolParser.hasValue(otherJsonObject, "url")) {
                    feed.setTitle(otherJsonObject.getString("url"));
                }
                if (ProtocolParser.hasValue(otherJsonObject, "star_num")) {
                    feed.setLikeCount(otherJsonObject.getInt("star_num"));
                }
            }
        } catch (JSONException e) {
            LogHelper.logDebug("getOneFeed", e.getMessage());
            feed = null;
        }
        return feed;
    }

    /**
     * Fetches one page of the followed feed list using the request builder that carries a header
     * and a tag. Transport failures are logged and rethrown; a reply without Command or
     * GETFEEDLISTBETA throws JSONException to the caller. Only a Result of exactly 1 returns a
     * list and any other Result returns null, unlike getFeedListWithUsers, which accepts any
     * non-zero Result.
     */
    public static List<Feed> getFollowedFeedAndCommentList(int uid, String sessionId,
                                                           int feedId, int direction, int pageSize,
                                                           int type, int other,
                                                           String tag, Context appContext)
            throws Exception {
        String jstr = JsonCommandBuilder.writeGetFeedListWithHeaderJson(uid, sessionId,
                feedId, direction, pageSize,
                type, other,
                tag);
        LogHelper.logDebug("getFollowedFeedAndCommentList", "jstr " + jstr);
        JSONObject mJSON = null;
        try {
            mJSON = HttpClient2.sendRequest(DomainCache.getActiveDomain().getApiUrl().toString(), jstr);
        } catch (Exception e) {
            LogHelper.logDebug("getFollowedFeedList", "Exception 1");
            throw e;
        }
        LogHelper.logInfo("getFollowedFeedAndCommentList", "mJSON " + mJSON);
        // Server time is synced before unwrapping, so it happens even when Result later reports
        // failure.
        JsonCommandBuilder.syncServerTime(mJSON);
        mJSON = mJSON.getJSONObject("Command");
        mJSON = mJSON.getJSONObject("GETFEEDLISTBETA");
        int ret = mJSON.getInt("Result");
        List<Feed> flist = null;

        if (1 == ret) {
            JSONArray feedlistJsonArray = mJSON.getJSONArray("FeedList");
            LogHelper.logInfo("getFollowedFeedAndCommentList", "feedlist=" + feedlistJsonArray.toString());
            flist = getFeedList(feedlistJsonArray);

            // Each user in Users with a positive uid is saved through saveBlockedContact in the
            // contact store for the given uid; users that parse to null or have uid 0 or below are
            // skipped.
            if (ProtocolParser.hasValue(mJSON, "Users")) {
                ContactDbService mContactDBService = ContactDbService.getInstance(uid, appContext);
                JSONArray UsersJsonArray = mJSON.getJSONArray("Users");
                LogHelper.logInfo("getFollowedFeedAndCommentList", "Users=" + UsersJsonArray.toString());
                for (int j = 0; j < UsersJsonArray.length(); j++) {
                    Contact contact = ContactWebService.parseContact(UsersJsonArray.getJSONObject(j), false);
                    if (contact != null && contact.getUid() > 0) {
                        mContactDBService.saveBlockedContact(new DBContact(contact.getUid(), contact));
                    }

                }
            }
        }
        return flist;
    }

    /**
     * Same flow as getFollowedFeedAndCommentList, including the Result of 1 rule and the user
     * saving, but the request comes from writeGetFeedListJson, which takes no tag argument.
     */
    public static List<Feed> getMoreFeedAndCommentList(int uid, String sessionId,
                                                       int feedId, int direction, int pageSize,
                                                       int type, int other, Context appContext)
            throws Exception {
        LogHelper.logError("free", "getFollowedFeedList  " + sessionId);
        String jstr = JsonCommandBuilder.writeGetFeedListJson(uid, sessionId,
                feedId, direction, pageSize,
                type, other);
        LogHelper.logDebug("getMoreFeedAndCommentList", "jstr " + jstr);
        JSONObject mJSON = null;
        try {
            mJSON = HttpClient2.sendRequest(DomainCache.getActiveDomain().getApiUrl().toString(), jstr);
        } catch (Exception e) {
            LogHelper.logDebug("getFollowedFeedList", "Exception 1");
            throw e;
        }
        LogHelper.logInfo("getMoreFeedAndCommentList", "mJSON " + mJSON);
        JsonCommandBuilder.syncServerTime(mJSON);
        mJSON = mJSON.getJSONObject("Command");
        mJSON = mJSON.getJSONObject("GETFEEDLISTBETA");
        int ret = mJSON.getInt("Result");
        List<Feed> flist = null;

        if (1 == ret) {
            JSONArray feedlistJsonArray = mJSON.getJSONArray("FeedList");
            LogHelper.logInfo("getMoreFeedAndCommentList", "feedlist=" + feedlistJsonArray.toString());
            flist = getFeedList(feedlistJsonArray);

            if (ProtocolParser.hasValue(mJSON, "Users")) {
                ContactDbService mContactDBService = ContactDbService.getInstance(uid, appContext);
                JSONArray UsersJsonArray = mJSON.getJSONArray("Users");
                LogHelper.logInfo("getMoreFeedAndCommentList", "Users=" + UsersJsonArray.toString());
                for (int j = 0; j < UsersJsonArray.length(); j++) {
                    Contact contact = ContactWebService.parseContact(UsersJsonArray.getJSONObject(j), false);
                    if (contact != null && contact.getUid() > 0) {
                        mContactDBService.saveBlockedContact(new DBContact(contact.getUid(), contact));
                    }

                }
            }
        }
        return flist;
    }

    /**
     * 将picnames转为string
     */
    public static String joinPicNames(List<String> pictureUrls) {
        // A null list returns null; JSONObject.put with a null value removes the key, so the add
        // methods then send no PicNames. Every URL is followed by a comma, so an empty list gives
        // "" and ["a","b"] gives "a,b,".
        if (pictureUrls == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String s : pictureUrls) {
            sb.append(s);
            sb.append(",");
        }
        return sb.toString();
    }

    /**
     * Publishes a feed with an ADDFEED command whose Code is messageType, and returns "SUCCESS",
     * "Error" or "socketError" instead of throwing. When the reply's Result is anything but "0",
     * the server's FeedId is written into the passed Feed and that Feed is broadcast as the "feed"
     * extra. An IOException maps to "socketError"; every other exception maps to "Error".
     */
    public static String addFeed(Feed feed, int messageType, Context ctx) {
        String ret = "SUCCESS";
        JSONObject jo = new JSONObject();
        JsonCommandBuilder.putCommonHead(jo);
        try {
            JSONObject jcommand = new JSONObject();//Command
            jo.put("Command", jcommand);
            JSONObject jaddfeedEntry = new JSONObject();//ADDFEED
            jcommand.put(ADD_FEED_COMMAND, jaddfeedEntry);
            JSONObject jfeed = new JSONObject();//Feed
            jaddfeedEntry.put(FEED, jfeed);
            jaddfeedEntry.put(CODE, messageType);
            jfeed.put(UID, feed.getSourceType());
            // Base64.DEFAULT wraps its output every 76 characters and ends it with a newline, so
            // even short ids carry a line break until the next step strips it.
            String encodeUserId = new String(Base64.encode(ByteArrayTransformer.transformText(feed.getSourceId()), Base64.DEFAULT));
            // 去除\n
            encodeUserId = encodeUserId.replaceAll("\n", "");
            jfeed.put(USER_ID, encodeUserId);
            // DateLine is the client's current time formatted with the date_ymd_hms string
            // resource, so the text follows whatever pattern that resource holds.
            jfeed.put(DATE_LINE, DateUtils.formatWithPattern(DateUtils.now(), ctx.getResources().getString(R.string.date_ymd_hms)));
            jfeed.put(MESSAGE, feed.getSourceName());
            jfeed.put(LOCATION, feed.getExtraInfo());
            jfeed.put(ADDRESS, feed.getCoverUrl());
            jfeed.put(DISTRICT, feed.getImageUrl());
            // AtUid comes from getTag; parseFeed never reads AtUid back.
            jfeed.put(AT_UID, feed.getTag());
            jfeed.put(PIC_NAMES, joinPicNames(feed.getPictureUrls()));
            jfeed.put(TAGS, feed.getContent());
            // Only when forwarding: ReplyFeedId comes from the end time that parseFeed filled from
            // ReplyFeedId, LastFeedId from the publish time, and a nested ReplyFeed carries the
            // source's Uid, its message, a fresh DateLine and, when the source has a non-empty id,
            // its encoded UserId. parseFeed decodes the same nested object back into the source
            // feed.
            if (feed.getSourceFeed() != null) {
                jfeed.put(REPLY_FEED_ID, feed.getEndTime());
                jfeed.put(LAST_FEED_ID, feed.getPublishTime());
                JSONObject jreplyFeed = new JSONObject();
                jreplyFeed.put(UID, feed.getSourceFeed().getSourceType());
                if (feed.getSourceFeed().getSourceId() != null && !"".equals(feed.getSourceFeed().getSourceId())) {
                    encodeUserId = new String(Base64.encode(ByteArrayTransformer.transformText(feed.getSourceFeed().getSourceId()), Base64.DEFAULT));

                    jreplyFeed.put(USER_ID, encodeUserId.replaceAll("\n", ""));
                }
                jreplyFeed.put(DATE_LINE, DateUtils.formatWithPattern(DateUtils.now(), ctx.getResources().getString(R.string.date_ymd_hms)));
                jreplyFeed.put(MESSAGE, feed.getSourceFeed().getSourceName());
                jfeed.put(REPLY_FEED, jreplyFeed);

            }

            String jstr = jo.toString();
            LogHelper.logInfo("LOG_MY", "jstr:" + jstr);
            JSONObject mJSON = HttpClient2.sendRequest(DomainCache.getActiveDomain().getApiUrl().toString(), jstr);
            LogHelper.logInfo("LOG_MY", "mJSON:" + mJSON.toString());
            JsonCommandBuilder.syncServerTime(mJSON);
            mJSON = mJSON.getJSONObject("Command");
            mJSON = mJSON.getJSONObject("ADDFEED");
            // getString turns a numeric Result into text, so 0 and "0" both count as failure; any
            // other value is treated as success.
            if (mJSON.getString("Result").equals("0")) {
                ret = "Error";
                LogHelper.logDebug("LOG_MY", "JSON_FAILED:");
            } else {

                Intent intent = new Intent("com.mirilia.ACTION.ADD_NEW_FEED_SUCCESSFUL");
                // The id is set before the broadcast so receivers get the server-assigned id. If
                // FeedId is missing, the JSONException skips the broadcast and the result becomes
                // "Error".
                feed.setFeedId(mJSON.getLong(FEED_ID));
                intent.putExtra("feed", feed);
                ctx.sendBroadcast(intent);
            }

        } catch (IOException e) {
            ret = "socketError";
            LogHelper.logInfo("LOG_MY", "SOCKET_ERROR:");
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.logDebug("free", "getfriend:" + e.toString());
            ret = "Error";
            LogHelper.logInfo("LOG_MY", "ERROR:");
        }
        return ret;
    }

    /**
     * Same request and result handling as addFeed, plus Type from getLocation and an Other object
     * holding businessId and pfType. parseFeed reads url and star_num from Other, not these two
     * keys.
     */
    public static String addFeedWithOther(Feed feed, int messageType, Context ctx, String businessId, int pfType) {
        String ret = "SUCCESS";
        JSONObject jo = new JSONObject();
        JsonCommandBuilder.putCommonHead(jo);
        try {
            JSONObject jcommand = new JSONObject();//Command
            jo.put("Command", jcommand);
            JSONObject jaddfeedEntry = new JSONObject();//ADDFEED
            jcommand.put(ADD_FEED_COMMAND, jaddfeedEntry);
            JSONObject jfeed = new JSONObject();//Feed
            jaddfeedEntry.put(FEED, jfeed);
            jaddfeedEntry.put(CODE, messageType);
            jfeed.put(UID, feed.getSourceType());
            String encodeUserId = new String(Base64.encode(ByteArrayTransformer.transformText(feed.getSourceId()), Base64.DEFAULT));
            // 去除\n
            encodeUserId = encodeUserId.replaceAll("\n", "");
            jfeed.put(USER_ID, encodeUserId);
            jfeed.put(DATE_LINE, DateUtils.formatWithPattern(DateUtils.now(), ctx.getResources().getString(R.string.date_ymd_hms)));
            jfeed.put(MESSAGE, feed.getSourceName());
            jfeed.put(LOCATION, feed.getExtraInfo());
            jfeed.put(ADDRESS, feed.getCoverUrl());
            jfeed.put(DISTRICT, feed.getImageUrl());
            jfeed.put(TYPE, feed.getLocation());
            jfeed.put(AT_UID, feed.getTag());
            jfeed.put(PIC_NAMES, joinPicNames(feed.getPictureUrls()));
            jfeed.put(TAGS, feed.getContent());
            JSONObject jOther = new JSONObject();
            jOther.put("BusinessId", businessId);
            jOther.put("PfType", pfType);
            jfeed.put(OTHER, jOther);
            if (feed.getSourceFeed() != null) {
                jfeed.put(REPLY_FEED_ID, feed.getEndTime());
                jfeed.put(LAST_FEED_ID, feed.getPublishTime());
                JSONObject jreplyFeed = new JSONObject();
                jreplyFeed.put(UID, feed.getSourceFeed().getSourceType());
                if (feed.getSourceFeed().getSourceId() != null && !"".equals(feed.getSourceFeed().getSourceId())) {
                    encodeUserId = new String(Base64.encode(ByteArrayTransformer.transformText(feed.getSourceFeed().getSourceId()), Base64.DEFAULT));

                    jreplyFeed.put(USER_ID, encodeUserId.replaceAll("\n", ""));
                }
                jreplyFeed.put(DATE_LINE, DateUtils.formatWithPattern(DateUtils.now(), ctx.getResources().getString(R.string.date_ymd_hms)));
                jreplyFeed.put(MESSAGE, feed.getSourceFeed().getSourceName());
                jfeed.put(REPLY_FEED, jreplyFeed);

            }

            String jstr = jo.toString();
            LogHelper.logInfo("LOG_MY", "jstr:" + jstr);
            JSONObject mJSON = HttpClient2.sendRequest(DomainCache.getActiveDomain().getApiUrl().toString(), jstr);
            LogHelper.logInfo("LOG_MY", "mJSON:" + mJSON.toString());
            JsonCommandBuilder.syncServerTime(mJSON);
            mJSON = mJSON.getJSONObject("Command");
            mJSON = mJSON.getJSONObject("ADDFEED");
            if (mJSON.getString("Result").equals("0")) {
                ret = "Error";
                LogHelper.logDebug("LOG_MY", "JSON_FAILED:");
            } else {

                Intent intent = new Intent("com.mirilia.ACTION.ADD_NEW_FEED_SUCCESSFUL");
                feed.setFeedId(mJSON.getLong(FEED_ID));
                intent.putExtra("feed", feed);
                ctx.sendBroadcast(intent);
            }

        } catch (IOException e) {
            ret = "socketError";
            LogHelper.logInfo("LOG_MY", "SOCKET_ERROR:");
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.logDebug("free", "getfriend:" + e.toString());
            ret = "Error";
            LogHelper.logInfo("LOG_MY", "ERROR:");
        }
        return ret;
    }

    /**
     * Sends ADDPRAISE with the user, feed and expression id and copies the reply into a
     * FeedTypeInfo: Result to id, Message to title, FeedId as text to url and result_code to
     * count. Keys missing from the reply leave defaults. Any failure, including an IOException,
     * returns the object as filled so far, so callers cannot tell a network error from an empty
     * reply.
     */
    public static FeedTypeInfo addPraise(int uid, long feedId, int expressionId) {
        FeedTypeInfo ret = new FeedTypeInfo();

        JSONObject jo = new JSONObject();
        JsonCommandBuilder.putCommonHead(jo);
        try {
            JSONObject jcommand = new JSONObject();//Command
            jo.put("Command", jcommand);
            JSONObject praiseJsonObject = new JSONObject();
            praiseJsonObject.put(UID, uid);
            praiseJsonObject.put(FEED_ID, feedId);
            praiseJsonObject.put(EXPRESSION_ID_KEY, expressionId);
            jcommand.put(ADD_PRAISE_COMMAND, praiseJsonObject);
            String jStr = jo.toString();
            JSONObject mJSON = HttpClient2.sendRequest(DomainCache.getActiveDomain().getApiUrl().toString(), jStr);
            JsonCommandBuilder.syncServerTime(mJSON);
            mJSON = mJSON.getJSONObject("Command");
            mJSON = mJSON.getJSONObject(ADD_PRAISE_COMMAND);
            if (ProtocolParser.hasValue(mJSON, "Result")) {
                ret.setId(mJSON.getInt("Result"));
            }
            if (ProtocolParser.hasValue(mJSON, "Message")) {
                ret.setTitle(mJSON.getString("Message"));
            }
            if (ProtocolParser.hasValue(mJSON, FEED_ID)) {
                ret.setUrl(mJSON.getString(FEED_ID));
            }
            if (ProtocolParser.hasValue(mJSON, "result_code")) {
                ret.setCount(mJSON.getInt("result_code"));
            }
        } catch (IOException e) {
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.logDebug("free", "getfriend:" + e.toString());
        }
        return ret;
    }

    /**
     * Sends the request built by writeDelFeedJson and reads the DELFEED reply. Returns false
     * when the request or reply parsing throws.
     */
    public static boolean deleteFeed(int uid, long feedId, String sessionId) throws Exception {
        // Any Result other than "0" counts as deleted. Every exception is caught inside, so the
        // declared throws never fires and failure shows only as false.
        boolean isOK = false;
        try {
            String jstr = JsonCommandBuilder.writeDelFeedJson(
                    uid, feedId, sessionId);
            JSONObject mJSON = HttpClient2.sendRequest(DomainCache.getActiveDomain().getApiUrl().toString(), jstr);
            JsonCommandBuilder.syncServerTime(mJSON);
            mJSON = mJSON.getJSONObject("Command");
            mJSON = mJSON.getJSONObject("DELFEED");
            String Result = mJSON.getString("Result");
            LogHelper.logDebug("deleteFeed", "ret is " + Result);
            if (!Result.equals("0")) {
                isOK = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
            LogHelper.logDebug("LOG_MY", "addcomment:" + ex.getMessage());
        }
        return isOK;
    }

    /**
     * The notice text is parsed as a JSON array and the loop keeps its last element, e.g. three
     * items yield the one at index 2. Bad JSON or an empty array passes null to parseFeed, which
     * returns null.
     */
    public static Feed parseFeedFromNotice(Notice notice) {
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(notice.getNote());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject jsonObject = null;
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = (JSONObject) jsonArray.opt(i);
            }
        }
        return parseFeed(jsonObject);
    }

    /**
     * Sends CHECKFEED with type under Uid and id under Code and returns the reply's Result. -1 is
     * returned for any failure, so a server Result of -1 looks the same to the caller.
     */
    public static int checkFeed(int type, int id) {
        int ret = -1;
        JSONObject jo = new JSONObject();
        JsonCommandBuilder.putCommonHead(jo);
        try {
            JSONObject jcommand = new JSONObject();//Command
            jo.put("Command", jcommand);
            JSONObject jcheckfeedEntry = new JSONObject();//CHECKFEED
            jcommand.put(CHECK_FEED_COMMAND, jcheckfeedEntry);
            jcheckfeedEntry.put(UID, type);
            jcheckfeedEntry.put(CODE, id);
            String jstr = jo.toString();
            LogHelper.logDebug("LOG_MY", "jstr:" + jstr);
            JSONObject mJSON = HttpClient2.sendRequest(DomainCache.getActiveDomain().getApiUrl().toString(), jstr);
            JsonCommandBuilder.syncServerTime(mJSON);
            mJSON = mJSON.getJSONObject("Command");
            mJSON = mJSON.getJSONObject("CHECKFEED");
            ret = mJSON.getInt("Result");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Like the followed-feed fetch, but built by buildFeedList with a list of tags, and any
     * non-zero Result is accepted. On a zero Result the returned FeedReactionMaps has no feeds
     * set. Exceptions are logged and rethrown, so a failed call never returns a partial object.
     */
    public static FeedReactionMaps getFeedListWithUsers(int uid, String sessionId,
                                                        int feedId, int direction, int pageSize,
                                                        int type, int other, List<Long> tags, Context appContext)
            throws Exception {
        FeedReactionMaps feedAndReaction = new FeedReactionMaps();
        try {
            String jstr = JsonCommandBuilder.buildFeedList(uid, sessionId, feedId, direction, pageSize,
                    type, other, tags);

            JSONObject mJSON = HttpClient2.sendRequest(DomainCache.getActiveDomain().getApiUrl().toString(), jstr);
            JsonCommandBuilder.syncServerTime(mJSON);
            mJSON = mJSON.getJSONObject("Command");
            LogHelper.logDebug("feedlist", mJSON.toString());
            mJSON = mJSON.getJSONObject("GETFEEDLISTBETA");
            int ret = mJSON.getInt("Result");

            if (0 != ret) {
                JSONArray feedlistJsonArray = mJSON.getJSONArray("FeedList");
                LogHelper.logDebug("feedlist", feedlistJsonArray.toString());
                feedAndReaction.setFeeds(getFeedList(feedlistJsonArray));
                if (ProtocolParser.hasValue(mJSON, "Users")) {
                    ContactDbService mContactDBService = ContactDbService.getInstance(uid, appContext);
                    JSONArray UsersJsonArray = mJSON.getJSONArray("Users");
                    LogHelper.logInfo("getFollowedFeedAndCommentList", "Users=" + UsersJsonArray.toString());
                    for (int j = 0; j < UsersJsonArray.length(); j++) {
                        Contact contact = ContactWebService.parseContact(UsersJsonArray.getJSONObject(j), false);
                        if (contact != null && contact.getUid() > 0) {
                            LogHelper.logInfo("getFollowedFeedAndCommentList", "saveStranger=" + contact.getFinalName());
                            mContactDBService.saveBlockedContact(new DBContact(contact.getUid(), contact));
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
        return feedAndReaction;
    }


    /**
     * The comment array is keyed by the feed id in decimal, e.g. feed 77 reads key "77"; a missing
     * key throws JSONException. Elements that fail to parse or return null are skipped.
     */
    public static List<Comment> parseCommentList(long feedId, JSONObject mJSON) throws JSONException {
        mJSON.names();
        JSONArray feedIdJSONArray = mJSON.getJSONArray("" + feedId);
        List<Comment> commentList = new ArrayList<Comment>();
        for (int k = 0; k < feedIdJSONArray.length(); k++) {
            JSONObject commentJsonObject = (JSONObject) feedIdJSONArray.opt(k);
            Comment comment = null;
            try {
                comment = CommentWebService.parseComment(commentJsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (comment != null) {
                commentList.add(comment);
            }
        }
        return commentList;
    }

    /**
     * Same key rule as parseCommentList, but every result of parsePraise is added without
     * filtering and any exception aborts the whole list.
     */
    public static List<Praise> parsePraiseList(long feedId, JSONObject mJSON) throws Exception {
        JSONArray feedIdJSONArray = mJSON.getJSONArray("" + feedId);
        List<Praise> commentList = new ArrayList();
        for (int k = 0; k < feedIdJSONArray.length(); k++) {
            JSONObject commentJsonObject = (JSONObject) feedIdJSONArray.opt(k);
            Praise praise = CommentWebService.parsePraise(commentJsonObject);
            commentList.add(praise);
        }
        return commentList;
    }

    /**
     * Fetches one user's feeds and decorates them with the reply's Users, Comments and Praises
     * maps, each keyed by id. A Result of 0 returns a bundle with null feeds and an empty title.
     * Otherwise feeds and users are parsed, users are stored as contacts, and comments and praises
     * are attached to the feeds with matching ids. Any exception is only printed; because feeds
     * and title are set at the end, a failure partway returns a bundle without them.
     */
    public static FeedBundle getSomeoneFeeds(int uid, int feedId, int pageSize,
                                             String sessionId, String tag, Context appContext) {

        FeedBundle feedAndReaction = new FeedBundle();
        try {
            String jstr = JsonCommandBuilder.buildSomeoneFeeds(uid, feedId, pageSize, sessionId, tag);

            JSONObject mJSON = HttpClient2.sendRequest(DomainCache.getActiveDomain().getApiUrl().toString(), jstr);
            JsonCommandBuilder.syncServerTime(mJSON);
            JSONObject commandObj = mJSON.getJSONObject("Command");
            LogHelper.logInfo("commandObj", commandObj.toString());
            JSONObject someFeeds_Obj = commandObj.getJSONObject("GETSOMEONEFEEDS");
            int ret = someFeeds_Obj.getInt("Result");
            if (0 == ret) {
                feedAndReaction.setFeeds(null);
                feedAndReaction.setTitle("");
            } else {
                List<Feed> feedList = null;
                if (ProtocolParser.hasValue(someFeeds_Obj, FEEDS)) {
                    JSONArray feedlistJsonArray = someFeeds_Obj.getJSONArray(FEEDS);
                    feedList = getFeedList(feedlistJsonArray);
                }

                List<ContentRecord> users = new ArrayList<ContentRecord>();
                if (ProtocolParser.hasValue(someFeeds_Obj, "Users")) {

                    JSONObject usersObj = someFeeds_Obj.getJSONObject("Users");
                    LogHelper.logInfo("getSomeoneFeedAndCommentList", "USERS" + usersObj.toString());

                    // Users is an object keyed by uid text. names() returns null for an empty
                    // object, and each name is read with getInt, so a non-numeric key throws and
                    // ends the method through the outer catch.
                    JSONArray usersJSONArray = usersObj.names();
                    if (usersJSONArray != null) {
                        List<Integer> uids = new ArrayList<Integer>();
                        for (int i = 0; i < usersJSONArray.length(); i++) {
                            uids.add(usersJSONArray.getInt(i));
                        }

                        ContactDbService mContactDBService = ContactDbService.getInstance(uid, appContext);
                        for (Integer uidd : uids) {
                            // Each user object is parsed twice: into a ContentRecord that the
                            // comment and praise loops below use for head pictures and names, and
                            // into a Contact stored in the contact database.
                            JSONObject userJsonObj = usersObj.getJSONObject(String.valueOf(uidd));
                            ContentRecord user = CommentWebService.parseUser(userJsonObj);
                            if (user != null) {
                                users.add(user);
                            }
                            Contact contact = ContactWebService.parseContact(userJsonObj, false);

                            if (contact != null && contact.getUid() > 0) {
                                // Contacts saved from this screen take their display name from the
                                // parsed user record's nickname.
                                contact.setFinalName(user.getNickName());
                                LogHelper.logInfo("getSomeoneFeedAndCommentList", "用户信息界面saveStranger" + contact.getFinalName());
                                mContactDBService.saveBlockedContact(new DBContact(contact.getUid(), contact));
                            }
                        }
                    }

                }

                if (ProtocolParser.hasValue(someFeeds_Obj, "Comments")) {

                    JSONObject feedIdJSONObject = someFeeds_Obj.getJSONObject("Comments");
                    // Comments is keyed by feed id text; each key's list goes through
                    // parseCommentList, so one unparseable comment is skipped rather than failing
                    // the fetch.
                    JSONArray feedIdJSONArray = feedIdJSONObject.names();
                    if (feedIdJSONArray != null) {
                        List<Long> uids = new ArrayList<Long>();
                        for (int i = 0; i < feedIdJSONArray.length(); i++) {
                            uids.add(feedIdJSONArray.getLong(i));
                        }
                        for (Long k : uids) {
                            List<Comment> commentList = parseCommentList(k, feedIdJSONObject);
                            if (!ValidationUtils.isEmpty(commentList)) {
                                int commentSize = commentList.size();
                                for (int i = 0; i < commentSize; i++) {
                                    // Only indexes 0 and 1 get a head picture and remark, e.g.
                                    // with five comments the first two are filled in while all
                                    // five are attached to the feed below.
                                    if (i > 1) {
                                        break;
                                    }
                                    Comment comment = commentList.get(i);
                                    for (ContentRecord user : users) {
                                        // Authors are matched to users by comparing authorId with
                                        // the user's uid.
                                        if (comment.getAuthorId() == user.getUid()) {
                                            comment.setHeadPic(user.getHeadPic());
                                            comment.setRemark(user.getNickName());
                                            break;
                                        }
                                    }
                                }

                                // The whole list replaces the comment list in the lastComment
                                // holder that parseFeed created; a key that matches no feed is
                                // ignored.
                                int size = feedList.size();
                                for (int i = 0; i < size; i++) {
                                    Feed feed = feedList.get(i);
                                    if (feed.getFeedId() == k) {
                                        feed.getLastComment().setCommentList(commentList);
                                        break;
                                    }

                                }
                            }


                        }

                    }

                }
                if (ProtocolParser.hasValue(someFeeds_Obj, "Praises")) {

                    JSONObject feedIdJSONObject = someFeeds_Obj.getJSONObject("Praises");
                    JSONArray feedIdJSONArray = feedIdJSONObject.names();
                    if (feedIdJSONArray != null) {
                        List<Long> uids = new ArrayList<Long>();
                        for (int i = 0; i < feedIdJSONArray.length(); i++) {
                            uids.add(feedIdJSONArray.getLong(i));
                        }
                        for (Long k : uids) {
                            // parsePraiseList adds praises without filtering, and any exception
                            // from it ends the method through the outer catch.
                            List<Praise> theFeedLastPraiseList = parsePraiseList(k, feedIdJSONObject);
                            if (!ValidationUtils.isEmpty(theFeedLastPraiseList)) {
                                int numsOfLastPraise = theFeedLastPraiseList.size();
                                int lastPraiseUserCount = users.size();
                                for (int i = 0; i < numsOfLastPraise; i++) {
                                    for (int j = 0; j < lastPraiseUserCount; j++) {
                                        // Unlike comments, every praise is enriched, again
                                        // matching uid against the user's uid.
                                        if (theFeedLastPraiseList.get(i).getUid() == users.get(j).getUid()) {
                                            theFeedLastPraiseList.get(i).setHeadPic(users.get(j).getHeadPic());
                                            theFeedLastPraiseList.get(i).setType(users.get(j).getSex());
                                            break;
                                        }
                                    }
                                }

                                int size = feedList.size();
                                for (int i = 0; i < size; i++) {
                                    Feed feed = feedList.get(i);
                                    if (feed.getFeedId() == k) {
                                        feed.getLastComment().setPraiseList(theFeedLastPraiseList);
                                        // The view count, which parseFeed filled from PraiseNum,
                                        // is overwritten with the number of praises in this map
                                        // for the matching feed.
                                        feed.setViewCount(theFeedLastPraiseList.size());
                                        break;
                                    }

                                }
                            }
                        }
                    }
                }
                feedAndReaction.setFeeds(feedList);
                // Code is read with getString and must be present; a missing Code throws after the
                // feeds are already set on the bundle, and the exception is only printed, leaving
                // the title unset.
                feedAndReaction.setTitle(someFeeds_Obj.getString("Code"));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return feedAndReaction;
    }

    /**
     * Sends the request built by JsonCommandBuilder.buildAddPraise for this user and feed, ignores
     * the reply without syncing server time, and only prints failures.
     */
    public static void readFeed(int uid, long feedId) {
        String jstr = JsonCommandBuilder.buildAddPraise(uid, feedId);
        LogHelper.logDebug("readFeed", jstr);
        try {
            HttpClient2.sendRequest(DomainCache.getActiveDomain().getApiUrl().toString(), jstr);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Publishes a music share through ADDFEED. Message holds the musicToJson object, with the
     * feed's source name added under msg, as a JSON string, and Type is "music". Unlike addFeed,
     * no Tags or AtUid are sent, the feed id is not read back and nothing is broadcast; the return
     * values are "SUCCESS", "Error" or "socketError".
     */
    public static String shareMusic(Feed feed, BaiduMusicDetail musicDetail, int messageType, Context ctx) {
        String ret = "SUCCESS";
        JSONObject jo = new JSONObject();
        JsonCommandBuilder.putCommonHead(jo);
        try {
            JSONObject jcommand = new JSONObject();//Command
            jo.put("Command", jcommand);
            JSONObject jaddfeedEntry = new JSONObject();//ADDFEED
            jcommand.put(ADD_FEED_COMMAND, jaddfeedEntry);
            JSONObject jfeed = new JSONObject();//Feed
            jaddfeedEntry.put(FEED, jfeed);
            jaddfeedEntry.put(CODE, messageType);
            jfeed.put(UID, feed.getSourceType());
            String encodeUserId = new String(Base64.encode(ByteArrayTransformer.transformText(feed.getSourceId()), Base64.DEFAULT));
            // 去除\n
            encodeUserId = encodeUserId.replaceAll("\n", "");
            jfeed.put(USER_ID, encodeUserId);
            jfeed.put(DATE_LINE, DateUtils.formatWithPattern(DateUtils.now(), ctx.getResources().getString(R.string.date_ymd_hms)));
            JSONObject jsDetail = musicToJson(musicDetail);
            jsDetail.put("msg", feed.getSourceName());
            jfeed.put(MESSAGE, jsDetail.toString());

            jfeed.put(LOCATION, feed.getExtraInfo());
            jfeed.put(ADDRESS, feed.getCoverUrl());
            jfeed.put(DISTRICT, feed.getImageUrl());
            jfeed.put(PIC_NAMES, joinPicNames(feed.getPictureUrls()));
            // parseFeed stores Type as the feed location, so a feed created here reads back with
            // "music" in that property.
            jfeed.put(TYPE, MUSIC);
            String jstr = jo.toString();
            LogHelper.logDebug("shareMusic", "jstr:" + jstr);
            JSONObject mJSON = HttpClient2.sendRequest(DomainCache.getActiveDomain().getApiUrl().toString(), jstr);
            LogHelper.logDebug("shareMusic", "ret:" + "");
            JsonCommandBuilder.syncServerTime(mJSON);
            mJSON = mJSON.getJSONObject("Command");
            mJSON = mJSON.getJSONObject("ADDFEED");
            if (mJSON.getString("Result").equals("0")) {
                ret = "Error";
            }
        } catch (IOException e) {
            ret = "socketError";
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.logDebug("free", "getfriend:" + e.toString());
            ret = "Error";
        }
        return ret;
    }

    /**
     * Same flow as shareMusic with bookToJson as the Message payload and Type "book"; it also logs
     * under the shareMusic tag.
     */
    public static String shareBook(Feed feed, Book book, int messageType, Context ctx) {
        String ret = "SUCCESS";
        JSONObject jo = new JSONObject();
        JsonCommandBuilder.putCommonHead(jo);
        try {
            JSONObject jcommand = new JSONObject();//Command
            jo.put("Command", jcommand);
            JSONObject jaddfeedEntry = new JSONObject();//ADDFEED
            jcommand.put(ADD_FEED_COMMAND, jaddfeedEntry);
            JSONObject jfeed = new JSONObject();//Feed
            jaddfeedEntry.put(FEED, jfeed);
            jaddfeedEntry.put(CODE, messageType);
            jfeed.put(UID, feed.getSourceType());
            String encodeUserId = new String(Base64.encode(ByteArrayTransformer.transformText(feed.getSourceId()), Base64.DEFAULT));
            // 去除\n
            encodeUserId = encodeUserId.replaceAll("\n", "");
            jfeed.put(USER_ID, encodeUserId);
            jfeed.put(DATE_LINE, DateUtils.formatWithPattern(DateUtils.now(), ctx.getResources().getString(R.string.date_ymd_hms)));
            JSONObject jsDetail = bookToJson(book);
            jsDetail.put("msg", feed.getSourceName());
            jfeed.put(MESSAGE, jsDetail.toString());

            jfeed.put(LOCATION, feed.getExtraInfo());
            jfeed.put(ADDRESS, feed.getCoverUrl());
            jfeed.put(DISTRICT, feed.getImageUrl());
            jfeed.put(PIC_NAMES, joinPicNames(feed.getPictureUrls()));
            jfeed.put(TYPE, "book");
            String jstr = jo.toString();
            LogHelper.logDebug("shareMusic", "jstr:" + jstr);
            JSONObject mJSON = HttpClient2.sendRequest(DomainCache.getActiveDomain().getApiUrl().toString(), jstr);
            LogHelper.logDebug("shareMusic", "ret:" + "");
            JsonCommandBuilder.syncServerTime(mJSON);
            mJSON = mJSON.getJSONObject("Command");
            mJSON = mJSON.getJSONObject("ADDFEED");
            if (mJSON.getString("Result").equals("0")) {
                ret = "Error";
            }
        } catch (IOException e) {
            ret = "socketError";
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.logDebug("free", "getfriend:" + e.toString());
            ret = "Error";
        }
        return ret;
    }


    /**
     * Same flow as shareMusic with movieToJson and Type "movie".
     */
    public static String shareMovie(Feed feed, Movie movie, int messageType, Context ctx) {
        String ret = "SUCCESS";
        JSONObject jo = new JSONObject();
        JsonCommandBuilder.putCommonHead(jo);
        try {
            JSONObject jcommand = new JSONObject();//Command
            jo.put("Command", jcommand);
            JSONObject jaddfeedEntry = new JSONObject();//ADDFEED
            jcommand.put(ADD_FEED_COMMAND, jaddfeedEntry);
            JSONObject jfeed = new JSONObject();//Feed
            jaddfeedEntry.put(FEED, jfeed);
            jaddfeedEntry.put(CODE, messageType);
            jfeed.put(UID, feed.getSourceType());
            String encodeUserId = new String(Base64.encode(ByteArrayTransformer.transformText(feed.getSourceId()), Base64.DEFAULT));
            // 去除\n
            encodeUserId = encodeUserId.replaceAll("\n", "");
            jfeed.put(USER_ID, encodeUserId);
            jfeed.put(DATE_LINE, DateUtils.formatWithPattern(DateUtils.now(), ctx.getResources().getString(R.string.date_ymd_hms)));
            JSONObject jsDetail = movieToJson(movie);
            // movieToJson has already put the movie's message under msg; this put replaces it with
            // the feed's source name.
            jsDetail.put("msg", feed.getSourceName());
            jfeed.put(MESSAGE, jsDetail.toString());

            jfeed.put(LOCATION, feed.getExtraInfo());
            jfeed.put(ADDRESS, feed.getCoverUrl());
            jfeed.put(DISTRICT, feed.getImageUrl());
            jfeed.put(PIC_NAMES, joinPicNames(feed.getPictureUrls()));
            jfeed.put(TYPE, "movie");
            String jstr = jo.toString();
            LogHelper.logDebug("shareMovie", "jstr:" + jstr);
            JSONObject mJSON = HttpClient2.sendRequest(DomainCache.getActiveDomain().getApiUrl().toString(), jstr);
            LogHelper.logDebug("shareMovie", "ret:" + "");
            JsonCommandBuilder.syncServerTime(mJSON);
            mJSON = mJSON.getJSONObject("Command");
            mJSON = mJSON.getJSONObject("ADDFEED");
            if (mJSON.getString("Result").equals("0")) {
                ret = "Error";
            }
        } catch (IOException e) {
            ret = "socketError";
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.logDebug("free", "getfriend:" + e.toString());
            ret = "Error";
        }
        return ret;
    }

    /**
     * Maps music detail getters onto short keys as written. A null detail gives an empty object,
     * so the share then sends only msg inside Message.
     */
    public static JSONObject musicToJson(BaiduMusicDetail musicDetail) throws JSONException {
        JSONObject jsDetail = new JSONObject();
        if (musicDetail != null) {
            jsDetail.put("sid", musicDetail.getSongId());
            jsDetail.put("sname", musicDetail.getLyricLink());
            jsDetail.put("author", musicDetail.getPicRadio());
            jsDetail.put("sbpic", musicDetail.getPicPremium());
            jsDetail.put("slink", musicDetail.getSongLink());
            jsDetail.put("vnum", musicDetail.getRate());
            jsDetail.put("orig", musicDetail.getFileFormat());
            jsDetail.put("innerid", musicDetail.getPicSmall());
        }
        return jsDetail;
    }

    /**
     * A null book gives an empty object. The star rating is written under mystar when isFinished
     * is true and under star otherwise, so exactly one of the two keys appears.
     */
    public static JSONObject bookToJson(Book book) throws JSONException {
        JSONObject jsDetail = new JSONObject();
        if (book != null) {
            jsDetail.put("bid", book.getSubtitle());
            jsDetail.put("bname", book.getBookId());
            jsDetail.put("author", book.getPublisher());
            jsDetail.put("bspic", book.getUpdateTime());
            jsDetail.put("burl", book.getUrl());
            jsDetail.put("press", book.getChapters());
            jsDetail.put("vnum", book.getWordCount());
            if (book.isFinished()) {
                jsDetail.put("mystar", book.getStarRating());
            } else {
                jsDetail.put("star", book.getStarRating());
            }

            jsDetail.put("des", book.getSummary());
        }
        return jsDetail;
    }

    /**
     * A null movie gives an empty object; otherwise each key takes the getter shown on its line.
     */
    public static JSONObject movieToJson(Movie movie) throws JSONException {
        JSONObject jsDetail = new JSONObject();
        if (movie != null) {
            jsDetail.put("id", movie.getName());
            jsDetail.put("name", movie.getDirector());
            jsDetail.put("director", movie.getActors());
            jsDetail.put("actors", movie.getGenre());
            jsDetail.put("types", movie.getRegion());
            jsDetail.put("pic", movie.getLanguage());
            jsDetail.put("buyurl", movie.getReleaseDate());
            jsDetail.put("runtime", movie.getPoster());
            jsDetail.put("showdate", movie.getSummary());
            jsDetail.put("sharenum", movie.getUrl());
            jsDetail.put("point", movie.getTrailer());
            jsDetail.put("msg", movie.getMessage());
        }
        return jsDetail;
    }

    /**
     * Returns 1 only when the UPLOADUSERACTION reply has a lowercase result equal to 1. Any other
     * value, a missing key or any exception returns 0, so the declared throws never fires.
     */
    public static int uploadUserAction(int uid, String param, String extra, String type, String s, String n) throws Exception {
        int re = 1;
        try {
            String jstr = JsonCommandBuilder.buildUploadUserAction(uid, param, extra, type, s, n);

            JSONObject mJSON = HttpClient2.sendRequest(DomainCache.getActiveDomain().getApiUrl().toString(), jstr);
            JsonCommandBuilder.syncServerTime(mJSON);
            mJSON = mJSON.getJSONObject("Command");


            mJSON = mJSON.getJSONObject("UPLOADUSERACTION");
            int ret = mJSON.getInt("result");
            if (ret != 1) {
                re = 0;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            re = 0;
            LogHelper.logDebug("free", "uploadUserAction :" + ex.toString());
        }
        return re;
    }

    /**
     * Unlike musicToJson there is no null check, so a null detail throws NullPointerException. It
     * adds sspic from getPicBig and time from getFileSize and leaves out vnum.
     */
    public static JSONObject musicToJsonWithTime(BaiduMusicDetail musicDetail) throws JSONException {
        JSONObject jsDetail = new JSONObject();
        jsDetail.put("sid", musicDetail.getSongId());
        jsDetail.put("sname", musicDetail.getLyricLink());
        jsDetail.put("author", musicDetail.getPicRadio());
        jsDetail.put("sbpic", musicDetail.getPicPremium());
        jsDetail.put("sspic", musicDetail.getPicBig());
        jsDetail.put("slink", musicDetail.getSongLink());
        jsDetail.put("time", musicDetail.getFileSize());
        jsDetail.put("orig", musicDetail.getFileFormat());
        jsDetail.put("innerid", musicDetail.getPicSmall());
        return jsDetail;
    }

    /**
     * Fetches nearby feeds together with popular tags, an advertised business and hot topics in
     * one reply. The jstr argument is replaced by the request from buildAroundFeedsCommand. The
     * three extra sections are optional while GETAROUNDFEEDS is required. Any exception is only
     * printed and the FeedExtras filled so far is returned.
     */
    public static FeedExtras getNearbyFeedPopuHotTopic(int myuid, int page, Context context, String jstr) {
        FeedExtras feedExtras = new FeedExtras();
        JSONObject mJSON;
        JSONObject mJSON2;
        JSONObject commandObj;
        try {

            jstr = JsonCommandBuilder.buildAroundFeedsCommand(jstr, page, context);
            LogHelper.logInfo("FeedWebService", "getNearbyFeed_Popu_HotTopic jstr = " + jstr);
            mJSON = HttpClient2.sendRequest(DomainCache.getActiveDomain().getApiUrl().toString(), jstr);
            // cache the raw response per user
            SharedPreferences.Editor edit = SharedPrefs.getPreferences(context, new String[]{"HotNearby"}).edit();
            // The key is the user id as text in the HotNearby preferences, and commit writes
            // synchronously, so the raw reply is stored before parsing and even when later parsing
            // fails.
            edit.putString("" + myuid, mJSON.toString());
            edit.commit();
            JsonCommandBuilder.syncServerTime(mJSON);
            commandObj = mJSON.getJSONObject("Command");


            // Each optional section is parsed only when present; its absence just logs and leaves
            // that FeedExtras property unset.
            if (ProtocolParser.hasValue(commandObj, "GETPOPULARTAGS")) {
                JSONObject popuTagsObj = commandObj.getJSONObject("GETPOPULARTAGS");
                LogHelper.logInfo("FeedWebService", "getNearbyFeed_Popu_HotTopic popuTags= has GETPOPULARTAGS:" + popuTagsObj.toString());
                ArrayList popualTagsList = JsonCommandBuilder.parseTags(popuTagsObj.getJSONArray("List"));
                LogHelper.logInfo("FeedWebService", "getNearbyFeed_Popu_HotTopic popuTags= has GETPOPULARTAGS popuTagsList:" + popualTagsList.size());
                feedExtras.setTags(popualTagsList);
            } else {
                LogHelper.logInfo("FeedWebService", "getNearbyFeed_Popu_HotTopic popuTags= no GETPOPULARTAGS");

            }

            if (ProtocolParser.hasValue(commandObj, "GETADVBUSINESS")) {
                JSONObject adBusiness_Obj = commandObj.getJSONObject("GETADVBUSINESS");
                LogHelper.logInfo("GETADVBUSINESS", "getNearbyFeed_Popu_HotTopic adBusiness_Obj = has GETADVBUSINESS:" + adBusiness_Obj.toString());
                feedExtras.setBusiness(ProducerWebService.parseMainBusiness(adBusiness_Obj));
                LogHelper.logInfo("GETADVBUSINESS", "size " + feedExtras.getBusiness().getNearbyPlacesList());

            } else {
                LogHelper.logInfo("GETADVBUSINESS", "getNearbyFeed_Popu_HotTopic adBusiness_Obj = no GETADVBUSINESS");

            }
            if (ProtocolParser.hasValue(commandObj, "GETHOTTOPICS")) {
                JSONObject hottopic = commandObj.getJSONObject("GETHOTTOPICS");
                LogHelper.logInfo("FeedWebService", "getNearbyFeed_Popu_HotTopic hottopic = has GETPOPULARTAGS:" + hottopic.toString());
                feedExtras.setLabels(JsonCommandBuilder.parseTopics(hottopic.getJSONArray("List")));
            } else {
                LogHelper.logInfo("FeedWebService", "getNearbyFeed_Popu_HotTopic hottopic = no GETPOPULARTAGS");
            }
            // Without GETAROUNDFEEDS, getJSONObject throws and the method returns with only the
            // optional sections filled. Code is read into the title before Result is checked, so
            // the title is set even on failure, and a missing Code also ends parsing.
            mJSON2 = commandObj.getJSONObject("GETAROUNDFEEDS");
            LogHelper.logInfo("FeedWebService", "getNearbyFeed_Popu_HotTopic nearbyFeeds=" + mJSON2.toString());
            int ret = mJSON2.getInt("Result");
            feedExtras.setTitle(mJSON2.getString("Code"));
            if (ret != 0) {
                JSONArray feedlistJsonArray = mJSON2.getJSONArray("FeedList");
                LogHelper.logInfo("FeedWebService", "getNearbyFeed_Popu_HotTopic feedlist=" + feedlistJsonArray.toString());
                List<Feed> feedList = getFeedList(feedlistJsonArray);
                feedExtras.setFeeds(feedList);

                // Collects the source type of every feed whose location is exactly "public". A
                // returned user whose uid is in this list gets utp 3 before being saved, e.g. a
                // public feed with source type 42 marks contact 42.
                List<Integer> uids = new ArrayList<Integer>();
                if (!ValidationUtils.isEmpty(feedList)) {
                    int size = feedList.size();
                    for (int i = 0; i < size; i++) {
                        if (!StringUtils.isEmpty(feedList.get(i).getLocation()) && "public".equals(feedList.get(i).getLocation())) {
                            uids.add(feedList.get(i).getSourceType());
                        }
                    }
                }

                if (ProtocolParser.hasValue(mJSON2, "Users")) {
                    ContactDbService mContactDBService = ContactDbService.getInstance(myuid, context);
                    JSONArray UsersJsonArray = mJSON2.getJSONArray("Users");
                    LogHelper.logInfo("getNearbyFeed_Popu_HotTopic", "Users=" + UsersJsonArray.toString());
                    for (int j = 0; j < UsersJsonArray.length(); j++) {
                        Contact contact = ContactWebService.parseContact(UsersJsonArray.getJSONObject(j), false);


                        if (contact != null && contact.getUid() > 0) {
                            if (!ValidationUtils.isEmpty(uids)) {
                                int size = uids.size();
                                for (int i = 0; i < size; i++) {
                                    if (contact.getUid() == uids.get(i)) {
                                        contact.setUtp(3);
                                        break;
                                    }
                                }
                            }
                            LogHelper.logInfo("getNearbyFeed_Popu_HotTopic", "saveStranger=" + contact.getFinalName());
                            // Every parsed user with a positive uid is saved through
                            // saveBlockedContact, whether or not it was marked above.
                            mContactDBService.saveBlockedContact(new DBContact(contact.getUid(), contact));


                        }

                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogHelper.logInfo("FeedWebService", "getNearbyFeed_Popu_HotTopic the end");
        return feedExtras;
    }

    /**
     * Decodes a reply string with the same layout as getNearbyFeedPopuHotTopic, filling tags,
     * business, topics, title and feeds, but it sends nothing, caches nothing and saves no
     * contacts. Server time is still synced from the string, and getFeedList may still advance the
     * unread marker. Invalid JSON or a missing GETAROUNDFEEDS is printed and the partly filled
     * FeedExtras is returned.
     */
    public static FeedExtras parseNearbyFeedPopuHotTopic(int myuid, Context context, String jstr) {
        FeedExtras feedExtras = new FeedExtras();
        JSONObject mJSON;
        JSONObject mJSON2;
        JSONObject commandObj;
        try {
            mJSON = new JSONObject(jstr);
            JsonCommandBuilder.syncServerTime(mJSON);
            commandObj = mJSON.getJSONObject("Command");
            LogHelper.logInfo("FeedWebService", "getNearbyFeed_Popu_HotTopic commandObj = " + commandObj.toString());

            if (ProtocolParser.hasValue(commandObj, "GETPOPULARTAGS")) {
                JSONObject popuTagsObj = commandObj.getJSONObject("GETPOPULARTAGS");
                LogHelper.logInfo("FeedWebService", "getNearbyFeed_Popu_HotTopic popuTags= has GETPOPULARTAGS:" + popuTagsObj.toString());
                ArrayList popualTagsList = JsonCommandBuilder.parseTags(popuTagsObj.getJSONArray("List"));
                LogHelper.logInfo("FeedWebService", "getNearbyFeed_Popu_HotTopic popuTags= has GETPOPULARTAGS popuTagsList:" + popualTagsList.size());
                feedExtras.setTags(popualTagsList);
            } else {
                LogHelper.logInfo("FeedWebService", "getNearbyFeed_Popu_HotTopic popuTags= no GETPOPULARTAGS");

            }
            LogHelper.logInfo("FeedWebService", "getNearbyFeed_Popu_HotTopic commandObj = " + commandObj.toString());
            if (ProtocolParser.hasValue(commandObj, "GETADVBUSINESS")) {
                JSONObject adBusiness_Obj = commandObj.getJSONObject("GETADVBUSINESS");
                LogHelper.logInfo("GETADVBUSINESS", "getNearbyFeed_Popu_HotTopic adBusiness_Obj = has GETADVBUSINESS:" + adBusiness_Obj.toString());
                feedExtras.setBusiness(ProducerWebService.parseMainBusiness(adBusiness_Obj));
                LogHelper.logInfo("GETADVBUSINESS", "size " + feedExtras.getBusiness().getNearbyPlacesList());

            } else {
                LogHelper.logInfo("GETADVBUSINESS", "getNearbyFeed_Popu_HotTopic adBusiness_Obj = no GETADVBUSINESS");

            }
            if (ProtocolParser.hasValue(commandObj, "GETHOTTOPICS")) {
                JSONObject hottopic = commandObj.getJSONObject("GETHOTTOPICS");
                LogHelper.logInfo("FeedWebService", "getNearbyFeed_Popu_HotTopic hottopic = has GETPOPULARTAGS:" + hottopic.toString());
                feedExtras.setLabels(JsonCommandBuilder.parseTopics(hottopic.getJSONArray("List")));
            } else {
                LogHelper.logInfo("FeedWebService", "getNearbyFeed_Popu_HotTopic hottopic = no GETPOPULARTAGS");
            }
            mJSON2 = commandObj.getJSONObject("GETAROUNDFEEDS");
            LogHelper.logInfo("FeedWebService", "getNearbyFeed_Popu_HotTopic nearbyFeeds=" + mJSON2.toString());
            int ret = mJSON2.getInt("Result");
            feedExtras.setTitle(mJSON2.getString("Code"));
            if (ret != 0) {
                JSONArray feedlistJsonArray = mJSON2.getJSONArray("FeedList");
                LogHelper.logInfo("FeedWebService", "getNearbyFeed_Popu_HotTopic feedlist=" + feedlistJsonArray.toString());
                List<Feed> feedList = getFeedList(feedlistJsonArray);
                feedExtras.setFeeds(feedList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return feedExtras;
    }

    /**
     * Fetches nearby feeds only, with a request from buildAroundFeedsRequest. Feeds are parsed for
     * any non-zero Result. Returned users with a positive uid are saved without the public-feed
     * marking done in getNearbyFeedPopuHotTopic. Failures are printed and the FeedExtras filled so
     * far is returned.
     */
    public static FeedExtras getNearbyFeed(int myuid, int page, Context context, String jstr) {
        FeedExtras feedExtras = new FeedExtras();
        JSONObject mJSON;
        JSONObject mJSON2;
        JSONObject commandObj;
        try {
            String requestJson = JsonCommandBuilder.buildAroundFeedsRequest(jstr, page, context);

            LogHelper.logInfo(FEED_WEB_SERVICE_TAG, "getNearbyFeed jstr = " + requestJson);
            mJSON = HttpClient2.sendRequest(DomainCache.getActiveDomain().getApiUrl().toString(), requestJson);
            LogHelper.logInfo(FEED_WEB_SERVICE_TAG, "getNearbyFeed mJSON = " + mJSON.toString());

            JsonCommandBuilder.syncServerTime(mJSON);
            commandObj = mJSON.getJSONObject("Command");
            LogHelper.logDebug(FEED_WEB_SERVICE_TAG, "getNearbyFeed commandObj = " + commandObj.toString());

            mJSON2 = commandObj.getJSONObject("GETAROUNDFEEDS");
            LogHelper.logDebug(FEED_WEB_SERVICE_TAG, "getNearbyFeed nearbyFeeds=" + mJSON2.toString());
            int ret = mJSON2.getInt("Result");
            // The title is set only when Code is present and non-empty, so a missing Code does not
            // stop parsing here as it does in the other nearby methods.
            if (ProtocolParser.hasValue(mJSON2, "Code") && !StringUtils.isEmpty(mJSON2.getString("Code"))) {
                // Logs the caller's original jstr next to the returned code, not the request that
                // was built from it.
                LogHelper.logInfo("CODE", "send -> server_code:" + jstr + "\nresultCode:" + mJSON2.getString("Code"));
                feedExtras.setTitle(mJSON2.getString("Code"));
            }

            if (ret != 0) {
                JSONArray feedlistJsonArray = mJSON2.getJSONArray("FeedList");
                LogHelper.logInfo(FEED_WEB_SERVICE_TAG, "getNearbyFeed feedlist=" + feedlistJsonArray.toString());
                List<Feed> feedList = getFeedList(feedlistJsonArray);

                feedExtras.setFeeds(feedList);
                if (ProtocolParser.hasValue(mJSON2, "Users")) {
                    ContactDbService mContactDBService = ContactDbService.getInstance(myuid, context);
                    JSONArray UsersJsonArray = mJSON2.getJSONArray("Users");
                    LogHelper.logInfo("getFollowedFeedAndCommentList", "Users=" + UsersJsonArray.toString());
                    for (int j = 0; j < UsersJsonArray.length(); j++) {
                        Contact contact = ContactWebService.parseContact(UsersJsonArray.getJSONObject(j), false);
                        if (contact != null && contact.getUid() > 0) {
                            LogHelper.logInfo("getFollowedFeedAndCommentList", "saveStranger=" + contact.getFinalName());
                            mContactDBService.saveBlockedContact(new DBContact(contact.getUid(), contact));
                        }

                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return feedExtras;
    }
}
