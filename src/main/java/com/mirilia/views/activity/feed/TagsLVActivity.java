/*
 * Shows a list of feeds passed in through the launching intent, under a tag-name title, inside a
 * pull-to-refresh list with a paging footer. onCreate loads the address book document and current
 * uid, initViews attaches the footer and installs the adapter, and bindListeners wires up back,
 * item-click, refresh and scroll handling. The request callbacks report back only by sending
 * message codes to the handler, which makes every view change: it completes the refresh, rebuilds
 * or notifies the adapter, and switches the footer among retry button, loading spinner and hidden.
 * Leaving by the back button or back key evicts each feed's first picture from the image loader's
 * memory cache before finishing.
 */
package com.mirilia.views.activity.feed;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mirilia.activity.R;
import com.mirilia.api.HttpClient2;
import com.mirilia.application.AppApplication;
import com.mirilia.model.feed.Feed;
import com.mirilia.model.location.LocationPoint;
import com.mirilia.provider.LocationDbService;
import com.mirilia.utils.AppState;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.device.ScreenUtils;
import com.mirilia.utils.json.JsonCommandBuilder;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.adapters.feed.FeedAdapter;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.webservice.task.AddressBookDoc;
import com.stay.pull.lib.PullToRefreshBase;
import com.stay.pull.lib.PullToRefreshListView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class TagsLVActivity extends MangerActivity {

    /**
     * Kept as a field so anonymous listeners and callbacks can pass the activity as a Context
     * without qualifying this.
     */
    private Activity activity = this;

    /**
     * Set in onCreate before initViews runs; setupFooter reads the current contact's register time
     * from it, so it must already be assigned when the footer is first built.
     */
    protected AddressBookDoc addressBookDoc = null;

    private TextView backButton;
    private TextView tagNameView;

    private PullToRefreshListView refreshListView;
    private ListView listView;

    /**
     * Becomes true only when a load-more response is not valid JSON (MSG_NO_MORE); after that, the
     * idle-scroll check no longer triggers the footer.
     */
    private boolean noMoreFeed = false;

    private Button showMoreButton;
    /**
     * Paging threshold: setupFooter shows the spinner only at 35 or more feeds, the scroll check
     * needs at least 35 rows, and MSG_MORE_LOADED hides the footer at ten pages, 350 feeds.
     */
    private final int pageSize = 35;
    private ArrayList<Feed> feedList = new ArrayList<Feed>();
    private LinearLayout loadingLayout;
    private FeedAdapter adapter;
    private LinearLayout footerView = null;
    protected TextView joinDateView;

    private int currentUid;
    private String tagName;
    private int position;
    /**
     * These two flags keep overlapping requests from starting; each is set just before its post
     * and cleared first in both callbacks, so a failed or malformed response still frees the next
     * request.
     */
    private boolean feedRequestRunning = false;
    private boolean moreRequestRunning = false;

    /**
     * The 1xx codes come from the refresh request's callbacks and the 2xx codes from the load-more
     * request's, so the handler can tell the two footer and refresh flows apart.
     */
    private final int MSG_LIST_LOADED = 100;
    private final int MSG_REFRESH_DONE = 101;
    private final int MSG_LOAD_FAILED = 102;
    private final int MSG_NETWORK_FAIL = 104;

    private final int MSG_MORE_LOADED = 200;
    private final int MSG_SHOW_FOOTER = 201;
    private final int MSG_NO_MORE = 202;
    private final int MSG_MORE_NETWORK_FAIL = 204;


    /**
     * A Handler built without a Looper binds to the thread that constructs the activity, the main
     * thread, so messages sent from the network callbacks are handled where views may be touched.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_LIST_LOADED:
                    refreshListView.onRefreshComplete();
                    // A fresh adapter replaces the one from initViews, then setupFooter re-reads
                    // the footer views and picks the footer state from the new feedList size.
                    adapter = new FeedAdapter(activity, feedList, listView, ScreenUtils.getScreenWidth(activity));
                    listView.setAdapter(adapter);
                    setupFooter();
                    break;
                case MSG_REFRESH_DONE:
                    refreshListView.onRefreshComplete();
                    break;
                case MSG_LOAD_FAILED:
                    refreshListView.onRefreshComplete();
                    ToastUtils.showToast(activity, "fail");
                    break;
                case MSG_NETWORK_FAIL:
                    refreshListView.onRefreshComplete();
                    ToastUtils.showToast(activity, getString(R.string.str_common_network_fail));
                    break;
                case MSG_MORE_LOADED:
                    adapter.notifyDataSetChanged();
                    // Example: with pageSize 35, at 350 or more feeds the footer is hidden; at 70
                    // feeds the spinner is shown again for the next page.
                    if (pageSize * 10 <= feedList.size()) {
                        hideFooter();
                    }
                    else {
                        setFooterLoading(true);
                    }
                    break;
                case MSG_SHOW_FOOTER:
                    setFooterLoading(false);
                    break;
                case MSG_NO_MORE:
                    // Once set, later idle scrolls to the bottom no longer call updateFooterState.
                    noMoreFeed = true;
                    hideFooter();
                    ToastUtils.showToast(activity, getString(R.string.no_more_feed));
                    break;
                case MSG_MORE_NETWORK_FAIL:
                    setFooterLoading(false);
                    ToastUtils.showToast(activity, getString(R.string.str_common_network_fail));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tags_lv_main);
        // Has to run before initViews, because setupFooter dereferences addressBookDoc.
        this.addressBookDoc = AppApplication.getInstance(activity).getAddressBookDoc();
        currentUid = this.addressBookDoc.getCurrentUid();
        initViews();
        bindListeners();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppState.isLoaded = false;
    }

    private void initViews() {
        backButton = (TextView) findViewById(R.id.back_btn);
        tagNameView = (TextView) findViewById(R.id.tv_tag_name);
        refreshListView = (PullToRefreshListView) findViewById(R.id.lv_tags_body);
        listView = refreshListView.getRefreshableView();

        // setupFooter assigns showMoreButton, joinDateView and loadingLayout, so calling it first
        // keeps the three setVisibility calls below from hitting null fields.
        setupFooter();
        showMoreButton.setVisibility(View.GONE);
        joinDateView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);

        // position falls back to -1 when the extra is missing, which the range check below
        // rejects.
        tagName = getIntent().getStringExtra("tagName");
        position = getIntent().getIntExtra("position", -1);
        ArrayList<Feed> tmpFeedList = (ArrayList<Feed>)getIntent().getSerializableExtra("feedList");
        if (!StringUtils.isEmpty(tagName)) {
            tagNameView.setText(tagName);
        }

        // Only a non-empty list replaces the empty default and gets an adapter; otherwise the list
        // view shows just its footer.
        if (null != tmpFeedList && tmpFeedList.size() > 0) {
            feedList = tmpFeedList;
            adapter = new FeedAdapter(activity, feedList, listView, ScreenUtils.getScreenWidth(activity));
            listView.setAdapter(adapter);

            // Example: with 5 feeds, positions 0 through 4 scroll to that row; 5 or -1 leave the
            // list at the top.
            if (position >= 0 && position <= tmpFeedList.size() - 1) {
                listView.setSelection(position);
            }
        }
    }

    private void bindListeners() {
        // 1. back
        backButton.setOnClickListener(backClickListener);

        // 2. item click
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view,
                                    final int position, long id) {
                // A footer row's position is at or past feedList.size(), so tapping the footer
                // does nothing here.
                if (position < 0 || position >= feedList.size()) {
                    return;
                }
                ToastUtils.showToast(activity, "position" + position + "; tag:" + feedList.get(position).getContent());
            }
        });

        refreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A pull only closes its indicator at once.
                        refreshListView.onRefreshComplete();
                    }
                });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view,
                                             int scrollState) {
                switch (scrollState) {
                    // Checked only when scrolling settles; getCount includes the footer row, so
                    // for example a count of 36 with last visible index 35 and noMoreFeed false
                    // reaches updateFooterState, while a count under 35 never does.
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        int visibleLastIndex = listView.getLastVisiblePosition();
                        int totalItemCount = listView.getCount();
                        if (totalItemCount >= pageSize && visibleLastIndex >= totalItemCount - 1 && !noMoreFeed) {
                            updateFooterState(showMoreButton, loadingLayout);
                        }
                        break;
                }

            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * Shares its exit sequence with onKeyDown: evict cached images, finish, then set the
     * slide-right animation, which must come right after finish to apply to this exit.
     */
    View.OnClickListener backClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.back_btn:
                    clearImageCache();
                    finish();
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    break;
            }
        }
    };

    /**
     * Posts an around-users request built from the stored location; a call made while one is
     * already running only closes the refresh indicator.
     */
    private void refreshFeeds() {
        if (feedRequestRunning) {
            refreshListView.onRefreshComplete();
            return;
        }

        // Location is read from the local store; with none, blank coordinates, address and city
        // and a different numeric argument go into the request.
        LocationPoint location = LocationDbService.getInstance(activity).getGpsLocation();
        String postJsonStr;
        if (location != null) {
            LogHelper.logDebug("getFollowedFeedList", "null != tempLocation");
            if (StringUtils.isEmpty(location.getAddress())) {
            }
            postJsonStr = JsonCommandBuilder.buildAroundUsersRequest("", 20, location.getLongitude(), location.getLatitude(),
                    location.getAddress(), -4, 0, 0, location.getCity());
        } else {
            postJsonStr = JsonCommandBuilder.buildAroundUsersRequest("", 20, "", "", "", -1, 0, 0, "");
        }
        // Set just before posting, so a second call during the request is turned away by the check
        // at the top.
        feedRequestRunning = true;
        HttpClient2.post(DomainCache.getActiveDomain().getBaseUrl().toString(), postJsonStr, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                feedRequestRunning = false;
                handler.sendEmptyMessage(MSG_NETWORK_FAIL);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                feedRequestRunning = false;
                try {
                    // A body that parses as JSON leads to MSG_LIST_LOADED; one that does not leads
                    // to MSG_LOAD_FAILED.
                    new JSONObject(response.body().string());
                    handler.sendEmptyMessage(MSG_LIST_LOADED);
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(MSG_LOAD_FAILED);
                }
            }
        });
    }

    /**
     * Builds the same request as refreshFeeds but uses its own flag and the 2xx codes, so a
     * refresh and a load-more can be in flight at once; a body that is not valid JSON is reported
     * as no more feeds.
     */
    private void loadMoreFeeds() {
        if (this.moreRequestRunning) {
            return;
        }

        LocationPoint location = LocationDbService.getInstance(activity).getGpsLocation();
        String postJsonStr;
        if (location != null) {
            LogHelper.logDebug("getFollowedFeedList", "null != tempLocation");
            if (StringUtils.isEmpty(location.getAddress())) {
            }
            postJsonStr = JsonCommandBuilder.buildAroundUsersRequest("", 20, location.getLongitude(), location.getLatitude(),
                    location.getAddress(), -4, 0, 0, location.getCity());
        } else {
            postJsonStr = JsonCommandBuilder.buildAroundUsersRequest("", 20, "", "", "", -1, 0, 0, "");
        }
        this.moreRequestRunning = true;
        HttpClient2.post(DomainCache.getActiveDomain().getBaseUrl().toString(), postJsonStr, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                moreRequestRunning = false;
                handler.sendEmptyMessage(MSG_MORE_NETWORK_FAIL);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                moreRequestRunning = false;
                try {
                    new JSONObject(response.body().string());
                    handler.sendEmptyMessage(MSG_MORE_LOADED);
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(MSG_NO_MORE);
                }
            }
        });

    }


    /**
     * The footer is inflated once and added only when the list has no footer, so repeated calls
     * from initViews and MSG_LIST_LOADED do not stack footers; the child view fields are re-read
     * on each call.
     */
    private void setupFooter() {

        // 添加listview页脚  “显示更多”导航按钮
        if (this.footerView == null) {
            this.footerView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.feed_view_more, null);
        }
        int footerNum =  this.listView.getFooterViewsCount();
        if (footerNum == 0) {
            this.listView.addFooterView(this.footerView);
        }
        this.showMoreButton = (Button) this.footerView.findViewById(R.id.show_more);
        this.showMoreButton.setText(this.activity.getString(R.string.tryAgain));

        this.loadingLayout = (LinearLayout) this.footerView.findViewById(R.id.loading_layout);
        this.joinDateView = (TextView) this.footerView.findViewById(R.id.join_mirilia_date_textView);
        // The register time is scaled by 1000 into milliseconds for Date; only its year, in the
        // device's default time zone, is formatted into the join text.
        long joinTime = this.addressBookDoc.getCurrentContact().getRegisterTime() * 1000L;
        Date date = new Date(joinTime);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
        String dateString = formatter.format(date);
        String joinDateText = getResources().getString(R.string.join_mirilia_date_text, dateString);
        this.joinDateView.setText(joinDateText);

        // Example: 35 or more feeds show the spinner; 34 or fewer hide all three footer parts.
        if (pageSize <= this.feedList.size()) {
            this.loadingLayout.setVisibility(View.VISIBLE);
            this.showMoreButton.setVisibility(View.GONE);
            this.joinDateView.setVisibility(View.GONE);
        } else if (pageSize > this.feedList.size()) {
            this.showMoreButton.setVisibility(View.GONE);
            this.loadingLayout.setVisibility(View.GONE);
            this.joinDateView.setVisibility(View.GONE);
        }

        // A new listener is attached on each call and replaces any earlier one on the button.
        this.showMoreButton.setOnTouchListener(new FooterOnTouchListener(this.footerView));
    }

    /**
     * Drives the retry button by raw touch events: DOWN highlights it, UP swaps it for the spinner
     * and hands over to updateFooterState, and CANCEL restores the button and hides the spinner.
     */
    private class FooterOnTouchListener implements View.OnTouchListener {

        private LinearLayout footerLayout;

        public FooterOnTouchListener(LinearLayout footerLayout) {
            this.footerLayout = footerLayout;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            LogHelper.logDebug("FooterOnTouchListener", "FooterOnTouchListener");
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    showMoreButton.setBackgroundResource(R.drawable.sp_focus_list);
                    break;
                case MotionEvent.ACTION_UP:
                    showMoreButton.setVisibility(View.INVISIBLE);
                    loadingLayout.setVisibility(View.VISIBLE);
                    updateFooterState(showMoreButton, loadingLayout);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    showMoreButton.setBackgroundResource(R.drawable.sl_list_selector_bg_even);
                    showMoreButton.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.INVISIBLE);
                    break;
            }
            // Returning true consumes every event, so the button's own click handling never runs.
            return true;
        }
    }

    //更新loading_layout样式
    private void updateFooterState(Button mShowMoreButton, LinearLayout loadingLayout) {
        if (NetworkUtils.checkNetworkOrToast(this.activity)) {
            mShowMoreButton.setBackgroundResource(R.drawable.sl_list_selector_bg_even);
            mShowMoreButton.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.INVISIBLE);
        } else {
            loadingLayout.setVisibility(View.VISIBLE);
            mShowMoreButton.setVisibility(View.GONE);
            loadMoreFeeds();
        }
    }

    /**
     * Resets the button's text and background and hides the join date; true shows only the
     * spinner, false shows only the retry button.
     */
    private void setFooterLoading(boolean isLoading) {
        showMoreButton.setText(activity.getString(R.string.tryAgain));
        showMoreButton.setBackgroundResource(R.drawable.sl_list_selector_bg_even);
        joinDateView.setVisibility(View.GONE);


        if (isLoading) {
            showMoreButton.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
        } else {
            showMoreButton.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Hides every footer part; the footer row itself stays attached to the list.
     */
    private void hideFooter() {
        LogHelper.logDebug("setJoinDateVisual", "setJoinDateVisual");
        showMoreButton.setVisibility(View.GONE);
        joinDateView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * The back key finishes the activity with the same cleanup and animation as the back button
     * and returns false; other keys go to the superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            clearImageCache();
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        } else {
            b = super.onKeyDown(keyCode, event);
        }
        return b;
    }

    /**
     * For each non-null feed with pictures, only its first picture, mapped to its original-size
     * URL, is removed from the image loader's memory cache; an empty feedList skips the loop.
     */
    private void clearImageCache() {
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (!ValidationUtils.isEmpty(this.feedList)) {
            String originPicUrl = "";
            for (int i = 0; i < this.feedList.size(); i++) {
                originPicUrl = "";
                if (this.feedList.get(i) != null && !ValidationUtils.isEmpty(this.feedList.get(i).getPictureUrls())) {
                    originPicUrl = ImageDisplayUtils.getOriginalUrl(this.feedList.get(i).getPictureUrls().get(0));
                }
                imageLoader.getMemoryCache().remove(originPicUrl);
            }
        }
    }

}
