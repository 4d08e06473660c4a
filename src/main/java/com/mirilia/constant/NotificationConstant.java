/*
 * Pairs notification type strings with int codes, adds a second numbering of *_TAG ints, and names
 * two broadcast actions. Codes mostly fall between 0 and 30, with a few in the hundreds, while
 * tags range from two-digit to eight-digit values. Some ints repeat across the groups, so an int
 * alone may not identify its constant.
 */
package com.mirilia.constant;

public interface NotificationConstant {

    //下拉的type
    String FRIEND_NOTICE_TYPE = "friendNotice";
    String FRIEND_APPLY_TYPE = "friendApply";
    String FRIEND_ATFEED_TYPE = "atFeed";
    String FRIEND_COMMENTMYFEED_TYPE = "commentMyFeed";
    String FRIEND_COMMENTMYCOMMENT_TYPE = "commentMyComment";
    String FRIEND_RECOMMENDREGISTER_TYPE = "recommendRegister";
    String FRIEND_NEWFEED_TYPE = "newFeed";
    String FRIEND_NEWCOMMENT_TYPE = "newComment";
    String FRIEND_EXPRESSION_TYPE = "newpraise";
    String FOCUSFRIEND_TYPE = "watching";

    String ACTION_HAS_NEW_FEED = "com.mirilia.notification.hasnewfeed";
    String INTENT_FILTER_FRIEND_OFFLINE_MESSAGE = "android.intent.action.friend_offline_message";


    int FRIEND_NOTICE = 1;//我的->好友消息界面
    int FRIEND_NOTICE_LIST = 10;//我的->好友消息界面
    int FRIEND_APPLY = 0;//好友->我的好友->新的朋友
    int FRIEND_RECOMMEND = 2;//我的->好友消息界面
    int FRIEND_ATFEED = 3;//好友->消息中心-@我的页面
    int FRIEND_COMMENTMYFEED = 4;//好友->消息中心-@我的页面
    int FRIEND_COMMENTMYCOMMENT = 5;//好友->消息中心-@我的页面
    int FRIEND_OFFLINE_MESSAGE = 11;
    int FRIEND_RECOMMENDREGISTER = 9;//其他好友加入时候接到的新的推荐提示

    int FOCUSFRIEND = 17;
    int FOCUSFRIEND_MODUL = 18;
    int FOCUSFRIEND_MODUL_TAG = 19;

    int FRIEND_NEWFEED = 12;//定制提示数  新消息
    int FRIEND_NEWCOMMENT = 14;//定制提示数  新消息
    int FRIEND_NEWEXPRESSION = 16;//新消息提醒 标签页面的消息小红点显示
    int NEWFEED_MODUL = 13;//定制提示数  新消息
    int NEWCOMMENT_MODUL = 15;//定制提示数  新消息
    int MESSAGE_MODUL = 7;
    int FEED_MODUL = 6;
    int ADDRESSBOOK_MODUL = 8;
    int APK_UPDATE = 21;
    int GET_SERVER_CODE = 22;
    int SEND_FEED = 20;

    int EVENT_NOTICE = 25;


    /**
     * 19 and 20 here equal FOCUSFRIEND_MODUL_TAG and SEND_FEED, so one switch over these ints
     * cannot list both names as case labels.
     */
    int THREE_DAY_NOT_SEET_FEED = 19;
    int THREE_DAY_NOT_SEET_FEED_TAG = 20;

    int FRIEND_NOTICE_TAG = 1000001;//好友->好友消息界面
    /**
     * This tag has eight digits, while the friend tags from 1000000 to 1000009 have seven, so the
     * two runs never collide.
     */
    int FRIEND_NOTICE_LIST_TAG = 10000011;

    int COMMON_NOTICE_TAG = 10000012;


    int FRIEND_APPLY_TAG = 1000000;//好友标签消息（新朋友消息提醒）
    int FRIEND_RECOMMENDREGISTER_TAG = 1000002;
    int FRIEND_ATFEED_TAG = 1000003;//好友->@我的消息界面
    int FRIEND_COMMENTMYFEED_TAG = 1000004;//好友->评论我的界面
    int FRIEND_COMMENTMYCOMMENT_TAG = 1000005;//好友消息标签（@评论我的界面）
    int FRIEND_OFFLINE_MESSAGE_TAG = 1000006;
    int FRIEND_MESSAGE_MODUL_TAG = 1000007;
    int FRIEND_ADDRESSBOOK_MODUL_TAG = 1000008;
    int FRIEND_FEED_MODUL_TAG = 1000009;
    /**
     * These tags drop to 10 through 14, the same values as codes such as FRIEND_NOTICE_LIST (10)
     * and NEWFEED_MODUL (13).
     */
    int FRIEND_NEWFEED_TAG = 10;
    int NEWFEED_MODUL_TAG = 11;
    int FRIEND_NEWCOMMENT_TAG = 12;
    int NEWCOMMENT_MODUL_TAG = 13;
    int FRIEND_NEWEXPRESSION_TAG = 14;
    /**
     * 18 is also the value of FOCUSFRIEND_MODUL.
     */
    int FOCUSFRIEND_TAG= 18;

    int ORDER_NOTICE = 24;
    int ORDER_NOTICE_TAG = 10000014;
    String ORDER_NOTICE_TYPE = "order";
    /**
     * ORDER_REFERRAL_TYPE and ORDER_EVENT_TYPE have no int code beside them; only ORDER_NOTICE
     * (24) does.
     */
    String ORDER_REFERRAL_TYPE = "referral";
    String ORDER_EVENT_TYPE="coupon";

    String RECHARGE_NOTICE_TYPE="recharge";

    int NOTIFY_AD_URL = 23;
    String NOTIFY_TYPE_ADURL = "adv_url";
    int NOTIFY_TYPE_ADURL_TAG = 10000013;

    String NOTIFY_DEFAULT_TYPE = "default";
    int NOTIFY_DEFAULT = 27;


    String NOTIFY_GETCOUPON_TYPE = "getcoupon";
    int NOTIFY_GETCOUPON = 26;


    String NOTIFY_BANNBER_TYPE = "banner";
    int NOTIFY_BANNBER = 28;


    String NOTIFY_TYPE_IPOINTS = "ipoints";
    /**
     * 400, 300 and 900 stand apart from the 0 to 30 range of the other codes.
     */
    int NOTIFY_IPOINTS = 400;


    String NOTIFY_TYPE_PAYLATER = "paylater";
    int NOTIFY_PAYLATER = 300;


    String NOTIFY_TYPE_PAYLATER_DATE = "paylater_date";
    int NOTIFY_PAYLATER_DATE = 900;

    String NOTIFY_TYPE_TRANSFER = "transfer";
    int NOTIFY_TRASFER=29;


    String NOTIFY_TYPE_WITHDRAW = "deposit";
    int NOTIFY_WITHDRAW=30;


    String NOTIFY_TYPE_IPOINT = "ipoint_rate";
    /**
     * A String holding 1, not an int like the codes above, so compare it with equals, not ==.
     */
    String notifyIpointRate = "1";

}
