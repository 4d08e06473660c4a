/*
 * Shows one mall product and lets the user add it to the cart or buy it now. onCreate reads the
 * goods id and source, then loadProductDetail posts a GETECOMMERCEDETAIL request on a background
 * thread. The HTTP callbacks store the parsed response in productInfoResponse and report back to
 * mainHandler with integer message codes, so views change only on the main thread. bindProductData
 * fills the page from that response, and parseItems has already turned the item JSON into option
 * groups that the selection screen and onActivityResult use. Cart adds post ADDSHOPPINGCARTNEW,
 * and loadShopCart then refreshes the toolbar badge. Three extra handlers run the flash countdown,
 * the result dialogs and the rotating "flash" bubble, and onDestroy stops each of them.
 */
package com.mirilia.views.activity.mall;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.callback.HttpCallback;
import com.mirilia.database.MallDbUtil;
import com.mirilia.holder.IdNameValue;
import com.mirilia.handler.ActivityWeakHandler;
import com.mirilia.model.base.BaseRequestBean;
import com.mirilia.model.base.BaseResponseBean;
import com.mirilia.model.mall.AddShopCardReqBean;
import com.mirilia.model.mall.AddShopCardResBean;
import com.mirilia.model.mall.FlashBean;
import com.mirilia.model.mall.GetShopCartReqBean;
import com.mirilia.model.mall.GetShopCartResBean;
import com.mirilia.model.mall.ProductInfoRequestBean;
import com.mirilia.model.mall.ProductInfoResponseBean;
import com.mirilia.model.mall.ProductSelectBean;
import com.mirilia.model.mall.SelectLabelBean;
import com.mirilia.model.mall.SerializableMap;
import com.mirilia.model.mall.ShopCartBean;
import com.mirilia.api.HttpClient2;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.utils.AnalyticsLogger;
import com.mirilia.utils.ThreadUtils;
import com.mirilia.utils.TimestampHolder;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.DateUtils;
import com.mirilia.utils.text.DecimalUtils;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.custom_views.ImageCycleView;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.activity.LoginCallback;
import com.mirilia.views.activity.LoginManager2;
import com.mirilia.views.activity.paylater.PaylaterDetailActivity;
import com.mirilia.views.adapters.mall.ProductListAdapter;
import com.mirilia.views.common.util.DialogFactory;
import com.mirilia.views.custom_views.MyOnTouchScrollView;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for every bottom button and toolbar area, as the login callback
 * that resumes a pending cart visit, and as the scroll listener that fades the toolbar in. Most
 * methods read productInfoResponse, so they must not run before the detail request has succeeded.
 */
public class ProductDetailActivity extends MangerActivity implements View.OnClickListener, LoginCallback, MyOnTouchScrollView.ScrollPositionListener {

    private static final String TAG = ProductDetailActivity.class.getSimpleName();
    private static final int DIALOG_LOADING = 0x01;
    private static final int DIALOG_FAILED = 0x01;
    /**
     * Message code that tells dialogHandler to close the current result dialog. Each result dialog
     * queues it 2000 ms after showing. It is negative so it cannot clash with codes 0 to 3, which
     * pick the dialog type.
     */
    private static final int NO_ITEM_DIALOG = -0x01;
    /**
     * Extra key written by start5 and read back in onCreate; SOURCE_KEY below follows the same
     * path.
     */
    private static final String GOODS_ID_KEY = "goodsId";
    private static final String SOURCE_KEY = "source";

    private String goodsId;//商品ID
    private String source;//源
    /**
     * Set to "shopCart" when the cart icon is tapped while logged out; loginSuccess reads it,
     * clears it and then opens the cart.
     */
    private String pendingAction = "";//未完成的动作
    /**
     * currency is copied into every ShopCartBean, while showCurrency is the prefix put in front of
     * every price shown on this page.
     */
    private String currency;//货币符号
    private String showCurrency; // 展示货币符号
    private String actPriceText;//商品价格文本
    private String mainPic;//主图片链接
    /**
     * Raw ps_eachprice string from the last item entry parseItems reads; bindProductData cleans it
     * with StringUtils before showing it.
     */
    private String eachPrice;//每种每个商品价格
    /**
     * One JSON string per entry of the items object, taken after empty ps_stock arrays have been
     * replaced; passed to the selection screen.
     */
    private ArrayList<String> itemsJsonList;
    private List<String> pictureList;//图片链接集合

    private BaseResponseBean<ProductInfoResponseBean> productInfoResponse;//商品详情响应实体
    private BaseResponseBean<AddShopCardResBean> addCartResponse;//添加至购物车响应实体
    /**
     * Copied from is_member in bindProductData. It chooses the bottom bar (0 ordinary, 1/2 buy
     * now, 3 paylater, 4/5 flash sale) and decides whether a returned selection goes to the cart
     * or to checkout.
     */
    private int memberType = 0;//商品类型
    /**
     * 0 means no logged-in address book; onResume then skips the cart refresh.
     */
    private int userId;//用户ID

    private TextView titleText, subTitleText, courierFeesText, selectItemsText, monthlySalesText, storeNameText;
    private RelativeLayout storeLayout, logisticsLayout;
    private TextView logisticsText;
    private RelativeLayout selectLayout, parametersLayout, labelCheckLayout;
    private LinearLayout submitLayout, ordinarySubmitLayout;
    private LinearLayout paylaterSubmitLayout, ordinaryBuyNowButton;
    private TextView submitText;
    private LinearLayout ordinaryAddShopButton, paylaterBuyNowButton;
    private ImageView paylaterIcon;//paylater提示
    private View dividerView, networkErrorLayout, unusedView;//分割线，网络错误Layout
    private MyOnTouchScrollView scrollView;//滚动布局，灵敏度较高
    private com.mirilia.views.common.dialog2.LoadingDialog2 loadingDialog;//加载提示弹窗
    private LinearLayout loadingLayout;//加载中布局
    private LinearLayout toolbar, toolbarLeftLayout;//标题栏，标题左标层
    private RelativeLayout toolbarRightLayout;//标题栏，标题右标层
    private ImageView toolbarCartIcon;//标题栏购物车图标
    private TextView cartCountText, eachPriceText;//标题栏购物车数量，规格单价
    /**
     * buyNum is raised only while it is below stock and lowered only while it is above 1; maxStock
     * is overwritten by the "ProductStock" value that the selection screen returns.
     */
    private int buyNum = 1, maxStock = 99;//购买数量，最大库存
    /**
     * hasItems is true only when the items string parses as a JSON object and yields at least one
     * option group. isAddToCart records which button opened the selection screen, so
     * onActivityResult knows whether to add to the cart or check out.
     */
    private boolean hasItems = false, isAddToCart = true;//是否有子目，是否添加至购物车
    /**
     * Text of the form "please select …" that lists the option titles still missing; rebuilt by
     * bindProductData and updateSelectedLabels.
     */
    private String unselectedText = "";
    private ShopCartBean selectedCartBean;//选中的购物车商品
    /**
     * Maps an option group title to the chosen label. Results from the selection screen are merged
     * in, and the map is sent back to that screen so earlier choices stay selected.
     */
    private Map<String, SelectLabelBean> selectedLabels = new HashMap<>();//选择子目标签集合
    /**
     * Stock from the ps_stock of the last item entry parsed; 0 makes the direct buy and add
     * buttons show result dialog 3 instead of proceeding.
     */
    private int stock = 0;//库存
    private ImageView flashSaleImage;//闪购图标

    private RelativeLayout bubbleLayout;//气泡Layout
    private ImageView profileImage, networkErrorIcon;//气泡头像，网络错误图标
    private TextView payText2, payText, payText3, flashDayText;//Paylater标题,标题,标题
    private LinearLayout newDemoLayout, onlyNewYorkLayout;//示范Layout,地区限制Layout
    private RelativeLayout flashSaleLayout;//闪购商品Layout
    private TextView onlyNewYorkText, startEndText, flashDaysText, flashHoursText, flashMinutesText, flashSecondsText, contentText, goodsFlagText;
    //地区限制提示，开始/结束文本，倒计时的天、时、分、秒，气泡内容，商品标签

    private List<String> unusedList = new ArrayList<>();
    private AnimatorSet bubbleAnimator;//弹出气泡动画
    private CountDownTimer countDownTimer;//倒计时器
    /**
     * Becomes true once the server confirms an add; from then on a cart refresh (message 8) also
     * closes the loading dialog and the loading layout.
     */
    private boolean cartAdded = false;//是否已加入购物车
    /**
     * Index into the flash list for the next bubble; flashHandler wraps it back to 0 after the
     * last entry.
     */
    private int flashIndex = 0;
    private ImageCycleView banner;//轮播
    private ImageView storePhoto;//店铺图片
    private TextView numText, sellingPriceText, retailPriceText, retailPriceHeadText, integralLabelText, integralText, speedUpRefundsText, sevenDaysRefundText;//购买数量，现价，原价，原价标签，积分标签，积分，加速退款文本，七天退款文本
    private RecyclerView iconRecyclerView;//列表图片
    private ProductListAdapter iconAdapter;//列表图适配器
    boolean loading = false;//是否加载中

    private long unusedTime = 0;
    private TextView shippingLabelText;

    private String itemJson;
    /**
     * Static, so other classes can read these without holding this instance. parseItems rebuilds
     * all three each time details load. The two maps are keyed by the integer keys of the items
     * JSON object: one maps to that entry's label map, the other to its JSON text.
     */
    public static List<ProductSelectBean> selectItems;
    public static Map<Integer, HashMap<String, String>> productOptionsMap;
    public static Map<Integer, String> productOptionsJson;
    private AlertDialog alertDialog;
    /**
     * Last GETSHOPPINGCARTNEW response; message 8 reads the size of its gList for the badge.
     */
    private BaseResponseBean<GetShopCartResBean> getCartResponse;//获取购物车集合实体

    /**
     * goods_id = 商品id
     * source = 源
     */
    public static void start5(Context context, String goods_id, String source) {
        Intent intent = new Intent(context, ProductDetailActivity.class);
        if (!TextUtils.isEmpty(goods_id)) {
            Bundle bundle = new Bundle();
            bundle.putString(GOODS_ID_KEY, goods_id);
            bundle.putString(SOURCE_KEY, source);
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    //时间计时器
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = null;
            switch (msg.what) {
                case 2:
                    // Passing null removes every pending message and callback on this handler.
                    removeCallbacksAndMessages(null);
                    break;

                case 3:
                    bundle = msg.getData();
                    if (memberType == 4) {//已开始，显示结束时间
                        // Remaining time is converted to whole seconds first, e.g. 3_725_400 ms
                        // becomes 3725 s. When the sale has already started (type 4) the day
                        // fields are hidden, so a three-part format is used; otherwise a four-part
                        // format that includes days is used.
                        String[] time1 = StringUtils.formatHms(bundle.getLong("millisUntilFinished") / 1000);
                        flashHoursText.setText(time1[0] + "");
                        flashMinutesText.setText(time1[1] + "");
                        flashSecondsText.setText(time1[2] + "");
                    } else {
                        String[] time2 = StringUtils.formatDhms(bundle.getLong("millisUntilFinished") / 1000);
                        flashDaysText.setText(time2[0] + "");
                        flashHoursText.setText(time2[1] + "");
                        flashMinutesText.setText(time2[2] + "");
                        flashSecondsText.setText(time2[3] + "");
                    }
                    // Forces an immediate redraw of all four digit views after they change.
                    flashDaysText.invalidate();
                    flashHoursText.invalidate();
                    flashMinutesText.invalidate();
                    flashSecondsText.invalidate();
                    break;

                // Sent from the timer's onFinish, so the display shows all zeros instead of the
                // last tick.
                case 4:
                    flashDaysText.setText("00");
                    flashHoursText.setText("00");
                    flashMinutesText.setText("00");
                    flashSecondsText.setText("00");
                    flashDaysText.invalidate();
                    flashHoursText.invalidate();
                    flashMinutesText.invalidate();
                    flashSecondsText.invalidate();
                    // Once the digits are zeroed, code 2 drops any messages still queued so
                    // nothing can overwrite them.
                    this.sendEmptyMessage(2);
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * 主线程handler
     */
    private ActivityWeakHandler mainHandler = new ActivityWeakHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    hideLoading();//隐藏加载提示
                    networkErrorLayout.setVisibility(View.VISIBLE);//显示网络错误
                    break;

                case 1:
                    // Views are bound first, and the bubble rotation starts 2000 ms later through
                    // flashHandler, which reads the same response.
                    bindProductData();//绑定商品数据
                    flashHandler.sendEmptyMessageDelayed(1, 2000);

                    hideLoading();
                    break;

                case 5:
                    // Marks the add as done so the refresh started here (message 8) will close the
                    // loading dialog; then the success dialog (type 1) is shown.
                    cartAdded = true;
                    loadShopCart();//刷新购物车数量
                    dialogHandler.sendEmptyMessage(1);
                    break;

                case 6:
                    loadingDialog.dismiss();
                    // On a server rejection, the int returned by MallDbUtil.addToCart is sent
                    // straight to dialogHandler as the message code, so it decides which result
                    // dialog appears.
                    dialogHandler.sendEmptyMessage(MallDbUtil.getInstance(ProductDetailActivity.this).addToCart(selectedCartBean, buyNum));
                    break;

                case 7:
                    hideLoading();
                    dialogHandler.sendEmptyMessage(0);
                    break;

                case 8:
                    // Only after an add does the cart refresh close the loading UI; the refresh
                    // from onResume only updates the badge.
                    if (cartAdded) {
                        loadingDialog.dismiss();
                        hideLoading();
                    }
                    int count = getCartResponse.getCommand().getGETSHOPPINGCARTNEW().getgList().size();
                    showCartCount(count);
                    break;

                case 9:
                    hideLoading();
                    dialogHandler.sendEmptyMessage(3);
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * True when updateSelectedLabels found a label for every option group.
     */
    private boolean hasSelection = false;
    /**
     * Shows a DialogFactory result dialog whose type equals the message code (0 to 3), then queues
     * NO_ITEM_DIALOG so the dialog closes by itself after 2000 ms.
     */
    Handler dialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case NO_ITEM_DIALOG:
                    // Dismisses only a dialog that is still showing, then drops the reference so a
                    // later code starts a new one.
                    if (alertDialog != null && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                        alertDialog = null;
                    }
                    break;
                case 0:
                    alertDialog = null;
                    alertDialog = DialogFactory.createResultDialog(ProductDetailActivity.this, 0);
                    alertDialog.show();
                    dialogHandler.sendEmptyMessageDelayed(NO_ITEM_DIALOG, 2000);
                    break;
                case 1:
                    alertDialog = null;
                    alertDialog = DialogFactory.createResultDialog(ProductDetailActivity.this, 1);
                    // If show() throws, the exception is swallowed and no dismiss message is
                    // queued.
                    try {
                        alertDialog.show();
                        dialogHandler.sendEmptyMessageDelayed(NO_ITEM_DIALOG, 2000);
                    } catch (Exception e) {
                    }
                    break;
                case 2:
                    alertDialog = DialogFactory.createResultDialog(ProductDetailActivity.this, 2);
                    alertDialog.show();
                    dialogHandler.sendEmptyMessageDelayed(NO_ITEM_DIALOG, 2000);
                    break;
                case 3:
                    alertDialog = DialogFactory.createResultDialog(ProductDetailActivity.this, 3);
                    alertDialog.show();
                    dialogHandler.sendEmptyMessageDelayed(NO_ITEM_DIALOG, 2000);
                default:
                    break;
            }
        }
    };
    /**
     * A LinearLayoutManager that always refuses vertical scrolling.
     */
    LinearLayoutManager layoutManager = new LinearLayoutManager(this){
        @Override
        public boolean canScrollVertically() {
            return false;
        }
    };

    /**
     * 页面恢复时调用
     * 已登录时刷新购物车数量
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (userId != 0) {
            loadShopCart();
        }
    }

    /**
     * 页面继续生命周期的时候
     * 1.逻辑留空
     */
    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * 页面启动
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * 页面暂停
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 页面销毁
     */
    @Override
    protected void onDestroy() {
        // Stops everything that could still touch views after destruction: the bubble animation,
        // queued bubble messages, the countdown and queued countdown messages.
        super.onDestroy();

        bubbleAnimator.cancel();
        flashHandler.removeMessages(1);

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        timerHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 初始化页面级变量
     * 1.读取传来的商品id和源，并记录
     * 2.初始化页面布局
     * 3.然后初始化监听器
     * 4.然后初始化Banner
     * 5.然后加载商品详情
     *
     * @param savedInstanceState 内存释放前的数据保存
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mall_product_detail);

        // Uses the current uid from the application's address book document, or 0 when there is
        // none.
        userId = AppApplication.getInstance(this).getAddressBookDoc() != null ? AppApplication.getInstance(this).getAddressBookDoc().getCurrentUid() : 0;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            goodsId = extras.getString(GOODS_ID_KEY);
            source = extras.getString(SOURCE_KEY);
        }

        // The goods tap is logged with an empty id when none was passed.
        if (TextUtils.isEmpty(goodsId)) {
            AnalyticsLogger.logGoodsTap(this, "");
        } else {
            AnalyticsLogger.logGoodsTap(this, goodsId);
        }

        initViews();
        initListeners();
        initBanner();
        loadProductDetail();
    }

    /**
     * 初始化页面
     * 1.初始化各个控件
     */
    private void initViews() {
        contentText = (TextView) findViewById(R.id.content_tv);
        bubbleLayout = (RelativeLayout) findViewById(R.id.bubble_layout);

        // The bubble slides in from 1000 px to the left over 500 ms. Then, after a 2000 ms delay,
        // it fades from alpha 1 to 0 over 500 ms. playSequentially makes the fade wait for the
        // slide, so one cycle lasts about 3000 ms.
        ObjectAnimator animatorIn = ObjectAnimator.ofFloat(bubbleLayout, "translationX", -1000, 0);
        animatorIn.setDuration(500);

        ObjectAnimator animatorOut = ObjectAnimator.ofFloat(bubbleLayout, "alpha", 1, 0);
        animatorOut.setDuration(500);
        animatorOut.setStartDelay(2000);

        bubbleAnimator = new AnimatorSet();
        bubbleAnimator.playSequentially(animatorIn, animatorOut);

        profileImage = (ImageView) findViewById(R.id.profile_img);

        payText2 = (TextView) findViewById(R.id.pay_tv2);
        payText3 = (TextView) findViewById(R.id.pay_tv3);

        payText = (TextView) findViewById(R.id.pay_tv);
        // Two typefaces are loaded from asset files; the second is shared by two text views.
        Typeface fromAsset = Typeface.createFromAsset(getAssets(), "736-CAI978.TTF");
        Typeface fromAsset2 = Typeface.createFromAsset(getAssets(), "FuturaStd-Book.otf");
        payText2.setTypeface(fromAsset2);
        payText3.setTypeface(fromAsset2);
        payText.setTypeface(fromAsset);

        newDemoLayout = (LinearLayout) findViewById(R.id.new_demo_layout);
        onlyNewYorkText = (TextView) findViewById(R.id.only_new_york_tv);
        onlyNewYorkLayout = (LinearLayout) findViewById(R.id.only_new_york_tv_layout);

        startEndText = (TextView) findViewById(R.id.start_end_tv);
        flashSaleLayout = (RelativeLayout) findViewById(R.id.flash_sale_product_layout);
        flashDayText = (TextView) findViewById(R.id.flash_day_tv);
        flashDaysText = (TextView) findViewById(R.id.tv_adapter_mall_flash_sales_time_day);
        flashHoursText = (TextView) findViewById(R.id.tv_adapter_mall_flash_sales_time_hour);
        flashMinutesText = (TextView) findViewById(R.id.tv_adapter_mall_flash_sales_time_minute);
        flashSecondsText = (TextView) findViewById(R.id.tv_adapter_mall_flash_sales_time_second);

        flashSaleImage = (ImageView) findViewById(R.id.product_detail_flash_sale_iv);

        logisticsLayout = (RelativeLayout) findViewById(R.id.layout_activity_mall_product_detail_logistics);
        logisticsText = (TextView) findViewById(R.id.textview_logistics);

        shippingLabelText = (TextView) findViewById(R.id.shipping_label_tv);

        paylaterIcon = (ImageView) findViewById(R.id.palyater_icon_iv);
        paylaterSubmitLayout = (LinearLayout) findViewById(R.id.layout_paylater_product_detail_submit);
        paylaterBuyNowButton = (LinearLayout) findViewById(R.id.paylater_buy_now_submit);

        networkErrorIcon = (ImageView) findViewById(R.id.iv_public_network_error_icon);
        // Glide plays the network-error resource as an animated GIF and caches its source on disk.
        Glide.with(this).load(Integer.valueOf(R.drawable.network_error_gif)).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(networkErrorIcon);
        dividerView = findViewById(R.id.line_view1);
        iconRecyclerView = (RecyclerView) findViewById(R.id.product_icon_recyclerview);

        // Smooth scrollbar is off and nested scrolling is disabled, so the image list does not
        // scroll separately from the outer scroll view.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setSmoothScrollbarEnabled(false);
        iconRecyclerView.setLayoutManager(layoutManager);
        iconRecyclerView.setNestedScrollingEnabled(false);

        // The adapter starts empty; bindProductData later gives it the picture URLs.
        ArrayList<String> list = new ArrayList<>();
        iconAdapter = new ProductListAdapter(list);
        iconRecyclerView.setAdapter(iconAdapter);

        ordinarySubmitLayout = (LinearLayout) findViewById(R.id.layout_activity_mall_product_detail_ordinary_submit);
        ordinaryBuyNowButton = (LinearLayout) findViewById(R.id.ordinary_buy_now_submit);
        ordinaryAddShopButton = (LinearLayout) findViewById(R.id.ordinary_add_shop_submit);

        storeLayout = (RelativeLayout) findViewById(R.id.layout_activity_mall_product_detail_store);

        networkErrorLayout = findViewById(R.id.layout_ay_mall_product_detail_network_error);//显示网络错误的布局
        // The empty listener makes the error layout clickable, so taps on it do not reach the
        // views underneath.
        networkErrorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        loadingDialog = new com.mirilia.views.common.dialog2.LoadingDialog2(this);

        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);

        scrollView = (MyOnTouchScrollView) findViewById(R.id.scroll_view_activity_mall_product_detail);

        eachPriceText = (TextView) findViewById(R.id.tv_activity_mall_product_detail_eachprice);

        toolbar = (LinearLayout) findViewById(R.id.ic_activity_mall_product_detail_toolbar);
        toolbarRightLayout = (RelativeLayout) toolbar.findViewById(R.id.layout_ic_public_toolbar_right);
        toolbarLeftLayout = (LinearLayout) toolbar.findViewById(R.id.layout_ic_public_toolbar_left);
        // The toolbar starts transparent; onScrollPosition fades white in as the page scrolls.
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        // Divider starts transparent, matching the transparent toolbar background.
        toolbar.setDividerDrawable(getResources().getDrawable(R.drawable.sp_divider_line_px_1_transparent));

        toolbarCartIcon = (ImageView) toolbar.findViewById(R.id.iv_ic_public_toolbar_right);
        cartCountText = (TextView) toolbar.findViewById(R.id.tv_ic_public_toolbar_right);
        // Must come after toolbarCartIcon and toolbarLeftLayout are assigned, because
        // setToolbarStyle changes both.
        setToolbarStyle(0);
        banner = (ImageCycleView) findViewById(R.id.iv_activity_mall_product_detail_img);
        selectItemsText = (TextView) findViewById(R.id.tv_activity_mall_product_detail_select_items);
        storePhoto = (ImageView) findViewById(R.id.iv_activity_mall_product_detail_store_photo);
        // The quantity text sits inside the included increase/reduce layout, so it is looked up
        // within that layout.
        numText = (TextView) ((RelativeLayout) findViewById(R.id.ic_activity_mall_product_detail_increase_reduce)).findViewById(R.id.tv_ic_mall_num_value);
        sellingPriceText = (TextView) findViewById(R.id.tv_activity_mall_product_detail_selling_price);
        goodsFlagText = (TextView) findViewById(R.id.tv_activity_mall_product_detail_lable_sales_volume);
        retailPriceHeadText = (TextView) findViewById(R.id.tv_activity_mall_product_detail_retail_price_head);
        retailPriceText = (TextView) findViewById(R.id.tv_activity_mall_product_detail_retail_price);
        // The strike-through flag is ORed onto the existing paint flags, so the flags already set
        // stay in place.
        retailPriceText.getPaint().setFlags(retailPriceText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        integralLabelText = (TextView) findViewById(R.id.tv_activity_mall_product_detail_lable_integral);
        integralText = (TextView) findViewById(R.id.tv_activity_mall_product_detail_integral);
        speedUpRefundsText = (TextView) findViewById(R.id.tv_activity_mall_product_detail_speed_up_refunds);
        sevenDaysRefundText = (TextView) findViewById(R.id.tv_activity_mall_product_detail_seven_days_refund);
        titleText = (TextView) findViewById(R.id.tv_activity_mall_product_detail_title);
        subTitleText = (TextView) findViewById(R.id.tv_activity_mall_product_detail_sub_title);
        courierFeesText = (TextView) findViewById(R.id.tv_activity_mall_product_detail_courier_fees);
        monthlySalesText = (TextView) findViewById(R.id.tv_activity_mall_product_detail_monthly_sales);
        storeNameText = (TextView) findViewById(R.id.tv_activity_mall_product_detail_store_name);
        parametersLayout = (RelativeLayout) findViewById(R.id.layout_activity_mall_product_detail_parameters);
        selectLayout = (RelativeLayout) findViewById(R.id.layout_activity_mall_product_detail_select);
        labelCheckLayout = (RelativeLayout) findViewById(R.id.layout_activity_mall_product_detail_lable_check);
        submitLayout = (LinearLayout) findViewById(R.id.layout_activity_mall_product_detail_submit);
        submitText = (TextView) findViewById(R.id.tv_activity_mall_product_detail_submit);
        // Kept disabled until bindProductData enables it, so no tap can reach code that needs
        // productInfoResponse first.
        submitLayout.setEnabled(false);

    }

    /**
     * 根据滚动状态切换Toolbar图标
     *
     * @param i 0为透明样式，1为滚动后的白底样式
     */
    private void setToolbarStyle(int i) {
        ImageView backIcon = new ImageView((this));
        if (i == 0) {
            backIcon.setBackground(getResources().getDrawable(R.drawable.ic_mall_product_detail_back));
            toolbarCartIcon.setBackground(getResources().getDrawable(R.drawable.ic_mall_product_detail_cart));
            toolbar.setDividerDrawable(getResources().getDrawable(R.drawable.sp_divider_line_px_1_transparent));
        } else {
            backIcon.setBackground(getResources().getDrawable(R.drawable.ic_common_tool_bar_back));
            toolbarCartIcon.setBackground(getResources().getDrawable(R.drawable.ic_mall_product_detail_cart_stroke));
            toolbar.setDividerDrawable(getResources().getDrawable(R.drawable.sp_divider_line_px_1));
        }
        toolbarLeftLayout.removeAllViews();
        toolbarLeftLayout.addView(backIcon);
    }

    /**
     * 初始化监听器
     */
    private void initListeners() {
        selectLayout.setOnClickListener(this);//调整选择标签
        parametersLayout.setOnClickListener(this);//查看商品详情
        submitLayout.setOnClickListener(this);//提交
        scrollView.setListener(this);//滚动调整

        toolbarLeftLayout.setOnClickListener(this);
        toolbarRightLayout.setOnClickListener(this);

        ordinaryBuyNowButton.setOnClickListener(this);
        ordinaryAddShopButton.setOnClickListener(this);

        paylaterBuyNowButton.setOnClickListener(this);

        labelCheckLayout.setOnClickListener(new View.OnClickListener() {//跳转退款政策界面
            @Override
            public void onClick(View v) {
                // Opens the return and refund policy web page in PaylaterDetailActivity with a
                // fixed title.
                PaylaterDetailActivity.launch(ProductDetailActivity.this, "http://shop.example/web_app.php?m=App&a=refund_policy_app", "Return & Refund Policy");
            }
        });
        storeLayout.setOnClickListener(new View.OnClickListener() {//点击店铺跳转店铺列表
            @Override
            public void onClick(View v) {
                // Reads business_id and source from productInfoResponse, so the tap needs loaded
                // details. The text shown in the store name view is passed along as the list
                // title.
                BusinessListActivity.start(ProductDetailActivity.this, productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData().getBusiness_id() + "", productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData().getSource(), storeNameText.getText().toString());
            }
        });
    }

    /**
     * 初始化产品详情banner
     * 1.不轮播
     * 2.选中点图片
     * 3.非选中点图片
     */
    private void initBanner() {
        pictureList = new ArrayList<>();
        banner.setAutoPlay(false);
        banner.setSelectedDotRes(R.drawable.sp_mall_sl_product_detail_banner_point);
        banner.setUnselectedDotRes(R.drawable.sp_mall_unsl_product_detail_banner_point);
    }

    /**
     * 显示加载提示
     * 1.修改loading状态
     * 2.修改布局内容
     */
    public void showLoading() {
        loading = true;
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.setClickable(true);
    }

    /**
     * 隐藏加载提示
     * 1.修改loading状态
     * 2.修改布局内容
     */
    public void hideLoading() {
        loading = false;
        loadingLayout.setVisibility(View.GONE);
        loadingLayout.setClickable(false);
    }

    /**
     * 读取商品详情数据
     * 1.设置请求bean的头等数据
     * 2.转换为Json
     * 3.发起请求
     * 4.处理响应
     */
    private void loadProductDetail() {

        showLoading();

        BaseRequestBean requestBean = new BaseRequestBean();
        requestBean.setCommandOrder(new String[]{"GETECOMMERCEDETAIL"});
        requestBean.setCommandNum(requestBean.getCommandOrder().length);

        ProductInfoRequestBean infoBean = new ProductInfoRequestBean();
        requestBean.setCommand(infoBean);

        ProductInfoRequestBean.GetEcommerceDetail detail = infoBean.new GetEcommerceDetail();
        detail.setGoods_id(goodsId);
        detail.setSource(source);
        infoBean.setGETECOMMERCEDETAIL(detail);

        final String json = new Gson().toJson(requestBean);
        ThreadUtils.runInBackground(
                new Runnable() {
                    @Override
                    public void run() {
                        HttpClient2.post(ProductDetailActivity.this, com.mirilia.utils.config.DomainCache.getActiveDomain().getApiUrl().toString(), json, new HttpCallback() {
                            @Override
                            public void onSuccess(String response) {
                                try {
                                    Type jsonType = new TypeToken<BaseResponseBean<ProductInfoResponseBean>>() {
                                    }.getType();
                                    productInfoResponse = new Gson().fromJson(response, jsonType);
                                    // A positive server unix time is stored as the reference
                                    // clock; the countdowns and the cart expiry times compute from
                                    // it.
                                    if (productInfoResponse.getUnixTime() > 0) {
                                        TimestampHolder.setTimestamp(productInfoResponse.getUnixTime());
                                    }

                                    // Success needs result 1, a non-empty goods_id and a non-zero
                                    // business_id; anything else shows the network error layout.
                                    if (productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getResult() == 1 && !TextUtils.isEmpty(productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData().getGoods_id())
                                            && productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData().getBusiness_id() != 0) {
                                        // Runs on the callback thread before message 1 is sent, so
                                        // hasItems and the option lists are ready when
                                        // bindProductData runs.
                                        parseItems();

                                        // org_pic is parsed as an int and saved to prefs, where
                                        // the banner's image callback reads it back. A non-numeric
                                        // value throws, and the catch below turns that into
                                        // message 0.
                                        com.mirilia.utils.text.SharedPrefs.putIntToFile(ProductDetailActivity.this, "MallDetailImageLoadOrg", Integer.parseInt(productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData().getOrg_pic()), "App_Mall");
                                        mainHandler.sendEmptyMessage(1);
                                    } else {
                                        mainHandler.sendEmptyMessage(0);
                                    }

                                } catch (Exception e) {
                                    mainHandler.sendEmptyMessage(0);
                                }
                            }

                            // onStart2 and onFailure2 both send message 0, which hides the loading
                            // layout and shows the error layout.
                            @Override
                            public void onStart2() {
                                mainHandler.sendEmptyMessage(0);
                            }

                            @Override
                            public void onFailure2(Request request, IOException e) {
                                mainHandler.sendEmptyMessage(0);
                            }
                        });
                    }
                }
        );
    }

    /**
     * 绑定商品数据到Activity
     * 1.根据会员级别，切换页面布局和文案
     * 2.绑定特殊商品文案
     * 3.启动商品倒计时
     * 4.绑定币种
     * 5.绑定商品标题和副标题
     * 6.绑定商品价格和规格价格
     * 7.根据选项叠加数据
     * 8.绑定其他详情
     */
    private void bindProductData() {
        memberType = productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData().getIs_member();
        // Restriction 1 shows a note that names the goods as unavailable in the current location.
        if (productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData().getRestriction() == 1) {
            onlyNewYorkText.setText(productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData().getGoods_name() + " is not available in your current location.");
            onlyNewYorkLayout.setVisibility(View.VISIBLE);
        } else {
            onlyNewYorkLayout.setVisibility(View.GONE);
        }

        // Types 0 to 3 pick the bottom bar: 0 shows the ordinary add and buy buttons, 1 and 2 a
        // single buy-now button, and 3 the paylater bar with its icon. Types 4 and 5 show the
        // flash sale block and start a countdown; any other value leaves the layout as inflated.
        switch (memberType) {
            case 0:
                submitLayout.setVisibility(View.GONE);
                paylaterSubmitLayout.setVisibility(View.GONE);
                ordinarySubmitLayout.setVisibility(View.VISIBLE);
                submitText.setText(getResources().getString(R.string.str_mall_add_to_cart));
                Drawable cartIcon = getResources().getDrawable(R.drawable.ic_mall_tv_product_detail_cart);
                // setCompoundDrawables draws with the drawable's own bounds, so the bounds are set
                // to its minimum size first; without them the icon would have no size.
                cartIcon.setBounds(0, 0, cartIcon.getMinimumWidth(), cartIcon.getMinimumHeight());
                submitText.setCompoundDrawables(cartIcon, null, null, null);
                submitText.setCompoundDrawablePadding(15);
                break;

            case 1:
            case 2:
                submitLayout.setVisibility(View.VISIBLE);
                paylaterSubmitLayout.setVisibility(View.GONE);
                ordinarySubmitLayout.setVisibility(View.GONE);
                submitText.setText(getResources().getString(R.string.str_mall_buy_now));
                break;

            case 3:
                paylaterIcon.setVisibility(View.VISIBLE);
                submitLayout.setVisibility(View.GONE);
                paylaterSubmitLayout.setVisibility(View.VISIBLE);
                ordinarySubmitLayout.setVisibility(View.GONE);
                break;

            case 4:
                flashSaleLayout.setVisibility(View.VISIBLE);
                startEndText.setText("to End");
                flashDaysText.setVisibility(View.GONE);
                flashDayText.setVisibility(View.GONE);
                long currentTime2 = TimestampHolder.getTimestamp();
                // count_time is read as epoch seconds, and the remaining time is that value minus
                // the server timestamp. For example, count_time 5000 and timestamp 1400 leave 3600
                // s, which becomes a 3_600_000 ms timer ticking every 1000 ms. When nothing is
                // left, no timer starts and the digits keep their layout values.
                long leftTimeValue2 = Long.parseLong(productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData().getCount_time()) - currentTime2;
                if (leftTimeValue2 > 0) {
                    // Any earlier timer is cancelled and queued timer messages are cleared, so
                    // only one countdown writes to the digits.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }
                    timerHandler.removeCallbacksAndMessages(null); //清空handler

                    countDownTimer = new CountDownTimer(leftTimeValue2 * 1000, 1000) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Each tick is passed to timerHandler as code 3 with the remaining
                            // milliseconds in a Bundle.
                            Message message = timerHandler.obtainMessage();
                            Bundle bundle = new Bundle();
                            bundle.putLong("millisUntilFinished", millisUntilFinished);

                            message.setData(bundle);

                            message.what = 3;
                            timerHandler.sendMessage(message);
                        }

                        @Override
                        public void onFinish() {
                            // Clears the field so onDestroy and a later bind do not cancel a timer
                            // that has already finished, then asks timerHandler to zero the
                            // display.
                            cancel();

                            countDownTimer = null;
                            timerHandler.sendEmptyMessage(4);
                        }
                    }.start();
                }

                break;

            // Same as type 4, but it counts down to the start and keeps the day fields visible, so
            // timerHandler uses the four-part format.
            case 5:
                startEndText.setText("to Start");
                flashSaleLayout.setVisibility(View.VISIBLE);
                long currentTime = TimestampHolder.getTimestamp();
                long leftTimeValue = Long.parseLong(productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData().getCount_time()) - currentTime;
                if (leftTimeValue > 0) {
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }
                    timerHandler.removeCallbacksAndMessages(null); //清空handler

                    countDownTimer = new CountDownTimer(leftTimeValue * 1000, 1000) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                            Message message = timerHandler.obtainMessage();
                            Bundle bundle = new Bundle();
                            bundle.putLong("millisUntilFinished", millisUntilFinished);

                            message.setData(bundle);

                            message.what = 3;
                            timerHandler.sendMessage(message);
                        }

                        @Override
                        public void onFinish() {
                            cancel();

                            countDownTimer = null;
                            timerHandler.sendEmptyMessage(4);
                        }
                    }.start();
                }
                break;

            default:
                break;
        }
        // From here on the submit button may use productInfoResponse.
        submitLayout.setEnabled(true);

        currency = productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData().getCurrency(); // set up currency
        showCurrency = productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData().getShow_currency(); // set up display currency

        // set up goods title
        if (!TextUtils.isEmpty(productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData().getTitle())) {
            titleText.setText(productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData().getTitle());
        }

        // set up goods sub title
        if (!TextUtils.isEmpty(productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData().getSub_title())) {
            subTitleText.setText(productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData().getSub_title());
            subTitleText.setVisibility(View.VISIBLE);
        } else {
            subTitleText.setVisibility(View.GONE);
        }

        // set up goods act price
        if (!TextUtils.isEmpty(productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData().getAct_price_d())) {
            actPriceText = productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData().getAct_price_d() + "";
            sellingPriceText.setText(showCurrency + actPriceText);
        }

        // set up each price
        if (!TextUtils.isEmpty(eachPrice)) {
            // The raw ps_eachprice string goes through the three StringUtils clean-up calls before
            // the display currency is put in front.
            String replace = com.mirilia.utils.text.StringUtils.removeQuotes(com.mirilia.utils.text.StringUtils.removeBackslashes(eachPrice));
            replace = com.mirilia.utils.text.StringUtils.removeBrackets(replace);
            eachPriceText.setText(showCurrency + replace);
            eachPriceText.setVisibility(View.VISIBLE);
        } else {
            eachPriceText.setVisibility(View.GONE);
        }

        String org_price = productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData().getOrg_price_d();
        // The retail price and its label are hidden for an empty value or the exact strings "0",
        // "0.0" and "0.00"; any other text is shown struck through.
        if (TextUtils.isEmpty(org_price) || org_price.equals("0") || org_price.equals("0.0") || org_price.equals("0.00")) {
            retailPriceText.setVisibility(View.GONE);
            retailPriceHeadText.setVisibility(View.GONE);
        } else {
            // set up goods org price
            retailPriceText.setText(showCurrency + productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData().getOrg_price_d());
            retailPriceText.setVisibility(View.VISIBLE);
            retailPriceHeadText.setVisibility(View.VISIBLE);
        }

        // set up logistics info
        if (productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData().getLogistics().equals("")) {
            logisticsLayout.setVisibility(View.GONE);
        } else {
            logisticsLayout.setVisibility(View.VISIBLE);
            logisticsText.setText(productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData().getLogistics());
            shippingLabelText.setText(productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData().getShipping_label());
        }

        // get goods items info
        String items = "";
        // Every option title is joined with a trailing space, e.g. titles Color and Size give
        // "Color Size ", and the result is put into the "unselected" string resource.
        if (hasItems) {
            for (ProductSelectBean bean : selectItems) {
                items += bean.getTitle() + " ";
            }
            unselectedText = String.format(getString(R.string.str_mall_ay_product_detail_unselect_items), items);
            selectItemsText.setText(unselectedText);
            selectLayout.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
        } else {
            selectLayout.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        }

        // set up main pic
        if (!TextUtils.isEmpty(productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData().getMain_pic())) {
            mainPic = productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData().getMain_pic();
        }

        // set up display pictures
        if (!TextUtils.isEmpty(productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData().getPictures())) {
            // Pictures arrive as one comma-separated string, e.g. "a.jpg,b.jpg" adds two entries
            // to pictureList.
            String[] split = productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData().getPictures().split(",");
            pictureList.addAll(Arrays.asList(split));
        }
        iconAdapter.setImageUrls(pictureList);
        // When there are no pictures, the main picture is used alone so the banner still has an
        // image.
        if (pictureList.size() == 0 && !TextUtils.isEmpty(mainPic)) {
            pictureList.add(mainPic);
        }

        // set up sales label
        if (!TextUtils.isEmpty(productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData().getGoods_flag())) {
            this.goodsFlagText.setText(productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData().getGoods_flag());
            this.goodsFlagText.setVisibility(View.VISIBLE);
        } else {
            this.goodsFlagText.setVisibility(View.GONE);
        }

        // set up store name
        if (!TextUtils.isEmpty(productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData().getGoods_name())) {
            storeNameText.setText(String.format(getString(R.string.str_mall_store_name), productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData().getGoods_name()));
        } else {
            storeLayout.setVisibility(View.GONE);
        }

        // set up buy num
        monthlySalesText.setText(productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData().getBuy_num() + "");

        // set up integral info
        integralText.setText(String.format(getString(R.string.str_mall_ay_product_detail_integral), productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData().getIpoint()));

        // set postage info
        if (productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData().getSum_postage() == 1) {
            // Postage text: with sum_postage 1, or a goods_postage of 0, goods_postage is shown;
            // otherwise the postage field is shown. For example, sum_postage 0 and goods_postage
            // 3.5 show postage.
            courierFeesText.setText(String.format(getString(R.string.str_mall_ay_product_detail_delivery_fee1), showCurrency, DecimalUtils.formatWithDotSeparator(productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData().getGoods_postage())));
        } else if (productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData().getGoods_postage() == 0.0f) {
            courierFeesText.setText(String.format(getString(R.string.str_mall_ay_product_detail_delivery_fee1), showCurrency, DecimalUtils.formatWithDotSeparator(productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData().getGoods_postage())));
        } else {
            courierFeesText.setText(String.format(getString(R.string.str_mall_ay_product_detail_delivery_fee1), showCurrency, DecimalUtils.formatWithDotSeparator(productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData().getPostage())));
        }

        // The banner is filled only when there is at least one picture. Each URL goes through
        // ImageDisplayUtils.buildImageUrl with 0 before Universal Image Loader shows it.
        if (pictureList != null && pictureList.size() > 0) {//设置轮播
            banner.setImages((ArrayList) pictureList, new ImageCycleView.ImageCycleListener() {
                @Override
                public void loadImage(String url, final ImageView imageView) {
                    final String logoUrl_300 = ImageDisplayUtils.buildImageUrl(url, 0);
                    ImageLoader.getInstance().displayImage(logoUrl_300, imageView, ImageDisplayUtils.smallLoadingOptions, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            // The org_pic flag saved during the detail load: 0 stretches the image
                            // to fill the view, and any other value keeps the view's own scale
                            // type.
                            int isOrg = com.mirilia.utils.text.SharedPrefs.readIntFromFile(ProductDetailActivity.this, "MallDetailImageLoadOrg", 0, "App_Mall");
                            if (isOrg == 0) {
                                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            }
                            imageView.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });
                }

                @Override
                public void onItemClick(int position, View cardView) {

                }
            });
        }
    }

    /**
     * 显示购物车数量
     */
    private void showCartCount(int count) {//显示购物车数量
        if (count > 0) {
            cartCountText.setText(count + "");
            cartCountText.setVisibility(View.VISIBLE);
        } else {
            cartCountText.setVisibility(View.GONE);
        }
    }

    /**
     * 通过读取内容判断，是否有子目增加
     */
    private void parseItems() {
        String items = productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData().getItems();

        try {
            JSONObject jsonObject1 = new JSONObject(items);
            hasItems = true;
        } catch (JSONException e) {
            hasItems = false;
        }

        if (hasItems) {
            try {
                selectItems = new ArrayList<>();
                productOptionsMap = new HashMap<>();
                productOptionsJson = new HashMap<>();
                itemsJsonList = new ArrayList<>();

                // LinkedHashMap keeps option groups in the order their titles first appear, so
                // selectItems and the "unselected" text follow that order.
                LinkedHashMap<String, ProductSelectBean> map = new LinkedHashMap<>();
                JSONObject jsonObject = new JSONObject(items);
                Iterator<String> stringIterator = jsonObject.keys();
                while (stringIterator.hasNext()) {
                    String key = stringIterator.next();
                    // Each top-level key must be an integer string and its value a JSON object;
                    // otherwise the exception is logged below and parsing stops.
                    JSONObject valueObj = (JSONObject) jsonObject.get(key);
                    productOptionsJson.put(Integer.parseInt(key), jsonObject.getJSONObject(key).toString());
                    Iterator<String> stringIterator1 = valueObj.keys();
                    HashMap<String, String> labelMap = new HashMap<>();
                    while (stringIterator1.hasNext()) {
                        String labelKey = stringIterator1.next();
                        String labelValue = valueObj.optString(labelKey);

                        // An empty ps_stock array "[]" is replaced by [0], both in the JSON object
                        // (so itemsJsonList and the stock read below see it) and in the label map
                        // as "[0]".
                        if (labelValue.equals("[]") && labelKey.equals("ps_stock")) {
                            JSONArray stockList = new JSONArray();
                            stockList.put(0, 0);
                            valueObj.put(labelKey, stockList);
                            labelMap.put(labelKey, "[0]");
                        } else {
                            labelMap.put(labelKey, labelValue);
                        }

                    }
                    productOptionsMap.put(Integer.parseInt(key), labelMap);
                    itemsJsonList.add(valueObj.toString());
                    Iterator<String> labelKeys = valueObj.keys();
                    while (labelKeys.hasNext()) {
                        String labelKey = labelKeys.next();
                        // eachPrice and the stock field are overwritten for each entry, so the
                        // last entry in key order decides what the page shows.
                        if (labelKey.equals("ps_eachprice")) {
                            eachPrice = valueObj.optString(labelKey);
                        }
                        if (labelKey.equals("ps_stock")) {
                            JSONArray jsonStock = valueObj.optJSONArray("ps_stock");
                            String stockValue = com.mirilia.utils.text.StringUtils.removeQuotes(jsonStock.optString(0));
                            // Uses the first ps_stock element with quotes removed, e.g. ["5"]
                            // gives 5; an empty element gives 0.
                            stock = Integer.parseInt(stockValue.equals("") ? "0" : com.mirilia.utils.text.StringUtils.removeQuotes(jsonStock.optString(0)));
                        }
                        // Keys without "ps_" are option labels. For example, the key "Color" with
                        // value "Red" becomes a label named Red in the Color group.
                        if (!labelKey.contains("ps_")) {
                            JSONArray jsonStock = valueObj.optJSONArray("ps_stock");
                            // This local variable shadows the stock field and holds the stock of
                            // this one entry, which is stored on its label.
                            int stock = 0;
                            if (jsonStock.length() > 0) {
                                stock = Integer.parseInt(com.mirilia.utils.text.StringUtils.removeQuotes(jsonStock.optString(0)));
                            }
                            String priceValue = valueObj.optString(labelKey);
                            // The first entry with a given title creates the group together with
                            // its first label.
                            if (!map.containsKey(labelKey)) {
                                ProductSelectBean itemsBean = new ProductSelectBean();
                                itemsBean.setTitle(labelKey);
                                itemsBean.setSelectBeans(new ArrayList<SelectLabelBean>());
                                SelectLabelBean labelBean = new SelectLabelBean();
                                labelBean.setName(com.mirilia.utils.text.StringUtils.removeBackslashes(priceValue));
                                labelBean.setTitle(labelKey);
                                labelBean.setStock(stock);
                                itemsBean.getSelectBeans().add(labelBean);
                                map.put(labelKey, itemsBean);
                            } else {
                                SelectLabelBean bean = new SelectLabelBean();
                                bean.setName(com.mirilia.utils.text.StringUtils.removeBackslashes(priceValue));
                                bean.setTitle(labelKey);
                                bean.setStock(stock);
                                // Labels with the same name are merged. If the stored label has
                                // stock 0, it takes this entry's stock, so Red with 0 followed by
                                // Red with 4 leaves one Red with 4. Red with 3 followed by Red
                                // with 4 keeps 3.
                                if (!map.get(labelKey).getSelectBeans().contains(bean)) {
                                    boolean needAdd = true;

                                    for (int i = 0; i < map.get(labelKey).getSelectBeans().size(); i++) {
                                        SelectLabelBean selectBean = map.get(labelKey).getSelectBeans().get(i);
                                        if (selectBean.getName().equals(bean.getName())) {
                                            if (selectBean.getStock() == 0) {
                                                map.get(labelKey).getSelectBeans().get(i).setStock(bean.getStock());
                                            }
                                            needAdd = false;
                                            break;
                                        }
                                    }

                                    if (needAdd) {
                                        map.get(labelKey).getSelectBeans().add(bean);
                                    }
                                }
                            }
                        }
                    }
                }
                for (Map.Entry<String, ProductSelectBean> entry : map.entrySet()) {
                    selectItems.add(entry.getValue());
                }

                // hasItems is recomputed, so items that contain only ps_ keys count as having no
                // options.
                if (selectItems != null && selectItems.size() > 0) {
                    hasItems = true;
                } else hasItems = false;

            } catch (Exception e) {
                LogHelper.logDebug(TAG, e.getMessage() + "");
            }
        }
    }

    /**
     * 点击事件集合
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_ic_public_toolbar_left://返回键
                // Logs the visit before closing the page.
                AnalyticsLogger.logGoodsVisit(this, goodsId);
                finish();
                break;

            case R.id.ordinary_buy_now_submit://普通立即购买
                // When LoginManager2 reports no address book, login starts and the tap is not
                // resumed afterwards; the user has to tap again.
                if (!LoginManager2.getInstance().hasAddressBook(this)) {
                    LoginManager2.getInstance().startLogin(this, this);
                } else {
                    isAddToCart = false;
                    if (hasItems) {
                        // The last argument is 2 here rather than memberType; isAddToCart is
                        // false, so a type 0, 4 or 5 result goes to checkout.
                        ProductDetailSelectActivity.launch(this, (ArrayList) selectItems, itemsJsonList, showCurrency, selectedLabels, actPriceText, mainPic, 2);
                    } else {
                        // Without options, stock 0 shows result dialog 3. Otherwise one bean is
                        // built from the raw items string and buyNum and sent to CashierActivity
                        // as a "buynow" list along with memberType.
                        if (stock == 0) {
                            loadingDialog.dismiss();
                            dialogHandler.sendEmptyMessage(3);
                        } else {
                            AnalyticsLogger.logGoodsCollect(this, goodsId);
                            ArrayList<ShopCartBean> list2 = new ArrayList<>();
                            list2.add(buildShopCartBean(productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData().getItems(), buyNum));
                            Intent intent2 = new Intent(ProductDetailActivity.this, CashierActivity.class);
                            Bundle bundle2 = new Bundle();
                            bundle2.putString("buyType", "buynow");
                            bundle2.putSerializable("list", list2);
                            bundle2.putInt("type", memberType);
                            intent2.putExtras(bundle2);
                            startActivity(intent2);
                        }
                    }
                }
                break;
            // Unlike the ordinary buttons, this branch does not check login before continuing.
            case R.id.paylater_buy_now_submit://paylater立即购买
                isAddToCart = false;
                if (hasItems) {
                    ProductDetailSelectActivity.launch(this, (ArrayList) selectItems, itemsJsonList, showCurrency, selectedLabels, actPriceText, mainPic, 2);
                } else {
                    if (stock == 0) {
                        loadingDialog.dismiss();
                        dialogHandler.sendEmptyMessage(3);
                    } else {
                        ArrayList<ShopCartBean> list2 = new ArrayList<>();
                        list2.add(buildShopCartBean(productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData().getItems(), buyNum));
                        Intent intent2 = new Intent(ProductDetailActivity.this, CashierActivity.class);
                        Bundle bundle2 = new Bundle();
                        bundle2.putString("buyType", "buynow");
                        bundle2.putSerializable("list", list2);
                        bundle2.putInt("type", memberType);
                        intent2.putExtras(bundle2);
                        startActivity(intent2);
                    }
                }
                break;
            // Sets isAddToCart so a type 0, 4 or 5 result from the selection screen is added to
            // the cart rather than bought.
            case R.id.ordinary_add_shop_submit://普通加入购物车
                if (!LoginManager2.getInstance().hasAddressBook(this)) {
                    LoginManager2.getInstance().startLogin(this, this);
                } else {
                    isAddToCart = true;
                    if (hasItems) {
                        ProductDetailSelectActivity.launch(this, (ArrayList) selectItems, itemsJsonList, showCurrency, selectedLabels, actPriceText, mainPic, memberType);
                    } else {
                        if (stock == 0) {
                            loadingDialog.dismiss();
                            dialogHandler.sendEmptyMessage(3);
                        } else {
                            AnalyticsLogger.logGoodsCart(this, goodsId);
                            addItemToCart(productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData().getItems(), buyNum);
                        }
                    }
                }
                break;
            // Raises the quantity only while it is below stock, e.g. buyNum 3 with stock 3 stays
            // 3.
            case R.id.btn_ic_mall_add:
                if (buyNum < stock) {
                    buyNum++;
                    numText.setText(buyNum + "");
                }
                break;

            case R.id.btn_ic_mall_cut:
                if (buyNum > 1) {
                    buyNum--;
                    numText.setText(buyNum + "");
                }
                break;

            // Logged in, it opens the cart with the current source; otherwise it remembers the
            // action so loginSuccess can open the cart after login.
            case R.id.layout_ic_public_toolbar_right://购物车
                if (LoginManager2.getInstance().hasAddressBook(this)) {
                    AnalyticsLogger.logGoodsBuy(this, goodsId);
                    Intent intent = new Intent(this, ShopCartActivity.class);
                    Bundle bundle = new Bundle();

                    intent.putExtra("source", source);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    pendingAction = "shopCart";
                    LoginManager2.getInstance().startLogin(this, this);
                }
                break;


            // With options, this opens the selection screen. Without options, stock 0 shows dialog
            // 3; type 0 adds to the cart, types 1 and 2 go to checkout, and any other type does
            // nothing.
            case R.id.layout_activity_mall_product_detail_submit:
                if (hasItems) {
                    ProductDetailSelectActivity.launch(this, (ArrayList) selectItems, itemsJsonList, showCurrency, selectedLabels, actPriceText, mainPic, memberType);

                } else {
                    if (stock == 0) {
                        loadingDialog.dismiss();
                        dialogHandler.sendEmptyMessage(3);
                    } else {
                        switch (memberType) {
                            case 0:
                                addItemToCart(productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData().getItems(), buyNum);
                                break;


                            case 1:
                            case 2:
                                ArrayList<ShopCartBean> list2 = new ArrayList<>();
                                list2.add(buildShopCartBean(productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData().getItems(), buyNum));
                                Intent intent2 = new Intent(ProductDetailActivity.this, CashierActivity.class);
                                Bundle bundle2 = new Bundle();
                                bundle2.putSerializable("list", list2);
                                bundle2.putInt("type", memberType);
                                bundle2.putString("buyType", "buynow");
                                intent2.putExtras(bundle2);
                                startActivity(intent2);
                                break;

                            default:
                                break;
                        }
                    }
                }
                break;

            // The option row also requires login before opening the selection screen.
            case R.id.layout_activity_mall_product_detail_select://选择框
                if (!LoginManager2.getInstance().hasAddressBook(this)) {
                    LoginManager2.getInstance().startLogin(this, this);
                } else {
                    ProductDetailSelectActivity.launch(this, (ArrayList) selectItems, itemsJsonList, showCurrency, selectedLabels, actPriceText, mainPic, memberType);
                }
                break;

            case R.id.layout_activity_mall_product_detail_parameters://点击查看商品详情
                showDescriptionDialog();
                break;

            default:
                break;
        }
    }

    /**
     * 页面返回数据处理
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_CANCELED) {
            switch (requestCode) {
                case 0:
                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        // The returned extras are "MapCurrentLabel" (the chosen labels),
                        // "ProductItemJson" (the chosen entry), "ProductBuyNum" and
                        // "ProductStock".
                        SerializableMap extra = (SerializableMap) bundle.getParcelable("MapCurrentLabel");
                        // putAll merges, so groups the screen did not return keep their earlier
                        // labels.
                        selectedLabels.putAll(extra.getMap());
                        updateSelectedLabels(selectedLabels);
                        itemJson = bundle.getString("ProductItemJson");
                        // Types 1, 2 and 3 go straight to checkout with the returned quantity.
                        // Types 0, 4 and 5 first compare it with the returned stock, e.g. buyNum 5
                        // against maxStock 3 sends message 9 and result dialog 3.
                        switch (memberType){
                            case 1:
                            case 2:
                                ArrayList<ShopCartBean> list2 = new ArrayList<>();
                                list2.add(buildShopCartBean(itemJson, bundle.getInt("ProductBuyNum")));
                                Intent intent2 = new Intent(ProductDetailActivity.this, CashierActivity.class);
                                Bundle bundle2 = new Bundle();
                                bundle2.putSerializable("list", list2);
                                bundle2.putInt("type", memberType);
                                bundle2.putString("buyType", "buynow");
                                intent2.putExtras(bundle2);
                                startActivity(intent2);
                                break;

                            case 3:
                                ArrayList<ShopCartBean> list3 = new ArrayList<>();
                                list3.add(buildShopCartBean(itemJson, bundle.getInt("ProductBuyNum")));
                                Intent intent3 = new Intent(ProductDetailActivity.this, CashierActivity.class);
                                Bundle bundle3 = new Bundle();
                                bundle3.putSerializable("list", list3);
                                bundle3.putInt("type", memberType);
                                bundle3.putString("buyType", "buynow");
                                intent3.putExtras(bundle3);
                                startActivity(intent3);

                                break;

                            case 4:
                            case 5:
                            case 0:
                                buyNum = bundle.getInt("ProductBuyNum");
                                // ProductStock must be a numeric string; otherwise parseInt throws
                                // here.
                                maxStock = Integer.parseInt(bundle.getString("ProductStock"));

                                if (isAddToCart) {
                                    if (buyNum > maxStock){
                                        mainHandler.sendEmptyMessage(9);
                                    } else {
                                        AnalyticsLogger.logGoodsCart(this, goodsId);
                                        addItemToCart(itemJson, buyNum);
                                    }
                                } else {
                                    if (buyNum > maxStock){
                                        mainHandler.sendEmptyMessage(9);
                                    } else {
                                        AnalyticsLogger.logGoodsCollect(this, goodsId);
                                        ArrayList<ShopCartBean> list4 = new ArrayList<>();

                                        list4.add(buildShopCartBean(itemJson, bundle.getInt("ProductBuyNum")));

                                        Intent intent4 = new Intent(ProductDetailActivity.this, CashierActivity.class);
                                        Bundle bundle4 = new Bundle();
                                        bundle4.putSerializable("list", list4);
                                        bundle4.putInt("type", memberType);
                                        bundle4.putString("buyType", "buynow");
                                        intent4.putExtras(bundle4);

                                        startActivity(intent4);
                                    }
                                }
                                break;

                            default:
                                break;
                        }
                    }

                default:
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 更新选择值
     *
     * @param selectedLabels
     */
    private void updateSelectedLabels(Map<String, SelectLabelBean> selectedLabels) {
        String items = "";
        String labels = "";
        boolean allLabel = true;
        for (ProductSelectBean selectBean : selectItems) {
            if (selectedLabels.containsKey(selectBean.getTitle())) {
                labels += StringUtils.stripTokens(selectedLabels.get(selectBean.getTitle()).getName()) + " ";
            } else {
                items += selectBean.getTitle() + " ";
                allLabel = false;
            }
        }
        if (allLabel) {
            selectItemsText.setText(String.format(getString(R.string.str_mall_ay_product_detail_select_items), labels));
        } else {
            unselectedText = String.format(getString(R.string.str_mall_ay_product_detail_unselect_items), items);
            selectItemsText.setText(unselectedText);
        }
        hasSelection = allLabel;
    }

    /**
     * 加入购物车
     *
     * @param itemsJson
     * @param buyNum
     */
    private void addItemToCart(String itemsJson, int buyNum) {
        selectedCartBean = buildShopCartBean(itemsJson, buyNum);
        if (selectedCartBean != null) {
            AnalyticsLogger.logGoodsAddCart(this, selectedCartBean.getGoods_id(), selectedCartBean.getGoods_name(), buyNum + "");

            addShopCart(selectedCartBean);
        }
    }

    /**
     * 加入购物车
     * 1.创建请求bean
     * 2.赋值组参
     * 3.发送加入购物车请求
     * 4.处理返回
     *
     * @param shopCartBean
     */
    private void addShopCart(final ShopCartBean shopCartBean) {

        loadingDialog.show();

        BaseRequestBean requestBean = new BaseRequestBean();
        requestBean.setCommandOrder(new String[]{"ADDSHOPPINGCARTNEW"});
        requestBean.setCommandNum(requestBean.getCommandOrder().length);

        AddShopCardReqBean reqBean = new AddShopCardReqBean();
        requestBean.setCommand(reqBean);

        AddShopCardReqBean.AddShopCard card = reqBean.new AddShopCard();
        card.setUid(userId + "");
        card.setSource(source);
        card.setgList(new ShopCartBean[]{shopCartBean});
        reqBean.setADDSHOPPINGCARTNEW(card);
        requestBean.setCommand(reqBean);

        final String json = new Gson().toJson(requestBean);

        ThreadUtils.runInBackground(
                new Runnable() {
                    @Override
                    public void run() {
                        HttpClient2.post(ProductDetailActivity.this, com.mirilia.utils.config.DomainCache.getActiveDomain().getApiUrl().toString(), json, new HttpCallback() {
                            @Override
                            public void onSuccess(String response) {
                                try {
                                    Type jsonType = new TypeToken<BaseResponseBean<AddShopCardResBean>>() {
                                    }.getType();
                                    addCartResponse = new Gson().fromJson(response, jsonType);
                                    if (addCartResponse.getUnixTime() > 0) {
                                        TimestampHolder.setTimestamp(addCartResponse.getUnixTime());
                                    }

                                    if (addCartResponse.getCommand().getADDSHOPPINGCARTNEW().getResult() == 1) {
                                        //添加数据至购物车信息
                                        com.mirilia.views.activity.mall.CartManager.getInstance().add(shopCartBean);

                                        mainHandler.sendEmptyMessage(5);
                                    } else {
                                        mainHandler.sendEmptyMessage(6);
                                    }
                                } catch (Exception e) {
                                    mainHandler.sendEmptyMessage(7);
                                }
                            }

                            @Override
                            public void onStart2() {
                                mainHandler.sendEmptyMessage(7);
                            }

                            @Override
                            public void onFailure2(Request request, IOException e) {
                                mainHandler.sendEmptyMessage(7);
                            }
                        });
                    }
                }
        );
    }

    /**
     * 创建购物车内容
     *
     * @param items
     * @param buyNum
     * @return 解析失败时为null
     */
    @Nullable
    private ShopCartBean buildShopCartBean(String items, int buyNum) {
        String goodsName;
        String selection;
        String goodsPic;
        float actProice;
        float orgPrice;
        try {
            String[] goodsInfo = com.mirilia.utils.model.CartUtils.parseGoodsFields(items);
            goodsName = goodsInfo[0];
            selection = goodsInfo[2];
            goodsPic = goodsInfo[1];
            if (!TextUtils.isEmpty(goodsInfo[3])) {
                actProice = Float.valueOf(goodsInfo[3]);
            } else {
                actProice = 0.0f;
            }
            if (!TextUtils.isEmpty(goodsInfo[4])) {
                orgPrice = Float.valueOf(goodsInfo[4]);
            } else {
                orgPrice = 0.0f;
            }
        } catch (JSONException e) {
            LogHelper.logCrash(e.getMessage());
            dialogHandler.sendEmptyMessage(0);
            return null;
        }

        ShopCartBean bean = new ShopCartBean();
        // For an empty items string, goods_item is "" and item and selection are left unset.
        if (TextUtils.isEmpty(items)) {
            bean.setGoods_item("");
        } else {
            bean.setGoods_item(items);
            bean.setItem(items);
            bean.setSelection(selection);
        }

        int offersTime = productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData().getOffers_time();
        int expirTime = productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData().getExpir_time();
        int currentTime = (int) TimestampHolder.getTimestamp();
        // The expiry is the server timestamp plus expir_time days in seconds, and a positive
        // offers_time replaces it only when earlier. For example, timestamp 1000 with
        // daysToSeconds giving 86400 makes 87400: offers_time 50000 wins, while offers_time 0 or
        // 90000 leaves 87400.
        int longestExpir = DateUtils.daysToSeconds(expirTime) + currentTime;

        if (offersTime > 0) {
            if (offersTime > longestExpir) {
                bean.setUnix_time(longestExpir);
            } else {
                bean.setUnix_time(offersTime);
            }
        } else {
            bean.setUnix_time(longestExpir);
        }

        if (actProice > 0.0f) {
            bean.setAct_price(actProice);
        } else {
            bean.setAct_price(productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData().getAct_price());
        }
        if (orgPrice > 0.0f) {
            bean.setOrg_price(orgPrice);
        } else {
            bean.setOrg_price(productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData().getOrg_price());
        }
        if (TextUtils.isEmpty(goodsPic)) {
            bean.setGoods_pic(productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData().getMain_pic());
        } else {
            bean.setGoods_pic(goodsPic);
        }
        if (TextUtils.isEmpty(goodsName)) {
            bean.setGoods_name(productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData().getTitle());
        } else {
            bean.setGoods_name(goodsName);
        }
        bean.setGoods_id(goodsId);
        bean.setCurrency(currency);
        bean.setShow_currency(showCurrency);
        bean.setGoods_num(buyNum);
        bean.setUse_coupon(productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData().getUse_coupon());
        bean.setObtain(productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData().getIpoint());
        bean.setPostage(productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData().getPostage());
        bean.setCountry(productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData().getCountry());
        bean.setCity(productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData().getCity());
        bean.setBusiness_id(productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData().getBusiness_id());
        bean.setSource(productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData().getSource());
        bean.setBusiness_pic(productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData().getPicname());
        bean.setBusiness_name(productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData().getGoods_name());
        bean.setMin_act_pay_money(productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData().getMin_act_pay_money());
        bean.setMail_rule(productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData().getMail_rule());
        bean.setNo_password_pays(productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData().getNo_password_pays());
        bean.setGoods_postage(productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData().getGoods_postage());
        bean.setSum_postage(productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData().getSum_postage());
        bean.setRestriction(productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData().getRestriction());
        return bean;
    }

    /**
     * scrollview滚动
     * 1.动态调整alpha，即透明度
     * 2.调整toolbar背景
     * @param i
     */
    @Override
    public void onScrollPosition(int i) {
        int a = i * 255 / 200;
        if (a <= 20) {
            a = 0;
        }
        if (a >= 200) {
            a = 255;
        }

        if (a <= 64) {
            setToolbarStyle(0);
        } else {
            setToolbarStyle(1);
        }

        toolbar.setBackgroundColor(Color.argb(a, 255, 255, 255));
    }

    /**
     * 加载购物车数据
     * 1.设置请求bean头等信息
     * 2.转Json，并请求
     * 3.处理请求
     */
    private void loadShopCart() {
        source = com.mirilia.utils.text.SharedPrefs.getStringFromFile(this, "ProductSource", "", "App_Mall");
        if (source != null) {
            BaseRequestBean requestBean = new BaseRequestBean();
            requestBean.setCommandOrder(new String[]{"GETSHOPPINGCARTNEW"});
            requestBean.setCommandNum(requestBean.getCommandOrder().length);

            GetShopCartReqBean reqBean = new GetShopCartReqBean();
            requestBean.setCommand(reqBean);

            GetShopCartReqBean.GetShopCard getCard = reqBean.new GetShopCard();

            getCard.setSource(source);
            getCard.setUid(userId + "");
            reqBean.setGETSHOPPINGCARTNEW(getCard);

            final String json = new Gson().toJson(requestBean);
            ThreadUtils.runInBackground(
                    new Runnable() {
                        @Override
                        public void run() {
                            HttpClient2.post(ProductDetailActivity.this, com.mirilia.utils.config.DomainCache.getActiveDomain().getApiUrl().toString(), json, new HttpCallback() {
                                @Override
                                public void onSuccess(String response) {
                                    try {
                                        LogHelper.logInfo("返回结果", response);
                                        Type jsonType = new TypeToken<BaseResponseBean<GetShopCartResBean>>() {
                                        }.getType();
                                        getCartResponse = new Gson().fromJson(response, jsonType);

                                        if (getCartResponse.getCommand().getGETSHOPPINGCARTNEW().getResult() == 1) {
                                            mainHandler.sendEmptyMessage(8);
                                        }
                                    } catch (Exception e) {
                                        loadingDialog.dismiss();
                                    }
                                }

                                @Override
                                public void onStart2() {
                                    loadingDialog.dismiss();
                                }

                                @Override
                                public void onFailure2(Request request, IOException e) {
                                    loadingDialog.dismiss();
                                }
                            });
                        }
                    }
            );
        }
    }

    /**
     * 显示商品描述弹窗
     */
    private void showDescriptionDialog() {

        Dialog dialog = new Dialog(this, R.style.DialogTheme);
        View inflate = View.inflate(this, R.layout.dialog_product_detail, null);

        WebView webView = (WebView) inflate.findViewById(R.id.webview_activity_universal_web_view);
        webView.getSettings().setJavaScriptEnabled(true);//开启JS解析
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true); //是否启用缩放机制

        webView.setWebViewClient(new WebViewClient() {//设置WebViewClient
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
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    error.getErrorCode();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                }
            }

            // SSL errors are handed to showOnReceivedSslErrorDialog, which comes from the base
            // activity.
            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                showOnReceivedSslErrorDialog(view, handler, error);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

            }
        });
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);

        StringBuffer buffer = new StringBuffer(DomainCache.getActiveDomain().getWebBaseUrl().toString());
        // The page is the active web base URL followed by
        // "?s=/auth/ecommerce/description&source=<source>&goods_id=<goodsId>".
        buffer.append("?s=/auth/ecommerce/description").append("&source=").append(source).append("&goods_id=").append(goodsId);
        webView.loadUrl(buffer.toString());

        dialog.setContentView(inflate);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);

        dialogWindow.setWindowAnimations(R.style.main_menu_animStyle);

        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();

    }

    /**
     * 登陆成功后调用更新用户ID
     *
     * @param success
     */
    @Override
    public void loginSuccess(boolean success) {
        if (success) {
            //更新userId
            userId = AppApplication.getInstance(this).getAddressBookDoc() != null ? AppApplication.getInstance(this).getAddressBookDoc().getCurrentUid() : 0;
            // 发送登录事件
            org.greenrobot.eventbus.EventBus.getDefault().post(new IdNameValue());

            // Only "shopCart" is resumed. Taps that started login without setting pendingAction
            // are dropped.
            switch (pendingAction) {
                case "shopCart":
                    pendingAction = "";
                    AnalyticsLogger.logGoodsBuy(this, goodsId);
                    Intent intent = new Intent(this, ShopCartActivity.class);
                    Bundle bundle = new Bundle();

                    intent.putExtra("source", source);
                    intent.putExtras(bundle);
                    startActivity(intent);
            }
        }
    }

    /**
     * Starts the bubble animation and replaces its listeners, so only one end handler is ever
     * attached. When the animation ends, the bubble is hidden, its alpha is reset from the faded 0
     * back to 1, and the next flash message is queued; this loop with flashHandler keeps the
     * bubbles cycling.
     */
    private void playBubbleAnimation() {

        if (bubbleLayout.getVisibility() == View.GONE) {
            bubbleLayout.setVisibility(View.VISIBLE);
        }

        bubbleAnimator.start();
        bubbleAnimator.removeAllListeners();
        bubbleAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                bubbleLayout.setVisibility(View.GONE);
                bubbleLayout.setAlpha(1);

                //延迟时间
                Random random = new Random();
                // nextInt(6) yields 0 to 5, so the delay is 2 to 7 s, e.g. 4 means 4000 ms.
                int ran2 = random.nextInt(6) + 2;//2-7
                System.out.println("---------------------->随机数  " + ran2);

                flashHandler.sendEmptyMessageDelayed(1, ran2 * 1000);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Shows the flash entry at flashIndex in the bubble: its picture, then its name in bold
     * followed by its content. It then advances the index and plays the animation. When the flash
     * list is null or empty it returns at once, which also ends the loop.
     */
    private Handler flashHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData().getFlash() == null || productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData().getFlash().size() == 0) {
                return;
            }

            FlashBean flashBean = productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData().getFlash().get(flashIndex);

            ImageLoader.getInstance().displayImage(flashBean.getPicurl(), profileImage, ImageDisplayUtils.productLogoOptions);

            SpannableString spannableString = new SpannableString(flashBean.getName() + " " + flashBean.getContent());//展示气泡文本

            StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);

            // The bold span covers only the name's characters, from 0 up to its length; the space
            // and the content stay normal.
            spannableString.setSpan(boldSpan, 0, flashBean.getName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            contentText.setText(spannableString);

            // Wraps the index, e.g. with 3 entries it goes 0, 1, 2, 0.
            if (((flashIndex + 1) >= productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData().getFlash().size())) {
                flashIndex = 0;
            } else {
                flashIndex = flashIndex + 1;
            }

            playBubbleAnimation();
        }
    };
}
