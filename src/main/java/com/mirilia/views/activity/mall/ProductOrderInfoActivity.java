/*
 * Shows the detail screen for one mall order. It reads an order id from the launching intent and,
 * on each resume when the network is up, posts a GETORDERDETAIL request on a worker thread. The
 * parsed reply is kept in responseBean and reaches the views through messageHandler: message 1
 * clears the loader and leads to MSG_SHOW_DETAIL, which binds status, address, goods and prices,
 * while message 0 swaps in the network error layout. When launched with the present flag, a reward
 * dialog can appear once, and its OK button asks questionHandler to open a bottom-sheet
 * questionnaire if the order's question field is "1". Answers are collected in QuestionBean
 * objects and sent with SubmitAnswersTask, either as the picked answers or, on a dismiss without
 * submission, as an empty list.
 */
package com.mirilia.views.activity.mall;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirilia.activity.R;
import com.mirilia.api.HttpClient2;
import com.mirilia.application.AppApplication;
import com.mirilia.callback.HttpCallback;
import com.mirilia.callback.RequestCallback;
import com.mirilia.callback.ResponseData;
import com.mirilia.handler.ActivityWeakHandler;
import com.mirilia.me.utils.StatusBarUtils;
import com.mirilia.model.base.BaseRequestBean;
import com.mirilia.model.base.BaseResponseBean;
import com.mirilia.model.mall.ProductGoodsBean;
import com.mirilia.model.mall.ProductOrderInfoRequestBean;
import com.mirilia.model.mall.ProductOrderInfoResponseBean;
import com.mirilia.model.paylater.QuestionBean;
import com.mirilia.utils.ThreadUtils;
import com.mirilia.utils.TimestampHolder;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.DateUtils;
import com.mirilia.utils.text.DecimalUtils;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.utils.view.MultiLineRadioGroup;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.adapters.mall.ProductOrderInfoAdapter;
import com.mirilia.views.common.dialog.CustomDialog;
import com.mirilia.views.common.dialog2.LoadingIndicator;
import com.mirilia.views.web.mall.SubmitAnswersTask;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductOrderInfoActivity extends MangerActivity implements
        View.OnClickListener, RequestCallback {

    private View mainLayout; // 主布局

    private static final String ORDER_KEY = "order";
    /**
     * Extra key under which both launch helpers store the order id and from which onCreate reads
     * it back; the two sides must use the same key, or onCreate gets null for orderId.
     */
    private static final String ORDER_ID_KEY = "orderId";

    public static final String emptyValue = "";
    private static final String emptyString = "";

    /**
     * Latest parsed reply, written from the HTTP success callback. showOrderDetail,
     * MSG_SHOW_DETAIL, the complaint and shipment click listeners and questionHandler all read it
     * through getCommand().getGETECOMMERCEDETAIL(), so each of them assumes that a load has
     * already succeeded.
     */
    private BaseResponseBean<ProductOrderInfoResponseBean> responseBean;
    private String orderId;
    private RelativeLayout mBack; // 返回按钮
    private ImageView networkErrorIcon;

    private NestedScrollView scrollView;// 滑动布局，
    private RelativeLayout titleWriteLayout;// 当滑到一定程度显示，
    private RelativeLayout titleLayout;
    private ImageView backIcon;// 最开始返回按钮的图标。
    private ImageView backWriteIcon;// 滑动后标题栏的返回按钮。
    private ImageView topImage;// topimage
    /**
     * Current user id from the application's address book, sent as uid in the request; it is
     * assigned only when the intent carries extras and otherwise keeps Java's default of 0.
     */
    private int userId;
    private RelativeLayout complaintLayout;
    private TextView complaintText;
    private ImageView complaintArrow;

    private RelativeLayout serviceChargeLayout; // 修改金额layout
    private RelativeLayout tipsLayout; // tips layout
    private RelativeLayout couponsLayout; // 优惠券layout
    private RelativeLayout ipointsDeducationLayout;// ipoints 抵扣金额
    private RelativeLayout actualPaymentLayout; // 实际支付金额
    private RelativeLayout saveLayout;

    /**
     * This field is looked up by the same view id as scrollView, so both fields point at one
     * NestedScrollView. The error paths hide it through scrollView, and MSG_SHOW_DETAIL shows it
     * again through this field.
     */
    private NestedScrollView contentScrollView; // 内容view
    private RecyclerView goodsList; // 物品信息列表

    private TextView estimatedTaxText, deliveryFeeText, saveText, payText,
            timeText, orderIdText, couponsText, totalPriceText,
            ipointsDeducationText, actualPaymentText, tipsText,
            serviceChargeText, logisticsDateText, logisticsDetailText,
            addressNameText, addressPhoneText, addressDetailText, titleText;
    private ImageView statusIcon;

    // 物品信息列表

    private List<ProductGoodsBean> goodsItems;
    /**
     * The adapter is built around goodsItems, and showOrderDetail refills that same list object in
     * place rather than assigning a new one; MSG_SHOW_DETAIL then calls notifyDataSetChanged to
     * redraw the rows.
     */
    private ProductOrderInfoAdapter goodsAdapter;
    private View ipointsDeducationLineView;

    private final int MSG_LOAD_DONE = 11;
    /**
     * The handler sends this code to itself from case 1, so the fields are bound only after the
     * loader and the error layout have been cleared.
     */
    private final int MSG_SHOW_DETAIL = 7;
    /**
     * Besides the named codes, messageHandler also handles the literal codes 1 (detail ready) and
     * 0 (load failed, or onStart2 called).
     */
    private final int MSG_DISMISS_DIALOG = 6;

    private View networkErrorLayout; // 无网路的提示界面
    private LoadingIndicator loadingView;
    private View networkLoadingView;
    /** 显示商品状态信息 */
    private View orderStatusLayout;
    /** 进度条相关弹出布局 */
    AlertDialog progressDialog;

    /**
     * Set from the presentipoint extra. MSG_SHOW_DETAIL considers a reward dialog only when this
     * is true, and startWithOrderId never stores the extra, so that launch path leaves it false.
     */
    private boolean presentIpoint = false; // 根据传过来的值确定，是否显示奖励弹框
    /**
     * Limits the reward dialog to one showing per activity instance. onResume reloads the order
     * every time, so MSG_SHOW_DETAIL runs again on each return; clearing this flag after the first
     * dialog stops any repeat.
     */
    private boolean rewardShown = true;

    /**
     * Static, so one value is shared by every instance of this activity. showOrderDetail sets it
     * from the order's currency before it sends message 1, and MSG_SHOW_DETAIL puts it in front of
     * every amount it displays.
     */
    public static String currencySymbol;

    TextView questionOneText;
    TextView questionTwoText;
    TextView questionThreeText;
    TextView questionFourText;
    TextView questionFiveText;
    TextView questionSixText;
    TextView questionSevenText;
    TextView questionEightText;
    TextView questionNineText;
    TextView questionTenText;

    /**
     * Used as the what code of the message that the reward dialog's OK button sends to
     * questionHandler.
     */
    public static final int QUESTION_REQUEST_CODE = 10000;
    private String showCurrency;

    /**
     * Bound to this activity and run on the main thread. HTTP callbacks and showOrderDetail send
     * codes here instead of binding views themselves, and cases 1 and MSG_SHOW_DETAIL run in
     * sequence so the fields are bound only after the loading state has been torn down.
     */
    private ActivityWeakHandler messageHandler = new ActivityWeakHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                // Dismisses only when a dialog exists and is showing, so this message is harmless
                // when no progress dialog is up.
                case MSG_DISMISS_DIALOG:
                    if (progressDialog != null)
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                    break;

                // Success path, sent by showOrderDetail after goodsItems and currencySymbol are
                // filled. It hides the error layout that message 0 may have shown when the request
                // started, stops the loader, and then queues MSG_SHOW_DETAIL.
                case 1:
                    networkErrorLayout.setVisibility(View.GONE);
                    loadingView.hide();
                    messageHandler.sendEmptyMessage(MSG_SHOW_DETAIL);
                    break;

                // Failure path, sent on an I/O failure, from onStart2, and for a reply whose
                // result is not 1. It stops the loader, shows the error layout and switches to
                // titleWriteLayout, so its back icon, which finishes the activity, stays on
                // screen.
                case 0:
                    loadingView.hide();
                    networkErrorLayout.setVisibility(View.VISIBLE);
                    titleWriteLayout.setVisibility(View.VISIBLE);
                    titleLayout.setVisibility(View.GONE);
                    StatusBarUtils.setTranslucentStatus(ProductOrderInfoActivity.this);
                    StatusBarUtils.setStatusBarColor(ProductOrderInfoActivity.this,
                            Color.parseColor(emptyString));
                    // LAYOUT_FULLSCREEN keeps content drawn behind the status bar, and
                    // LIGHT_STATUS_BAR asks the system for dark status bar icons.
                    ProductOrderInfoActivity.this.getWindow().getDecorView()
                            .setSystemUiVisibility(
                                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    // The view hidden here is the one MSG_SHOW_DETAIL makes visible again through
                    // contentScrollView after a later successful load.
                    scrollView.setVisibility(View.GONE);
                    break;

                // Binds every order field from responseBean. It relies on showOrderDetail having
                // filled goodsItems and currencySymbol first, because the goods list is refreshed
                // here and every amount is prefixed with that symbol.
                case MSG_SHOW_DETAIL:

                    // A non-empty logistics color from the server is put into the
                    // R.string.str_color format and parsed. An empty value falls back to the
                    // c_txt_323232 color resource.
                    if (!TextUtils.isEmpty(responseBean.getCommand()
                            .getGETECOMMERCEDETAIL().getOrderList().getColor())) {
                        String logisticColor = responseBean.getCommand()
                                .getGETECOMMERCEDETAIL().getOrderList()
                                .getColor();
                        logisticsDetailText
                                .setTextColor(Color
                                        .parseColor(String.format(
                                                getString(R.string.str_color),
                                                logisticColor)));
                    } else {
                        logisticsDetailText
                                .setTextColor(getResources()
                                        .getColor(
                                                R.color.c_txt_323232
                                        ));
                    }

                    // Choice of reward: a present DAR value that is non-empty and not "0" wins.
                    // Otherwise a non-empty present iPoint value is converted with ipoint_rate. In
                    // both cases the dialog needs rewardShown to still be true, and the flag is
                    // cleared once the dialog has been shown.
                    if (presentIpoint) {
                        if (!TextUtils.isEmpty(responseBean.getCommand()
                                .getGETECOMMERCEDETAIL().getOrderList()
                                .getPresentDar())
                                && !responseBean.getCommand()
                                .getGETECOMMERCEDETAIL().getOrderList()
                                .getPresentDar().equals("0")) {
                            if (rewardShown) {
                                showRewardDialog(
                                        responseBean.getCommand()
                                                .getGETECOMMERCEDETAIL()
                                                .getOrderList()
                                                .getPresentDar()
                                                + "",
                                        getString(R.string.str_mall_dar_detail),
                                        "", 0);
                                rewardShown = false;
                            }
                        } else { // ipoint reward
                            if (!TextUtils.isEmpty(responseBean.getCommand()
                                    .getGETECOMMERCEDETAIL().getOrderList()
                                    .getPresentipoint()) && rewardShown) {
                                // The iPoint reward is the present value times the integer rate,
                                // and the int cast truncates toward zero. For example,
                                // presentipoint "1.25" with ipoint_rate "100" gives 125.0 and
                                // shows "125", while "1.5" with rate "3" gives 4.5 and shows "4".
                                double presentinput = Double
                                        .parseDouble(responseBean.getCommand()
                                                .getGETECOMMERCEDETAIL()
                                                .getOrderList()
                                                .getPresentipoint());
                                showRewardDialog(
                                        (int) (presentinput * Integer
                                                .parseInt(responseBean
                                                        .getCommand()
                                                        .getGETECOMMERCEDETAIL()
                                                        .getIpoint_rate()))
                                                + "", "iPoints Rewards", "", 2);
                                rewardShown = false;
                            }

                        }
                    }
                    // 物流信息
                    logisticsDateText.setText(responseBean.getCommand()
                            .getGETECOMMERCEDETAIL().getOrderList()
                            .getLogistics());
                    // The user field is itself a JSON string with phone, name and addr keys, and
                    // optString gives an empty string for any key that is missing. The phone
                    // passes through StringUtils.maskPhone before display. A malformed string is
                    // only logged, and the three address views keep their earlier text.
                    try {
                        if (!TextUtils.isEmpty(responseBean.getCommand()
                                .getGETECOMMERCEDETAIL().getOrderList()
                                .getUser())) {
                            JSONObject jsonUser = new JSONObject(responseBean.getCommand()
                                    .getGETECOMMERCEDETAIL().getOrderList()
                                    .getUser());

                            addressPhoneText.setText(StringUtils
                                    .maskPhone(jsonUser.optString("phone")));
                            addressNameText.setText(jsonUser.optString("name"));
                            addressDetailText.setText(jsonUser.optString("addr"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // 订单号
                    orderIdText.setText(responseBean.getCommand()
                            .getGETECOMMERCEDETAIL().getOrderList()
                            .getOrder_id_str()
                            + "");

                    // 订单交易时间
                    timeText.setText(DateUtils.formatSeconds("MM.dd.yyyy, HH:mm",responseBean.getCommand()
                            .getGETECOMMERCEDETAIL().getOrderList()
                            .getOrder_time()));

                    // 订单总金额
                    totalPriceText.setText(currencySymbol + DecimalUtils.formatWithDotSeparator(responseBean.getCommand()
                            .getGETECOMMERCEDETAIL().getOrderList()
                            .getSale_price() / 100.0));

                    // VAT
                    estimatedTaxText.setText(currencySymbol
                            + responseBean.getCommand()
                            .getGETECOMMERCEDETAIL().getOrderList()
                            .getVat_fee());

                    // 配送费
                    deliveryFeeText.setText(currencySymbol + responseBean.getCommand()
                            .getGETECOMMERCEDETAIL().getOrderList()
                            .getMail_fee());

                    // 节省金额
                    if (responseBean.getCommand().getGETECOMMERCEDETAIL()
                            .getOrderList().getDiscount() != 0) {
                        // The discount is shown only when it is non-zero, with a leading minus,
                        // and its value is appended as received. The total above and the paid
                        // amount below both divide by 100.0 instead. An act_price of 1999 shows as
                        // 19.99 and one of 2000 as 20.0, because the paid amount is concatenated
                        // without DecimalUtils, while the total goes through
                        // formatWithDotSeparator.
                        saveText.setText("-"
                                + currencySymbol
                                + responseBean.getCommand()
                                .getGETECOMMERCEDETAIL().getOrderList()
                                .getDiscount());
                        saveLayout.setVisibility(View.VISIBLE);
                    } else {
                        saveText.setVisibility(View.GONE);
                        saveLayout.setVisibility(View.GONE);
                    }

                    // Coupons 金额
                    if (responseBean.getCommand().getGETECOMMERCEDETAIL()
                            .getOrderList().getPlat_coupon_price() != 0) {
                        // The coupon row uses the same rule as the discount: a non-zero
                        // plat_coupon_price is shown after a minus sign and the currency, and zero
                        // hides the row and its text.
                        couponsLayout.setVisibility(View.VISIBLE);
                        couponsText.setText("-" + currencySymbol
                                + responseBean.getCommand()
                                .getGETECOMMERCEDETAIL().getOrderList()
                                .getPlat_coupon_price());
                    } else {
                        couponsLayout.setVisibility(View.GONE);
                        couponsText.setVisibility(View.GONE);
                    }

                    // 实付
                    payText.setText(currencySymbol
                            + responseBean.getCommand()
                            .getGETECOMMERCEDETAIL().getOrderList()
                            .getAct_price() / 100.0);

                    // ipoints 抵扣金额
                    if (responseBean.getCommand().getGETECOMMERCEDETAIL()
                            .getOrderList().getIpoint_deducation() != null) {
                        // A non-null iPoint deduction shows its row with a minus sign. The
                        // separator line under it is set to GONE in both branches.
                        ipointsDeducationText.setText("-"
                                + currencySymbol
                                + responseBean.getCommand()
                                .getGETECOMMERCEDETAIL().getOrderList()
                                .getIpoint_deducation());
                        ipointsDeducationLayout.setVisibility(View.VISIBLE);
                        ipointsDeducationLineView.setVisibility(View.GONE);
                    } else {
                        ipointsDeducationLayout.setVisibility(View.GONE);
                        ipointsDeducationLineView.setVisibility(View.GONE);
                    }

                    // final actual payment
                    if (responseBean.getCommand().getGETECOMMERCEDETAIL()
                            .getOrderList().getActual_payment() != null) {
                        // The final payment row depends only on the field being non-null, so a
                        // zero amount still appears; tips and service charge, below, hide on "0"
                        // instead.
                        actualPaymentText.setText(currencySymbol
                                + responseBean.getCommand()
                                .getGETECOMMERCEDETAIL().getOrderList()
                                .getActual_payment());
                        actualPaymentLayout.setVisibility(View.VISIBLE);
                    } else {
                        actualPaymentLayout.setVisibility(View.GONE);
                    }

                    // tips 金额
                    if (responseBean.getCommand().getGETECOMMERCEDETAIL()
                            .getOrderList().getTips().equals("0")) {
                        // Tips hide only when the value is exactly the string "0". A value such as
                        // "0.00" does not match, so its row is shown with the amount as received.
                        tipsLayout.setVisibility(View.GONE);
                    } else {
                        tipsLayout.setVisibility(View.VISIBLE);
                        tipsText.setText(currencySymbol
                                + responseBean.getCommand()
                                .getGETECOMMERCEDETAIL().getOrderList()
                                .getTips());
                    }

                    // The service charge uses the same exact "0" string test as tips.
                    if (responseBean.getCommand().getGETECOMMERCEDETAIL()
                            .getOrderList().getService_charge().equals("0")) {
                        serviceChargeLayout.setVisibility(View.GONE);
                    } else {
                        serviceChargeLayout.setVisibility(View.VISIBLE);
                        serviceChargeText.setText(currencySymbol
                                + responseBean.getCommand()
                                .getGETECOMMERCEDETAIL().getOrderList()
                                .getService_charge());
                    }

                    // showOrderDetail refilled goodsItems before sending message 1, so this
                    // refresh draws the new goods. Making the content visible undoes any earlier
                    // hiding of the same view by message 0 or checkAndLoad.
                    goodsAdapter.notifyDataSetChanged();
                    contentScrollView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    /**
     * Opens the detail screen without the present flag, so presentIpoint stays false and this load
     * can produce neither a reward dialog nor the questionnaire reached through it.
     */
    public static void startWithOrderId(Context fromActivity, String orderId) {
        Intent intent = new Intent(fromActivity, ProductOrderInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(ORDER_ID_KEY, orderId);
        intent.putExtras(bundle);
        fromActivity.startActivity(intent);
    }

    /**
     * Same as startWithOrderId, but also stores presentipoint under the key onCreate reads with a
     * false default. A value of true lets MSG_SHOW_DETAIL offer the reward dialog once.
     */
    public static void startWithOrderIdAndPresent(Context fromActivity,
                                                  String orderId, boolean presentipoint) {
        Intent intent = new Intent(fromActivity, ProductOrderInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("presentipoint", presentipoint);
        bundle.putString(ORDER_ID_KEY, orderId);
        intent.putExtras(bundle);
        fromActivity.startActivity(intent);
    }

    /**
     * Shows a CustomDialog with the reward amount and text. OK dismisses it and sends
     * QUESTION_REQUEST_CODE to questionHandler, which opens the questionnaire only when the
     * order's question field is "1". Cancel only dismisses.
     */
    private void showRewardDialog(String presentReward, String rewardText, String
            okText, int index) {
        final CustomDialog customDialog = new CustomDialog(this, presentReward,
                rewardText, true, false);
        // Skipped when the activity is finishing, because the reply that leads here can arrive
        // after the user has left the screen.
        if (!isFinishing()) {
            customDialog.show();
            customDialog.setOkButton(okText,
                    R.color.c_bg_ffffff,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            customDialog.dismiss();
                            questionHandler.sendEmptyMessage(QUESTION_REQUEST_CODE);
                        }
                    });
            customDialog.setCancelButton("", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customDialog.dismiss();
                }
            });
        }
    }

    /**
     * Only reads the launch extras and wires up views here. The order itself is requested from
     * onResume, so it is fetched again every time the screen comes back to the front.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {// 得到传过来的数据
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_shop_order_info);

        StatusBarUtils.setTranslucentStatus(this);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            orderId = bundle.getString(ORDER_ID_KEY);
            userId = AppApplication.getInstance(this).getAddressBookDoc()
                    .getCurrentUid();
            // Defaults to false when the extra is missing, which is the case for startWithOrderId.
            presentIpoint = bundle.getBoolean("presentipoint", false);
        }
        // bindViews must run first, because setupListeners attaches listeners to views that
        // bindViews looks up.
        bindViews();
        setupListeners();
    }

    /** 为控件设置监听器 */
    private void setupListeners() {
        // Passes the order's goods and order id to ComplaintActivity. showOrderDetail hides this
        // row for complaint status 2 and disables it for status 3, which leaves it clickable after
        // a load with status 1.
        complaintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ComplaintActivity.launch(ProductOrderInfoActivity.this, responseBean.getCommand().getGETECOMMERCEDETAIL().getOrderList().getGoods(),
                        responseBean.getCommand().getGETECOMMERCEDETAIL().getOrderList().getOrder_id());
            }
        });

        // The back icon in the opaque title bar finishes the activity, just as mBack does in the
        // transparent one.
        backWriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductOrderInfoActivity.this.finish();
            }
        });
        // 滑动回调，完成一些改变
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView view, int scrollX,
                          int scrollY, int
                                  oldScrollX,
                          int oldScrollY) {
                // Past 60 pixels of vertical scroll, the opaque titleWriteLayout replaces
                // titleLayout and dark status bar icons are requested. At 60 or less, the
                // transparent title returns with LAYOUT_STABLE in place of LIGHT_STATUS_BAR, which
                // drops the dark icon request. This runs on every scroll event, not only when the
                // threshold is crossed.
                if (scrollY > 60) {
                    StatusBarUtils.setStatusBarColor(
                            ProductOrderInfoActivity.this,
                            Color.parseColor(emptyString));
                    titleWriteLayout.setVisibility(View.VISIBLE);
                    titleLayout.setVisibility(View.GONE);
                    StatusBarUtils.setTranslucentStatus(ProductOrderInfoActivity.this);
                    StatusBarUtils.setStatusBarColor(
                            ProductOrderInfoActivity.this,
                            Color.parseColor(emptyString));
                    ProductOrderInfoActivity.this
                            .getWindow()
                            .getDecorView()
                            .setSystemUiVisibility(
                                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

                } else {
                    titleWriteLayout.setVisibility(View.GONE);
                    titleLayout.setVisibility(View.VISIBLE);
                    StatusBarUtils.setStatusBarColor(
                            ProductOrderInfoActivity.this,
                            Color.parseColor(emptyString));
                    ProductOrderInfoActivity.this
                            .getWindow()
                            .getDecorView()
                            .setSystemUiVisibility(
                                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                }
            }
        });
    }

    /**
     * 加载网络请求
     */
    private void checkAndLoad() {

        // Sends a request only with a network connection and a non-empty order id. If either is
        // missing, it goes straight to the error screen without any request.
        if (NetworkUtils.isNetworkConnected(this)
                && !StringUtils.isEmpty((CharSequence) orderId)) {

            requestOrderDetail();
            loadingView.show();
        } else {
            // The same error screen as message 0, built directly here because onResume already
            // runs on the main thread.
            networkErrorLayout.setVisibility(View.VISIBLE);
            titleWriteLayout.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.GONE);
            StatusBarUtils.setTranslucentStatus(this);
            StatusBarUtils.setStatusBarColor(this, Color.parseColor(emptyString));
            getWindow()
                    .getDecorView()
                    .setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            scrollView.setVisibility(View.GONE);

        }
    }

    /** 请求订单详情信息 网络请求 */

    private void requestOrderDetail() {

        // 订单详情的网络请求bean
        BaseRequestBean orderBaseBean = new BaseRequestBean<>();

        // 添加请求标记
        orderBaseBean.setCommandOrder(new String[] { "GETORDERDETAIL" });
        // commandNum mirrors the length of commandOrder, which is 1 for the single GETORDERDETAIL
        // command.
        orderBaseBean.setCommandNum(orderBaseBean.getCommandOrder().length);

        orderBaseBean.setCommand(new ProductOrderInfoRequestBean());

        // GetOrderDetail is an inner class, so it is created through the
        // ProductOrderInfoRequestBean instance just set as the command. Only order_id and uid are
        // filled before it is attached.
        ProductOrderInfoRequestBean.GetOrderDetail getOrderDetail = ((ProductOrderInfoRequestBean) orderBaseBean
                .getCommand()).new GetOrderDetail();
        getOrderDetail.setOrder_id(orderId);
        getOrderDetail.setUid(userId);
        ((ProductOrderInfoRequestBean) orderBaseBean.getCommand())
                .setGETORDERDETAIL(getOrderDetail);

        // The JSON is built on the calling thread and held in a final local, so the worker
        // Runnable can post it.
        final String json = new Gson().toJson(orderBaseBean);

        LogHelper.logSafely(json);

        // The post runs on a ThreadUtils worker. Its callbacks either send codes to messageHandler
        // or call showOrderDetail, which hands its view changes to messageHandler.
        ThreadUtils.execute(new Runnable() {

            @Override
            public void run() {
                // The URL comes from DomainCache's active domain at the moment the worker runs,
                // not at the moment the request was built.
                HttpClient2.post(DomainCache.getActiveDomain().getApiUrl().toString(), json, new HttpCallback() {
                    @Override
                    public void onFailure2(Request request, IOException e) {

                        messageHandler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onStart2() {
                        // This also sends 0, so the error layout becomes visible whenever onStart2
                        // is called; a later success clears it through message 1.
                        messageHandler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onSuccess(String response) {
                        LogHelper.logSafely(response + "");
                        Gson gson = new Gson();
                        final Type type = new TypeToken<BaseResponseBean<ProductOrderInfoResponseBean>>() {
                        }.getType();

                        // The reply is parsed into the shared responseBean field. The TypeToken
                        // keeps the generic ProductOrderInfoResponseBean argument, which a plain
                        // class literal would lose to erasure.
                        responseBean = gson.fromJson(response, type);
                        // A zero or negative unixTime leaves TimestampHolder unchanged; only a
                        // positive server time replaces the stored timestamp.
                        if (responseBean.getUnixTime() > 0) {
                            TimestampHolder.setTimestamp(responseBean.getUnixTime());
                        }
                        // A result of 1 in GETECOMMERCEDETAIL counts as success and moves on to
                        // showOrderDetail. Any other result shows the error layout.
                        if (1 == responseBean.getCommand()
                                .getGETECOMMERCEDETAIL().getResult()) {
                            showOrderDetail();
                        } else {
                            messageHandler.sendEmptyMessage(0);
                        }
                    }
                });
            }
        });

    }

    /** 初始化控件 */
    private void bindViews() {

        complaintText = (TextView) findViewById(R.id.order_complaint_tv);
        complaintArrow = (ImageView) findViewById(R.id.complaint_arrow_iv);
        complaintLayout = (RelativeLayout) findViewById(R.id.complaint_layout);
        serviceChargeLayout = (RelativeLayout) findViewById(R.id.ll_act_change);
        tipsLayout = (RelativeLayout) findViewById(R.id.ll_act_tips);
        tipsText = (TextView) findViewById(R.id.tv_activity_mall_shop_order_tips);
        serviceChargeText = (TextView) findViewById(R.id.tv_activity_mall_shop_order_change);
        couponsLayout = (RelativeLayout) findViewById(R.id.ll_act_coupons);
        couponsText = (TextView) findViewById(R.id.tv_activity_mall_shop_order_coupons);
        ipointsDeducationLineView = findViewById(R.id.ipoints_deducation_line_view);
        ipointsDeducationLayout = (RelativeLayout) findViewById(R.id.ll_act_ipoints_deducation);
        actualPaymentLayout = (RelativeLayout) findViewById(R.id.ll_act_actual_payment);
        backWriteIcon = (ImageView) findViewById(R.id.back_write_iv);
        titleWriteLayout = (RelativeLayout) findViewById(R.id.title_write_layout);

        // 添加状态栏占位
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleWriteLayout
                .getLayoutParams();
        // Pushes the opaque title bar down by the status bar height, so it clears the status bar
        // area while the window draws behind it.
        params.topMargin = getStatusBarHeight();
        titleWriteLayout.setLayoutParams(params);

        scrollView = (NestedScrollView) findViewById(R.id.scroll_view_mall_ay_shop_order_info);
        actualPaymentText = (TextView) findViewById(R.id.tv_activity_mall_shop_order_actual_payment);
        ipointsDeducationText = (TextView) findViewById(R.id.tv_activity_mall_shop_order_ipoints_deducation);
        statusIcon = (ImageView) findViewById(R.id.status_iv);
        titleText = (TextView) findViewById(R.id.title_tv);
        saveLayout = (RelativeLayout) findViewById(R.id.ll_act_save);
        mBack = (RelativeLayout) findViewById(R.id.back_layout);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();

            }
        });
        backIcon = (ImageView) findViewById(R.id.back_iv);

        int statusBarHeight = getStatusBarHeight();
        titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
        RelativeLayout.LayoutParams lParam = (RelativeLayout.LayoutParams) titleLayout
                .getLayoutParams();
        // These sizes are raw pixels, which is how LayoutParams takes them. The transparent title
        // is 206 px tall and sits below the status bar, and the back icon inside it has a 60 px
        // top margin.
        lParam.height = 206;
        lParam.topMargin = getStatusBarHeight();
        titleLayout.setLayoutParams(lParam);

        lParam = (RelativeLayout.LayoutParams) backIcon.getLayoutParams();
        lParam.topMargin = 60;
        backIcon.setLayoutParams(lParam);

        topImage = (ImageView) findViewById(R.id.top_iv);

        LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams) topImage
                .getLayoutParams();

        // The header image spans the status bar plus the 206 px title area, so it lies behind
        // both. With a 63 px status bar, for example, it is 269 px tall.
        imageParams.height = statusBarHeight + 206;
        topImage.setLayoutParams(imageParams);

        mainLayout = findViewById(R.id.main_layout); // 主布局

        networkErrorIcon = (ImageView) this.findViewById(R.id.iv_public_network_error_icon);

        // Plays the bundled network-error GIF in the error layout. DiskCacheStrategy.SOURCE makes
        // Glide cache the source data rather than resized copies.
        Glide.with(this)
                .load(Integer.valueOf(R.drawable.network_error_gif)) // 加载本地资源
                .asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(networkErrorIcon);

        estimatedTaxText = (TextView) findViewById(R.id.tv_activity_mall_shop_order_estimated_tax);
        deliveryFeeText = (TextView) findViewById(R.id.tv_activity_mall_shop_order_delivery_fee);// 配送费

        networkErrorLayout = findViewById(R.id.layout_mall_ay_shop_order_info_network_error);
        networkLoadingView = findViewById(R.id.layout_mall_ay_shop_order_info_network_loading);
        contentScrollView = (NestedScrollView) findViewById(R.id.scroll_view_mall_ay_shop_order_info);

        // Wraps the loading layout by its id. checkAndLoad shows it, and messages 0 and 1 hide it.
        loadingView = new LoadingIndicator(this,
                R.id.layout_mall_ay_shop_order_info_network_loading);

        // 加载状态
        orderStatusLayout = findViewById(R.id.layout_ay_mall_order_status);
        logisticsDateText = (TextView) orderStatusLayout
                .findViewById(R.id.tv_ic_mall_order_status_date);
        logisticsDetailText = (TextView) orderStatusLayout
                .findViewById(R.id.tv_ic_mall_order_status_detail);

        // 地址相关
        View addressLayout = findViewById(R.id.layout_ay_mall_order_address);
        addressNameText = (TextView) addressLayout
                .findViewById(R.id.tv_ic_mall_order_addr_name);
        addressPhoneText = (TextView) addressLayout
                .findViewById(R.id.tv_ic_mall_order_addr_phone);
        addressDetailText = (TextView) addressLayout
                .findViewById(R.id.tv_ic_mall_order_addr_detail);

        // 包含的产品
        goodsList = (RecyclerView) findViewById(R.id.rc_activity_mall_shop_order);

        // 价格信息
        totalPriceText = (TextView) findViewById(R.id.tv_activity_mall_shop_order_total_price);
        saveText = (TextView) findViewById(R.id.tv_activity_mall_shop_order_save);
        payText = (TextView) findViewById(R.id.tv_activity_mall_shop_order_pay);

        // 订单信息
        timeText = (TextView) findViewById(R.id.tv_activity_mall_shop_order_time);
        orderIdText = (TextView) findViewById(R.id.tv_activity_mall_shop_order_id);

        // Nested scrolling is turned off so the goods list moves with the outer NestedScrollView
        // instead of scrolling on its own.
        goodsList.setLayoutManager(new LinearLayoutManager(this));
        goodsList.setNestedScrollingEnabled(false);
        goodsItems = new ArrayList<>();
        goodsAdapter = new ProductOrderInfoAdapter(goodsItems);
        goodsList.setAdapter(goodsAdapter);

        // Opens ShipmentTrackingWebActivity with the order id of the first goods item. It checks
        // that orderList and goods are non-null, and it depends on responseBean having been
        // loaded. showOrderDetail hides this layout for orders in the Ordered state.
        orderStatusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (responseBean.getCommand().getGETECOMMERCEDETAIL()
                        .getOrderList() != null) {
                    if (responseBean.getCommand().getGETECOMMERCEDETAIL()
                            .getOrderList().getGoods() != null) {
                        ProductGoodsBean goods = responseBean
                                .getCommand()
                                .getGETECOMMERCEDETAIL().getOrderList()
                                .getGoods().get(0);

                        Intent intent = new Intent(
                                ProductOrderInfoActivity.this,
                                ShipmentTrackingWebActivity.class);
                        intent.putExtra("orderId", goods.getOrder_id());
                        startActivity(intent);

                    }
                }

            }
        });
    }

    /**
     * Called from the HTTP success callback. The complaint row and status header are updated
     * through messageHandler.post. goodsItems, currencySymbol and showCurrency are set directly
     * before message 1 is sent, so they are ready when MSG_SHOW_DETAIL binds the rest.
     */
    private void showOrderDetail() {

        messageHandler.post(new Runnable() {
            @Override
            public void run() {

                // Complaint status 1 shows an enabled row with the black arrow, 2 hides the row,
                // and 3 shows it disabled with the other arrow. Any other value leaves the row as
                // it was.
                switch (responseBean.getCommand().getGETECOMMERCEDETAIL().getComplaint_status()){
                    case 1: //可以投诉
                        complaintLayout.setVisibility(View.VISIBLE);
                        complaintText.setTextColor(Color.parseColor(emptyValue));
                        complaintArrow.setImageResource(R.drawable.complaint_arrow_out_black);
                        complaintLayout.setEnabled(true);
                        break;
                    case 2:
                        complaintLayout.setVisibility(View.GONE);
                        break;
                    case 3:
                        complaintLayout.setVisibility(View.VISIBLE);
                        complaintText.setTextColor(Color.parseColor(emptyValue));
                        complaintArrow.setImageResource(R.drawable.complaint_arrow_out);
                        complaintLayout.setEnabled(false);
                        break;
                }


                // The order's desc string picks the title and status icon. Refund reuses the
                // customer-service icon and Canceled reuses the complete icon. Only Ordered hides
                // orderStatusLayout. An unmatched desc leaves the title, icon and layout
                // unchanged.
                String orderStatus = responseBean.getCommand()
                        .getGETECOMMERCEDETAIL().getOrderList()
                        .getDesc();
                switch (orderStatus) {
                    case "Complete":
                        titleText.setText("Complete");
                        statusIcon.setBackground(getResources()
                                .getDrawable(
                                        R.drawable.product_complete));
                        orderStatusLayout.setVisibility(View.VISIBLE);
                        break;
                    case "Ordered":
                        titleText.setText("Ordered");
                        statusIcon.setBackground(getResources()
                                .getDrawable(
                                        R.drawable.product_pending));
                        orderStatusLayout.setVisibility(View.GONE);
                        break;
                    case "Shipped":
                        titleText.setText("Shipped");
                        statusIcon.setBackground(getResources()
                                .getDrawable(
                                        R.drawable.product_shipped));
                        orderStatusLayout.setVisibility(View.VISIBLE);
                        break;

                    case "Customer Service":
                        titleText.setText("Customer Service");
                        statusIcon.setBackground(getResources()
                                .getDrawable(
                                        R.drawable.product_customerservice));
                        orderStatusLayout.setVisibility(View.VISIBLE);
                        break;

                    case "Refund":
                        titleText.setText("Refund");
                        statusIcon.setBackground(getResources()
                                .getDrawable(
                                        R.drawable.product_customerservice));
                        orderStatusLayout.setVisibility(View.VISIBLE);
                        break;

                    case "Canceled":
                        titleText.setText("Canceled");
                        statusIcon.setBackground(getResources()
                                .getDrawable(
                                        R.drawable.product_complete));
                        orderStatusLayout.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

        // 包含的物品

        goodsItems.clear();
        // The list is cleared first and then refilled, so a reload on resume replaces the goods
        // rather than adding them twice.
        goodsItems.addAll(responseBean.getCommand().getGETECOMMERCEDETAIL()
                .getOrderList().getGoods());
        // 获取币种
        currencySymbol = responseBean.getCommand()
                .getGETECOMMERCEDETAIL().getOrderList().getCurrency();

        // Only the first goods item is read, and only when the list is non-empty. Backslashes are
        // stripped from its goods_detail string before it is parsed as JSON, and show_currency is
        // read with optString. A parse failure is only logged and leaves showCurrency as it was.
        if (responseBean.getCommand().getGETECOMMERCEDETAIL().getOrderList
                ().getGoods() != null && responseBean.getCommand().getGETECOMMERCEDETAIL().getOrderList
                ().getGoods().size() > 0) {
            String goodsJsonStr = responseBean.getCommand().getGETECOMMERCEDETAIL().getOrderList().getGoods().get(0).getGoods_detail();
            goodsJsonStr = StringUtils.removeBackslashes(goodsJsonStr);
            JSONObject json = null;
            try {
                json = new JSONObject(goodsJsonStr);
                showCurrency = json.optString("show_currency");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Sent last, once the list and the currency are ready for MSG_SHOW_DETAIL.
        messageHandler.sendEmptyMessage(1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, including the first one after onCreate, so coming back from the
        // complaint or tracking screens fetches a fresh copy of the order.
        checkAndLoad(); // 加载网络请求
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }

    }

    @Override
    public void onStart(int index) {

    }

    @Override
    public void onNetErro(int index) {

    }

    @Override
    public void onDataParseErro(int index) {

    }

    @Override
    public void onSuccesful(int index, ResponseData<?> data) {

    }

    /**
     * 获取状态栏的高度
     */
    private int getStatusBarHeight() {
        int statusBarHeight = 0;
        // Looks up the platform dimen status_bar_height. When the identifier is not found,
        // getIdentifier returns 0 and this returns 0, so the margins that use it add no offset.
        int resourceId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    /**
     * Builds the questionnaire. Each QuestionBean holds one question's id, answer id and optional
     * free text. Listeners fill the beans as the user interacts, and submit or dismiss decides
     * what SubmitAnswersTask sends.
     */
    private void showQuestionDialog() {

        final Dialog dialog = new Dialog(this, R.style.DialogTheme);
        View mContentView = View.inflate(this, R.layout.question_layout, null);
        dialog.setContentView(mContentView);

        Window dialogWindow = dialog.getWindow();
        // Gravity BOTTOM with MATCH_PARENT width and WRAP_CONTENT height makes the dialog a
        // full-width bottom sheet sized to its content, animated with main_menu_animStyle.
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.main_menu_animStyle); // 添加动画
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
        // One list instance that the submit listener clears and refills on each press; it is final
        // so the inner listeners can reach it.
        final List<QuestionBean> questionBeenlist = new ArrayList<QuestionBean>();
        // Despite the names, bean holds question 3 and bean1 holds question 1. bean2 and bean4
        // through bean10 match their question numbers, and there is no bean3.
        final QuestionBean bean = new QuestionBean();
        final QuestionBean bean1 = new QuestionBean();
        final QuestionBean bean2 = new QuestionBean();
        final QuestionBean bean4 = new QuestionBean();
        final QuestionBean bean5 = new QuestionBean();
        final QuestionBean bean6 = new QuestionBean();
        final QuestionBean bean7 = new QuestionBean();
        final QuestionBean bean8 = new QuestionBean();
        final QuestionBean bean9 = new QuestionBean();
        final QuestionBean bean10 = new QuestionBean();


        MultiLineRadioGroup optionGroup1 = (MultiLineRadioGroup) mContentView
                .findViewById(R.id.ques_option_group1);
        final RadioButton bt1 = (RadioButton) mContentView
                .findViewById(R.id.ques1_option1);
        final RadioButton bt2 = (RadioButton) mContentView
                .findViewById(R.id.ques1_option2);
        final RadioButton bt3 = (RadioButton) mContentView
                .findViewById(R.id.ques1_option3);
        final RadioButton bt4 = (RadioButton) mContentView
                .findViewById(R.id.ques1_option4);
        final EditText editText = (EditText) mContentView
                .findViewById(R.id.edit_ques1);

        MultiLineRadioGroup optionGroup2 = (MultiLineRadioGroup) mContentView
                .findViewById(R.id.ques_option_group2);
        final RadioButton bt21 = (RadioButton) mContentView
                .findViewById(R.id.ques2_option1);
        final RadioButton bt22 = (RadioButton) mContentView
                .findViewById(R.id.ques2_option2);

        MultiLineRadioGroup optionGroup3 = (MultiLineRadioGroup) mContentView
                .findViewById(R.id.ques_option_group3);
        final RadioButton bt31 = (RadioButton) mContentView
                .findViewById(R.id.ques3_option1);
        final RadioButton bt32 = (RadioButton) mContentView
                .findViewById(R.id.ques3_option2);
        final RadioButton bt33 = (RadioButton) mContentView
                .findViewById(R.id.ques3_option3);
        final RadioButton bt35 = (RadioButton) mContentView
                .findViewById(R.id.ques3_option5);
        final RadioButton bt34 = (RadioButton) mContentView
                .findViewById(R.id.ques3_option4);
        final RadioButton bt36 = (RadioButton) mContentView
                .findViewById(R.id.ques3_option6);
        final RadioButton bt37 = (RadioButton) mContentView
                .findViewById(R.id.ques3_option7);

        final MultiLineRadioGroup optionGroup4 = (MultiLineRadioGroup) mContentView
                .findViewById(R.id.ques_option_group4);
        final RadioButton bt41 = (RadioButton) mContentView
                .findViewById(R.id.ques4_option1);
        final RadioButton bt42 = (RadioButton) mContentView
                .findViewById(R.id.ques4_option2);
        final RadioButton bt43 = (RadioButton) mContentView
                .findViewById(R.id.ques4_option3);
        final RadioButton bt45 = (RadioButton) mContentView
                .findViewById(R.id.ques4_option5);
        final RadioButton bt44 = (RadioButton) mContentView
                .findViewById(R.id.ques4_option4);
        final RadioButton bt46 = (RadioButton) mContentView
                .findViewById(R.id.ques4_option6);
        final RadioButton bt47 = (RadioButton) mContentView
                .findViewById(R.id.ques4_option7);

        final MultiLineRadioGroup optionGroup5 = (MultiLineRadioGroup) mContentView
                .findViewById(R.id.ques_option_group5);
        final RadioButton bt51 = (RadioButton) mContentView
                .findViewById(R.id.ques5_option1);
        final RadioButton bt52 = (RadioButton) mContentView
                .findViewById(R.id.ques5_option2);
        final RadioButton bt53 = (RadioButton) mContentView
                .findViewById(R.id.ques5_option3);

        final MultiLineRadioGroup optionGroup6 = (MultiLineRadioGroup) mContentView
                .findViewById(R.id.ques_option_group6);
        final RadioButton bt61 = (RadioButton) mContentView
                .findViewById(R.id.ques6_option1);
        final RadioButton bt62 = (RadioButton) mContentView
                .findViewById(R.id.ques6_option2);
        final RadioButton bt63 = (RadioButton) mContentView
                .findViewById(R.id.ques6_option3);
        final RadioButton bt65 = (RadioButton) mContentView
                .findViewById(R.id.ques6_option5);
        final RadioButton bt64 = (RadioButton) mContentView
                .findViewById(R.id.ques6_option4);
        final RadioButton bt66 = (RadioButton) mContentView
                .findViewById(R.id.ques6_option6);

        final MultiLineRadioGroup optionGroup7 = (MultiLineRadioGroup) mContentView
                .findViewById(R.id.ques_option_group7);
        final RadioButton bt71 = (RadioButton) mContentView
                .findViewById(R.id.ques7_option1);
        final RadioButton bt72 = (RadioButton) mContentView
                .findViewById(R.id.ques7_option2);

        final MultiLineRadioGroup optionGroup8 = (MultiLineRadioGroup) mContentView
                .findViewById(R.id.ques_option_group8);
        final RadioButton bt81 = (RadioButton) mContentView
                .findViewById(R.id.ques8_option1);
        final RadioButton bt82 = (RadioButton) mContentView
                .findViewById(R.id.ques8_option2);

        final MultiLineRadioGroup optionGroup9 = (MultiLineRadioGroup) mContentView
                .findViewById(R.id.ques_option_group9);
        final RadioButton bt91 = (RadioButton) mContentView
                .findViewById(R.id.ques9_option1);
        final RadioButton bt92 = (RadioButton) mContentView
                .findViewById(R.id.ques9_option2);

        final EditText editText1 = (EditText) mContentView
                .findViewById(R.id.edit_ques3);

        // Free text for question 3 goes into bean's other field. This watcher sets the question id
        // but not the answer id, so typed text alone does not put bean into the submitted list.
        editText1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                bean.setQuestion_id("3");
                bean.setOther(s.toString());
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Free text for question 1 is stored the same way in bean1, again without setting
                // an answer id.
                bean1.setQuestion_id("1");
                bean1.setOther(s.toString());
            }
        });

        questionOneText = (TextView) mContentView.findViewById(R.id.one_tv);
        questionTwoText = (TextView) mContentView.findViewById(R.id.two_tv);
        questionThreeText = (TextView) mContentView.findViewById(R.id.three_tv);
        questionFourText = (TextView) mContentView.findViewById(R.id.four_tv);
        questionFiveText = (TextView) mContentView.findViewById(R.id.five_tv);
        questionSixText = (TextView) mContentView.findViewById(R.id.six_tv);
        questionSevenText = (TextView) mContentView.findViewById(R.id.seven_tv);
        questionEightText = (TextView) mContentView.findViewById(R.id.eight_tv);
        questionNineText = (TextView) mContentView.findViewById(R.id.nine_tv);
        questionTenText = (TextView) mContentView.findViewById(R.id.ten_tv);

        // The ten number labels form a 1 to 10 scale for question 10. selectQuestion runs first,
        // so selectedQuestionIndex already holds the tapped number when it is copied into bean10;
        // tapping the seventh label, for example, stores answer "7".
        questionOneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectQuestion(1);
                bean10.setQuestion_id("10");
                bean10.setAnswer_id("" + selectedQuestionIndex);
            }
        });
        questionTwoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectQuestion(2);
                bean10.setQuestion_id("10");
                bean10.setAnswer_id("" + selectedQuestionIndex);
            }
        });
        questionThreeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectQuestion(3);
                bean10.setQuestion_id("10");
                bean10.setAnswer_id("" + selectedQuestionIndex);
            }
        });
        questionFourText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectQuestion(4);
                bean10.setQuestion_id("10");
                bean10.setAnswer_id("" + selectedQuestionIndex);
            }
        });
        questionFiveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectQuestion(5);
                bean10.setQuestion_id("10");
                bean10.setAnswer_id("" + selectedQuestionIndex);
            }
        });
        questionSixText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectQuestion(6);
                bean10.setQuestion_id("10");
                bean10.setAnswer_id("" + selectedQuestionIndex);
            }
        });
        questionSevenText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                selectQuestion(7);
                bean10.setQuestion_id("10");
                bean10.setAnswer_id("" + selectedQuestionIndex);
            }
        });
        questionEightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectQuestion(8);
                bean10.setQuestion_id("10");
                bean10.setAnswer_id("" + selectedQuestionIndex);
            }
        });
        questionNineText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectQuestion(9);
                bean10.setQuestion_id("10");
                bean10.setAnswer_id("" + selectedQuestionIndex);
            }
        });
        questionTenText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectQuestion(10);
                bean10.setQuestion_id("10");
                bean10.setAnswer_id("" + selectedQuestionIndex);
            }
        });

        // Each group listener maps the checked button to an answer id and stores it, together with
        // the group's question number, in that group's bean.
        optionGroup1
                .setOnOptionSelectedListener(new MultiLineRadioGroup.OnOptionSelectedListener
                        () {

                    @Override
                    public void onOptionSelected(MultiLineRadioGroup radioGroup, int optionId) {
                        String id = "";
                        if (optionId == bt1.getId()) {
                            id = "";
                        } else if (optionId == bt2.getId()) {
                            id = "";
                        } else if (optionId == bt3.getId()) {
                            id = "";
                        } else if (optionId == bt4.getId()) {
                            id = "";
                        }
                        bean1.setQuestion_id("1");
                        bean1.setAnswer_id(id);
                    }
                });
        optionGroup2
                .setOnOptionSelectedListener(new MultiLineRadioGroup.OnOptionSelectedListener
                        () {
                    @Override
                    public void onOptionSelected(MultiLineRadioGroup radioGroup, int optionId) {
                        String id = "";
                        if (optionId == bt21.getId()) {
                            id = "";
                        } else if (optionId == bt22.getId()) {
                            id = "";
                        }
                        bean2.setQuestion_id("2");
                        bean2.setAnswer_id(id);
                    }
                });
        optionGroup3
                .setOnOptionSelectedListener(new MultiLineRadioGroup.OnOptionSelectedListener
                        () {
                    @Override
                    public void onOptionSelected(MultiLineRadioGroup radioGroup, int optionId) {
                        String id = "";
                        if (optionId == bt31.getId()) {
                            id = "";
                        } else if (optionId == bt32.getId()) {
                            id = "";
                        } else if (optionId == bt33.getId()) {
                            id = "";
                        } else if (optionId == bt34.getId()) {
                            id = "";
                        } else if (optionId == bt35.getId()) {
                            id = "";
                        } else if (optionId == bt36.getId()) {
                            id = "";
                        } else if (optionId == bt37.getId()) {
                            id = "";
                        }
                        bean.setQuestion_id("3");
                        bean.setAnswer_id(id);
                    }
                });
        optionGroup4
                .setOnOptionSelectedListener(new MultiLineRadioGroup.OnOptionSelectedListener
                        () {
                    @Override
                    public void onOptionSelected(MultiLineRadioGroup radioGroup, int optionId) {
                        String id = "";
                        if (optionId == bt41.getId()) {
                            id = "";
                        } else if (optionId == bt42.getId()) {
                            id = "";
                        } else if (optionId == bt43.getId()) {
                            id = "";
                        } else if (optionId == bt44.getId()) {
                            id = "";
                        } else if (optionId == bt45.getId()) {
                            id = "";
                        } else if (optionId == bt46.getId()) {
                            id = "";
                        } else if (optionId == bt47.getId()) {
                            id = "";
                        }
                        bean4.setQuestion_id("4");
                        bean4.setAnswer_id(id);
                    }
                });
        optionGroup5
                .setOnOptionSelectedListener(new MultiLineRadioGroup.OnOptionSelectedListener
                        () {
                    @Override
                    public void onOptionSelected(MultiLineRadioGroup radioGroup, int optionId) {
                        // 未匹配前两项时按第三项处理
                        String id = "3";
                        // Group 5 maps its first two buttons to "1" and "2". Any other option id,
                        // including the third button, keeps the default "3".
                        if (optionId == bt51.getId()) {
                            id = "1";
                        } else if (optionId == bt52.getId()) {
                            id = "2";
                        }
                        bean5.setQuestion_id("5");
                        bean5.setAnswer_id(id);
                    }
                });
        optionGroup6
                .setOnOptionSelectedListener(new MultiLineRadioGroup.OnOptionSelectedListener
                        () {
                    @Override
                    public void onOptionSelected(MultiLineRadioGroup radioGroup, int optionId) {
                        // 未匹配前五项时按第六项处理
                        String id = "6";
                        // Group 6 maps buttons one to five to "1" through "5". bt66 is not
                        // compared, so it falls to the default "6" like any other id.
                        if (optionId == bt61.getId()) {
                            id = "1";
                        } else if (optionId == bt62.getId()) {
                            id = "2";
                        } else if (optionId == bt63.getId()) {
                            id = "3";
                        } else if (optionId == bt64.getId()) {
                            id = "4";
                        } else if (optionId == bt65.getId()) {
                            id = "5";
                        }
                        bean6.setQuestion_id("6");
                        bean6.setAnswer_id(id);
                    }
                });
        optionGroup7
                .setOnOptionSelectedListener(new MultiLineRadioGroup.OnOptionSelectedListener
                        () {
                    @Override
                    public void onOptionSelected(MultiLineRadioGroup radioGroup, int optionId) {
                        String id = "";
                        if (optionId == bt71.getId()) {
                            id = "";
                        } else if (optionId == bt72.getId()) {
                            id = "";
                        }
                        bean7.setQuestion_id("7");
                        bean7.setAnswer_id(id);
                    }
                });
        optionGroup8
                .setOnOptionSelectedListener(new MultiLineRadioGroup.OnOptionSelectedListener
                        () {
                    @Override
                    public void onOptionSelected(MultiLineRadioGroup radioGroup, int optionId) {
                        String id = "";
                        if (optionId == bt81.getId()) {
                            id = "";
                        } else if (optionId == bt82.getId()) {
                            id = "";
                        }
                        bean8.setQuestion_id("8");
                        bean8.setAnswer_id(id);
                    }
                });
        optionGroup9
                .setOnOptionSelectedListener(new MultiLineRadioGroup.OnOptionSelectedListener
                        () {
                    @Override
                    public void onOptionSelected(MultiLineRadioGroup radioGroup, int optionId) {
                        String id = "";
                        if (optionId == bt91.getId()) {
                            id = "";
                        } else if (optionId == bt92.getId()) {
                            id = "";
                        }
                        bean9.setQuestion_id("9");
                        bean9.setAnswer_id(id);
                    }
                });

        mContentView.findViewById(R.id.close_iv).setOnClickListener(

                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        // Runs on every dismiss, whether from the close icon, submit or back. Unless answers were
        // submitted, it starts SubmitAnswersTask with an empty list.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (!questionSubmitted) {
                    new SubmitAnswersTask(ProductOrderInfoActivity.this, questionHandler, "2", new ArrayList<QuestionBean>()).start();
                }
            }
        });
        mContentView.findViewById(R.id.close_iv).setOnClickListener(

                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

        mContentView.findViewById(R.id.submit_tv).setOnClickListener(

                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The list is rebuilt on every press, so repeated taps do not add a bean
                        // twice. Beans enter in question order 1 to 10, and only when their answer
                        // id is non-empty.
                        questionBeenlist.clear();
                        if (!TextUtils.isEmpty(bean1.getAnswer_id())) {
                            questionBeenlist.add(bean1);
                        }
                        if (!TextUtils.isEmpty(bean2.getAnswer_id())) {
                            questionBeenlist.add(bean2);
                        }
                        if (!TextUtils.isEmpty(bean.getAnswer_id())) {
                            questionBeenlist.add(bean);
                        }
                        if (!TextUtils.isEmpty(bean4.getAnswer_id())) {
                            questionBeenlist.add(bean4);
                        }
                        if (!TextUtils.isEmpty(bean5.getAnswer_id())) {
                            questionBeenlist.add(bean5);
                        }
                        if (!TextUtils.isEmpty(bean6.getAnswer_id())) {
                            questionBeenlist.add(bean6);
                        }
                        if (!TextUtils.isEmpty(bean7.getAnswer_id())) {
                            questionBeenlist.add(bean7);
                        }
                        if (!TextUtils.isEmpty(bean8.getAnswer_id())) {
                            questionBeenlist.add(bean8);
                        }
                        if (!TextUtils.isEmpty(bean9.getAnswer_id())) {
                            questionBeenlist.add(bean9);
                        }
                        if (!TextUtils.isEmpty(bean10.getAnswer_id())) {
                            questionBeenlist.add(bean10);
                        }

                        // With no answered question, the press does nothing and the dialog stays
                        // open.
                        if (questionBeenlist.size() > 0) {
                            // The flag is set before dismiss because dismiss triggers the dismiss
                            // listener, which would otherwise start a second task with an empty
                            // list.
                            questionSubmitted = true;
                            new SubmitAnswersTask(ProductOrderInfoActivity.this, questionHandler, "2", questionBeenlist).start();
                            dialog.dismiss();
                        }
                    }
                });

    }

    /**
     * Number chosen on the 1 to 10 scale. The starting value of 0 matches no label, so the first
     * tap always passes the check in selectQuestion.
     */
    int selectedQuestionIndex = 0;

    private void selectQuestion(int index) {
        // Tapping the number that is already selected changes nothing. Otherwise every label is
        // reset to the unselected background and then the chosen one gets the selected background,
        // so at most one label stays highlighted.
        if (index != selectedQuestionIndex) {
            questionOneText.setTextColor(Color.parseColor(""));
            questionOneText.setBackground(getResources().getDrawable(R.drawable.question_seek_tv_bgc));
            questionTwoText.setTextColor(Color.parseColor(""));
            questionTwoText.setBackground(getResources().getDrawable(R.drawable.question_seek_tv_bgc));
            questionThreeText.setTextColor(Color.parseColor(""));
            questionThreeText.setBackground(getResources().getDrawable(R.drawable.question_seek_tv_bgc));
            questionFourText.setTextColor(Color.parseColor(""));
            questionFourText.setBackground(getResources().getDrawable(R.drawable.question_seek_tv_bgc));
            questionFiveText.setTextColor(Color.parseColor(""));
            questionFiveText.setBackground(getResources().getDrawable(R.drawable.question_seek_tv_bgc));
            questionSixText.setTextColor(Color.parseColor(""));
            questionSixText.setBackground(getResources().getDrawable(R.drawable.question_seek_tv_bgc));
            questionSevenText.setTextColor(Color.parseColor(""));
            questionSevenText.setBackground(getResources().getDrawable(R.drawable.question_seek_tv_bgc));
            questionEightText.setTextColor(Color.parseColor(""));
            questionEightText.setBackground(getResources().getDrawable(R.drawable.question_seek_tv_bgc));
            questionNineText.setTextColor(Color.parseColor(""));
            questionNineText.setBackground(getResources().getDrawable(R.drawable.question_seek_tv_bgc));
            questionTenText.setTextColor(Color.parseColor(""));
            questionTenText.setBackground(getResources().getDrawable(R.drawable.question_seek_tv_bgc));

            switch (index) {
                case 1:
                    questionOneText.setTextColor(Color.parseColor(""));
                    questionOneText.setBackground(getResources().getDrawable(R.drawable.question_seek_tv_select_bgc));
                    break;
                case 2:
                    questionTwoText.setTextColor(Color.parseColor(""));
                    questionTwoText.setBackground(getResources().getDrawable(R.drawable.question_seek_tv_select_bgc));
                    break;
                case 3:
                    questionThreeText.setTextColor(Color.parseColor(""));
                    questionThreeText.setBackground(getResources().getDrawable(R.drawable.question_seek_tv_select_bgc));
                    break;
                case 4:
                    questionFourText.setTextColor(Color.parseColor(""));
                    questionFourText.setBackground(getResources().getDrawable(R.drawable.question_seek_tv_select_bgc));
                    break;
                case 5:
                    questionFiveText.setTextColor(Color.parseColor(""));
                    questionFiveText.setBackground(getResources().getDrawable(R.drawable.question_seek_tv_select_bgc));
                    break;
                case 6:
                    questionSixText.setTextColor(Color.parseColor(""));
                    questionSixText.setBackground(getResources().getDrawable(R.drawable.question_seek_tv_select_bgc));
                    break;
                case 7:
                    questionSevenText.setTextColor(Color.parseColor(""));
                    questionSevenText.setBackground(getResources().getDrawable(R.drawable.question_seek_tv_select_bgc));
                    break;
                case 8:
                    questionEightText.setTextColor(Color.parseColor(""));
                    questionEightText.setBackground(getResources().getDrawable(R.drawable.question_seek_tv_select_bgc));
                    break;
                case 9:
                    questionNineText.setTextColor(Color.parseColor(""));
                    questionNineText.setBackground(getResources().getDrawable(R.drawable.question_seek_tv_select_bgc));
                    break;
                case 10:
                    questionTenText.setTextColor(Color.parseColor(""));
                    questionTenText.setBackground(getResources().getDrawable(R.drawable.question_seek_tv_select_bgc));
                    break;
            }
            // Stored only after the labels are redrawn. The label click listeners read it right
            // after this call to fill bean10.
            selectedQuestionIndex = index;
        }
    }

    /**
     * Set once answers are submitted and never cleared in this class, so later dismissals skip the
     * empty submission for the rest of the activity's life.
     */
    boolean questionSubmitted = false;


    /**
     * A plain Handler created as a field initializer alongside the activity, so it uses the main
     * looper. It receives QUESTION_REQUEST_CODE from the reward dialog and is also handed to
     * SubmitAnswersTask.
     */
    private Handler questionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case QUESTION_REQUEST_CODE:
                    // The questionnaire opens only when the loaded order's question field is
                    // exactly "1".
                    if (responseBean.getCommand().getGETECOMMERCEDETAIL().getQuestion().equals("1")) {
                        showQuestionDialog();
                    }
                    break;
            }
        }
    };
}
