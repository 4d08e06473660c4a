/*
 * Shows the signed-in user's own feed in a list and lets them open the publish screen. RefreshTask
 * and LoadMoreTask fetch pages of 20 through fetchFeedPage on a background thread. Their callbacks
 * on the main thread update the shared feeds list and nextPageCursor, then post a message code to
 * handler, which rebinds feedAdapter and switches the footer views. feedReceiver, registered in
 * onCreate and unregistered in onDestroy, patches the same list when feeds are posted locally,
 * confirmed by the server or deleted. Opening the publish screen first requires the camera
 * permission through EasyPermissions.
 */
package com.mirilia.views.activity.feed;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.constant.CSConstants;
import com.mirilia.model.contacts.Contact;
import com.mirilia.model.feed.Feed;
import com.mirilia.model.feed.FeedBundle;
import com.mirilia.model.feed.FeedComment;
import com.mirilia.model.feed.FeedInteraction;
import com.mirilia.provider.LocationDbService;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.base.BaseImageLoadActivity;
import com.mirilia.views.activity.crop.CropPhotoActivity;
import com.mirilia.views.adapters.feed.FeedAdapter;
import com.mirilia.views.adapters.feed.OneFriendFeedAdapter;
import com.mirilia.views.common.dialog2.LoadingIndicator;
import com.mirilia.views.common.list.SelfDefineListView;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.webservice.FeedWebService;
import com.mirilia.webservice.task.AddressBookDoc;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own permission callback and as the touch listener of the feed list, so touching the
 * list closes any open praise/comment panel.
 */
public class SelfFeedActivity extends BaseImageLoadActivity implements EasyPermissions.PermissionCallbacks,SelfDefineListView.TouchStateListener,SelfDefineListView.ScrollStateListener{

    /**
     * Feeds bound to the list, newest first. A refresh replaces it, a load-more appends to it, and
     * broadcasts insert into or remove from it; every change is followed by an adapter notify.
     */
    private List<Feed> feeds = new ArrayList<Feed>();

    private RelativeLayout headProgressLayout;

    private LinearLayout viewMoreLayout;

    private LinearLayout loadingLayout;

    private Button showMoreButton;

    /**
     * Paging cursor taken from FeedBundle.getTitle() after each page; LoadMoreTask passes it back
     * as the feed id to continue from.
     */
    private String nextPageCursor;

    private TextView backButton;

    /**
     * Created in onCreate with an empty list, so it already exists when the first page arrives and
     * handler only swaps its data.
     */
    public OneFriendFeedAdapter feedAdapter;

    private LoadingIndicator loadingDialog;
    private LinearLayout errorLayout;
    private TextView errorText;
    private LinearLayout pushFeedButtonLayout;

    protected Contact currentUser;// 个人信息

    protected ImageView expressionImage;

    public static final String ACTION_ADD_NEW_FEED = "com.mirilia.ACTION.ADD_NEW_FEED";
    public static final String ACTION_ADD_UNSEND_FEEDS = "com.mirilia.ACTION.ADD_UNSEND_FEEDS";
    public static final String ACTION_ADD_NEW_FEED_SUCCESSFUL = "com.mirilia.ACTION.ADD_NEW_FEED_SUCCESSFUL";

    /**联系人数据 */
    protected AddressBookDoc addressBookDoc = null;

    /**
     * Uid of the signed-in user; used both as requester and as feed owner when fetching pages.
     */
    protected int myUserId = 0;// 个人uid

    /**
     * Replaced in onCreate by the bottom_toast_h dimension; 80 is used only until then.
     */
    int bottomToastHeight = 80;// 提示文字高度,默认80

    private SelfDefineListView feedListView;

    // 最后点击时间
    private static long lastClickTime;

    int pageNo = 1;
    boolean firstLoad = true;

    //必须发布朋友圈动态的权限
    private static final int REQUEST_CAMERA_PERMISSION = 123;
    private static final int REQUEST_SETTINGS = 125;

    /**
     * Message codes posted by the two tasks to handler and switched on there.
     */
    private static final int MSG_REFRESH_SUCCESS = 97;
    private static final int MSG_LOAD_MORE_SUCCESS = 99;
    private static final int MSG_REFRESH_EMPTY = 100;
    private static final int MSG_NO_MORE_FEEDS = 101;
    private static final int MSG_LOAD_MORE_FAILED = 102;

    /**
     * Created during field initialisation on the main thread, so handleMessage runs on the main
     * thread and may touch views. Every message hides the loading dialog first, whatever its code.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            loadingDialog.hide();

            switch (msg.what) {
                case MSG_REFRESH_SUCCESS: {
                    if (headProgressLayout != null)
                        headProgressLayout.setVisibility(View.GONE);
                    // 20 is the page size requested in fetchFeedPage; a full first page means more
                    // may exist, so the load-more footer is added.
                    if (20 <= feeds.size()) {
                        addLoadMoreFooter();
                    }

                    // Fallback used only if the adapter was never created; normally the else
                    // branch swaps the list into the adapter made in onCreate.
                    if (feedAdapter == null) {
                        feedAdapter = new OneFriendFeedAdapter(SelfFeedActivity.this, feeds,
                                feedListView, CSConstants.width, currentUser.getUid());
                        feedListView.setAdapter(feedAdapter);
                    } else {
                        feedAdapter.setFeeds(feeds);
                        feedAdapter.notifyDataSetChanged();

                    }

                    AppUtils.dismissDialog();

                    if (firstLoad) {
                    }
                    firstLoad = false;
                    break;
                }

                case MSG_LOAD_MORE_SUCCESS: {
                    feedAdapter.setFeeds(feeds);
                    feedAdapter.notifyDataSetChanged();
                    // msg.obj is the Integer lastPosition + 1 from LoadMoreTask; with 20 feeds
                    // shown before the load it is 20, so the list jumps to the first newly added
                    // feed.
                    int lastPosition = (Integer) msg.obj;
                    feedListView.setSelection(lastPosition);
                    // true leaves the footer showing its loading layout rather than the retry
                    // button.
                    setLoadMoreState(true);
                    break;
                }

                case MSG_REFRESH_EMPTY: {
                    // headProgressLayout exists only if onCreate found a network and added the
                    // progress footer, so without it this message changes nothing on screen.
                    if (headProgressLayout != null) {
                        if (viewMoreLayout != null)
                            viewMoreLayout.setVisibility(View.GONE);

                        if (feedListView != null) {
                            String networkErrorTip = getResources().getString(
                                    R.string.str_common_network_time_out);
                            ToastUtils.showToastAt(SelfFeedActivity.this, networkErrorTip, 55,
                                    0, feedListView.getTop());
                        }
                        AppUtils.dismissDialog();
                    }
                    break;
                }

                // The server returned no feeds but a cursor, so the footer is hidden and a bottom
                // toast says there are no more feeds.
                case MSG_NO_MORE_FEEDS: {
                    ToastUtils.showToastAt(SelfFeedActivity.this, SelfFeedActivity.this.getString(R.string.no_more_feed),
                            80, 0, bottomToastHeight);
                    viewMoreLayout.setVisibility(View.GONE);
                    break;
                }

                case MSG_LOAD_MORE_FAILED: {
                    if (headProgressLayout != null)
                        headProgressLayout.setVisibility(View.GONE);

                    ToastUtils.showToastAt(SelfFeedActivity.this, SelfFeedActivity.this.getString(R.string.str_common_network_time_out),
                            80, 0, bottomToastHeight);
                    // false shows the retry button in the footer so the user can try the page
                    // again.
                    setLoadMoreState(false);
                    break;
                }

                default:
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selffeed_layout);

        // Read before any task can post a message, so the toasts in handler use the dimension
        // value.
        bottomToastHeight = (int) getResources().getDimension(R.dimen.bottom_toast_h);// 提示文字高度
        // addressBookDoc must be fetched before the uid and contact, which fetchFeedPage needs to
        // build a request.
        addressBookDoc = AppApplication.getInstance(this).getAddressBookDoc();
        myUserId = addressBookDoc.getCurrentUid();
        currentUser = addressBookDoc.getCurrentContact();
        feedListView = (SelfDefineListView) findViewById(R.id.friend_feed_listview);
        loadingDialog = new LoadingIndicator(this);

        errorLayout = (LinearLayout) findViewById(R.id.error);
        errorText = (TextView) findViewById(R.id.tv_erro_info);
        backButton = (TextView) findViewById(R.id.back_btn);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelfFeedActivity.this.finish();
                overridePendingTransition(R.anim.push_not_move, R.anim.push_right_out);
            }
        });

        expressionImage = (ImageView) findViewById(R.id.showexpression_imageview);

        feedListView = (SelfDefineListView) findViewById(R.id.friend_feed_listview);
        PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), false,
                true, new ScrollListener());
        feedListView.setOnScrollListener(listener);
        feedListView.setTouchStateListener(this);

        pushFeedButtonLayout = (LinearLayout) findViewById(R.id.ll_push_feed_body);
        pushFeedButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPublishFeed();
            }
        });

        // From API 33 the receiver is registered as not exported, so only broadcasts sent from
        // inside this app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(feedReceiver, createFeedFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(feedReceiver, createFeedFilter());
        }

        // The loading dialog shown here is hidden by handler when the first message arrives.
        if (NetworkUtils.isNetworkConnected(this)) {
            addProgressFooter();
            loadingDialog.show();
            new RefreshTask().execute();
        } else {
            ToastUtils.showToast(this, R.string.str_common_network_fail);
            errorLayout.setVisibility(View.VISIBLE);
        }
        // Runs after the RefreshTask has started, but the task posts its result to the main
        // thread, which is still busy in onCreate, so this adapter exists before the result is
        // handled.
        feedAdapter = new OneFriendFeedAdapter(this, new ArrayList<Feed>(), feedListView, CSConstants.width, myUserId);
        feedListView.setAdapter(feedAdapter);

        // Must come after the adapter is created, because the expression listener is attached only
        // to a non-null feedAdapter.
        initExpressionAnimation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(feedReceiver);
    }

    /**
     * 执行表情动画
     */
    private void initExpressionAnimation(){
        //添加动画表情
        FeedAdapter.ExpressionCallback expressionCallback = new FeedAdapter.ExpressionCallback() {
            @Override
            public void onExpressionSelected(int expression) {
                // Only expression value 2 plays an animation. Gender 0 picks the love drawable;
                // any other gender, or a missing contact, picks the kiss drawable.
                if(2==expression) {
                    if(addressBookDoc.getCurrentContact()!=null&&addressBookDoc.getCurrentContact().getGender() == 0){
                        expressionImage.setBackgroundResource(R.drawable.feed_love_anim);
                    }else{
                        expressionImage.setBackgroundResource(R.drawable.feed_kiss_anim);
                    }
                    //执行动画
                    Animation animation = AnimationUtils.loadAnimation(SelfFeedActivity.this, R.anim.showexpression_action);
                    expressionImage.setVisibility(View.VISIBLE);
                    expressionImage.startAnimation(animation);
                    // The image is hidden again when the animation ends, so it only shows while
                    // the animation plays.
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            expressionImage.setVisibility(View.GONE);
                        }
                    });
                }
            }
        };
        if(feedAdapter!=null){
            feedAdapter.setExpressionListener(expressionCallback);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Another screen sets CSConstants.isPraiseChanged and leaves the changed values in the
        // FeedInteraction singleton. The flag is cleared before the loop so each change is applied
        // once.
        if (CSConstants.isPraiseChanged && feeds != null && feeds.size() > 0) {
            CSConstants.isPraiseChanged = false;
            int feedNum = feeds.size();
            for (int i = 0; i < feedNum; i++) {
                // Feeds are matched by id and only the first match is updated; the singleton's
                // flags, count and total go into the position, feed-type and view-count fields.
                if (feeds.get(i).getFeedId() == FeedInteraction.getInstance().getFeedId()) {
                    feeds.get(i).setPosition(FeedInteraction.getInstance().getFlags());
                    feeds.get(i).setFeedType(FeedInteraction.getInstance().getCount());
                    feeds.get(i).setViewCount(FeedInteraction.getInstance().getTotal());
                    feeds.get(i).setLastComment(FeedInteraction.getInstance().getFeedComment());
                    if (feedAdapter != null) {
                        feedAdapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
        }
    }

    /**
     * load first page feeds
     */
    public void reloadFeeds() {
        new RefreshTask().execute();
    }

    /**
     * Loads the first page. The network call runs in doInBackground; onPostExecute decides on the
     * main thread which message code to post.
     */
    private class RefreshTask extends AsyncTask<Void, Void, FeedBundle> {
        @Override
        protected FeedBundle doInBackground(Void... voids) {
            return loadFirstPage(voids);
        }

        @Override
        protected void onPostExecute(FeedBundle feedBundle) {
            onFirstPageLoaded(feedBundle);
        }

        protected synchronized FeedBundle loadFirstPage(Void... voids) {
            // An empty cursor with isUp false always requests the first page.
            return fetchFeedPage("", false);
        }

        /**
         * callback method when first page feeds are loaded
         * @param feedBundle
         */
        protected void onFirstPageLoaded(FeedBundle feedBundle) {
            // super.onPostExecute is AsyncTask's own callback; the result is handled below.
            super.onPostExecute(feedBundle);

            List<Feed> newList = feedBundle.getFeeds();//首页数据

            // A message is posted only if no feeds were shown, the new page is empty, or the top
            // feed id changed. Example: shown top id 42 and new top id 42 means no message is
            // sent.
            if(ValidationUtils.isEmpty(feeds)
                    || ValidationUtils.isEmpty(newList)
                    || newList.get(0).getFeedId() != feeds.get(0).getFeedId()){//首页有更新

                Message msg = new Message();
                // A non-empty page replaces the list; an empty page that still carries a cursor
                // keeps the old list but stores the cursor; no feeds and no cursor posts
                // MSG_REFRESH_EMPTY.
                if (!ValidationUtils.isEmpty(newList)) {
                    nextPageCursor = feedBundle.getTitle();
                    feeds = newList;
                    msg.what = MSG_REFRESH_SUCCESS;

                } else if (!StringUtils.isEmpty(feedBundle.getTitle())) {
                    nextPageCursor = feedBundle.getTitle();
                    msg.what = MSG_REFRESH_SUCCESS;
                } else {
                    msg.what = MSG_REFRESH_EMPTY;
                }
                Log.i("handler", "GetFriendFeedTask");
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Fetches a page of the current user's feeds; when isUp is true the page
     * after the given cursor is requested, otherwise the first page.
     */
    public FeedBundle fetchFeedPage(final String firstFriendFeedId, final boolean isUp) {
        String firstFeedId = "";
        if (StringUtils.isEmpty(firstFriendFeedId) || !isUp) {
            firstFeedId = "";
        }

        if (isUp) { //page大于1的
            firstFeedId = firstFriendFeedId;
        }

        // The last stored GPS location is sent with each request as a location string.
        String sourceStr = AppUtils.buildLocationString(LocationDbService.getInstance(this).getGpsLocation());//获取发送给对方的位置信息

        // If addressBookDoc or currentUser is missing, no request is made and this empty bundle is
        // returned, which the callers handle as a failed or empty page.
        FeedBundle feedBundle = new FeedBundle();

        if (addressBookDoc != null && currentUser != null) {

            // Requests 20 feeds with myUserId as both requester and owner, so only the user's own
            // feeds come back.
            feedBundle = FeedWebService.getSomeoneFeeds(myUserId, myUserId,//当前人的userId
                    20, firstFeedId, sourceStr, this);

            // This local list shadows the feeds field; only the returned page is changed here.
            List<Feed> feeds = feedBundle.getFeeds();//首页数据
            if (!ValidationUtils.isEmpty(feeds)) {
                int feedNum = feeds.size();
                for (int i = 0; i < feedNum; i++) {
                    // The server's feeds get the in-memory current contact attached so the adapter
                    // can show the author.
                    feeds.get(i).setContact(currentUser);

                }
            }
        }

        return feedBundle;
    }

    /**
     * when the user load more feeds, get the data from feed web service and notify the ui feed items are loaded.
     */
    public class LoadMoreTask extends AsyncTask<Void, Void, FeedBundle> {
        int lastPosition = 0;

        @Override
        protected FeedBundle doInBackground(Void... voids) {
            return loadNextPage(voids);
        }

        @Override
        protected void onPostExecute(FeedBundle feedBundle) {
            onNextPageLoaded(feedBundle);
        }

        protected FeedBundle loadNextPage(Void... voids) {
            // Records the index of the last feed before the load so handler can scroll to the
            // first new one. This read runs on the background thread.
            lastPosition = feeds.size() - 1;

            return fetchFeedPage(nextPageCursor, true);
        }

        /**
         * callback method when the user load more feeds, get the data from feed web service.
         * @param feedBundle
         */
        protected void onNextPageLoaded(FeedBundle feedBundle) {
            Message msg = new Message();
            List<Feed> newList = feedBundle.getFeeds();
            // New feeds are appended and the cursor advances. No feeds but a cursor means the end
            // was reached; no feeds and no cursor counts as a failure and shows the retry button.
            if (!ValidationUtils.isEmpty(newList)) {
                feeds.addAll(newList);
                nextPageCursor = feedBundle.getTitle();
                msg.what = MSG_LOAD_MORE_SUCCESS;
            } else if (!StringUtils.isEmpty(feedBundle.getTitle())) {
                nextPageCursor = feedBundle.getTitle();
                msg.what = MSG_NO_MORE_FEEDS;
            } else {
                msg.what = MSG_LOAD_MORE_FAILED;
            }
            // Set for every outcome, but only MSG_LOAD_MORE_SUCCESS reads it.
            msg.obj = lastPosition + 1;

            Log.i("handler", "GetMoreDataTask");
            handler.sendMessage(msg);

        }
    }

    /**
     * 当listview滚动时，设置滚动之前最后一项的高度和高于屏幕顶端的最后一项的高度
     */
    private class ScrollListener implements AbsListView.OnScrollListener {

        /**
         * Maps adapter position to the last recorded ScrollInfo of that item when it was first
         * visible.
         */
        private SparseArray itemInfoCache;
        private int firstVisibleIndex;

        public ScrollListener() {
            this.itemInfoCache = new SparseArray(0);
            this.firstVisibleIndex = 0;
        }

        /**
         * Loads more feeds once the list has been scrolled to its last item.
         *
         * @param view        相应的AbsListView对象
         * @param scrollState 滚动状态
         */
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // getCount includes header and footer rows, so the check below compares against the
            // full row count.
            int lastVisiblePosition = feedListView.getLastVisiblePosition();
            int totalItemCount = feedListView.getCount();
            // Fires only when scrolling stops, more than 20 rows exist, and the last row is
            // visible. Example: 22 rows, so the pre-decrement gives 21 and the last visible
            // position must be at least 21.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                    && totalItemCount > 20 && lastVisiblePosition >= --totalItemCount) {
                retryLoadMore(showMoreButton, loadingLayout);
            }
        }

        /**
         * Records the height and top of the first visible child under its adapter position, so
         * computeScrollOffset can add up the items scrolled past.
         */
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            firstVisibleIndex = firstVisibleItem;
            View itemView = view.getChildAt(0);
            if (itemView != null) {
                ScrollInfo itemInfo = (ScrollInfo) this.itemInfoCache.get(firstVisibleItem);
                if (itemInfo == null) {
                    itemInfo = new ScrollInfo();
                }
                itemInfo.height = itemView.getHeight();
                itemInfo.top = itemView.getTop();
                this.itemInfoCache.append(firstVisibleItem, itemInfo);
            }
        }

        // 计算滚动到哪个位置
        private int computeScrollOffset() {
            int cumulativeOffset = 0;
            for (int i = 0; i < this.firstVisibleIndex; i++) {
                ScrollInfo itemInfo = (ScrollInfo) this.itemInfoCache.get(i);
                if (itemInfo != null) {
                    cumulativeOffset += itemInfo.height;
                }
            }

            ScrollInfo firstVisibleItemInfo = (ScrollInfo) this.itemInfoCache.get(this.firstVisibleIndex);
            if (firstVisibleItemInfo == null) {
                firstVisibleItemInfo = new ScrollInfo();
            }
            return cumulativeOffset - firstVisibleItemInfo.top;
        }

        class ScrollInfo {
            int height = 0;
            int top = 0;

            ScrollInfo() {

            }
        }

    }

    @Override
    public void onScrollChanged(int scrollDirection, boolean scrollChanged) {
        if (0 == scrollDirection && scrollChanged) {
            if (!ValidationUtils.isEmpty(feeds)) {
                if (20 <= feeds.size() && feeds.size() < 350) {
                    if (showMoreButton != null && View.INVISIBLE == showMoreButton.getVisibility()
                            && feedListView.getLastVisiblePosition() == feeds.size()) {
                        int bottomToastHeight = (int) getResources().getDimension(R.dimen.bottom_toast_h);// 提示文字高度
                        ToastUtils.showToastAt(this, getString(R.string.no_more_feed), 80,
                                0, bottomToastHeight);
                    }
                }else if(350==feeds.size()){
                    //已经加到到最大数量
                    if (feedListView.getLastVisiblePosition() == feeds.size()) {
                        int bottomToastHeight = (int) getResources().getDimension(R.dimen.bottom_toast_h);// 提示文字高度
                        ToastUtils.showToastAt(this, getString(R.string.no_more_feed), 80,
                                0, bottomToastHeight);
                    }
                }else {
                    if (feedListView.getLastVisiblePosition() == feeds.size()) {

                        int bottomToastHeight = (int) getResources().getDimension(R.dimen.bottom_toast_h);// 提示文字高度
                        ToastUtils.showToastAt(this, getString(R.string.no_more_feed), 80,
                                0, bottomToastHeight);
                    }
                }
            }
        }
    }

    /**
     * Called by the footer button on touch release and by ScrollListener when the list stops at
     * its last row; it starts a LoadMoreTask when vMoreTemp is not null.
     */
    public void retryLoadMore(Button showMoreTemp, LinearLayout vMoreTemp) {
        if (NetworkUtils.checkNetworkOrToast(this)) {
            showMoreTemp.setBackgroundResource(R.drawable.sl_list_selector_bg_even);
            showMoreTemp.setVisibility(View.VISIBLE);
            vMoreTemp.setVisibility(View.INVISIBLE);

        } else {
            if (vMoreTemp != null) {
                vMoreTemp.setVisibility(View.VISIBLE);
                showMoreTemp.setVisibility(View.GONE);
                new LoadMoreTask().execute();
            }
        }
    }

    /**
     * 封装显示加载更多按钮触摸事件
     */
    private class ButtonTouchListener implements View.OnTouchListener {

        public ButtonTouchListener(LinearLayout tempLayout) {

        }

        /**
         * Changes the button background on press, restores it on cancel, and on release switches
         * to the loading layout and asks for the next page. It returns true and so consumes every
         * event; no click listener on the button is reached.
         */
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    showMoreButton.setBackgroundResource(R.drawable.sp_focus_list);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    showMoreButton.setBackgroundResource(R.drawable.sl_list_selector_bg_even);
                    showMoreButton.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.GONE);

                    break;
                case MotionEvent.ACTION_UP:
                    showMoreButton.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.VISIBLE);
                    retryLoadMore(showMoreButton, loadingLayout);
                    break;

                default:
                    break;
            }
            return true;
        }
    }

    @Override
    public void onTouchStateChanged() {
        hideTaggedLayout();
    }

    /**
     * 隐藏正在操作的朋友圈的赞、评论的按钮
     *
     * @return 返回TRUE：隐藏正在操作的按钮；FALSE:正在操作的按钮处于不可显示状态
     */
    public boolean hideTaggedLayout() {
        // The open panel is found by its view tag, which must equal the adapter's timestamp boxed
        // as a Long; findViewWithTag compares tags with equals.
        if (feedAdapter != null) {
            long lastTime = feedAdapter.getTimestamp();
            LinearLayout praiseCommentsLayout = (LinearLayout) feedListView.findViewWithTag(lastTime);
            if (praiseCommentsLayout != null) {
                if (praiseCommentsLayout.getVisibility() == View.VISIBLE) {
                    praiseCommentsLayout.setVisibility(View.GONE);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 加载更多的状态
     *
     * @param state true：加载成功
     *              <p/>
     *              false: 加载失败
     */
    public void setLoadMoreState(boolean state) {
        // Both states reset the background and set the retry text, so the button always reads "try
        // again" when it shows.
        showMoreButton.setBackgroundResource(R.drawable.sl_list_selector_bg_even);
        showMoreButton.setText(getString(R.string.tryAgain));
        if (state) {
            showMoreButton.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
        } else {
            showMoreButton.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 添加加载更多的条目
     */
    private void addLoadMoreFooter() {
        // The footer is inflated and added once; later calls reuse it and only reset its child
        // views.
        if (viewMoreLayout == null) {
            viewMoreLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.one_friend_feed_view_more, null);

            feedListView.addFooterView(viewMoreLayout);
            viewMoreLayout.setVisibility(View.GONE);
        }
        if (feedListView.getFooterViewsCount() == 0)
            viewMoreLayout.setVisibility(View.VISIBLE);

        // Each call puts the footer back into loading mode: button hidden, loading layout visible.
        showMoreButton = (Button) viewMoreLayout.findViewById(R.id.show_more);
        showMoreButton.setVisibility(View.GONE);
        showMoreButton.setText(getString(R.string.tryAgain));
        loadingLayout = (LinearLayout) viewMoreLayout.findViewById(R.id.loading_layout);
        loadingLayout.setVisibility(View.VISIBLE);
        showMoreButton.setOnTouchListener(new ButtonTouchListener(viewMoreLayout));
    }

    /**
     * 添加刷新的条目
     */
    private void addProgressFooter() {
        // Added once as a list footer and kept as a field; handler hides it when a refresh
        // finishes.
        if (headProgressLayout == null) {
            headProgressLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.progressbar_head, null);

            feedListView.addFooterView(headProgressLayout);
            headProgressLayout.setVisibility(View.GONE);
        }
        if (feedListView.getFooterViewsCount() == 0)
            headProgressLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Returns true for a click less than 500 ms after the last accepted one. Rejected clicks do
     * not move lastClickTime. Example: accepted at 1000, 1300 is rejected, 1600 is 600 ms after
     * 1000 and accepted. A zero or negative gap counts as a new click.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    @Override
    public void onBackPressed() {
        // The back press closes the activity with the same slide-out animation as the back button.
        super.onBackPressed();
        SelfFeedActivity.this.finish();
        overridePendingTransition(R.anim.push_not_move, R.anim.push_right_out);

    }

    /**
     * create  add feed broadcast filter
     *
     * @return  IntentFilter  the feed  broadcast filter
     */
    private IntentFilter createFeedFilter() {
        // The receiver handles only these four actions.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_ADD_NEW_FEED);
        intentFilter.addAction(ACTION_ADD_UNSEND_FEEDS);
        intentFilter.addAction(ACTION_ADD_NEW_FEED_SUCCESSFUL);
        intentFilter.addAction("android.intent.filter.delete.feed");
        return intentFilter;
    }

    BroadcastReceiver feedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!StringUtils.isEmpty(action)) {
                if (action.equals(ACTION_ADD_NEW_FEED)) {
                    // The "feed" extra must be a Serializable Feed. It gets an empty last comment
                    // and is inserted at the top of both lists, unless indexOfFeed already finds
                    // it there.
                    Feed newFeed = (Feed) intent.getSerializableExtra("feed");
                    newFeed.setLastComment(new FeedComment());
                    int index = indexOfFeed(newFeed, feeds);
                    if (index == -1) {//只添加不存在的数据
                        feeds.add(0, newFeed);
                        feedAdapter.notifyDataSetChanged();
                    }
                    index = indexOfFeed(newFeed, unsentFeeds);
                    if (index == -1) {//只添加不存在的数据
                        unsentFeeds.add(0, newFeed);
                    }
                } else if (action.equals(ACTION_ADD_UNSEND_FEEDS)) {
                    // A whole batch of unsent feeds is prepended in its order, with no duplicate
                    // check.
                    ArrayList<Feed> newFeedList = (ArrayList<Feed>) intent.getSerializableExtra("feeds");
                    if (newFeedList != null) {
                        for (int index = 0; index < newFeedList.size(); index++) {
                            newFeedList.get(index).setLastComment(new FeedComment());
                        }
                        feeds.addAll(0, newFeedList);
                        feedAdapter.notifyDataSetChanged();
                    }
                } else if (action.equals(ACTION_ADD_NEW_FEED_SUCCESSFUL)) {
                    // The server confirmed a post, so the direct children of the crop temp folder
                    // are deleted.
                    File temp = CropPhotoActivity.getMiriliaTempDir();
                    if (temp != null && temp.isDirectory()) {
                        Log.i("ADD_NEW_FEED_SUCCESSFUL", "temp.isDirectory");
                        File[] files = temp.listFiles();
                        if (files != null && files.length > 0) {
                            for (int index = 0; index < files.length; index++) {
                                Log.i("ADD_NEW_FEED_SUCCESSFUL", "files[i].delete");
                                files[index].delete();
                            }
                        }
                    }

                    Feed newFeed = (Feed) intent.getSerializableExtra("feed");
                    // The confirmed feed no longer counts as unsent.
                    int index = indexOfFeed(newFeed, unsentFeeds);
                    if (index > -1) {
                        unsentFeeds.remove(index);
                    }
                    if (null != feeds && feeds.size() > 0) {

                        // Finds the local placeholder with the same rule as indexOfFeed and gives
                        // it the server id. For picture feeds the large image is loaded ahead of
                        // time, and the temp file named after the first picture URL is deleted
                        // whether the load fails or completes.
                        for (int j = 0; j < feeds.size(); j++) {
                            Feed tempFeed = feeds.get(j);
                            if (newFeed.getPictureUrls() != null && newFeed.getPictureUrls().size() > 0) {
                                if (tempFeed.getPictureUrls() != null && tempFeed.getPictureUrls().size() > 0
                                        && newFeed.getPictureUrls().get(0).equals(tempFeed.getPictureUrls().get(0))) {
                                    tempFeed.setFeedId(newFeed.getFeedId());
                                    if (!ValidationUtils.isEmpty(newFeed.getPictureUrls())) {
                                        String bigUrl = ImageDisplayUtils.getBigUrl(newFeed.getPictureUrls().get(0));
                                        ImageLoader
                                                .getInstance()
                                                .loadImage(bigUrl,
                                                        ImageDisplayUtils.squareLoadingOptions,
                                                        new ImageLoadingListener() {

                                                            public void onLoadingStarted(String imageUri, View view) {
                                                            }

                                                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                                                File toFile = new File(AppApplication.getInstance(SelfFeedActivity.this).getTempDirectory().getAbsoluteFile(), newFeed.getPictureUrls().get(0));
                                                                if (toFile.exists())
                                                                    toFile.delete();
                                                            }

                                                            public void onLoadingComplete(String imageUri, View view,Bitmap bitmap) {
                                                                File toFile = new File(AppApplication.getInstance(SelfFeedActivity.this).getTempDirectory().getAbsoluteFile(), newFeed.getPictureUrls().get(0));
                                                                if (toFile.exists())
                                                                    toFile.delete();
                                                            }

                                                            public void onLoadingCancelled(String imageUri, View view) {
                                                            }

                                                        });

                                    }
                                    break;
                                }
                            } else {
                                // Text-only feeds match by source type and name, and only
                                // placeholders whose id is below 1.
                                if (newFeed.getSourceType() == tempFeed.getSourceType() &&
                                        newFeed.getSourceName().equals(tempFeed.getSourceName())
                                        && tempFeed.getFeedId() < 1) {
                                    tempFeed.setFeedId(newFeed.getFeedId());
                                    feedAdapter.notifyDataSetChanged();
                                    break;
                                }


                            }

                        }
                    }

                } else if(action.equals("com.mirilia.notification.hasnewfeed"))//处理从通知广播过来的朋友圈动态的删除
                {
                    if(null==intent||null==feedAdapter.getFeeds())
                    {
                        return;
                    }
                    long feedId = intent.getLongExtra("deleteFeedId", 0);
                    int deletePosition = 0;
                    for (int i = 0; i < feedAdapter.getFeeds().size();i++)
                    {
                        if(feedAdapter.getFeeds().get(i).getFeedId()==feedId)
                        {
                            deletePosition = i;
                            break;
                        }
                    }
                    if(null!=feedAdapter.getFeeds()&&deletePosition<feedAdapter.getFeeds().size())
                    {
                        feedAdapter.getFeeds().remove(deletePosition);
                    }
                    feedAdapter.notifyDataSetChanged();
                }else if (intent.getAction().equalsIgnoreCase("android.intent.filter.delete.feed")) {//处理点击删除自己的朋友圈动态
                    // -1 marks a missing id; only the first feed with the given id is removed.
                    long feedId = intent.getLongExtra("deleteFeedId", -1);
                    if (-1 != feedId) {
                        Feed feed = null;
                        for (Feed fs : feeds) {
                            if (feedId==fs.getFeedId()) {
                                feed = fs;
                                break;
                            }
                        }
                        if (null != feed) {
                            feeds.remove(feed);
                            feedAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    };



    /**
     * Feeds shown locally but not yet confirmed by the server; the new-feed broadcast adds to it
     * and the success broadcast removes from it.
     */
    protected List<Feed> unsentFeeds = new ArrayList<Feed>();

    /**
     * Returns the index of the first feed matching newFeed, or -1. Picture feeds match on an equal
     * first picture URL. Others match on source type and name, and only against feeds whose id is
     * below 1. Example: a text feed with id 57 never matches a text placeholder, but one with id 0
     * can.
     */
    private int indexOfFeed(Feed newFeed, List<Feed> feeds) {
        if (feeds != null && feeds.size() > 0) {
            for (int i = 0; i < feeds.size(); i++) {
                Feed tempFeed = feeds.get(i);
                if ((newFeed.getPictureUrls() != null && newFeed.getPictureUrls().size() > 0) ? (tempFeed.getPictureUrls() != null
                        && tempFeed.getPictureUrls().size() > 0 && newFeed.getPictureUrls().get(0)
                        .equals(tempFeed.getPictureUrls().get(0)))
                        : (newFeed.getSourceType() == tempFeed.getSourceType()
                        && newFeed.getSourceName().equals(tempFeed.getSourceName()) && tempFeed
                        .getFeedId() < 1)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Called when one or more permissions have been denied.
     *
     * @param requestCode The request code passed in {@link EasyPermissions#requestPermissions}
     * @param perms       The requested permissionList.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Check whether the user denied any permissions and checked "NEVER ASK AGAIN."
        // This will display a dialog directing them to enable the permission in app settings.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this,getString( R.string.rationale_ask_again))
                    .setTitle(getString(R.string.title_settings_dialog))
                    .setPositiveButton(getString(R.string.setting))
                    .setNegativeButton(getString(R.string.str_common_cancel), null /* click listener */)
                    .setRequestCode(REQUEST_SETTINGS)
                    .build()
                    .show();
        }
    }


    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Once the camera permission is granted, the publish screen opens with the same extras
        // that openPublishFeed uses.
        if (REQUEST_CAMERA_PERMISSION == requestCode) {
            Intent menuIntent = new Intent(SelfFeedActivity.this, PublishFeedActivity.class);
            menuIntent.putExtra("feed_memu_selected", 1);
            menuIntent.putExtra("mode", 2);
            menuIntent.putExtra("tag", 11);

            startActivity(menuIntent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

        }

    }

    // Forward results to EasyPermissions
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions needs these results to call onPermissionsGranted or onPermissionsDenied
        // and to run the AfterPermissionGranted method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);

    }

    /**
     * Opens the publish screen if the camera permission is held; otherwise it asks for it. The
     * annotation makes EasyPermissions call this method again once the permission is granted.
     */
    @AfterPermissionGranted(value = REQUEST_CAMERA_PERMISSION)
    public void openPublishFeed(){
        if (EasyPermissions.hasPermissions(getApplicationContext(), Manifest.permission.CAMERA)){
            Intent menuIntent = new Intent(SelfFeedActivity.this, PublishFeedActivity.class);
            menuIntent.putExtra("feed_memu_selected", 1);
            menuIntent.putExtra("mode", 2);
            menuIntent.putExtra("tag", 11);

            startActivity(menuIntent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }else{
            EasyPermissions.requestPermissions(this,getString(R.string.rationale_camera),REQUEST_CAMERA_PERMISSION,Manifest.permission.CAMERA);
        }
    }
}
