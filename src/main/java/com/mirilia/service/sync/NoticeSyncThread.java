/*
 * Pulls the notification list for the current user, stores each notice locally and hands the batch
 * to a listener. syncNotices claims the shared J queue only when it is empty and timesTamp is
 * newer than the stored notification time, so a time already synced is not fetched again. After a
 * successful fetch, each notice's type string picks a numeric type code, a count key and sometimes
 * a feed id parsed from its note. addNotice then builds the DBNotice, collects it and usually
 * inserts it. Finally the listener gets the collected notices and counts, timesTamp becomes the
 * stored time, and the marker is polled off.
 */
package com.mirilia.service.sync;

import android.content.Context;

import com.mirilia.constant.CSConstants;
import com.mirilia.model.contacts.Notice;
import com.mirilia.model.contacts.ServicePushTimesTamp;
import com.mirilia.model.feed.Feed;
import com.mirilia.model.jsonentity.NoticeList;
import com.mirilia.provider.DBNotice;
import com.mirilia.provider.DBServicePushTimesTamp;
import com.mirilia.provider.NoticeDao;
import com.mirilia.provider.ServicePushTimesTampDBService;
import com.mirilia.service.NotificationService;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.webservice.CommentWebService;
import com.mirilia.webservice.ContactWebService;
import com.mirilia.webservice.FeedWebService;
import com.mirilia.webservice.task.AddressBookDoc;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeSyncThread extends Thread {
    /**
     * Compared with the stored notification time to decide whether to fetch, passed to
     * getNotificationList, and saved as the new stored time after a successful fetch.
     */
    private long timesTamp;
    private NoticeList noticeListResult;
    private Context context;
    private AddressBookDoc addressBookDoc;
    private NoticeDao noticeDb;
    private ServicePushTimesTampDBService timesTampDb;
    /**
     * Both vectors are replaced at the start of every syncNotices call, so a listener only ever
     * receives the notices built in that call.
     */
    private Vector<Notice> notices = null;
    private Vector<DBNotice> dbNotices = null;
    /**
     * Last DBNotice built by addNotice; each call overwrites it.
     */
    private DBNotice lastNotice;
    /**
     * May be null; then no callback happens, but notices are still stored and the stored time
     * still advances.
     */
    private NotificationService.NoticeCallback notificationListener;

    /**
     * Only keeps its arguments; the notice store and the time database are looked up inside
     * syncNotices for whatever uid is current at that moment.
     */
    public NoticeSyncThread(long timesTamp,
                            NotificationService.NoticeCallback listener,
                            AddressBookDoc addressBookDoc, Context context) {

        this.timesTamp = timesTamp;
        this.notificationListener = listener;
        this.addressBookDoc = addressBookDoc;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            syncNotices();
        } catch (Exception e) {
            // Any exception, such as a failed parse partway through the batch, lands here. Notices
            // inserted before it stay in the database, the stored time is not advanced, key 5 gets
            // 0 if empty, and this poll frees the queue claimed earlier.
            if (!addressBookDoc.getUidMap().containsKey(5)) {
                addressBookDoc.getUidMap().put(5, 0);
            }
            addressBookDoc.getIntQueueJ().poll();
            e.printStackTrace();
        }
    }

    /**
     * Synchronized on this instance only; exclusion between separate threads comes from the queue
     * claim below.
     */
    public synchronized void syncNotices() { // synch notice

        notices = new Vector<Notice>();
        dbNotices = new Vector<DBNotice>();

        // True when a notification time is already stored; without one, any timesTamp passes the
        // time part of the claim check.
        boolean hasNotificaitonCTime = false;
        if (addressBookDoc != null &&
                addressBookDoc.getFriendTimesTamp()!=null) {
            hasNotificaitonCTime = true;
            LogHelper.logDebug("notificationSynch", "addressBookDoc.getSynchNotificationListQueue().size() = " +
                    addressBookDoc.getIntQueueJ().size()
                    + "\n timesTamp = " + timesTamp
                    + "\n addressBookDoc.getCurrentServicePushTimesTamp().getNotificaitonCTime()= " +
                    addressBookDoc.getFriendTimesTamp().getNotificaitonCTime());
        }

        LogHelper.logDebug("notificationSynch","hasNotificaitonCTime= "+hasNotificaitonCTime);
        boolean claimed;
        // The emptiness check and the offer share one lock on the queue, so two threads cannot
        // both see it empty. Example: stored time 1000 and timesTamp 1000 gives no claim, 1001
        // claims; with no stored time only the queue must be empty.
        synchronized (addressBookDoc.getIntQueueJ()) {
            claimed = addressBookDoc.getIntQueueJ().size() == 0
                    && ( !hasNotificaitonCTime ||

                    timesTamp > addressBookDoc
                    .getFriendTimesTamp().getNotificaitonCTime() );
            if (claimed) {
                // 获取数据
                addressBookDoc.getIntQueueJ().offer(0);
            }
        }
        if (claimed) {
            // A total of 1 is the success signal. For any other total the loop, callback and time
            // update are all skipped, so the same timesTamp can claim again on a later call.
            noticeListResult = ContactWebService.getNotificationList(addressBookDoc.getCurrentUid(), timesTamp);

            if (noticeListResult.getTotal() == 1) {
                // Counts notices per type key for the listener; several types share one key and
                // some types are never counted.
                Map<String, Integer> noticeMap = new HashMap<String, Integer>();
                // Looked up once per successful fetch and used by the branches and by addNotice.
                noticeDb = NoticeDao.getInstance(addressBookDoc.getCurrentUid(),context);

                // From here notices is the server list, replacing the empty vector made at the
                // start.
                notices = noticeListResult.getNotices();

                // An empty list skips the loop and the callback, but the stored time below still
                // advances.
                LogHelper.logDebug("free", "notifications     getNotificationListResult "
                        + notices.size());                for (int i = 0; i < notices.size(); i++) {
                    // createTime is the local clock at processing time, not a server time, plus the
                    // notice's place in the batch: it is the notice's row id, so two notices of one
                    // millisecond keep two rows. The two static fields are overwritten on every
                    // pass, so after the loop they describe the last notice, including one with a
                    // null or unknown type.
                    Notice notice = notices.elementAt(i);
                    long createTime = System.currentTimeMillis() + i;
                    CSConstants.lastNoticeTime = createTime;
                    CSConstants.lastNoticeType = notice.getType();

                    // Each notice takes at most one branch, matched case-insensitively on its
                    // type. A null or unmatched type adds nothing to the map or to dbNotices,
                    // though it has already set the two static fields above.
                    if (notice.getType() != null) {
                        // atFeed: runs clearCommentNotices, counts under atFeed, takes the feed id
                        // from the feed parsed out of the notice, and stores type 3.
                        if (notice.getType().equalsIgnoreCase("atFeed")) {
                            LogHelper.logDebug("free",
                                    "FRIEND_ATFEED_TYPE ");
                            noticeDb.clearCommentNotices();
                            if (noticeMap.containsKey("atFeed")) {
                                // Counter pattern used by every counted branch: read, add one,
                                // replace. Three atFeed notices in one batch leave atFeed mapped
                                // to 3.
                                Integer atFeed_Count = noticeMap.get("atFeed").intValue();
                                atFeed_Count++;
                                noticeMap.remove("atFeed");
                                noticeMap.put("atFeed", atFeed_Count);
                            } else
                                noticeMap.put("atFeed", 1);

                            Feed f = FeedWebService
                                    .parseFeedFromNotice(notice);
                            // After the loop lastNoticeFeedId holds whatever the last notice that
                            // set it wrote. The getcoupon, default, banner, deposit and transfer
                            // branches leave it as it was.
                            CSConstants.lastNoticeFeedId = f.getFeedId();
                            addNotice(i, createTime, notice, f.getFeedId(),
                                    "", 3, 0, 0, true);
                        } else if (notice.getType().equalsIgnoreCase(
                                "commentMyFeed")) {
                            // commentMyFeed: clears comment notices, counts under its own key and
                            // stores type 4.
                            LogHelper.logDebug("free",
                                    "FRIEND_COMMENTMYFEED_TYPE ");
                            noticeDb.clearCommentNotices();
                            if (noticeMap.containsKey("commentMyFeed")) {
                                Integer commentMyFeed_Count = noticeMap
                                        .get("commentMyFeed").intValue();
                                commentMyFeed_Count++;
                                noticeMap.remove("commentMyFeed");
                                noticeMap.put("commentMyFeed", commentMyFeed_Count);
                            } else
                                noticeMap.put("commentMyFeed", 1);
                            // The note is parsed as a comment result and the id of its first feed
                            // is used; an empty feed list throws and ends the whole sync through
                            // run.
                            Feed f = CommentWebService
                                    .parseCommentResult(notice.getNote()).getFeedList()
                                    .get(0);
                            CSConstants.lastNoticeFeedId = f.getFeedId();
                            addNotice(i, createTime, notice, f.getFeedId(),
                                    "", 4, 0, 0, true);
                        } else if (notice.getType().equalsIgnoreCase(
                                "commentMyComment")) {
                            // commentMyComment: clears comment notices and parses no feed, so its
                            // feed id is 0; type 5.
                            LogHelper.logDebug("free",
                                    "FRIEND_COMMENTMYCOMMENT_TYPE ");
                            noticeDb.clearCommentNotices();
                            if (noticeMap.containsKey("commentMyComment")) {
                                Integer commentMyComment_Count = noticeMap
                                        .get("commentMyComment").intValue();
                                commentMyComment_Count++;
                                noticeMap.remove("commentMyComment");
                                noticeMap.put("commentMyComment",
                                        commentMyComment_Count);
                            } else
                                noticeMap.put("commentMyComment", 1);
                            addNotice(i, createTime, notice, 0, "", 5, 0, 0,
                                    true);
                            CSConstants.lastNoticeFeedId = 0;
                        } else if (notice.getType().equalsIgnoreCase(
                                "friendApply")) {
                            // friendApply does not run clearCommentNotices; feed id 0, type 0.
                            LogHelper.logDebug("free", "FRIEND_APPLY_TYPE ");
                            if (noticeMap.containsKey("friendApply")) {
                                Integer friendApply_Count = noticeMap
                                        .get("friendApply").intValue();
                                friendApply_Count++;
                                noticeMap.remove("friendApply");
                                noticeMap.put("friendApply", friendApply_Count);
                            } else
                                noticeMap.put("friendApply", 1);
                            addNotice(i, createTime, notice, 0, "", 0, 0, 0,
                                    true);
                            CSConstants.lastNoticeFeedId = 0;
                        } else if (notice.getType().equalsIgnoreCase(
                                "friendNotice")) {
                            // friendNotice: clears comment notices, feed id 0, type 1.
                            LogHelper.logDebug("free", "FRIEND_NOTICE_TYPE ");
                            noticeDb.clearCommentNotices();
                            if (noticeMap.containsKey("friendNotice")) {
                                Integer friendNotice_Count = noticeMap
                                        .get("friendNotice").intValue();
                                friendNotice_Count++;
                                noticeMap.remove("friendNotice");
                                noticeMap
                                        .put("friendNotice", friendNotice_Count);
                            } else
                                noticeMap.put("friendNotice", 1);
                            addNotice(i, createTime, notice, 0, "", 1, 0, 0,
                                    true);
                            CSConstants.lastNoticeFeedId = 0;

                        } else if (notice.getType().equalsIgnoreCase(
                                "recommendRegister")) {
                            // recommendRegister: no clearing, feed id 0, type 2.
                            LogHelper.logDebug("FRIEND_EXPRESSION_TYPE",
                                    "FRIEND_RECOMMENDREGISTER_TYPE ");
                            if (noticeMap.containsKey("recommendRegister")) {
                                Integer recommendRegister_Count = noticeMap
                                        .get("recommendRegister").intValue();
                                recommendRegister_Count++;
                                noticeMap.remove("recommendRegister");
                                noticeMap.put("recommendRegister", recommendRegister_Count);
                            } else
                                noticeMap.put("recommendRegister", 1);
                            addNotice(i, createTime, notice, 0, "", 2, 0, 0,
                                    true);
                            CSConstants.lastNoticeFeedId = 0;
                        }  else if (notice.getType().equalsIgnoreCase(
                                "newFeed")) {
                            // newFeed is the only branch that calls deleteNewFeedNotices instead
                            // of clearCommentNotices. Its feed id comes from the feed parsed out
                            // of the notice; type 12.
                            LogHelper.logDebug("FRIEND_EXPRESSION_TYPE",
                                    "FRIEND_NEWFEED_TYPE ");
                            noticeDb.deleteNewFeedNotices();
                            if (noticeMap.containsKey("newFeed")) {
                                Integer friendNewFeed_Count = noticeMap
                                        .get("newFeed").intValue();
                                friendNewFeed_Count++;
                                noticeMap.remove("newFeed");
                                noticeMap.put("newFeed", friendNewFeed_Count);
                            } else
                                noticeMap.put("newFeed", 1);
                            Feed f = FeedWebService
                                    .parseFeedFromNotice(notice);
                            CSConstants.lastNoticeFeedId = f.getFeedId();
                            addNotice(i, createTime, notice, f.getFeedId(), "", 12, 0, 0, true);
                        } else if (notice.getType().equalsIgnoreCase(
                                "newComment")) {
                            // newComment: clears comment notices and takes the first feed of the
                            // parsed comment result, as commentMyFeed does; type 14.
                            LogHelper.logDebug("FRIEND_EXPRESSION_TYPE",
                                    "FRIEND_NEWCOMMENT_TYPE ");
                            noticeDb.clearCommentNotices();
                            if (noticeMap.containsKey("newComment")) {
                                Integer friendNewComment_Count = noticeMap.get("newComment").intValue();
                                friendNewComment_Count++;
                                noticeMap.remove("newComment");
                                noticeMap.put("newComment", friendNewComment_Count);
                            } else
                                noticeMap.put("newComment", 1);

                            Feed f = CommentWebService
                                    .parseCommentResult(notice.getNote()).getFeedList()
                                    .get(0);
                            CSConstants.lastNoticeFeedId = f.getFeedId();
                            addNotice(i, createTime, notice, f.getFeedId(), "", 14, 0, 0, true);
                        } else if (notice.getType().equalsIgnoreCase(
                                "newpraise")) {
                            // newpraise: the note is parsed directly into a single feed rather
                            // than a comment result; type 16.
                            LogHelper.logDebug("FRIEND_EXPRESSION_TYPE",
                                    "FRIEND_EXPRESSION_TYPE ");
                            noticeDb.clearCommentNotices();
                            if (noticeMap.containsKey("newpraise")) {
                                Integer friendNewpraise_Count = noticeMap.get("newpraise").intValue();
                                friendNewpraise_Count++;
                                noticeMap.remove("newpraise");
                                noticeMap.put("newpraise", friendNewpraise_Count);
                            } else
                                noticeMap.put("newpraise", 1);
                            LogHelper.logDebug("FRIEND_EXPRESSION_TYPE", "notice is " + notice);
                            Feed f = CommentWebService
                                    .parseFeed(notice.getNote());
                            CSConstants.lastNoticeFeedId = f.getFeedId();
                            addNotice(i, createTime, notice, f.getFeedId(), "", 16, 0, 0, true);
                        }  else if (notice.getType().equalsIgnoreCase(
                                "watching")) {
                            // watching: clears comment notices, counts under its own key, feed id
                            // 0, type 17.
                            LogHelper.logDebug("free",
                                    "FOCUSFRIEND_TYPE ");
                            noticeDb.clearCommentNotices();
                            if (noticeMap.containsKey("watching")) {
                                Integer FollowingFriend_Count = noticeMap
                                        .get("watching").intValue();
                                FollowingFriend_Count++;
                                noticeMap.remove("watching");
                                noticeMap.put("watching", FollowingFriend_Count);
                            } else
                                noticeMap.put("watching", 1);

                            LogHelper.logDebug("feee", "FOCUSFRIEND_TYPE notice is " + notice);

                            CSConstants.lastNoticeFeedId = 0;
                            addNotice(i, createTime, notice, 0, "", 17, 0, 0, true);
                        }else if (notice.getType().equalsIgnoreCase(
                                "adv_url")) {
                            // adv_url: clears comment notices, feed id 0, type 23.
                            LogHelper.logDebug("free",
                                    "NOTIFY_AD_URL ");
                            noticeDb.clearCommentNotices();
                            if (noticeMap.containsKey("adv_url")) {
                                Integer adv_url_Count = noticeMap
                                        .get("adv_url").intValue();
                                adv_url_Count++;
                                noticeMap.remove("adv_url");
                                noticeMap.put("adv_url", adv_url_Count);
                            } else
                                noticeMap.put("adv_url", 1);

                            LogHelper.logDebug("feee", "NOTIFY_AD_URL notice is " + notice);

                            CSConstants.lastNoticeFeedId = 0;
                            addNotice(i, createTime, notice, 0, "", 23, 0, 0, true);

                        } else if (notice.getType().equalsIgnoreCase(
                                "order") || notice.getType().equalsIgnoreCase(
                                "recharge") || notice.getType().equalsIgnoreCase(
                                "referral")) {
                            // order, recharge and referral share one branch and the count key
                            // order. For example, one order and two recharge notices leave order
                            // mapped to 3, all stored as type 24.
                            LogHelper.logDebug("free",
                                    "ORDER_NOTICE_TYPE ");
                            if (noticeMap.containsKey("order")) {
                                Integer orderFriend_Count = noticeMap
                                        .get("order").intValue();
                                orderFriend_Count++;
                                noticeMap.remove("order");
                                noticeMap.put("order", orderFriend_Count);
                            } else
                                noticeMap.put("order", 1);

                            LogHelper.logDebug("feee", "ORDER_NOTICE_TYPE notice is " + notice);

                            CSConstants.lastNoticeFeedId = 0;
                            addNotice(i, createTime, notice, 0, "", 24, 0, 0, true);
                        } else if (notice.getType().equalsIgnoreCase(
                                "paylater")) {
                            // paylater is not counted in the map. If the note is not valid JSON,
                            // the type stays 0, the same code friendApply uses.
                            int noticeType = 0;
                            try {
                                JSONObject payLaterJson = new JSONObject(notice.getNote());
                                // A status of 99 gives 900; any other status gives 300, and a
                                // missing status does too, since optInt returns 0.
                                noticeType = payLaterJson.optInt("status") == 99 ? 900 : 300;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            LogHelper.logDebug("feee", "ORDER_NOTICE_TYPE notice is " + notice);

                            CSConstants.lastNoticeFeedId = 0;
                            addNotice(i, createTime, notice, 0, "", noticeType, 0, 0, true);
                        } else if (notice.getType().equalsIgnoreCase(
                                "ipoints"))  {

                            // ipoints, paylater_date and coupon are stored and collected but never
                            // counted, so the listener gets them without a map entry. ipoints uses
                            // type 400.
                            CSConstants.lastNoticeFeedId = 0;
                            addNotice(i, createTime, notice, 0, "", 400, 0, 0, true);
                        } else if (notice.getType().equalsIgnoreCase(
                                "paylater_date"))  {

                            // paylater_date shares type 900 with a paylater note whose status is
                            // 99.
                            CSConstants.lastNoticeFeedId = 0;
                            addNotice(i, createTime, notice, 0, "", 900, 0, 0, true);
                        }  else if (notice.getType().equalsIgnoreCase(
                                "coupon")) {

                            // coupon: type 25, feed id reset to 0.
                            LogHelper.logDebug("feee", "EVENT_NOTICE notice is " + notice);

                            CSConstants.lastNoticeFeedId = 0;
                            addNotice(i, createTime, notice, 0, "", 25, 0, 0, true);
                        } else if (notice.getType().equalsIgnoreCase(
                                "getcoupon")) {

                            // getcoupon, default and banner are counted and collected for the
                            // listener, but isInsert is false, so they never reach the database.
                            // getcoupon is type 26.
                            if (noticeMap.containsKey("getcoupon")) {
                                Integer orderFriend_Count = noticeMap.get("getcoupon").intValue();
                                orderFriend_Count++;
                                noticeMap.remove("getcoupon");
                                noticeMap.put("getcoupon", orderFriend_Count);
                            } else
                                noticeMap.put("getcoupon", 1);

                            LogHelper.logDebug("feee", "NOTIFY_GETCOUPON_TYPE notice is " + notice);

                            addNotice(i, createTime, notice, 0, "", 26, 0, 0, false);
                        } else if (notice.getType().equalsIgnoreCase(
                                "default")) {

                            // default: counted under its own key, type 27, not inserted.
                            if (noticeMap.containsKey("default")) {
                                Integer orderFriend_Count = noticeMap.get("default").intValue();
                                orderFriend_Count++;
                                noticeMap.remove("default");
                                noticeMap.put("default", orderFriend_Count);
                            } else
                                noticeMap.put("default", 1);

                            LogHelper.logDebug("feee", "NOTIFY_DEFAULT_TYPE notice is " + notice);

                            addNotice(i, createTime, notice, 0, "", 27, 0, 0, false);
                        } else if (notice.getType().equalsIgnoreCase(
                                "banner")) {

                            // banner: counted under its own key, type 28, not inserted.
                            if (noticeMap.containsKey("banner")) {
                                Integer orderFriend_Count = noticeMap.get("banner").intValue();
                                orderFriend_Count++;
                                noticeMap.remove("banner");
                                noticeMap.put("banner", orderFriend_Count);
                            } else
                                noticeMap.put("banner", 1);

                            LogHelper.logDebug("feee", "NOTIFY_BANNBER_TYPE notice is " + notice);

                            addNotice(i, createTime, notice, 0, "", 28, 0, 0, false);
                        } else if (notice.getType().equalsIgnoreCase(
                                "deposit")) /*NOTIFY_WITHDRAW*/ {

                            // deposit: counted under its own key, stored and inserted as type 30.
                            if (noticeMap.containsKey("deposit")) {
                                Integer orderFriend_Count = noticeMap.get("deposit").intValue();
                                orderFriend_Count++;
                                noticeMap.remove("deposit");
                                noticeMap.put("deposit", orderFriend_Count);
                            } else
                                noticeMap.put("deposit", 1);

                            LogHelper.logDebug("feee", "NOTIFY_WITHDRAW notice is " + notice);

                            addNotice(i, createTime, notice, 0, "", 30, 0, 0, true);
                        } else if (notice.getType().equalsIgnoreCase(
                                "transfer")) /*NOTIFY_TRANSFER*/ {

                            // transfer: counted under its own key, stored and inserted as type 29.
                            if (noticeMap.containsKey("transfer")) {
                                Integer orderFriend_Count = noticeMap.get("transfer").intValue();
                                orderFriend_Count++;
                                noticeMap.remove("transfer");
                                noticeMap.put("transfer", orderFriend_Count);
                            } else
                                noticeMap.put("transfer", 1);

                            LogHelper.logDebug("feee", "NOTIFY_TRASFER notice is " + notice);

                            addNotice(i, createTime, notice, 0, "", 29, 0, 0, true);
                        }
                    }
                }


                LogHelper.logDebug("free", "notificationListener notifications.size() " + notices.size());
                LogHelper.logDebug("free", "notificationListener  " + notificationListener);
                // The size test reads the fetched list, not dbNotices. A batch made only of
                // unknown types therefore still fires the callback, with an empty notice vector
                // and an empty map.
                if (notificationListener != null
                        && notices.size() != 0) {
                    // Runs only together with the callback; with no listener the address book is
                    // not told of the change.
                    addressBookDoc.notifyDataChanged();
                    notificationListener.onNotices(dbNotices, noticeMap);
                }

                // The in-memory time object is created on first use. Its notification time is then
                // set to timesTamp and the whole object is saved, so the next claim compares
                // against this value.
                if (addressBookDoc.getFriendTimesTamp() == null)
                    addressBookDoc
                            .setFriendTimesTamp(new ServicePushTimesTamp());
                addressBookDoc.getFriendTimesTamp().setNotificaitonCTime(
                        timesTamp);
                timesTampDb = ServicePushTimesTampDBService.getInstance(
                        addressBookDoc.getCurrentUid(),
                        context);
                DBServicePushTimesTamp dbPushTime = new DBServicePushTimesTamp(
                        0, addressBookDoc.getFriendTimesTamp());
                timesTampDb.savePushTimes(dbPushTime);

            }
            // Releases the claim whether or not the fetch succeeded; only an escaping exception
            // skips it, and run polls instead.
            addressBookDoc.getIntQueueJ().poll();
        }

        // Put only if absent, so whichever outcome is recorded first for key 5 stays.
        if (!addressBookDoc.getUidMap().containsKey(5)) {
            addressBookDoc.getUidMap().put(5, 1);
        }

    }

    /**
     * Builds a DBNotice, appends it to dbNotices and, when isInsert is true, writes it through
     * noticeDb; a null notice is skipped without effect.
     */
    private void addNotice(int i, long createTime, Notice notice, long notefeedId,
                           String string, int type, int isRead, int state, boolean isInsert) {
        if (notice != null) {
            // isStranger is 1 when the sender's uid matches no address-book contact, else 0.
            // fromUid is parsed as a long here and as an int below. A null or non-numeric uid, or
            // one beyond the int range, throws NumberFormatException and ends the sync through
            // run.
            int isStranger = (addressBookDoc
                    .getContactByUid(Long.parseLong(notice.getFromUid())) == null) ? 1 : 0;
            lastNotice = new DBNotice(createTime, notice, notefeedId, string,
                    type, isRead, 0, Integer.parseInt(notice.getFromUid()), isStranger);
            // skipped notices would leave gaps, so append instead of inserting at the loop index
            dbNotices.add(lastNotice);
            // The listener gets every built notice, but only those with isInsert true are stored,
            // so the two sets can differ.
            if(isInsert) noticeDb.insert(lastNotice);
        }
    }
}
