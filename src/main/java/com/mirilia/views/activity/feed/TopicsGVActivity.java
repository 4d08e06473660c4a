/*
 * Shows a grid of tags for one topic, whose id and name arrive as the intent extras "topicID" and
 * "topicName", and loads the tags page by page from the server. loadTopics fetches the first page
 * and loadMoreTopics fetches each later page, passing the pageCode returned by the previous
 * response. Their HTTP callbacks do not touch views; they send message codes to handler, which
 * swaps or extends the adapter and sets the footer's retry button, spinner and join-date text.
 * More pages are requested when scrolling stops at the end of the grid or when the footer button
 * is touched. The flags isRefreshing, isLoadingMore and noMore, together with tags and pageCode,
 * are the state shared by these paths.
 */
package com.mirilia.views.activity.feed;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mirilia.activity.R;
import com.mirilia.api.HttpClient2;
import com.mirilia.application.AppApplication;
import com.mirilia.model.feed.TagBean;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.json.JsonCommandBuilder;
import com.mirilia.utils.json.ProtocolParser;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.adapters.feed.TopicGridAdapter;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.webservice.task.AddressBookDoc;
import com.stay.pull.lib.GridViewWithHeaderAndFooter;
import com.stay.pull.lib.PullToRefreshBase;
import com.stay.pull.lib.PullToRefreshGridViewWithHeaderAndFooter;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicsGVActivity extends MangerActivity {

    /**
     * Alias for the activity, used inside the anonymous listener and callback classes, where this
     * would refer to the inner object.
     */
    private Activity activity = this;

    private TextView backBtn;
    private TextView topicNameView;
    private PullToRefreshGridViewWithHeaderAndFooter pullToRefreshGrid;

    private GridViewWithHeaderAndFooter gridView;

    /**
     * Set in onCreate before initViews, because setupFooterView reads the current contact's
     * register time from it.
     */
    protected AddressBookDoc addressBookDoc = null;

    private TopicGridAdapter adapter;

    private LinearLayout loadingLayout;

    /*show more button*/
    private Button showMoreButton;

    /**
     * Number of tags requested per page, and also the scroll threshold: automatic loading is only
     * considered once the grid reports at least this many items.
     */
    private static final int PAGE_SIZE = 36;

    /**
     * setupFooterView compares tags.size() with this value: 36 or more shows the loading spinner,
     * fewer hides both the button and the spinner.
     */
    private static final int PAGE_LIMIT = 36;


    /**
     * Replaced as a whole by the first-page callback and extended by handler when later pages
     * arrive; the grid adapter is built over it.
     */
    private ArrayList<TagBean> tags = new ArrayList<>();

    private String topicName;

    private int topicId;

    /**
     * Inflated once and reused, so repeated setupFooterView calls work on the same footer.
     */
    private LinearLayout footerView = null;
    /*shows the year the user joined*/
    protected TextView joinDateView;

    // 没有更多数据
    private boolean noMore = false;

    // 用于获取更多时分页
    private String pageCode = "";

    // 刷新中
    private boolean isRefreshing = false;

    // 加载更多时
    private boolean isLoadingMore = false;

    /**
     * Codes 100 to 104 come from the first-page load; codes 200 to 204 come from the paged append
     * in loadMoreTopics.
     */
    private static final int MSG_LOAD_SUCCESS = 100; //// the status code of load success

    private static final int MSG_LOAD_EMPTY = 101;   // the status code of load empty feeds
    private static final int MSG_LOAD_FAIL = 102;     //  the status code of load fail
    private static final int MSG_NETWORK_FAIL = 104;  // the status code of network fail

    /**
     * Carries the newly parsed tag list in msg.obj.
     */
    private static final int MSG_APPEND_SUCCESS = 200;   // the status code of load more success
    private static final int MSG_APPEND_LOADING = 201;   // shows the retry button in the footer
    private static final int MSG_NO_MORE = 202;          //  no more feeds
    private static final int MSG_APPEND_FAIL = 204;     // loading more failed


    /**
     * All UI updates from the network callbacks are routed through this handler, using the message
     * codes defined above.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_LOAD_SUCCESS:
                    // Each first-load outcome calls onRefreshComplete so the pull-to-refresh
                    // header stops.
                    pullToRefreshGrid.onRefreshComplete();
                    noMore = false;
                    // A new adapter is created over the list that the callback has just assigned
                    // to tags.
                    adapter = new TopicGridAdapter(tags, activity);
                    gridView.setAdapter(adapter);
                    // Re-run so the footer state follows the new tag count against PAGE_LIMIT.
                    setupFooterView(); /// set up the footer view

                    break;

                case MSG_LOAD_EMPTY:
                    pullToRefreshGrid.onRefreshComplete();
                    break;

                case MSG_LOAD_FAIL:
                    pullToRefreshGrid.onRefreshComplete();
                    ToastUtils.showToast(activity, "fail");
                    break;

                case MSG_NETWORK_FAIL:
                    pullToRefreshGrid.onRefreshComplete();
                    ToastUtils.showToast(activity, getString(R.string.str_common_network_fail));
                    break;
                case MSG_APPEND_SUCCESS:
                    // Appends the page sent by loadMoreTopics; the cast matches the
                    // ArrayList<TagBean> placed in msg.obj.
                    tags.addAll((ArrayList<TagBean>) msg.obj);
                    adapter.notifyDataSetChanged();
                    // If every page is full, nine pages give 324 tags and keep the spinner; the
                    // tenth page brings 360, which is at least 350, so the footer parts are
                    // hidden.
                    if (350 <= tags.size())
                        hideFooterViews();
                    else
                        setFooterLoading(true);
                    break;

                case MSG_APPEND_LOADING:
                    setFooterLoading(false);
                    break;

                case MSG_NO_MORE:
                    // Only the scroll listener checks this flag, so once it is set, reaching the
                    // end of the grid no longer starts a load.
                    noMore = true;
                    ToastUtils.showToast(activity,
                            getString(R.string.no_more_feed));

                    showMoreButton.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.GONE);
                    joinDateView.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                    break;

                case MSG_APPEND_FAIL:

                    setFooterLoading(false);
                    ToastUtils.showToast(activity, getString(R.string.str_common_network_fail));

                    break;
            }
        }
    };


    View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_btn:
                    // Icons are removed from the image memory cache before the screen closes; the
                    // back key does the same in onKeyDown.
                    clearTagImageCache();
                    finish();
                    overridePendingTransition(R.anim.push_right_in,
                            R.anim.push_right_out);
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topics_gv_main);
        // Must run before initViews, because setupFooterView dereferences addressBookDoc.
        addressBookDoc = AppApplication.getInstance(activity)
                .getAddressBookDoc();
        initViews();
        bindListeners();
        // Shows the refresh indicator while the first request made by loadTopics runs.
        pullToRefreshGrid.setRefreshing();
        loadTopics();
    }

    private void initViews() {
        backBtn = (TextView) findViewById(R.id.back_btn);
        topicNameView = (TextView) findViewById(R.id.tv_topics_name);
        pullToRefreshGrid = (PullToRefreshGridViewWithHeaderAndFooter) findViewById(R.id.gv_topics_body);
        gridView = pullToRefreshGrid.getRefreshableView();

        // At this point tags is empty, so the footer is attached and all three of its parts are
        // then hidden.
        setupFooterView();
        showMoreButton.setVisibility(View.GONE);
        joinDateView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        topicName = getIntent().getStringExtra("topicName");
        // Falls back to -1 when the extra is missing; that value is sent to the server unchanged.
        topicId = getIntent().getIntExtra("topicID", -1);

        if (!StringUtils.isEmpty(topicName))
            topicNameView.setText(topicName);
    }

    private void bindListeners() {
        backBtn.setOnClickListener(backClickListener);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent intent = new Intent(activity, TopicsLVActivity.class);
                // The grid position is used directly as an index into tags, and the tag name is
                // passed on under "tagName".
                intent.putExtra("tagName", tags.get(position).getTagName());

                activity.startActivity(intent);
            }
        });


        pullToRefreshGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadTopics();
            }
        });

        this.gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Example: getCount() of 36 becomes 35, so a load starts when the last visible
                // position is 35 or higher, meaning the last item is on screen. Grids with fewer
                // than 36 items never load more automatically.
                if (scrollState == SCROLL_STATE_IDLE) {
                    int lastVisiblePosition = gridView.getLastVisiblePosition();
                    int count = gridView.getCount();
                    if (count >= PAGE_SIZE) {
                        --count;
                        if (lastVisiblePosition >= count) {
                            if (!noMore) {
                                loadMoreOrRetry(showMoreButton, loadingLayout);
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * load data from the server
     */

    private void loadTopics() {
        // A second refresh while one is in flight sends no request; it only calls
        // pullToRefreshGrid.onRefreshComplete() again.
        if (isRefreshing) {
            pullToRefreshGrid.onRefreshComplete();
        } else {
            // The empty page code asks for the first page.
            final String jstr = JsonCommandBuilder.buildTopicTagsRequest(topicId, "", PAGE_SIZE);
            LogHelper.logInfo("Response", "getTopicInitDatas jstr" + jstr);

            isRefreshing = true;

            // The callback only updates the flags, tags and pageCode and then posts a message
            // code; all view work happens in handler.
            HttpClient2.post(DomainCache.getActiveDomain().getServerUrl().toString(), jstr,
                    new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // The flag is cleared on every outcome, so a later pull can start a
                            // new request.
                            isRefreshing = false;
                            handler.sendEmptyMessage(MSG_NETWORK_FAIL);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            isRefreshing = false;
                            if (!response.isSuccessful()) {
                                // The unsuccessful response is closed here; on the success path,
                                // reading body().string() consumes the body.
                                response.close();
                                handler.sendEmptyMessage(MSG_NETWORK_FAIL);
                                return;
                            }
                            try {
                                JSONObject data = new JSONObject(response
                                        .body().string());
                                LogHelper.logInfo("Response", "getTopicInitDatas onResponse" + data.toString());
                                // The whole response is passed on so the builder can read the
                                // server time before the command is parsed.
                                JsonCommandBuilder.syncServerTime(data);
                                JSONObject command = data
                                        .getJSONObject("Command");
                                if (ProtocolParser.hasValue(
                                        command, "GET_TOPIC_TAGS")) {
                                    JSONObject get_feeds = command
                                            .getJSONObject("GET_TOPIC_TAGS");
                                    // Stored before parsing the data, so the next loadMoreTopics
                                    // continues from this page.
                                    pageCode = get_feeds.getString("code");
                                    ArrayList<TagBean> tags1 = JsonCommandBuilder.parseTags(get_feeds
                                            .getJSONArray("data"));
                                    // A null or empty parsed list falls through and shows the
                                    // "fail" toast through MSG_LOAD_FAIL.
                                    if (tags1 != null
                                            && tags1.size() > 0) {

                                        // Replaces the list before MSG_LOAD_SUCCESS is sent, so
                                        // handler builds its adapter over the new list.
                                        tags = tags1;
                                        handler.sendEmptyMessage(MSG_LOAD_SUCCESS);
                                        return;
                                    }

                                }
                                handler.sendEmptyMessage(MSG_LOAD_FAIL);

                            } catch (JSONException e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(MSG_LOAD_FAIL);
                            }
                        }
                    }
            );

        }
    }

    private void loadMoreTopics() {
        if (!isLoadingMore) {
            // Sends the page code saved by the latest response to ask for the following page.
            final String jstr = JsonCommandBuilder.buildTopicTagsRequest(topicId, pageCode, PAGE_SIZE);

            isLoadingMore = true;

            HttpClient2.post(DomainCache.getActiveDomain().getServerUrl().toString(), jstr,
                    new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            isLoadingMore = false;
                            handler.sendEmptyMessage(MSG_APPEND_FAIL);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            isLoadingMore = false;
                            if (!response.isSuccessful()) {
                                response.close();
                                handler.sendEmptyMessage(MSG_APPEND_FAIL);
                                return;
                            }
                            try {

                                JSONObject data = new JSONObject(response
                                        .body().string());

                                JsonCommandBuilder.syncServerTime(data);
                                JSONObject command = data
                                        .getJSONObject("Command");
                                if (ProtocolParser.hasValue(
                                        command, "GET_TOPIC_TAGS")) {
                                    JSONObject get_feeds = command
                                            .getJSONObject("GET_TOPIC_TAGS");
                                    // Advanced even when the returned page is empty.
                                    pageCode = get_feeds.getString("code");
                                    ArrayList<TagBean> tags1 = JsonCommandBuilder.parseTags(get_feeds
                                            .getJSONArray("data"));
                                    if (tags != null && tags1 != null
                                            && tags1.size() > 0) {

                                        // The new tags travel in msg.obj and are appended to tags
                                        // in handler.
                                        handler.sendMessage(handler.obtainMessage(MSG_APPEND_SUCCESS, tags1));
                                        return;
                                    }

                                }
                                // A response without GET_TOPIC_TAGS, an empty page, or a JSON
                                // error are all treated as the end of the list.
                                handler.sendEmptyMessage(MSG_NO_MORE);

                            } catch (JSONException e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(MSG_NO_MORE);
                            }
                        }
                    }
            );
        }
    }


    /*onTouch listener for footerLayout*/
    private class FooterTouchListener implements View.OnTouchListener {
        private LinearLayout footerView;

        public FooterTouchListener(LinearLayout footerView) {
            this.footerView = footerView;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            LogHelper.logDebug("FooterOnTouchListener", "FooterOnTouchListener");
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Pressing the button gives it its focused background.
                    showMoreButton.setBackgroundResource(R.drawable.sp_focus_list);
                    break;
                case MotionEvent.ACTION_UP:
                    // On release the footer switches to the spinner; loadMoreOrRetry then decides
                    // which of the two stays visible.
                    showMoreButton.setVisibility(View.INVISIBLE);
                    loadingLayout.setVisibility(View.VISIBLE);
                    loadMoreOrRetry(showMoreButton, loadingLayout);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    showMoreButton.setBackgroundResource(R.drawable.sl_list_selector_bg_even);
                    showMoreButton.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.INVISIBLE);
                    break;
            }
            // Returning true consumes every touch event, so this listener alone handles the
            // button.
            return true;
        }
    }

    /*add more button to the list */
    private void setupFooterView() {
        if (footerView == null) {
            footerView = (LinearLayout) LayoutInflater.from(activity).inflate(
                    R.layout.feed_view_more, null);
        }

        // Checked so that repeated calls from MSG_LOAD_SUCCESS do not add the same footer again.
        if (gridView.getFooterViewCount() == 0) {
            gridView.addFooterView(footerView);
        }

        showMoreButton = (Button) footerView
                .findViewById(R.id.show_more);
        // The button always reads as a retry prompt; setFooterLoading sets the same text again.
        showMoreButton.setText(activity.getString(R.string.tryAgain));
        loadingLayout = (LinearLayout) footerView
                .findViewById(R.id.loading_layout);

        joinDateView = (TextView) footerView.findViewById(R.id.join_mirilia_date_textView);

        // The register time is multiplied by 1000 to turn seconds into the milliseconds Date
        // expects.
        long registerTimeMillis = addressBookDoc.getCurrentContact().getRegisterTime() * 1000L;
        Date date = new Date(registerTimeMillis);
        // Only the year is formatted, using the default locale and time zone, for the join-date
        // text.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy");

        String joinDate = sdf.format(date);
        String joinMiriLia = getResources().getString(R.string.join_mirilia_date_text, joinDate);
        joinDateView.setText(joinMiriLia);

        // Example: a first page of 36 tags shows the spinner and hides the join date; a page of 20
        // hides the button and the spinner and leaves the join date's visibility unchanged.
        if (PAGE_LIMIT <= tags.size()) {
            loadingLayout.setVisibility(View.VISIBLE);
            showMoreButton.setVisibility(View.GONE);
            joinDateView.setVisibility(View.GONE);
        } else if (PAGE_LIMIT > tags.size()) {
            showMoreButton.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
        }
        // Each call sets a new touch listener, replacing the previous one.
        showMoreButton.setOnTouchListener(new FooterTouchListener(footerView));
    }


    /**
     * If checkNetworkOrToast returns true, the retry button is shown and no request is sent;
     * otherwise the spinner is shown and loadMoreTopics runs.
     */
    private void loadMoreOrRetry(Button retryButton, LinearLayout loadingLayout) {
        if (NetworkUtils.checkNetworkOrToast(activity)) {
            retryButton.setBackgroundResource(R.drawable.sl_list_selector_bg_even);
            retryButton.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.INVISIBLE);
        } else {
            loadingLayout.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.GONE);
            loadMoreTopics();
        }
    }

    /**
     * true shows the spinner and false shows the retry button; the join date is hidden in both
     * cases.
     */
    private void setFooterLoading(boolean loading) {
        showMoreButton.setText(activity.getString(R.string.tryAgain));
        showMoreButton.setBackgroundResource(R.drawable.sl_list_selector_bg_even);
        if (loading) {
            showMoreButton.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
        } else {
            showMoreButton.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
        }
        joinDateView.setVisibility(View.GONE);
    }

    /**
     * Hides every footer part, leaving the attached footer empty.
     */
    private void hideFooterViews() {

        LogHelper.logDebug("setJoinDateVisual", "setJoinDateVisual");
        showMoreButton.setVisibility(View.GONE);
        joinDateView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key follows the same path as the back button: it clears the icon cache,
        // finishes with a slide-out animation, and returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            clearTagImageCache();
            finish();
            overridePendingTransition(R.anim.push_right_in,
                    R.anim.push_right_out);
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Makes one imageLoader.getMemoryCache().remove call per loaded tag. Null tags or tags without an icon pass an
     * empty string instead of being skipped.
     */
    private void clearTagImageCache() {
        // The memory cache is reached through the shared ImageLoader instance.
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (!ValidationUtils.isEmpty(tags)) {
            String tagUrl;
            for (int i = 0; i < tags.size(); i++) {

                if (tags.get(i) == null || StringUtils.isEmpty(tags.get(i).getTagIcon())) {
                    tagUrl = "";
                } else {
                    // The cache key is the original URL derived from the tag's icon path.
                    tagUrl = ImageDisplayUtils.getOriginalUrl(tags.get(i).getTagIcon());
                }
                imageLoader.getMemoryCache().remove(tagUrl);
            }
        }
    }
}
