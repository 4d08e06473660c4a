/*
 * Keeps the signed-in user's data in sync in the background and turns server notices into system
 * notifications. A worker thread (ServiceThread) loops until CSConstants.exitSystem is set. Each
 * round it refreshes push timestamps and starts one sync task per data kind. One of these,
 * NoticeSyncThread, is given the NoticeCallback built in onCreate; that callback maps notice types
 * to NoticeHandler message codes, and the handler calls showNotification on the main thread.
 * Timers set up in onCreate refresh the session's activity time, upload a pending head picture and
 * check every three hours for a feed reminder. Shared state lives in addressBookDoc, uid and
 * static CSConstants fields, and onDestroy cancels the two field timers and unregisters the
 * location observer.
 */
package com.mirilia.service;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.application.MiriliaApplication;
import com.mirilia.callback.HttpUrlConnectionHelper;
import com.mirilia.constant.CSConstants;
import com.mirilia.model.Account;
import com.mirilia.model.contacts.Contact;
import com.mirilia.model.contacts.Notice;
import com.mirilia.model.contacts.ServicePushTimesTamp;
import com.mirilia.model.feed.Comment;
import com.mirilia.model.feed.Feed;
import com.mirilia.model.feed.FeedListData;
import com.mirilia.model.feed.UnSendFeedInfo;
import com.mirilia.model.feed.UploadFileInfo;
import com.mirilia.model.location.LocationPoint;
import com.mirilia.model.shop.MainBusiness;
import com.mirilia.provider.AccountDBService;
import com.mirilia.provider.ContactDbService;
import com.mirilia.provider.DBContact;
import com.mirilia.provider.DBNotice;
import com.mirilia.provider.DBServicePushTimesTamp;
import com.mirilia.provider.DBUnSendFeedInfo;
import com.mirilia.provider.HeadPicDbService;
import com.mirilia.provider.LocationDbService;
import com.mirilia.provider.NoticeDao;
import com.mirilia.provider.SendFeedTimeDBService;
import com.mirilia.provider.ServicePushTimesTampDBService;
import com.mirilia.provider.UnSendFeedDBService;
import com.mirilia.service.sync.BlockListSyncTask;
import com.mirilia.service.sync.ContactSyncThread;
import com.mirilia.service.sync.DomainSyncTask;
import com.mirilia.service.sync.LocationUploadThread;
import com.mirilia.service.sync.MessageConfigSyncTask;
import com.mirilia.service.sync.MessageSyncTask;
import com.mirilia.service.sync.NoticeSyncThread;
import com.mirilia.service.sync.ProfileSyncTask;
import com.mirilia.service.sync.UnreadFeedSyncTask;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.ContactNameHelper;
import com.mirilia.utils.ListUtils;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.app.AppStateUtils;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.log.LogObj;
import com.mirilia.utils.log.LogReporter;
import com.mirilia.utils.notification.ContactNotificationUtils;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.MainActivity;
import com.mirilia.views.activity.ResourceSyncThread;
import com.mirilia.views.activity.contacts.FriendsRequisitionActivity;
import com.mirilia.views.activity.feed.NoticeListActivity;
import com.mirilia.views.activity.message.OrderMessageNoticeActivity;
import com.mirilia.views.activity.shop.SpecialListActivity;
import com.mirilia.views.activity.shop.YelpCouponActivity;
import com.mirilia.views.web.WebViewActivity;
import com.mirilia.views.web.gold.TransactionsWebActivity;
import com.mirilia.webservice.CommentWebService;
import com.mirilia.webservice.ContactWebService;
import com.mirilia.webservice.FeedWebService;
import com.mirilia.webservice.task.AddressBookDoc;
import com.mirilia.webservice.task.FeedUploadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.json.JSONObject;

/**
 * Implementing LocationObserver lets onCreate register this service with the application, so
 * location fixes arrive at onLocation.
 */
public class NotificationService extends Service implements MiriliaApplication.LocationObserver {
    private static final String logTag = NotificationService.class.getSimpleName();
    /**
     * Ids of the per-comment notifications posted by case 14 of showNotification. Each new id is
     * the last one plus 10, starting at 10000012 when the list is empty. The field is static, so
     * the ids outlive a single service instance.
     */
    public static List<Integer> notificationIds = Collections.synchronizedList(new LinkedList<Integer>());
    /**
     * Running total that case 14's sibling case 13 adds each reported count to, so the summary
     * notification shows the sum across syncs. It is static, and this class never resets it.
     */
    public static int newFeedCount = 0;
    public static int pendingCount = 0;
    /**
     * Handed to cancelHandler as message 7 once SendFailedThread has resent at least one feed, so
     * the notification under this id is cleared two seconds later.
     */
    private final int notifyId = 3000001;
    /**
     * Length in milliseconds of one round in waitRounds; a wait of 15 rounds is 15 × 2000 = 30,000
     * ms.
     */
    private int sleepInterval = 2000;
    private NoticeCallback noticeCallback;
    /**
     * Taken from the application in onCreate and possibly null; several methods log and skip their
     * work when it is null.
     */
    private AddressBookDoc addressBookDoc = null;
    private NoticeHandler noticeHandler = new NoticeHandler();
    /**
     * Current user id, set in onCreate and again when ServiceThread starts. Session updates,
     * resends, photo sends and the head-picture lookup all read it. It stays 0 while
     * addressBookDoc is null.
     */
    private int uid;
    private NotificationManager notificationManager;
    /**
     * SendFailedThread clears this while it walks the unsent feeds and sets it back afterwards, so
     * a thread that checks it during that walk does no work.
     */
    private boolean canResend = true;
    /**
     * ServiceThread removes cleanupRunnable from this handler and nulls it once its loop exits.
     */
    private Handler mainHandler = new Handler();
    private Runnable delayedRunnable;
    private Handler delayHandler = new Handler();
    private Runnable cleanupRunnable;
    private AlertDialog dialog;
    private AlertDialog sendConfirmDialog;
    /**
     * Path of the newest gallery image. It is set by the MEDIA_WHAT message just before the
     * confirm dialog shows, and SendPhotoTask reads it when the user confirms.
     */
    private String imagePath;
    /**
     * Set by MediaObserver when it starts a CameraWatcher and cleared by that watcher when it
     * ends, so media changes during a watch start no second watcher.
     */
    private boolean photoSending;
    private MediaObserver mediaObserver;
    /**
     * Shared with CameraWatcher, which sets it to LOOP_ON whenever Camera.open throws. The newest
     * image is picked up only when the camera opens after having been busy.
     */
    private int cameraState = CameraWatcher.LOOP_OFF;
    /**
     * Created with the default constructor while the service is being set up, so it runs on the
     * main thread. It handles MEDIA_WHAT from CameraWatcher (offer to post a photo) and 19 from
     * scheduleCheck (three-day reminder).
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MediaObserver.MEDIA_WHAT:
                    Account account = AccountDBService.getInstance(AppApplication.getInstance(NotificationService.this)).getDefaultAccount();
                    // No prompt is shown unless a default account exists and has a non-empty
                    // email.
                    if (account == null || StringUtils.isEmpty(account.getEmail())) {
                        break;
                    }
                    imagePath = (String) msg.obj;
                    // The dialog is built on the first photo and reused afterwards; later photos
                    // only replace imagePath before it is shown again.
                    if (sendConfirmDialog == null) {
                        String confirm = getResources().getString(R.string.send_feed_comfirm);
                        String cancel = getResources().getString(R.string.str_common_cancel);
                        String ok = getResources().getString(R.string.comfirm_btn_ok);
                        AlertDialog.Builder buider = new AlertDialog.Builder(NotificationService.this).setTitle("Sample App").setMessage(confirm);
                        sendConfirmDialog = buider.create();
                        // As wired, the positive button carries the cancel label and only
                        // dismisses. The negative button carries the OK label, dismisses and
                        // starts SendPhotoTask, which reads imagePath.
                        sendConfirmDialog.setButton(AlertDialog.BUTTON_POSITIVE, cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        sendConfirmDialog.setButton(AlertDialog.BUTTON_NEGATIVE, ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                new SendPhotoTask().execute();
                            }
                        });
                    }
                    sendConfirmDialog.show();
                    break;

                // Reminder path: it replaces notification 20 with one that opens MainActivity
                // using the sendNewFeed filter, then stores now as the last send time, so the next
                // reminder needs another three days without a post.
                case 19:
                    notificationManager.cancel(20);
                    String tickertext = getResources().getString(R.string.notice_text);
                    String title = getResources().getString(R.string.notice_text);
                    Intent intent = new Intent(NotificationService.this, MainActivity.class);
                    intent.putExtra("noticetype", true);
                    intent.putExtra("filter", "android.intent.action.sendNewFeed");
                    String contentText = getResources().getString(R.string.three_day_not_sent_feed_notice);
                    PendingIntent pendingIntent = PendingIntent.getActivity(NotificationService.this, 19, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    Notification n = null;
                    // The notification is built only on Jelly Bean or later; on older versions n
                    // stays null and nothing is posted, but the send time below is still saved.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        n = buildNotification(title, tickertext, contentText, pendingIntent, R.drawable.ic_logo_commonui_notification, 0, true);
                    }
                    if (n != null) {
                        notificationManager.notify(20, n);
                    }
                    SendFeedTimeDBService db = SendFeedTimeDBService.getInstance(addressBookDoc.getCurrentUid(), NotificationService.this);
                    db.saveSendTime(addressBookDoc.getCurrentUid(), System.currentTimeMillis());

                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Message 7 carries a notification id as an Integer and cancels that notification.
     * SendFailedThread sends it with notifyId, and SendPhotoTask hands this handler to the upload
     * helper.
     */
    Handler cancelHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 7:
                    int notificationId = (Integer) msg.obj;
                    notificationManager.cancel(notificationId);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * The service is started rather than bound, so binding yields no interface.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    // Every three hours, reminds the user once no feed has been sent for three days
    public void scheduleCheck() {
        // This Timer is held only by this call, not in a field. The first check runs at once, then
        // every 3 × 60 × 60 × 1000 = 10,800,000 ms.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                if (addressBookDoc == null) {
                    return;
                }
                SendFeedTimeDBService db = SendFeedTimeDBService.getInstance(addressBookDoc.getCurrentUid(), NotificationService.this);
                long lastSendFeedTime = db.getSendTime(Integer.valueOf(addressBookDoc.getCurrentUid()));
                // A stored time of 0 means no send time is known yet, so now is saved and the
                // three-day count starts from here. Otherwise 259200000 ms (3 × 24 × 60 × 60 ×
                // 1000) is the threshold: with the last send at T, a check at T + 72 h posts
                // message 19 and one at T + 71 h does not.
                if (0 == lastSendFeedTime) {
                    db.saveSendTime(addressBookDoc.getCurrentUid(), System.currentTimeMillis());
                } else if (259200000L <= System.currentTimeMillis() - lastSendFeedTime) {
                    messageHandler.obtainMessage(19, 0).sendToTarget();
                }
            }

        }, 0, 3 * 60 * 60 * 1000);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // When no account is found, stopSelf is requested but the rest of onCreate still runs in
        // this call.
        Account a = AppUtils.loadAccount(this);
        if (a == null) {
            this.stopSelf();
        }
        addressBookDoc = AppApplication.getInstance(this).getAddressBookDoc();
        // onDestroy undoes this registration.
        AppApplication.getInstance(this).registerObserver(this);
        if (addressBookDoc != null) {
            uid = addressBookDoc.getCurrentUid();
        }

        notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        scheduleCheck();
        // Given to NoticeSyncThread in startSyncThreads together with the notices of one sync and
        // a count per type key. Each key becomes the message code m used by NoticeHandler and
        // showNotification. Posting through noticeHandler moves the display work onto the main
        // thread, whatever thread calls this.
        noticeCallback = new NoticeCallback() {
            @Override
            public void onNotices(Vector<DBNotice> dbnotices,
                                  Map<String, Integer> map) {
                DBNotice receiveNotice = null;
                int m = 0;
                // m is declared outside the loop, so a key with no case below keeps the code of
                // the previous entry (0 for the first).
                for (Map.Entry<String, Integer> entry : map.entrySet()) {
                    String key = entry.getKey();
                    Integer value = entry.getValue();
                    switch (key) {
                        case "friendApply":
                            m = 0;
                            break;
                        case "friendNotice":
                            m = 1;
                            break;
                        case "atFeed":
                            m = 3;
                            break;
                        case "commentMyFeed":
                            m = 4;
                            break;
                        case "commentMyComment":
                            m = 5;
                            break;
                        case "recommendRegister":
                            m = 9;
                            break;
                        case "newFeed":
                            m = 12;
                            break;
                        case "newComment":
                            m = 14;
                            break;
                        case "newpraise":
                            m = 16;
                            break;
                        case "watching":
                            m = 17;
                            break;
                        case "adv_url":
                            m = 23;
                            break;
                        case "getcoupon":
                            m = 26;
                            break;
                        case "order":
                            m = 24;
                            break;
                        case "default":
                            m = 27;
                            break;
                        case "banner":
                            m = 28;
                            break;
                        case "transfer":
                            m = 29;
                            break;
                        case "deposit":
                            m = 30;
                            break;
                        default:
                            break;
                    }
                    // A count of exactly 1 sends one message with one notice. The scan stops at
                    // the first notice of this type; if none matches, receiveNotice is left as the
                    // last notice in the vector, or null when the vector is empty. For example,
                    // commentMyFeed with count 1 becomes message 4.
                    if (value == 1) {
                        for (int i = 0; i < dbnotices.size(); i++) {
                            Notice notice = dbnotices.get(i).getNotice();
                            receiveNotice = dbnotices.get(i);
                            if (notice.getType().equals(key)) {
                                break;
                            }
                        }
                        android.os.Message msg = new android.os.Message();
                        msg.what = m;
                        msg.obj = receiveNotice;
                        noticeHandler.sendMessage(msg);
                    } else {
                        android.os.Message msg = new android.os.Message();
                        switch (key) {
                            case "atFeed":
                                msg.obj = value;
                                msg.what = 6;
                                noticeHandler.sendMessage(msg);
                                break;
                            case "commentMyFeed":
                                msg.obj = value;
                                msg.what = 6;
                                noticeHandler.sendMessage(msg);
                                break;
                            case "commentMyComment":
                                msg.obj = value;
                                msg.what = 6;
                                noticeHandler.sendMessage(msg);
                                break;
                            case "friendApply":
                                for (int i = 0; i < dbnotices.size(); i++) {
                                    Notice notice = dbnotices.get(i).getNotice();
                                    receiveNotice = dbnotices.get(i);
                                    if (notice.getType().equals(key)) {
                                        android.os.Message msg1 = new android.os.Message();
                                        msg1.obj = receiveNotice;
                                        msg1.what = m;
                                        noticeHandler.sendMessage(msg1);
                                    }
                                }
                                break;
                            case "friendNotice":
                                msg.obj = value;
                                msg.what = 10;
                                noticeHandler.sendMessage(msg);
                                break;
                            case "recommendRegister":
                                msg.obj = value;
                                msg.what = 7;
                                noticeHandler.sendMessage(msg);
                                break;
                            case "newFeed":
                                msg.obj = value;
                                msg.what = 13;
                                noticeHandler.sendMessage(msg);
                                break;
                            case "newComment":
                                // Takes the last notice in the vector whatever its type; with an
                                // empty vector, get(-1) throws IndexOutOfBoundsException.
                                msg.obj = dbnotices.get(dbnotices.size() - 1);
                                msg.what = 14;
                                noticeHandler.sendMessage(msg);
                                break;
                            case "newpraise":
                                msg.obj = dbnotices.get(dbnotices.size() - 1);
                                msg.what = 16;
                                noticeHandler.sendMessage(msg);
                                break;
                            case "watching":
                                msg.obj = value;
                                msg.what = 18;
                                noticeHandler.sendMessage(msg);
                                break;
                            default:
                                break;
                        }
                    }


                }
            }


        };

        // The sync loop runs on its own thread. If creating or starting that thread throws, the
        // catch starts a second one.
        try {
            new Thread(new ServiceThread()).start();
        } catch (Exception e) {
            new Thread(new ServiceThread()).start();
        }
        Contact c = null;
        if (addressBookDoc != null) {
            c = addressBookDoc.getCurrentContact();
        }
        // Created on the main thread with the current contact as it is at this moment. headPicTask
        // hands it to FeedUploadTask, and its message 1 applies the uploaded picture.
        headPicHandler = new HeadPicHandler(c);
        // sessionCheckTask runs on timer and headPicTask on picTimer. Each runs at once and then
        // every 1 × 60 × 1000 = 60,000 ms.
        timer.schedule(sessionCheckTask, 0, 1 * 60 * 1000);
        picTimer.schedule(headPicTask, 0, 1 * 60 * 1000);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service after it is killed. The start intent is not
        // read, so all setup happens in onCreate.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Only the field timers and their tasks are cancelled here. ServiceThread keeps looping
        // until CSConstants.exitSystem is set.
        if (timer != null) {
            timer.cancel();
        }
        if (sessionCheckTask != null) {
            sessionCheckTask.cancel();
        }
        if (delayHandler != null)
            delayHandler.removeCallbacks(delayedRunnable);
        if (picTimer != null) {
            picTimer.cancel();
        }
        if (headPicTask != null) {
            headPicTask.cancel();
        }
        AppApplication.getInstance(this).unregisterObserver(this);
        super.onDestroy();
    }

    /**
     * Builds and posts the notification for one notice type. size is the count used by summary
     * types, id is the notification to cancel before single-notice types post, and notice carries
     * the payload. Any exception, for example from note JSON missing a required key, is printed by
     * the catch at the end, and nothing further is shown.
     */
    public void showNotification(int type, int size, int id, DBNotice notice, String name) {
        // New-feed and @-feed notices are only shown for feeds newer than the last one seen
        if ((12 != type && 3 != type) || 0 == CSConstants.lastNoticeFeedId || CSConstants.lastNoticeFeedId > CSConstants.maxFeedId) {
            try {
                String tickertext;
                String contentText;
                String type3;
                String note;
                Intent intent;
                PendingIntent pendingIntent;
                Notification n;
                Log.e("type", "" + type);
                Log.i("jdoe", "" + type);
                boolean hasShow = false;
                switch (type) {
                    // Friend request: ContactNotificationUtils shows it, and n is set to null for
                    // the shared post at the end.
                    case 0:
                        tickertext = getResources().getString(R.string.notice_friend_apply_tickertext);
                        type3 = getResources().getString(R.string.notice_friend_apply_title);
                        contentText = String.format(getResources().getString(R.string.notice_friend_apply_content), String.valueOf(size));
                        ContactNotificationUtils.showFollowingNotification(notice, this);
                        this.sendBroadcast(new Intent("android.intent.action.noticecount"));
                        n = null;
                        break;

                    case 1:
                        tickertext = getResources().getString(R.string.notice_friend_notice_tickertext);
                        type3 = getResources().getString(R.string.notice_friend_notice_title);
                        // The content is the sender's display name followed directly by the notice
                        // note, with no separator.
                        contentText = getUserName2(notice.getNotice()) + notice.getNotice().getNote();
                        intent = new Intent(this, NoticeListActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        pendingIntent = PendingIntent.getActivity(this, 10, intent, 0);
                        n = buildNotification(tickertext, type3, contentText, pendingIntent, R.drawable.ic_logo_commonui_notification, 0, true);
                        AppUtils.setNotificationSound(n, this);
                        this.sendBroadcast(new Intent("android.intent.action.noticecount"));
                        break;

                    case 3:
                        notificationManager.cancel(id);
                        tickertext = getResources().getString(R.string.notice_tickertext);
                        intent = new Intent(this, MainActivity.class);
                        intent.putExtra("filter", "android.intent.action.atfeed");
                        type3 = getResources().getString(R.string.notice_title_atfeed);
                        contentText = getUserName2(notice.getNotice());
                        intent.putExtra("noticetype", true);
                        intent.putExtra("notice", notice);
                        // FLAG_UPDATE_CURRENT replaces the extras of the existing PendingIntent
                        // for request code 3, so an older notification of this type still on
                        // screen opens the newest notice.
                        pendingIntent = PendingIntent.getActivity(
                                this, 3, intent,
                                PendingIntent.FLAG_UPDATE_CURRENT);

                        n = buildNotification(type3, tickertext, null, pendingIntent, R.drawable.ic_logo_commonui_notification, 0, true);
                        AppUtils.setNotificationSound(n, this);
                        this.sendBroadcast(new Intent("android.intent.action.noticecount"));
                        break;

                    case 4:
                        tickertext = getResources().getString(R.string.notice_tickertext);
                        intent = new Intent(this, MainActivity.class);
                        intent.putExtra("filter", "android.intent.action.commentmyfeed");
                        note = notice.getNotice().getNote();

                        // The note is a comment result parsed by CommentWebService, and the title
                        // uses the first comment's text. If parsing yields no comment list or an
                        // empty one, the call throws into the catch and nothing is shown.
                        FeedListData data = CommentWebService.parseCommentResult(note);
                        type3 = String.format(getResources().getString(R.string.notice_title_commentmyfeed), getUserName2(notice.getNotice()), data.getComments().get(0).getContent());
                        intent.putExtra("noticetype", true);
                        intent.putExtra("notice", notice);
                        pendingIntent = PendingIntent.getActivity(
                                this, 4, intent,
                                PendingIntent.FLAG_UPDATE_CURRENT);

                        n = buildNotification(type3, tickertext, null, pendingIntent, R.drawable.ic_logo_commonui_notification, 0, true);
                        AppUtils.setNotificationSound(n, this);
                        this.sendBroadcast(new Intent("android.intent.action.noticecount"));
                        break;

                    case 5:
                        notificationManager.cancel(id);
                        tickertext = getResources().getString(R.string.notice_tickertext);
                        intent = new Intent(this, MainActivity.class);
                        intent.putExtra("filter", "android.intent.action.commentmycomment");
                        type3 = getResources().getString(R.string.notice_title_mycomment);
                        contentText = getUserName2(notice.getNotice());
                        intent.putExtra("noticetype", true);
                        intent.putExtra("notice", notice);
                        pendingIntent = PendingIntent.getActivity(
                                this, 5, intent,
                                PendingIntent.FLAG_UPDATE_CURRENT);

                        n = buildNotification(type3, tickertext, null, pendingIntent, R.drawable.ic_logo_commonui_notification, 0, true);
                        AppUtils.setNotificationSound(n, this);
                        this.sendBroadcast(new Intent("android.intent.action.noticecount"));
                        break;

                    // Summary for @-feed and comment notices; size is the count from the callback,
                    // so a count of 3 formats the content with "3".
                    case 6:
                        type3 = getResources().getString(R.string.notice_list_feed_modul_title);
                        tickertext = getResources().getString(R.string.notice_list_feed_modul_tickertext);
                        contentText = String.format(getResources().getString(R.string.notice_list_feed_modul_content), String.valueOf(size));
                        intent = new Intent(this, MainActivity.class);
                        intent.putExtra("filter", "android.intent.action.feed_modul");
                        intent.putExtra("noticetype", true);
                        pendingIntent = PendingIntent.getActivity(
                                this, 6, intent,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                        this.sendBroadcast(new Intent("android.intent.action.noticecount"));
                        n = buildNotification(tickertext, type3, contentText, pendingIntent, R.drawable.ic_logo_commonui_notification, 0, true);
                        AppUtils.setNotificationSound(n, this);
                        break;

                    case 7:
                        n = null;
                        break;

                    // Friend-request summary: it opens FriendsRequisitionActivity with notice_type
                    // 0 and broadcasts friendapply rather than noticecount.
                    case 8:
                        tickertext = getResources().getString(R.string.notice_list_addressbook_modul_tickertext);
                        type3 = getResources().getString(R.string.notice_list_addressbook_modul_title);
                        contentText = String.format(getResources().getString(R.string.notice_list_addressbook_modul_content), String.valueOf(size));
                        intent = new Intent(this, FriendsRequisitionActivity.class);
                        intent.putExtra("notice_type", 0);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        pendingIntent = PendingIntent.getActivity(this, 8, intent, 0);
                        n = buildNotification(tickertext, type3, contentText, pendingIntent, R.drawable.ic_logo_commonui_notification, 0, true);
                        AppUtils.setNotificationSound(n, this);
                        this.sendBroadcast(new Intent("android.intent.action.friendapply"));
                        break;

                    case 9:
                        n = null;
                        break;

                    case 10:
                        tickertext = getResources().getString(R.string.notice_list_addressbook_modul_tickertext);
                        type3 = getResources().getString(R.string.notice_list_addressbook_modul_title);
                        contentText = String.format(getResources().getString(R.string.notice_list_addressbook_modul_content), String.valueOf(size));
                        intent = new Intent();
                        intent.setClassName(this, "com.mirilia.activity.NoticeListActivity");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        pendingIntent = PendingIntent.getActivity(this, 10, intent, 0);
                        n = buildNotification(tickertext, type3, contentText, pendingIntent, R.drawable.ic_logo_commonui_notification, 0, true);
                        AppUtils.setNotificationSound(n, this);
                        this.sendBroadcast(new Intent("android.intent.action.noticecount"));
                        break;

                    // Tapping this one sends the friend_offline_message broadcast instead of
                    // opening an activity.
                    case 11:
                        tickertext = getResources().getString(R.string.friend_offline_message_tickertext);
                        contentText = getResources().getString(R.string.friend_offline_message_title);
                        String bottomText = getResources().getString(R.string.friend_offline_message_content);
                        intent = new Intent();
                        intent.setAction("android.intent.action.friend_offline_message");
                        pendingIntent = PendingIntent.getBroadcast(this, 11, intent, 0);
                        n = buildNotification(tickertext, contentText, bottomText, pendingIntent, R.drawable.ic_logo_commonui_notification, 0, true);
                        AppUtils.setNotificationSound(n, this);
                        break;

                    // Single new feed from a friend. With pictures, the text is either the photo
                    // text or, when location is "head" (as set by headPicTask), the head-change
                    // text. Without pictures, it is a music, book or movie label, or the source
                    // name, formatted with the sender's name.
                    case 12:
                        notificationManager.cancel(id);
                        tickertext = getResources().getString(R.string.notice_friend_newfeed_tickertext);
                        intent = new Intent(this, MainActivity.class);
                        type3 = getResources().getString(R.string.notice_friend_newfeed_title);
                        intent.putExtra("noticetype", true);
                        intent.putExtra("notice", notice);
                        intent.putExtra("filter", "android.intent.action.newfeed");
                        note = getUserName2(notice.getNotice());
                        Feed feed = FeedWebService.parseFeedFromNotice(notice.getNotice());
                        String sourceName;
                        if (!ValidationUtils.isEmpty(feed.getPictureUrls())) {
                            if (!"head".equals(feed.getLocation())) {
                                contentText = String.format(getResources().getString(R.string.notification_photo), "");
                            } else {
                                contentText = getResources().getString(R.string.change_head);
                            }
                        } else {
                            // A null location makes this string switch throw a
                            // NullPointerException, which the method's catch absorbs.
                            switch (feed.getLocation()) {
                                case "music":
                                    sourceName = String.format(getResources().getString(R.string.format_music_share), "");
                                    break;
                                case "book":
                                    sourceName = String.format(getResources().getString(R.string.format_book_share), "");
                                    break;
                                case "movie":
                                    sourceName = String.format(getResources().getString(R.string.format_movie_share), "");
                                    break;
                                default:
                                    sourceName = feed.getSourceName();
                                    if (!StringUtils.isEmpty(sourceName)) {
                                        // The source name is cut at the first "<mirilia>" marker:
                                        // for example, "Camera<mirilia>x" becomes "Camera". A name
                                        // without the marker is kept whole.
                                        int index = sourceName.indexOf("<mirilia>");
                                        if (-1 != index) {
                                            sourceName = sourceName.substring(0, index);
                                        }
                                    } else {
                                        sourceName = "";
                                    }
                                    break;
                            }
                            contentText = String.format(getResources().getString(R.string.notice_title_newfeed), note, sourceName);
                        }

                        pendingIntent = PendingIntent.getActivity(
                                this, 12, intent,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                        n = buildNotification(type3, tickertext, null, pendingIntent, R.drawable.ic_logo_commonui_notification, 0, true);
                        AppUtils.setNotificationSound(n, this);
                        break;

                    // newFeedCount grows by size on every call, so two syncs that report 3 and 2
                    // new feeds show 5.
                    case 13:
                        tickertext = getResources().getString(R.string.notice_friend_newfeed_tickertext);
                        type3 = getResources().getString(R.string.notice_friend_newfeed_title);
                        String newFeedFormat = getResources().getString(R.string.notice_friend_newfeed_content);
                        newFeedCount += size;
                        contentText = String.format(newFeedFormat, "" + newFeedCount);
                        intent = new Intent(this, MainActivity.class);
                        intent.putExtra("noticetype", true);
                        pendingIntent = PendingIntent.getActivity(
                                this, 13, intent,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                        n = buildNotification(type3, tickertext, contentText, pendingIntent, R.drawable.ic_logo_commonui_notification, 0, true);
                        AppUtils.setNotificationSound(n, this);
                        break;

                    case 14:
                        // With no parsed comments, n is null and hasShow is already true, so
                        // nothing at all is posted for this notice.
                        notificationManager.cancel(id);
                        tickertext = getResources().getString(R.string.notice_friend_newcomment_tickertext);
                        intent = new Intent(this, MainActivity.class);
                        intent.putExtra("noticetype", true);
                        intent.putExtra("notice", notice);
                        intent.putExtra("filter", "android.intent.action.newcomment");
                        note = getUserName2(notice.getNotice());
                        type3 = getResources().getString(R.string.notice_friend_newcomment_title);
                        FeedListData datas = CommentWebService.parseCommentResult(notice.getNotice().getNote());
                        // This notification is posted by the image loader callbacks below
                        hasShow = true;
                        if (!ValidationUtils.isEmpty(datas.getComments())) {
                            contentText = datas.getComments().get(0).getContent();
                            n = new Notification(R.drawable.ic_logo_commonui_notification, contentText, System.currentTimeMillis());
                            // A comment is wrapped in the commented format unless its text
                            // contains "@" and its status is positive; in that case it is shown as
                            // is.
                            if (contentText == null || !contentText.contains("@") || datas.getComments().get(0).getStatus() <= 0) {
                                contentText = String.format(getResources().getString(R.string.commented), contentText);
                            }
                            pendingIntent = PendingIntent.getActivity(
                                    this, 14, intent,
                                    PendingIntent.FLAG_UPDATE_CURRENT);
                            final NotificationManager nm = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);

                            final NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                                    .setSmallIcon(R.drawable.ic_logo_commonui_small)
                                    .setContentTitle(note)
                                    .setContentText(contentText);
                            builder.setAutoCancel(true);
                            AppUtils.setNotificationSoundCompat(builder, NotificationService.this);
                            builder.setContentIntent(pendingIntent);
                            // The sender's head picture becomes the large icon, with the app logo
                            // as the fallback on failure. The notification is posted from these
                            // callbacks, so it appears only after loading ends, and a cancelled
                            // load posts nothing.
                            ImageLoader.getInstance().loadImage(Contact.getHeadPicUrlPath(notice.getNotice().getHeadPic()), new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String arg0, View arg1) {

                                }

                                @Override
                                public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                                    Bitmap m = BitmapFactory.decodeResource(getResources(), R.drawable.ic_logo_commonui_notification);
                                    builder.setLargeIcon(m);
                                    int idd;
                                    // Ids grow by 10 from the last one recorded: 10000012, then
                                    // 10000022, then 10000032. Each comment therefore gets its own
                                    // notification.
                                    if (notificationIds != null && notificationIds.size() > 0) {
                                        idd = notificationIds.get(notificationIds.size() - 1) + 10;
                                        notificationIds.add(idd);
                                    } else {
                                        notificationIds = new ArrayList<Integer>();
                                        idd = 10000012;
                                        notificationIds.add(10000012);
                                    }
                                    nm.notify(idd, builder.build());
                                    sendBroadcast(new Intent("android.intent.action.noticecount"));
                                }

                                @Override
                                public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
                                    builder.setLargeIcon(arg2);
                                    int idd;
                                    if (notificationIds != null && notificationIds.size() > 0) {
                                        idd = notificationIds.get(notificationIds.size() - 1) + 10;
                                        notificationIds.add(idd);
                                    } else {
                                        notificationIds = new ArrayList<Integer>();
                                        idd = 10000012;
                                        notificationIds.add(10000012);
                                    }
                                    nm.notify(idd, builder.build());
                                    sendBroadcast(new Intent("android.intent.action.noticecount"));
                                }

                                @Override
                                public void onLoadingCancelled(String arg0, View arg1) {

                                }
                            });
                        } else {
                            n = null;
                        }
                        break;

                    // Praise: the only visible text is the sender's name as the title. Tapping
                    // opens MainActivity's newexpression filter with the notice attached.
                    case 16:
                        notificationManager.cancel(id);
                        contentText = getUserName2(notice.getNotice());
                        tickertext = getResources().getString(R.string.notice_friend_newexpression_contenttext);
                        intent = new Intent(this, MainActivity.class);
                        intent.putExtra("noticetype", true);
                        intent.putExtra("notice", notice);
                        intent.putExtra("filter", "android.intent.action.newexpression");
                        pendingIntent = PendingIntent.getActivity(
                                this, 16, intent,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                        n = buildNotification(null, contentText, null, pendingIntent, R.drawable.ic_logo_commonui_notification, 0, true);
                        AppUtils.setNotificationSound(n, this);
                        this.sendBroadcast(new Intent("android.intent.action.noticecount"));
                        break;

                    case 17:
                        tickertext = getResources().getString(R.string.focus_friend_notice_tickertext);
                        type3 = getResources().getString(R.string.focus_friend_notice_title);
                        contentText = getUserName2(notice.getNotice());
                        contentText = contentText + " " + getResources().getString(R.string.focus_friend_notice_content);
                        intent = new Intent(this, NoticeListActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // Cases 1, 17, 18 and 23 each build the same NoticeListActivity intent
                        // under request code 10, so they resolve to one shared PendingIntent.
                        pendingIntent = PendingIntent.getActivity(
                                this, 10, intent, 0);
                        this.sendBroadcast(new Intent("android.intent.action.noticecount"));
                        n = buildNotification(tickertext, type3, contentText, pendingIntent, R.drawable.ic_logo_commonui_notification, 0, true);
                        AppUtils.setNotificationSound(n, this);
                        break;

                    case 18:
                        tickertext = getResources().getString(R.string.focus_list_friend_modul_tickertext);
                        type3 = getResources().getString(R.string.focus_list_friend_modul_title);
                        contentText = String.format(getResources().getString(R.string.focus_list_friend_modul_content), String.valueOf(size));
                        intent = new Intent(this, NoticeListActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        pendingIntent = PendingIntent.getActivity(
                                this, 10, intent, 0);
                        n = buildNotification(tickertext, type3, contentText, pendingIntent, R.drawable.ic_logo_commonui_notification, 0, true);
                        AppUtils.setNotificationSound(n, this);
                        this.sendBroadcast(new Intent("android.intent.action.noticecount"));
                        break;

                    case 23:
                        notificationManager.cancel(id);
                        contentText = getUserName2(notice.getNotice());
                        intent = new Intent(this, NoticeListActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        pendingIntent = PendingIntent.getActivity(
                                this, 10, intent, 0);
                        n = buildNotification(contentText, contentText, contentText, pendingIntent, R.drawable.ic_logo_commonui_notification, 0, true);
                        AppUtils.setNotificationSound(n, this);
                        break;

                    // Order notices read "title" from the note JSON, post under 10000014 and
                    // return early, skipping the shared post at the end.
                    case 24:
                        notificationManager.cancel(id);
                        JSONObject json = new JSONObject(notice.getNotice().getNote());
                        String title0 = json.getString("title");
                        tickertext = getResources().getString(R.string.feed_app_name);
                        Intent intent0 = new Intent(this, OrderMessageNoticeActivity.class);
                        intent0.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        PendingIntent pendingIntent1 = PendingIntent.getActivity(
                                this, 24, intent0, 0);

                        Notification n1 = buildNotification(tickertext, tickertext, title0, pendingIntent1, R.drawable.ic_logo_commonui_notification, 0, true);
                        AppUtils.setNotificationSound(n1, this);
                        notificationManager.notify(10000014, n1);
                        return;

                    // Coupon notices read "txt" from the note JSON as the visible text; a missing
                    // key throws into the catch.
                    case 26:
                        notificationManager.cancel(id);
                        JSONObject json1 = new JSONObject(notice.getNotice().getNote());
                        String title1 = json1.getString("txt");
                        tickertext = getResources().getString(R.string.feed_app_name);
                        Intent intent1 = new Intent(this, YelpCouponActivity.class);
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        PendingIntent pendingIntent2 = PendingIntent.getActivity(
                                this, 26, intent1, 0);

                        n = buildNotification(tickertext, tickertext, title1, pendingIntent2, R.drawable.ic_logo_commonui_notification, 0, true);
                        AppUtils.setNotificationSound(n, this);
                        break;

                    // The note may be JSON with a txt field or plain text; when parsing fails, the
                    // raw note is shown. A null inner notice leaves n null.
                    case 27:
                        notificationManager.cancel(id);
                        Notice notice1 = notice.getNotice();
                        if (notice1 != null) {
                            String tickertext1 = notice1.getName();
                            String title2 = notice1.getName();
                            String note1 = notice1.getNote();
                            try {
                                note1 = new JSONObject(note1).optString("txt");
                            } catch (Exception e) {
                            }
                            Intent ii = new Intent(this, MainActivity.class);
                            ii.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            PendingIntent pip = PendingIntent.getActivity(
                                    this, 10, ii, 0);

                            n = buildNotification(tickertext1, title2, note1, pip, R.drawable.ic_logo_commonui_notification, 0, true);
                            AppUtils.setNotificationSound(n, this);
                            break;
                        }
                        n = null;
                        break;

                    // Banner: the topic is picked by index from the nearby hot-topic list cached
                    // in the HotNearby preferences under the current uid. With nothing cached, the
                    // method returns and nothing is posted.
                    case 28:
                        notificationManager.cancel(id);
                        JSONObject jo = new JSONObject(notice.getNotice().getNote());
                        String txt = jo.optString("txt");
                        int topicIndex = jo.optInt("index");
                        tickertext = getResources().getString(R.string.feed_app_name);
                        SharedPreferences sp = getSharedPreferences("HotNearby", Context.MODE_PRIVATE);
                        String result = sp.getString("" + uid, "");
                        if (TextUtils.isEmpty(result)) {
                            return;
                        }
                        MainBusiness mainBusiness = FeedWebService.parseNearbyFeedPopuHotTopic(uid, this, result).getBusiness();
                        intent = new Intent(this, SpecialListActivity.class);
                        if (mainBusiness != null && !ListUtils.isEmpty(mainBusiness.getTopicList())) {
                            // topicIndex defaults to 0 when the key is missing; an index past the
                            // end of the list throws into the catch.
                            intent.putExtra("topic", mainBusiness.getTopicList().get(topicIndex));
                            Log.e("topic", mainBusiness.getTopicList().get(topicIndex).getName());
                        }
                        Log.e("jdoe", "66666");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        PendingIntent pendingIntent0 = PendingIntent.getActivity(
                                this, 28, intent, 0);

                        n = buildNotification(tickertext, tickertext, txt, pendingIntent0, R.drawable.ic_logo_commonui_notification, 0, true);
                        AppUtils.setNotificationSound(n, this);
                        break;

                    // Transfer: type "send" links to the f2fPay page and any other type to
                    // f2fAccept, both on the active domain and carrying the charge_id.
                    case 29:
                        String note2 = notice.getNotice().getNote();
                        JSONObject js = new JSONObject(note2);
                        String fromName2 = js.optString("LastName");
                        int status2 = js.optInt("status");
                        String money2 = js.optString("currency_symbols");
                        String moneyType2 = js.optString("currency_unit");
                        String type2 = js.optString("type");
                        String charge_id = js.optString("charge_id");
                        String sendOrRece;
                        String url;
                        if ("send".equalsIgnoreCase(type2)) {
                            sendOrRece = getString(R.string.transfer_face2face_payment);
                            url = DomainCache.getActiveDomain().getBaseUrl() + "?s=auth/Notice/f2fPay&charge_id=" + charge_id;
                        } else {
                            sendOrRece = getString(R.string.transfer_face2face_recieve);
                            url = DomainCache.getActiveDomain().getBaseUrl() + "?s=auth/Notice/f2fAccept&charge_id=" + charge_id;
                        }

                        // Status 2 or 3 overrides both the page and the label with the refund
                        // ones, whatever the type.
                        if (status2 == 3 || status2 == 2) {
                            url = DomainCache.getActiveDomain().getBaseUrl() + "?s=auth/Notice/f2fRefund&charge_id=" + charge_id;
                            sendOrRece = getString(R.string.transfer_face2face_refund);
                        }
                        money2 = money2 + js.optString("money");
                        Intent it = new Intent(this, WebViewActivity.class);
                        it.putExtra("url", url);
                        it.putExtra("name", sendOrRece);
                        n = buildNotification(null, "Sample Pay", sendOrRece, PendingIntent.getActivity(
                                this, 29, it,
                                PendingIntent.FLAG_UPDATE_CURRENT), R.drawable.ic_logo_commonui_notification, 0, true);
                        AppUtils.setNotificationSound(n, this);
                        this.sendBroadcast(new Intent("android.intent.action.noticecount"));
                        break;

                    // Deposit: status 0, 1 and 2 pick the request, finished and failed labels; any
                    // other status leaves the text null.
                    case 30:
                        String note3 = notice.getNotice().getNote();
                        JSONObject json3 = new JSONObject(note3);
                        json3.optString("LastName");
                        int status3 = json3.optInt("status");
                        String money33 = json3.optString("currency_symbols");
                        String moneyType3 = json3.optString("currency_unit");
                        String money32 = json3.optString("money");
                        String transInfo3 = null;
                        if (status3 == 0) {
                            transInfo3 = getString(R.string.deposit_request);
                        }
                        if (status3 == 1) {
                            transInfo3 = getString(R.string.withdraw_finished);
                        }
                        if (status3 == 2) {
                            transInfo3 = getString(R.string.withdraw_failed);
                        }

                        Intent i = new Intent(this, TransactionsWebActivity.class);
                        i.putExtra("name", transInfo3);
                        n = buildNotification(null, "Sample Pay", transInfo3, PendingIntent.getActivity(
                                this, 30, i,
                                PendingIntent.FLAG_UPDATE_CURRENT), R.drawable.ic_logo_commonui_notification, 0, true);
                        AppUtils.setNotificationSound(n, this);
                        this.sendBroadcast(new Intent("android.intent.action.noticecount"));
                        break;

                    default:
                        n = null;
                        break;
                }
                // Cases that post on their own set hasShow. The rest post n under the fixed id
                // 10000012, so a later notice of any of these types replaces an earlier one.
                if (false == hasShow) {
                    notificationManager.notify(10000012, n);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * On Jelly Bean and later, uses Notification.Builder with the given ticker, title, text and
     * tap intent. A non-zero bigIconId is decoded as the large icon, and a smallIconId of 0 falls
     * back to the small logo.
     */
    private Notification buildNotification(String tickertext, String title, String message, PendingIntent intent, int bigIconId, int smallIconId, boolean autoCancel) {
        Notification n;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Notification.Builder builder = new Notification.Builder(this)
                    .setTicker(tickertext)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setContentIntent(intent)
                    .setAutoCancel(autoCancel);
            if (bigIconId != 0) {
                builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), bigIconId));
            }
            if (smallIconId != 0) {
                builder.setSmallIcon(smallIconId);
            } else {
                builder.setSmallIcon(R.drawable.ic_logo_commonui_small);
            }
            // Auto-cancel is forced to true at build time, whatever autoCancel was passed.
            n = builder.setAutoCancel(true).build();
        } else {
            // Before Jelly Bean, the result carries only the logo, ticker, time and auto-cancel
            // flag; title, text and tap intent are not set.
            n = new Notification(R.drawable.ic_logo_commonui_notification, tickertext, System.currentTimeMillis());
            n.flags = Notification.FLAG_AUTO_CANCEL;
        }

        return n;
    }

    /**
     * Returns the sender's display name, or an empty string when addressBookDoc is null.
     */
    private String getUserName2(Notice notice) {
        String name;
        if (addressBookDoc == null) {
            LogHelper.logDebug(logTag, "getUserName() addressBookDoc == null");
            name = "";
        } else {
            Contact c;
            // fromUid must be numeric; otherwise parseInt throws, which showNotification's catch
            // absorbs.
            if (addressBookDoc.isCurrentUid(Integer.parseInt(notice.getFromUid()))) {
                c = addressBookDoc.getCurrentContact();
            } else {
                c = addressBookDoc.getContactByUid(Long.parseLong(notice.getFromUid()));
            }
            // A sender not found in the address book gets a temporary Contact built from the
            // notice's userId and name, so a display name can still be formed.
            if (c == null) {
                c = new Contact();
                c.setUserId(notice.getFromUserId());
                c.setFinalName(notice.getName());
            }
            name = ContactNameHelper.getDisplayName(c, true);
        }
        return name;
    }

    /**
     * Receives the notices of one sync and a map from notice type key to count.
     */
    public interface NoticeCallback {
        public void onNotices(Vector<DBNotice> dbnotices, Map<String, Integer> map);
    }

    /**
     * Created with the service, so it runs on the main thread. It adds the id to cancel for each
     * type: for example, message 4 becomes showNotification(4, 1, 1000004, notice). Count codes 6,
     * 7, 8, 10, 13 and 18 pass the Integer as size and a null notice.
     */
    private class NoticeHandler extends Handler {
        @Override
        public void handleMessage(android.os.Message msg) {
            int type = msg.what;
            switch (type) {
                case 0:
                    DBNotice dbNotice = (DBNotice) msg.obj;
                    NotificationService.this.showNotification(0, 1, 1000000, dbNotice, "");
                    break;

                case 1:
                    DBNotice notice = (DBNotice) msg.obj;
                    showNotification(1, 1, 1000001, notice, "");
                    break;

                case 3:
                    DBNotice dnotice = (DBNotice) msg.obj;
                    showNotification(3, 1, 1000003, dnotice, "");
                    break;
                case 4:
                    DBNotice dnotice1 = (DBNotice) msg.obj;
                    showNotification(4, 1, 1000004, dnotice1, "");
                    break;
                case 5:
                    DBNotice dnotice2 = (DBNotice) msg.obj;
                    showNotification(5, 1, 1000005, dnotice2, "");
                    break;
                case 6:
                    Integer num6 = (Integer) msg.obj;
                    showNotification(6, num6, 1000009, null, "");
                    break;
                case 7:
                    Integer nums = (Integer) msg.obj;
                    showNotification(7, nums, 1000007, null, "");
                    break;
                case 8:
                    Integer num8 = (Integer) msg.obj;
                    showNotification(8, num8, 1000008, null, "");
                    break;
                case 9:
                    DBNotice dn9 = (DBNotice) msg.obj;
                    showNotification(9, 1, 1000002, dn9, "");
                    break;
                case 10:
                    Integer num10 = (Integer) msg.obj;
                    showNotification(10, num10, 10000011, null, "");
                    break;
                case 12:
                    DBNotice notice12 = (DBNotice) msg.obj;
                    // hasnewfeed is broadcast even when showNotification's feed-id check later
                    // suppresses the notification itself.
                    sendBroadcast(new Intent("com.mirilia.notification.hasnewfeed"));
                    showNotification(12, 1, 10, notice12, "");
                    break;
                case 13:
                    Integer num13 = (Integer) msg.obj;
                    sendBroadcast(new Intent("com.mirilia.notification.hasnewfeed"));
                    showNotification(13, num13, 11, null, "");
                    break;

                case 14:
                    DBNotice notice14 = (DBNotice) msg.obj;
                    showNotification(14, 1, 12, notice14, "");
                    break;
                case 16:
                    DBNotice notice16 = (DBNotice) msg.obj;
                    showNotification(16, 1, 14, notice16, "");
                    break;
                case 17:
                    DBNotice db17 = (DBNotice) msg.obj;
                    showNotification(17, 1, 18, db17, "");
                    break;
                case 18:
                    Integer num18 = (Integer) msg.obj;
                    showNotification(18, num18, 19, null, "");
                    break;
                case 23:
                    DBNotice db23 = (DBNotice) msg.obj;
                    showNotification(23, 1, 10000013, db23, "");
                    break;
                case 24:
                    DBNotice db24 = (DBNotice) msg.obj;
                    showNotification(24, 1, 10000014, db24, "");
                    break;
                case 26:
                    DBNotice db26 = (DBNotice) msg.obj;
                    showNotification(26, 1, 26, db26, "");
                    break;
                case 27:
                    DBNotice dBNotice = (DBNotice) msg.obj;
                    showNotification(27, 1, 27, dBNotice, "");
                    break;
                case 28:
                    DBNotice dbnotice = (DBNotice) msg.obj;
                    showNotification(28, 1, 28, dbnotice, "");
                    break;
                case 29:
                    DBNotice DBNoticetrans = (DBNotice) msg.obj;
                    showNotification(29, 1, 29, DBNoticetrans, "");
                    break;
                case 30:
                    DBNotice eBNoticedeposit = (DBNotice) msg.obj;
                    showNotification(30, 1, 30, eBNoticedeposit, "");
                    break;
                default:
                    break;
            }
        }
    }

    // Refreshes the session's activity time, retrying once when the first update fails
    TimerTask sessionCheckTask = new TimerTask() {

        @Override
        public void run() {
            // Acts only when the app is on top, the screen is locked, a session id is set, the
            // account is enabled and CSConstants.otherOnline is false. addressBookDoc is read here
            // without a null check.
            if (AppStateUtils.isAppOnTop(AppApplication.getInstance(NotificationService.this))) {
                if (AppApplication.getInstance(NotificationService.this).isScreenLocked()) {
                    if (CSConstants.sessionId != null && !"".equals(CSConstants.sessionId)) {
                        if (addressBookDoc.getEnabled()) {
                            if (!CSConstants.otherOnline) {
                                // A result other than 1 leads to exactly one more call, whose
                                // result is ignored.
                                int result = ContactWebService.updateActTime((long) uid);
                                if (result != 1) {
                                    ContactWebService.updateActTime((long) uid);
                                }
                            }
                        }
                    }
                }
            }
        }
    };
    /**
     * Runs sessionCheckTask; onDestroy cancels it.
     */
    private Timer timer = new Timer();

    /**
     * The main sync loop runs rounds until CSConstants.exitSystem is set. A round lasts about
     * 30,000 ms with the screen locked and 90,000 ms unlocked, because it waits 15 rounds of
     * sleepInterval and then 30 more when the screen is not locked.
     */
    public class ServiceThread implements Runnable {

        private NoticeSyncThread notificationSyncThread;
        private DomainSyncTask domainSyncThread;
        private UnreadFeedSyncTask feedSyncThread;
        private MessageSyncTask messageSyncThread;
        private MessageConfigSyncTask configSyncThread;
        private ProfileSyncTask memberSyncThread;

        int retryCount = 0;

        @Override
        public void run() {
            if (addressBookDoc != null) {
                uid = addressBookDoc.getCurrentUid();

                LocationDbService db = LocationDbService.getInstance(NotificationService.this);
                // The last stored GPS fix is uploaded once, when the loop starts.
                if (db.getGpsLocation() != null) {
                    LocationUploadThread thread = new LocationUploadThread(db.getGpsLocation(), addressBookDoc, NotificationService.this);
                    thread.start();
                }
                int count = 0;

                while (!CSConstants.exitSystem) {
                    try {
                        if (AppStateUtils.isTopActivityOfApp(NotificationService.this)) {
                            // While an activity of the app is on top, type-0 notices are pruned,
                            // and the notification whose id equals each sender's uid is cancelled.
                            List<DBNotice> list = NoticeDao.getInstance(addressBookDoc.getCurrentUid(), NotificationService.this).getType0NoticesAndPrune();
                            for (DBNotice notice : list) {
                                int uid = Integer.parseInt(notice.getNotice().getFromUid());
                                notificationManager.cancel(uid);
                            }
                        }
                        // Sync tasks start before the wait, so the first sync happens as soon as
                        // the thread runs.
                        startSyncThreads();
                        if (CSConstants.exitSystem) {
                            break;
                        }

                        // 15 rounds × 2000 ms = 30,000 ms.
                        waitRounds(addressBookDoc, 15);

                        if (CSConstants.exitSystem) {
                            break;
                        }
                        // With the screen not locked, another 30 × 2000 = 60,000 ms is added.
                        if (!AppApplication.getInstance(NotificationService.this).isScreenLocked()) {
                            waitRounds(addressBookDoc, 30);
                        }
                    } catch (Exception e) {
                        // After any exception in a round, the loop waits 4 × 2000 = 8,000 ms
                        // before the next round.
                        e.printStackTrace();
                        waitRounds(addressBookDoc, 4);

                        if (CSConstants.exitSystem) {
                            break;
                        }
                    }
                    for (Object entry : addressBookDoc.getUidMap().entrySet()) {
                    }
                    // count starts at 0, so location restarts first in the 21st round and then
                    // every 20 rounds after that.
                    if (count == 20) {
                        count = 0;
                        try {
                            AppApplication.getInstance(NotificationService.this).startLocation();
                        } catch (Exception e) {
                        }
                    }
                    ++count;
                }
                // This runs on the worker thread once the loop has exited.
                if (mainHandler != null) {
                    mainHandler.removeCallbacks(cleanupRunnable);
                    mainHandler = null;
                }
            } else {
                LogHelper.logDebug(logTag, "ServiceThread run() addressBookDoc == null");
            }
        }


        /**
         * Starts nothing unless a session id is set, the account is enabled, otherOnline is false
         * and refreshTimestamps got push times from the server, which takes a network call. Each
         * sync task starts only when its matching queue in addressBookDoc is empty, and each
         * receives its own timestamp from the fresh push times.
         */
        private void startSyncThreads() {
            if (CSConstants.sessionId != null && !"".equals(CSConstants.sessionId) && addressBookDoc.getEnabled()
                    && !CSConstants.otherOnline && refreshTimestamps(uid)) {
                if (addressBookDoc.getIntQueueH().size() == 0 && !CSConstants.otherOnline) {
                    memberSyncThread = new ProfileSyncTask(addressBookDoc.getPushTimesTamp().getMemberCTime(), addressBookDoc, NotificationService.this);
                    memberSyncThread.start();
                }
                if (addressBookDoc.getIntQueueJ().size() == 0 && !CSConstants.otherOnline) {
                    notificationSyncThread = new NoticeSyncThread(addressBookDoc.getPushTimesTamp().getNotificaitonCTime(), noticeCallback, addressBookDoc, NotificationService.this);
                    notificationSyncThread.start();
                }
                if (addressBookDoc.getIntQueueS().size() == 0 && !CSConstants.otherOnline) {
                    new BlockListSyncTask(addressBookDoc.getPushTimesTamp().getBlCTime(), addressBookDoc, NotificationService.this).start();
                }
                // Domain, unread-feed, message-config and message syncs additionally need more
                // than 3 entries in the uid map.
                if (addressBookDoc.getUidMap().size() > 3) {
                    if (addressBookDoc.getIntQueueM().size() == 0 && !CSConstants.otherOnline) {
                        domainSyncThread = new DomainSyncTask(addressBookDoc.getPushTimesTamp().getDomainCTime(), addressBookDoc, NotificationService.this);
                        domainSyncThread.start();
                    }
                    if (addressBookDoc.getIntQueueL().size() == 0 && !CSConstants.otherOnline) {
                        feedSyncThread = new UnreadFeedSyncTask(addressBookDoc.getPushTimesTamp().getFeedCTime(), addressBookDoc, NotificationService.this);
                        feedSyncThread.start();
                    }
                    if (addressBookDoc.getIntQueueN().size() == 0 && !CSConstants.otherOnline) {
                        configSyncThread = new MessageConfigSyncTask(addressBookDoc.getPushTimesTamp().getConfigCTime(), addressBookDoc, NotificationService.this);
                        configSyncThread.start();
                    }
                    if (addressBookDoc.getIntQueueI().size() == 0 && !CSConstants.otherOnline) {
                        messageSyncThread = new MessageSyncTask(addressBookDoc.getPushTimesTamp().getMessageCTime(), addressBookDoc, NotificationService.this);
                        messageSyncThread.start();
                    }
                }
                // Contact sync needs more than 5 uid-map entries, an empty queue P and no key 12
                // in the map.
                if (addressBookDoc.getUidMap().size() > 5 && addressBookDoc.getIntQueueP().size() == 0
                        && !addressBookDoc.getUidMap().containsKey(12)) {
                    new ContactSyncThread(addressBookDoc, NotificationService.this).start();
                }
                // A resend pass is started whenever the gate above passes; canResend keeps
                // overlapping passes from doing the work twice.
                new SendFailedThread().start();
            }
        }


        /**
         * Sleeps one sleepInterval per round for up to howmany rounds. It stops early when
         * exitSystem is set or when the sleep is interrupted. For example, howmany 4 waits about
         * 8,000 ms.
         */
        private void waitRounds(AddressBookDoc addressBookDoc, int howmany) {
            int note = 0;
            while (!CSConstants.exitSystem) {
                try {
                    Thread.sleep(sleepInterval);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }

                if (CSConstants.exitSystem) {
                    break;
                }

                // The pre-increment counts the current round: howmany 15 breaks after the 15th
                // sleep.
                if (++note == howmany) {
                    if (CSConstants.exitSystem) {
                    }
                    break;
                }
            }
        }

        /**
         * Returns true only when the network is up and the server returned push times. The times
         * are stored in addressBookDoc, and the server's current time is saved in the mirilia
         * preferences.
         */
        private boolean refreshTimestamps(int currentUid) {
            boolean res = false;
            if (NetworkUtils.isNetworkConnected(AppApplication.getInstance(NotificationService.this))) {
                ServicePushTimesTamp times = ContactWebService.getServiceList(currentUid, AppApplication.getInstance(NotificationService.this).getRsid());
                if (times != null) {
                    addressBookDoc.setPushTimesTamp(times);

                    SharedPreferences sp = getSharedPreferences("mirilia", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putLong("current_time", times.getCurrentTime());
                    editor.commit();

                    // While CSConstants.RESOURCE_CHANGE_TIME is -1, the server's resource change
                    // time is compared with the saved resource_change_time preference; otherwise
                    // it is compared with that constant. A difference starts a ResourceSyncThread.
                    if (CSConstants.RESOURCE_CHANGE_TIME == -1) {
                        if (sp.getLong("resource_change_time", -1) != times.getResourceChangeTime()) {
                            new ResourceSyncThread(currentUid, NotificationService.this, times.getResourceChangeTime()).start();
                        }
                    } else if (CSConstants.RESOURCE_CHANGE_TIME != times.getResourceChangeTime()) {
                        new ResourceSyncThread(currentUid, NotificationService.this, times.getResourceChangeTime()).start();
                    }
                    res = true;
                }
            }

            return res;
        }

        /**
         * Resends each stored unsent feed. It broadcasts ADD_NEW_FEED, uploads the feed's files
         * again, and asks checkFeed whether the server already has the feed under its check code.
         * If not, it posts the feed by type and deletes the stored copy unless the result is
         * "socketError" or "Error".
         */
        private class SendFailedThread extends Thread {
            @Override
            public void run() {
                super.run();
                if (canResend) {
                    canResend = false;
                    UnSendFeedDBService unsendDb = UnSendFeedDBService.getInstance(uid, NotificationService.this);
                    List<DBUnSendFeedInfo> unsendInfos = unsendDb.getUnsendFeedsWithIds();
                    boolean uploadSuc;
                    long startTime, endTime;
                    String content;
                    int count = 0;
                    if (!ValidationUtils.isEmpty(unsendInfos)) {
                        // startTime is taken once before the loop, so each logged duration counts
                        // from the start of the whole batch.
                        startTime = System.currentTimeMillis();
                        String resultStr;
                        for (DBUnSendFeedInfo info : unsendInfos) {
                            UnSendFeedInfo unSendFeedInfo = info.getInfo();
                            Intent intent = new Intent("com.mirilia.ACTION.ADD_NEW_FEED");
                            intent.putExtra("feed", unSendFeedInfo.getFeed());
                            NotificationService.this.sendBroadcast(intent);
                            List<UploadFileInfo> infos = unSendFeedInfo.getUploadFileInfoList();
                            uploadSuc = true;
                            if (!ValidationUtils.isEmpty(infos)) {
                                for (UploadFileInfo uploadFileInfo : infos) {
                                    content = uploadFileInfo.getTitle();
                                    String path = uploadFileInfo.getPath();
                                    File f = new File(path);
                                    // A missing file or a failed upload stops the file loop with
                                    // uploadSuc false; the feed then stays stored for a later
                                    // pass.
                                    if (!f.exists()) {
                                        uploadSuc = false;
                                        break;
                                    } else if (uploadSuc = HttpUrlConnectionHelper.uploadFileWithFlags(path, content, null, "")) {
                                    } else {
                                        break;
                                    }
                                }
                            }

                            if (uploadSuc) {
                                if (addressBookDoc == null) {
                                    LogHelper.logDebug(logTag, "SendFailedThread run() addressBookDoc == null");
                                } else {
                                    int checkCode = unSendFeedInfo.getCheckCode();

                                    // A result of 1 means the server already has a feed with this
                                    // check code, so the stored copy is deleted without posting it
                                    // again.
                                    int ret = FeedWebService.checkFeed(addressBookDoc.getCurrentUid(), checkCode);
                                    if (1 == ret) {
                                        unsendDb.deleteUnsendFeed(info.getStatus());
                                        continue;
                                    }

                                    String feedType = unSendFeedInfo.getFeedType();
                                    switch (feedType) {
                                        case "music":
                                            resultStr = FeedWebService.shareMusic(unSendFeedInfo.getFeed(), unSendFeedInfo.getBaiduMusicDetail(), checkCode, NotificationService.this);
                                            break;
                                        case "book":
                                            resultStr = FeedWebService.shareBook(unSendFeedInfo.getFeed(), unSendFeedInfo.getBook(), checkCode, NotificationService.this);
                                            break;
                                        case "movie":
                                            resultStr = FeedWebService.shareMovie(unSendFeedInfo.getFeed(), unSendFeedInfo.getMovie(), checkCode, NotificationService.this);
                                            break;
                                        default:
                                            if (unSendFeedInfo.getBusinessId() > 0) {
                                                resultStr = FeedWebService.addFeedWithOther(unSendFeedInfo.getFeed(), checkCode, NotificationService.this, unSendFeedInfo.getBusinessId() + "", unSendFeedInfo.getPfType());
                                            } else {
                                                resultStr = FeedWebService.addFeed(unSendFeedInfo.getFeed(), checkCode, NotificationService.this);
                                            }
                                            break;
                                    }
                                    // Only the two error strings count as failures; any other
                                    // result deletes the stored copy and logs the timing.
                                    if (!"socketError".equals(resultStr) && !"Error".equals(resultStr)) {
                                        unsendDb.deleteUnsendFeed(info.getStatus());
                                        endTime = System.currentTimeMillis();
                                        LogObj.LogDetail logDetail = new LogObj.LogDetail();
                                        logDetail.setActid(67);
                                        logDetail.setUid(addressBookDoc.getCurrentUid());
                                        logDetail.setTtm(endTime - startTime);
                                        logDetail.setStartTime(startTime);
                                        logDetail.setEtm(endTime);
                                        logDetail.setStatus(1);
                                        LogReporter.report(NotificationService.this, logDetail);
                                        ++count;
                                    }
                                }
                            }
                        }
                    }
                    // Resends are re-enabled after the batch. When at least one feed went out,
                    // cancelHandler receives message 7 after 2000 ms and cancels notification
                    // notifyId (3000001).
                    canResend = true;
                    if (count > 0) {
                        android.os.Message msg = new android.os.Message();
                        msg.what = 7;
                        msg.obj = Integer.valueOf(notifyId);
                        cancelHandler.sendMessageDelayed(msg, 2000);
                    }
                }
            }
        }
    }

    /**
     * Stores a feed so that a later SendFailedThread pass retries it.
     */
    private void saveUnsentFeed(UnSendFeedInfo info) {
        UnSendFeedDBService db = UnSendFeedDBService.getInstance(uid, AppApplication.getInstance(this));
        db.saveUnsendFeed(info);
        if (!ValidationUtils.isEmpty(db.getUnsendFeeds())) {
        }
    }

    /**
     * Runs after the user confirms the photo prompt. It decodes a scaled bitmap from imagePath,
     * rotates it by its EXIF angle, saves it to the temp folder, uploads it and posts a
     * picture-only feed with the stored GPS place. If the upload or the post fails, the feed and
     * file are kept as unsent for SendFailedThread.
     */
    class SendPhotoTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            File srcFile = new File(imagePath);
            int exifRotation = AppUtils.getExifRotation(srcFile.getPath());
            Bitmap bm = AppUtils.decodeFileScaled(srcFile, 500, 500);
            // A decode failure returns false: the failure toast shows and a send time is still
            // recorded, but nothing is kept as unsent.
            if (bm == null) {
                return false;
            }
            if (exifRotation > 0) {
                bm = AppUtils.rotateBitmap(bm, exifRotation);
            }

            File folderFile = ((AppApplication) getApplicationContext()).getTempDirectory();
            UploadFileInfo uploadFileInfo = AppUtils.saveCameraBitmap(bm, uid, folderFile, null);

            List<String> fileNameList = new ArrayList<String>();
            fileNameList.add(uploadFileInfo.getFileName());
            Feed feed = new Feed();
            if (!ValidationUtils.isEmpty(fileNameList)) {
                feed.setPictureUrls(fileNameList);
            }

            Account account = AppUtils.loadAccount(NotificationService.this);
            feed.setUid(account.getAccountId());
            feed.setUserId(account.getName());
            feed.setContent("");
            LocationDbService db = LocationDbService.getInstance(NotificationService.this);
            LocationPoint point = db.getGpsLocation();
            if (point != null && !StringUtils.isEmpty(point.getName())) {
                // The geo string joins latitude, longitude and place name with "###", as in
                // "1.5###2.5###Park"; it is set only when the fix has a name.
                feed.setGeoInfo(point.getLatitude() + "###" + point.getLongitude() + "###" + point.getName());
            }

            String path = uploadFileInfo.getPath();
            String title = uploadFileInfo.getTitle();
            boolean uploadRes = HttpUrlConnectionHelper.uploadFileWithFlags(path, title, cancelHandler, "");
            boolean addRes = false;
            // The check code is the absolute hash of the current millisecond time as text. It is
            // stored with the unsent copy, so a retry's checkFeed can tell whether this post
            // already reached the server.
            int checkCode = Math.abs(String.valueOf(System.currentTimeMillis()).hashCode());
            String res = null;
            if (uploadRes) {
                res = FeedWebService.addFeed(feed, checkCode, NotificationService.this);
                // "socketError" and "Error" are the failure results; anything else counts as
                // posted.
                if (!("socketError".equals(res)) && !("Error".equals(res))) {
                    addRes = true;
                }
            }
            if (!addRes) {
                UnSendFeedInfo info = new UnSendFeedInfo();
                info.setFeed(feed);
                info.setCheckCode(checkCode);
                List<UploadFileInfo> list = new ArrayList<>();
                list.add(uploadFileInfo);
                info.setUploadFileInfoList(list);
                saveUnsentFeed(info);
            }
            return addRes;
        }

        @Override
        protected void onPostExecute(Boolean res) {
            onSendResult(res);
        }

        /**
         * Toasts the outcome and records now as the last send time either way, which restarts the
         * three-day reminder in scheduleCheck.
         */
        protected void onSendResult(Boolean res) {
            super.onPostExecute(res);
            if (res) {
                String s = NotificationService.this.getString(R.string.send_photo_success);
                Toast.makeText(NotificationService.this, s, Toast.LENGTH_SHORT).show();
            } else {
                String s = getString(R.string.feed_send_fail);
                Toast.makeText(NotificationService.this, s, Toast.LENGTH_SHORT).show();
            }
            SendFeedTimeDBService db = SendFeedTimeDBService.getInstance(uid, NotificationService.this);
            db.saveSendTime(uid, System.currentTimeMillis());
        }
    }

    @Override
    public void onLocation(LocationPoint point) {
        if (addressBookDoc == null) {
            LogHelper.logDebug(logTag, "onLocation() addressBookDoc == null");
        } else {
            if (point != null) {
                if (addressBookDoc.getIntQueueQ().size() == 0) {
                    LocationUploadThread thread = new LocationUploadThread(point, addressBookDoc, NotificationService.this);
                    thread.start();
                }
            }
        }
    }

    /**
     * On a media change, starts a CameraWatcher unless a feed photo is being saved or published,
     * an avatar is being set, or a watch is already running.
     */
    private class MediaObserver extends ContentObserver {
        public static final int MEDIA_WHAT = 3;

        public MediaObserver(Context context, Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(true);
            // These CSConstants flags are set elsewhere while the app itself writes images, so its
            // own saves raise no prompt.
            if (CSConstants.isSaveFeedPhoto || CSConstants.isPublishFeed || CSConstants.isContactAvatar || photoSending) {
                return;
            }
            photoSending = true;

            new Thread(new CameraWatcher()).start();
        }
    }

    // Polls until the camera is free again, then offers to post the newest photo
    public class CameraWatcher implements Runnable {
        private static final int LOOP_ON = 1;
        private static final int LOOP_OFF = 0;

        /**
         * Retries Camera.open immediately until it succeeds; each failure sets cameraState to
         * LOOP_ON. If the camera was free on the first try, no image is offered.
         */
        public void run() {
            int loopWhile = LOOP_ON;
            Cursor cursor;
            String path = null;
            while (loopWhile != LOOP_OFF) {
                try {
                    Camera camera = Camera.open();
                    if (camera != null) {
                        camera.release();
                        // Only after the camera has been busy and then freed is the newest image
                        // looked up.
                        if (cameraState == LOOP_ON) {
                            try {
                                // Sorting by _ID descending makes the first row the most recently
                                // added image, whose file path is sent as MEDIA_WHAT.
                                cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Images.ImageColumns._ID + " desc ");
                                if (cursor != null) {
                                    if (cursor.moveToNext()) {
                                        path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
                                        messageHandler.obtainMessage(MediaObserver.MEDIA_WHAT, path).sendToTarget();
                                    }
                                    cursor.close();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        cameraState = LOOP_OFF;
                        loopWhile = LOOP_OFF;
                        photoSending = false;
                    }
                } catch (Exception e) {
                    // A throw from Camera.open marks the camera as busy, so the next successful
                    // open triggers the image lookup.
                    cameraState = LOOP_ON;
                }
            }
        }
    }

    /**
     * Set in onCreate with the contact current at that time.
     */
    private HeadPicHandler headPicHandler = null;

    /**
     * Message 1 applies the head picture stored in HeadPicDbService to the contact given at
     * construction. It makes that contact current and CSConstants.contact, saves it as the self
     * contact, notifies data listeners, saves the friend timestamps and deletes the pending
     * picture. Nothing happens when the contact was null.
     */
    private class HeadPicHandler extends Handler {
        private Contact contact;

        public HeadPicHandler(Contact contact) {
            this.contact = contact;
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            // Both a null contact from construction and a null addressBookDoc end handling without
            // any change.
            if (contact != null) {
                if (addressBookDoc == null) {
                    LogHelper.logDebug(logTag, "ChangeHeadPicAndPushFeedHandler handleMessage() addressBookDoc == null");
                } else {
                    switch (msg.what) {
                        case 1:
                            HeadPicDbService headPicDb = HeadPicDbService.getInstance(NotificationService.this.getApplicationContext());
                            int uid = addressBookDoc.getCurrentUid();
                            UploadFileInfo uploadFileInfo = headPicDb.getUploadFileInfo(uid);
                            if (uploadFileInfo != null) {
                                contact.setHeadPic(uploadFileInfo.getFileName());
                                contact.setInitialization(1);
                                addressBookDoc.setCurrentContact(contact);
                                CSConstants.contact = contact;
                                ContactDbService contactDb = ContactDbService.getInstance(addressBookDoc.getCurrentUid(), AppApplication.getInstance(NotificationService.this));
                                contact.setFinalName(ContactNameHelper.getDisplayName(contact, false));
                                // self info is saved here
                                contactDb.saveSelfContact(new DBContact(0, contact));
                                addressBookDoc.notifyDataChanged();

                                ServicePushTimesTampDBService timesDb = ServicePushTimesTampDBService.getInstance(addressBookDoc
                                        .getCurrentUid(), AppApplication.getInstance(NotificationService.this));
                                // Push timestamps are saved again so that they persist together
                                // with the updated self contact.
                                timesDb.savePushTimes(new DBServicePushTimesTamp(0, addressBookDoc.getFriendTimesTamp()));

                                headPicDb.deleteHeadPic(addressBookDoc.getCurrentUid());
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Runs headPicTask; onDestroy cancels it.
     */
    private Timer picTimer = new Timer();

    // Uploads a pending head picture and posts a feed about the change
    TimerTask headPicTask = new TimerTask() {
        public void run() {
            if (addressBookDoc == null) {
                LogHelper.logDebug(logTag, "ChangeHeadPicAndPushFeedHandler run() addressBookDoc == null");
            } else {
                HeadPicDbService headPicDb = HeadPicDbService.getInstance(NotificationService.this.getApplicationContext());
                UploadFileInfo uploadFileInfo = headPicDb.getUploadFileInfo(uid);
                // Proceeds only when the current contact has no head picture, a pending picture is
                // stored for uid, and queue U exists and is empty.
                if (addressBookDoc.getCurrentContact() != null
                        && StringUtils.isEmpty(addressBookDoc.getCurrentContact().getHeadPic())
                        && uploadFileInfo != null && addressBookDoc.getIntQueueU() != null && addressBookDoc.getIntQueueU().size() == 0) {
                    // Offering 0 makes queue U non-empty until the poll at the end, and the check
                    // above treats a non-empty queue as busy.
                    addressBookDoc.getIntQueueU().offer(0);

                    if (!StringUtils.isEmpty(uploadFileInfo.getPath())) {
                        File f = new File(uploadFileInfo.getPath());
                        if (f.exists()) {
                            // On a failed upload or a missing file, the pending picture stays
                            // stored and the head picture stays empty, so the run a minute later
                            // tries again.
                            boolean uploadSuc = HttpUrlConnectionHelper.uploadFileWithFlags(uploadFileInfo.getPath(), uploadFileInfo.getTitle(), null, null);
                            if (uploadSuc) {
                                addressBookDoc.getCurrentContact().setHeadPic(uploadFileInfo.getFileName());

                                Feed feed = new Feed();
                                feed.setUid(addressBookDoc.getCurrentContact().getUid());
                                feed.setUserId(addressBookDoc.getCurrentContact().getUserId());
                                feed.setContent(getString(R.string.change_head));
                                feed.setLocation("head");
                                LocationDbService locationDb = LocationDbService.getInstance(NotificationService.this);
                                LocationPoint pt = locationDb.getGpsLocation();
                                if (pt != null && !StringUtils.isEmpty(pt.getName())) {
                                    feed.setGeoInfo(pt.getLatitude() + "###" + pt.getLongitude() + "###" + pt.getName());
                                }

                                List<String> list = new ArrayList<String>();
                                list.add(uploadFileInfo.getFileName());
                                if (!ValidationUtils.isEmpty(list)) {
                                    feed.setPictureUrls(list);
                                }
                                // FeedUploadTask receives the file name, the "head" feed that case
                                // 12 later shows as a head change, a date format and
                                // headPicHandler.
                                FeedUploadTask task = new FeedUploadTask(uploadFileInfo.getFileName(), feed, getResources().getString(
                                        R.string.date_ymd_hms), headPicHandler);
                                task.start();
                            }
                        }
                    }

                    // The poll always runs once the offer above has been made, whether or not the
                    // upload succeeded.
                    addressBookDoc.getIntQueueU().poll();
                }
            }
        }
    };
}
