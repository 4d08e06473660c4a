/*
 * Shows paginated product search results for a keyword in a two-column grid, with tabs and a
 * separate sort screen that change the sort order. The keyword travels in the launch intent, and
 * each page comes from a ProductListRequest that posts its reply to the handler, which parses it
 * and appends to the adapter's list. pageNumber, hasMore, sortType and productList are shared by
 * the scroll listener, the tab listeners, onActivityResult and the handler. Every sort change
 * resets these to page 1 with an empty list before requesting again, and scrolling to the bottom
 * asks for the next page.
 */
package com.mirilia.views.web.mall;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirilia.activity.R;
import com.mirilia.model.mall.ProductListBean;
import com.mirilia.utils.AnalyticsLogger;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.text.SharedPrefs;
import com.mirilia.utils.view.MyGridLayoutManager;
import com.mirilia.utils.view.TopRowSpaceDecoration;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.activity.mall.ProductDetailActivity;
import com.mirilia.views.activity.mall.ProductExposureTracker;
import com.mirilia.views.activity.mall.ProductSearchSortActivity;
import com.mirilia.views.adapters.mall.ProductListAdapter2;
import com.mirilia.views.common.dialog2.LoadingIndicator;
import com.mirilia.webservice.task2.ProductListRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles clicks on the back button, search bar and sort button itself, and receives grid item
 * taps through the adapter's listener interface.
 */
public class ProductSearchResultWebActivity extends MangerActivity implements View.OnClickListener, ProductListAdapter2.OnLikeItemClickListener {

    private ProductListAdapter2 adapter;

    private LinearLayout searchBar;
    private ImageView backButton;
    private ImageView sortButton;

    private LinearLayout priceLayout;
    private TextView priceText;
    private TextView recommendTab, newestTab;
    private ImageView priceIcon;

    private LoadingIndicator loadingView;
    private LinearLayout loadingLayout;

    private ProgressBar progressBar;
    private WebView webView;
    private LoadingIndicator networkLoading;
    private View networkErrorView;

    /**
     * Extra key written by startActivity and read back both in onCreate and in fillSearchTitle.
     */
    private static final String KEY_WORD_EXTRA = "keyWord";
    private String pendingText;
    private String searchKeyword;

    /**
     * One-based page index: reset to 1 on any sort change, raised by the scroll listener, and
     * lowered again by the handler when a later page fails.
     */
    private int pageNumber = 1;
    /**
     * Cleared when a reply holds fewer than 20 products; while false the scroll listener requests
     * no further pages.
     */
    private boolean hasMore = true;
    private int sortType = 1;//排序类型：综合排序（1），最新（2），价格从低到高（3），价格从高到低（4） 默认为综合排序

    /**
     * Row selected on the sort screen, sent back to it on the next open and updated from its
     * "checkPosition" result.
     */
    private int sortPosition = 0;
    private String source;
    private String language;
    private String goodsId;

    private RecyclerView recyclerView;
    private List<ProductListBean> productList;
    /**
     * One past the index of the last visible grid item, set in onScrolled and compared with the
     * adapter's item count.
     */
    private int lastVisiblePosition;

    private RelativeLayout noProductLayout;
    private ImageView networkErrorIcon;

    //统计搜索结果页面曝光
    private long requestStartTime;
    /**
     * Gates the search-result analytics call in the handler.
     */
    private boolean shouldTrack = true;

    /**
     * Launch helper that puts the keyword into the extras this activity reads on creation.
     */
    public static void startActivity(Context context, String keyWord) {
        Intent intent = new Intent(context, ProductSearchResultWebActivity.class);
        Bundle bundle = new Bundle();

        bundle.putString(KEY_WORD_EXTRA, keyWord);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_web_product_search_result);
        // The keyword must be set before requestProducts, which sends it with every page request.
        searchKeyword = getIntent().getExtras().getString(KEY_WORD_EXTRA);
        initViews();
        requestProducts();
    }

    /**
     * Sends the first request only when a network is available; otherwise only the error view is
     * shown and no request starts. It uses the current pageNumber and sortType plus the stored
     * "ProductSource" preference.
     */
    private void requestProducts() {
        if (NetworkUtils.isNetworkConnected(this)) {
            fillSearchTitle();
            // The start time is kept so the handler can pass it to logSearchResult once the reply
            // arrives.
            requestStartTime = System.currentTimeMillis();
            showProgress();
            // The request reports back through handler; a message with what == 1 carries the JSON
            // reply, and any other value counts as failure.
            new ProductListRequest(this, handler, pageNumber, "", "", SharedPrefs.getStringFromFile(this, "ProductSource", "", "App_Mall"), sortType, searchKeyword, "").start();
        } else {
            networkErrorView.setVisibility(View.VISIBLE);
        }
    }

    private ProductExposureTracker bannerExposure;

    private void initViews() {
        priceIcon = (ImageView) findViewById(R.id.price_iv);
        priceText = (TextView) findViewById(R.id.price_tv);
        priceLayout = (LinearLayout) findViewById(R.id.price_layout);
        recommendTab = (TextView) findViewById(R.id.recomm_tv);
        newestTab = (TextView) findViewById(R.id.newest_tv);
        loadingView = new LoadingIndicator(this);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
        networkErrorIcon = (ImageView) findViewById(R.id.iv_public_network_error_icon);
        // Plays the animated network-error image from the drawable resource inside the error icon.
        Glide.with(this)
                .load(
                        Integer.valueOf(R.drawable.network_error_gif))
                .asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(networkErrorIcon);


        noProductLayout = (RelativeLayout) findViewById(R.id.no_product_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recycleview_mall_product_list);
        // Two columns per row; the scroll listener only computes positions when this layout
        // manager type is in use.
        MyGridLayoutManager gridLayoutManager = new MyGridLayoutManager(this, 2);
        recyclerView.addItemDecoration(new TopRowSpaceDecoration(8));
        recyclerView.setLayoutManager(gridLayoutManager);
        productList = new ArrayList<>();
        adapter = new ProductListAdapter2(productList);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);

        // Tracks product exposure on this grid under the "bannerSearch" tag; onDestroy detaches it
        // from the same view.
        bannerExposure = new ProductExposureTracker();
        bannerExposure.attach(recyclerView, "bannerSearch");
        bannerExposure.setExposureDuration(3010);

        // This listener drives the next-page loading.
        recyclerView.addOnScrollListener(new recyclerviewOnscroll());


        searchBar = (LinearLayout) findViewById(R.id.ic_activity_mall_product_search_result);
        backButton = (ImageView) findViewById(R.id.iv_activity_mall_product_search_result_back);
        sortButton = (ImageView) findViewById(R.id.iv_activity_mall_product_search_result_sort);
        webView = (WebView) findViewById(R.id.webview_activity_mall_product_search_result);
        networkErrorView = findViewById(R.id.layout_mall_product_search_wb_network_error);
        networkLoading = new LoadingIndicator(this, R.id.layout_mall_product_search_wb_network_loading);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar_mall_product_search_result);

        backButton.setOnClickListener(this);
        sortButton.setOnClickListener(this);
        // The search bar shares the back button's action in onClick and closes this screen.
        searchBar.setOnClickListener(this);

        priceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the price direction: 3 becomes 4 with the down arrow, and 1, 2 or 4
                // become 3 with the up arrow. From the default 1, taps give 3, then 4, then 3
                // again.
                switch (sortType) {
                    case 3:
                        priceIcon.setBackgroundResource(R.drawable.banner_down);
                        sortType = 4;
                        break;
                    case 4:
                    case 1:
                    case 2:
                        sortType = 3;
                        priceIcon.setBackgroundResource(R.drawable.banner_up);
                        break;
                    default:
                        break;
                }
                // Highlights the price tab and greys the other two, matching the pattern used by
                // the recommend and newest tabs.
                priceText.setTextColor(Color.parseColor("#333333"));
                newestTab.setTextColor(Color.parseColor("#999999"));
                recommendTab.setTextColor(Color.parseColor("#999999"));
                // Reset before reloading: back to page 1, allow more pages, empty the shared list
                // and refresh the adapter so stale rows vanish, then scroll to the top. The same
                // order repeats in the other tabs and in onActivityResult.
                pageNumber = 1;
                hasMore = true;
                productList.clear();
                adapter.notifyDataSetChanged();
                recyclerView.scrollToPosition(0);
                showProgress();
                new ProductListRequest(ProductSearchResultWebActivity.this, handler, pageNumber, "", "",
                        SharedPrefs.getStringFromFile(ProductSearchResultWebActivity.this, "ProductSource", "", "App_Mall"), sortType, searchKeyword, "").start();

            }
        });

        recommendTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the already active tab does nothing, so the list is not reloaded.
                if (sortType != 1) {
                    sortType = 1;

                    recommendTab.setTextColor(Color.parseColor("#333333"));
                    newestTab.setTextColor(Color.parseColor("#999999"));
                    priceText.setTextColor(Color.parseColor("#999999"));
                    priceIcon.setBackgroundResource(R.drawable.updown);
                    pageNumber = 1;
                    hasMore = true;
                    productList.clear();
                    adapter.notifyDataSetChanged();
                    recyclerView.scrollToPosition(0);
                    showProgress();
                    new ProductListRequest(ProductSearchResultWebActivity.this, handler, pageNumber, "", "",
                            SharedPrefs.getStringFromFile(ProductSearchResultWebActivity.this, "ProductSource", "", "App_Mall"), sortType, searchKeyword, "").start();
                }
            }
        });

        newestTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // As with the recommend tab, reselecting newest sends no request.
                if (sortType != 2) {
                    sortType = 2;

                    recommendTab.setTextColor(Color.parseColor("#999999"));
                    newestTab.setTextColor(Color.parseColor("#333333"));
                    priceText.setTextColor(Color.parseColor("#999999"));
                    priceIcon.setBackgroundResource(R.drawable.updown);
                    pageNumber = 1;
                    hasMore = true;
                    productList.clear();
                    adapter.notifyDataSetChanged();
                    recyclerView.scrollToPosition(0);
                    showProgress();
                    new ProductListRequest(ProductSearchResultWebActivity.this, handler, pageNumber, "", "",
                            SharedPrefs.getStringFromFile(ProductSearchResultWebActivity.this, "ProductSource", "", "App_Mall"), sortType, searchKeyword, "").start();
                }
            }
        });

    }

    private class recyclerviewOnscroll extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            //划到最底的时候加载下一页数据
            if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition == adapter.getItemCount() && hasMore) {
                // The page is raised before sending; if the reply fails, the handler steps it
                // back.
                pageNumber++;

                showProgress();
                new ProductListRequest(ProductSearchResultWebActivity.this, handler, pageNumber, "", "",
                        SharedPrefs.getStringFromFile(ProductSearchResultWebActivity.this, "ProductSource", "", "App_Mall"), sortType, searchKeyword, "").start();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof MyGridLayoutManager) {
                MyGridLayoutManager gridLayoutManager = (MyGridLayoutManager) layoutManager;
                int firstVisibleItemPosition = gridLayoutManager.findFirstVisibleItemPosition();
                int lastVisibleItemPosition = gridLayoutManager.findLastVisibleItemPosition();
                //拿到最后的位置
                lastVisiblePosition = lastVisibleItemPosition - firstVisibleItemPosition + firstVisibleItemPosition + 1;
                System.out.println("-------------------------------->>> " + lastVisiblePosition);
            }
        }
    }

    /**
     * Puts the launch keyword into the search bar's text view; nothing is set when the intent has
     * no extras.
     */
    private void fillSearchTitle() {
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            TextView titleView = (TextView) searchBar.findViewById(R.id.tv_ic_public_search);
            titleView.setText("" + extra.getString(KEY_WORD_EXTRA));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the exposure tracker from the grid it was attached to in initViews.
        bannerExposure.detach(recyclerView);
    }


    /**
     * Created on the main thread, so replies are handled there and may touch views. Every reply,
     * success or failure, first hides the progress indicator.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideProgress();
            switch (msg.what){
                case 1:
                    // The reply's "list" array is turned into product beans through Gson.
                    JSONObject returnObj  = (JSONObject) msg.obj;
                    JSONArray searchObj = returnObj.optJSONArray("list");
                    List<ProductListBean> products = new Gson().fromJson(searchObj.toString(), new TypeToken<List<ProductListBean>>() {
                        }.getType());
                    // Reports whether this page had results: "1" for any products, "0" for none,
                    // with the keyword and request start time.
                    if (shouldTrack) {
                        AnalyticsLogger.logSearchResult(ProductSearchResultWebActivity.this, searchKeyword, requestStartTime, products.size() > 0 ? "1" : "0");
                    }
                    // A page of fewer than 20 items is treated as the last one. For example, 13
                    // items sets hasMore to false and scrolling stops requesting.
                    if (products.size() < 20) {
                        hasMore = false;
                    } else {
                        hasMore = true;
                    }
                    // The empty-state layout appears only when the first page is empty; an empty
                    // later page keeps the grid visible with its earlier items.
                    if (products.size() == 0 && pageNumber == 1) {
                        recyclerView.setVisibility(View.GONE);
                        noProductLayout.setVisibility(View.VISIBLE);
                    } else {
                        recyclerView.setVisibility(View.VISIBLE);
                        noProductLayout.setVisibility(View.GONE);
                    }
                    // New items are appended to the shared list, and the adapter is handed that
                    // same list.
                    productList.addAll(products);
                    adapter.setProducts(productList);
                    break;
                default:
                    // A failed next-page reply steps the counter back so the same page is asked
                    // for again.
                    if (pageNumber > 1) {
                        pageNumber--;
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ic_activity_mall_product_search_result:
            case R.id.iv_activity_mall_product_search_result_back:
                finish();
                break;
            case R.id.iv_activity_mall_product_search_result_sort:
                // Opens the sort screen with the current row and request code 998; its reply
                // arrives in onActivityResult.
                ProductSearchSortActivity.start(this, sortPosition, 998);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK reply is handled without checking the request code.
        super.onActivityResult(requestCode, resultCode, data);

        // Missing extras fall back to position 0 and sort 1, and the
        // list then reloads from page 1.
        if (resultCode == RESULT_OK) {
            sortPosition = data.getIntExtra("checkPosition", 0);
            sortType = data.getIntExtra("sort", 1);
            pageNumber = 1;
            hasMore = true;
            productList.clear();
            adapter.notifyDataSetChanged();
            recyclerView.scrollToPosition(0);
            showProgress();
            new ProductListRequest(this, handler, pageNumber, "", "", SharedPrefs.getStringFromFile(this, "ProductSource", "", "App_Mall"), sortType, searchKeyword, "").start();
        }
    }

    /**
     * Opens the tapped product's detail page only when both its id and source are non-empty. The
     * click is logged with a one-based position, so index 0 is reported as "1".
     */
    @Override
    public void onLikeItemClick(View view, int position) {

        goodsId = productList.get(position).getGoods_id();
        source = productList.get(position).getSource();

        if (!TextUtils.isEmpty(goodsId) && !TextUtils.isEmpty(source)) {


            // 点击搜索列表
            AnalyticsLogger.logSearchClick(this, searchKeyword, "" + (position + 1), goodsId, productList.get(position).getTitle());

            ProductDetailActivity.start5(this, goodsId, source);

        }
    }

    /**
     * Exposes a method that page scripts can call with an action name and a JSON string holding
     * goods_id, source and language, where language defaults to "en".
     */
    public class JsBridge {
        @JavascriptInterface
        public void actionFromJsWithParam(final String actionName, final String params) {
            // JavaScript bridge calls do not arrive on the UI thread, so the work is posted there
            // before starting an activity.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Null or empty params are ignored, and a JSON parse error ends the call
                        // without action. A detail page opens only for a non-empty goods_id.
                        if (null != params && !params.isEmpty()) {
                            JSONObject jsonObject = new JSONObject(params);
                            goodsId = jsonObject.optString("goods_id");
                            source = jsonObject.optString("source");
                            language = jsonObject.optString("language", "en");

                            if (!TextUtils.isEmpty(goodsId)) {
                                ProductDetailActivity.start5(ProductSearchResultWebActivity.this, goodsId, source);

                            }
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * True between showProgress and hideProgress, which every request and every handler reply
     * call.
     */
    boolean isLoading = false;

    /**
     * Shows the indicator and makes the loading layout clickable while a request is pending;
     * hideProgress reverses both.
     */
    public void showProgress() {
        isLoading = true;
        loadingView.show();
        loadingLayout.setClickable(true);
    }

    public void hideProgress() {
        isLoading = false;
        loadingView.hide();
        loadingLayout.setClickable(false);
    }
}
