/*
 * Shows a two-column grid of products for a search keyword taken from the launching intent, loads
 * further pages as the user scrolls, and lets the user search again or re-sort. Every load follows
 * the same pattern: reset or advance `page` and `hasMore`, clear `products` when starting over,
 * show the loading indicator, then start a `ProductListRequest` that reports back through
 * `dataHandler`. The handler hides the indicators, turns the reply's "list" array into beans with
 * Gson, appends them and decides from the batch size whether more pages exist. `page`, `hasMore`,
 * `sortType`, `keyword` and `products` are shared by the scroll listener, the search box, the sort
 * controls, `onActivityResult` and the handler. Views must be found in `initViews` before
 * `bindListeners` attaches listeners to them.
 */
package com.mirilia.views.activity.mall;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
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
import com.mirilia.model.mall.CategoriesBean;
import com.mirilia.model.mall.ProductListBean;
import com.mirilia.utils.KeyboardUtils;
import com.mirilia.utils.AnalyticsLogger;
import com.mirilia.utils.text.SharedPrefs;
import com.mirilia.utils.view.MyGridLayoutManager;
import com.mirilia.utils.view.TopRowSpaceDecoration;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.adapters.mall.BannerSearchAdapter;
import com.mirilia.views.adapters.mall.ProductListAdapter2;
import com.mirilia.views.common.dialog2.LoadingDialog2;
import com.mirilia.views.common.dialog2.LoadingIndicator;
import com.mirilia.webservice.task2.ProductListRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for the back and sort buttons, the selection callback for a
 * `BannerSearchAdapter`, and the item-click callback of the product grid's adapter.
 */
public class BannerSearchActivity extends MangerActivity implements View.OnClickListener ,BannerSearchAdapter.OnItemSelectedListener,ProductListAdapter2.OnLikeItemClickListener{
    private static final String TAG = BannerSearchActivity.class.getSimpleName();

    public static final String CATEGORIES_EXTRA = "categories";
    public static final String CATEGORIES_URL_EXTRA = "categories_url";

    private ImageView backButton;

    private ViewPager viewPager;
    private RecyclerView productRecyclerView;
    private ProductListAdapter2 productAdapter;
    private List<ProductListBean> products;

    private ImageView sortButton;


    private WebView webView;

    private View webNetworkErrorLayout;
    private LoadingDialog2 networkErrorHelper;

    private ProgressBar progressBar;

    /**
     * One-based page of the current query; the scroll listener increments it, and the handler
     * steps it back when a later page fails so the next scroll asks for the same page again.
     */
    private int page = 1;
    /**
     * Holds a count rather than an index: one past the last visible position, so it equals the
     * adapter's item count exactly when the final item is on screen.
     */
    private int lastVisiblePosition;
    /**
     * Cleared by the handler when a batch comes back with fewer than 20 items; every reload sets
     * it to true again.
     */
    private boolean hasMore = true;

    /**
     * Holds one of the `SORT_*` constants and is sent with every request; `sortPosition` is only
     * passed to and returned from the sort screen.
     */
    private int sortType = SORT_RECOMMEND;
    private int sortPosition = 0;

    public static final int SORT_RECOMMEND = 1;

    public static final int SORT_NEWEST = 2;
    public static final int SORT_PRICE_UP = 3;
    public static final int SORT_PRICE_DOWN = 4;

    private String subGroup = "";
    /**
     * This starting value is replaced in `onCreate` by the intent's "action" extra, and afterwards
     * by any non-empty text typed into the search box.
     */
    private String keyword = "Computer";
    /**
     * Filled only by `addKeywords`.
     */
    private List<String> keywords = new ArrayList<>();

    private EditText searchEdit;
    private TextView recommendTv, newestTv,priceTv;
    private String group;
    private LoadingIndicator loadingContainerHelper;
    private LinearLayout loadingContainer,loadingLayout,priceLayout;
    private ImageView priceIcon;
    private ImageView networkErrorIcon;
    private RelativeLayout noProductLayout;

    private CategoriesBean categories;

    private ImageView emptyStateIcon;

    private TextView titleView;


    private String sourceTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_banner_search_list);

        // Must be read before `initViews`, which copies `keyword` into the search box.
        keyword=getIntent().getStringExtra("action");


        initViews();

        bindListeners();

        // This full-screen loading layout is used only for the first load; the handler hides it on
        // every reply, success or failure.
        loadingLayout.setVisibility(View.VISIBLE);
        // First page with the current sort, the keyword and the value stored under
        // "ProductSource"; the handler both shows the results and hides `loadingLayout`.
        new ProductListRequest(this, dataHandler, page, "", "", SharedPrefs.getStringFromFile(BannerSearchActivity.this, "ProductSource", "", "App_Mall"), sortType, keyword, "").start();

    }

    private void initViews() {
        loadingLayout=(LinearLayout)findViewById(R.id.gujia_loading);
        priceIcon=(ImageView)findViewById(R.id.price_iv);
        priceTv=(TextView)findViewById(R.id.price_tv);
        priceLayout=(LinearLayout)findViewById(R.id.price_layout);
        recommendTv=(TextView)findViewById(R.id.recomm_tv);
        newestTv=(TextView) findViewById(R.id.newest_tv);
        searchEdit=(EditText) findViewById(R.id.edit_activity_mall_product_search);
        searchEdit.setText(keyword);
        loadingContainerHelper = new LoadingIndicator(this);
        loadingContainer = (LinearLayout) findViewById(R.id.ll_loading);

        networkErrorIcon = (ImageView) findViewById(R.id.iv_public_network_error_icon);
        Glide.with(this).load(R.drawable.network_error_gif).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(networkErrorIcon);

        noProductLayout = (RelativeLayout) findViewById(R.id.no_product_layout);

        productRecyclerView = (RecyclerView) findViewById(R.id.recycleview_mall_product_list);
        // Two columns, so the grid fills row by row, and `lastVisiblePosition` is computed from
        // this manager's visible positions.
        MyGridLayoutManager gridLayoutManager = new MyGridLayoutManager(this, 2);
        productRecyclerView.addItemDecoration(new TopRowSpaceDecoration(8));
        productRecyclerView.setLayoutManager(gridLayoutManager);
        products = new ArrayList<>();
        productAdapter = new ProductListAdapter2(products);
        productAdapter.setOnItemClickListener(this);
        productRecyclerView.setAdapter(productAdapter);
        // Attached under the tag "bannerSearch" so that products shown in this grid are tracked
        // separately.
        ProductExposureTracker productExposureTracker = new ProductExposureTracker();
        productExposureTracker.attach(productRecyclerView, "bannerSearch");
        productRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // load the next page once the last item is visible
                        if (lastVisiblePosition == productAdapter.getItemCount() && hasMore) {
                            // Advanced before the request is sent; if the request fails, the
                            // handler's failure branch moves it back.
                            page++;

                            showLoading();
                            // Later pages use the same empty strings and stored "ProductSource"
                            // value as page 1 and every re-sort.
                            new ProductListRequest(BannerSearchActivity.this, dataHandler, page, "", "", SharedPrefs.getStringFromFile(BannerSearchActivity.this, "ProductSource", "", "App_Mall"), sortType, keyword, "").start();

                        }
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof MyGridLayoutManager) {
                    int firstVisibleItemPosition = ((MyGridLayoutManager) layoutManager).findFirstVisibleItemPosition();
                    int lastVisibleItemPosition = ((MyGridLayoutManager) layoutManager).findLastVisibleItemPosition();
                    // Reduces to last visible position + 1. For example, with items 10 to 19
                    // visible in a 20-item list, this gives 20, which matches `getItemCount()` and
                    // triggers the next page once scrolling stops.
                    lastVisiblePosition = firstVisibleItemPosition + (lastVisibleItemPosition - firstVisibleItemPosition) + 1;
                }
            }
        });

        viewPager = (ViewPager) findViewById(R.id.viewpager_mall_product_list);

        backButton = (ImageView) findViewById(R.id.iv_activity_mall_product_list_back);
        sortButton = (ImageView) findViewById(R.id.iv_activity_mall_product_list_sort);

        webView = (WebView) findViewById(R.id.webview_mall_product_list);
        webNetworkErrorLayout = findViewById(R.id.layout_mall_product_list_wb_network_error);
        networkErrorHelper = new LoadingDialog2(this);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar_mall_product_list);
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        sortButton.setOnClickListener(this);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only non-empty text updates `keyword`, so clearing the box keeps the previous
                // keyword for the next search or re-sort; the stored value is trimmed.
                if (s.length() > 0) {
                    keyword = s.toString().trim();
                }
            }
        });
        searchEdit.setOnEditorActionListener(
                new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Reacts only to the keyboard's search action; returning false leaves the
                        // event to the default editor handling as well.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            if (keyword.length() > 0) {
                                KeyboardUtils.hideKeyboard(searchEdit, BannerSearchActivity.this);
                                // Starts over for the new keyword: page 1, paging re-enabled, list
                                // emptied and scrolled to the top before the request goes out.
                                hasMore = true;
                                page = 1;
                                products.clear();
                                productAdapter.notifyDataSetChanged();
                                productRecyclerView.scrollToPosition(0);
                                showLoading();

                                new ProductListRequest(BannerSearchActivity.this, dataHandler, page, "", "", SharedPrefs.getStringFromFile(BannerSearchActivity.this, "ProductSource", "", "App_Mall"), sortType, keyword, "").start();
                            }

                            return false;
                        }
                        return false;
                    }
                });

        priceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles price order: any other sort, or descending price, becomes ascending;
                // ascending becomes descending. For example, two taps from "recommend" give
                // `SORT_PRICE_UP` and then `SORT_PRICE_DOWN`, with the arrow icon updated to
                // match.
                switch (sortType){
                    case SORT_RECOMMEND:
                    case SORT_NEWEST:
                    case SORT_PRICE_DOWN:
                        sortType = SORT_PRICE_UP;
                        priceIcon.setBackgroundResource(R.drawable.banner_up);
                        break;
                    case SORT_PRICE_UP:
                        priceIcon.setBackgroundResource(R.drawable.banner_down);
                        sortType = SORT_PRICE_DOWN;

                        break;
                }
                // Highlights the price tab in dark grey and dims the other two; the recommend and
                // newest tabs use the same two colours.
                priceTv.setTextColor(Color.parseColor("#333333"));
                newestTv.setTextColor(Color.parseColor("#999999"));
                recommendTv.setTextColor(Color.parseColor("#999999"));
                // Unlike the recommend and newest tabs, a price tap always reloads, because every
                // tap changes the sort direction.
                page=1;
                hasMore=true;

                products.clear();
                productAdapter.notifyDataSetChanged();
                productRecyclerView.scrollToPosition(0);
                showLoading();
                new ProductListRequest(BannerSearchActivity.this, dataHandler, page, "", "", SharedPrefs.getStringFromFile(BannerSearchActivity.this, "ProductSource", "", "App_Mall"), sortType, keyword, "").start();
            }
        });
        recommendTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping the tab that is already active does nothing, so no duplicate request is
                // sent; the price arrow is reset to its neutral icon.
                if(sortType!=SORT_RECOMMEND) {
                    sortType = SORT_RECOMMEND;
                    recommendTv.setTextColor(Color.parseColor("#333333"));
                    newestTv.setTextColor(Color.parseColor("#999999"));
                    priceTv.setTextColor(Color.parseColor("#999999"));
                    priceIcon.setBackgroundResource(R.drawable.updown);
                    page=1;
                    hasMore=true;
                    products.clear();
                    productAdapter.notifyDataSetChanged();
                    productRecyclerView.scrollToPosition(0);
                    showLoading();
                    new ProductListRequest(BannerSearchActivity.this, dataHandler, page, "", "", SharedPrefs.getStringFromFile(BannerSearchActivity.this, "ProductSource", "", "App_Mall"), sortType, keyword, "").start();
                }
            }
        });
        newestTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the recommend tab, but selects newest-first ordering.
                if(sortType!=SORT_NEWEST) {
                    sortType = SORT_NEWEST;
                    recommendTv.setTextColor(Color.parseColor("#999999"));
                    newestTv.setTextColor(Color.parseColor("#333333"));
                    priceTv.setTextColor(Color.parseColor("#999999"));
                    priceIcon.setBackgroundResource(R.drawable.updown);
                    page=1;
                    hasMore=true;
                    products.clear();
                    productAdapter.notifyDataSetChanged();
                    productRecyclerView.scrollToPosition(0);
                    showLoading();
                    new ProductListRequest(BannerSearchActivity.this, dataHandler, page, "", "", SharedPrefs.getStringFromFile(BannerSearchActivity.this, "ProductSource", "", "App_Mall"), sortType, keyword, "").start();
                }
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private String goodsId;
    private String source;
    @Override
    public void onLikeItemClick(View view, int index) {
        goodsId = products.get(index).getGoods_id();
        source = products.get(index).getSource();
        // Logs the click with a one-based position, so the first grid item is sent as "1",
        // together with the item's id and title.
        AnalyticsLogger.logMarketingClick(BannerSearchActivity.this, "2", "0", index + 1 + "", goodsId, products.get(index).getTitle());
        // The detail screen opens only when both the goods id and the source are non-empty; the
        // click is logged either way.
        if (!TextUtils.isEmpty(goodsId) && !TextUtils.isEmpty(source))
            ProductDetailActivity.start5(BannerSearchActivity.this, goodsId, source);
    }

    @Override
    public void onItemSelected(View view, int index) {

        // The selected index is not used; the same keyword and sort are simply reloaded from page
        // 1.
        page = 1;
        hasMore = true;
        products.clear();
        productAdapter.notifyDataSetChanged();
        productRecyclerView.scrollToPosition(0);
        showLoading();
        new ProductListRequest(this, dataHandler, page, "", "", SharedPrefs.getStringFromFile(BannerSearchActivity.this, "ProductSource", "", "App_Mall"), sortType, keyword, "").start();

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
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_activity_mall_product_list_back:
                finish();
                break;
            case R.id.iv_activity_mall_product_list_sort:
                // Opens the sort screen with the current `sortPosition` and request code 998; the
                // choice comes back through `onActivityResult`.
                ProductSearchSortActivity.start(this, sortPosition, 998);

                break;

            // Opens the product search screen and passes it the current `subGroup`.
            case R.id.layout_activity_mall_product_list_search:
                Intent srIntent = new Intent(this, ProductSearchActivity.class);
                srIntent.putExtra("sub_group", subGroup);
                startActivity(srIntent);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result with `RESULT_OK` is treated as a sort choice, whatever its request code;
        // other results change nothing.
        if (resultCode == RESULT_OK) {
            // Falls back to position 0 and `SORT_RECOMMEND` when the extras are missing.
            sortPosition = data.getIntExtra("checkPosition", 0);
            sortType = data.getIntExtra("sort", SORT_RECOMMEND);
            page = 1;
            hasMore = true;
            products.clear();
            productAdapter.notifyDataSetChanged();
            productRecyclerView.scrollToPosition(0);
            showLoading();
            // Like the other reloads and later pages, this one uses empty filters, the stored
            // "ProductSource" value and the keyword.
            new ProductListRequest(this, dataHandler, page, "", "", SharedPrefs.getStringFromFile(BannerSearchActivity.this, "ProductSource", "", "App_Mall"), sortType, keyword, "").start();
        }

    }


    /**
     * Created during field initialisation on the activity's thread, so the replies to every
     * request are handled there and can change views directly.
     */
    private Handler dataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Both indicators are hidden before the branch, so they also disappear on failure or
            // on an unexpected `what`.
            hideLoading();
            loadingLayout.setVisibility(View.GONE);
            switch (msg.what) {
                // request failed
                case 0:
                    // A failed later page only undoes the page increment and keeps the list shown;
                    // a failed first page shows the empty-state layout.
                    if (page > 1) {
                        page--;
                    } else {
                        noProductLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                // request succeeded
                case 1:
                    JSONObject localJSONObject = (JSONObject) msg.obj;
                    JSONArray productsObject = localJSONObject.optJSONArray("list");
                    // A reply without a "list" array shows the empty state and leaves `products`
                    // and `hasMore` unchanged.
                    if (productsObject == null) {
                        noProductLayout.setVisibility(View.VISIBLE);
                        break;
                    }
                    List<ProductListBean> newProducts = new Gson().fromJson(productsObject.toString(), new TypeToken<List<ProductListBean>>() {
                    }.getType());

                    // 20 is taken as the full page size: a batch of exactly 20 keeps paging on,
                    // while 13 marks the last page, so the scroll listener stops requesting more.
                    if (newProducts.size() < 20) {
                        hasMore = false;
                    } else {
                        hasMore = true;
                    }
                    // The empty state appears only when page 1 is empty; an empty later page hides
                    // it, because earlier items are still listed.
                    if(newProducts.size()==0&&page==1){
                        noProductLayout.setVisibility(View.VISIBLE);
                    }else {
                        noProductLayout.setVisibility(View.GONE);
                    }
                    // New items are appended to the shared list, and the adapter then receives the
                    // whole list, so page 2 follows page 1.
                    products.addAll(newProducts);
                    productAdapter.setProducts(products);

                    break;

            }
        }
    };


    /**
     * Set to true by `showLoading` and back to false by `hideLoading`, so it tracks whether the
     * overlay is showing.
     */
    boolean isLoading = false;


    /**
     * Making the container clickable lets it take taps while it is shown, so they do not reach the
     * views beneath it.
     */
    public void showLoading() {
        isLoading = true;
        loadingContainerHelper.show();
        loadingContainer.setClickable(true);
    }

    public void hideLoading() {
        isLoading = false;
        loadingContainerHelper.hide();
        loadingContainer.setClickable(false);
    }

    public void addKeywords(String keyword) {

        // `String.split` keeps empty middle pieces and drops trailing ones. For example, "a;;b;"
        // adds "a", "", "b"; duplicates are added again, and nothing removes earlier entries.
        String keywordString[] = keyword.split(";");
        for (int i = 0; i < keywordString.length; i++) {
            keywords.add(keywordString[i]);
        }
    }

}
