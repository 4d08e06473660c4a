/*
 * Shows a two-column product grid for one category, fetched page by page through
 * ProductListRequest, with a WebView path for the same listing. onCreate starts the first request.
 * The scroll listener, the three sort controls and the sort picker's result then advance or reset
 * pageNo and sortType and start further requests, each reading group, sub_group, source and
 * second_group from the launching Intent. Replies reach the handler, which hides the progress
 * indicator, appends to productList and sets hasMore, which gates the next page. A product tapped
 * in the grid, or sent from page JavaScript through the "wx" bridge, opens ProductDetailActivity
 * when it has both a goods id and a source.
 */
package com.mirilia.views.web.mall;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirilia.activity.R;
import com.mirilia.constant.SharedConstant;
import com.mirilia.database.MallDbUtil;
import com.mirilia.model.mall.CategoriesBean;
import com.mirilia.model.mall.ProductListBean;
import com.mirilia.utils.AnalyticsLogger;
import com.mirilia.utils.BrowseHistoryRecorder;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.SharedPrefs;
import com.mirilia.utils.view.MyGridLayoutManager;
import com.mirilia.utils.view.TopRowSpaceDecoration;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.activity.mall.ProductDetailActivity;
import com.mirilia.views.activity.mall.ProductExposureTracker;
import com.mirilia.views.activity.mall.ProductSearchActivity;
import com.mirilia.views.activity.mall.ProductSearchSortActivity;
import com.mirilia.views.adapters.mall.CategoriesAdapter;
import com.mirilia.views.adapters.mall.ProductListAdapter2;
import com.mirilia.views.common.dialog2.LoadingDialog2;
import com.mirilia.views.common.dialog2.LoadingIndicator;
import com.mirilia.webservice.task2.ProductListRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductListWebActivity extends MangerActivity implements View.OnClickListener, ProductListAdapter2.OnLikeItemClickListener {

    /**
     * Extra holding the full listing URL with its query appended; initWebView reads it back with
     * the same literal "categories_url".
     */
    public static final String KEY_CATEGORIES_URL = "categories_url";
    public static final String KEY_CATEGORIES_INFO = "categories";
    private static final String TAG = ProductListWebActivity.class.getSimpleName();
    private WebView webView;
    private ImageView backButton;
    private ImageView sortButton;

    private View networkErrorLayout;
    private String categoriesUrl;

    private CategoriesBean categories;
    private LinearLayout loadingLayout;
    private LinearLayout searchLayout;
    private ProgressBar progressBar;
    private ViewPager viewPager;

    private ImageView countIcon;
    private TextView countText;
    private ImageView priceIcon ;
    private TextView priceTv ;
    private LinearLayout priceLayout ;
    private TextView newestTv ;
    private TextView recommendTv ;

    private RecyclerView recyclerView;
    private List<ProductListBean> productList;
    private ProductListAdapter2 adapter;
    private LoadingIndicator loadingDialog;
    private RelativeLayout noProductLayout;
    private ImageView networkErrorIcon;
    private LoadingDialog2 loadingDialog2;

    /**
     * One-based page of the current sort: advanced by load-more, reset to 1 on every re-sort,
     * stepped back by the handler when a request reports failure.
     */
    private int pageNo = 1;
    /**
     * One past the last visible adapter position, so it equals getItemCount exactly when the final
     * item is on screen.
     */
    private int lastVisibleItem;
    /**
     * False after a page shorter than 20 items, which stops the scroll listener from requesting
     * further pages until a re-sort sets it true again.
     */
    private boolean hasMore = true;
    private String goodsId ;
    private String source ;
    private String language ;
    private ProductExposureTracker exposureTracker;

    /**
     * Sort code sent with every request: the controls here use 1 for recommended, 2 for newest,
     * and 3 and 4 for the price order with the up and down icons; the sort picker may return any
     * value.
     */
    private int sortType = 1 ;
    /**
     * Row selected in the sort picker, sent back to it when it opens and replaced by its result.
     */
    private int checkPosition = 0 ;
    /**
     * Set only by initWebView from the extras bundle and passed to the search screen; it stays
     * empty until then.
     */
    private String subGroup = "";

    /**
     * Returns without starting anything when the URL is empty or categories is null.
     */
    public static void startActivity(Context context, String url, CategoriesBean categories) {
        if (TextUtils.isEmpty(url) || categories == null) {
            return;
        }
        Intent intent = new Intent(context, ProductListWebActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_CATEGORIES_INFO, categories);
        // The bundle, including the serialized categories, is attached only when both name and
        // source are non-empty; otherwise the activity starts with no extras at all.
        if (!TextUtils.isEmpty(categories.getName()) && !TextUtils.isEmpty(categories.getSource())) {
            url = url + "&group=" + Uri.encode(categories.getName()) + "&source=" + categories.getSource();
            bundle.putString(KEY_CATEGORIES_URL, url);

            intent.putExtras(bundle);
        }

        context.startActivity(intent);
    }

    /**
     * Encodes group and sub_group into the URL, while source is appended as given. The raw values
     * also go in as separate extras, which every ProductListRequest reads; second_group reaches
     * only the request, never the URL.
     */
    public static void startActivity(Context context, String url, String group, String subGroup, String secondGroup, String source) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, ProductListWebActivity.class);
        Bundle bundle = new Bundle();
        url = url + "&group=" + Uri.encode(group) + "&sub_group=" + Uri.encode(subGroup) + "&source=" + source;
        bundle.putString(KEY_CATEGORIES_URL, url);
        intent.putExtra("group", group);
        intent.putExtra("source", source);
        intent.putExtra("sub_group", subGroup);
        intent.putExtra("second_group", secondGroup);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Passes the URL unchanged and adds no group extras, so later requests receive null for group,
     * sub_group, source and second_group.
     */
    public static void startActivity(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, ProductListWebActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(KEY_CATEGORIES_URL, url);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_web_product_list);
        bindViews();
        bindClickListeners();
        // The indicator is shown before the request because the handler hides it on every reply,
        // success or failure.
        showProgress();
        // The first request always asks for page 1 with sortType 1; the empty string argument is
        // the same on every call in this class.
        new ProductListRequest(this, handler, pageNo, getIntent().getStringExtra("group"), getIntent().getStringExtra("sub_group"),
                getIntent().getStringExtra("source"), sortType, "", getIntent().getStringExtra("second_group")).start();
    }

    /**
     * Loads the page only when a network is connected; otherwise it swaps the WebView for the
     * error layout.
     */
    private void loadWebOrShowError() {
        if (NetworkUtils.isNetworkConnected(this)) {
            initWebView();
        } else {
            networkErrorLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        }
    }

    private void bindViews() {
        priceIcon = (ImageView) findViewById(R.id.price_iv);
        priceTv = (TextView) findViewById(R.id.price_tv);
        priceLayout = (LinearLayout) findViewById(R.id.price_layout);
        recommendTv  = (TextView) findViewById(R.id.recomm_tv);
        newestTv  = (TextView) findViewById(R.id.newest_tv);

        loadingDialog = new LoadingIndicator(this);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
        networkErrorIcon = (ImageView) findViewById(R.id.iv_public_network_error_icon);
        // Glide plays the animated error image; the SOURCE strategy caches the original resource
        // data rather than resized copies.
        com.bumptech.glide.Glide.with(this).load(Integer.valueOf(R.drawable.network_error_gif)).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(networkErrorIcon);
        noProductLayout = (RelativeLayout) findViewById(R.id.no_product_layout);

        recyclerView = (RecyclerView) findViewById(R.id.recycleview_mall_product_list);
        MyGridLayoutManager manager = new MyGridLayoutManager(this, 2);
        recyclerView.addItemDecoration(new TopRowSpaceDecoration(8));
        recyclerView.setLayoutManager(manager);
        productList = new ArrayList<>();
        adapter = new ProductListAdapter2(productList);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);

        exposureTracker = new ProductExposureTracker();
        // The tracker is bound to this RecyclerView with a fixed label and event type and is
        // detached in onDestroy.
        exposureTracker.attach(recyclerView, "bannerSearch");
        exposureTracker.setEventType(3009);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Load the next page once scrolling stops at the end of the list
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem == adapter.getItemCount() && hasMore) {
                    // pageNo is advanced before the request goes out; a failure reply steps it
                    // back so the same page is asked for again.
                    pageNo++;
                    showProgress();
                    new ProductListRequest(ProductListWebActivity.this, handler, pageNo, getIntent().getStringExtra("group"),
                            getIntent().getStringExtra("sub_group"), getIntent().getStringExtra("source"), sortType, "", getIntent().getStringExtra("second_group")).start();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof MyGridLayoutManager) {
                    MyGridLayoutManager linearManager = (MyGridLayoutManager) layoutManager;
                    int firstVisibleItem = linearManager.findFirstVisibleItemPosition();
                    int visibleItemCount = linearManager.findLastVisibleItemPosition();
                    // This reduces to last visible position plus one: with first 4 and last 7, 4 +
                    // 7 - 4 + 1 = 8, which equals the item count when 8 items are loaded and so
                    // allows the next page.
                    lastVisibleItem = firstVisibleItem + visibleItemCount - firstVisibleItem + 1;
                }
            }
        });

        viewPager = (ViewPager) findViewById(R.id.viewpager_mall_product_list);
        searchLayout = (LinearLayout) findViewById(R.id.layout_activity_mall_product_list_search);
        backButton = (ImageView) findViewById(R.id.iv_activity_mall_product_list_back);
        sortButton = (ImageView) findViewById(R.id.iv_activity_mall_product_list_sort);
        webView = (WebView) findViewById(R.id.webview_mall_product_list);
        networkErrorLayout = findViewById(R.id.layout_mall_product_list_wb_network_error);
        loadingDialog2 = new LoadingDialog2(this);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar_mall_product_list);

        priceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any non-price sort switches to 3 with the up icon, then each tap alternates: 1 →
                // 3 → 4 → 3. Other codes, such as one from the picker, leave sortType unchanged
                // but still reload.
                switch (sortType){
                    case 1:
                    case 2:
                    case 4:
                        sortType = 3;
                        priceIcon.setBackgroundResource(R.drawable.banner_up);
                        break;
                    case 3:
                        priceIcon.setBackgroundResource(R.drawable.banner_down);
                        sortType = 4;
                        break;
                }
                priceTv.setTextColor(Color.parseColor("#333333"));
                newestTv.setTextColor(Color.parseColor("#999999"));
                recommendTv.setTextColor(Color.parseColor("#999999"));
                // The list is cleared and the adapter notified before the new request, so old
                // results never mix with page 1 of the new order; hasMore is reset so paging works
                // again.
                pageNo = 1;
                hasMore = true ;
                productList.clear();
                adapter.notifyDataSetChanged();
                recyclerView.scrollToPosition(0);
                showProgress();
                new ProductListRequest(ProductListWebActivity.this, handler, pageNo, getIntent().getStringExtra("group"), getIntent().getStringExtra("sub_group"),
                        getIntent().getStringExtra("source"), sortType, "", getIntent().getStringExtra("second_group")).start();

            }
        });

        recommendTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the active sort does nothing; only a change of sort clears the list and
                // reloads.
                if(sortType!=1) {
                    sortType = 1;
                    recommendTv.setTextColor(Color.parseColor("#333333"));
                    newestTv.setTextColor(Color.parseColor("#999999"));
                    priceTv.setTextColor(Color.parseColor("#999999"));
                    priceIcon.setBackgroundResource(R.drawable.updown);
                    pageNo = 1;
                    hasMore = true ;
                    productList.clear();
                    adapter.notifyDataSetChanged();
                    recyclerView.scrollToPosition(0);
                    showProgress();
                    new ProductListRequest(ProductListWebActivity.this, handler, pageNo, getIntent().getStringExtra("group"), getIntent().getStringExtra("sub_group"),
                            getIntent().getStringExtra("source"), sortType, "", getIntent().getStringExtra("second_group")).start();
                }
            }
        });

        newestTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sortType!=2) {
                    sortType = 2;
                    recommendTv.setTextColor(Color.parseColor("#999999"));
                    newestTv.setTextColor(Color.parseColor("#333333"));
                    priceTv.setTextColor(Color.parseColor("#999999"));
                    // Leaving the price sort puts its arrow back to the neutral icon.
                    priceIcon.setBackgroundResource(R.drawable.updown);
                    pageNo = 1;
                    hasMore = true;
                    productList.clear();
                    adapter.notifyDataSetChanged();
                    recyclerView.scrollToPosition(0);
                    showProgress();
                    new ProductListRequest(ProductListWebActivity.this, handler, pageNo, getIntent().getStringExtra("group"), getIntent().getStringExtra("sub_group"),
                            getIntent().getStringExtra("source"), sortType, "", getIntent().getStringExtra("second_group")).start();
                }
            }
        });
    }

    private void bindClickListeners() {
        searchLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        sortButton.setOnClickListener(this);
    }

    /**
     * Nothing is configured or loaded when the Intent carries no extras.
     */
    private void initWebView() {
        Bundle productListData = getIntent().getExtras();
        if (productListData != null) {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setBuiltInZoomControls(false);
            webView.getSettings().setSupportZoom(false);
            webView.getSettings().setDisplayZoomControls(false);
            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            // The page's JavaScript reaches JsBridge under the name "wx", which needs JavaScript
            // enabled above.
            webView.addJavascriptInterface(new JsBridge(), "wx");
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // The SslErrorHandler is passed on to showOnReceivedSslErrorDialog rather than
                    // resolved here.
                    showOnReceivedSslErrorDialog(view, handler, error);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }
            });

            webView.setWebChromeClient(new WebChromeClient() {
                public void onProgressChanged(WebView view, int newProgress) {
                    // At 100 the bar is hidden; a later load shows it again.
                    if (newProgress == 100) {
                        progressBar.setVisibility(View.GONE);
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(newProgress);
                    }
                    super.onProgressChanged(view, newProgress);
                }
            });
            // Both values come from the same extras bundle, and the URL is recorded in browse
            // history before it is loaded.
            categoriesUrl = productListData.getString("categories_url");
            subGroup = productListData.getString("sub_group");
            LogHelper.logTrace(categoriesUrl);
            BrowseHistoryRecorder.record(this, categoriesUrl);
            webView.loadUrl(categoriesUrl);
        }
    }

    // Exposed to the page's JavaScript under the name "wx"
    public class JsBridge {
        @JavascriptInterface
        public void actionFromJsWithParam(final String url, final String content) {
            ProductListWebActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    Log.d(TAG, "js\u8c03\u7528\u4f20\u9012\u53c2\u6570\uff1aContent::" + content + " Url::" + url);
                    try {
                        if (content == null || content.isEmpty()) {
                            return;
                        }
                        JSONObject jsonObject = new JSONObject(content);
                        goodsId = jsonObject.optString("goods_id");
                        source = jsonObject.optString("source");
                        language = jsonObject.optString("language", "en");

                        // Navigation happens only when both fields are non-empty; optString yields
                        // an empty string for a missing key, so content without goods_id opens
                        // nothing.
                        if (!TextUtils.isEmpty(goodsId) && !TextUtils.isEmpty(source)) {
                            ProductDetailActivity.start5(ProductListWebActivity.this, goodsId, source);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Shows the cart count stored for the last known country; with no stored country the text is
     * left as it is.
     */
    private void refreshCount() {
        String country = SharedPrefs.getString2(this, SharedConstant.KEY_LAST_TIME_USER_LOCATION_COUNTRY);
        if (!TextUtils.isEmpty(country)) {
            MallDbUtil mallDbUtil = MallDbUtil.getInstance(this);
            int count = mallDbUtil.getCartCount(country);
            countText.setText(count + "");
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Replaces the product grid's layout manager and adapter with a horizontal list of seven fixed
     * category names whose item clicks do nothing.
     */
    private void initCategoryList() {
        List<CategoriesBean> datas = new ArrayList<>();
        datas.add(new CategoriesBean("Food"));
        datas.add(new CategoriesBean("Household Items"));
        datas.add(new CategoriesBean("Home"));
        datas.add(new CategoriesBean("ElectronicFood"));
        datas.add(new CategoriesBean("Electronic"));
        datas.add(new CategoriesBean("Household Items"));
        datas.add(new CategoriesBean("Home"));

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        CategoriesAdapter categoriesAdapter = new CategoriesAdapter(datas);
        categoriesAdapter.setListener(new CategoriesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
            }
        });
        recyclerView.setAdapter(categoriesAdapter);
    }

    @Override
    public void onLikeItemClick(View view, int position) {
        goodsId = productList.get(position).getGoods_id();
        source = productList.get(position).getSource();
        AnalyticsLogger.logMarketingClick(ProductListWebActivity.this, "3", "0", (position + 1) + "", goodsId, productList.get(position).getTitle());
        if (!TextUtils.isEmpty(goodsId) && !TextUtils.isEmpty(source)) {
            ProductDetailActivity.start5(ProductListWebActivity.this, goodsId, source);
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
        // Unhooks the exposure tracker from the list before the reference is dropped.
        exposureTracker.detach(recyclerView);
        exposureTracker = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_activity_mall_product_list_back:
                finish();
                break;
            case R.id.layout_activity_mall_product_list_search:
                Intent intent = new Intent(ProductListWebActivity.this, ProductSearchActivity.class);
                intent.putExtra("sub_group", subGroup);
                startActivity(intent);
                break;
            case R.id.iv_activity_mall_product_list_sort:
                // Opens the picker with the current row and request code 998; its choice returns
                // through onActivityResult.
                ProductSearchSortActivity.start(ProductListWebActivity.this,checkPosition, 998);
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK) {
            checkPosition = data.getIntExtra("checkPosition", 0);
            sortType = data.getIntExtra("sort", 1);
            pageNo = 1;
            hasMore = true;
            productList.clear();
            adapter.notifyDataSetChanged();
            recyclerView.scrollToPosition(0);
            showProgress();
            new ProductListRequest(ProductListWebActivity.this, handler, pageNo, getIntent().getStringExtra("group"), getIntent().getStringExtra("sub_group"),
                    getIntent().getStringExtra("source"), sortType, "", getIntent().getStringExtra("second_group")).start();
        }
    }

    /**
     * Sets the loading flag and makes the loading layout clickable, so it takes taps while a
     * request is pending.
     */
    public void showProgress() {
        loading = true;
        loadingDialog.show();
        loadingLayout.setClickable(true);
    }

    public void hideProgress() {
        loading = false;
        loadingDialog.hide();
        loadingLayout.setClickable(false);
    }

    /**
     * Mirrors whether the indicator is showing; only showProgress and hideProgress change it.
     */
    boolean loading = false;

    /**
     * Receives the ProductListRequest results on the main thread. what 1 carries a JSONObject
     * whose "list" array holds the page; what 0 shows the empty state on the first page and steps
     * a later page back. The progress indicator is hidden for every message, success or not.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideProgress();
            switch (msg.what) {
                case 1:
                    // For what 1 the reply object is cast straight to a JSONObject.
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    JSONArray jsonArray = jsonObject.optJSONArray("list");
                    // A reply without a "list" array shows the empty state and returns before
                    // hasMore or the list are touched.
                    if (jsonArray == null) {
                        noProductLayout.setVisibility(View.VISIBLE);
                        return;
                    }
                    List<ProductListBean> list = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<ProductListBean>>() {
                    }.getType());
                    // A page shorter than 20 items is taken as the last one: 12 items set hasMore
                    // false, while exactly 20 leave paging open.
                    if (list.size() < 20) {
                        hasMore = false;
                    } else {
                        hasMore = true;
                    }
                    // The empty state shows only for an empty first page; an empty later page
                    // hides it and keeps the items already shown.
                    if (list.size() == 0 && pageNo == 1) {
                        noProductLayout.setVisibility(View.VISIBLE);
                    } else {
                        noProductLayout.setVisibility(View.GONE);
                    }
                    // New items are appended to the shared list, and that same list is then handed
                    // to the adapter.
                    productList.addAll(list);
                    adapter.setProducts(productList);
                    break;
                case 0:
                    // A failed later page steps pageNo back: if page 3 fails, pageNo returns to 2
                    // and the next scroll to the end asks for 3 again. A failed first page shows
                    // the empty state instead.
                    if (pageNo > 1) {
                        pageNo--;
                    } else {
                        noProductLayout.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    };
}
