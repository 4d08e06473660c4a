/*
 * Shows one restaurant's menu and lets the user build a food cart, starting from a shop summary
 * passed in the intent under "yelp". onCreate fills the header from that summary and starts
 * LoadCouponTask. Its reply reaches shopInfoHandler, which stores location and table ids in
 * TableConstant and starts QueryPairTask. That result reaches shopHandler, which builds the
 * category list and one flat goodsList. Tapping a good loads its details through LoadOrderTask
 * into a bottom dialog, and confirming merges a line into selectedList, whose totals drive the
 * cart bar, the cart dialog and the checkout intent. LoginManager2 gates both the order list and
 * good details, and the loginPendingCart and selectedGood fields decide what loginSuccess resumes.
 */
package com.mirilia.views.activity.order.food;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.mirilia.activity.R;
import com.mirilia.holder.IdNameInfo;
import com.mirilia.holder.IdNameValue;
import com.mirilia.me.utils.StatusBarUtils;
import com.mirilia.model.food.FoodCategoryBean;
import com.mirilia.model.food.FoodGoodDetailBean;
import com.mirilia.model.food.FoodGoodsBean;
import com.mirilia.model.food.FoodShopListBean;
import com.mirilia.model.food.FoodShopShowBean;
import com.mirilia.model.food.FoodShopTotalBean;
import com.mirilia.model.food.FoodValueBean;
import com.mirilia.model.food.TableConstant;
import com.mirilia.utils.device.ScreenUtils;
import com.mirilia.utils.text.DecimalUtils;
import com.mirilia.utils.text.SharedPrefs;
import com.mirilia.views.activity.LoginCallback;
import com.mirilia.views.activity.LoginManager2;
import com.mirilia.views.activity.TagsLocationActivity;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.activity.mall.NestedScrollParentRmsView;
import com.mirilia.views.activity.order.CouponOrderListActivity;
import com.mirilia.views.common.dialog2.LoadingIndicator;
import com.mirilia.views.common.util.RoundedCornersTransform;
import com.mirilia.views.custom_views.FlowGroupView;
import com.mirilia.views.food.adapter.CategoryAdapter;
import com.mirilia.views.food.adapter.FoodAttributeAdapter;
import com.mirilia.views.food.adapter.FoodShopAdapter;
import com.mirilia.views.food.adapter.GoodsAdapter;
import com.mirilia.views.web.mall.LoadCouponTask;
import com.mirilia.views.web.mall.LoadOrderTask;
import com.mirilia.views.web.mall.QueryPairTask;
import com.mirilia.webservice.task2.FetchLimitTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Acts as the single listener for the goods and category lists, the cart and attribute adapters,
 * login completion and the custom scroll parent, so all cart and menu state lives in this object's
 * fields.
 */
public class OrderFoodNewMainActivity extends MangerActivity implements GoodsAdapter.GoodsAdapterListener, CategoryAdapter.CategoryAdapterListener, FoodShopAdapter.OnCartChangedListener, FoodAttributeAdapter.OnSelectionChangeListener, LoginCallback, NestedScrollParentRmsView.ScrollListener {

    /**
     * Set in onCreate before initViews, which reads its service, label, star, name and image
     * fields at once, so the "yelp" extra has to be present when the activity starts.
     */
    private FoodShopListBean shopListBean;
    private TextView rmsDetailNameTv, timeTv, shopDescTv, addressTv;
    private TextView rmsNameTv;
    private ImageView starOne, starTwo, starThree, starFour, starFive, callIv;
    private FlowGroupView fgvInfoTag;
    private ImageView titleIv,titleShadowIv, mainIv;
    /**
     * Mirrors whether the loading indicator is shown; set only by showLoading and hideLoading.
     */
    boolean loading = false;
    private NestedScrollParentRmsView parentView;
    private ImageView backIv, profileIv;
    private RelativeLayout dineInPickLayout,locationLayout;
    private RelativeLayout shopTotalLayout,shopLeftLayout,orderDetailLayout,fgvInfoTagLayout;
    private RelativeLayout titleLayout;
    private TextView dineInTv, pickUpTv, shopCountTv, shopSumPriceTv, checkOutTv;
    private LoadingIndicator loadingDialog;
    private TextView storeNameTv,readyTv,tableNumberTv;
    private RecyclerView storeLabelRecycler, storeFoodRecycler;
    private ImageView storeIv, addShopFootIv;
    private CategoryAdapter categoryAdapter;
    private GoodsAdapter goodsAdapter;
    /**
     * Every good of every category in category order, each stamped with its category's cid by
     * shopHandler. Indexes here equal row positions in storeFoodRecycler, which the scroll
     * listener and onCategorySelected both rely on to map between rows and categories.
     */
    private List<FoodGoodsBean> goodsList = new ArrayList<>();
    /**
     * Parsed menu from shopHandler; its shop tax is already turned from a percent into a fraction
     * when stored here.
     */
    private FoodShopTotalBean shopTotalBean;
    /**
     * Quantity picked in the detail dialog, reset to 1 for each dialog and kept between 1 and 99
     * by the minus and plus buttons.
     */
    private int goodsCount = 1;
    /**
     * Take-away choice of the open detail dialog; reset to false each time showGoodDetail runs.
     */
    private boolean takeAway = false;
    /**
     * Cart lines, one per distinct combination of good id, chosen attribute values and take-away
     * flag. The cart dialog's adapter works on this same list, and both checkout buttons send it
     * as the "list" extra.
     */
    private ArrayList<FoodShopShowBean> selectedList = new ArrayList<FoodShopShowBean>();
    public android.app.Dialog foodDetailDialog;
    /**
     * Sum of line counts, recomputed by updateCartTotals; shown uncapped in the cart dialog and
     * capped at 99 on the cart bar.
     */
    private int totalCount = 0;
    public Dialog shopCartDialog;
    /**
     * Records where a login was started: true from the profile icon, false from tapping a good.
     * loginSuccess reopens the remembered good only when this is false.
     */
    private boolean loginPendingCart = true;
    /**
     * Cart total, recomputed from scratch by updateCartTotals and sent as "sumprice" at checkout.
     */
    private double sumPrice;
    /**
     * Good tapped while logged out, kept so loginSuccess can load its details after login.
     */
    private FoodGoodsBean selectedGood;
    private DisplayImageOptions imageOptions;
    /**
     * Height of the header block in pixels, set once by the global layout listener in initViews;
     * it stays 0 until that first layout, which also makes onScroll's fade faster until then.
     */
    private int headerHeight;
    /**
     * restaurantId and merchantId are read back from TableConstant in shopInfoHandler and reused
     * by every menu reload. latitude and longitude stay null until that reply, which keeps the
     * location tap inert.
     */
    private String restaurantId, merchantId,latitude,longitude,city;
    private FoodGoodDetailBean foodDetailBean;
    private FoodAttributeAdapter attributeAdapter;
    /**
     * False for dine-in, true for pick-up; sent as the "type" extra at checkout.
     */
    private boolean isPickUp = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the stored "foodTable" preference on each fresh start of this screen.
        setContentView(R.layout.activity_order_new_food_main);
        EventBus.getDefault().register(this);
        SharedPrefs.putString(this, "foodTable", "");
        StatusBarUtils.setStatusBar(this);
        // Must come before initViews, which dereferences shopListBean right away.
        shopListBean = (FoodShopListBean) getIntent().getSerializableExtra("yelp");
        initViews();
        // initViews must run before setListeners, because setListeners attaches to views such as
        // profileIv, checkOutTv and shopLeftLayout that only initViews looks up.
        initData();
        setListeners();
        showLoading();
        // Loading stays visible through both requests. shopInfoHandler hides it only on a
        // non-success reply; on success shopHandler hides it after the menu request finishes.
        new LoadCouponTask(this,shopInfoHandler,shopListBean.getShop_id()).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void setListeners() {
        locationLayout = (RelativeLayout) findViewById(R.id.location_layout);
        locationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // latitude is filled only by shopInfoHandler, so taps before that reply do
                // nothing.
                if (!TextUtils.isEmpty(latitude)) {
                    Intent intent = new Intent(OrderFoodNewMainActivity.this, TagsLocationActivity.class);
                    intent.putExtra("latitude", Double.valueOf(latitude));
                    intent.putExtra("longitude", Double.valueOf(longitude));
                    intent.putExtra("name", shopListBean.getName());
                    intent.putExtra("address", city);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
                }
            }
        });
        profileIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When hasAddressBook reports true, the order list opens on tab 2. Otherwise login
                // starts with loginPendingCart set to true, so loginSuccess will not reopen a
                // good.
                if (LoginManager2.getInstance().hasAddressBook(OrderFoodNewMainActivity.this)) {
                    Intent intent = new Intent(OrderFoodNewMainActivity.this, CouponOrderListActivity.class);
                    intent.putExtra("tab", 2);
                    startActivity(intent);
                } else {
                    loginPendingCart = true;
                    LoginManager2.getInstance().startLogin(OrderFoodNewMainActivity.this, OrderFoodNewMainActivity.this);
                }
            }
        });
        checkOutTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checkout hands the whole cart over with a fixed table value of "00" and "from"
                // set to 1. The button sits in shopTotalLayout, which refreshCartBar shows only
                // after a line has been added, and that needs a loaded shopTotalBean.
                Intent intent = new Intent(OrderFoodNewMainActivity.this, ConfirmOrderActivity.class);
                intent.putExtra("list", selectedList);
                intent.putExtra("sumprice", sumPrice);
                intent.putExtra("tax", shopTotalBean.getShop().getTax());
                intent.putExtra("table", "00");
                intent.putExtra("type", isPickUp);
                intent.putExtra("name", shopTotalBean.getShop().getName());
                intent.putExtra("from", 1);
                startActivity(intent);
            }
        });
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });
        storeFoodRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Keeps the category column in step with the goods list. The first fully visible
                // row indexes goodsList, and that good's cid picks the category. Example: category
                // A has 3 goods and B has 2; when row 3 is first, goodsList[3] has B's cid, so
                // index 1 is highlighted.
                int firstVisiblePostion = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                if (goodsList.size() == 0) {
                    return;
                } else {
                    FoodGoodsBean bean = goodsList.get(firstVisiblePostion);
                    // Takes the first category whose cid matches and stops there.
                    for (int i = 0; i < shopTotalBean.getCategory().size(); i++) {
                        if (bean.getCid().equals(shopTotalBean.getCategory().get(i).getCid())) {
                            categoryAdapter.setSelectedIndex(i);
                            break;
                        }
                    }
                }
            }
        });
        shopLeftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a new cart dialog on every tap, so it always starts from the current
                // selectedList.
                showShopCartDialog();
            }
        });
    }

    /**
     * Called when this activity is brought forward again by an intent. It drops the cart, counts
     * and goods and reloads the menu with the ids kept from shopInfoHandler; the same reset
     * happens in onFlashEvent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        selectedList.clear();
        goodsList.clear();
        sumPrice = 0;
        totalCount = 0;
        goodsCount = 1;
        // Hidden because the cart is now empty; refreshCartBar shows the bar again once something
        // is added.
        shopTotalLayout.setVisibility(View.GONE);
        showLoading();
        new QueryPairTask(OrderFoodNewMainActivity.this, shopHandler, merchantId, restaurantId).start();
    }

    private void initViews() {
        readyTv = (TextView) findViewById(R.id.ready_tv);
        orderDetailLayout = (RelativeLayout) findViewById(R.id.order_detail_layout);
        fgvInfoTagLayout = (RelativeLayout) findViewById(R.id.fgv_info_tag_layout);
        titleShadowIv = (ImageView) findViewById(R.id.title_shadow_iv);
        fgvInfoTag = (FlowGroupView) findViewById(R.id.fgv_info_tag);
        fgvInfoTag.removeAllViews();
        fgvInfoTag.setSpacing(10);
        // The total header height depends on how many lines the service tags wrap into, so it is
        // measured after layout. The listener removes itself first so it runs only once. Example:
        // at density 3, 219dp is 657px; with a 60px tag area the header becomes 717px, and that
        // value is also handed to parentView as its scroll delta.
        fgvInfoTagLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                fgvInfoTagLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) orderDetailLayout.getLayoutParams();
                params.height = (int) (ScreenUtils.dp2px(OrderFoodNewMainActivity.this, 219.0F) + fgvInfoTagLayout.getHeight());
                headerHeight = params.height;
                orderDetailLayout.setLayoutParams(params);
                parentView.setScrollDelta(headerHeight);
            }
        });
        // The service field is a comma-separated list, and each piece becomes one tag view.
        String[] tag1 = shopListBean.getService().split(",");
        for (int i = 0; i < tag1.length; i++) {
            addTagView(tag1[i], false, fgvInfoTag);
        }
        timeTv = (TextView) findViewById(R.id.time_tv);
        timeTv.setText(shopListBean.getOpen_time() + "-" + shopListBean.getClose_time());
        shopDescTv = (TextView) findViewById(R.id.shop_desc_tv);
        // Label commas become " | " separators, and each bar character then gets its own
        // one-character color span of #e6e6e6. Example: "Pizza,Pasta" becomes "Pizza | Pasta",
        // with the bar at index 6 colored.
        shopDescTv.setText(shopListBean.getLabel().replaceAll(",", " | "));
        Spannable spannable = new SpannableString(shopDescTv.getText());
        List<Integer> breakPoint = new ArrayList<Integer>();
        // Collects every bar position first, then applies the spans in a second loop.
        for (int i = 0; i < shopDescTv.getText().length(); i++) {
            if (String.valueOf(shopDescTv.getText().toString().charAt(i)).equals("|")) {
                breakPoint.add(i);
            }
        }
        for (int i = 0; i < breakPoint.size(); i++) {
            spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#e6e6e6")), breakPoint.get(i), breakPoint.get(i) + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        shopDescTv.setText(spannable);
        addressTv = (TextView) findViewById(R.id.address_tv);
        addressTv.setText(shopListBean.getCity());
        callIv = (ImageView) findViewById(R.id.call);
        callIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uri = "tel:" + shopListBean.getPhone();
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
            }
        });
        starOne = (ImageView) findViewById(R.id.star_one);
        starTwo = (ImageView) findViewById(R.id.star_two);
        starThree = (ImageView) findViewById(R.id.star_three);
        starFour = (ImageView) findViewById(R.id.star_four);
        starFive = (ImageView) findViewById(R.id.star_five);
        // Maps the star string "0" to "5" to a count. Any other value leaves -1, which no case
        // below matches, so the five star views keep their layout backgrounds.
        String star = shopListBean.getStar();
        int starCount = -1;
        switch (star) {
            case "1":
                starCount = 1;
                break;
            case "2":
                starCount = 2;
                break;
            case "3":
                starCount = 3;
                break;
            case "4":
                starCount = 4;
                break;
            case "5":
                starCount = 5;
                break;
            case "0":
                starCount = 0;
                break;
        }
        // Fills the first starCount stars with star_new and the rest with star_new_noselect; for
        // example, "3" gives three filled and two empty stars.
        switch (starCount) {
            case 1:
                starOne.setBackground(getResources().getDrawable(R.drawable.star_new));
                starTwo.setBackground(getResources().getDrawable(R.drawable.star_new_noselect));
                starThree.setBackground(getResources().getDrawable(R.drawable.star_new_noselect));
                starFour.setBackground(getResources().getDrawable(R.drawable.star_new_noselect));
                starFive.setBackground(getResources().getDrawable(R.drawable.star_new_noselect));
                break;
            case 2:
                starOne.setBackground(getResources().getDrawable(R.drawable.star_new));
                starTwo.setBackground(getResources().getDrawable(R.drawable.star_new));
                starThree.setBackground(getResources().getDrawable(R.drawable.star_new_noselect));
                starFour.setBackground(getResources().getDrawable(R.drawable.star_new_noselect));
                starFive.setBackground(getResources().getDrawable(R.drawable.star_new_noselect));
                break;
            case 3:
                starOne.setBackground(getResources().getDrawable(R.drawable.star_new));
                starTwo.setBackground(getResources().getDrawable(R.drawable.star_new));
                starThree.setBackground(getResources().getDrawable(R.drawable.star_new));
                starFour.setBackground(getResources().getDrawable(R.drawable.star_new_noselect));
                starFive.setBackground(getResources().getDrawable(R.drawable.star_new_noselect));
                break;
            case 4:
                starOne.setBackground(getResources().getDrawable(R.drawable.star_new));
                starTwo.setBackground(getResources().getDrawable(R.drawable.star_new));
                starThree.setBackground(getResources().getDrawable(R.drawable.star_new));
                starFour.setBackground(getResources().getDrawable(R.drawable.star_new));
                starFive.setBackground(getResources().getDrawable(R.drawable.star_new_noselect));
                break;
            case 5:
                starOne.setBackground(getResources().getDrawable(R.drawable.star_new));
                starTwo.setBackground(getResources().getDrawable(R.drawable.star_new));
                starThree.setBackground(getResources().getDrawable(R.drawable.star_new));
                starFour.setBackground(getResources().getDrawable(R.drawable.star_new));
                starFive.setBackground(getResources().getDrawable(R.drawable.star_new));
                break;
            case 0:
                starOne.setBackground(getResources().getDrawable(R.drawable.star_new_noselect));
                starTwo.setBackground(getResources().getDrawable(R.drawable.star_new_noselect));
                starThree.setBackground(getResources().getDrawable(R.drawable.star_new_noselect));
                starFour.setBackground(getResources().getDrawable(R.drawable.star_new_noselect));
                starFive.setBackground(getResources().getDrawable(R.drawable.star_new_noselect));
                break;
        }
        rmsDetailNameTv = (TextView) findViewById(R.id.rms_detail_name_tv);
        rmsDetailNameTv.setText(shopListBean.getName());
        titleIv = (ImageView) findViewById(R.id.title_iv);
        rmsNameTv = (TextView) findViewById(R.id.rms_name_tv);
        // Starts invisible; onScroll fades it in together with the title images.
        rmsNameTv.setAlpha(0);
        parentView = (NestedScrollParentRmsView) findViewById(R.id.parent_view);
        parentView.setScrollListener(this);
        dineInPickLayout = (RelativeLayout) findViewById(R.id.dine_in_pick_layout);
        dineInTv = (TextView) findViewById(R.id.dine_in_tv);
        pickUpTv = (TextView) findViewById(R.id.pick_up_tv);
        checkOutTv = (TextView) findViewById(R.id.check_out_tv);
        shopSumPriceTv = (TextView) findViewById(R.id.shop_sum_price_tv);
        shopCountTv = (TextView) findViewById(R.id.shop_count_tv);
        shopTotalLayout = (RelativeLayout) findViewById(R.id.shop_total_layout);
        backIv = (ImageView) findViewById(R.id.back_iv);
        profileIv = (ImageView) findViewById(R.id.profile_iv);
        storeNameTv = (TextView) findViewById(R.id.store_name_tv);
        tableNumberTv = (TextView) findViewById(R.id.table_number_tv);
        // Shows whatever table number TableConstant currently holds; shopInfoHandler overwrites it
        // when the shop reply arrives.
        tableNumberTv.setText(TableConstant.getTableno());
        // Both the dialog indicator and loadingLayout are needed before the first showLoading call
        // in onCreate.
        loadingDialog = new LoadingIndicator(this);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
        shopLeftLayout = (RelativeLayout) findViewById(R.id.shop_left_layout);
        mainIv = (ImageView) findViewById(R.id.main_iv);
        titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
        // The title image and its shadow are 83dp plus the status bar height, the main image is
        // 128dp plus the status bar height, and the title row is pushed down by the status bar
        // height. The status bar is set up by StatusBarUtils in onCreate.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleIv.getLayoutParams();
        params.height = (int) (ScreenUtils.dp2px(OrderFoodNewMainActivity.this, 83.0F) + ScreenUtils.getStatusBarHeight(OrderFoodNewMainActivity.this));
        titleIv.setLayoutParams(params);
        // The same params object is set on both views, so they share one height.
        titleShadowIv.setLayoutParams(params);
        RelativeLayout.LayoutParams params0 = (RelativeLayout.LayoutParams) mainIv.getLayoutParams();
        params0.height = (int) (ScreenUtils.dp2px(OrderFoodNewMainActivity.this, 128.0F) + ScreenUtils.getStatusBarHeight(OrderFoodNewMainActivity.this));
        mainIv.setLayoutParams(params0);
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
        params1.topMargin = ScreenUtils.getStatusBarHeight(OrderFoodNewMainActivity.this);
        titleLayout.setLayoutParams(params1);
        storeLabelRecycler = (RecyclerView) findViewById(R.id.store_label_recyclerview);
        storeFoodRecycler = (RecyclerView) findViewById(R.id.store_food_recyclerview);
        goodsAdapter = new GoodsAdapter(this);
        goodsAdapter.setListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        storeFoodRecycler.setLayoutManager(linearLayoutManager);
        storeFoodRecycler.setAdapter(goodsAdapter);
        storeIv = (ImageView) findViewById(R.id.store_iv);
        // imageOptions rounds corners by 6dp; options0 below uses the same settings with a 0dp
        // radius.
        imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.ARGB_8888).displayer(new RoundedBitmapDisplayer((int) ScreenUtils.dp2px(this, 6.0F))).build();
        addShopFootIv = (ImageView) findViewById(R.id.add_shop_foot_iv);
        storeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        DisplayImageOptions options0 = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new RoundedBitmapDisplayer((int) ScreenUtils.dp2px(this, 0.0F))).build();
        // The same shop image is loaded twice: with Glide into the fading title and with
        // ImageLoader into the main header image.
        Glide.with(this).load(shopListBean.getImage()).into(titleIv);
        ImageLoader.getInstance().displayImage(shopListBean.getImage(), mainIv, options0);
        rmsNameTv.setText(shopListBean.getName());
        // Which text is visible shows the mode: dineInTv visible means isPickUp is false. The
        // layout flips the mode, and tapping either text switches to the other one; all three
        // paths keep the visibility and the flag in step.
        dineInPickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPickUp) {
                    dineInTv.setVisibility(View.VISIBLE);
                    pickUpTv.setVisibility(View.GONE);
                    isPickUp = false;
                } else {
                    dineInTv.setVisibility(View.GONE);
                    pickUpTv.setVisibility(View.VISIBLE);
                    isPickUp = true;
                }
            }
        });
        dineInTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dineInTv.setVisibility(View.GONE);
                pickUpTv.setVisibility(View.VISIBLE);
                isPickUp = true;
            }
        });
        pickUpTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dineInTv.setVisibility(View.VISIBLE);
                pickUpTv.setVisibility(View.GONE);
                isPickUp = false;
            }
        });
    }

    /**
     * Runs on the main thread for an IdNameInfo event and does the same reset and reload as
     * onNewIntent. merchantId and restaurantId are still null if shopInfoHandler has not yet
     * stored them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFlashEvent(IdNameInfo event) {
        selectedList.clear();
        goodsList.clear();
        sumPrice = 0;
        totalCount = 0;
        goodsCount = 1;
        shopTotalLayout.setVisibility(View.GONE);
        showLoading();
        new QueryPairTask(this, shopHandler, merchantId, restaurantId).start();
    }

    // 获取店铺商品列表
    private Handler shopHandler = new Handler() {
        // Message what 1 carries the menu JSON as its obj; any other value only clears the loading
        // state.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideLoading();
            switch (msg.what) {
                case 1:
                    Gson gson = new Gson();
                    shopTotalBean = gson.fromJson(msg.obj.toString(), new TypeToken<FoodShopTotalBean>() {
                    }.getType());
                    // Tax comes in as a percent and is kept as a fraction, for example 8 becomes
                    // 0.08. Each message is parsed fresh, so the division never applies twice to
                    // the same bean.
                    double tax = shopTotalBean.getShop().getTax() / 100.0;
                    shopTotalBean.getShop().setTax(tax);
                    storeNameTv.setText(shopTotalBean.getShop().getName());
                    Glide.with(OrderFoodNewMainActivity.this)
                            .load(shopTotalBean.getShop().getLogo())
                            .asBitmap()
                            .placeholder(R.drawable.p_logo_product)
                            .error(R.drawable.p_logo_product)
                            .transform(new BitmapTransformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(OrderFoodNewMainActivity.this), new RoundedCornersTransform(OrderFoodNewMainActivity.this, 7)})
                            .into(storeIv);
                    // A new category adapter is made for each load, since the category list itself
                    // is replaced.
                    categoryAdapter = new CategoryAdapter(OrderFoodNewMainActivity.this, shopTotalBean.getCategory());
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(OrderFoodNewMainActivity.this);
                    linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    storeLabelRecycler.setLayoutManager(linearLayoutManager);
                    storeLabelRecycler.setAdapter(categoryAdapter);
                    categoryAdapter.setListener(OrderFoodNewMainActivity.this);
                    goodsList.clear();
                    // Copies each category's cid into its goods and then appends them in order.
                    // The scroll sync and onCategorySelected find categories only through this
                    // stamped cid.
                    for (int i = 0; i < shopTotalBean.getCategory().size(); i++) {
                        for (int j = 0; j < shopTotalBean.getCategory().get(i).getGoods().size(); j++) {
                            shopTotalBean.getCategory().get(i).getGoods().get(j).setCid(shopTotalBean.getCategory().get(i).getCid());
                        }
                        goodsList.addAll(shopTotalBean.getCategory().get(i).getGoods());
                    }
                    // The top offset grows with the item count, at 44dp plus 127dp per good; for
                    // example, 10 goods give 1314dp before the conversion to pixels.
                    parentView.setTopOffset((int) ScreenUtils.dp2px(OrderFoodNewMainActivity.this, 44 + goodsList.size() * 127));
                    goodsAdapter.setGoods(goodsList);
                    break;
            }
        }
    };

    private LinearLayout loadingLayout;

    /**
     * Blocks touches on loadingLayout while the indicator is shown; hideLoading undoes both steps.
     */
    public void showLoading() {
        loading = true;
        loadingDialog.show();
        loadingLayout.setClickable(true);
    }

    public void hideLoading() {
        loading = false;
        loadingDialog.hide();
        loadingLayout.setClickable(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so this activity stops receiving IdNameInfo
        // events once it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    //获取详细信息
    private Handler goodDetailHandler = new Handler() {
        // Message what 1 carries a JSONObject whose "data" field holds the good's details. The
        // parsed bean is kept in foodDetailBean because the confirm button and onSelectionChanged
        // read that field, not the dialog's argument.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideLoading();
            switch (msg.what) {
                case 1:
                    // Skips opening a dialog on an activity that is already finishing.
                    if (isFinishing()) break;
                    JSONObject jo = (JSONObject) msg.obj;
                    Gson gson = new Gson();
                    foodDetailBean = gson.fromJson(jo.optString("data"), new TypeToken<FoodGoodDetailBean>() {
                    }.getType());
                    showGoodDetail(foodDetailBean);
                    break;
            }
        }
    };
    /**
     * Receives the FetchLimitTask result started in loginSuccess and ignores it.
     */
    private Handler emptyHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    // 获取店铺详细信息
    private Handler shopInfoHandler = new Handler() {
        // On what 1, reads the shop's "data" object for city, ready time, location and table ids.
        // It stores the ids in TableConstant, reads the restaurant and merchant ids back, and
        // starts the menu request, leaving loading visible for shopHandler to clear.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:


                    JSONObject jo = ((JSONObject) msg.obj).optJSONObject("data");
                    city = jo.optString("city");
                    addressTv.setText(city);
                    readyTv.setText("Ready in " + jo.optString("ready_in") + "min");
                    latitude = jo.optJSONObject("location").optString("latitude");
                    longitude = jo.optJSONObject("location").optString("longitude");
                    // The table number and ids are kept in TableConstant rather than only in
                    // fields, and the UI reads the table number back from there.
                    TableConstant.setTableno(jo.optString("tableno"));
                    tableNumberTv.setText(TableConstant.getTableno());
                    TableConstant.setResttableid(jo.optString("resttableid"));
                    TableConstant.setRestaurantid(jo.optString("shop_id"));
                    TableConstant.setMerchantid(jo.optString("merchant_id"));
                    restaurantId = TableConstant.getRestaurantid();
                    merchantId = TableConstant.getMerchantid();
                    new QueryPairTask(OrderFoodNewMainActivity.this, shopHandler, merchantId, restaurantId).start();
                    break;
                // On any other reply the menu is never requested, so loading is cleared here
                // instead.
                default:
                    hideLoading();
                    break;
            }
        }
    };

    /**
     * Scrolls the goods list so that the first good carrying the chosen category's cid sits at the
     * top. Example: if category B's first good is at index 3, row 3 is aligned with offset 0. A
     * category with no goods causes no scroll.
     */
    @Override
    public void onCategorySelected(int position) {
        String id = shopTotalBean.getCategory().get(position).getCid();
        for (int i = 0; i < goodsList.size(); i++) {
            if (id.equals(goodsList.get(i).getCid())) {
                ((LinearLayoutManager) storeFoodRecycler.getLayoutManager()).scrollToPositionWithOffset(i, 0);
                break;
            }
        }
    }

    private void showShopCartDialog() {
        shopCartDialog = new Dialog(this, R.style.DialogTheme);
        View view = View.inflate(this, R.layout.dialog_food_shop, null);
        TextView dialogShopCount = (TextView) view.findViewById(R.id.dialog_shop_count_tv);
        // Starts from the totals last computed by updateCartTotals; onCartChanged updates these
        // two texts after later edits.
        dialogShopCount.setText(totalCount + "");
        TextView dialogShopPrice = (TextView) view.findViewById(R.id.dialog_shop_price_tv);
        dialogShopPrice.setText("$" + sumPrice);

        RecyclerView shopDialogList = (RecyclerView) view.findViewById(R.id.shop_dialog_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        shopDialogList.setLayoutManager(linearLayoutManager);
        // The adapter receives selectedList itself, so edits in the dialog change the cart
        // directly and are reported through onCartChanged.
        FoodShopAdapter adapter = new FoodShopAdapter(this, selectedList);
        shopDialogList.setAdapter(adapter);
        adapter.setListener(this);
        shopCartDialog.setContentView(view);

        shopCartDialog.findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shopCartDialog.dismiss();
            }
        });
        // Sends the same extras as the cart bar's checkout button, then closes the dialog.
        shopCartDialog.findViewById(R.id.dialog_check_out_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrderFoodNewMainActivity.this, ConfirmOrderActivity.class);
                intent.putExtra("list", selectedList);
                intent.putExtra("sumprice", sumPrice);
                intent.putExtra("tax", shopTotalBean.getShop().getTax());
                intent.putExtra("table", "00");
                intent.putExtra("type", isPickUp);
                intent.putExtra("name", shopTotalBean.getShop().getName());
                intent.putExtra("from", 1);
                startActivity(intent);
                shopCartDialog.dismiss();
            }
        });
        // Shown as a full-width sheet anchored to the bottom of the screen.
        Window window = shopCartDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.main_menu_animStyle);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        shopCartDialog.show();
    }

    /**
     * Builds a new detail sheet for one good. The quantity and take-away state live in fields that
     * are reset here, and attributeAdapter is replaced so that confirm and refreshCartBar see this
     * dialog's choices.
     */
    private void showGoodDetail(final FoodGoodDetailBean bean) {
        takeAway = false;
        goodsCount = 1;
        foodDetailDialog = new Dialog(this, R.style.DialogTheme);
        View view = View.inflate(this, R.layout.activity_order_food_select_detail, null);
        ImageView foodIv = (ImageView) view.findViewById(R.id.food_iv);
        Glide.with(OrderFoodNewMainActivity.this)
                .load(bean.getImage())
                .asBitmap()
                .placeholder(R.drawable.p_logo_product)
                .error(R.drawable.p_logo_product)
                .transform(new BitmapTransformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(this), new RoundedCornersTransform(this, 7)})
                .into(foodIv);
        TextView foodNameTv = (TextView) view.findViewById(R.id.food_name_tv);
        foodNameTv.setText(bean.getName());
        TextView foodDescTv = (TextView) view.findViewById(R.id.food_desc_tv);
        foodDescTv.setText(bean.getDesc());
        TextView goodPriceTv = (TextView) view.findViewById(R.id.good_price_tv);
        goodPriceTv.setText("$" + bean.getPrice());
        final TextView takeAwayTv = (TextView) view.findViewById(R.id.take_away_tv);
        takeAwayTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag and restyles the button to match: white text on the selected
                // background when true, #343434 text on the unselected background when false.
                takeAway = !takeAway;
                if (takeAway) {
                    takeAwayTv.setTextColor(Color.parseColor("#ffffff"));
                    takeAwayTv.setBackground(getResources().getDrawable(R.drawable.goods_detail_select_bgc));
                } else {
                    takeAwayTv.setTextColor(Color.parseColor("#343434"));
                    takeAwayTv.setBackground(getResources().getDrawable(R.drawable.goods_detail_no_select_bgc));
                }
            }
        });
        final TextView goodsCountTv = (TextView) view.findViewById(R.id.goods_count_tv);
        ImageView reduceIv = (ImageView) view.findViewById(R.id.reduce_iv);
        reduceIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at 1, so the quantity never reaches zero.
                if (goodsCount > 1) {
                    goodsCount = goodsCount - 1;
                    goodsCountTv.setText(goodsCount + "");
                }
            }
        });
        ImageView addIv = (ImageView) view.findViewById(R.id.add_iv);
        addIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at 99.
                if (goodsCount < 99) {
                    goodsCount = goodsCount + 1;
                    goodsCountTv.setText(goodsCount + "");
                }
            }
        });
        RecyclerView detailList = (RecyclerView) view.findViewById(R.id.goods_detail_recyclerview);
        attributeAdapter = new FoodAttributeAdapter(this, bean.getAttribute());
        detailList.setLayoutManager(new LinearLayoutManager(this));
        detailList.setAdapter(attributeAdapter);
        // Selection changes call onSelectionChanged, which reprices the text in this dialog.
        attributeAdapter.setSelectionListener(this);

        foodDetailDialog.setContentView(view);
        foodDetailDialog.findViewById(R.id.close_dialog_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                foodDetailDialog.dismiss();
            }
        });
        foodDetailDialog.findViewById(R.id.confirm_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a cart line from foodDetailBean, flattening every selected value across
                // all attribute groups into one list of price entries.
                if (attributeAdapter != null) {
                    Map<String, List<FoodValueBean>> map = attributeAdapter.getSelectedValues();
                    FoodShopShowBean shopItem = new FoodShopShowBean();
                    shopItem.setImage(foodDetailBean.getImage());
                    shopItem.setName(foodDetailBean.getName());
                    shopItem.setBasePrice(Double.parseDouble(foodDetailBean.getPrice()));
                    shopItem.setGood_id(foodDetailBean.getGood_id());
                    shopItem.setTakeAway(takeAway);
                    List<FoodShopShowBean.FoodPriceBean> list = new ArrayList<FoodShopShowBean.FoodPriceBean>();
                    // Walks the attribute adapter's map in its iteration order, so the order of
                    // the entry list follows the map.
                    Iterator iterator = map.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry entry = (Map.Entry) iterator.next();
                        List<FoodValueBean> listMap = (List<FoodValueBean>) entry.getValue();
                        for (int j = 0; j < listMap.size(); j++) {
                            FoodShopShowBean.FoodPriceBean bean = new FoodShopShowBean.FoodPriceBean();
                            bean.setPrice(listMap.get(j).getPrice());
                            bean.setTitle(listMap.get(j).getName());
                            bean.setType(listMap.get(j).getType());
                            bean.setValue(listMap.get(j).getText());
                            list.add(bean);
                        }
                    }
                    shopItem.setFoodPriceBean(list);
                    boolean equal = false;
                    for (int i = 0; i < selectedList.size(); i++) {
                        // A line matches when the good id, the entry list and the take-away flag
                        // are all equal. The lists are compared with List.equals, which compares
                        // elements in order. The loop does not break, so every matching line gets
                        // goodsCount added.
                        if (selectedList.get(i).getGood_id().equals(shopItem.getGood_id()) && selectedList.get(i).getFoodPriceBean().equals(shopItem.getFoodPriceBean()) && selectedList.get(i).isTakeAway() == shopItem.isTakeAway()) {
                            equal = true;
                            int count = selectedList.get(i).getCount();
                            selectedList.get(i).setCount(count + goodsCount);
                        }
                    }
                    // With no match the quantity becomes a new line.
                    if (!equal) {
                        shopItem.setCount(goodsCount);
                        selectedList.add(shopItem);
                    }
                    // Raises the per-good count shown in the goods list by the same quantity, for
                    // every entry with this good id.
                    for (int i = 0; i < goodsList.size(); i++) {
                        if (goodsList.get(i).getGood_id().equals(foodDetailBean.getGood_id())) {
                            int count = goodsList.get(i).getCount();
                            goodsList.get(i).setCount(count + goodsCount);
                            goodsAdapter.notifyDataSetChanged();
                        }
                    }
                    // Recomputes the totals and shows the cart bar before the sheet closes.
                    refreshCartBar();
                    foodDetailDialog.dismiss();
                }
            }
        });
        Window window = foodDetailDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.main_menu_animStyle);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        foodDetailDialog.show();
    }

    private void initData() {

    }

    /**
     * When hasAddressBook reports true, the details are loaded right away. Otherwise the good is
     * remembered and loginPendingCart is cleared, so loginSuccess will load it after login.
     */
    @Override
    public void onGoodsClick(FoodGoodsBean bean) {
        if (LoginManager2.getInstance().hasAddressBook(OrderFoodNewMainActivity.this)) {
            showLoading();
            new LoadOrderTask(this, goodDetailHandler, bean.getGood_id()).start();
        } else {
            loginPendingCart = false;
            selectedGood = bean;
            LoginManager2.getInstance().startLogin(OrderFoodNewMainActivity.this, this);
        }
    }

    /**
     * Reprices the open sheet as the base price plus every selected value's price. Example: base
     * 10.5 with options 1.0 and 0.5 shows "$12.0". Other open dialogs are not touched.
     */
    @Override
    public void onSelectionChanged(Map<String, List<FoodValueBean>> map) {
        if (foodDetailDialog != null) {
            TextView goodsPriceTv = (TextView) foodDetailDialog.findViewById(R.id.good_price_tv);
            double currentPrice = Double.parseDouble(foodDetailBean.getPrice());
            Iterator iterator = map.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                List<FoodValueBean> list = (List<FoodValueBean>) entry.getValue();
                for (int j = 0; j < list.size(); j++) {
                    currentPrice = currentPrice + list.get(j).getPrice();
                }
            }
            goodsPriceTv.setText("$" + currentPrice);
        }
    }

    /**
     * The bar is hidden while attributeAdapter is still null, which means no detail sheet has been
     * opened yet, or while the cart is empty.
     */
    private void refreshCartBar() {
        if (attributeAdapter == null || selectedList.size() <= 0) {
            shopTotalLayout.setVisibility(View.GONE);
            return;
        }
        shopTotalLayout.setVisibility(View.VISIBLE);
        updateCartTotals();
    }

    /**
     * Each line costs the base price plus its option prices, multiplied by its count, and the line
     * costs are summed with DecimalUtils.add4. Example: base 10 with a 2 option at count 3 gives
     * 36; adding base 5 at count 1 makes sumPrice 41 and totalCount 4.
     */
    private void updateCartTotals() {
        totalCount = 0;
        sumPrice = 0;
        for (int i = 0; i < selectedList.size(); i++) {
            totalCount = totalCount + selectedList.get(i).getCount();
            double price = 0;
            for (int j = 0; j < selectedList.get(i).getFoodPriceBean().size(); j++) {
                price = price + selectedList.get(i).getFoodPriceBean().get(j).getPrice();
            }
            price = (price + selectedList.get(i).getBasePrice()) * selectedList.get(i).getCount();
            sumPrice = DecimalUtils.add4(sumPrice, price);
        }
        // The bar badge caps its display at 99; the cart dialog shows the real count.
        shopCountTv.setText((totalCount >= 99 ? 99 : totalCount) + "");
        shopSumPriceTv.setText("$" + sumPrice);
    }

    /**
     * Called after the cart dialog edits selectedList. Per-good counts are zeroed, then rebuilt by
     * summing every cart line with the same good id. Example: good X in two lines with counts 2
     * and 1 shows 3.
     */
    @Override
    public void onCartChanged() {
        for (int i = 0; i < goodsList.size(); i++) {
            goodsList.get(i).setCount(0);
        }
        // When the last line is removed, the cart dialog closes and the bar hides.
        if (selectedList.size() == 0) {
            shopCartDialog.dismiss();
            shopTotalLayout.setVisibility(View.GONE);
        } else {
            for (int i = 0; i < goodsList.size(); i++) {
                for (int j = 0; j < selectedList.size(); j++) {
                    if (goodsList.get(i).getGood_id().equals(selectedList.get(j).getGood_id())) {
                        goodsList.get(i).setCount(goodsList.get(i).getCount() + selectedList.get(j).getCount());
                    }
                }
            }
            updateCartTotals();
            // The dialog's own price and count texts are refreshed here, because the dialog only
            // set them when it was built.
            TextView priceTv = (TextView) shopCartDialog.findViewById(R.id.dialog_shop_price_tv);
            priceTv.setText("$" + sumPrice);
            TextView countTv = (TextView) shopCartDialog.findViewById(R.id.dialog_shop_count_tv);
            countTv.setText(totalCount + "");
            shopCountTv.setText((totalCount >= 99 ? 99 : totalCount) + "");
        }
        // Runs on both paths, so the goods list redraws with the rebuilt counts.
        goodsAdapter.notifyDataSetChanged();
    }

    @Override
    public void loginSuccess(boolean isLogin) {
        // After login, posts an IdNameValue event and starts FetchLimitTask, whose reply goes to
        // emptyHandler. Then, when the login came from tapping a good, it loads that good's
        // details. The isLogin argument is not read.
        EventBus.getDefault().post(new IdNameValue());
        FetchLimitTask feetchLimitTask = new FetchLimitTask(this, emptyHandler);
        feetchLimitTask.start();
        if (!loginPendingCart) {
            if (selectedGood != null) {
                showLoading();
                new LoadOrderTask(this, goodDetailHandler, selectedGood.getGood_id()).start();
            }
        }
    }

    @Override
    public void onScroll(int yDistance) {
        // The two 255 factors cancel, so alpha is yDistance divided by (53dp in pixels +
        // headerHeight), with that divisor cut to an int. Example: 159px + 717px = 876, so a
        // scroll of 438 gives 0.5.
        float alpha = yDistance / 255.0f * (255.0f / (int) (ScreenUtils.dp2px(this, 53.0F) + headerHeight));
        // Values under 0.1 snap to fully transparent.
        if (alpha < 0.1) {
            alpha = 0;
        }
        System.out.println("---------------------ddddddddddd>>>>>>>>  "+alpha);
        rmsNameTv.setAlpha(alpha);
        titleIv.setAlpha(alpha);
        titleShadowIv.setAlpha(alpha);
    }

    /**
     * Adds one tag view to the flow layout, showing the trimmed text up to its last colon.
     * Example: " Wifi:yes " shows "Wifi", and text with no colon is shown whole. The tag is drawn
     * on one line and ends in an ellipsis when it is too long.
     */
    private void addTagView(String s, boolean isLast, FlowGroupView view) {
        TextView textView = new TextView(OrderFoodNewMainActivity.this);
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 20, 10);
        textView.setLayoutParams(params);
        textView.setTextColor(Color.parseColor("#666666"));
        if (s.trim().contains(":")) {
            textView.setText(s.trim().substring(0, s.trim().lastIndexOf(":")));
        } else {
            textView.setText(s.trim());
        }
        textView.setTextSize(11.33f);
        textView.setPadding(10, 2, 10, 2);
        textView.setBackground(getResources().getDrawable(R.drawable.food_yelp_bgc));
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setCompoundDrawablePadding(10);
        view.addView(textView);
        view.requestLayout();
    }
}
