/*
 * Most methods build analytics records: they put event attributes into a JSON object, wrap its
 * string in a LogObj.LogDetail with a numeric action id, a uid and a time window, and pass it to
 * LogReporter.report. Instant events use one timestamp as both start and end, with ttm 0. Timed
 * ones take caller-supplied times and store the elapsed milliseconds as ttm. The uid is read from
 * the shared static CSConstants.contact on each call, or is 0 when there is none. The other
 * methods fill a string map whose UID entry, except in logLoginMap, comes from AppApplication's
 * address book document, or reads "Guest" when there is none.
 */
package com.mirilia.utils;

import android.content.Context;

import com.mirilia.account.CardManager;
import com.mirilia.application.AppApplication;
import com.mirilia.constant.CSConstants;
import com.mirilia.utils.log.LogObj;
import com.mirilia.utils.log.LogReporter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsLogger {

    public static String STATE_ENABLED = "1";
    public static String STATE_DISABLED = "0";

    /**
     * These two use "1" for true and "2" for false, so they cannot stand in for STATE_ENABLED and
     * STATE_DISABLED, where off is "0". logPayMethod's open_pay flag follows the same "1"/"2"
     * scheme as this pair.
     */
    public static String STATE_TRUE = "1";
    public static String STATE_FALSE = "2";

    /**
     * Values of a login event's login_method and is_success, as logLoginMap's callers write them.
     */
    public static String LOGIN_METHOD = "Email";
    public static String SUCCESS = "succeed";
    public static String FAILURE = "fail";


    /**
     * Reports a goods tap as an instant event under action id 3015. With goodsID "A12", res is
     * {"goods_id":"A12"}. A null goodsID makes Android's JSONObject.put remove the key, so res
     * becomes {}.
     */
    public static void logGoodsTap(Context context, String goodsID) {
        final long currentTimeMillis = System.currentTimeMillis();

        JSONObject attrsJson = new JSONObject();
        // A JSONException is printed and swallowed, so the event is still sent with whatever
        // fields were added before it.
        try {
            attrsJson.put("goods_id", goodsID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogObj.LogDetail logDetail = new LogObj.LogDetail();
        logDetail.setRes(attrsJson.toString());
        logDetail.setActid(3015);
        // The uid is read from the static CSConstants.contact at call time, so an event logged
        // while no contact is set carries uid 0 rather than failing.
        logDetail.setUid(CSConstants.contact != null ? CSConstants.contact.getUid() : 0);
        // Instant events have no duration: ttm is 0, and start and end share the one timestamp
        // taken at the top of the method.
        logDetail.setTtm(0);
        logDetail.setStartTime(currentTimeMillis);
        logDetail.setEtm(currentTimeMillis);
        // Whatever Context the caller passes, the reporter receives its application context.
        LogReporter.report(context.getApplicationContext(), logDetail);
    }

    /**
     * Same instant-event shape as logGoodsTap, differing only in action id 3011.
     */
    public static void logGoodsVisit(Context context, String goodsID) {
        final long currentTimeMillis = System.currentTimeMillis();

        JSONObject attrsJson = new JSONObject();
        try {
            attrsJson.put("goods_id", goodsID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogObj.LogDetail logDetail = new LogObj.LogDetail();
        logDetail.setRes(attrsJson.toString());
        logDetail.setActid(3011);
        logDetail.setUid(CSConstants.contact != null ? CSConstants.contact.getUid() : 0);
        logDetail.setTtm(0);
        logDetail.setStartTime(currentTimeMillis);
        logDetail.setEtm(currentTimeMillis);
        LogReporter.report(context.getApplicationContext(), logDetail);
    }
    /**
     * Same instant-event shape as logGoodsTap, differing only in action id 3012.
     */
    public static void logGoodsCollect(Context context, String goodsID) {
        final long currentTimeMillis = System.currentTimeMillis();

        JSONObject attrsJson = new JSONObject();
        try {
            attrsJson.put("goods_id", goodsID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogObj.LogDetail logDetail = new LogObj.LogDetail();
        logDetail.setRes(attrsJson.toString());
        logDetail.setActid(3012);
        logDetail.setUid(CSConstants.contact != null ? CSConstants.contact.getUid() : 0);
        logDetail.setTtm(0);
        logDetail.setStartTime(currentTimeMillis);
        logDetail.setEtm(currentTimeMillis);
        LogReporter.report(context.getApplicationContext(), logDetail);
    }
    /**
     * Same instant-event shape as logGoodsTap, differing only in action id 3013.
     */
    public static void logGoodsCart(Context context, String goodsID) {
        final long currentTimeMillis = System.currentTimeMillis();

        JSONObject attrsJson = new JSONObject();
        try {
            attrsJson.put("goods_id", goodsID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogObj.LogDetail logDetail = new LogObj.LogDetail();
        logDetail.setRes(attrsJson.toString());
        logDetail.setActid(3013);
        logDetail.setUid(CSConstants.contact != null ? CSConstants.contact.getUid() : 0);
        logDetail.setTtm(0);
        logDetail.setStartTime(currentTimeMillis);
        logDetail.setEtm(currentTimeMillis);
        LogReporter.report(context.getApplicationContext(), logDetail);
    }
    /**
     * Same instant-event shape as logGoodsTap, differing only in action id 3014.
     */
    public static void logGoodsBuy(Context context, String goodsID) {
        final long currentTimeMillis = System.currentTimeMillis();

        JSONObject attrsJson = new JSONObject();
        try {
            attrsJson.put("goods_id", goodsID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogObj.LogDetail logDetail = new LogObj.LogDetail();
        logDetail.setRes(attrsJson.toString());
        logDetail.setActid(3014);
        logDetail.setUid(CSConstants.contact != null ? CSConstants.contact.getUid() : 0);
        logDetail.setTtm(0);
        logDetail.setStartTime(currentTimeMillis);
        logDetail.setEtm(currentTimeMillis);
        LogReporter.report(context.getApplicationContext(), logDetail);
    }

    /**
     * Reports a span the caller measured, under the caller's logCode. The payload's interval is
     * whole seconds by integer division, while ttm keeps milliseconds: start 1000 and end 4500
     * give interval 3 and ttm 3500. If end comes before start, both values come out negative,
     * since nothing checks the order.
     */
    public static void logTimedEvent(Context context, String goodsID, long startTime, long endTime, int logCode) {

        JSONObject attrsJson = new JSONObject();
        try {
            attrsJson.put("goods_id", goodsID);
            attrsJson.put("interval", (endTime - startTime)/1000);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogObj.LogDetail logDetail = new LogObj.LogDetail();
        logDetail.setRes(attrsJson.toString());
        logDetail.setActid(logCode);
        logDetail.setUid(CSConstants.contact != null ? CSConstants.contact.getUid() : 0);
        logDetail.setTtm(endTime - startTime);
        logDetail.setStartTime(startTime);
        logDetail.setEtm(endTime);
        LogReporter.report(context.getApplicationContext(), logDetail);
    }

    /**
     * Reports a login attempt under action id 147, timed from the caller's startTime to now. A
     * start of 10000 with the clock at 12500 gives ttm 2500 and etm 12500. Any null argument drops
     * its key from the payload. The method is stored under login_method here, whereas logLoginMap
     * uses the key method.
     */
    public static void logLoginResult(Context context, String account, String method, String isSuccess, String failReason, long startTime) {
        final long currentTimeMillis = System.currentTimeMillis();

        JSONObject attrsJson = new JSONObject();
        try {
            attrsJson.put("account", account);
            attrsJson.put("login_method", method);
            attrsJson.put("is_success", isSuccess);
            attrsJson.put("fail_reason", failReason);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogObj.LogDetail logDetail = new LogObj.LogDetail();
        logDetail.setRes(attrsJson.toString());
        logDetail.setActid(147);
        logDetail.setUid(CSConstants.contact != null ? CSConstants.contact.getUid() : 0);
        logDetail.setTtm(currentTimeMillis - startTime);
        logDetail.setStartTime(startTime);
        logDetail.setEtm(currentTimeMillis);
        LogReporter.report(context.getApplicationContext(), logDetail);
    }

    /**
     * Reports a search under action id 2003, timed from startTime to now like logLoginResult.
     * resultNumber is stored as the string it arrives as, not parsed to a number.
     */
    public static void logSearchResult(Context context, String keyWord, long startTime, String resultNumber) {
        final long currentTimeMillis = System.currentTimeMillis();

        LogObj.LogDetail logDetail = new LogObj.LogDetail();
        JSONObject attrsJson = new JSONObject();
        try {
            attrsJson.put("key_word", keyWord);
            attrsJson.put("result_number", resultNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logDetail.setRes(attrsJson.toString());
        logDetail.setActid(2003);
        logDetail.setUid(CSConstants.contact != null ? CSConstants.contact.getUid() : 0);
        logDetail.setTtm(currentTimeMillis - startTime);
        logDetail.setStartTime(startTime);
        logDetail.setEtm(currentTimeMillis);
        LogReporter.report(context.getApplicationContext(), logDetail);
    }

    /**
     * Reports a click on a search result as an instant event under action id 2004, with the
     * keyword, position, goods id and goods name all stored as strings.
     */
    public static void logSearchClick(Context context, String keyword, String position_number, String goods_id, String goods_name) {
        final long currentTimeMillis = System.currentTimeMillis();

        LogObj.LogDetail logDetail = new LogObj.LogDetail();
        JSONObject attrsJson = new JSONObject();
        try {
            attrsJson.put("key_word", keyword);
            attrsJson.put("position_number", position_number);
            attrsJson.put("goods_id", goods_id);
            attrsJson.put("goods_name", goods_name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logDetail.setRes(attrsJson.toString());
        logDetail.setActid(2004);
        logDetail.setUid(CSConstants.contact != null ? CSConstants.contact.getUid() : 0);
        logDetail.setTtm(0);
        logDetail.setStartTime(currentTimeMillis);
        logDetail.setEtm(currentTimeMillis);
        LogReporter.report(context.getApplicationContext(), logDetail);
    }

    /**
     * Reports a banner display as an instant event under action id 2006, carrying the banner's
     * title, id and rank in the payload.
     */
    public static void logBannerShow(Context context, String banner_title, String banner_id, String banner_rank) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("banner_title", banner_title);//banner名字
        map.put("banner_id", banner_id);
        // UID here is the address book document's current uid turned into a string, or "Guest"
        // when getAddressBookDoc returns null. The reported LogDetail instead takes its numeric
        // uid from CSConstants.contact, with 0 as fallback.
        map.put("UID", AppApplication.getInstance(context).getAddressBookDoc() !=null ?(""+AppApplication.getInstance(context).getAddressBookDoc().getCurrentUid()) : "Guest");
        map.put("banner_rank", banner_rank);

        final long currentTimeMillis = System.currentTimeMillis();

        LogObj.LogDetail logDetail = new LogObj.LogDetail();
        JSONObject attrsJson = new JSONObject();
        try {
            attrsJson.put("banner_title", banner_title);
            attrsJson.put("banner_id", banner_id);
            attrsJson.put("banner_rank", banner_rank);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logDetail.setRes(attrsJson.toString());
        logDetail.setActid(2006);
        logDetail.setUid(CSConstants.contact != null ? CSConstants.contact.getUid() : 0);
        logDetail.setTtm(0);
        logDetail.setStartTime(currentTimeMillis);
        logDetail.setEtm(currentTimeMillis);
        LogReporter.report(context.getApplicationContext(), logDetail);
    }

    /**
     * Reports a marketing click as an instant event under action id 2005, turning the caller's
     * page code into a readable page name before sending.
     */
    public static void logMarketingClick(Context context, String mkt_page, String mkt_location, String product_id, String goods_id, String goods_name) {
        final long currentTimeMillis = System.currentTimeMillis();

        LogObj.LogDetail logDetail = new LogObj.LogDetail();
        JSONObject attrsJson = new JSONObject();

        try {//page 1:homepage 2:搜索页 3:分类页 4:运营页 5:cart页 6:topic专题页 7 flashsale
            // A code outside "1" to "7" matches no case and leaves mkt_page out of the payload:
            // "8" yields only the location, product and goods fields. A null mkt_page throws
            // NullPointerException from the String switch, which the JSONException catch does not
            // handle, so nothing is reported.
            switch (mkt_page) {
                case "1":
                    attrsJson.put("mkt_page", "homepage");
                    break;
                case "2":
                    attrsJson.put("mkt_page", "searching page");
                    break;
                case "3":
                    attrsJson.put("mkt_page", "category page");
                    break;
                case "4":
                    attrsJson.put("mkt_page", "campaign page");
                    break;
                case "5":
                    attrsJson.put("mkt_page", "shopping cart");
                    break;
                case "6":
                    attrsJson.put("mkt_page", "topic page");
                    break;
                case "7":
                    attrsJson.put("mkt_page", "flash sale");
                    break;
            }
            attrsJson.put("mkt_location", mkt_location);
            attrsJson.put("product_id", product_id);
            attrsJson.put("goods_id", goods_id);
            attrsJson.put("goods_name", goods_name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logDetail.setRes(attrsJson.toString());
        logDetail.setActid(2005);
        logDetail.setUid(CSConstants.contact != null ? CSConstants.contact.getUid() : 0);
        logDetail.setTtm(0);
        logDetail.setStartTime(currentTimeMillis);
        logDetail.setEtm(currentTimeMillis);
        LogReporter.report(context.getApplicationContext(), logDetail);
    }

    /**
     * Reports how long a banner was shown under action id 2007. The elapsed milliseconds appear
     * twice, as the string banner_spend_time and as ttm: a startTime of 5000 with the clock at
     * 7300 gives "2300" and 2300.
     */
    public static void logBannerDuration(Context context, String banner_title, String banner_id, long startTime) {
        final long currentTimeMillis = System.currentTimeMillis();

        LogObj.LogDetail logDetail = new LogObj.LogDetail();
        JSONObject attrsJson = new JSONObject();
        try {
            attrsJson.put("banner_title", banner_title);
            attrsJson.put("banner_id", banner_id);
            attrsJson.put("banner_spend_time", "" + (currentTimeMillis - startTime));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logDetail.setRes(attrsJson.toString());
        logDetail.setActid(2007);
        logDetail.setUid(CSConstants.contact != null ? CSConstants.contact.getUid() : 0);
        logDetail.setTtm(currentTimeMillis - startTime);
        logDetail.setStartTime(startTime);
        logDetail.setEtm(currentTimeMillis);
        LogReporter.report(context.getApplicationContext(), logDetail);
    }

    /**
     * Reports an add-to-cart as an instant event under action id 2008. The number argument is
     * stored under the key goods_quantity, as a string.
     */
    public static void logGoodsAddCart(Context context, String goods_id, String goods_name, String number) {
        final long currentTimeMillis = System.currentTimeMillis();

        LogObj.LogDetail logDetail = new LogObj.LogDetail();
        JSONObject attrsJson = new JSONObject();
        try {
            attrsJson.put("goods_id", goods_id);
            attrsJson.put("goods_name", goods_name);
            attrsJson.put("goods_quantity", number);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logDetail.setRes(attrsJson.toString());
        logDetail.setActid(2008);
        logDetail.setUid(CSConstants.contact != null ? CSConstants.contact.getUid() : 0);
        logDetail.setTtm(0);
        logDetail.setStartTime(currentTimeMillis);
        logDetail.setEtm(currentTimeMillis);
        LogReporter.report(context.getApplicationContext(), logDetail);
    }

    /**
     * Reports action id 2009 with no attributes. res is set to an empty string, not a JSON object,
     * unlike logRawEvent, which sends {}.
     */
    public static void logEmptyEvent(Context context) {
        final long currentTimeMillis = System.currentTimeMillis();

        LogObj.LogDetail logDetail = new LogObj.LogDetail();
        logDetail.setRes("");
        logDetail.setActid(2009);
        logDetail.setUid(CSConstants.contact != null ? CSConstants.contact.getUid() : 0);
        logDetail.setTtm(0);
        logDetail.setStartTime(currentTimeMillis);
        logDetail.setEtm(currentTimeMillis);
        LogReporter.report(context.getApplicationContext(), logDetail);
    }

    /**
     * Instant event under action id 2010, carrying goods id, goods name and the par value as
     * given.
     */
    public static void logGoodsParam(Context context, String goods_id, String goods_name, String par) {
        final long currentTimeMillis = System.currentTimeMillis();

        LogObj.LogDetail logDetail = new LogObj.LogDetail();
        JSONObject attrsJson = new JSONObject();
        try {
            attrsJson.put("goods_id", goods_id);
            attrsJson.put("goods_name", goods_name);
            attrsJson.put("par", par);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logDetail.setRes(attrsJson.toString());
        logDetail.setActid(2010);
        logDetail.setUid(CSConstants.contact != null ? CSConstants.contact.getUid() : 0);
        logDetail.setTtm(0);
        logDetail.setStartTime(currentTimeMillis);
        logDetail.setEtm(currentTimeMillis);
        LogReporter.report(context.getApplicationContext(), logDetail);
    }

    /**
     * Instant event under action id 2011, with the is_paylater string passed through unchanged.
     */
    public static void logPayLater(Context context, String is_paylater) {
        final long currentTimeMillis = System.currentTimeMillis();

        LogObj.LogDetail logDetail = new LogObj.LogDetail();
        JSONObject attrsJson = new JSONObject();
        try {
            attrsJson.put("is_paylater", is_paylater);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logDetail.setRes(attrsJson.toString());
        logDetail.setActid(2011);
        logDetail.setUid(CSConstants.contact != null ? CSConstants.contact.getUid() : 0);
        logDetail.setTtm(0);
        logDetail.setStartTime(currentTimeMillis);
        logDetail.setEtm(currentTimeMillis);
        LogReporter.report(context.getApplicationContext(), logDetail);
    }

    /**
     * Instant event under action id 2012, with the add_card_source string passed through
     * unchanged.
     */
    public static void logAddCardSource(Context context, String add_card_source) {
        final long currentTimeMillis = System.currentTimeMillis();

        LogObj.LogDetail logDetail = new LogObj.LogDetail();
        JSONObject attrsJson = new JSONObject();
        try {
            attrsJson.put("add_card_source", add_card_source);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logDetail.setRes(attrsJson.toString());
        logDetail.setActid(2012);
        logDetail.setUid(CSConstants.contact != null ? CSConstants.contact.getUid() : 0);
        logDetail.setTtm(0);
        logDetail.setStartTime(currentTimeMillis);
        logDetail.setEtm(currentTimeMillis);
        LogReporter.report(context.getApplicationContext(), logDetail);
    }

    /**
     * Instant event under action id 2013, with the add_is_success string passed through unchanged.
     */
    public static void logAddCardResult(Context context, String add_is_success) {
        final long currentTimeMillis = System.currentTimeMillis();

        LogObj.LogDetail logDetail = new LogObj.LogDetail();
        JSONObject attrsJson = new JSONObject();
        try {
            attrsJson.put("add_is_success", add_is_success);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logDetail.setRes(attrsJson.toString());
        logDetail.setActid(2013);
        logDetail.setUid(CSConstants.contact != null ? CSConstants.contact.getUid() : 0);
        logDetail.setTtm(0);
        logDetail.setStartTime(currentTimeMillis);
        logDetail.setEtm(currentTimeMillis);
        LogReporter.report(context.getApplicationContext(), logDetail);
    }

    /**
     * Reports an order's payment choice as an instant event under action id 2014. It also records
     * whether CardManager.isPayLater holds at the moment of the call.
     */
    public static void logPayMethod(Context context, String orderId, int payMethod) {
        final long currentTimeMillis = System.currentTimeMillis();

        LogObj.LogDetail logDetail = new LogObj.LogDetail();
        JSONObject attrsJson = new JSONObject();
        try {
            attrsJson.put("order_id", orderId);
            // open_pay is "1" when CardManager.isPayLater returns true and "2" otherwise. It is
            // read at call time rather than passed in.
            attrsJson.put("open_pay", CardManager.isPayLater()?"1":"2");
            // Remaps the caller's method code to the reported one: 1 becomes "1", 4 becomes "2"
            // and 10 becomes "3". Any other value, such as 2, leaves pay_method out of the
            // payload.
            switch (payMethod){
                case 1:
                    attrsJson.put("pay_method", "1");
                    break;
                case 4:
                    attrsJson.put("pay_method", "2");
                    break;
                case 10:
                    attrsJson.put("pay_method", "3");
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logDetail.setRes(attrsJson.toString());
        logDetail.setActid(2014);
        logDetail.setUid(CSConstants.contact != null ? CSConstants.contact.getUid() : 0);
        logDetail.setTtm(0);
        logDetail.setStartTime(currentTimeMillis);
        logDetail.setEtm(currentTimeMillis);
        LogReporter.report(context.getApplicationContext(), logDetail);
    }

    /**
     * Reports any caller-chosen action id with an empty JSON object, so res is {} on every call.
     */
    public static void logRawEvent(Context context, int event) {
        final long currentTimeMillis = System.currentTimeMillis();

        LogObj.LogDetail logDetail = new LogObj.LogDetail();
        JSONObject attrsJson = new JSONObject();
        logDetail.setRes(attrsJson.toString());
        logDetail.setActid(event);
        logDetail.setUid(CSConstants.contact != null ? CSConstants.contact.getUid() : 0);
        logDetail.setTtm(0);
        logDetail.setStartTime(currentTimeMillis);
        logDetail.setEtm(currentTimeMillis);
        LogReporter.report(context.getApplicationContext(), logDetail);
    }

    /**
     * Like logRawEvent, this takes a caller-chosen action id, but the payload carries the card
     * string. A null card leaves res as {}.
     */
    public static void logCardEvent(Context context, int event, String card) {
        final long currentTimeMillis = System.currentTimeMillis();

        LogObj.LogDetail logDetail = new LogObj.LogDetail();
        JSONObject attrsJson = new JSONObject();
        try {
            attrsJson.put("card", card);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logDetail.setRes(attrsJson.toString());
        logDetail.setActid(event);
        logDetail.setUid(CSConstants.contact != null ? CSConstants.contact.getUid() : 0);
        logDetail.setTtm(0);
        logDetail.setStartTime(currentTimeMillis);
        logDetail.setEtm(currentTimeMillis);
        LogReporter.report(context.getApplicationContext(), logDetail);
    }


    /**
     * Instant event under action id 2015, with the state and message strings stored as given.
     */
    public static void logStateMessage(Context context, String state, String message) {
        final long currentTimeMillis = System.currentTimeMillis();

        LogObj.LogDetail logDetail = new LogObj.LogDetail();
        JSONObject attrsJson = new JSONObject();
        try {
            attrsJson.put("state", state);
            attrsJson.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logDetail.setRes(attrsJson.toString());
        logDetail.setActid(2015);
        logDetail.setUid(CSConstants.contact != null ? CSConstants.contact.getUid() : 0);
        logDetail.setTtm(0);
        logDetail.setStartTime(currentTimeMillis);
        logDetail.setEtm(currentTimeMillis);
        LogReporter.report(context.getApplicationContext(), logDetail);
    }

    public static void logTabExposure(Context context, String state, String message, String source) {//1-confirmpage 2-mepage 3 confirm_gif 4-me_page_gif 5-home page 6 home_page_gif
        // Builds a string map of state, message, tab name and UID, with the tab name derived from
        // the source code.
        Map map = new HashMap<String, String>();
        map.put("state", state);
        map.put("message", message);
        // A source outside "1" to "6" adds no tab entry. A null source throws NullPointerException
        // from the String switch.
        switch (source){
            case "1":
                map.put("tab", "confirm_page");
                break;
            case "2":
                map.put("tab", "me_page");
                break;
            case "3":
                map.put("tab", "confirm_gif_page");
                break;
            case "4":
                map.put("tab", "me_gif_page");
                break;
            case "5":
                map.put("tab", "home_page");
                break;
            case "6":
                map.put("tab", "home_gif_page");
                break;
        }
        // UID falls back to "Guest" when getAddressBookDoc returns null; otherwise it is
        // getCurrentUid turned into a string.
        map.put("UID", AppApplication.getInstance(context).getAddressBookDoc() !=null ?(""+AppApplication.getInstance(context).getAddressBookDoc().getCurrentUid()) : "Guest");
    }

    /**
     * Fills a map of banner title, id, type and value, plus the UID string with the same "Guest"
     * fallback as logTabExposure.
     */
    public static void logBannerAnalytics(Context context, String banner_title, String banner_type, String banner_id, String banner_value) {
        Map map = new HashMap<String, String>();
        map.put("banner_title", banner_title);//banner名字
        map.put("banner_id", banner_id);
        map.put("banner_type", banner_type);
        map.put("banner_value", banner_value);
        map.put("UID", AppApplication.getInstance(context).getAddressBookDoc() !=null ?(""+AppApplication.getInstance(context).getAddressBookDoc().getCurrentUid()) : "Guest");
    }

    /**
     * Map of the category name and the UID string, which is "Guest" when there is no address book
     * document.
     */
    public static void logCategoryClick(Context context, String category_name) {
        Map map = new HashMap<String, String>();
        map.put("category_name",category_name);//category名字
        map.put("UID", AppApplication.getInstance(context).getAddressBookDoc() !=null ?(""+AppApplication.getInstance(context).getAddressBookDoc().getCurrentUid()) : "Guest");
    }

    /**
     * Same entries as logCategoryClick: the category name and the UID string with its "Guest"
     * fallback.
     */
    public static void logCategoryView(Context context, String category_name) {
        Map map = new HashMap<String, String>();
        map.put("category_name",category_name);//category名字
        map.put("UID", AppApplication.getInstance(context).getAddressBookDoc() !=null ?(""+AppApplication.getInstance(context).getAddressBookDoc().getCurrentUid()) : "Guest");
    }

    /**
     * Map of the enter type and the UID string, which is "Guest" when there is no address book
     * document.
     */
    public static void logEnterType(Context context, String enterType) {
        Map map = new HashMap<String, String>();
        map.put("enter_type", enterType);
        map.put("UID", AppApplication.getInstance(context).getAddressBookDoc() !=null ?(""+AppApplication.getInstance(context).getAddressBookDoc().getCurrentUid()) : "Guest");
    }

    /**
     * Map of enter type, page type, title and UID. Putting title after UID changes nothing, since
     * HashMap keeps no insertion order.
     */
    public static void logEnterPage(Context context, String enterType, String pageType, String title) {
        Map map = new HashMap<String, String>();
        map.put("enter_type", enterType);
        map.put("page_type",pageType);
        map.put("UID", AppApplication.getInstance(context).getAddressBookDoc() !=null ?(""+AppApplication.getInstance(context).getAddressBookDoc().getCurrentUid()) : "Guest");
        map.put("title",title);
    }

    /**
     * Map holding only the UID string, which is "Guest" when there is no address book document.
     */
    public static void logUidOnly(Context context) {
        Map map = new HashMap<String, String>();
        map.put("UID", AppApplication.getInstance(context).getAddressBookDoc() !=null ?(""+AppApplication.getInstance(context).getAddressBookDoc().getCurrentUid()) : "Guest");
    }

    /**
     * Map of the sort type and the UID string, with the same "Guest" fallback.
     */
    public static void logSortType(Context context, String sortType) {
        Map map = new HashMap<String, String>();
        map.put("sort_type", sortType);
        map.put("UID", AppApplication.getInstance(context).getAddressBookDoc() !=null ?(""+AppApplication.getInstance(context).getAddressBookDoc().getCurrentUid()) : "Guest");
    }

    /**
     * Unlike the other map builders, UID comes straight from the uid argument, with no "Guest"
     * fallback. The login method goes under the key method rather than logLoginResult's
     * login_method.
     */
    public static void logLoginMap(Context context, String account, String method, String isSuccess, String failReason, String uid) {
        Map map = new HashMap<String, String>();
        map.put("account", account);
        map.put("method", method);
        map.put("is_success", isSuccess);
        map.put("fail_reason", failReason);
        map.put("UID", uid);
    }
}
