/*
 * Shows one store's products in a two-column grid, with sort tabs, keyword search, a follow
 * button, a star rating and share options. Every product load starts a SubmitPasswordTask built
 * from the shared page, sortType and keyword fields plus the intent's source and businessId, and
 * productHandler applies each reply to the header and appends its list to products, which the
 * adapter displays. A new query resets page to 1 and hasMore to true and clears products before
 * sending; scrolling to the end asks for the next page while hasMore holds. Follow toggles go
 * through QueryPairTask and followHandler, and share and follow first check LoginManager2, whose
 * loginSuccess callback reloads the first page.
 */
package com.mirilia.views.activity.mall;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Telephony;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.facebookmessenger.FacebookMessenger;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.whatsapp.WhatsApp;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirilia.activity.R;
import com.mirilia.me.utils.StatusBarUtils;
import com.mirilia.model.mall.ProductListBean;
import com.mirilia.utils.KeyboardUtils;
import com.mirilia.utils.device.ScreenUtils;
import com.mirilia.utils.view.MyGridLayoutManager;
import com.mirilia.utils.view.TopRowSpaceDecoration;
import com.mirilia.views.activity.LoginCallback;
import com.mirilia.views.activity.LoginManager2;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.adapters.mall.ProductListAdapter2;
import com.mirilia.views.common.dialog2.LoadingIndicator;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.webservice.task2.QueryPairTask;
import com.mirilia.webservice.task2.SubmitPasswordTask;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 店铺产品列表
 */
public class BusinessListActivity extends MangerActivity implements PlatformActionListener,
        LoginCallback, NestedScrollParentView.ScrollListener, ProductListAdapter2.OnLikeItemClickListener {
    /**
     * Its top margin is set in initViews to the status bar height plus 84dp.
     */
    private RelativeLayout recommTotalLayout;
    /**
     * Its alpha fades with scrolling in onScrollChanged; followTv's click does nothing while this
     * alpha is exactly 0.
     */
    private RelativeLayout titleStarLayout;
    /**
     * Reports scroll offsets to onScrollChanged, registered through setScrollListener in
     * initViews.
     */
    private NestedScrollParentView nestedScrollView;
    /**
     * Its height is set in initViews to the status bar height plus 128dp.
     */
    private FrameLayout header;
    private ImageView shareIv;
    private TextView followerCountTv;
    private TextView followTv;
    private ImageView starOne;
    private ImageView starTwo;
    private ImageView starThree;
    private ImageView starFour;
    private ImageView starFive;

    private LinearLayout priceLayout;
    private TextView priceTv;
    private ImageView priceIcon;
    private TextView recommTv;
    private TextView newestTv;

    private ImageView backButton;
    private ImageView sortButton;
    private TextView titleView;
    private RelativeLayout noProductLayout;
    private RecyclerView recyclerView;
    private ProductListAdapter2 productAdapter;
    /**
     * Backing list shared with productAdapter: created once in initViews, cleared before every new
     * query and appended to by productHandler, so pages accumulate in request order.
     */
    private List<ProductListBean> products;
    /**
     * Position just past the last visible grid item, computed in onScrolled; it equals the
     * adapter's item count when the final item is on screen.
     */
    private int lastVisiblePosition;
    private RelativeLayout searchLayout;
    /**
     * Its text feeds keyword through the TextWatcher; the IME search action triggers the query.
     */
    private EditText searchEdit;
    private RelativeLayout toolBar;

    /**
     * Driven only through showLoading and hideLoading, which every request and every handler reply
     * pair up.
     */
    private LoadingIndicator loadingHelper;
    private LinearLayout loadingLayout;

    /**
     * 1-based page number sent with each request; reset to 1 for every new query and increased
     * only by the end-of-list scroll.
     */
    private int page = 1;
    /**
     * Becomes false once a page returns fewer than 20 items, which stops further page requests
     * until a new query resets it.
     */
    private boolean hasMore = true;
    /**
     * Per the tab comments: 1 recommended, 2 newest, 3 price low to high, 4 price high to low;
     * also overwritten by the sort screen's result.
     */
    private int sortType = 1;
    /**
     * Selected row of ProductSearchSortActivity; sent when opening it and replaced by its returned
     * value.
     */
    private int checkPosition = 0;
    /**
     * Trimmed search text sent with every request, kept in step with the field by
     * afterTextChanged; an empty string when the field is empty.
     */
    private String keyword = "";
    private String shareUrl;//分享链接
    /**
     * Parsed from follow_count in each product reply, then adjusted by one locally after each
     * successful follow toggle.
     */
    private int followCount;//关注数
    /**
     * Read from is_follow; the follow click sends action "2" when this is 1 and "1" otherwise.
     */
    private int followState;//是否关注

    /**
     * Taken from the tapped product in onLikeItemClick just before the detail screen opens.
     */
    private String goodsId;
    private String goodsSource;

    /**
     * Launches this screen with the extras read back later: businessId and source go into every
     * request, and title becomes the upper-cased header text.
     */
    public static void start(Context context, String businessId, String source, String storeName) {
        Intent intent = new Intent(context, BusinessListActivity.class);
        intent.putExtra("businessId", businessId);
        intent.putExtra("source", source);
        intent.putExtra("title", storeName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before bindListeners and before the first request, because it creates
        // the views and the products list that the listeners and productHandler use.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_list);
        // The layout offsets computed in initViews push views down by the status bar height so
        // they sit below it.
        StatusBarUtils.setTranslucent(this);
        initViews();
        bindListeners();
        titleView.setText(getIntent().getStringExtra("title").toUpperCase());
        // First load: page 1, sortType 1 and an empty keyword.
        showLoading();
        new SubmitPasswordTask(this, productHandler, page, getIntent().getStringExtra("source"), sortType, keyword, getIntent().getStringExtra("businessId")).start();
    }

    /**
     * Wires all user actions; every path that changes the query repeats the same reset (page 1,
     * hasMore true, clear products, scroll to top, show loading, new request), so a new first page
     * is never appended after the previous query's items.
     */
    private void bindListeners() {
        shareIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing requires hasAddressBook to return true; otherwise startLogin runs with
                // this activity as its LoginCallback.
                if (!LoginManager2.getInstance().hasAddressBook(BusinessListActivity.this)) {
                    LoginManager2.getInstance().startLogin(BusinessListActivity.this, BusinessListActivity.this);
                } else {
                    showShareDialog();
                }
            }
        });

        followTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!LoginManager2.getInstance().hasAddressBook(BusinessListActivity.this)) {
                    LoginManager2.getInstance().startLogin(BusinessListActivity.this, BusinessListActivity.this);
                } else {
                    // Follow taps act only while titleStarLayout is at least partly visible, which
                    // per onScrollChanged means a scroll offset below 115.
                    if(titleStarLayout.getAlpha()!=0){
                        showLoading();
                        // Sends action "2" when already followed and "1" otherwise; followHandler
                        // flips the local state when the reply's what is 1.
                        if (followState == 1) {
                            new QueryPairTask(BusinessListActivity.this, followHandler, getIntent().getStringExtra("businessId"), "2").start();
                        } else {
                            new QueryPairTask(BusinessListActivity.this, followHandler, getIntent().getStringExtra("businessId"), "1").start();
                        }
                    }
                }
            }
        });

        //价格
        priceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cycles the price order: recommended, newest or high-to-low switch to 3 (low to
                // high), and 3 switches to 4. Unlike the other tabs, this one reloads on every
                // tap.
                switch (sortType) {
                    case 1://默认
                    case 2://最新
                    case 4://价格高到低
                        sortType = 3;
                        priceIcon.setBackgroundResource(R.drawable.buiness_price_up);
                        break;
                    case 3://价格低到高
                        priceIcon.setBackgroundResource(R.drawable.business_price_down);
                        sortType = 4;
                        break;
                    default:
                        break;
                }
                // The selected tab is drawn at 15sp with fake bold, and the other two at 14sp
                // regular.
                recommTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                newestTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                priceTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                TextPaint priceTvPait = priceTv.getPaint();
                TextPaint recommPaint = recommTv.getPaint();
                TextPaint newestPaint = newestTv.getPaint();

                priceTvPait.setFakeBoldText(true);
                recommPaint.setFakeBoldText(false);
                newestPaint.setFakeBoldText(false);

                // Standard reset before a new query, so the list restarts from the first page at
                // the top.
                page = 1;
                hasMore = true;
                products.clear();
                recyclerView.scrollToPosition(0);
                showLoading();
                new SubmitPasswordTask(BusinessListActivity.this, productHandler, page, getIntent().getStringExtra("source"), sortType, keyword, getIntent().getStringExtra("businessId")).start();
            }
        });
        //推荐
        recommTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reloads only when switching from another order, so a repeat tap on the active
                // tab does nothing.
                if (sortType != 1) {
                    sortType = 1;
                    recommTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    newestTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    priceTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    TextPaint priceTvPait = priceTv.getPaint();
                    TextPaint recommPaint = recommTv.getPaint();
                    TextPaint newestPaint = newestTv.getPaint();

                    priceTvPait.setFakeBoldText(false);
                    recommPaint.setFakeBoldText(true);
                    newestPaint.setFakeBoldText(false);
                    // The price arrow returns to its neutral icon whenever a non-price order is
                    // chosen.
                    priceIcon.setBackgroundResource(R.drawable.business_price_dafault);
                    page = 1;
                    hasMore = true;
                    products.clear();
                    recyclerView.scrollToPosition(0);
                    showLoading();
                    new SubmitPasswordTask(BusinessListActivity.this, productHandler, page, getIntent().getStringExtra("source"), sortType, keyword, getIntent().getStringExtra("businessId")).start();
                }
            }
        });

        //新品
        newestTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same pattern as the recommended tab, for sortType 2.
                if (sortType != 2) {
                    sortType = 2;
                    recommTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    newestTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    priceTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    TextPaint priceTvPait = priceTv.getPaint();
                    TextPaint recommPaint = recommTv.getPaint();
                    TextPaint newestPaint = newestTv.getPaint();

                    priceTvPait.setFakeBoldText(false);
                    recommPaint.setFakeBoldText(false);
                    newestPaint.setFakeBoldText(true);
                    priceIcon.setBackgroundResource(R.drawable.business_price_dafault);
                    page = 1;
                    hasMore = true;
                    products.clear();
                    recyclerView.scrollToPosition(0);
                    showLoading();
                    new SubmitPasswordTask(BusinessListActivity.this, productHandler, page, getIntent().getStringExtra("source"), sortType, keyword, getIntent().getStringExtra("businessId")).start();
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses request code 998; onActivityResult reads checkPosition and sort from the
                // returned intent.
                ProductSearchSortActivity.start(BusinessListActivity.this, checkPosition, 998);
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // keyword follows the field, so clearing it also clears the keyword for later
                // requests.
                if (editable.length() > 0) {
                    keyword = editable.toString().trim();
                } else {
                    keyword = "";
                }
            }
        });
        //点击进行搜索
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Searches only on the IME search action with a non-empty keyword, hiding the
                // keyboard first. Returning false lets the editor's default action handling
                // continue.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (keyword.length() > 0) {
                        KeyboardUtils.hideKeyboard(searchEdit, BusinessListActivity.this);
                        hasMore = true;
                        page = 1;
                        products.clear();
                        recyclerView.scrollToPosition(0);
                        showLoading();
                        new SubmitPasswordTask(BusinessListActivity.this, productHandler, page, getIntent().getStringExtra("source"), sortType, keyword, getIntent().getStringExtra("businessId")).start();
                    }
                }
                return false;
            }
        });
    }

    /**
     * Looks up the platform's status_bar_height dimension by name and returns 0 when the resource
     * isn't found, so the layout offsets fall back to their plain dp values.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private void initViews() {

        recommTotalLayout = (RelativeLayout) findViewById(R.id.recomm_total_layout);
        titleStarLayout = (RelativeLayout) findViewById(R.id.title_star_layout);
        nestedScrollView = (NestedScrollParentView) findViewById(R.id.parent_view);
        nestedScrollView.setScrollListener(this);

        header = (FrameLayout) findViewById(R.id.header);
        shareIv = (ImageView) findViewById(R.id.share_iv);
        followerCountTv = (TextView) findViewById(R.id.follower_count_tv);
        followTv = (TextView) findViewById(R.id.follow_tv);
        starOne = (ImageView) findViewById(R.id.star_one);
        starTwo = (ImageView) findViewById(R.id.star_two);
        starThree = (ImageView) findViewById(R.id.star_three);
        starFour = (ImageView) findViewById(R.id.star_four);
        starFive = (ImageView) findViewById(R.id.star_five);

        priceTv = (TextView) findViewById(R.id.price_tv);
        priceIcon = (ImageView) findViewById(R.id.price_iv);
        priceLayout = (LinearLayout) findViewById(R.id.price_layout);
        recommTv = (TextView) findViewById(R.id.recomm_tv);
        newestTv = (TextView) findViewById(R.id.newest_tv);
        searchLayout = (RelativeLayout) findViewById(R.id.search_total_layout);
        toolBar = (RelativeLayout) findViewById(R.id.tool_bar);

        // Each offset is the status bar height plus a fixed dp amount converted by
        // ScreenUtils.dp2px: 84dp for the sort tabs, 128dp for the header height, 0 for the search
        // bar and 44dp for the title.
        RelativeLayout.LayoutParams recommParams = (RelativeLayout.LayoutParams) recommTotalLayout.getLayoutParams();
        recommParams.topMargin = (int) (getStatusBarHeight() + ScreenUtils.dp2px(this, 84));
        recommTotalLayout.setLayoutParams(recommParams);

        RelativeLayout.LayoutParams frameParams = (RelativeLayout.LayoutParams) header.getLayoutParams();
        frameParams.height = (int) (getStatusBarHeight() + ScreenUtils.dp2px(this, 128));
        header.setLayoutParams(frameParams);

        RelativeLayout.LayoutParams searchParams = (RelativeLayout.LayoutParams) searchLayout.getLayoutParams();
        searchParams.topMargin = getStatusBarHeight();
        searchLayout.setLayoutParams(searchParams);


        loadingHelper = new LoadingIndicator(this);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
        titleView = (TextView) findViewById(R.id.title_tv);
        RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
        titleParams.topMargin = (int) (getStatusBarHeight() + ScreenUtils.dp2px(this, 44));
        titleView.setLayoutParams(titleParams);
        searchEdit = (EditText) findViewById(R.id.tv_ic_public_search);
        sortButton = (ImageView) findViewById(R.id.iv_activity_mall_product_list_sort);
        noProductLayout = (RelativeLayout) findViewById(R.id.no_product_layout);
        backButton = (ImageView) findViewById(R.id.back_iv);
        recyclerView = (RecyclerView) findViewById(R.id.recycleview_mall_product_list);

        // Two-column grid. The adapter wraps the same products list that the handlers and reset
        // paths mutate.
        MyGridLayoutManager layoutManager = new MyGridLayoutManager(this, 2);
        recyclerView.addItemDecoration(new TopRowSpaceDecoration(8));
        recyclerView.setLayoutManager(layoutManager);
        products = new ArrayList<>();
        productAdapter = new ProductListAdapter2(products);
        productAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(productAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The next page loads when scrolling stops with the last item visible and hasMore
                // true. page is incremented before the request, so the request carries the new
                // number.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisiblePosition == productAdapter.getItemCount()
                        && hasMore) {
                    page++;
                    showLoading();
                    new SubmitPasswordTask(BusinessListActivity.this, productHandler, page, getIntent().getStringExtra("source"), sortType, keyword, getIntent().getStringExtra("businessId")).start();
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof MyGridLayoutManager) {
                    MyGridLayoutManager mgr = (MyGridLayoutManager) layoutManager;
                    int total = mgr.findFirstVisibleItemPosition();
                    int curPos = mgr.findLastVisibleItemPosition();
                    // The expression reduces to the last visible position plus one. For example,
                    // with 20 items and items 14 to 19 visible, 19 + 1 = 20 matches getItemCount
                    // and enables the next-page check.
                    lastVisiblePosition = (curPos - total + total + 1);
                }
            }
        });
    }


    /**
     * A message with what 1 means the toggle succeeded, so count and state flip locally without a
     * reload: followed with 12 becomes unfollowed with 11. Any other code only hides the loading
     * indicator.
     */
    private Handler followHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideLoading();
            switch (msg.what) {
                case 1:
                    if (followState == 1) {
                        followCount = followCount - 1;
                        followState = 0;
                    } else {
                        followCount = followCount + 1;
                        followState = 1;
                    }
                    followerCountTv.setText(followCount + "");
                    // Same styling as in productHandler: a bold "+ Follow" when not followed, a
                    // regular "Followed" otherwise.
                    if (followState == 0) {
                        followTv.getPaint().setFakeBoldText(true);
                        followTv.setText("+ Follow");
                        followTv.setBackground(getResources().getDrawable(R.drawable.business_follow_bgc));
                    } else {
                        followTv.getPaint().setFakeBoldText(false);
                        followTv.setText("Followed");
                        followTv.setBackground(getResources().getDrawable(R.drawable.business_follow_not_bgc));
                    }
            }
        }
    };

    /**
     * what 0 shows the empty view. what 1 carries a JSONObject whose fields refresh shareUrl, the
     * follow header and the stars before the list is appended. Loading is hidden first for every
     * message.
     */
    private Handler productHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideLoading();
            switch (msg.what) {
                case 0:
                    noProductLayout.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    JSONObject data = (JSONObject) msg.obj;
                    JSONArray jsonArray = data.optJSONArray("list");
                    shareUrl = data.optString("share_url");
                    int star = data.optInt("star");
                    // follow_count arrives as a string and is parsed. is_follow 0 is shown as not
                    // followed, and any other value as followed.
                    followCount = Integer.parseInt(data.optString("follow_count"));
                    followerCountTv.setText(followCount + "");
                    followState = data.optInt("is_follow");
                    if (followState == 0) {
                        followTv.getPaint().setFakeBoldText(true);
                        followTv.setText("+ Follow");
                        followTv.setBackground(getResources().getDrawable(R.drawable.business_follow_bgc));
                    } else {
                        followTv.getPaint().setFakeBoldText(false);
                        followTv.setText("Followed");
                        followTv.setBackground(getResources().getDrawable(R.drawable.business_follow_not_bgc));
                    }
                    // star is how many of the five icons turn yellow, counted from the left: 3
                    // colors stars one to three yellow and four and five grey. Values outside 0 to
                    // 5 leave the icons as they were.
                    switch (star) {
                        case 0:
                            starOne.setBackground(getResources().getDrawable(R.drawable.star_grey));
                            starTwo.setBackground(getResources().getDrawable(R.drawable.star_grey));
                            starThree.setBackground(getResources().getDrawable(R.drawable.star_grey));
                            starFour.setBackground(getResources().getDrawable(R.drawable.star_grey));
                            starFive.setBackground(getResources().getDrawable(R.drawable.star_grey));
                            break;
                        case 1:
                            starOne.setBackground(getResources().getDrawable(R.drawable.star_yellow));
                            starTwo.setBackground(getResources().getDrawable(R.drawable.star_grey));
                            starThree.setBackground(getResources().getDrawable(R.drawable.star_grey));
                            starFour.setBackground(getResources().getDrawable(R.drawable.star_grey));
                            starFive.setBackground(getResources().getDrawable(R.drawable.star_grey));
                            break;
                        case 2:
                            starOne.setBackground(getResources().getDrawable(R.drawable.star_yellow));
                            starTwo.setBackground(getResources().getDrawable(R.drawable.star_yellow));
                            starThree.setBackground(getResources().getDrawable(R.drawable.star_grey));
                            starFour.setBackground(getResources().getDrawable(R.drawable.star_grey));
                            starFive.setBackground(getResources().getDrawable(R.drawable.star_grey));
                            break;
                        case 3:
                            starOne.setBackground(getResources().getDrawable(R.drawable.star_yellow));
                            starTwo.setBackground(getResources().getDrawable(R.drawable.star_yellow));
                            starThree.setBackground(getResources().getDrawable(R.drawable.star_yellow));
                            starFour.setBackground(getResources().getDrawable(R.drawable.star_grey));
                            starFive.setBackground(getResources().getDrawable(R.drawable.star_grey));
                            break;
                        case 4:
                            starOne.setBackground(getResources().getDrawable(R.drawable.star_yellow));
                            starTwo.setBackground(getResources().getDrawable(R.drawable.star_yellow));
                            starThree.setBackground(getResources().getDrawable(R.drawable.star_yellow));
                            starFour.setBackground(getResources().getDrawable(R.drawable.star_yellow));
                            starFive.setBackground(getResources().getDrawable(R.drawable.star_grey));
                            break;
                        case 5:
                            starOne.setBackground(getResources().getDrawable(R.drawable.star_yellow));
                            starTwo.setBackground(getResources().getDrawable(R.drawable.star_yellow));
                            starThree.setBackground(getResources().getDrawable(R.drawable.star_yellow));
                            starFour.setBackground(getResources().getDrawable(R.drawable.star_yellow));
                            starFive.setBackground(getResources().getDrawable(R.drawable.star_yellow));
                            break;
                    }
                    // A missing list shows the empty view but keeps any items already loaded.
                    if (jsonArray == null) {
                        noProductLayout.setVisibility(View.VISIBLE);
                    } else {
                        // Gson maps the array onto ProductListBean objects, using a TypeToken to
                        // carry the generic list type.
                        Gson gson = new Gson();
                        Type type = new TypeToken<List<ProductListBean>>() {
                        }.getType();
                        List<ProductListBean> temp = gson.fromJson(jsonArray.toString(), type);

                        // A full page is taken to be 20 items: 20 returned keeps paging on, 7
                        // returned stops it.
                        if (temp.size() < 20) {
                            hasMore = false;
                        } else {
                            hasMore = true;
                        }
                        // The empty view appears only when the first page is empty; an empty later
                        // page leaves the earlier items visible.
                        if (temp.size() == 0 && page == 1) {
                            noProductLayout.setVisibility(View.VISIBLE);
                        } else {
                            noProductLayout.setVisibility(View.GONE);
                        }
                        // Appends to the shared list, then hands it to the adapter again so the
                        // adapter refreshes.
                        products.addAll(temp);
                        productAdapter.setProducts(products);
                        break;
                    }

            }
        }
    };

    /**
     * 商品点击事件返回处理
     */
    @Override
    public void onLikeItemClick(View view, int position) {
        // position indexes products directly, which matches the adapter built on the same list.
        // The detail screen opens only when both the id and the source are non-empty.
        goodsId = products.get(position).getGoods_id();
        goodsSource = products.get(position).getSource();
        if (!TextUtils.isEmpty(goodsId) && !TextUtils.isEmpty(goodsSource)) {
            ProductDetailActivity.start5(this, goodsId, goodsSource);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked: any RESULT_OK applies checkPosition (default 0) and sort
        // (default 1), then reloads from page 1.
        if (resultCode == RESULT_OK) {
            checkPosition = data.getIntExtra("checkPosition", 0);
            sortType = data.getIntExtra("sort", 1);
            page = 1;
            hasMore = true;
            products.clear();
            recyclerView.scrollToPosition(0);
            showLoading();
            new SubmitPasswordTask(BusinessListActivity.this, productHandler, page, getIntent().getStringExtra("source"), sortType, keyword, getIntent().getStringExtra("businessId")).start();
        }
    }


    /**
     * True between showLoading and hideLoading.
     */
    boolean loading = false;

    /**
     * 展示加载动画
     */
    public void showLoading() {
        loading = true;
        loadingHelper.show();
        // Making the layout clickable while loading makes it consume taps that reach it;
        // hideLoading turns this off again.
        loadingLayout.setClickable(true);

    }

    /**
     * 隐藏加载动画
     */
    public void hideLoading() {
        loading = false;
        loadingHelper.hide();
        loadingLayout.setClickable(false);
    }

    /*****************************************分享部分***************************************************/
    // 分享对话框
    private void showShareDialog() {
        // A bottom-anchored dialog at full width and content height (-1 and -2 are MATCH_PARENT
        // and WRAP_CONTENT). Each option dismisses it after starting its share.
        final Dialog dialog = new Dialog(this, R.style.DialogTheme);
        View localView2 = View.inflate(this, R.layout.dialog_shop_share, null);
        dialog.setContentView(localView2);
        Window localWindow2 = dialog.getWindow();
        localWindow2.setGravity(Gravity.BOTTOM);
        localWindow2.setWindowAnimations(R.style.main_menu_animStyle);
        localWindow2.setLayout(-1, -2);
        dialog.show();

        localView2.findViewById(R.id.share_more).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The generic option: a plain-text send chooser carrying shareUrl.
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, shareUrl);
                        startActivity(Intent.createChooser(intent, ""));
                        dialog.dismiss();
                    }
                });
        // WhatsApp, Facebook Messenger and Facebook each go through shareTo with that platform's
        // name.
        localView2.findViewById(R.id.share_whatapp).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareTo(WhatsApp.NAME);
                        dialog.dismiss();
                    }
                });
        localView2.findViewById(R.id.share_email).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendEmail();
                        dialog.dismiss();
                    }
                });
        // SMS goes through sendSms with shareUrl as the message body.
        localView2.findViewById(R.id.share_text).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendSms(BusinessListActivity.this, shareUrl);
                        dialog.dismiss();
                    }
                });
        localView2.findViewById(R.id.share_fa_mess).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareTo(FacebookMessenger.NAME);
                        dialog.dismiss();
                    }
                });
        localView2.findViewById(R.id.share_facebook).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareTo(Facebook.NAME);
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Builds a OnekeyShare with the text "Mirilia" and shareUrl, with SSO authorization disabled.
     * setPlatform is skipped for a null platform. setCallback(this) routes the results to
     * onComplete, onError and onCancel here.
     */
    private void shareTo(String platform) {
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        if (platform != null) {
            oks.setPlatform(platform);
        }
        oks.setText("Mirilia");
        oks.setUrl(shareUrl);
        oks.setCallback(this);
        oks.show(this);
    }

    /**
     * A successful share needs no further action.
     */
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        // Shows the throwable's message as a toast.
        ToastUtils.showToast(this, throwable.getMessage());
    }

    @Override
    public void onCancel(Platform platform, int i) {
        // Shows the common cancel string as a toast.
        ToastUtils.showToast(this, getString(R.string.str_common_cancel));
    }

    /**
     * Tries an rfc822 chooser with shareUrl as the body. If starting it throws, it falls back to a
     * mailto chooser with a plain-text type and no body.
     */
    public void sendEmail() {
        try {
            Intent intent1 = new Intent(Intent.ACTION_SEND);
            intent1.setType("message/rfc822");
            intent1.putExtra(Intent.EXTRA_TEXT, shareUrl);
            startActivity(Intent.createChooser(intent1, "Open Email"));
        } catch (Exception e) {
            e.printStackTrace();
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setData(Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_EMAIL, "");
            intent.setType("text/plain");
            startActivity(Intent.createChooser(intent, "Open Email"));
        }

    }

    @Override
    public void onScrollChanged(int scrollY) {
//        scrollY：滚动条滑动的距离
        //设置标题栏颜色渐变
        titleStarLayout.setAlpha((1 - (float) (scrollY * 2) / 255) < 0.1 ? 0 : (1 - (float) (scrollY * 2) / 255));
    }


    /**
     * Called back by LoginManager2 after startLogin; a false argument leaves the screen unchanged.
     */
    @Override
    public void loginSuccess(boolean isLogin) {
        // Reloads from page 1 with the current sort and keyword, clearing products first.
        if (isLogin) {
            page = 1;
            hasMore = true;
            products.clear();
            recyclerView.scrollToPosition(0);
            showLoading();
            new SubmitPasswordTask(BusinessListActivity.this, productHandler, page, getIntent().getStringExtra("source"), sortType, keyword, getIntent().getStringExtra("businessId")).start();
        }
    }

    /**
     * Opens an SMS composer through ACTION_SENDTO to "smsto:" with sms_body set. On Android 4.4
     * and later it targets the default SMS app when one is set.
     */
    public static void sendSms(Context context, String smsBody) {
        Uri smsToUri = Uri.parse("smsto:");
        Intent intent = new Intent();
        intent.setData(smsToUri);
        intent.putExtra("sms_body", smsBody);
        intent.setAction(Intent.ACTION_SENDTO);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(context); //获取默认的包名
            if (defaultSmsPackageName != null) {//判断版本大于等于4.4 并且默认包名不为null
                intent.setPackage(defaultSmsPackageName);
            }
        }
        // A context that isn't an Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // A failure to start the composer is caught and ignored, so the share dialog simply
        // closes.
        try {
            context.startActivity(intent);
        } catch (Exception ex) {

        }
    }

}
