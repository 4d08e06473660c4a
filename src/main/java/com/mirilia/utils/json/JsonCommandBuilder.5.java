package com.mirilia.utils.json;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mirilia.constant.CSConstants;
import com.mirilia.constant.LocationConstant;
import com.mirilia.model.ad.ADBase;
import com.mirilia.model.contacts.Contact;
import com.mirilia.model.feed.Feed;
import com.mirilia.model.feed.TagBean;
import com.mirilia.model.feed.FeedLabel;
import com.mirilia.model.location.LocationPoint;
import com.mirilia.model.ota.Facility;
import com.mirilia.model.ota.OtaHotelinfo;
import com.mirilia.model.ota.OtaOrder;
import com.mirilia.model.ota.OtaPriceinfo;
import com.mirilia.model.ota.OtaRoominfo;
import com.mirilia.model.ota.OtaUser_info;
import com.mirilia.model.ota.Ota_goods_detail;
import com.mirilia.model.shop.Order;
import com.mirilia.provider.DBContact;
import com.mirilia.provider.ContactDbService;
import com.mirilia.provider.LocationDbService;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.webservice.ContactWebService;
import com.mirilia.webservice.FeedWebService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonCommandBuilder {
    public static final String PROTOCOL_KEY = "Protocol";
    public static final String VERSION_KEY = "Version";
    public static final String SYSTEM_KEY = "System";
    public static final String COMMAND_NUM_KEY = "CommandNum";
    public static final String DEFAULT_COMMAND_NUM = "1";

    public static final String CMD_NUM_KEY = "cmdnum";

    public static final String SESSION_ID_KEY = "SessionId";
    public static final String PACK_ID_KEY = "packid";
    public static final String PACKAGE_NAME_KEY = "PackageName";

    public static final String PLATFORM_ANDROID = "Android";

    /**
     * Dates are read and written in the yyyy-MM-dd'T'HH:mm:ss pattern, with no time zone and no
     * fractional seconds.
     */
    private static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

    public static String buildNearbyAdvFeedsRequest(String code, int rows, String lng, String lat, String city) {
        JSONObject object = new JSONObject();
        // A JSONException is only logged. The caller still gets whatever was put into the object
        // before the failure, possibly without a Command.
        try {
            setHead(object);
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

    public static String buildAroundUsersRequest(String code, int rows, String lng, String lat, String city, int sex, int sort, int All, String country) {
        JSONObject object = new JSONObject();
        try {
            // This header is written inline rather than through setHead.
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
            // SessionCode is sent as an empty string when no contact is loaded or its uid is 0. It
            // is encoded only for a real uid.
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

    public static String buildPushNearbyRequest(String lat, String lng, int Code, boolean All) {
        JSONObject object = new JSONObject();
        try {
            object.put(PROTOCOL_KEY, "11");
            object.put(VERSION_KEY, CSConstants.versionCode);
            object.put(SYSTEM_KEY, PLATFORM_ANDROID);
            object.put(COMMAND_NUM_KEY, DEFAULT_COMMAND_NUM);
            object.put(SESSION_ID_KEY, CSConstants.sessionId);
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
                // Code is sent only when All is true. Otherwise the server receives the
                // coordinates alone.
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

    public static String buildHistoryRequest(int uid, String city) {
        JSONObject object = new JSONObject();
        try {
            object.put(PROTOCOL_KEY, "11");
            object.put(VERSION_KEY, CSConstants.versionCode);
            object.put(SYSTEM_KEY, PLATFORM_ANDROID);
            // CommandNum is "3" because this request carries three commands. Keep the two in step
            // if a command is added or removed.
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
        JSONObject jsonObject = new JSONObject();
        try {
            setHead(jsonObject);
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

    public static String buildTagsInfoRequest(List<String> tag_names) {
        JSONObject jsonObject = new JSONObject();
        try {
            setHead(jsonObject);
            JSONObject parameters = new JSONObject();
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
     * Returns an empty list for a null or empty array. An element that isn't an object throws
     * JSONException.
     */
    public static ArrayList<TagBean> parseTags(JSONArray tagsJSON) throws JSONException {
        ArrayList<TagBean> tags = new ArrayList<TagBean>();
        if (tagsJSON != null && tagsJSON.length() > 0) {
            for (int k = 0; k < tagsJSON.length(); k++) {
                JSONObject jsonObject = tagsJSON.getJSONObject(k);
                TagBean bean = new TagBean();
                // A feed_num of zero or below is raised to 1, so any tag that has the field ends
                // up with a positive id. Tags without the field keep the bean's default.
                if (JsonHelper.hasValue(jsonObject, "feed_num")) {
                    int tagID = jsonObject.getInt("feed_num");
                    if (tagID <= 0) {
                        tagID = 1;
                    }
                    bean.setTagId(tagID);
                }
                if (JsonHelper.hasValue(jsonObject, "tag_name")) {
                    bean.setTagName(jsonObject.getString("tag_name"));
                }
                if (JsonHelper.hasValue(jsonObject, "tag_pic")) {
                    bean.setTagIcon(jsonObject.getString("tag_pic"));
                }
                tags.add(bean);
            }
        }
        return tags;
    }

    /**
     * Returns an empty list for a null or empty array. Fields that are absent keep the bean's
     * defaults.
     */
    public static ArrayList<FeedLabel> parseTopics(JSONArray tagsJSON) throws JSONException {
        ArrayList<FeedLabel> topics = new ArrayList<FeedLabel>();
        if (tagsJSON != null && tagsJSON.length() > 0) {
            for (int k = 0; k < tagsJSON.length(); k++) {
                JSONObject jsonObject = tagsJSON.getJSONObject(k);
                FeedLabel bean = new FeedLabel();
                if (JsonHelper.hasValue(jsonObject, "id")) {
                    int tagID = jsonObject.getInt("id");
                    bean.setId(tagID);
                }
                if (JsonHelper.hasValue(jsonObject, "tp_name")) {
                    bean.setName(jsonObject.getString("tp_name"));
                }
                if (JsonHelper.hasValue(jsonObject, "tp_pic")) {
                    bean.setColor(jsonObject.getString("tp_pic"));
                }
                topics.add(bean);
            }
        }
        return topics;
    }

    public static String buildTopicTagsRequest(int id, String code, int pageSize) {
        JSONObject jsonObject = new JSONObject();
        try {
            setHead(jsonObject);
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
        JSONObject jsonObject = new JSONObject();
        try {
            setHead(jsonObject);
            JSONObject json = new JSONObject();
            json.put("TagName", TagName);

            JSONObject parameters = new JSONObject();
            parameters.put("Code", Code);
            parameters.put("Rows", Rows);
            parameters.put("TagName", TagName);
            JSONObject command = new JSONObject();
            command.put("GET_TAG_FEEDS_RECENT", parameters);
            // Both commands share one parameters object, so a single request asks for recent and
            // recommended feeds with the same Code, Rows and TagName.
            command.put("GET_TAG_RECOMMEND_FEEDS", parameters);
            jsonObject.put("Command", command);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public static String buildRecentTagFeedsRequest(String TagName, String Code, int Rows) {
        JSONObject jsonObject = new JSONObject();
        try {
            setHead(jsonObject);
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

    public static List<Feed> parseFeedList(JSONObject jsonObject, Context context, int uid) throws JSONException {
        // FeedList is required: getJSONArray throws JSONException when it is missing. Users is
        // optional.
        JSONArray array = jsonObject.getJSONArray("FeedList");
        LogHelper.logInfo("JsonParse", "feedlist=" + array.toString());
        List<Feed> list = FeedWebService.getFeedList(array);
        if (JsonHelper.hasValue(jsonObject, "Users")) {
            ContactDbService dbService = ContactDbService.getInstance(uid, context);
            array = jsonObject.getJSONArray("Users");
            LogHelper.logInfo("JsonParse", "Users=" + array.toString());
            int size = array.length();
            JSONObject jsonObject2;
            for (int k = 0; k < size; k++) {
                jsonObject2 = array.getJSONObject(k);
                Contact contact = ContactWebService.parseContact(jsonObject2, false);
                // Users that parse to null or have a uid of 0 or below are skipped. Every other
                // one is written to the contact store of the given uid as a side effect of parsing
                // the feed list.
                if (contact != null && contact.getUid() > 0) {
                    dbService.saveBlockedContact(new DBContact(contact.getUid(), contact));
                }
            }
        }
        return list;
    }

    public static String buildAroundFeedsRequest(String code, int rows, Context context) {
        JSONObject object = new JSONObject();
        try {
            setHead(object);
            JSONObject parameters = new JSONObject();
            parameters.put("Code", code);
            parameters.put("Rows", rows);
            // The application context is used so the location service singleton doesn't hold on to
            // the caller's context.
            LocationPoint point = LocationDbService.getInstance(context.getApplicationContext()).getGpsLocation();
            // City is always present. It is an empty string when no GPS location has been stored.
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
        JSONObject object = new JSONObject();
        try {
            setHead(object);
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
        List<ADBase> adList = new ArrayList<ADBase>();
        // Text that isn't a JSON object throws JSONException to the caller.
        JSONObject mJSON = new JSONObject(s);
        LogHelper.logInfo("JsonParse", "getData mJSON" + mJSON.toString());

        if (mJSON != null && JsonHelper.hasValue(mJSON, "image_host_url")) {
            String image_host_url = mJSON.getString("image_host_url");
            String urlsHotelDetail = "";
            // 获取酒店详情的url
            if (mJSON != null && JsonHelper.hasValue(mJSON, "urls")) {
                JSONObject urls = mJSON.getJSONObject("urls");
                if (urls != null && JsonHelper.hasValue(urls, "hotel_details")) {
                    // hotel_details is taken as a path and gets a fixed host prefix. It stays
                    // empty when urls or hotel_details is absent, and then no hotel gets a link.
                    urlsHotelDetail = "http://partners.api.skyscanner.net" + urls.getString("hotel_details");
                }
            }
            if (JsonHelper.hasValue(mJSON, "hotels")) {
                JSONArray json = mJSON.getJSONArray("hotels");
                // Searches returning fewer than three hotels are dropped: the list comes back
                // empty, not partly filled.
                if (json != null && json.length() > 2) {
                    for (int i = 0; i < json.length(); i++) {
                        JSONObject hotelsJSON = json.getJSONObject(i);
                        ADBase adBase = new ADBase();
                        adBase.setPosition(3);
                        //单个酒店名字
                        if (hotelsJSON != null && JsonHelper.hasValue(hotelsJSON, "name")) {
                            adBase.setAdName(hotelsJSON.getString("name"));
                        }
                        // hotel_id
                        if (hotelsJSON != null && JsonHelper.hasValue(hotelsJSON, "hotel_id")) {
                            adBase.setExpireTime(hotelsJSON.getLong("hotel_id"));
                            //拼接hotel_id
                            if (!StringUtils.isEmpty((CharSequence) urlsHotelDetail)) {
                                adBase.setLinkUrl(urlsHotelDetail + "&hotelIds=" + adBase.getExpireTime());
                            }
                        }
                        //经度longitude:
                        if (hotelsJSON != null && JsonHelper.hasValue(hotelsJSON, "longitude")) {
                            adBase.setPrice(hotelsJSON.getDouble("longitude"));
                        }
                        //纬度latitude
                        if (hotelsJSON != null && JsonHelper.hasValue(hotelsJSON, "latitude")) {
                            adBase.setRating(hotelsJSON.getDouble("latitude"));
                        }
                        //star_rating星级
                        if (hotelsJSON != null && JsonHelper.hasValue(hotelsJSON, "star_rating")) {
                            adBase.setType(hotelsJSON.getInt("star_rating"));
                        }
                        //图片的ID
                        if (hotelsJSON != null && JsonHelper.hasValue(hotelsJSON, "images")) {
                            JSONObject imagesJSON = hotelsJSON.getJSONObject("images");
                            // Only the first key the iterator returns is used for the image. Other
                            // image ids in the object are ignored, and no image is set when
                            // image_host_url is empty.
                            Iterator iterator = imagesJSON.keys();
                            if (iterator != null && iterator.hasNext() && !StringUtils.isEmpty((CharSequence) image_host_url)) {
                                // The image key goes straight after the host value with no
                                // separator added, then the fixed "rmc.jpg" suffix is appended.
                                String imageUrl = "http://" + image_host_url + (String) iterator.next() + "rmc.jpg";
                                adBase.setImageUrl(imageUrl);
                                LogHelper.logInfo("JsonParse", imageUrl);
                            }
                        }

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
        List<OtaOrder> helpers = new ArrayList<OtaOrder>();
        try {
            // Any parse failure is logged and swallowed. The method never throws.
            JSONObject json = new JSONObject(responStr);
            LogHelper.logSafely(json.toString());
            syncServerTime(json);
            JSONObject command = json.getJSONObject("Command");
            JSONObject notecontent = command.getJSONObject("GETHISTORYHOTELORDER");
            int Result = notecontent.getInt("Result");
            // Only a Result of 1 yields orders. Any other value gives an empty list.
            if (1 == Result) {
                JSONArray array = notecontent.getJSONArray("OrderList");
                // Any exception inside this loop, including a goods_detail string that isn't valid
                // JSON, ends parsing at the outer catch. The orders collected so far are still
                // returned, so the caller can get a shortened list with no sign of failure.
                for (int i = 0; i < array.length(); i++) {
                    LogHelper.logSafely(array.getJSONObject(i).toString());
                    OtaOrder orderHelper = OtaOrder.parseFromJsonStr(array.getString(i));
                    if (orderHelper != null) {
                        // Credit_last4 is copied from the raw order object after parseFromJsonStr,
                        // and only when the key is present.
                        if (JsonHelper.hasValue(array.getJSONObject(i), "Credit_last4")) {
                            orderHelper.setCredit_last4(array.getJSONObject(i).getString("Credit_last4"));
                        }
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

    public static Ota_goods_detail parseGoodsDetail(String strJSON) throws JSONException {
        LogHelper.logInfo("goods_detail", strJSON);
        JSONObject goods_detailJSON = new JSONObject(strJSON);
        // Gson fills the flat fields first. The nested sections below are then parsed one by one
        // and replace whatever Gson put in their typed fields.
        Ota_goods_detail goods_detail = GSON.fromJson(goods_detailJSON.toString(), Ota_goods_detail.class);
        if (JsonHelper.hasValue(goods_detailJSON, "priceinfo")) {
            goods_detail.setOtaPriceinfo(parsePriceInfos(goods_detailJSON.getJSONArray("priceinfo")));
        }
        if (JsonHelper.hasValue(goods_detailJSON, "hotelinfo")) {
            goods_detail.setOtaHotelinfo(parseHotelInfo(goods_detailJSON
                    .getJSONObject("hotelinfo")));
        }
        if (JsonHelper.hasValue(goods_detailJSON, "roominfo")) {
            goods_detail.setOtaRoominfo(parseRoomInfo(goods_detailJSON
                    .getJSONObject("roominfo")));
        }
        if (JsonHelper.hasValue(goods_detailJSON, "user_info")) {
            // The array is built from the value Gson already stored in the user_info field, not
            // read again from goods_detailJSON. That field must hold JSON array text, or a
            // JSONException goes to the caller.
            goods_detail.setUser_infos(parseUserInfos(new JSONArray(goods_detail.getUser_info())));
        }
        LogHelper.logError("Ota_goods_detail", goods_detail.getCheck_in());
        return goods_detail;
    }

    public static OtaRoominfo parseRoomInfo(JSONObject roomJSON) throws JSONException {
        return GSON.fromJson(roomJSON.toString(), OtaRoominfo.class);
    }

    public static ArrayList<OtaUser_info> parseUserInfos(JSONArray userJSON) throws JSONException {
        ArrayList<OtaUser_info> users = new ArrayList<OtaUser_info>();
        // Each element goes through its JSON text into Gson. A non-object element throws
        // JSONException.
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
        return GSON.fromJson(hotelJSON.toString(), OtaHotelinfo.class);
    }

    public static List<OtaPriceinfo> parsePriceInfos(JSONArray priceJSON) throws JSONException {
        List<OtaPriceinfo> priceinfos = new ArrayList<OtaPriceinfo>();
        // Each element goes through its JSON text into Gson. A non-object element throws
        // JSONException.
        for (int i = 0; i < priceJSON.length(); i++) {
            JSONObject priceinfo = priceJSON.getJSONObject(i);
            priceinfos.add(GSON.fromJson(priceinfo.toString(), OtaPriceinfo.class));
        }
        return priceinfos;
    }

    public static List<Order> parseOrders(String msg) throws JSONException {
        List<Order> orders = new ArrayList<Order>();
        JSONObject src = new JSONObject(msg);
        LogHelper.logSafely(msg);
        syncServerTime(src);
        JSONObject command = src.getJSONObject("Command");
        JSONObject notecontent = command.getJSONObject("GETORDERSHISTORY");
        int result = notecontent.getInt("Result");
        // Only a Result of 1 yields orders. A missing Command, GETORDERSHISTORY or Result throws
        // JSONException to the caller.
        if (1 == result) {
            JSONArray orderList = notecontent.getJSONArray("OrderList");
            if (orderList != null && orderList.length() > 0) {

                for (int i = 0; i < orderList.length(); i++) {
                    orders.add(parseOrder(orderList.getJSONObject(i)));
                }
            }
        }
        return orders;
    }
}
