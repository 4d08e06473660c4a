package com.mirilia.constant;

import com.mirilia.model.Account;
import com.mirilia.model.contacts.Contact;
import com.mirilia.model.pay.CardBean;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Process-wide state of the client: the signed-in user and session, the request head values
 * (JsonCommandBuilder.putCommonHead writes versionCode, sessionId and defaultLanguage), screen size
 * and flags that screens leave for each other. Mutable statics, set at start-up and sign-in.
 */
public class CSConstants {

    /** Signed-in user; null until sign-in or after logout */
    public static Contact contact;
    /** Account row loaded from the account table */
    public static Account account;
    /** Session id from LOGIN (SessionIdCode); "" before sign-in */
    public static String sessionId = "";
    /** App version code, sent as Version in every request head */
    public static int versionCode;
    /** Language sent in the request head, "en-US" style; AppApplication sets it from the locale */
    public static String defaultLanguage = "en-US";

    /** Screen size in pixels, set by the splash */
    public static int width;
    public static int height;

    /** Pending domain changes; the transports drop one entry after each successful reply */
    public static final Queue<String> changeDomainTaskQueue = new ConcurrentLinkedQueue<String>();

    /** Last notice seen by the notice sync */
    public static long lastNoticeTime;
    public static String lastNoticeType;
    public static long lastNoticeFeedId;
    /** Newest feed id shown in the feed lists */
    public static long maxFeedId;

    /** Country entries "name,code,mcc[#mcc...]" from R.array.mcc_items */
    public static String[] mccs;
    /** Mobile country codes that name no country */
    public static final String UNKNOWN_COUNTRY_CODE_0 = "000";
    public static final String UNKNOWN_COUNTRY_CODE_1 = "001";

    /** Server resource change time last synced; -1 when not known yet */
    public static long RESOURCE_CHANGE_TIME = -1;
    /** Resource type of the start picture (resource_info.type) */
    public static final int RESOURCE_TYPE_START_PIC = 1;
    /** Text type of a feed draft in FeedTextDbService */
    public static final int TEXT_TYPE_FEED = 1;
    /** Contact picker mode: registered users */
    public static final int REGISTER_USER = 1;
    /** Period of the comment clean-up timer, in ms */
    public static final long DELETE_COMMENT_PERIOD_TIME = 24 * 60 * 60 * 1000L;
    /** Log record action codes (LogFileHelper.writeBinaryRecord) */
    public static final int ACTION_1 = 1;
    public static final int ACTION_3 = 3;
    /** File length bounds in bytes for the image sample size (AppUtils.getSampleSizeForLength) */
    public static final long bsection0 = 300 * 1024L;
    public static final long bsection1 = 1024 * 1024L;
    public static final long bsection2 = 2 * 1024 * 1024L;
    public static final long bsection3 = 4 * 1024 * 1024L;

    /**
     * Function switches from SETUSERLOCATION's "Model": one character per function, '1' for on.
     * NEAYBY_PERMISSION is the position of the nearby-people switch.
     */
    public static String FUNCTION_PERMISSION;
    public static final int NEAYBY_PERMISSION = 0;

    public static boolean getFunction_Permission(int position) {
        return FUNCTION_PERMISSION != null && position < FUNCTION_PERMISSION.length()
                && FUNCTION_PERMISSION.charAt(position) == '1';
    }

    /** Sound switch, "1" on or "0" off */
    public static String SOUND_SWITCH_STATE = "1";
    /** Weibo settings from GETCONFIG */
    public static String WEIBOAPP_KEY;
    public static String APPSERRET;
    public static String FOCUS_WEIBO_ID;

    public static boolean exitSystem;
    public static boolean otherOnline;
    public static boolean isAppStart;
    public static boolean isRecommendArrived;
    public static boolean isCommentChanged;
    public static boolean isPraiseChanged;
    public static boolean isPublishFeed;
    public static boolean isSaveFeedPhoto;
    public static boolean isContactAvatar;
    public static boolean cameraSigle;
    /** Pictures picked for the comment being written */
    public static int picCount;
    /** System.nanoTime() when registration started */
    public static long reg_startime;

    /** Screen that sent the user to pay-later ("3" cashier, "4" me/messages, "6" home) */
    private static String goToPaylater;
    /** Card the pay-later steps continue with */
    private static CardBean cardBean;

    public static void setGoToPaylater(String from) {
        goToPaylater = from;
    }

    public static CardBean getCardBean() {
        return cardBean;
    }
}
