/*
 * Shows a paged list of feed entries for one business, whose id and name arrive as intent extras.
 * The first page is requested at startup with an empty cursor. Each response's "Code" is kept as
 * the cursor for the next page, which is requested when the list is scrolled to its end or the
 * footer button is released. Network callbacks only parse JSON, attach contacts and post message
 * codes to messageHandler, which does all view work. The loadingFeeds and loadingMore flags keep
 * requests from overlapping, a broadcast receiver drops deleted feeds, and onResume copies changes
 * held in the shared FeedInteraction back into the matching feed.
 */
package com.mirilia.views.activity.shop;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.constant.CSConstants;
import com.mirilia.api.HttpClient2;
import com.mirilia.model.contacts.Contact;
import com.mirilia.model.feed.Feed;
import com.mirilia.model.feed.FeedInteraction;
import com.mirilia.provider.DBContact;
import com.mirilia.provider.ContactDbService;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.utils.CommentAvatarBinder;
import com.mirilia.utils.AppState;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.device.ScreenUtils;
import com.mirilia.utils.json.JsonCommandBuilder;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.adapters.list.FeedListAdapter;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.views.custom_views.newton.NewtonCradleLoading;
import com.mirilia.webservice.task.AddressBookDoc;
import com.stay.pull.lib.PullToRefreshBase;
import com.stay.pull.lib.PullToRefreshListView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the ExpressionListener of the CommentAvatarBinder created in refreshHandler,
 * so expression clicks replayed there report back to this screen.
 */
public class YelpCommentAcitivity extends MangerActivity implements CommentAvatarBinder.ExpressionListener {

    private Activity activity = YelpCommentAcitivity.this;

    private static final String LOG_TAG = YelpCommentAcitivity.class.getSimpleName();

    //view
    private TextView backButton;
    private TextView titleTextView;
    private ImageView progressImage;
    private PullToRefreshListView pullToRefreshList;
    private ListView listView;
    private LinearLayout emptyLayout;
    private TextView guideTextView1, guideTextView2;
    private ImageView emptyGuideImage;
    private NewtonCradleLoading loadingView;

    //data
    private FeedListAdapter commentAdapter;
    /**
     * Message code posted by DeleteFeedReceiver; msg.obj carries the position the list should
     * scroll to after a removal.
     */
    protected static final int MSG_UPDATE_LIST = 98;
    protected TextView joinDateTextView;
    protected AddressBookDoc addressBookDoc = null;
    private ContactDbService contactDao;
    private DeleteFeedReceiver deleteReceiver;
    /**
     * Backing list for the adapter. A first-page load replaces it, and later pages are appended to
     * it.
     */
    private ArrayList<Feed> feeds = new ArrayList<Feed>();
    private int accountId;
    /**
     * Paging cursor. It is overwritten by the "Code" field of every parsed response, including
     * responses whose result is not 1, and loadMore sends it back to fetch the following page.
     */
    private String nextCode = "";
    private int loadCount;
    private String businessName;
    /**
     * Set to true only by MSG_MORE_EMPTY and MSG_MORE_ERROR, and nothing in this class sets it
     * back, so once paging reports no data the scroll listener stops asking for more.
     */
    private boolean noMoreData = false;
    private LinearLayout loadingLayout;
    private Button showMoreButton;
    /**
     * Threshold for paging: the footer loading row is shown only when at least this many feeds are
     * held, and scroll-triggered paging needs at least this many list rows.
     */
    private final int pageSize = 35;

    private LinearLayout footerView = null;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * A Handler built with no Looper binds to the thread that creates the activity, so onResume's
     * message is handled later on the UI thread, after the resumed list has been redrawn.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The row view is looked up with FeedInteraction's status as its view id; if no such
            // view is currently attached, nothing is replayed.
            FeedInteraction f = FeedInteraction.getInstance();
            View view = YelpCommentAcitivity.this.pullToRefreshList.findViewById(f.getStatus());
            if (view != null) {
                LogHelper.logDebug(LOG_TAG, "onResume 2.1 update 2");
                CommentAvatarBinder feedViewUpdater = new CommentAvatarBinder(addressBookDoc, activity, false);
                feedViewUpdater.setListener(YelpCommentAcitivity.this);
                feedViewUpdater.onExpressionClick(view, f);
            }
        }
    };

    @Override
    public boolean canDismiss()
    {
        // Returning true tells the caller that a back or dismiss gesture was used up by closing an
        // expanded row, so the screen itself stays open.
        if(commentAdapter != null)
        {
            long timeTag = commentAdapter.getLastRefreshTime();

            // The adapter tags the row it last refreshed with that time value, so this finds the
            // currently expanded content view, if any.
            LinearLayout contentView = (LinearLayout)pullToRefreshList.findViewWithTag(timeTag);

            if(contentView != null && contentView.getVisibility()==View.VISIBLE)
            {
                contentView.setVisibility(View.GONE);
                return true;
            }
        }

        return false;
    }

    @Override
    public void onDismiss()
    {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.topics_lv_main);
        // accountId and contactDao depend on the address book's current uid, so they must be set
        // before initViews starts the first load, whose callback uses both.
        addressBookDoc = AppApplication.getInstance(activity).getAddressBookDoc();
        accountId = addressBookDoc.getCurrentUid();
        contactDao = ContactDbService.getInstance(accountId, YelpCommentAcitivity.this);
        loadingView = (NewtonCradleLoading) findViewById(R.id.newton_cradle_loading);
        initViews();
        bindListeners();

        // Deletions made on other screens arrive as broadcasts. The receiver stays registered
        // until onDestroy, so it also sees them while this screen is paused.
        deleteReceiver = new DeleteFeedReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.refreshFeedList");
        filter.addAction("android.intent.filter.delete.feed");
        // Only the delete action is handled in DeleteFeedReceiver; the refresh action is accepted
        // by the filter but not acted on.
        activity.registerReceiver(deleteReceiver, filter);
    }

    @Override
    protected void onPause() {

        super.onPause();
        AppState.isSyncing = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is cleared before anything else so the same change is applied only once, even
        // if the matching feed is not in the current list.
        if(CSConstants.isCommentChanged) {
            CSConstants.isCommentChanged = false;
            LogHelper.logDebug(LOG_TAG, "onResume 2.1");
            int i = 0;
            boolean flag = false;

            // Linear search by feed id; only the first match is updated and the loop stops there.
            for (int len = feeds.size(); i < len; i++) {
                if (feeds.get(i).getFeedId() == FeedInteraction.getInstance().getFeedId()) {

                    // Copies the shared interaction values onto the feed: flags into position,
                    // count into feed type, total into view count, plus the latest comment.
                    feeds.get(i).setPosition(FeedInteraction.getInstance().getFlags());
                    feeds.get(i).setFeedType(FeedInteraction.getInstance().getCount());
                    feeds.get(i).setViewCount(FeedInteraction.getInstance().getTotal());
                    feeds.get(i).setLastComment(FeedInteraction.getInstance().getFeedComment());
                    flag = true;
                    LogHelper.logDebug(LOG_TAG, "onResume 2.1 update 1");
                    break;
                }
            }

            if(flag){
                refreshHandler.sendEmptyMessage(0);
            }
        }else{
            LogHelper.logDebug(LOG_TAG, "onResume 2.2");
        }

        // Redraws rows on every resume, whether or not a change was applied, so counts edited
        // elsewhere show up.
        if (commentAdapter != null) {
            commentAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate. Without it the receiver would keep a
        // reference to this finished activity.
        activity.unregisterReceiver(deleteReceiver);
    }

    private void initViews() {
        backButton = (TextView) findViewById(R.id.back_btn);
        titleTextView = (TextView) findViewById(R.id.tv_topics_name);
        this.pullToRefreshList = ((PullToRefreshListView) findViewById(R.id.lv_topics_body));
        listView = this.pullToRefreshList.getRefreshableView();
        guideTextView1 = (TextView) findViewById(R.id.guide_a_textview);
        guideTextView2 = (TextView) findViewById(R.id.guide_b_textview);
        emptyGuideImage = (ImageView) findViewById(R.id.guide_a_img);
        emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
        guideTextView1.setText(R.string.tag_empty_hint1);
        guideTextView2.setText(R.string.msg_empty_hint2);
        // setupFooter assigns showMoreButton, joinDateTextView and loadingLayout, so it must run
        // before the next three lines touch them. With feeds still empty, it hides all three
        // anyway.
        setupFooter();
        showMoreButton.setVisibility(View.GONE);
        joinDateTextView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        progressImage = (ImageView) findViewById(R.id.progress_image_00);

        // businessId has to be read before loadFeeds, because the request command is built from
        // it. A null or empty name leaves the layout's default title.
        businessName = getIntent().getStringExtra("businessName");
        businessId = getIntent().getStringExtra("businessId");

        if (!StringUtils.isEmpty(businessName)) {
            titleTextView.setText(businessName);
        }

        // The spinner started here is stopped by messageHandler on whatever message the first load
        // produces.
        progressImage.setVisibility(View.VISIBLE);
        Animation progressAnimation = AnimationUtils.loadAnimation(this,
                R.anim.progress_dialog_anim);
        progressImage.startAnimation(progressAnimation);
        // Pull-to-refresh is switched off, so the refresh listener bound in bindListeners only
        // runs if a later change enables it.
        this.pullToRefreshList.setPullRefreshEnabled(false);
        loadFeeds();
    }

    private void bindListeners() {
        backButton.setOnClickListener(backClickListener);

        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        this.pullToRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFeeds();
            }
        });


        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 0 is AbsListView.SCROLL_STATE_IDLE, so the end-of-list check runs once scrolling
                // stops, not on every scroll frame.
                if (scrollState == 0) {
                    int lastVisiblePosition = YelpCommentAcitivity.this.listView.getLastVisiblePosition();
                    // getCount includes footer and header rows. For example, with 35 feeds plus
                    // the footer, count is 36, and paging starts when row 35 is visible.
                    int count = YelpCommentAcitivity.this.listView.getCount();
                    if ((count >= pageSize) && (lastVisiblePosition >= count - 1) && !YelpCommentAcitivity.this.noMoreData) {
                        YelpCommentAcitivity.this.tryLoadMore(YelpCommentAcitivity.this.showMoreButton, YelpCommentAcitivity.this.loadingLayout);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    private boolean loadingFeeds = false;
    /**
     * One more item than the page size is requested, i.e. 36.
     */
    private final int fetchCount = pageSize + 1;
    private String businessId;

    private void loadFeeds() {
        // A second call while a request is running only ends the refresh animation instead of
        // sending a duplicate request.
        if (loadingFeeds) {
            this.pullToRefreshList.onRefreshComplete();
            return;
        }

        // The empty cursor asks for the first page. Subsequent pages use nextCode in loadMore.
        String businessFeedCommand = JsonCommandBuilder.businessFeedCommand(businessId, "", fetchCount);

        // The flag is set before sending and cleared at the top of both callback paths, so a
        // failure never leaves loading blocked.
        loadingFeeds = true;

        HttpClient2.sendRequest(DomainCache.getActiveDomain().getServerUrl().toString(), businessFeedCommand, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                loadingFeeds = false;
                messageHandler.sendEmptyMessage(MSG_NETWORK_FAIL);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                loadingFeeds = false;

                // Any non-2xx reply is treated the same as a transport failure; the body is closed
                // because it is not read.
                if (!response.isSuccessful()) {
                    response.close();
                    messageHandler.sendEmptyMessage(MSG_NETWORK_FAIL);
                }else{
                    try {
                        JSONObject json = new JSONObject(response.body().string());
                        LogHelper.logInfo(LOG_TAG, "getTopicTagInitDatas onResponse" + json.toString());
                        JsonCommandBuilder.syncServerTime(json);
                        JSONObject responseJson = json.getJSONObject("Command")
                                .getJSONObject("GETBUSINESSFEED");
                        int result = responseJson.getInt("result");
                        nextCode = responseJson.getString("Code");
                        // Only result 1 with a non-empty list shows data. Any other result, or an
                        // empty list, falls through to MSG_EMPTY.
                        if (1 == result) {
                            List<Feed> feedList = JsonCommandBuilder.parseFeedList(responseJson, activity, accountId);
                            // Contacts are attached here, on the callback thread, so the adapter
                            // later receives feeds that already carry their contacts.
                            bindContacts(feedList);
                            if (!ValidationUtils.isEmpty(feedList)) {
                                // The whole list is replaced, not merged, so a reload starts
                                // paging over from the new first page.
                                feeds = (ArrayList<Feed>) feedList;
                                messageHandler.sendEmptyMessage(MSG_SHOW_LIST);
                                return;
                            }
                        }
                        messageHandler.sendEmptyMessage(MSG_EMPTY);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        messageHandler.sendEmptyMessage(MSG_LOAD_FAIL);
                    }
                }
            }
        });
    }

    private boolean loadingMore = false;
    /**
     * Every network callback ends with a message code here, so all view changes happen on the
     * thread the Handler was created on. Codes in the 100s belong to the first-page load and codes
     * in the 200s belong to paging.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The startup spinner is cleared for every message, so any outcome of the first load
            // stops it.
            progressImage.setVisibility(View.GONE);
            progressImage.clearAnimation();

            switch (msg.what) {
                case MSG_SHOW_LIST: {
                    pullToRefreshList.onRefreshComplete();
                    // A fresh adapter is built around the new feeds list each time, which also
                    // resets the list's scroll position.
                    commentAdapter = new FeedListAdapter(activity, feeds, listView, ScreenUtils.getScreenWidth(activity));
                    listView.setAdapter(commentAdapter);
                    emptyLayout.setVisibility(View.GONE);
                    // Called again now that feeds is filled, so the footer loading row appears
                    // only if a full page of 35 or more arrived.
                    setupFooter();
                }
                break;
                case MSG_REFRESH_DONE: {
                    pullToRefreshList.onRefreshComplete();
                }
                break;
                case MSG_EMPTY: {
                    pullToRefreshList.onRefreshComplete();
                    emptyLayout.setVisibility(View.VISIBLE);
                    guideTextView2.setVisibility(View.GONE);
                }
                break;
                case MSG_LOAD_FAIL: {
                    pullToRefreshList.onRefreshComplete();
                    ToastUtils.showToast(activity, "fail");
                }
                break;
                case MSG_NETWORK_FAIL: {
                    pullToRefreshList.onRefreshComplete();
                    ToastUtils.showToast(activity, getString(R.string.str_common_network_fail));
                }
                break;
                case MSG_UPDATE_LIST: {
                    // A deletion that arrives before the first page is shown has no list to
                    // update.
                    if (commentAdapter == null)
                        break;
                    commentAdapter.setFeeds(feeds);
                    commentAdapter.notifyDataSetChanged();

                    // msg.obj holds a boxed Integer. DeleteFeedReceiver counts positions from 1,
                    // so deleting the first feed scrolls to position 1.
                    int index = (int) msg.obj;

                    listView.setSelection(index);
                }
                break;
                case MSG_MORE_LOADED: {
                    // The page is appended to the same list the adapter holds, so
                    // notifyDataSetChanged is enough to show it.
                    feeds.addAll((List<Feed>) msg.obj);
                    commentAdapter.notifyDataSetChanged();
                    // Paging stops visually at 350 feeds. For example, after the first 36 and nine
                    // more pages of 36, the count is 360, so the footer is hidden.
                    if (350 <= feeds.size()) {
                        hideFooter();
                    } else {
                        setFooterLoading(true);
                    }
                }
                break;
                case MSG_MORE_RESET: {
                    setFooterLoading(false);
                }
                break;
                case MSG_MORE_ERROR: {
                    // A parse error ends paging just like an empty page does: noMoreData blocks
                    // further scroll-triggered loads, and the whole footer is hidden.
                    noMoreData = true;
                    ToastUtils.showToast(activity, getString(R.string.no_more_feed));

                    showMoreButton.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.GONE);
                    joinDateTextView.setVisibility(View.GONE);

                }
                break;
                case MSG_MORE_EMPTY: {
                    noMoreData = true;
                    ToastUtils.showToast(activity, getString(R.string.no_more_feed));

                    showMoreButton.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.GONE);
                    joinDateTextView.setVisibility(View.GONE);

                }
                break;
                case MSG_MORE_NETWORK_FAIL: {
                    // A network failure keeps paging possible by showing the retry button rather
                    // than the loading row.
                    setFooterLoading(false);
                    ToastUtils.showToast(activity, getString(R.string.str_common_network_fail));


                }
                break;
                default:
                    break;
            }

        }
    };
    /**
     * These are constant variables (final, constant-initialised), which is what allows them as
     * switch case labels despite being instance fields.
     */
    private final int MSG_SHOW_LIST = 100;
    private final int MSG_REFRESH_DONE = 101;
    private final int MSG_LOAD_FAIL = 102;
    private final int MSG_EMPTY = 103;
    private final int MSG_NETWORK_FAIL = 104;
    private final int MSG_MORE_LOADED = 200;
    private final int MSG_MORE_RESET = 201;
    private final int MSG_MORE_ERROR = 202;
    private final int MSG_MORE_EMPTY = 203;
    private final int MSG_MORE_NETWORK_FAIL = 204;

    private void loadMore() {

        // A second request while one is in flight is dropped silently. The loading row stays up
        // until the first request answers.
        if (loadingMore) {

            return;
        }
        // Sends the cursor saved from the previous response, so pages follow one another in server
        // order.
        String command = JsonCommandBuilder.businessFeedCommand(businessId, nextCode, fetchCount);

        loadingMore = true;

        HttpClient2.sendRequest(DomainCache.getActiveDomain().getServerUrl().toString(), command, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                loadingMore = false;
                messageHandler.sendEmptyMessage(MSG_MORE_NETWORK_FAIL);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                loadingMore = false;

                if (!response.isSuccessful()) {
                    response.close();
                    messageHandler.sendEmptyMessage(MSG_MORE_NETWORK_FAIL);
                }else{
                    try {
                        JSONObject json = new JSONObject(response.body().string());
                        LogHelper.logInfo(LOG_TAG, "getMoreData onResponse" + json.toString());
                        JsonCommandBuilder.syncServerTime(json);
                        JSONObject responseJson = json.getJSONObject("Command")
                                .getJSONObject("GETBUSINESSFEED");
                        int result = responseJson.getInt("result");
                        nextCode = responseJson.getString("Code");
                        if (1 == result) {
                            List<Feed> feedList = JsonCommandBuilder.parseFeedList(responseJson, activity, accountId);
                            bindContacts(feedList);
                            // A non-empty page is handed over as msg.obj and appended on the
                            // handler thread; feeds is not touched from this callback thread.
                            if (!ValidationUtils.isEmpty(feedList)) {
                                if (!ValidationUtils.isEmpty(feedList)) {
                                    messageHandler.obtainMessage(MSG_MORE_LOADED, feedList).sendToTarget();
                                    return;
                                }
                            }
                        }
                        // Reached both for a result other than 1 and for an empty page. Either
                        // way, paging is ended.
                        messageHandler.sendEmptyMessage(MSG_MORE_EMPTY);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        messageHandler.sendEmptyMessage(MSG_MORE_ERROR);
                    }
                }
            }
        });
    }

    private void setupFooter() {
        // The footer is inflated once and added only if the list has no footer yet. This method
        // runs again after each first-page load, and these checks keep the footer from being
        // duplicated.
        if (this.footerView == null) {
            this.footerView = ((LinearLayout) LayoutInflater.from(activity).inflate(R.layout.feed_view_more, null));
        }
        if (this.listView.getFooterViewsCount() == 0) {
            this.listView.addFooterView(this.footerView);
        }
        // The child views are looked up again on each call; because the footer is the same
        // instance, these fields keep pointing at the same views.
        showMoreButton = ((Button) this.footerView.findViewById(R.id.show_more));
        showMoreButton.setText(activity.getString(R.string.tryAgain));
        loadingLayout = ((LinearLayout) this.footerView.findViewById(R.id.loading_layout));
        joinDateTextView = ((TextView) this.footerView.findViewById(R.id.join_mirilia_date_textView));
        // The register time is stored in seconds and Date needs milliseconds. Only the four-digit
        // year, formatted in the default time zone, goes into the join-date text.
        long registerTime = addressBookDoc.getCurrentContact().getRegisterTime();
        registerTime = registerTime * 1000;
        Date date = new Date(registerTime);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
        String yearString = sdf.format(date);

        String joinDateString = getResources().getString(R.string.join_mirilia_date_text, yearString);
        joinDateTextView.setText(joinDateString);

        // With at least 35 feeds, the loading row is shown ahead of scroll-triggered paging; with
        // fewer, the footer shows nothing.
        if (pageSize <= feeds.size()) {
            loadingLayout.setVisibility(View.VISIBLE);
            showMoreButton.setVisibility(View.GONE);
            joinDateTextView.setVisibility(View.GONE);
        } else if (pageSize > feeds.size()) {
            showMoreButton.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            joinDateTextView.setVisibility(View.GONE);
        }

        // A new touch listener replaces the previous one each time this runs, so there is only
        // ever one listener on the button.
        showMoreButton.setOnTouchListener(new FooterOnTouchListener(this.footerView));
    }

    private void tryLoadMore(Button button, LinearLayout layout) {
        // When checkNetworkOrToast returns true, the footer shows the retry button and hides the
        // loading row. Only when it returns false does this show the loading row and call
        // loadMore.
        if (NetworkUtils.checkNetworkOrToast(activity)) {
            button.setBackgroundResource(R.drawable.sl_list_selector_bg_even);
            button.setVisibility(View.VISIBLE);
            layout.setVisibility(View.INVISIBLE);
        } else {

            layout.setVisibility(View.VISIBLE);
            button.setVisibility(View.GONE);
            loadMore();
        }
    }

    /**
     * true shows only the loading row, and false shows only the retry button. In both cases the
     * button's label and background are reset and the join date is hidden.
     */
    private void setFooterLoading(boolean loading) {
        showMoreButton.setText(activity.getString(R.string.tryAgain));
        showMoreButton.setBackgroundResource(R.drawable.sl_list_selector_bg_even);
        joinDateTextView.setVisibility(View.GONE);
        if (loading) {
            showMoreButton.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            return;
        } else {
            showMoreButton.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Hides every footer child but leaves the footer view in the list.
     */
    private void hideFooter() {
        LogHelper.logDebug("setJoinDateVisual", "setJoinDateVisual");
        showMoreButton.setVisibility(View.GONE);
        joinDateTextView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_btn: {
                    // Evicts the feeds' images from the memory cache and empties the shared
                    // AppState.feedList before the screen closes, then plays the slide-right exit
                    // animation.
                    clearFeedImageCache();
                    AppState.feedList = new ArrayList<Feed>();
                    finish();
                    overridePendingTransition(R.anim.push_not_move, R.anim.push_right_out);
                    return;
                }
            }
        }
    };

    /**
     * The back key repeats the back button's cleanup. It returns false after finishing; every
     * other key goes to the superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
            default:
                result = super.onKeyDown(keyCode, event);
                break;
            case KeyEvent.KEYCODE_BACK:
                clearFeedImageCache();
                AppState.feedList = new ArrayList<Feed>();
                finish();
                overridePendingTransition(R.anim.push_not_move, R.anim.push_right_out);
                result = false;
                break;
        }

        return result;
    }

    /**
     * Contacts are resolved by treating sourceType as a uid. The in-memory address book is checked
     * first, then the contact database, and a feed whose sourceType is 0 or less gets no contact.
     */
    private void bindContacts(List<Feed> feedList) {
        if (!ValidationUtils.isEmpty(feedList)) {
            // picCount is reset only for a non-empty batch, then counts thumbnails on the feeds
            // and their source feeds. For example, three feeds with two thumbnails, one of which
            // has a source feed with its own thumbnail, give 3.
            CSConstants.picCount = 0;
            for (Feed feed : feedList) {
                if (feed.getSourceType() > 0) {
                    Contact contact = addressBookDoc.getContactByUid((long) feed.getSourceType());
                    if (contact != null) {
                        feed.setContact(contact);
                    } else {
                        DBContact dbContact = contactDao.getDbContactById(feed.getSourceType());
                        if (dbContact != null && dbContact.getContact() != null) {
                            feed.setContact(dbContact.getContact());
                        }
                    }
                } else {
                    feed.setContact((Contact) null);
                }
                if (feed.getThumbnail() != null) {
                    CSConstants.picCount = (CSConstants.picCount + 1);
                }
                if (feed.getSourceFeed() != null) {
                    Feed sourceFeed = feed.getSourceFeed();

                    // A source feed is looked up only in the address book, not the database, so a
                    // uid missing from it leaves the source feed's contact null.
                    if (sourceFeed.getSourceType() > 0) {
                        Contact contact = addressBookDoc.getContactByUid((long) sourceFeed.getSourceType());
                        sourceFeed.setContact(contact);
                    } else {
                        sourceFeed.setContact((Contact) null);
                    }
                    if (sourceFeed.getThumbnail() != null) {
                        CSConstants.picCount = (CSConstants.picCount + 1);
                    }
                }
            }
        }
    }

    private void clearFeedImageCache()
    {
        ImageLoader imageLoader = ImageLoader.getInstance();

        if(!ValidationUtils.isEmpty(feeds))
        {
            String feedUrl = "";
            for(int i=0;i<feeds.size();i++)
            {
                feedUrl = "";

                if(feeds.get(i)!=null && !ValidationUtils.isEmpty(feeds.get(i).getPictureUrls()))
                {
                    // Only the first picture's original-size URL is evicted for each feed; other
                    // pictures and resized variants stay cached.
                    feedUrl = ImageDisplayUtils.getOriginalUrl(feeds.get(i).getPictureUrls().get(0));
                }

                imageLoader.getMemoryCache().remove(feedUrl);
            }
        }

    }

    private class DeleteFeedReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("android.intent.filter.delete.feed"))
            {
                // -1 means the extra was absent, and such a broadcast is ignored.
                long feedId = intent.getLongExtra("deleteFeedId", -1L);

                if (-1L == feedId) {
                    return;
                }
                Feed feed = null;
                int index = 0;
                // index is incremented before the id comparison, so it ends as the 1-based
                // position of the match. If no feed matches, it equals the list size, and
                // remove(null) leaves the list unchanged.
                for (Feed f : feeds) {
                    index++;
                    if (f.getFeedId() == feedId) {
                        feed = f;
                        break;
                    }
                }
                YelpCommentAcitivity.this.feeds.remove(feed);
                // The list is changed here on the receiver's thread, but the adapter is refreshed
                // through messageHandler.
                Message msg = new Message();
                msg.what = MSG_UPDATE_LIST;
                msg.obj = index;
                YelpCommentAcitivity.this.messageHandler.sendMessage(msg);
            }
        }
    }

    private class FooterOnTouchListener implements View.OnTouchListener {
        private LinearLayout footerLayout;

        public FooterOnTouchListener(LinearLayout footerLayout) {
            this.footerLayout = footerLayout;
        }

        /**
         * Returning true consumes every touch, so the button acts on the raw down, up and cancel
         * events and never gets a normal click. ACTION_UP starts a load, and ACTION_CANCEL
         * restores the button.
         */
        public boolean onTouch(View view, MotionEvent event) {
            LogHelper.logDebug(LOG_TAG, "FooterOnTouchListener");
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    showMoreButton.setBackgroundResource(R.drawable.sp_focus_list);
                    break;
                case MotionEvent.ACTION_UP:
                    // The loading row is shown before tryLoadMore runs, and tryLoadMore then sets
                    // the final visibility of both views.
                    showMoreButton.setVisibility(View.INVISIBLE);
                    loadingLayout.setVisibility(View.VISIBLE);
                    tryLoadMore(showMoreButton, loadingLayout);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    showMoreButton.setBackgroundResource(R.drawable.sl_list_selector_bg_even);
                    showMoreButton.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.INVISIBLE);
                    break;
            }
            return true;
        }
    }

}
