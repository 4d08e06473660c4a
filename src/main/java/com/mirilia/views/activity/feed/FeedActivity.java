/*
 * Drives a pull-to-refresh list of feeds: it loads them from a local cache or the network, keeps
 * at most 20 after each refresh, saves them back, pages in older ones on demand and deletes single
 * feeds. Background work runs in three AsyncTask types (refresh, load more, delete) that share the
 * isTaskRunning flag, so only one runs its background work at a time. Each task ends by posting a
 * what code to messageHandler, which updates the adapter, footer and toasts on the UI thread.
 * feedList is the shared state: tasks replace or change it off the UI thread, and FeedSaveThread
 * writes whatever it holds to FeedDbService. Subclasses supply the network calls (loadFeedPage,
 * loadFeedComments, loadFeedRange), the list setup and the title, and onDestroy nulls feedList so
 * late task results are dropped.
 */
package com.mirilia.views.activity.feed;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.constant.CSConstants;
import com.mirilia.model.contacts.Contact;
import com.mirilia.model.feed.CommentKey;
import com.mirilia.model.feed.Comment;
import com.mirilia.model.feed.Feed;
import com.mirilia.model.feed.FeedComment;
import com.mirilia.model.feed.FeedInteraction;
import com.mirilia.model.feed.FeedReactionMaps;
import com.mirilia.model.feed.FeedTimeComparator;
import com.mirilia.model.feed.Praise;
import com.mirilia.model.location.LocationPoint;
import com.mirilia.provider.DBNotice;
import com.mirilia.provider.FeedDbService;
import com.mirilia.provider.LocationDbService;
import com.mirilia.provider.NoticeDao;
import com.mirilia.provider.RecommendDbService;
import com.mirilia.provider.StrangerFeedDBService;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.CommentAvatarBinder;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.DateUtils;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.NoticeLoadThread;
import com.mirilia.views.activity.base.BaseImageLoadActivity;
import com.mirilia.views.adapters.feed.FeedAdapter;
import com.mirilia.views.adapters.feed.FeedListAdapter;
import com.mirilia.views.common.dialog.CommonDialog;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.webservice.CommentWebService;
import com.mirilia.webservice.FeedWebService;
import com.mirilia.webservice.task.AddressBookDoc;
import com.stay.pull.lib.PullToRefreshBase;
import com.stay.pull.lib.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base activity for feed screens: it gets address-book changes through onDataChanged and list
 * touch and scroll events through the interfaces it implements, and it leaves data loading and
 * extra views to subclasses through the abstract methods.
 */
public abstract class FeedActivity extends BaseImageLoadActivity implements CommentAvatarBinder.ExpressionListener,
        AddressBookDoc.DocListener, PullToRefreshBase.OnListTouchListener, PullToRefreshBase.OnScrollStateListener {

    /**
     * What codes for messageHandler; MSG_FEED_DELETED and MSG_LOAD_MORE_DONE carry the list
     * position to select in msg.obj, and MSG_SERVER_BUSY also serves as LoadMoreTask's busy result
     * code.
     */
    protected static final int MSG_FEED_DELETED = 98;
    private static final int MSG_LOAD_MORE_TIMEOUT = 102;
    private static final int MSG_NO_MORE_FEED = 101;
    private static final int MSG_NETWORK_TIMEOUT = 100;
    private static final int MSG_LOAD_MORE_DONE = 99;
    private static final int MSG_FEED_LOADED = 97;
    private static final int MSG_WELCOME_FEED = 96;
    private static final int MSG_LOAD_FAILED = 95;
    private static final int MSG_SERVER_BUSY = 2;
    private static final int MSG_START_FEED_THREAD = 1;
    private static final int MSG_NONE = 0;
    protected static final int FEED_TYPE_NORMAL = 0;
    protected static final int FEED_TYPE_SHARE = 0;
    protected static final int FEED_TYPE_PHOTO = 0;
    protected static final int FEED_TYPE_VIDEO = 1;

    /**
     * Static, so shared by every instance and subclass: the first empty result after process start
     * shows no no-feed toast, and later empty results do.
     */
    public static boolean isFirstEmptyCheck = true;

    protected ListView feedListView;
    protected LinearLayout noticeWindowLayout;
    /**
     * Number of fetched feeds newer than the shown ones, set by refreshFeeds and read by showFeeds
     * for the toast text and the new-feed sound.
     */
    protected int updateCount = 0;
    protected LinearLayout loadingView;
    /**
     * Read from the launching intent's PlaySound extra in onResume and cleared by
     * refreshInBackground; when true, showFeeds skips the update toast and sound.
     */
    protected boolean playSoundOnResume;
    protected RecommendDbService praiseStore;
    protected SoundPool soundPool;

    protected AudioManager audioManager;
    protected int newFeedSoundId;
    protected float soundVolume;
    protected int screenWidth;
    protected int screenHeight;
    protected int ringerMode;
    protected FeedAdapter feedAdapter;
    private LinearLayout footerView = null;

    /**
     * Shared by the UI thread and background tasks; being a CopyOnWriteArrayList, iterating it
     * while another thread adds or removes does not throw. Tasks often replace the whole list
     * object, so the adapter must be handed the new object through setFeeds.
     */
    protected CopyOnWriteArrayList<Feed> feedList = new CopyOnWriteArrayList<Feed>();
    /**
     * Id LoadMoreTask pages from; stays -1 until a load-more finds a feed that qualifies.
     */
    protected long lastFeedId = -1;
    protected String feedModeLabel;

    protected AddressBookDoc addressBook = null;
    protected AppApplication app;
    protected PullToRefreshListView pullToRefreshList;
    protected Button showMoreButton;
    protected TextView joinDateText;
    protected boolean isLoadEnabledFlag = true;
    /**
     * Guard shared by RefreshFeedTask, LoadMoreTask and DeleteFeedTask; a task that finds it set
     * returns a busy result at once instead of waiting.
     */
    private boolean isTaskRunning = false;
    /**
     * Runs on the main thread after onResume has copied a changed comment state into feedList: it
     * finds the list row whose view id equals FeedInteraction's status and replays the expression
     * click on it through a new CommentAvatarBinder. Nothing happens when that row is not on
     * screen.
     */
    private Handler feedUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FeedInteraction feedInteraction = FeedInteraction.getInstance();
            View feedView = pullToRefreshList.findViewById(feedInteraction.getStatus());
            if (feedView != null) {
                LogHelper.logDebug("FeedActivity", "onResume 2.1 update 2");

                CommentAvatarBinder bottomPanelBinder = new CommentAvatarBinder(addressBook, FeedActivity.this,
                        false);
                bottomPanelBinder.setListener(FeedActivity.this);
                bottomPanelBinder.onExpressionClick(feedView, feedInteraction);
            }

        }
    };

    private int userId;

    /**
     * Receives the DBNotice loaded by NoticeLoadThread from refreshFeeds; a newFeed notice cancels
     * the same system notification id that cancelNewFeedNotification cancels.
     */
    private Handler noticeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DBNotice dbNotice = (DBNotice) msg.obj;
            if (dbNotice != null && "newFeed".equals(dbNotice.getNotice().getType())) {
                NotificationManager manager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
                manager.cancel(10000012);
            }
        }

    };
    protected NoticeDao feedStore;
    /**
     * Single UI-thread dispatcher for task results. Every branch that shows feeds calls setFeeds
     * first, because background code replaces the feedList object the adapter was built with.
     */
    protected Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SERVER_BUSY:
                    int bottomHeight = (int) getResources().getDimension(R.dimen.bottom_toast_h);
                    ToastUtils.showToastAt(FeedActivity.this, getString(R.string.server_is_busy), Gravity.BOTTOM, 0,
                            bottomHeight);
                    break;
                case MSG_NO_MORE_FEED:
                    int heightNoMoreFeed = (int) getResources().getDimension(R.dimen.bottom_toast_h);
                    ToastUtils.showToastAt(FeedActivity.this, getString(R.string.no_more_feed), Gravity.BOTTOM, 0,
                            heightNoMoreFeed);
                    setJoinDateVisual();
                    break;
                // Sent by RefreshFeedTask on success; showFeeds does the adapter, footer, sound
                // and toast work.
                case MSG_FEED_LOADED:
                    loadingView.setVisibility(View.GONE);
                    pullToRefreshList.onRefreshComplete();
                    showFeeds();
                    break;
                // Sent from onRestart when only the welcome feed is left; builds the adapter on
                // first use, otherwise rebinds the list and scrolls to the top.
                case MSG_WELCOME_FEED:
                    loadingView.setVisibility(View.GONE);
                    setupFooterView();
                    LogHelper
                            .logDebug("GetDataTask", "WELCOME_FEED + feedsList.size() " + feedList.size());
                    if (feedAdapter == null) {
                        LogHelper.logDebug("GetDataTask", "adapter == null");
                        feedAdapter = new FeedListAdapter(FeedActivity.this, feedList, feedListView, screenWidth);
                        initExpressionListener();
                        feedListView.setAdapter(feedAdapter);
                    } else {
                        LogHelper.logDebug("GetDataTask", "adapter != null");
                        feedAdapter.setFeeds(feedList);
                        feedAdapter.notifyDataSetChanged();
                        feedListView.setSelection(0);
                    }
                    break;
                // Refresh failed with an empty list, so RefreshFeedTask added the welcome feed;
                // the view work matches MSG_WELCOME_FEED plus a network check and ending the
                // pull-to-refresh.
                case MSG_LOAD_FAILED:

                    loadingView.setVisibility(View.GONE);
                    pullToRefreshList.onRefreshComplete();
                    NetworkUtils.checkNetworkOrToast(FeedActivity.this);
                    setupFooterView();
                    LogHelper
                            .logDebug("GetDataTask", "WELCOME_FEED + feedsList.size() " + feedList.size());
                    if (feedAdapter == null) {
                        LogHelper.logDebug("GetDataTask", "adapter == null");
                        feedAdapter = new FeedListAdapter(FeedActivity.this, feedList, feedListView, screenWidth);
                        initExpressionListener();
                        feedListView.setAdapter(feedAdapter);
                    } else {
                        LogHelper.logDebug("GetDataTask", "adapter != null");
                        feedAdapter.setFeeds(feedList);
                        feedAdapter.notifyDataSetChanged();
                        feedListView.setSelection(0);
                    }
                    break;
                // Persists feedList on a new FeedSaveThread.
                case MSG_START_FEED_THREAD:
                    FeedSaveThread feedSaveThread = new FeedSaveThread();
                    feedSaveThread.start();
                    break;
                // msg.obj is the position from DeleteFeedTask, the index of the row that followed
                // the removed feed, so the list stays near where the user was.
                case MSG_FEED_DELETED:
                    feedAdapter.setFeeds(feedList);
                    feedAdapter.notifyDataSetChanged();

                    int indexItem = (Integer) msg.obj;
                    feedListView.setSelection(indexItem);

                    break;
                // msg.obj is the last index before the merge, e.g. 19 when 20 feeds were shown, so
                // the first appended feed sits just below the selected row.
                case MSG_LOAD_MORE_DONE:
                    feedAdapter.setFeeds(feedList);
                    feedAdapter.notifyDataSetChanged();
                    pullToRefreshList.onRefreshComplete();
                    indexItem = (Integer) msg.obj;
                    feedListView.setSelection(indexItem);
                    // At 350 or more feeds the footer shows the join date instead of offering
                    // more; e.g. 340 feeds keep the show-more button.
                    if (350 <= feedList.size()) {
                        setJoinDateVisual();
                    } else {
                        setShowMoreVisual();
                    }

                    break;
                // Load-more threw; the button comes back so the user can try again.
                case MSG_LOAD_MORE_TIMEOUT:
                    int heightLoadMoreTimeOut = (int) getResources().getDimension(R.dimen.bottom_toast_h);
                    ToastUtils.showToastAt(FeedActivity.this, getString(R.string.str_common_network_time_out),
                            Gravity.BOTTOM, 0, heightLoadMoreTimeOut);
                    setShowMoreVisual();
                    break;
                // Refresh failed while feeds were already shown: they stay, the last-updated label
                // gets the current time and the list returns to the top.
                case MSG_NETWORK_TIMEOUT:
                    NetworkUtils.checkNetworkOrToast(FeedActivity.this);
                    // showFeeds reads this flag to decide whether to show its update toast.
                    networkTimedOut = true;
                    String toastText = getResources().getString(R.string.str_common_network_time_out);
                    ToastUtils.showToastAt(FeedActivity.this, toastText, Gravity.TOP | Gravity.FILL_HORIZONTAL, 0,
                            pullToRefreshList.getTop());
                    loadingView.setVisibility(View.GONE);
                    pullToRefreshList.setLastUpdatedLabel(DateUtils.formatDateWithoutYear(DateUtils.now(),
                            FeedActivity.this));
                    feedListView.setSelection(0);
                    pullToRefreshList.onRefreshComplete();
                    break;
            }
        }
    };

    /**
     * True from onCreate until the first refresh starts or the activity restarts; decides between
     * loadInitialFeeds and refreshFeeds.
     */
    protected boolean isFirstRun;
    protected boolean networkTimedOut;

    protected FeedAdapter.ExpressionCallback expressionCallback;
    protected ImageView headPicView;
    protected TextView messageText;
    protected TextView noteDatetimeText;
    protected ImageView expressionImageView;
    /**
     * Posts the adapter redraw from onDataChanged to the thread that created this activity, so
     * notifyDataSetChanged runs there whatever thread called onDataChanged.
     */
    private Handler adapterRefreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (feedAdapter != null) {
                feedAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Must run after feedAdapter is created, since it registers on it; each place that creates the
     * adapter calls it right after. For messageType 2 it plays a one-shot animation in
     * expressionImageView, using the love drawable when the current contact's gender is 0 and the
     * kiss drawable otherwise, including when there is no current contact, and hides the view when
     * the animation ends.
     */
    private void initExpressionListener() {
        expressionCallback = new FeedAdapter.ExpressionCallback() {
            @Override
            public void onExpressionSelected(int messageType) {
                if (2 == messageType) {

                    if (addressBook.getCurrentContact() != null
                            && addressBook.getCurrentContact().getGender() == 0) {
                        expressionImageView
                                .setBackgroundResource(R.drawable.feed_love_anim);
                    } else {
                        expressionImageView
                                .setBackgroundResource(R.drawable.feed_kiss_anim);

                    }

                    Animation actionAnimation = AnimationUtils.loadAnimation(FeedActivity.this,

                    R.anim.showexpression_action);
                    expressionImageView.setVisibility(View.VISIBLE);
                    expressionImageView.startAnimation(actionAnimation);
                    actionAnimation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            expressionImageView.setVisibility(View.GONE);
                        }
                    });
                }
            }
        };

        feedAdapter.setExpressionListener(expressionCallback);

    }

    /**
     * addressBook must be set first, since the uid, mode title and both stores come from it, and
     * the screen size is read before any adapter is built. initFeedState runs before the emptiness
     * check at the end, so a subclass that fills feedList there skips the forced refresh; an empty
     * list sets the global flag that makes onResume start a RefreshFeedTask.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feed_activity);
        addressBook = AppApplication.getInstance(getApplication()).getAddressBookDoc();
        userId = addressBook.getCurrentUid();
        feedModeLabel = getModeTitle(userId);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        screenWidth = mDisplayMetrics.widthPixels;
        screenHeight = mDisplayMetrics.heightPixels;
        LogHelper.logDebug("DisplayMetrics", "w*h:" + screenWidth + "*" + screenHeight);
        initFeedState();
        initViews();
        isFirstRun = true;
        isTaskRunning = false;
        app = (AppApplication) getApplicationContext();
        // Registers for address-book callbacks such as onDataChanged; onDestroy removes this
        // listener.
        addressBook.addListener(this);

        feedStore = NoticeDao.getInstance(addressBook.getCurrentUid(), app);
        praiseStore = RecommendDbService.getInstance(addressBook.getCurrentUid(), app);
        if (ValidationUtils.isEmpty(feedList)) {
            AppApplication.FEED_LIST_REFRESH_FLAG = 1;
        }
        LogHelper.logDebug("FeedActivity", "onCreate");

    }

    @Override
    protected void onStart() {
        super.onStart();
        LogHelper.logDebug("FeedActivity", "onStart");
    }

    /**
     * Later resumes are no longer a first run, so the next refresh goes through refreshFeeds
     * instead of loadInitialFeeds.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        isFirstRun = false;
        LogHelper.logDebug("FeedActivity", "onRestart");
        // only the welcome feed (id -1) is shown
        if (!ValidationUtils.isEmpty(feedList) && 1 == feedList.size()
                && -1L == feedList.get(0).getFeedId()) {

            Message message = new Message();
            message.what = MSG_WELCOME_FEED;
            messageHandler.sendMessage(message);
        }
    }

    /**
     * Builds a placeholder feed with id -1 and source type -1, gives it empty comment and praise
     * lists so the adapter has a last comment to draw, adds it to the given list and then saves
     * feedList on a FeedSaveThread. Callers pass feedList itself, so the saved list includes the
     * new feed.
     */
    public void addWelcomeFeed(List<Feed> curFeedList) {

        if (curFeedList == null) {
            curFeedList = new ArrayList<Feed>();
        }

        Feed welcomeFeed = new Feed();
        welcomeFeed.setFeedId(-1L);
        welcomeFeed.setSourceType(-1);
        welcomeFeed.setSourceId("");
        welcomeFeed.setSourceName(getResources().getString(R.string.welcome_text));
        List<String> welcomePictures = new ArrayList<String>();
        welcomePictures.add("a7282280508_0704c54f_o.jpg");
        welcomeFeed.setPictureList(welcomePictures);
        welcomeFeed.setVideoUrl("a7282280508_0704c54f_o.jpg,");
        LocationPoint locationPoint = LocationDbService.getInstance(this).getGpsLocation();
        // The location is attached only when the stored GPS point has a name, as latitude,
        // longitude and name joined by ###, e.g. 1.5###2.5###Park.
        if (locationPoint != null && !StringUtils.isEmpty(locationPoint.getName())) {
            String extraInfo = locationPoint.getLatitude() + "###" + locationPoint.getLongitude() + "###"
                    + locationPoint.getName();
            welcomeFeed.setExtraInfo(extraInfo);
        }
        welcomeFeed.setStartTime(System.currentTimeMillis());
        FeedComment comment = new FeedComment();
        comment.setFeedId(-1L);
        List<Comment> commentList = new ArrayList<Comment>();
        List<Praise> praiseList = new ArrayList<Praise>();
        comment.setCommentList(commentList);
        comment.setPraiseList(praiseList);
        welcomeFeed.setLastComment(comment);
        curFeedList.add(welcomeFeed);

        FeedSaveThread saveThread = new FeedSaveThread();
        saveThread.start();
    }

    /**
     * Either starts a full refresh, when the global flag is set, or patches the single feed whose
     * comments changed elsewhere; then the subclass views and the adapter are redrawn in both
     * cases.
     */
    @Override
    protected void onResume() {
        super.onResume();
        playSoundOnResume = getIntent().getBooleanExtra("PlaySound", false);
        setLoading(true);
        LogHelper.logDebug("FeedActivity", "onResume isFirstRun is " + isFirstRun);
        // The flag is cleared before the task starts so a second resume does not start another
        // refresh; the loading view only appears on the first run, later refreshes rely on the
        // pull header.
        if (1 == AppApplication.FEED_LIST_REFRESH_FLAG) {

            AppApplication.FEED_LIST_REFRESH_FLAG = 0;
            LogHelper.logDebug("FeedActivity", "onResume1," + isFirstRun);
            if (isFirstRun) {
                loadingView.setVisibility(View.VISIBLE);
            }
            RefreshFeedTask getDataTask = new RefreshFeedTask(0);
            getDataTask.execute();
        } else {
            LogHelper.logDebug("FeedActivity", "onResume2");
            // FeedInteraction holds the changed feed's id and its new values. Only the first feed
            // with that id is updated, and the row is redrawn through feedUpdateHandler only when
            // a match was found.
            if (CSConstants.isCommentChanged) {
                CSConstants.isCommentChanged = false;
                boolean updateFlag = false;
                LogHelper.logDebug("FeedActivity", "onResume 2.1");
                for (int i = 0; i < feedList.size(); i++) {
                    if (feedList.get(i).getFeedId() == FeedInteraction.getInstance().getFeedId()) {

                        // FeedInteraction's flags, count and total are stored as position, feed
                        // type and view count, as the code maps them.
                        feedList.get(i).setPosition(FeedInteraction.getInstance().getFlags());
                        feedList.get(i).setFeedType(FeedInteraction.getInstance().getCount());
                        feedList.get(i).setViewCount(FeedInteraction.getInstance().getTotal());

                        feedList.get(i).setLastComment(FeedInteraction.getInstance().getFeedComment());

                        updateFlag = true;
                        LogHelper.logDebug("FeedActivity", "onResume 2.1 update 1");
                        break;
                    }
                }

                if (updateFlag) {
                    feedUpdateHandler.sendEmptyMessage(0);

                }
            } else {
                LogHelper.logDebug("FeedActivity", "onResume 2.2");
            }
        }
        // Subclass hook called on every resume, before the adapter redraws whatever feedList
        // holds.
        updateFeedViews();

        if (feedAdapter != null) {
            feedAdapter.notifyDataSetChanged();
        }

        LogHelper.logDebug("FeedActivity", "onResume end");

    }

    /**
     * Creates the footer once and adds it only when the list has no footer, so repeated calls from
     * each load path do not stack footers; it then resets the button, join-date text and loading
     * row. It needs addressBook.getCurrentContact() to be non-null.
     */
    protected void setupFooterView() {
        if (footerView == null) {
            footerView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.feed_view_more, null);
        }
        if (feedListView.getFooterViewsCount() == 0) {
            feedListView.addFooterView(footerView);
        }

        showMoreButton = (Button) footerView.findViewById(R.id.show_more);
        joinDateText = (TextView) footerView.findViewById(R.id.join_mirilia_date_textView);
        // registerTime is in seconds and Date takes milliseconds; e.g. 1,400,000,000 becomes
        // 1,400,000,000,000.
        long time = addressBook.getCurrentContact().getRegisterTime();
        time = time * 1000;
        LogHelper.logDebug("registerTime", "registerTime is " + time);
        String date = AppUtils.formatMonthDay(new Date(time));
        String timeText = getResources().getString(R.string.join_mirilia_date_text, date);
        joinDateText.setText(timeText);

        // 20 matches the number of feeds a refresh keeps; e.g. 25 feeds show the show-more button
        // and 12 feeds show the join date.
        if (20 <= feedList.size()) {

            showMoreButton.setVisibility(View.VISIBLE);
            joinDateText.setVisibility(View.GONE);

        } else if (20 > feedList.size()) {
            showMoreButton.setVisibility(View.INVISIBLE);
            joinDateText.setVisibility(View.VISIBLE);
        }

        final LinearLayout footerLayout = (LinearLayout) footerView.findViewById(R.id.loading_layout);
        footerLayout.setVisibility(View.GONE);

        // A new touch listener replaces the previous one on each call, always bound to the single
        // footer.
        showMoreButton.setOnTouchListener(new FooterTouchListener(footerView));
    }

    /**
     * Handles the show-more button through raw touch events and returns true for all of them, so
     * the button's own click handling never runs. Down highlights it, up hides it, shows the
     * loading row and calls toggleLoadMore, and cancel restores it.
     */
    private class FooterTouchListener implements View.OnTouchListener {
        private LinearLayout footerView;

        public FooterTouchListener(LinearLayout footerView) {
            this.footerView = footerView;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            LogHelper.logDebug("FooterOnTouchListener", "FooterOnTouchListener");
            LinearLayout footerLayout = (LinearLayout) footerView.findViewById(R.id.loading_layout);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    showMoreButton.setBackgroundResource(R.drawable.sp_focus_list);
                    break;
                case MotionEvent.ACTION_UP:
                    showMoreButton.setVisibility(View.INVISIBLE);
                    footerLayout.setVisibility(View.VISIBLE);
                    toggleLoadMore(showMoreButton, footerLayout);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    showMoreButton.setBackgroundResource(R.drawable.sl_list_selector_bg_even);
                    showMoreButton.setVisibility(View.VISIBLE);
                    footerLayout.setVisibility(View.INVISIBLE);
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    /**
     * feedListView is the ListView inside the pull-to-refresh wrapper; initListView, supplied by
     * the subclass, runs before the touch, scroll and refresh listeners are attached.
     */
    private void initViews() {
        noticeWindowLayout = (LinearLayout) findViewById(R.id.noticewindow_layout);
        pullToRefreshList = (PullToRefreshListView) findViewById(R.id.ListViewBody);
        feedListView = pullToRefreshList.getRefreshableView();
        initListView();
        pullToRefreshList.setOnListTouchListener(this);
        pullToRefreshList.setOnScrollStateListener(this);
        pullToRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

            @Override
            public void onRefresh() {
                LogHelper.logDebug("FeedActivity", "onRefresh");
                // When checkNetworkOrToast returns true the pull ends at once with no request;
                // otherwise a full refresh runs and the unread count is cleared.
                boolean noNetwork = NetworkUtils.checkNetworkOrToast(FeedActivity.this);
                if (noNetwork) {
                    loadingView.setVisibility(View.GONE);
                    pullToRefreshList.setLastUpdatedLabel(DateUtils.formatDateWithoutYear(DateUtils.now(),
                            FeedActivity.this));
                    feedListView.setSelection(0);
                    pullToRefreshList.onRefreshComplete();
                } else {
                    RefreshFeedTask getDataTask = new RefreshFeedTask(0);
                    getDataTask.execute();
                    clearUnreadFeedCount();
                }
            }

        });

        headPicView = (ImageView) findViewById(R.id.headpic_imgview);

        messageText = (TextView) findViewById(R.id.message_text);
        noteDatetimeText = (TextView) findViewById(R.id.note_datetime_text);
        expressionImageView = (ImageView) findViewById(R.id.showexpression_imageview);

    }

    /**
     * Run on each pull refresh that starts a request; zeroes the application's unread feed count
     * before broadcasting the unread-feed action.
     */
    private void clearUnreadFeedCount() {
        app.setUnReadFeedCount(0);
        Intent intentReaderd = new Intent();
        intentReaderd.setAction("com.mirilia.unreaderfeed");
        sendBroadcast(intentReaderd);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_UNDEFINED) {

        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Copies the list first, then deletes the stored feeds of from type 0 and writes the copy one
     * by one, so the table ends holding the list as it was at copy time. An empty list leaves the
     * table untouched.
     */
    public void saveFeedsToDb(List<Feed> feedsList, AppApplication app, int userId) {
        if (!ValidationUtils.isEmpty(feedsList)) {
            List<Feed> feedsForDb = new ArrayList<Feed>();
            int count = feedsList.size();
            for (int i = 0; i < count; i++) {
                feedsForDb.add(feedsList.get(i));
            }
            FeedDbService dbService = FeedDbService.getInstance(userId, app.getApplicationContext());
            dbService.deleteFeedsByFromType(0, true);
            int size = feedsForDb.size();
            for (int i = 0; i < size; i++) {
                dbService.saveFeed(feedsForDb.get(i));
            }
        }

    }

    public static void logFeedEvent(long feedId, AppApplication app, String message) {
    }

    /**
     * Reads the cached feeds of from type 0 for the user; returns null when the lookup throws.
     */
    public static List<Feed> loadFeedsFromDb(int userId, AppApplication app) {
        List<Feed> feedsFromDb = null;
        try {
            long uid = userId;
            FeedDbService dbService = FeedDbService.getInstance(uid, app.getApplicationContext());
            feedsFromDb = dbService.getFeeds(0, true);
        } catch (Exception e) {
            LogHelper.logDebug("LOG_MY", "m:" + e.getMessage());
        }
        return feedsFromDb;
    }

    /**
     * Called only for MSG_FEED_LOADED. An empty list sets networkTimedOut and shows the no-feed
     * toast unless this is the first empty check since start. Otherwise it sets up the sound once,
     * binds the list to the adapter, schedules the new-feed sound and the update toast, then hides
     * the loading view and stamps the refresh time.
     */
    private void showFeeds() {

        if (ValidationUtils.isEmpty(feedList)) {
            networkTimedOut = true;
            if (!isFirstEmptyCheck) {
                ToastUtils.showToastAt(FeedActivity.this, getResources().getString(R.string.no_feed),
                        Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, pullToRefreshList.getTop());
            } else {
                isFirstEmptyCheck = false;
            }

        } else {
            if (AppUtils.isSoundEnabled(this)) {
                if (soundPool == null) {
                    // The SoundPool is built and the sound loaded once; the id is reused.
                    soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 10);
                    newFeedSoundId = soundPool.load(this, R.raw.newblogtoast, 0);
                }
                // The ring stream level divided by 7 becomes the play volume for both channels;
                // e.g. level 5 gives about 0.71.
                soundVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING) / 7f;
            }
            if (ValidationUtils.isEmpty(feedList)) {
                feedList = new CopyOnWriteArrayList<Feed>();
            }
            LogHelper.logDebug("LOG_MY", "1size:" + feedList.size());
            setupFooterView();
            if (feedAdapter == null) {
                feedAdapter = new FeedListAdapter(FeedActivity.this, feedList, feedListView, screenWidth);
                initExpressionListener();
                feedListView.setAdapter(feedAdapter);
            } else {
                feedAdapter.setFeeds(feedList);
                feedAdapter.notifyDataSetChanged();
                feedListView.setSelection(0);

            }
            // refreshInBackground clears playSoundOnResume at its start, before any load.
            if (!playSoundOnResume && AppUtils.isSoundEnabled(this)) {
                ringerMode = audioManager.getRingerMode();
                String toastText = "";
                if (getUpdateCount() > 0) {
                    toastText = String.format(getResources().getString(R.string.feed_update_prompt),
                            String.valueOf(getUpdateCount()));
                } else {
                    toastText = getResources().getString(R.string.no_feed_update);
                }
                // The sound plays on a separate thread after a 500 ms pause, only when the ringer
                // was not silent and the refresh found new feeds; soundPool is built only when
                // sound is enabled, which this branch also requires.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (ringerMode != AudioManager.RINGER_MODE_SILENT && getUpdateCount() > 0) {
                            int playStream = soundPool.play(newFeedSoundId, 1, 1, 0, 0, 1);
                            soundPool.setVolume(playStream, soundVolume, soundVolume);

                        }

                    }
                }).start();
                // The toast shows only when networkTimedOut was already set, and the flag is then
                // set so later loads show it as well.
                if (networkTimedOut) {
                    ToastUtils.showToastAt(FeedActivity.this, toastText, Gravity.TOP | Gravity.FILL_HORIZONTAL, 0,
                            pullToRefreshList.getTop());
                }
                networkTimedOut = true;

            }
            loadingView.setVisibility(View.GONE);
            pullToRefreshList.setLastUpdatedLabel(DateUtils.formatDateWithoutYear(DateUtils.now(),
                    FeedActivity.this));

        }
    }

    /**
     * Subclass hook run from onResume and onDataChanged to redraw views outside the list.
     */
    protected abstract void updateFeedViews();

    /**
     * Returns the CommentKey rows that FeedSyncThread stores for the current user.
     */
    public List<CommentKey> getUnsyncedItems() {

        StrangerFeedDBService dbService = StrangerFeedDBService.getInstance(addressBook.getCurrentUid(),
                FeedActivity.this);
        return dbService.getFeeds();

    }

    /**
     * Network fetch that loadInitialFeeds calls with both arguments -1; an exception here turns
     * into a failed refresh result.
     */
    public abstract List<Feed> loadFeedPage(int count, int publisherId) throws Exception;

    /**
     * First-run loader: uses the cached feeds when they hold real ones, else fetches from the
     * network. The cached path takes the first 20 rows and merges them into a fresh feedList,
     * which drops pinned feeds and repeated ids, so fewer than 20 may remain; it starts no save
     * since the rows came from the table.
     */
    private void loadInitialFeeds() throws Exception {
        List<Feed> feedsFromDb = loadFeedsFromDb(userId, app);
        List<Feed> updatedFeedsList = null;
        // The network is asked only when the cache is empty or holds only the welcome feed. When
        // it returns nothing, feedList is left as it was and no save thread starts.
        if (ValidationUtils.isEmpty(feedsFromDb)
                || (1 == feedsFromDb.size() && -1L == feedsFromDb.get(0).getFeedId())) {
            List<Feed> feeds = loadFeedPage(-1, -1);
            if (!ValidationUtils.isEmpty(feeds)) {
                // Fetched feeds are time-sorted into a copy before the first unpinned ones are
                // taken.
                FeedTimeComparator timeComparator = new FeedTimeComparator();
                List<Feed> feedsLTime = new ArrayList<Feed>(feeds);
                Collections.sort(feedsLTime, timeComparator);
                updatedFeedsList = new ArrayList<Feed>(feedsLTime);
                if (!ValidationUtils.isEmpty(updatedFeedsList)) {
                    feedList = new CopyOnWriteArrayList<Feed>();
                    // keeps at most 20 feeds that are not pinned
                    int feedsCount = -1;
                    for (int i = 0; i < updatedFeedsList.size(); i++) {
                        if (!updatedFeedsList.get(i).isPinned()) {
                            feedList.add(updatedFeedsList.get(i));
                            feedsCount++;
                            if (19 == feedsCount) {
                                break;
                            }
                        }
                    }

                    FeedSaveThread feedSaveThread = new FeedSaveThread();
                    feedSaveThread.start();
                    return;

                } else {
                    feedList = new CopyOnWriteArrayList<Feed>();
                }
            }

        } else {
            List<Feed> subFeedList = new ArrayList<Feed>();
            if (feedsFromDb.size() > 20) {
                subFeedList = feedsFromDb.subList(0, 20);
            } else {
                subFeedList = feedsFromDb;
            }

            feedList = new CopyOnWriteArrayList<Feed>();
            mergeNewFeeds(feedList, subFeedList);
        }
    }

    /**
     * Fetches feeds through loadFeedComments, counts how many are newer than the newest shown id,
     * then replaces feedList with the fetched feeds sorted by time and cut to 20 and saves them.
     * Mode 0 passes 0 as the second argument; other modes pass the friend timestamp's feed time.
     * An empty fetch leaves feedList as it was with an update count of 0.
     */
    private void refreshFeeds(int refreshMode) throws Exception {
        if (ValidationUtils.isEmpty(feedList)) {
            feedList = new CopyOnWriteArrayList<Feed>();
        }

        int count = 0;

        FeedReactionMaps reactionContainer = null;

        long lastId = 0;

        ArrayList<Long> feedsHasPraise = new ArrayList<Long>();

        List<Feed> feeds = new ArrayList<Feed>();
        if (0 == refreshMode) {
            reactionContainer = loadFeedComments(-1, 0, feedsHasPraise);
            feeds = reactionContainer.getFeeds();

            LogHelper.logDebug("FeedActivity", "updateFeedLater REFRESH_MODE_ALL");

        } else {
            reactionContainer = loadFeedComments(-1,
                    (int)AppApplication.getInstance(this).getAddressBookDoc().getFriendTimesTamp().getFeedCTime(), feedsHasPraise);
            feeds = reactionContainer.getFeeds();

        }

        // the first feed whose type is not 2 holds the newest id already shown
        int feedSize = feedList.size();
        for (int i = 0; i < feedSize; i++) {
            // The 0 == lastId test keeps the first match while the loop walks the rest. When no
            // feed qualifies lastId stays 0, so every fetched feed with a positive id counts as
            // new.
            if (2 != feedList.get(i).getPraiseCount() && 0 == lastId) {
                lastId = feedList.get(i).getFeedId();
                CSConstants.maxFeedId = lastId;
            }
        }

        setUpdateCount(0);
        if (!ValidationUtils.isEmpty(feeds)) {
            int feedsCount = feeds.size();

            for (int i = 0; i < feedsCount; i++) {
                Feed tmpFeed = feeds.get(i);

                // e.g. lastId 500 and fetched ids 510, 505 and 480 give a count of 2.
                if (tmpFeed.getFeedId() > lastId) {
                    count++;
                }
            }

            FeedTimeComparator timeComparator = new FeedTimeComparator();
            List<Feed> feedsLTime = new ArrayList<Feed>(feeds);
            Collections.sort(feedsLTime, timeComparator);

            feedList = new CopyOnWriteArrayList<Feed>(feedsLTime);

            setUpdateCount(count);

            int size = feedList.size();
            // e.g. 35 fetched feeds keep the first 20 after the sort; 8 keep all 8.
            int max = 20 < size ? 20 : size;
            feedList = new CopyOnWriteArrayList<Feed>(feedList.subList(0, max));
            FeedSaveThread feedSaveThread = new FeedSaveThread();
            feedSaveThread.start();
            // With new feeds, a newFeed system notification is cancelled: directly when the last
            // notice type is newFeed, or through NoticeLoadThread and noticeHandler when no type
            // is recorded. Another recorded type cancels nothing.
            if (count > 0) {

                if (!StringUtils.isEmpty(CSConstants.lastNoticeType)) {
                    if ("newFeed".equals(CSConstants.lastNoticeType)) {
                        cancelNewFeedNotification();
                    }
                } else {
                    new NoticeLoadThread(noticeHandler, addressBook.getCurrentUid(), this).start();
                }
            }
        }

    }

    /**
     * Subclass fetch returning feeds with comment and praise maps; refreshFeeds reads only
     * getFeeds() from the result.
     */
    public abstract FeedReactionMaps loadFeedComments(int count, int publisherId, List<Long> feedIds)
        throws Exception;

    /**
     * For each id to sync, builds a FeedComment from that id's comments and praises and sets it as
     * the last comment of the first feed in feeds with that id. A feed is touched only when at
     * least one of the two lists is non-empty, and its view count becomes the praise count when
     * there are praises. E.g. id 7 with 2 comments and 3 praises gets view count 3; id 8 with
     * neither is skipped. Null or empty input returns at once.
     */
    public void updateFeedCommentsAndPraises(FeedReactionMaps reactionContainer, List<Feed> feeds,
            List<Long> needSyncFeeds) {

        if (reactionContainer == null || ValidationUtils.isEmpty(feeds) || ValidationUtils.isEmpty(needSyncFeeds)) {
            return;
        }

        Map<Long, List<Comment>> commentsMap = reactionContainer.getCommentsById();
        Map<Long, List<Praise>> praisesMap = reactionContainer.getPraisesById();
        int length = needSyncFeeds.size();
        for (int i = 0; i < length; i++) {

            long feedId = needSyncFeeds.get(i).longValue();
            FeedComment feedComment = new FeedComment();
            feedComment.setFeedId(feedId);
            boolean updateFlag = false;

            // When a map is null, the matching list on the FeedComment is left unset rather than
            // set to an empty list.
            if (null != commentsMap) {
                List<Comment> comments = commentsMap.get(feedId);
                if (!ValidationUtils.isEmpty(comments)) {
                    updateFlag = true;
                    feedComment.setCommentList(comments);
                } else {
                    feedComment.setCommentList(new ArrayList<Comment>());
                }
            }

            if (null != praisesMap) {
                List<Praise> praises = praisesMap.get(feedId);
                if (!ValidationUtils.isEmpty(praises)) {
                    updateFlag = true;
                    feedComment.setPraiseList(praises);
                } else {
                    feedComment.setPraiseList(new ArrayList<Praise>());
                }

            }
            if (updateFlag) {
                int feedsCount = feeds.size();
                for (int k = 0; k < feedsCount; k++) {
                    if (feeds.get(k).getFeedId() == feedId) {
                        feeds.get(k).setLastComment(feedComment);
                        if (!ValidationUtils.isEmpty(feedComment.getPraiseList())) {
                            feeds.get(k).setViewCount(feedComment.getPraiseList().size());
                        }
                        LogHelper.logDebug("updateStrangeInfo", "updateFlag is " + updateFlag);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Called with true at the start of each onResume.
     */
    public abstract void setLoading(boolean isLoading);

    public void setUpdateCount(int count) {
        this.updateCount = count;
    }

    public int getUpdateCount() {
        return updateCount;
    }

    /**
     * When checkNetworkOrToast returns true the show-more button comes back and the loading row
     * hides; otherwise LoadMoreTask fetches the next page.
     */
    public void toggleLoadMore(Button showMoreButton, LinearLayout footerLayout) {
        if (NetworkUtils.checkNetworkOrToast(this)) {
            showMoreButton.setBackgroundResource(R.drawable.sl_list_selector_bg_even);
            showMoreButton.setVisibility(View.VISIBLE);
            footerLayout.setVisibility(View.INVISIBLE);
        } else {
            LoadMoreTask loadMoreTask = new LoadMoreTask();
            loadMoreTask.execute();

        }
    }

    /**
     * feedList is set to null last, so tasks finishing later see null in their result handlers and
     * return without touching views.
     */
    @Override
    protected void onDestroy() {
        addressBook.removeListener(this);
        if (soundPool != null) {
            soundPool.release();
            soundPool.stop(newFeedSoundId);
        }
        feedList = null;
        super.onDestroy();
    }

    /**
     * Returns the live list, not a copy; after onDestroy it is null.
     */
    public List<Feed> getFeedList() {
        return feedList;
    }

    /**
     * Empties the current list object in place, so anything holding the same object sees it empty.
     */
    public void clearFeedList() {
        feedList.clear();
    }

    public void resetFeedList() {
        clearFeedList();
    }

    public void onEmptyHook() {

    }

    /**
     * Linear search by feed id rather than object identity; returns the position, or -1 when no
     * feed has that id.
     */
    public int indexOfFeed(Feed feed) {
        int i = 0;
        boolean isStrange = true;
        for (Feed tmpFeed : feedList) {
            if (tmpFeed.getFeedId() == feed.getFeedId()) {
                isStrange = false;
                break;
            }
            i++;
        }
        if (isStrange) {
            i = -1;
        }
        return i;
    }

    @Override
    public boolean canDismiss() {
        return false;
    }

    @Override
    public void onDismiss() {

    }

    /**
     * Address-book callback: rebinds contacts to every feed, posts an adapter redraw through
     * adapterRefreshHandler, marks recommendations as arrived and lets the subclass update its
     * views.
     */
    @Override
    public void onDataChanged() {
        bindFeedContacts(feedList);
        Message message = adapterRefreshHandler.obtainMessage();
        adapterRefreshHandler.sendMessage(message);
        CSConstants.isRecommendArrived = true;
        updateFeedViews();
    }

    @Override
    public void onUidUpdate(int uid) {

    }

    /**
     * Shows a confirmation dialog; the delete only runs from the dialog's onConfirm.
     */
    public void confirmDeleteFeed(Feed currentFeed) {
        String title = getString(R.string.feed_del_dialog_title);
        String message = getString(R.string.feed_del_comfirm);
        DeleteFeedDialog dialog = new DeleteFeedDialog(this, currentFeed);
        dialog.showMessageWithStyle(title, message, true);
        dialog.show();
    }

    public abstract void initFeedState();

    /**
     * Starts the delete directly, without a confirmation dialog.
     */
    public void deleteFeed(Feed currentFeed) {
        DeleteFeedTask deleteFeedTask = new DeleteFeedTask();
        deleteFeedTask.execute(currentFeed);
    }

    /**
     * Holds the feed to delete; confirming starts a DeleteFeedTask for it and closes the dialog.
     */
    public class DeleteFeedDialog extends CommonDialog {

        private Feed feed;

        public DeleteFeedDialog(Context context, Feed feed) {
            super(context);
            this.feed = feed;
        }

        @Override
        public void onConfirm() {
            DeleteFeedTask deleteFeedTask = new DeleteFeedTask();
            deleteFeedTask.execute(feed);
            dismiss();
        }

        @Override
        public void dismiss() {
            super.dismiss();
        }

    }

    /**
     * Deletes one feed on the server, then from the notice store, feedList and the feed table, and
     * posts the row position to messageHandler. Only feeds[0] is used.
     */
    public class DeleteFeedTask extends AsyncTask<Feed, Integer, Integer> {

        @Override
        protected Integer doInBackground(Feed... feeds) {
            return deleteFeedInBackground(feeds);
        }

        // returns -1 when another task is running, -2 when the request fails, else the position
        // reached in the list
        protected Integer deleteFeedInBackground(Feed... feeds) {
            if (isTaskRunning) {
                return -1;
            } else {
                isTaskRunning = true;
            }
            // count ends as the 1-based position of the deleted feed, which after removal is the
            // index of the feed that followed it; e.g. deleting the feed at index 3 yields 4. It
            // is -2 when the request fails (deleteFeed returns false), and equals the list size
            // when the id is not in feedList.
            int count = 0;
            long feedId = 0;
            try {
                feedId = feeds[0].getFeedId();
                boolean result = FeedWebService.deleteFeed(addressBook.getCurrentUid(), feedId,
                        feeds[0].getLocation());
                if (result) {

                    // Notices tied to the feed id are removed only after the server confirms the
                    // delete.
                    NoticeDao.getInstance(addressBook.getCurrentUid(), getApplicationContext()).deleteByFlagId(
                            Long.valueOf(feedId));

                    int feedListSize = feedList.size();
                    Feed targetFeed = null;
                    for (int i = 0; i < feedListSize; i++) {
                        count++;
                        if (feedList.get(i).getFeedId() == feedId) {
                            targetFeed = feedList.get(i);
                            break;
                        }

                    }
                    // When the id was not found, targetFeed is null and remove changes nothing;
                    // the table delete still runs.
                    feedList.remove(targetFeed);
                    FeedDbService dbService = FeedDbService.getInstance(Long.valueOf(addressBook.getCurrentUid()),
                            app.getApplicationContext());
                    dbService.deleteFeed(feedId);
                } else {
                    count = -2;
                }

            } catch (Exception e) {
                e.printStackTrace();
                count = -2;
            } finally {
                isTaskRunning = false;
            }
            return count;
        }

        @Override
        protected void onPostExecute(Integer result) {
            onDeleteResult(result);
        }

        protected void onDeleteResult(Integer result) {
            // A result of -1 means another task held isTaskRunning, so the delete did not run; -2
            // means the request failed. Either way the list is left as it is.
            if (-2 == result.intValue()) {
                int bottomHeight = (int) getResources().getDimension(R.dimen.bottom_toast_h);
                ToastUtils.showToastAt(FeedActivity.this, getString(R.string.str_common_network_time_out),
                        Gravity.BOTTOM, 0, bottomHeight);
                return;
            }
            // feedList is null after onDestroy, and then no message is sent.
            if (result.intValue() < 0 || feedList == null) {
                return;
            }
            Message message = new Message();
            message.what = MSG_FEED_DELETED;
            message.obj = result;
            messageHandler.sendMessage(message);
        }

    }

    /**
     * Attaches the address-book contact to each feed and to its source feed, using getSourceType()
     * as the uid, and recounts CSConstants.picCount as the number of thumbnails across both. A
     * positive uid with no contact keeps a feed's previous contact, while a source feed gets
     * whatever the lookup returns; a uid of 0 or less clears the contact.
     */
    private void bindFeedContacts(List<Feed> feedList) {
        if (!ValidationUtils.isEmpty(feedList)) {
            // picCount is reset only for a non-empty list; an empty list leaves the old count.
            CSConstants.picCount = 0;
            for (Feed feed : feedList) {
                if (feed.getSourceType() > 0) {
                    if (addressBook.getContactByUid(feed.getSourceType()) != null) {
                        feed.setContact(addressBook.getContactByUid(feed.getSourceType()));
                    }
                } else {
                    feed.setContact((Contact) null);
                }
                if (feed.getThumbnail() != null) {// 判断有缩略图提示信息
                    CSConstants.picCount++;
                }
                if (feed.getSourceFeed() != null) {
                    Feed sourceFeed = feed.getSourceFeed();
                    if (sourceFeed.getSourceType() > 0) {
                        sourceFeed.setContact(addressBook.getContactByUid(sourceFeed.getSourceType()));
                    } else {
                        sourceFeed.setContact((Contact) null);
                    }
                    if (sourceFeed.getThumbnail() != null) {// 判断有缩略图提示信息
                        CSConstants.picCount++;
                    }
                }
            }
        }
    }

    /**
     * Needs setupFooterView to have run, since it uses showMoreButton and joinDateText; the
     * loading row is looked up from the activity, which finds it once the footer is attached.
     */
    void setShowMoreVisual() {
        LinearLayout footerLayout = (LinearLayout) findViewById(R.id.loading_layout);
        showMoreButton.setBackgroundResource(R.drawable.sl_list_selector_bg_even);
        showMoreButton.setVisibility(View.VISIBLE);
        joinDateText.setVisibility(View.GONE);
        footerLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Same preconditions as setShowMoreVisual; shows the join date in place of the button.
     */
    void setJoinDateVisual() {
        LogHelper.logDebug("setJoinDateVisual", "setJoinDateVisual");
        LinearLayout footerLayout = (LinearLayout) findViewById(R.id.loading_layout);
        showMoreButton.setVisibility(View.INVISIBLE);
        joinDateText.setVisibility(View.VISIBLE);
        footerLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Appends each new feed that is not pinned and whose id is not already in oldFeeds, keeping
     * the order of newFeeds. The size is read again for each new feed, so repeats inside newFeeds
     * are dropped too; e.g. old ids 1, 2 and new ids 2, 3, 3 leave 1, 2, 3.
     */
    private void mergeNewFeeds(List<Feed> oldFeeds, List<Feed> newFeeds) {
        for (Feed newFeed : newFeeds) {
            LogHelper.logDebug("newFeed", "from " + newFeed.getPraiseCount() + " userid "
                    + newFeed.getSourceId() + " feedid " + newFeed.getFeedId());
            if (newFeed.isPinned()) {
                continue;
            }
            boolean isNew = true;
            int oldFeedsSize = oldFeeds.size();
            for (int j = 0; j < oldFeedsSize; j++) {
                if (newFeed.getFeedId() == oldFeeds.get(j).getFeedId()) {
                    isNew = false;
                    break;
                }

            }

            if (isNew) {
                oldFeeds.add(newFeed);
            }

        }
    }

    /**
     * Rewrites the stranger-feed store from a list and then sends the stored ids to
     * CommentWebService.addFeedHistory. It walks the list from the end and stores a CommentKey for
     * the first 349 feeds it meets, so a list of 400 stores keys for indexes 399 down to 51.
     */
    private class FeedSyncThread extends Thread {
        private List<Feed> feedsToSync;

        public FeedSyncThread(List<Feed> feedsToSync) {
            this.feedsToSync = feedsToSync;
        }

        @Override
        public void run() {
            super.run();
            if (!ValidationUtils.isEmpty(feedsToSync)) {
                StrangerFeedDBService dbService = StrangerFeedDBService.getInstance(addressBook.getCurrentUid(),
                        FeedActivity.this);
                // The store is cleared first, so it ends holding only this list's keys.
                dbService.clearFeeds();
                int count = -1;
                List<Long> feeds = new ArrayList<Long>();
                for (int i = (feedsToSync.size() - 1); i >= 0; i--) {
                    count++;
                    if (349 <= count) {
                        feeds.add(feedsToSync.get(i).getFeedId());
                        continue;
                    }
                    CommentKey key = new CommentKey(feedsToSync.get(i).getSourceType(), feedsToSync.get(i)
                            .getFeedId());
                    dbService.saveFeed(key);
                }

                // Ids are read back from the store, so the request sends what was saved rather
                // than the input list.
                List<CommentKey> keys = dbService.getFeeds();
                List<Long> feedKeys = new ArrayList<Long>();
                if (!ValidationUtils.isEmpty(keys)) {
                    int size = keys.size();
                    for (int i = 0; i < size; i++) {
                        feedKeys.add(Long.valueOf(keys.get(i).getFeedId()));
                    }
                }

                CommentWebService.addFeedHistory(addressBook.getCurrentUid(), feedKeys);
            }
        }
    }

    /**
     * Fetches the page after the last qualifying feed, merges it into feedList and posts the
     * outcome. resultCode records the path taken in the background using messageHandler's what
     * codes, and lastIndex is the position to select afterwards.
     */
    public class LoadMoreTask extends AsyncTask<Void, Integer, List<Feed>> {

        private int lastIndex = 0;
        private int resultCode = -1;

        @Override
        protected List<Feed> doInBackground(Void... params) {
            return loadMoreFeeds(params);
        }

        protected List<Feed> loadMoreFeeds(Void... params) {
            // A busy guard returns null with MSG_SERVER_BUSY and leaves isTaskRunning set, since
            // another task holds it.
            if (isTaskRunning) {
                resultCode = MSG_SERVER_BUSY;
                return null;
            } else {
                isTaskRunning = true;
            }

            List<Feed> initialFeeds = null;

            // page after the last feed whose type is not 2
            int listSize = feedList.size();
            // When no feed qualifies, lastFeedId keeps its value from the previous load-more, -1
            // at first.
            for (int i = listSize - 1; i > -1; i--) {
                if (2 != feedList.get(i).getPraiseCount()) {
                    lastFeedId = feedList.get(i).getFeedId();
                    break;
                }
            }

            lastIndex = feedList.size() - 1;
            try {
                // Any exception becomes MSG_LOAD_MORE_TIMEOUT with null feeds.
                initialFeeds = loadFeedRange((int) lastFeedId, -1);
                resultCode = MSG_LOAD_MORE_DONE;
            } catch (Exception e) {
                initialFeeds = null;
                resultCode = MSG_LOAD_MORE_TIMEOUT;
            }

            return initialFeeds;
        }

        @Override
        protected void onPostExecute(List<Feed> feeds) {
            onLoadMoreResult(feeds);
        }

        /**
         * Releases isTaskRunning here on the UI thread, unless the run ended busy, so the guard
         * covers the whole fetch and is only cleared by the task that set it.
         */
        protected void onLoadMoreResult(List<Feed> feeds) {
            if (MSG_SERVER_BUSY != resultCode) {
                isTaskRunning = false;
            }
            if (feedList == null) {
                return;
            }
            Message message = new Message();
            if (MSG_SERVER_BUSY == resultCode) {
                message.what = MSG_SERVER_BUSY;
            } else if (MSG_LOAD_MORE_DONE == resultCode) {

                // An empty page posts MSG_NO_MORE_FEED, and the join date then replaces the
                // button.
                if (ValidationUtils.isEmpty(feeds)) {
                    message.what = MSG_NO_MORE_FEED;
                } else {
                    // Merging only appends, so rows already shown keep their positions and the
                    // selection at lastIndex stays valid.
                    mergeNewFeeds(feedList, feeds);
                    bindFeedContacts(feedList);

                    FeedSaveThread feedSaveThread = new FeedSaveThread();
                    feedSaveThread.start();
                    message.what = MSG_LOAD_MORE_DONE;
                }

            } else if (MSG_LOAD_MORE_TIMEOUT == resultCode) {
                message.what = MSG_LOAD_MORE_TIMEOUT;
            }

            message.obj = lastIndex;
            messageHandler.sendMessage(message);
        }

    }

    /**
     * Saves feedList as it is when the thread runs, so changes made after start but before run are
     * included.
     */
    protected class FeedSaveThread extends Thread {

        @Override
        public void run() {
            super.run();
            saveFeedsToDb(feedList, app, userId);

        }

    }

    /**
     * Subclass page fetch; LoadMoreTask passes the last feed id and -1, and an empty result means
     * no more feeds.
     */
    public abstract List<Feed> loadFeedRange(int publisherId, int count) throws Exception;

    @Override
    public void onLowMemory() {
        // The memory cache is cleared only when the image loader has been initialised.
        boolean imageLoaderPausedFlag = ImageLoader.getInstance() != null && ImageLoader.getInstance().isInited();
        if (imageLoaderPausedFlag) {
            ImageLoader.getInstance().clearMemoryCache();
        }
        super.onLowMemory();
    }

    /**
     * Cancels the new-feed system notification by the same id noticeHandler uses.
     */
    private void cancelNewFeedNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        manager.cancel(10000012);

    }

    /**
     * Called from initViews once feedListView is set and before the listeners are added.
     */
    protected abstract void initListView();

    /**
     * Called in onCreate with the current uid; the result is kept in feedModeLabel.
     */
    public abstract String getModeTitle(int userId);

    /**
     * Loads feeds in the background and maps the outcome to a messageHandler code. Creating one
     * also starts the application's location updates. REFRESH_MODE 0 fetches everything; other
     * values pass the friend feed timestamp.
     */
    class RefreshFeedTask extends AsyncTask<Void, Integer, Integer> {
        private int REFRESH_MODE = 0;

        public RefreshFeedTask(int REFRESH_MODE) {
            AppApplication.getInstance(FeedActivity.this).startLocation();
            this.REFRESH_MODE = REFRESH_MODE;
        }

        @Override
        protected Integer doInBackground(Void... arg0) {

            return refreshInBackground(arg0);
        }

        // result: 0 loaded, 1 failed, 2 another task is running
        protected synchronized Integer refreshInBackground(Void... arg0) {
            // Cleared before the guard check, so even a busy result turns off the resume sound
            // flag.
            playSoundOnResume = false;
            if (isTaskRunning) {
                return 2;
            } else {
                isTaskRunning = true;
            }
            try {
                // The first run loads only when feedList is still empty, so a list filled by
                // initFeedState is kept as is; isFirstRun is cleared even if loading throws.
                if (isFirstRun) {
                    isFirstRun = false;
                    if (ValidationUtils.isEmpty(feedList)) {
                        loadInitialFeeds();
                    }
                } else {
                    refreshFeeds(REFRESH_MODE);
                }
                bindFeedContacts(feedList);
            } catch (Exception e) {
                e.printStackTrace();
                LogHelper.logDebug("GetDataTask", "Exception ");
                // An empty list is replaced with a fresh empty one; either way the result is 1.
                if (ValidationUtils.isEmpty(feedList)) {
                    feedList = new CopyOnWriteArrayList<Feed>();
                    return 1;
                }
                return 1;

            } finally {
                isTaskRunning = false;
            }

            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // feedList is null once onDestroy ran, and the result is dropped.
            if (feedList == null) {
                return;
            }
            LogHelper.logDebug("GetDataTask", "result " + result);
            Message message = new Message();
            switch (result) {
                case 0:
                    LogHelper.logDebug("GetDataTask", "GET_FEED_IS_SUCCESS ");
                    // Success with nothing to show adds the welcome feed so the list is not blank;
                    // both branches send MSG_FEED_LOADED.
                    if (ValidationUtils.isEmpty(feedList)) {
                        LogHelper.logDebug("GetDataTask", "isEmptyCollection ");
                        addWelcomeFeed(feedList);
                        message.what = MSG_FEED_LOADED;
                    } else {
                        LogHelper.logDebug("GetDataTask", "no isEmptyCollection ");
                        message.what = MSG_FEED_LOADED;
                    }

                    break;
                case 1:
                    networkTimedOut = true;
                    // With nothing shown the welcome feed is added and the failure view path runs;
                    // with feeds shown they stay and only the timeout message is posted.
                    if (ValidationUtils.isEmpty(feedList)) {
                        LogHelper.logDebug("GetDataTask", "GET_FEED_IS_FAILED ");
                        addWelcomeFeed(feedList);
                        message.what = MSG_LOAD_FAILED;
                    } else {
                        message.what = MSG_NETWORK_TIMEOUT;

                    }
                    break;
                case 2:
                    message.what = MSG_SERVER_BUSY;
                    break;
                default:
                    break;
            }

            messageHandler.sendMessage(message);
        }
    }

}
