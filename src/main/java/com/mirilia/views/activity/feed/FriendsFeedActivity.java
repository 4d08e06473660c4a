/*
 * Runs the followed-users feed screen on top of FeedActivity, which provides the list, adapter and
 * store, and supplies the page, range and reaction loaders that call FeedWebService with the
 * loaded account's uid. A FeedReceiver registered in onCreate and unregistered in onDestroy
 * handles broadcasts that recount notices, reload a list that is empty or holds only a -1
 * placeholder, merge in NearbyFeedCommentActivity.feeds, or drop a deleted feed. onResume reads
 * notification extras from the launching intent, cancels system notifications, opens
 * CommentActivity or PublishFeedActivity, then removes those extras. refreshFeeds posts to
 * NoticeMessageHandler, which shows or hides an in-list notice banner whose click marks notices
 * read and opens the matching feed screen.
 */
package com.mirilia.views.activity.feed;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.constant.CSConstants;
import com.mirilia.model.feed.Comment;
import com.mirilia.model.feed.Feed;
import com.mirilia.model.feed.FeedInfo;
import com.mirilia.model.feed.FeedListData;
import com.mirilia.model.feed.FeedReactionMaps;
import com.mirilia.model.feed.FeedTimeComparator;
import com.mirilia.provider.DBNotice;
import com.mirilia.provider.LocationDbService;
import com.mirilia.service.NotificationService;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.utils.UpdateObject;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.NoticeLoadThread;
import com.mirilia.views.adapters.feed.FeedListAdapter;
import com.mirilia.views.adapters.feed.NoticeAdapter;
import com.mirilia.webservice.CommentWebService;
import com.mirilia.webservice.FeedWebService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FriendsFeedActivity extends FeedActivity 
{
    private final static int REQUEST_FEED_LOAD = 1;

    private final static int REQUEST_FEED_REFRESH = 2;

    /**
     * Registered in onCreate and unregistered in onDestroy. The two calls must stay paired so the
     * receiver is never unregistered without having been registered.
     */
    private FeedReceiver              feedReceiver;

    private boolean isLoading;

    /**
     * Header view inflated by initExpressionListener and added to the list by initListView.
     * musicPlayLayout, spaceFeedLayout and loadingView are all looked up inside it.
     */
    protected RelativeLayout      playHeadLayout;

    private UpdateObject            updateObject;

    private int                noticeCount;

    private int             noticeCountCache;

    private Button            gotoTopButton;

    private RelativeLayout          titleLayout;

    private TextView                titleTextView;

    /**
     * Lives inside playHeadLayout. It is hidden on each onResume and when FeedRefreshTimer
     * finishes, so it stays null until initExpressionListener has run.
     */
    private LinearLayout        musicPlayLayout;

    private LinearLayout            spaceFeedLayout;

    private TextView                authorTextView;

    private TextView                nameTextView;
    // 播放按钮
    private Button              playButton;

    private RelativeLayout              playLayout;

    private FeedRefreshTimer     feedRefreshTimer;

                                                   /**
                                                    * Target of refreshFeeds, which sends
                                                    * MSG_SHOW_NOTICE or MSG_HIDE_NOTICE. It is a field
                                                    * so every banner update goes through one handler
                                                    * queue.
                                                    */
                                                   private NoticeMessageHandler noticeHandler2;

    private int                    pendingCount;
    

  
    /**
     * Message codes for noticeHandler2. 2 shows the banner for a notice list carried in msg.obj,
     * and 3 hides it.
     */
    private static final int MSG_SHOW_NOTICE = 2;

    private static final int MSG_HIDE_NOTICE = 3;

    /**
     * Creates the notice handler and the broadcast receiver before registering, so incoming
     * broadcasts always find both objects ready.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        noticeHandler2 = new NoticeMessageHandler();
        feedReceiver = new FeedReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.noticecount");
        filter.addAction("android.intent.action.refreshFeedList");
        filter.addAction("android.intent.action.addStrangerFeedList");
        filter.addAction("android.intent.filter.delete.feed");
    
        
        // RECEIVER_NOT_EXPORTED exists from API 33 (TIRAMISU). With it, only broadcasts from this
        // app reach the receiver. Older releases use the two-argument overload, which has no such
        // flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(feedReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(feedReceiver, filter);
        }
        
        addressBook.refreshContacts();
}

    /**
     * Binds the title bar, go-to-top and write buttons to the shared clickListener. The go-to-top
     * button starts hidden and onScrollStateChanged reveals it.
     */
    @Override
    public void initFeedState() {
        TextView title = (TextView) findViewById(R.id.title_textview); 
        title.setOnClickListener(clickListener);

        gotoTopButton = (Button) findViewById(R.id.goto_top_button);
        gotoTopButton.setVisibility(View.GONE);
        gotoTopButton.setOnClickListener(clickListener);

        final Button writeFeedButton = (Button) findViewById(R.id.write_feed_button);
        writeFeedButton.setOnClickListener(clickListener);
        // A long press opens the composer with mode 1, while a normal click goes through
        // clickListener with mode 2. Returning true consumes the long press so the click handler
        // does not also fire.
        writeFeedButton.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                Intent writeIntent = new Intent(FriendsFeedActivity.this, PublishFeedActivity.class);
                writeIntent.putExtra("mode", 1);
                startActivity(writeIntent);
                // getParent is non-null only when this activity is hosted inside a parent
                // activity. The slide animation is then applied on the parent, because the parent
                // performs the transition.
                if (FriendsFeedActivity.this.getParent() != null) {
                    FriendsFeedActivity.this.getParent().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
                return true;
            }
        });

        titleLayout = (RelativeLayout) findViewById(R.id.title_lay);
        titleLayout.setOnClickListener(clickListener);

        titleTextView = (TextView) findViewById(R.id.title_textview);
        titleTextView.setOnClickListener(clickListener);

    }

    /**
     * Fetches one page of followed feeds, sending the current GPS position as a location string. A
     * NumberFormatException is logged and turns into a null result. Any other exception is
     * rethrown, so callers must handle both null and thrown failures.
     */
    @Override
    public List<Feed> loadFeedPage(int page, int size) throws Exception {
        // 获取当前经纬度
        String location = AppUtils.buildLocationString(LocationDbService.getInstance(FriendsFeedActivity.this).getGpsLocation());
        List<Feed> feeds = null;
        try {
            feeds = FeedWebService.getFollowedFeedAndCommentList(AppUtils.loadAccount(app.getApplicationContext()).getUid(), "", page, size,
                    20, 0, 0, location, app.getApplicationContext());
        } catch (NumberFormatException e) {
            e.printStackTrace();
            LogHelper.logDebug("FeedActivity", "n:" + e.getMessage());

        } catch (Exception e) {
            throw e;
        }
        return feeds;
    }

    /**
     * Same pattern as loadFeedPage, but selects feeds between since and to and sends no location.
     * A NumberFormatException yields null and anything else propagates.
     */
    @Override
    public List<Feed> loadFeedRange(int since, int to) throws Exception {
        List<Feed> feeds = null;
        try {
            feeds = FeedWebService.getMoreFeedAndCommentList(AppUtils.loadAccount(app.getApplicationContext()).getUid(), "", since, to,
                    20, 0, 0, app.getApplicationContext());
        } catch (NumberFormatException e) {
            e.printStackTrace();
            LogHelper.logDebug("FeedActivity", "n:" + e.getMessage());
        } catch (Exception e) {
            throw e;
        }

        return feeds;
    }

    /**
     * Unlike the two loaders above, nothing is caught here. Every exception from getFeedListWithUsers
     * reaches the caller.
     */
    @Override
    public FeedReactionMaps loadFeedComments(int since, int to, List<Long> ids) throws Exception {
        FeedReactionMaps result = null;
        
        result = FeedWebService.getFeedListWithUsers(AppUtils.loadAccount(app.getApplicationContext()).getUid(), "", since, to,
                    20, 0, 0, ids, FriendsFeedActivity.this);
                    
        return result;
    }

    /**
     * Delegates to AppUtils.getFeedMFileName, so the title string for a mode is decided there.
     */
    @Override
    public String getModeTitle(int mode) {
        String title = AppUtils.getFeedMFileName(mode);
        return title;
    }

    /**
     * Looks up the view with the given id and does nothing if it is absent. For example, sum 3
     * shows "3" and makes it visible. Sum 0 or any negative value clears the text and sets
     * INVISIBLE, so the badge keeps its layout space.
     */
    public void setBadgeCount(Resources resources, int sum, int drawableId) {
        TextView v = (TextView) findViewById(drawableId);
        if (v != null) {
            if (sum > 0) {
                v.setText(String.valueOf(sum));
                v.setVisibility(View.VISIBLE);
            } else {
                v.setText("");
                v.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void updateFeedViews() {

        handler.sendEmptyMessage(1);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
            default:
                break;
            }
        }
    };

    /**
     * Count-down timer whose only effect is in onFinish: it hides the music-play strip once the
     * full duration has passed. onTick is called every countDownInterval but does nothing.
     */
    private class FeedRefreshTimer extends CountDownTimer {

        public FeedRefreshTimer(long millisInFuture, long countDownInterval) {
            // 参数依次为总时长,和计时的时间间隔
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            musicPlayLayout.setVisibility(View.GONE);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }
    }

    private class PlayClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            default:
                break;
            }

        }
    }

    @Override
    protected void onDestroy() {

        // Unregistered before super.onDestroy so no broadcast is delivered to a receiver whose
        // activity is being torn down.
        unregisterReceiver(feedReceiver);

        super.onDestroy();

        LogHelper.logDebug("AnimationSet", "onDestroy");
    }

    /**
     * A touch on the list first collapses the open item panel (canDismiss), then hides the notice
     * banner and marks every notice as prompted in feedStore.
     */
    @Override
    public void onListTouch() {
        LogHelper.logDebug("onListViewTouch", "onListViewTouch");
        canDismiss();
        noticeWindowLayout.setVisibility(View.GONE);

        feedStore.markAllPrompted();
    }

    @Override
    public void onDismiss() {
        LogHelper.logDebug("FriendsFeedActivity", "hideMenus");

    }

    /**
     * The adapter's getTimestamp value is used as the view tag of the currently expanded item.
     * Returns true only when that tagged layout was found visible and has just been hidden.
     * Returns false when there is no adapter, no such view, or it was already hidden.
     */
    @Override
    public boolean canDismiss() {
        if (feedAdapter != null) {
            long currentFeedId = feedAdapter.getTimestamp();

            LinearLayout ll = (LinearLayout) pullToRefreshList.findViewWithTag(currentFeedId);
            if (ll != null && ll.getVisibility() == View.VISIBLE) {
                ll.setVisibility(View.GONE);
                return true;
            }
        }
        return false;
    }

    /**
     * Each resume restarts location updates. If the launching intent carries noticetype=true, it
     * then handles the notification that opened the screen, keyed by the "filter" extra.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppApplication.getInstance(this).startLocation();
        
        LogHelper.logDebug("AnimationSet", "onResume");
        
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getBoolean("noticetype")) {
            String intentFilter = extras.getString("filter");
            DBNotice notice = (DBNotice) extras.getSerializable("notice");
            // Without a DBNotice extra, the generic new-feed notifications 10 and 11 are cancelled
            // and NotificationService's newFeedCount and pendingCount are reset to 0. With one,
            // only that notice is marked read.
            if (notice == null) {
                final NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                nm.cancel(10);
                nm.cancel(11);
                NotificationService.newFeedCount = 0;
                NotificationService.pendingCount = 0;
            } else {
                feedStore.markReadById(Long.valueOf(notice.getNotice().getId()));
            }

            if (!StringUtils.isEmpty((CharSequence) intentFilter)) {
                Intent feedIntent = new Intent();

                // Every branch that opens CommentActivity passes the feed, a position and
                // CSConstants.width, and cancels the one system notification id tied to that
                // filter. position -1 is used when the feed comes straight from the notice rather
                // than from this list.
                switch (intentFilter) {
                case "android.intent.action.newfeed": {
                    feedIntent = new Intent(FriendsFeedActivity.this, CommentActivity.class);
                    feedIntent.putExtra("Feed", FeedWebService.parseFeedFromNotice(notice.getNotice()));
                    feedIntent.putExtra("position", -1);
                    NotificationManager nm = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                    nm.cancel(10);
                    feedIntent.putExtra("screenWidth", CSConstants.width);
                    startActivity(feedIntent);
                    break;
                }
                // The notice note is parsed as a comment result. Navigation happens only when it
                // yields at least one feed. The first feed is passed with its index in this list
                // from indexOfFeed, and the first comment's id is sent as commentId so that
                // comment can be targeted.
                case "android.intent.action.newcomment": {

                    feedIntent = new Intent(FriendsFeedActivity.this, CommentActivity.class);
                    FeedListData feedListData = CommentWebService.parseCommentResult(notice.getNotice().getNote());
                    if (feedListData != null) {
                        if (feedListData.getFeeds() != null && feedListData.getFeeds().size() != 0) {
                            feedIntent.putExtra("Feed", (Serializable) feedListData.getFeeds().get(0));
                            feedIntent.putExtra("position", indexOfFeed(feedListData.getFeeds().get(0)));
                            final NotificationManager nm = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                            nm.cancel(12);
                            feedIntent.putExtra("screenWidth", CSConstants.width);
                            feedIntent.putExtra("commentId", feedListData.getComments().get(0).getCommentId());
                            startActivity(feedIntent);
                        }
                    }

                    break;
                }
                case "android.intent.action.atfeed": {
                    feedIntent = new Intent(FriendsFeedActivity.this, CommentActivity.class);
                    feedIntent.putExtra("Feed", FeedWebService.parseFeedFromNotice(notice.getNotice()));
                    feedIntent.putExtra("position", -1);
                    NotificationManager nm = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                    nm.cancel(1000003);
                    feedIntent.putExtra("screenWidth", CSConstants.width);
                    startActivity(feedIntent);
                    break;
                }

                // Same flow as newcomment, but cancels notification 1000004 instead of 12.
                case "android.intent.action.commentmyfeed": {

                    LogHelper.logDebug("FriendsFeedActivity", "INTENT_FILTER_COMMENTMYFEED");
                    feedIntent = new Intent(FriendsFeedActivity.this, CommentActivity.class);
                    FeedListData feedData = CommentWebService.parseCommentResult(notice.getNotice().getNote());
                    if (feedData != null) {
                        if (feedData.getFeeds() != null && feedData.getFeeds().size() != 0) {
                        Feed feed = feedData.getFeeds().get(0);

                        feedIntent.putExtra("Feed", feed);

                            feedIntent.putExtra("position", indexOfFeed(feed));
                            final NotificationManager nm = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                            nm.cancel(1000004);
                            feedIntent.putExtra("screenWidth", CSConstants.width);

                            feedIntent.putExtra("commentId", feedData.getComments().get(0).getCommentId());

                            startActivity(feedIntent);
                        }
                    }

                    break;
                }
                // Same flow as commentmyfeed, but cancels notification 1000005.
                case "android.intent.action.commentmycomment": {
                    LogHelper.logDebug("FriendsFeedActivity", "INTENT_FILTER_COMMENTMYCOMMENT");
                    feedIntent = new Intent(FriendsFeedActivity.this, CommentActivity.class);
                    FeedListData feedData = CommentWebService.parseCommentResult(notice.getNotice().getNote());

                    if (feedData != null) {
                        if (feedData.getFeeds() != null && feedData.getFeeds().size() != 0) {
                        Feed feed = feedData.getFeeds().get(0);

                        feedIntent.putExtra("Feed", feed);

                            feedIntent.putExtra("position", indexOfFeed(feed));
                            final NotificationManager nm = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                            nm.cancel(1000005);
                            feedIntent.putExtra("screenWidth", CSConstants.width);

                            feedIntent.putExtra("commentId", feedData.getComments().get(0).getCommentId());

                            startActivity(feedIntent);
                        }
                    }

                    break;
                }

                // Does not open a screen. It starts a RefreshFeedTask with argument 0 and cancels
                // notification 1000009.
                case "android.intent.action.feed_modul": {
                    new RefreshFeedTask(0).execute();
                    final NotificationManager nm = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                    nm.cancel(1000009);
                    break;
                }

                // Only cancels the two friend notifications 1000000 and 1000001, and stays on this
                // screen.
                case "android.intent.action.friendnotice": {

                    final NotificationManager nm = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                    nm.cancel(1000000);
                    nm.cancel(1000001);

                    break;
                }
                // The note is parsed straight into a Feed. If parsing returns null, nothing is
                // started and notification 14 stays.
                case "android.intent.action.newexpression": {
                LogHelper.logDebug("FRIEND_NEWEXPRESSION" , "FriendsFeedActivityINTENT_FILTER_FRIEND_EXPRESSION  ");
                feedIntent = new Intent(FriendsFeedActivity.this, CommentActivity.class);

                Feed feed = CommentWebService.parseFeed(notice.getNotice().getNote());
                if (feed != null) {
                    feedIntent.putExtra("Feed", feed);

                    feedIntent.putExtra("position", -1); 
                    final NotificationManager nm = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                    nm.cancel(14);
                    feedIntent.putExtra("screenWidth", CSConstants.width);
                    startActivity(feedIntent);
                }
                break;
            }
                // Opens the composer with no extras after cancelling notification 20.
                case "android.intent.action.sendNewFeed": {
                    Intent intent = new Intent(FriendsFeedActivity.this, PublishFeedActivity.class);
                    final NotificationManager nm = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                    nm.cancel(20);
                    startActivity(intent);
                    break;
                }
                default: {

                    break;
                }
                }
            }

            // getIntent keeps returning the same intent on later resumes. Removing these keys
            // stops the same notification from being handled again when the user comes back to
            // this screen.
            if (extras.containsKey("noticetype")) {
                getIntent().removeExtra("noticetype");
            }
            if (extras.containsKey("position")) {
                getIntent().removeExtra("position");
            }
            if (extras.containsKey("Feed")) {
                getIntent().removeExtra("Feed");
            }
            if (extras.containsKey("filter")) {
                getIntent().removeExtra("filter");
            }
        }

        // Runs on every resume, with or without notice extras. It refreshes contacts and hides the
        // music strip, so initListView must have built the header before the first resume.
        CSConstants.isAppStart = true;
        addressBook.refreshContacts();
        musicPlayLayout.setVisibility(View.GONE);

    }

    /**
     * Handles the four actions registered in onCreate. The first if-chain does the work, and
     * actions are compared ignoring case.
     */
    private class FeedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("android.intent.action.noticecount")) {
                // Recount is delegated to feedStore. NoticeMessageHandler's banner click triggers
                // this same path by broadcasting noticecount.
                feedStore.countUnreadRecentNotices();
            } else if (intent.getAction().equalsIgnoreCase("android.intent.action.refreshFeedList")) {
                LogHelper.logDebug("FriendsFeedActivity", "INTENT_FILTER_REFRESH_FEED_LIST");

                // Reloads only when the list is empty (the loading view is shown first) or holds
                // exactly one item whose id is -1. A list with real feeds is left unchanged.
                if (ValidationUtils.isEmpty(feedList)) {

                    loadingView.setVisibility(View.VISIBLE);
                    (FriendsFeedActivity.this).new RefreshFeedTask(0).execute();
                } else {
                    LogHelper.logDebug("FriendsFeedActivity", "INTENT_FILTER_REFRESH_FEED_LIST refresh 0 ");
                    if (1 == feedList.size()) {
                        LogHelper.logDebug("FriendsFeedActivity", "INTENT_FILTER_REFRESH_FEED_LIST refresh 1");
                        if (-1 == feedList.get(0).getFeedId()) {
                            LogHelper.logDebug("FriendsFeedActivity", "INTENT_FILTER_REFRESH_FEED_LIST refresh 2");
                            (FriendsFeedActivity.this).new RefreshFeedTask(0).execute();
                        }
                    }
                }

            } else if (intent.getAction().equalsIgnoreCase("android.intent.action.addStrangerFeedList")) {

                // Merges the feeds held by NearbyFeedCommentActivity.feeds into this list.
                List<Feed> allStranger = NearbyFeedCommentActivity.feeds;
                List<Feed> newFriendsFeeds = new ArrayList();
                
                // A list holding only the -1 placeholder is cleared first, so the placeholder is
                // not kept next to real feeds.
                if(!ValidationUtils.isEmpty(feedList)){
                    if(1 == feedList.size()){
                        if(-1 == feedList.get(0).getFeedId()){
                            feedList.clear();
                        }
                    }
                }
                // For each incoming feed, a same-id entry already in feedList takes its start
                // time, last comment, position, type and view count, and its praise count is set
                // to 2. Only feeds without a match are collected. Example: list ids [5, 3] and
                // incoming [7, 3] update 3 and collect 7. The scan is nested, so cost grows with
                // the product of both sizes.
                for (Feed feed : allStranger) {
                    boolean isFriend = false;
                    for (Feed feedi : feedList) {
                        if (feed.getFeedId() == feedi.getFeedId()) {
                            feedi.setStartTime(feed.getStartTime());
                            feedi.setLastComment(feed.getLastComment());
                            feedi.setPosition(feed.getPosition());
                            feedi.setFeedType(feed.getFeedType());
                            feedi.setViewCount(feed.getViewCount());
                            feedi.setPraiseCount(2);
                            isFriend = true;
                            break;
                        }
                    }
                    if (!isFriend) {
                        newFriendsFeeds.add(feed);
                    }
                }
                // New feeds are prepended and then the whole list is sorted with
                // FeedTimeComparator, so the final order depends only on the comparator. Sorting
                // works on an ArrayList copy and the result is wrapped in a new
                // CopyOnWriteArrayList, so iterators already open on the old list keep their
                // snapshot.
                feedList.addAll(0, newFriendsFeeds);
                Comparator comptor = new FeedTimeComparator();
                List<Feed> allotherFeedInfos = new ArrayList(feedList);
                Collections.sort(allotherFeedInfos, comptor);
                feedList = new CopyOnWriteArrayList<Feed>(allotherFeedInfos);

                setupFooterView();
                
                // Builds the adapter if the list has none yet. Otherwise it hands over the new
                // list object, which replaces the old reference, refreshes, and jumps to the top.
                // A FeedSaveThread is then started off the UI thread.
                if (feedAdapter == null) {
                    feedAdapter = new FeedListAdapter(FriendsFeedActivity.this, feedList,
                            feedListView, screenWidth);
                    feedListView.setAdapter(feedAdapter);
                } else {
                    feedAdapter.setFeeds(feedList);
                    feedAdapter.notifyDataSetChanged();
                    feedListView.setSelection(0);

                }

                (FriendsFeedActivity.this).new FeedSaveThread().start();

            } else if (intent.getAction().equalsIgnoreCase("android.intent.filter.delete.feed")) {

                // A missing deleteFeedId extra yields -1, and -1 means nothing to delete.
                long feedId = intent.getLongExtra("deleteFeedId", -1L);
                if (-1 != feedId) {

                    // j is incremented before the id test, so it ends as the 1-based position of
                    // the match. For example, a match at index 2 gives j = 3. messageHandler
                    // receives it in a message with what = 98.
                    int j = 0;

                    Feed fi = null;
                    for (Feed i : feedList) {
                        j++;
                        if (i.getFeedId() == feedId) {
                            fi = i;
                            break;
                        }
                    }
                    feedList.remove(fi);

                    Message msg = new Message();
                    msg.what = 98;
                    msg.obj = j;
                    messageHandler.sendMessage(msg);
                }
            }

            if (intent.getAction().equalsIgnoreCase("com.mirilia.unreadermessage")) {
                LogHelper.logDebug("FriendsFeedActivity", "NoticeReceiver ACTION_INTENT_UNREADER_MESSAGE");

            } else if (intent.getAction().equalsIgnoreCase("com.mirilia.unreaderfeed")) {

            } else if (intent.getAction().equalsIgnoreCase("android.intent.action.atfeed")) {

                LogHelper.logDebug("LOG_MY", "REV NOTIFY");

                FriendsFeedActivity.this.finish();
            } else if (intent.getAction().equalsIgnoreCase("android.intent.action.logoutnotice")) {
                FriendsFeedActivity.this.finish();

            }

        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStart() {
        super.onStart();
        LogHelper.logDebug("AnimationSet", "onStart");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogHelper.logDebug("AnimationSet", "onRestart");
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    public void setLoading(boolean loading) {
    }

    /**
     * Same banner dismissal as onListTouch, without collapsing the item panel. clickListener calls
     * it before handling any click.
     */
    @Override
    public void onEmptyHook() {
        noticeWindowLayout.setVisibility(View.GONE);
        feedStore.markAllPrompted();
    }

    /**
     * The first parameter carries the list's scroll state, and 0 is AbsListView's idle state. Only
     * when scrolling stops is the last visible position checked: above 10 (for example 11) shows
     * the go-to-top button, and 10 or less hides it. Positions include the header view.
     */
    @Override
    public void onScrollStateChanged(int SCROLL_STATE_IDLE, boolean scrollEnd) {
        LogHelper.logDebug("onScrollStateChange", "scrollState is " + SCROLL_STATE_IDLE);

        if (SCROLL_STATE_IDLE == 0) {
            if (10 < feedListView.getLastVisiblePosition()) {
                // 显示返回顶部的按钮
                gotoTopButton.setVisibility(View.VISIBLE);
            } else {
                // 隐藏返回顶部的按钮

                gotoTopButton.setVisibility(View.GONE);

            }
        }

    }

    /**
     * Touches that reach the activity outside the list also dismiss the notice banner and mark
     * notices prompted before default handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        LogHelper.logDebug("FriendsFeedActivity", "onTouchEvent");
        noticeWindowLayout.setVisibility(View.GONE);
        feedStore.markAllPrompted();
        return super.onTouchEvent(event);
    }

    /**
     * Clears the image loader's memory cache only after checking that the loader has been
     * initialised, then lets the framework handle low memory.
     */
    @Override
    public void onLowMemory() {
        if (ImageLoader.getInstance() != null) {
            if (ImageLoader.getInstance().isInited())
                ImageLoader.getInstance().clearMemoryCache();
        }

        super.onLowMemory();
    }

    /**
     * Built with the id of the notice whose banner was clicked, and handed to NoticeLoadThread.
     * When a delivered DBNotice has that same id, notification 10000012 is cancelled. A null
     * msg.obj or a different id is ignored.
     */
    private class NoticeHandler extends Handler {
        private long noticeId;
    
        public NoticeHandler(long noticeId) {
            this.noticeId = noticeId;
        }
    
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DBNotice notice = (DBNotice) msg.obj;
            if (notice != null) {
                if (noticeId == notice.getNoticeId()) {
                    NotificationManager nm = (NotificationManager) FriendsFeedActivity.this.getSystemService(Context.NOTIFICATION_SERVICE);
                    nm.cancel(10000012);
                }
            }
        }
    }
    /**
     * Runs on the thread that created it in onCreate. Only MSG_SHOW_NOTICE and MSG_HIDE_NOTICE are
     * handled.
     */
    private class NoticeMessageHandler extends Handler {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
            case MSG_SHOW_NOTICE: {
                // Only the first notice of the list is shown and used by the click handler. If
                // NoticeAdapter.buildFeedInfo returns null, the banner is left as it was.
                final List<DBNotice> notices = (List<DBNotice>) msg.obj;
                if (notices != null && notices.size() != 0) {
                    
                   
                    final FeedInfo fi = NoticeAdapter.buildFeedInfo(notices.get(0).getNotice(), addressBook, FriendsFeedActivity.this);
                    if (fi != null) {
                        messageText.setText(fi.getSource() + " " + fi.getTitle().trim());

                        imageLoader.displayImage(fi.getAuthor().getHeadPicUrlPath(), headPicView, ImageDisplayUtils.defaultHeadOptions);
                        noteDatetimeText.setText(fi.getSubtitle());

                        noticeWindowLayout.setVisibility(View.VISIBLE);

                        // A new click listener replaces the previous one each time a banner is
                        // shown, so a click always acts on the latest notice list.
                        noticeWindowLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {                            
                                feedStore.markAllPrompted();
                                feedStore.markReadById(Long.valueOf(notices.get(0).getNoticeId()));
                                NoticeAdapter.cancelNotification(notices, Long.valueOf(notices.get(0).getCreateTime()), 0, FriendsFeedActivity.this);
                                // When CSConstants.lastNoticeTime is non-zero, it is compared with
                                // the notice id directly. Otherwise a NoticeLoadThread reports
                                // back through a NoticeHandler that performs the same cancel of
                                // 10000012.
                                if (0L != CSConstants.lastNoticeTime) {
                                    if (notices.get(0).getNoticeId() == CSConstants.lastNoticeTime) {
                                        NotificationManager nm = (NotificationManager) FriendsFeedActivity.this.getSystemService(Context.NOTIFICATION_SERVICE);
                                        nm.cancel(10000012);
                                    }
                                } else {
                                    new NoticeLoadThread(new NoticeHandler(notices.get(0).getNoticeId()),
                                            addressBook.getCurrentUid(), FriendsFeedActivity.this).start();
                                }
                                Intent subActivity = null;
                                // Read states 1 and 17 open no screen but still send the
                                // noticecount broadcast below. Any other state rebuilds the
                                // FeedInfo. If that fails, the method returns before the broadcast
                                // and the transition.
                                switch (notices.get(0).getReadState()) {
                                case 1:
                                case 17:
                                    break;
                                default: {
                                    final FeedInfo noticeFeedInfo = NoticeAdapter.buildFeedInfo(
                                            notices.get(0).getNotice(), addressBook,
                                            FriendsFeedActivity.this);
                                    if (noticeFeedInfo == null) {
                                        return;
                                    }
                                    // Source type is compared with the current uid and looked up
                                    // as a contact uid. The user's own feeds and feeds of
                                    // confirmed friends open CommentActivity, and all others open
                                    // NearbyFeedCommentActivity.
                                    if (addressBook.getCurrentUid() == (noticeFeedInfo.getFeed()
                                            .getSourceType())) {
                                        subActivity = new Intent(FriendsFeedActivity.this,
                                                CommentActivity.class);
                                    } else if (addressBook.getContactByUid((long) noticeFeedInfo.getFeed()
                                            .getSourceType()) != null
                                            && addressBook.getContactByUid((long) noticeFeedInfo.getFeed()
                                                    .getSourceType()).isSureFriend()) {
                                        subActivity = new Intent(FriendsFeedActivity.this,
                                                CommentActivity.class);
                                    } else {
                                        subActivity = new Intent(
                                                FriendsFeedActivity.this,
                                                NearbyFeedCommentActivity.class);
                                    }
                                    subActivity.putExtra("Feed", noticeFeedInfo.getFeed());
                                    subActivity.putExtra("position", -1);

                                    subActivity.putExtra("screenWidth", CSConstants.width);
                                    String noticeType = notices.get(0).getNotice().getType();
                                    // Only the three comment notice types carry a commentId. It is
                                    // taken from the first comment parsed out of the notice note.
                                    if ("newComment".equals(noticeType)
                                            || "commentMyComment"
                                                    .equals(noticeType)
                                            || "commentMyFeed"
                                                    .equals(noticeType)) {
                                        subActivity.putExtra("commentId",
                                                CommentWebService
                                                        .parseCommentResult(
                                                                notices.get(0).getNotice()
                                                                        .getNote())
                                                        .getComments().get(0).getCommentId());
                                    }
                                    

                                    break;
                                }
                                }

                                sendBroadcast(new Intent("android.intent.action.noticecount"));

                                if (subActivity != null) {
                                    startActivity(subActivity);
                                }
                                if (FriendsFeedActivity.this.getParent() != null) {
                                    FriendsFeedActivity.this.getParent().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                                }
                            }
                        });
                    }

                }

                break;
            }

            // Hiding also marks every notice prompted, as onListTouch does.
            case MSG_HIDE_NOTICE: {
                noticeWindowLayout.setVisibility(View.GONE);

                feedStore.markAllPrompted();
                break;
            }
            }

        }
    }
    
    /**
     * Stores the count. With a positive count, it shows the banner for feedStore's unprompted
     * recent notices, or hides it if there are none. With a count of 0 or less, it always hides
     * it. Both results are sent as messages, so the view changes happen on noticeHandler2's
     * thread.
     */
    protected void refreshFeeds(int noticeCount) {
        this.noticeCount = noticeCount;

        if (this.noticeCount > 0) {
            List<DBNotice> lastNotices = feedStore.getUnpromptedRecentNotices();
            if (lastNotices != null && 0 != lastNotices.size()) {
                Message msg1 = noticeHandler2.obtainMessage();
                msg1.what = MSG_SHOW_NOTICE;
                msg1.obj = lastNotices;
                noticeHandler2.sendMessage(msg1);
            }else {
                Message msg2 = noticeHandler2.obtainMessage();
                msg2.what = MSG_HIDE_NOTICE;
                noticeHandler2.sendMessage(msg2);
            }
        } else {
            Message msg = noticeHandler2.obtainMessage();
            msg.what = MSG_HIDE_NOTICE;
            noticeHandler2.sendMessage(msg);
        }

    }
    /**
     * Builds the list header: the music-play strip, the play button, a white play area, and a
     * visible space-feed row that opens SelfFeedActivity. loadingView is taken from this header,
     * so FeedReceiver's refresh branch depends on this method having run.
     */
    protected void initExpressionListener() {
        playHeadLayout = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.playmusic_head,
                null);
         musicPlayLayout = (LinearLayout) playHeadLayout
                 .findViewById(R.id.musicplay_lay);
         nameTextView = (TextView) playHeadLayout.findViewById(R.id.name_textview);
         nameTextView.setTextColor(Color.parseColor("#5b5b5b"));
         authorTextView = (TextView) playHeadLayout
                 .findViewById(R.id.author_textview);

         authorTextView.setVisibility(View.GONE);
         playButton = (Button) playHeadLayout.findViewById(R.id.play_btn);
         playButton.setOnClickListener(new PlayClickListener());

         playLayout = (RelativeLayout) playHeadLayout
                 .findViewById(R.id.play_lay);

         playLayout.setBackgroundColor(getResources().getColor(kankan.wheel.R.color.white));
         spaceFeedLayout = (LinearLayout) playHeadLayout
                 .findViewById(R.id.spacefeed_lay);
         spaceFeedLayout.setVisibility(View.VISIBLE);
         spaceFeedLayout.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 startActivity(new Intent(FriendsFeedActivity.this, SelfFeedActivity.class));
             }
         });

         loadingView = (LinearLayout) playHeadLayout
         .findViewById(R.id.progress_lay);

    }

    /**
     * The header must be inflated before addHeaderView, which is why initExpressionListener is
     * called first.
     */
    @Override
    protected void initListView() {

        initExpressionListener();
        
        feedListView.addHeaderView(playHeadLayout);

    }
    
    /**
     * Shared by the title views and the buttons. Each click first dismisses the notice banner
     * through onEmptyHook.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            onEmptyHook();

            switch (v.getId()) {

            // Title taps and the go-to-top button scroll to position 0 and hide the button, but
            // only once pullToRefreshList exists.
            case R.id.title_textview:
            case R.id.TableLayoutTitle:
            case R.id.goto_top_button: {// 返回顶部的按钮
                if (pullToRefreshList != null) {
                    feedListView.setSelection(0);
                    gotoTopButton.setVisibility(View.GONE);
                }

            }

                break;
            // A normal click opens the composer with mode 2 and feed_memu_selected 1, whereas a
            // long press uses mode 1. The parent applies the slide animation when one exists.
            case R.id.write_feed_button:
                Intent writeIntent = new Intent(FriendsFeedActivity.this, PublishFeedActivity.class);
                writeIntent.putExtra("feed_memu_selected", 1);
                writeIntent.putExtra("mode", 2);
                startActivity(writeIntent);
                if (FriendsFeedActivity.this.getParent() != null) {
                    FriendsFeedActivity.this.getParent().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
                break;

            default:
                break;

            }
        }

    };
}
