/*
 * Shows the confirm-and-pay screen for a hotel booking, where the user can combine a promotion, a
 * platform coupon, stored balance and an optional membership purchase, and then submits the order.
 * onCreate starts three asynchronous loads: promotions, coupons and balance. Each outcome
 * increments requestCount and, on the paths shown, queues a refresh message; once the count
 * reaches three, the handler pre-ticks whatever options are available. Every toggle goes through
 * refreshPayAmount, which rebuilds payAmount from the room price in a fixed order and relabels the
 * pay button. Payment runs through the pay dialog, an optional payment-type picker and password
 * verification (or a card broadcast), then submitOrder on a worker thread, whose status code
 * returns to resultHandler on the main thread.
 */
package com.mirilia.views.activity.ota;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirilia.account.CardManager;
import com.mirilia.account.CustomerMovementManager;
import com.mirilia.account.PasswordManager;
import com.mirilia.account.UserLevelManager;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.callback.RequestCallback;
import com.mirilia.callback.ResponseData;
import com.mirilia.constant.ManifestConstant;
import com.mirilia.model.jsonentity.ContactInfo;
import com.mirilia.model.MembershipBean.FeeLevel;
import com.mirilia.model.MembershipBean.RateConfig;
import com.mirilia.model.ota.ToOrder;
import com.mirilia.model.pay.CardBean;
import com.mirilia.model.shop.RechargeAllInfo;
import com.mirilia.model.shop.UseCoupon;
import com.mirilia.model.shop.UserMoventData;
import com.mirilia.utils.ThreadUtils;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.DateUtils;
import com.mirilia.utils.text.DecimalUtils;
import com.mirilia.utils.text.SharedPrefs;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.utils.view.ColorUtils;
import com.mirilia.views.activity.base.BaseImageLoadActivity;
import com.mirilia.views.activity.coupon.CouponDisplayUtils;
import com.mirilia.views.activity.coupon.CouponPriceHelper;
import com.mirilia.views.activity.pay.payment.PayDialogActivity;
import com.mirilia.views.activity.pay.payment.SelectPaymentDialogActivity;
import com.mirilia.views.activity.shop.UseCouponListActivity;
import com.mirilia.views.common.dialog.ConfirmDialog2;
import com.mirilia.views.common.dialog2.LoadingDialog3;
import com.mirilia.views.common.dialog2.LoadingIndicator;
import com.mirilia.views.common.toolbar.AppToolbar;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.webservice.ProducerWebService;
import com.mirilia.webservice.coupon.CouponRequest;
import com.mirilia.webservice.home.PasswordService;
import com.mirilia.webservice.shop.RechargeService;
import com.mirilia.webservice.task.AddressBookDoc;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 酒店确认订单页
 */
public class OtaConfirmOrderActivity extends BaseImageLoadActivity implements View.OnClickListener, RequestCallback, PasswordManager.PasswordListener {

    /**
     * Points at the most recently created instance. onDestroy clears it only while it still refers
     * to that instance, so a newer screen's reference survives an older one being destroyed.
     */
    public static Activity activeActivity = null;
    /**
     * Three loads are expected: promotions, coupons and balance. Every success, network error or
     * parse error increments requestCount, and the refresh handler acts only when the count equals
     * maxRequestCount. A failed load therefore still counts, and the loading view can still hide.
     */
    private int maxRequestCount = 3;
    private int requestCount = 0;
    private String hotelName;
    private int hotelId;
    private double salePrice;//房价
    /**
     * The amount actually charged. initOrderInfo sets it to salePrice, and every refreshPayAmount
     * run rewrites it, clamped at zero; the pay dialogs and buildOrderJson read it.
     */
    private double payAmount;//支付金额
    /**
     * The stored-balance deduction applied to this order, as computed by updateIpointDiscount. It
     * is zero whenever balance is switched off or unavailable.
     */
    private double couponDiscount;//积分抵用
    /**
     * Sum of the loaded balance entries from HotelOtaUtils.totalChargePrice; it is the upper bound
     * of the balance deduction.
     */
    private double balanceAmount;//积分总额
    private ToOrder toOrder;
    private String currencyUnit;
    private String currencySymbol;
    /**
     * Holds the string the caller passed as the currencyunit argument of start. It is sent
     * unchanged as the order's rate field.
     */
    private String currencyRate; //汇率
    private String acceptText;
    private String bedFood;
    private AddressBookDoc addressBook;
    private LoadingDialog3 payDialog;
    /**
     * Receives a chosen card by broadcast and pays with it at once. It sets card index 1 in
     * CardManager and reads it back into payType, so buildOrderJson takes the card branch. It then
     * starts the spinner and runs submitOrder off the main thread. A broadcast without a card
     * extra is ignored.
     */
    BroadcastReceiver cardReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.mirilia.card")) {
                CardBean card = (CardBean) intent.getSerializableExtra("card");
                if (card != null) {
                    // The index has to be set before payType is read back, since payType mirrors
                    // CardManager's selection here.
                    CardManager.getInstance().setSelectedIndex(1);
                    payType = CardManager.getInstance().getSelectedIndex();
                    selectedCard = card;
                    payProgressImage.setVisibility(View.VISIBLE);
                    payProgressImage.setImageResource(R.drawable.an_pay_loading_anim);
                    progressAnimation = (AnimationDrawable) payProgressImage.getDrawable();
                    progressAnimation.start();
                    // submitOrder calls the web service synchronously, so it must not run on the
                    // main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            submitOrder();
                        }
                    }).start();
                }

            }
        }
    };
    /**
     * Created with the activity on the main thread, so messages posted from submitOrder's worker
     * thread and from the load callbacks are handled there. msg.what carries either a private MSG_
     * code or the server status count from submitOrder.
     */
    private Handler resultHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The spinner is hidden for every message, including refresh messages that arrive
            // while no payment is running.
            payProgressImage.setVisibility(View.GONE);
            progressAnimation = (AnimationDrawable) payProgressImage.getDrawable();
            if (progressAnimation != null)
                progressAnimation.stop();
            switch (msg.what) {
                case -1:// 网络失败
                    showErrorDialog(getResources().getString(R.string.str_common_network_fail));
                    break;
                case 2:// 房态不足
                    showErrorDialog(getResources().getString(R.string.payment_error_outofstock));
                    break;
                case 4:// 数据不完整
                    showErrorDialog(getResources().getString(R.string.payment_error_incompletedata));
                    break;
                case 5:// 数据不统一
                    showErrorDialog(getResources().getString(R.string.payment_error_discrepancy));
                    break;
                case 3:
                    // Status 3 carries the server's decline reason, matched ignoring case to a
                    // localized message. An empty or unrecognized reason falls back to the generic
                    // card failure text.
                    String errorType = (String) msg.obj;
                    if (!StringUtils.isEmpty(errorType) && "pickup_card".equalsIgnoreCase(errorType))
                        showErrorDialog(getString(R.string.pickup_card));
                    else if (!StringUtils.isEmpty(errorType) && "reenter_transaction".equalsIgnoreCase(errorType))
                        showErrorDialog(getString(R.string.reenter_transaction));
                    else if (!StringUtils.isEmpty(errorType) && "restricted_card".equalsIgnoreCase(errorType))
                        showErrorDialog(getString(R.string.restricted_card));
                    else if (!StringUtils.isEmpty(errorType) && "revocation_of_all_authorizations".equalsIgnoreCase(errorType))
                        showErrorDialog(getString(R.string.revocation_of_all_authorizations));
                    else if (!StringUtils.isEmpty(errorType) && "revocation_of_authorization".equalsIgnoreCase(errorType))
                        showErrorDialog(getString(R.string.revocation_of_authorization));
                    else if (!StringUtils.isEmpty(errorType) && "security_violation".equalsIgnoreCase(errorType))
                        showErrorDialog(getString(R.string.security_violation));
                    else if (!StringUtils.isEmpty(errorType) && "service_not_allowed".equalsIgnoreCase(errorType))
                        showErrorDialog(getString(R.string.service_not_allowed));
                    else if (!StringUtils.isEmpty(errorType) && "stolen_card".equalsIgnoreCase(errorType))
                        showErrorDialog(getString(R.string.stolen_card));
                    else if (!StringUtils.isEmpty(errorType) && "stop_payment_order".equalsIgnoreCase(errorType))
                        showErrorDialog(getString(R.string.stop_payment_order));
                    else if (!StringUtils.isEmpty(errorType) && "testmode_decline".equalsIgnoreCase(errorType))
                        showErrorDialog(getString(R.string.testmode_decline));
                    else if (!StringUtils.isEmpty(errorType) && "transaction_not_allowed".equalsIgnoreCase(errorType))
                        showErrorDialog(getString(R.string.transaction_not_allowed));
                    else if (!StringUtils.isEmpty(errorType) && "try_again_later".equalsIgnoreCase(errorType))
                        showErrorDialog(getString(R.string.try_again_later));
                    else if (!StringUtils.isEmpty(errorType) && "withdrawal_count_limit_exceeded".equalsIgnoreCase(errorType))
                        showErrorDialog(getString(R.string.withdrawal_count_limit_exceeded));
                    else
                        showErrorDialog(getString(R.string.card_pay_fail));
                    break;
                // Status 100 from the server shows the message asking for other dates.
                case 100:
                    showErrorDialog(getResources().getString(R.string.hotel_other_dates));
                    break;
                // submitOrder also sends 10 when it throws, with the retry text as obj; the extra
                // text appears in brackets after the generic error. With a null obj, no dialog is
                // built.
                case 10:// 其它
                case 11:
                    if (null != msg.obj) {
                        String errorMsg = (String) msg.obj;
                        showErrorDialog(getResources().getString(R.string.pay_error) + "[" + errorMsg + "]");
                    }
                    break;
                case 103:// 其它
                    showErrorDialog(getResources().getString(R.string.pay_error));
                    break;
                // Every load outcome queues this message, but the pre-selection below runs only
                // once the third outcome has been counted; earlier messages only log the count.
                // Calling setChecked on a box that is already ticked does not fire its listener
                // again.
                case MSG_REFRESH_UI:
                    LogHelper.logObject("RequestCount::" + requestCount);
                    if (requestCount == maxRequestCount) {
                        if (networkLoadingView != null) networkLoadingView.hide();
                        if (hasMemberCard) {}
                        // The promotion is pre-ticked when a membership purchase is selected or
                        // the user is a member. The checkbox listener unticks it again if
                        // the room price is below full_money.
                        if (hasMovement) {
                            // Ticking the box from code fires its listener, which checks the
                            // threshold, applies the promotion and recomputes the total.
                            if (getMovementChecked()) {
                                memberDiscountCheck.setChecked(true);
                            } else if (CouponPriceHelper.isLoggedIn()) {
                                memberDiscountCheck.setChecked(true);
                            }
                        }
                        // Marks coupons as in use before recomputing, so refreshPayAmount picks
                        // the best usable coupon by itself.
                        if (hasCoupons) {
                            setCouponUsed(true);
                            refreshPayAmount(CouponPriceHelper.isLoggedIn(), getMovementChecked(), getMemberDiscountUsed(), getCouponUsed(), getBalanceEnabled());
                        }
                        // Ticking fires the balance listener, which enables balance and recomputes
                        // the total.
                        if (hasBalance) {
                            ipointCheck.setChecked(true);
                        }
                    }
                    break;
                // obj holds the order id and the bundle holds the balance value under ipoint. The
                // result screen gets that value, and any stored purchase screen held by the
                // application is closed.
                case MSG_ORDER_SUCCESS:
                    String orderId = (String) msg.obj;
                    // Set from the reply's phone field in submitOrder.
                    String ipoint = msg.getData().getString("ipoint");
                    OtaPaymentResultActivity.start(OtaConfirmOrderActivity.this, toOrder, hotelName, acceptText, bedFood, ipoint);
                    if (AppApplication.getInstance(OtaConfirmOrderActivity.this).getCheepParchas() != null) {
                        AppApplication.getInstance(OtaConfirmOrderActivity.this).getCheepParchas().finish();
                    }
                    break;
                // Any other server status code is shown as a number in brackets after the generic
                // error.
                default:// 其它
                    showErrorDialog(getResources().getString(R.string.pay_error) + "[" + msg.what + "]");
                    break;
            }
        }
    };
    /**
     * Formats prices with exactly two decimals, e.g. 12.5 becomes 12.50.
     */
    private DecimalFormat priceFormat = new DecimalFormat("0.00");
    private AppToolbar toolbar;// 标题
    private Button confirmButton;
    private TextView hotelTimeText;// 酒店入住时间
    private TextView dayNumText, hotelNameText, totalPriceText;// 酒店天数、名称和总价

    private TextView describeText;// 描述
    private LinearLayout discountInfoLayout, memberDiscountLayout, couponMoreLayout, ipointLayout, buyMemberLayout, commonMemberLayout, seniorMemberLayout;// 促销信息，会员信息，优惠券信息，爱点信息，升级会员，普通会员，高级会员布局
    private TextView memberDiscountTitle, memberDiscountTips, memberDiscountLimit, memberDiscountEnabled;
    private CheckBox memberDiscountCheck, ipointCheck, commonMemberCheck, seniorMemberCheck; // 选择会员，  选择爱点， 选择普通会员，选择高级会员
    private RelativeLayout couponLayout;//优惠券布局

    private TextView couponTitle, couponTips, couponLimit,
            couponEnabled, ipointTitle,
            ipointTips, ipointEnabled,
            commonMemberTitle, commonMemberSubtitle, seniorMemberTitle, seniorMemberSubtitle;//优惠券，积分，会员升级说明
    private ArrayList<FeeLevel> memberCardList;
    //会员升级类型
    private FeeLevel selectedMemberCard;//此处为刷选出来的普通会员或高级会员
    /**
     * The full coupon list from the server and its split into usable and unusable coupons,
     * computed by CouponDisplayUtils against a price. refreshPayAmount recomputes the split
     * whenever the price changes, so the picker matches the current total.
     */
    private List<UseCoupon> couponList;
    private List<UseCoupon> usableCoupons;
    private List<UseCoupon> unusableCoupons;
    private List<RechargeAllInfo.Banlace> balanceList;
    private ArrayList<UserMoventData.GoodsMoventData> movementList;
    private UseCoupon selectedCoupon;//被选中的优惠券
    /**
     * The first promotion of the loaded list; it is the only one this screen applies.
     */
    private UserMoventData.GoodsMoventData selectedMovement;
    /**
     * Payment method code: 4 takes the wallet branch in buildOrderJson, and any other value the
     * card branch.
     */
    private int payType;
    private CardBean selectedCard;
    private MovementListCallback movementCallback;
    private BalanceCallback orderCallback;
    private boolean paying = false;
    private AnimationDrawable progressAnimation;
    private ImageView payProgressImage;
    private boolean balanceEnabled = false;//积分折扣使用标识
    private boolean hasBalance = false;//是否拥有积分抵用
    private boolean couponUsed = false;//优惠券使用标识
    private boolean hasCoupons = false;
    /**
     * Set only when the promotion box is ticked and the room price reaches full_money; cleared
     * when the box is unticked.
     */
    private boolean memberDiscountUsed = false;
    private boolean hasMovement = false;//是否有促销
    /**
     * Set by the ordinary and senior membership purchase checkboxes. refreshPayAmount adds the
     * membership fee while it is true, and submitOrder builds membership payment data.
     */
    private boolean movementChecked = false;
    private boolean hasMemberCard = false;//是否可购买会员
    private View networkErrorLayout;
    private LoadingIndicator networkLoadingView;

    /**
     * Request codes that route results in onActivityResult. REQUEST_RATE tags the balance request,
     * and REQUEST_PWD_VERIFY is passed to PasswordManager along with the password.
     */
    private static final int REQUEST_USE_COUPON = 654654665;
    private static final int REQUEST_PAY_DIALOG = 10008;
    private static final int REQUEST_SELECT_PAYMENT = 10009;
    private static final int REQUEST_PWD_VERIFY = 1025648;
    private static final int REQUEST_RATE = 1064984561;
    public static final int REQUEST_CODE_EXTRA = 101;

    /**
     * Handler codes. They share msg.what with server status values, so they must stay distinct
     * from -1, 2, 3, 4, 5, 10, 11, 100 and 103.
     */
    private static final int MSG_ORDER_SUCCESS = 54967854;
    private static final int MSG_REFRESH_UI = 46798794;
    public static final int FLAG_ONE = 1;

    /**
     * Created once in onCreate and reused for every submit attempt from this screen.
     */
    private String orderId;
    private int userId;

    /**
     * Joins the user id and the current epoch milliseconds as decimal text, e.g. uid 42 at 5000 ms
     * gives 425000.
     */
    private String generateOrderId(long uid) {
        return uid + "" + new Date().getTime();
    }

    /**
     * Launches this screen with the booking. The currencyunit argument travels under the
     * currencyRate key and bedFoodQty under bed_food. The slide-in transition is applied to the
     * calling activity.
     */
    public static void start(Activity activity, ToOrder toOrder,
                             int hotelId, String hotelname, String currencyunit, String accepttext, String bedFoodQty) {
        Intent intent = new Intent(activity, OtaConfirmOrderActivity.class);
        intent.putExtra("toOrder", toOrder);
        intent.putExtra("hotelName", hotelname);
        intent.putExtra("hotelId", hotelId);
        intent.putExtra("currencyRate", currencyunit);
        intent.putExtra("accept", accepttext);
        intent.putExtra("bed_food", bedFoodQty);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
    }

    /**
     * Order matters here. The user id must be known before the order id and the default card are
     * derived, and the views must exist before initOrderInfo fills them. initOrderInfo must set
     * currencyUnit before the loads use it. When offline, no load starts and only the error layout
     * appears, so requestCount never reaches three.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ota_confirm_order);
        activeActivity = this;
        addressBook = AppApplication
                .getInstance(this).getAddressBookDoc();
        userId = addressBook.getCurrentUid();
        orderId = generateOrderId(userId);
        // The default card for this user; submitOrder uses its customer id, and the card broadcast
        // replaces it.
        selectedCard = CardManager.getInstance().getDefaultCard(this, userId + "");
        initViews();
        initOrderInfo();
        initListeners();
        if (NetworkUtils.isNetworkConnected(this)) {
            networkLoadingView.show();
            refreshDiscount();// 刷选是否为会员折扣
            requestBalance(userId);// 可用优惠券
            requestRate(currencyUnit);//请求余额
        } else {
            networkErrorLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        toolbar = (AppToolbar) findViewById(R.id.toolbar_ota_confirm_order);
        hotelTimeText = (TextView) findViewById(R.id.tv_ota_ay_hotel_time);
        dayNumText = (TextView) findViewById(R.id.tv_ota_ay_hotel_day_num);
        hotelNameText = (TextView) findViewById(R.id.tv_ota_ay_hotel_name);
        totalPriceText = (TextView) findViewById(R.id.tv_ota_ay_hotel_total_price);
        describeText = (TextView) findViewById(R.id.tv_ota_ay_hotel_describe);
        confirmButton = (Button) findViewById(R.id.btn_ota_confirm_order);
        payProgressImage = (ImageView) findViewById(R.id.img_pay_progress);
        initDiscountViews();
        networkErrorLayout = findViewById(R.id.layout_mall_universal_wb_network_error);
        // Wraps the loading view found by id; it must exist before onCreate shows it and before
        // the refresh handler hides it.
        networkLoadingView = new LoadingIndicator(this, R.id.ic_public_network_loading_transparent);
    }

    private void initDiscountViews() {
        // 会员优惠
        discountInfoLayout = (LinearLayout) findViewById(R.id.layout_ay_common_discount_info);
        memberDiscountLayout = (LinearLayout) findViewById(R.id.layout_ay_common_discount_member);
        memberDiscountTitle = (TextView) findViewById(R.id.tv_ay_common_member_discount_title);
        memberDiscountTips = (TextView) findViewById(R.id.tv_ay_common_member_discount_tips);
        memberDiscountLimit = (TextView) findViewById(R.id.tv_ay_common_member_discount_limit);
        memberDiscountEnabled = (TextView) findViewById(R.id.tv_ay_common_member_discount_enabled);
        memberDiscountCheck = (CheckBox) findViewById(R.id.cb_ay_common_member_discount);
        // 优惠券
        couponLayout = (RelativeLayout) findViewById(R.id.layout_ay_common_discount_coupon);
        couponTitle = (TextView) findViewById(R.id.tv_ay_common_coupon_discount_title);
        couponTips = (TextView) findViewById(R.id.tv_ay_common_coupon_discount_tips);
        couponLimit = (TextView) findViewById(R.id.tv_ay_common_coupon_discount_limit);
        couponEnabled = (TextView) findViewById(R.id.tv_ay_common_coupon_discount_enabled);
        couponMoreLayout = (LinearLayout) findViewById(R.id.layout_ay_common_coupon_discount_more);
        // 积分优惠
        ipointLayout = (LinearLayout) findViewById(R.id.layout_ay_common_discount_ipoint);
        ipointTitle = (TextView) findViewById(R.id.tv_ay_common_ipoint_discount_title);
        ipointEnabled = (TextView) findViewById(R.id.tv_ay_common_ipoint_discount_enabled);
        ipointTips = (TextView) findViewById(R.id.tv_ay_common_ipoint_discount_tips);
        ipointCheck = (CheckBox) findViewById(R.id.cb_ay_common_ipoint_discount);
        // 加入会员
        buyMemberLayout = (LinearLayout) findViewById(R.id.layout_ay_common_discount_buy_member);
        // 加入会员（普通）
        commonMemberLayout = (LinearLayout) findViewById(R.id.layout_ay_common_discount_member_common);
        commonMemberCheck = (CheckBox) findViewById(R.id.cb_ay_common_buy_member_common);
        commonMemberTitle = (TextView) findViewById(R.id.tv_ay_common_buy_member_common_title);
        commonMemberSubtitle = (TextView) findViewById(R.id.tv_ay_common_buy_member_common_subtitle);
        // 加入会员（高级）
        seniorMemberLayout = (LinearLayout) findViewById(R.id.layout_ay_common_discount_member_senior);
        seniorMemberCheck = (CheckBox) findViewById(R.id.cb_ay_common_buy_member_senior);
        seniorMemberTitle = (TextView) findViewById(R.id.tv_ay_common_buy_member_senior_title);
        seniorMemberSubtitle = (TextView) findViewById(R.id.tv_ay_common_buy_member_senior_subtitle);
    }

    /**
     * The currency code and symbol come from preferences, with USD and $ as defaults. Without a
     * booking extra, the price labels stay unset and payAmount stays zero.
     */
    private void initOrderInfo() {
        currencyUnit = SharedPrefs.
                readStringFromFile(this, "OtaHotelCurrencyUnit", "USD", "App_Ota");
        currencySymbol = SharedPrefs.
                readStringFromFile(this, "OtaHotelCurrencySymbols", "$", "App_Ota");
        toOrder = (ToOrder) getIntent().getSerializableExtra("toOrder");
        hotelName = getIntent().getStringExtra("hotelName");
        hotelId = getIntent().getIntExtra("hotelId", 0);
        currencyRate = getIntent().getStringExtra("currencyRate");
        acceptText = getIntent().getStringExtra("accept");
        bedFood = getIntent().getStringExtra("bed_food");
        if (toOrder != null) {
            salePrice = toOrder.getSale_price();
            payAmount = salePrice;
            // Dates arrive as MM-dd-yyyy strings, are converted to epoch seconds and are shown as
            // MM.dd.yyyy joined by a tilde. On any parse failure the range text stays as laid out
            // and only a crash log is written.
            try {
                long check_in = Long.parseLong((DateUtils.
                        parseToTimestampSeconds(toOrder.getCheck_in(), "MM-dd-yyyy")));
                long check_out = Long.parseLong((DateUtils.
                        parseToTimestampSeconds(toOrder.getCheck_out(), "MM-dd-yyyy")));
                hotelTimeText.setText(DateUtils.formatTimestamp("" + check_in, "MM.dd.yyyy") + "~" +
                        DateUtils.formatTimestamp("" + check_out, "MM.dd.yyyy"));
            } catch (Exception e) {
                LogHelper.logCrash(e.getMessage());
            }
            // Shows the booking's num value followed by the localized day label.
            dayNumText.setText(toOrder.getNum() + " " + getResources().getString(R.string.hotel_Number_of_days));
            hotelNameText.setText(hotelName);
            totalPriceText.setText(currencySymbol + priceFormat.format(salePrice));
            // Shows the bed and meal text, a line break, and the room count taken from the size of
            // the first list.
            describeText.setText(bedFood + "\n" + toOrder.getFirstlist().size() + "room");
            if (TextUtils.isEmpty(currencyUnit)) {
            }
            // The first label uses the currency code; the labels written later by refreshPayAmount
            // use the symbol instead.
            confirmButton.setText(String.format(getString(R.string.confirm_pay), currencyUnit, priceFormat.format(salePrice)));
        }
    }

    /**
     * A null or empty list hides the promotion row and clears hasMovement. Otherwise the first
     * entry becomes selectedMovement. An empty result does not reset selectedMovement.
     */
    private void setMovementList(ArrayList<UserMoventData.GoodsMoventData> result) {
        if (result != null && result.size() != 0) {
            memberDiscountLayout.setVisibility(View.VISIBLE);
            movementList = result;
            hasMovement = true;
            selectedMovement = movementList.get(0);
        } else {
            memberDiscountLayout.setVisibility(View.GONE);
            hasMovement = false;
        }
    }

    /**
     * The refresh message is only queued here. The handler runs it after this UI-thread call
     * returns, by which time hasCoupons and the usable/unusable split are set.
     */
    private void refreshCouponList() {
        resultHandler.sendEmptyMessage(MSG_REFRESH_UI);
        hasCoupons = couponList != null && couponList.size() > 0;
        if (!hasCoupons) {
            couponLayout.setVisibility(View.GONE);
        } else {
            couponLayout.setVisibility(View.VISIBLE);
            // The split is first made against the full room price; refreshPayAmount redoes it
            // later against the discounted price.
            usableCoupons = CouponDisplayUtils.filterAvailableCoupons(salePrice, couponList, currencySymbol, currencyUnit);
            unusableCoupons = CouponDisplayUtils.filterApplicable(salePrice, couponList, currencySymbol, currencyUnit);
        }
    }

    /**
     * Null and empty lists are treated alike: the balance row is hidden and hasBalance is false,
     * while balanceList and balanceAmount keep their earlier values.
     */
    private void setBalanceList(List<RechargeAllInfo.Banlace> b) {
        resultHandler.sendEmptyMessage(MSG_REFRESH_UI);
        if (b == null) {
            hasBalance = false;
            ipointLayout.setVisibility(View.GONE);
            return;
        }
        if (b.size() <= 0) {
            hasBalance = false;
            ipointLayout.setVisibility(View.GONE);
            return;
        }
        ipointLayout.setVisibility(View.VISIBLE);
        hasBalance = true;
        balanceList = b;
        // Only a non-empty list changes the total that updateIpointDiscount caps against.
        balanceAmount = HotelOtaUtils.totalChargePrice(b);
    }

    /**
     * Membership purchase is offered only when the member configuration exists, its currency
     * matches this hotel currency ignoring case, and it has at least one fee level. This
     * guarantees that showBuyMemberOptions finds a non-null configuration when hasMemberCard is
     * true.
     */
    private void refreshMemberCard() {
        RateConfig rates = UserLevelManager.getInstance().getMemberConfig();
        if (rates == null) {
            hasMemberCard = false;
        } else {
            if (rates.getCurrency() != null && rates.getCurrency().equalsIgnoreCase(currencyUnit)) {
                ArrayList<FeeLevel> levels = rates.getLevels();
                if (levels != null && levels.size() > 0) {
                    hasMemberCard = true;
                } else {
                    hasMemberCard = false;
                }
            } else {
                hasMemberCard = false;
            }
        }
    }

    /**
     * Fills the promotion row from the manager's rule descriptions. When there is no promotion or
     * no movement, nothing changes.
     */
    private void showMovementDiscount(boolean isDiscount, UserMoventData.GoodsMoventData movement) {
        if (isDiscount) {
            if (movement != null) {
                memberDiscountLayout.setVisibility(View.VISIBLE);
                memberDiscountTips.setText(CustomerMovementManager
                        .getInstance().getMinusRuleDescription(this, movement, currencySymbol));
                memberDiscountLimit.setText(CustomerMovementManager
                        .getInstance().getMaxMinusRuleDescription(this, movement, currencySymbol));
                memberDiscountTitle.setText(movement.title);
                memberDiscountEnabled.setVisibility(View.VISIBLE);
                // Guests see the row with a disabled box and a blank amount; ticking a membership
                // purchase box enables it later.
                memberDiscountCheck.setEnabled(false);
                memberDiscountEnabled.setText("");
                if (CouponPriceHelper.isLoggedIn()) {
                    memberDiscountCheck.setEnabled(true);
                    memberDiscountEnabled.setText("-" + currencySymbol + movement.minus_money);
                }
            }
        }
    }

    /**
     * Logged-in users never see the purchase row. For guests, a level-1 entry wins over level 2:
     * levels [2, 1] first select level 2, then level 1 replaces it and the ordinary row is shown
     * ticked. At most one row is made visible, and the section hides when neither level exists.
     */
    private void showBuyMemberOptions(boolean isvalid) {
        if (!isvalid) {
            buyMemberLayout.setVisibility(View.GONE);
        } else {
            if (CouponPriceHelper.isLoggedIn()) {
                buyMemberLayout.setVisibility(View.GONE);
            } else {
                buyMemberLayout.setVisibility(View.VISIBLE);
                // Safe to read here because hasMemberCard is true only when refreshMemberCard
                // found a non-null configuration with levels.
                ArrayList<FeeLevel> levels = UserLevelManager.getInstance().getMemberConfig().getLevels();
                boolean isOrdinaryFound = false;
                boolean isSeniorFound = false;
                // selectedMemberCard ends as the level 1 entry if any, otherwise the level 2
                // entry, and refreshPayAmount adds its fee. When both levels exist, the ordinary
                // row is the one shown.
                for (int i = 0; i < levels.size(); i++) {
                    FeeLevel level = levels.get(i);
                    if (level.getLevel() == 1) {//普通等级为1
                        selectedMemberCard = level;
                        isOrdinaryFound = true;
                    } else if (level.getLevel() == 2) {//高级等级为2
                        if (!isOrdinaryFound) selectedMemberCard = level;
                        isSeniorFound = true;
                    }
                }
                if (isOrdinaryFound) {
                    // Ticking from code fires the purchase listener, which sets movementChecked,
                    // enables the promotion box and recomputes the total.
                    commonMemberCheck.setChecked(true);
                    commonMemberTitle.setText(selectedMemberCard.getTitle());
                    commonMemberSubtitle.setText(selectedMemberCard.getText());
                    commonMemberLayout.setVisibility(View.VISIBLE);
                } else if (isSeniorFound) {
                    seniorMemberCheck.setChecked(true);
                    seniorMemberTitle.setText(selectedMemberCard.getTitle());
                    seniorMemberSubtitle.setText(selectedMemberCard.getText());
                    seniorMemberLayout.setVisibility(View.VISIBLE);
                } else {
                    buyMemberLayout.setVisibility(View.GONE);
                }

            }
        }
    }

    /**
     * Caps the balance deduction at the amount due. With 120 due and a balance of 100, the
     * deduction is 100 and 0.00 is shown as left; with 80 due it is 80 and 20 is left. Disabled
     * balance gives 0 and shows the whole balance as left. Without balance, the deduction is 0 and
     * the labels are not touched.
     */
    private void updateIpointDiscount(double payAmount, boolean hasBalance) {
        if (!hasBalance) {
            couponDiscount = 0;
        } else {
            if (getBalanceEnabled()) {
                if (payAmount - balanceAmount >= 0) {
                    couponDiscount = balanceAmount;
                } else {
                    double backMoney = balanceAmount - payAmount;
                    // balanceAmount minus (balanceAmount minus payAmount) equals payAmount, so the
                    // whole amount due is covered and the remainder is shown as left.
                    couponDiscount = balanceAmount - backMoney;
                    ipointEnabled.setText("-" + currencySymbol + priceFormat.format(couponDiscount));
                    ipointTips.setText(String.format(getResources().getString(R.string.pay_coupon_money_left),
                            currencySymbol + priceFormat.format(backMoney)));
                    return;
                }
                ipointEnabled.setText("-" + currencySymbol + priceFormat.format(couponDiscount));
                ipointTips.setText(String.format(getResources().getString(R.string.pay_coupon_money_left), currencySymbol + priceFormat.format(0.00)));
            } else {
                // Balance unticked: no deduction, the amount text is cleared and the whole balance
                // is shown as available.
                couponDiscount = 0;
                ipointEnabled.setText("");
                ipointTips.setText(String.format(getResources().getString(R.string.pay_coupon_money_left), currencySymbol + priceFormat.format(balanceAmount)));
            }
        }
    }

    /**
     * Shows the summed face value of the given coupons as the amount available; without coupons it
     * does nothing.
     */
    private void showCouponMoney(boolean hasCoupons, List<UseCoupon> list) {
        if (hasCoupons) {
            couponTips.setText(String.format(getResources().getString(R.string.pay_coupon_money_left), currencySymbol + CouponDisplayUtils.sumPrices(list)));
        }
    }

    /**
     * Switches the coupon row between the available-total tip and the applied-coupon lines, and
     * keeps couponUsed in step with what is shown. A coupon without a currency is labelled with $.
     */
    private void showSelectedCoupon(UseCoupon selectedCoupon) {
        if (!hasCoupons) {
            setCouponUsed(false);
        } else {
            if (selectedCoupon == null) {
                couponTips.setVisibility(View.VISIBLE);
                couponEnabled.setVisibility(View.GONE);
                couponLimit.setVisibility(View.GONE);
                setCouponUsed(false);
            } else {
                setCouponUsed(true);
                couponTips.setVisibility(View.GONE);
                couponEnabled.setVisibility(View.VISIBLE);
                couponLimit.setVisibility(View.VISIBLE);
                if (!StringUtils.isEmpty(selectedCoupon.getCurrency())) {
                    // Shows the coupon value and its minimum spend, each prefixed with the
                    // coupon's own currency.
                    couponEnabled.setText(String.format(getResources().getString(R.string.coupon_use_discount), selectedCoupon.getCurrency() + String.valueOf(selectedCoupon.getPrice())));
                    couponLimit.setText(String.format(getResources().getString(R.string.coupon_use_case3),
                            selectedCoupon.getCurrency() + String.valueOf(selectedCoupon.getPrice()), selectedCoupon.getCurrency() + String.valueOf(selectedCoupon.getMin_use_price())));
                } else {
                    couponEnabled.setText(String.format(getResources().getString(R.string.coupon_use_discount), "$" + String.valueOf(selectedCoupon.getPrice())));
                    couponLimit.setText(String.format(getResources().getString(R.string.coupon_use_case3),
                            "$" + String.valueOf(selectedCoupon.getPrice()), "$" + String.valueOf(selectedCoupon.getMin_use_price())));
                }

                couponLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Registers this screen as a password listener and registers the card receiver; onDestroy
     * undoes both. Each checkbox listener updates its flag and then calls refreshPayAmount with
     * the current flags, so the total always reflects the boxes.
     */
    private void initListeners() {
        PasswordManager.getInstance().addListener(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.mirilia.card");
        // From API 33, a receiver registered at runtime must declare whether it is exported. Older
        // versions instead require the sender to hold the inner broadcast permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(cardReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(cardReceiver, filter, ManifestConstant.PERMISSION_INNER_BROADCAST, null);
        }

        memberDiscountCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    // This compares against the room price, as refreshPayAmount does. A
                    // failed check unticks the box, which re-enters this listener with false.
                    // parseDouble throws if full_money is null or not a number.
                    if (salePrice >= Double.parseDouble(selectedMovement.full_money)) {
                        setMemberDiscountUsed(true);
                        // Shows the promotion's minus amount in the highlight colour while it is
                        // applied.
                        memberDiscountEnabled.setText("-" + currencySymbol + selectedMovement.minus_money);
                        memberDiscountEnabled.setTextColor(ColorUtils.getColorCompat(OtaConfirmOrderActivity.this, R.color.c_txt_fa394e));
                    } else {
                        memberDiscountCheck.setChecked(false);
                    }
                } else {
                    // Unticking clears the flag, blanks the amount and greys the text before the
                    // recompute.
                    setMemberDiscountUsed(false);
                    memberDiscountEnabled.setText("");
                    memberDiscountEnabled.setTextColor(ColorUtils.getColorCompat(OtaConfirmOrderActivity.this, R.color.c_txt_969696));
                }
                refreshPayAmount(CouponPriceHelper.isLoggedIn(), getMovementChecked(), getMemberDiscountUsed(), getCouponUsed(), getBalanceEnabled());
            }
        });

        ipointCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The flag must be set before refreshPayAmount, which reads it through
                // getBalanceEnabled.
                setBalanceEnabled(b);
                refreshPayAmount(CouponPriceHelper.isLoggedIn(), getMovementChecked(), getMemberDiscountUsed(), getCouponUsed(), getBalanceEnabled());
            }
        });

        // Ticking a purchase enables the promotion box and hides its amount text. Unticking first
        // unticks the promotion, which fires that box's listener and recomputes; then it disables
        // the box and shows the not-applicable text.
        commonMemberCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setMovementChecked(isChecked);
                if (isChecked) {
                    memberDiscountCheck.setEnabled(true);
                    memberDiscountEnabled.setVisibility(View.GONE);
                } else {
                    if (memberDiscountCheck.isChecked()) {
                        memberDiscountCheck.setChecked(false);
                    }
                    memberDiscountCheck.setEnabled(false);
                    memberDiscountEnabled.setText(getString(R.string.movent_rule_minus_n_a));
                    memberDiscountEnabled.setVisibility(View.VISIBLE);
                }
                refreshPayAmount(CouponPriceHelper.isLoggedIn(), getMovementChecked(), getMemberDiscountUsed(), getCouponUsed(), getBalanceEnabled());
            }
        });

        // Behaves like the ordinary purchase listener, for the senior level.
        seniorMemberCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setMovementChecked(isChecked);
                if (isChecked) {
                    memberDiscountCheck.setEnabled(true);
                    memberDiscountEnabled.setVisibility(View.GONE);
                } else {
                    if (memberDiscountCheck.isChecked()) {
                        memberDiscountCheck.setChecked(false);
                    }
                    memberDiscountCheck.setEnabled(false);
                    memberDiscountEnabled.setText(getString(R.string.movent_rule_minus_n_a));
                    memberDiscountEnabled.setVisibility(View.VISIBLE);
                }
                refreshPayAmount(CouponPriceHelper.isLoggedIn(), getMovementChecked(), getMemberDiscountUsed(), getCouponUsed(), getBalanceEnabled());
            }
        });
        // Opens the coupon picker with the current usable and unusable splits and the current
        // choice; the result returns under REQUEST_USE_COUPON.
        couponLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UseCouponListActivity.start(OtaConfirmOrderActivity.this, (ArrayList<UseCoupon>) usableCoupons, (ArrayList<UseCoupon>) unusableCoupons, selectedCoupon, REQUEST_USE_COUPON);
            }
        });
        toolbar.setToolbarListener(new AppToolbar.ToolbarListener() {
            @Override
            public void onBackClick() {
                onBackPressed();
            }

            @Override
            public void onRightClick() {

            }

            @Override
            public void onTitleClick() {

            }
        });
        confirmButton.setOnClickListener(this);
    }

    /**
     * 刷新当前折扣规则
     *
     * @param isMember  是否会员
     * @param isSel     是否选择购买会员
     * @param isAnnoual 会员折扣是否被选中
     * @param isCoupon  优惠是否被选中
     * @param isPoint   积分是否被选中
     */
    private synchronized void refreshPayAmount(boolean isMember, boolean isSel, boolean isAnnoual, boolean isCoupon, boolean isPoint) {
        // Always starts again from the booking's sale price, so repeated calls never compound. The
        // steps run in order: promotion, coupon, membership fee, balance, then a clamp at zero.
        // E.g. a price of 180 after promotion, a 30 coupon with a 100 minimum gives 150; a 25 fee
        // gives 175; a balance of 50 takes off 50, leaving 125.
        double total_price = toOrder.getSale_price();
        double sale_price = total_price;
        // Logged-in users get the promotion only when the price reaches full_money. Guests get it
        // only while buying membership, without that threshold check at this point.
        if (isMember) {
            // 会员促销折扣
            if (isAnnoual && selectedMovement != null && !TextUtils.isEmpty(selectedMovement.full_money) && !TextUtils.isEmpty(selectedMovement.minus_money)) {
                if (total_price >= Double.parseDouble(selectedMovement.full_money)) {
                    sale_price = CouponPriceHelper.getPriceAfterDiscount(total_price, CouponPriceHelper.isLoggedIn(), ipointCheck.isChecked(),
                            balanceList, selectedMovement);
                }
            }
        } else {
            if (isSel && isAnnoual && selectedMovement != null &&
                    !TextUtils.isEmpty(selectedMovement.full_money) && !TextUtils.isEmpty(selectedMovement.minus_money)) {
                //这里匹配促销
                sale_price = CouponPriceHelper.getPriceAfterDiscount(total_price, true, ipointCheck.isChecked(),
                        balanceList, selectedMovement);
            }
        }
        // 计算优惠券优惠
        if (isCoupon) {
            // Coupons are split again against the price after promotion, since a promotion can
            // push the price below a coupon's minimum.
            usableCoupons = CouponDisplayUtils.filterAvailableCoupons(sale_price, couponList, currencySymbol, currencyUnit);
            unusableCoupons = CouponDisplayUtils.filterApplicable(sale_price, couponList, currencySymbol, currencyUnit);
            if (selectedCoupon == null) {// 自动选择优惠券
                selectedCoupon = CouponDisplayUtils.pickBestCoupon(usableCoupons, sale_price);
            } else {
                if (!CouponDisplayUtils.isMinPriceMet(sale_price, selectedCoupon)) {//无效则重新计算
                    selectedCoupon = CouponDisplayUtils.pickBestCoupon(usableCoupons, sale_price);
                }
            }

            if (selectedCoupon != null) {
                // The minimum is checked again; a chosen coupon whose minimum is not met leaves
                // the price unchanged.
                if (sale_price >= selectedCoupon.getMin_use_price()) {
                    sale_price = DecimalUtils.subtract4(sale_price, selectedCoupon.getPrice());
                    showSelectedCoupon(selectedCoupon);
                }
            } else {//没有可用优惠券
                // With no coupon that fits, the coupon flag is cleared and the row falls back to
                // the available total.
                setCouponUsed(false);
                usableCoupons = CouponDisplayUtils.filterAvailableCoupons(sale_price, couponList, currencySymbol, currencyUnit);
                unusableCoupons = CouponDisplayUtils.filterApplicable(sale_price, couponList, currencySymbol, currencyUnit);
                showSelectedCoupon(selectedCoupon);
                showCouponMoney(hasCoupons, couponList);
            }
        } else {
            // Coupons off: the lists are still split against the current price for the picker, and
            // only the available total, converted by CouponDisplayUtils to the chosen currency, is
            // shown.
            if (couponList != null && couponList.size() > 0) {
                usableCoupons = CouponDisplayUtils.filterAvailableCoupons(sale_price, couponList, currencySymbol, currencyUnit);
                unusableCoupons = CouponDisplayUtils.filterApplicable(sale_price, couponList, currencySymbol, currencyUnit);
                couponLimit.setVisibility(View.GONE);
                couponEnabled.setVisibility(View.GONE);
                couponTips.setVisibility(View.VISIBLE);
                couponTips.setText(String.format(getResources().getString(R.string.pay_coupon_money_left), currencySymbol + CouponDisplayUtils.getPriceByCurrency(couponList, currencySymbol, currencyUnit)));
            }
        }
        // 加上购买会员的费用
        if (isSel) {
            // The fee is added after the coupon, so the coupon never discounts it, and before
            // balance, so balance can pay for it. showBuyMemberOptions assigns selectedMemberCard
            // before showing either purchase box, so it is set whenever isSel can be true.
            sale_price = DecimalUtils.add4(sale_price, selectedMemberCard.getFee());
        }
        // 计算积分优惠
        if (isPoint) {
            // The balance labels are refreshed in both branches; only when balance is on is the
            // deduction subtracted.
            updateIpointDiscount(sale_price, hasBalance);
            sale_price = DecimalUtils.subtract4(sale_price, couponDiscount);
        } else {
            updateIpointDiscount(sale_price, hasBalance);
        }
        // A deduction larger than the remaining price would go negative, so the total is clamped
        // at zero.
        if (sale_price < 0)
            sale_price = 0;
        payAmount = sale_price;
        confirmButton.setText(String.format(getString(R.string.confirm_pay), currencySymbol, priceFormat.format(payAmount)));
    }

    /**
     * 拉取酒店促销
     */
    private void refreshDiscount() {
        // The callback is registered before the pull so the result has somewhere to go; onDestroy
        // clears it.
        movementCallback = new MovementListCallback(this);
        CustomerMovementManager.getInstance().setBusinessListCallback(movementCallback);
        CustomerMovementManager.getInstance().pullHotelMovent(hotelId + "", currencyUnit);
    }

    /**
     * 请求余额
     *
     * @param currencyUnit
     */
    private void requestRate(String currencyUnit) {
        // Loads stored balance in the hotel currency. Its outcome is counted in requestCount
        // through BalanceCallback.
        orderCallback = new BalanceCallback(this);
        new RechargeService(orderCallback).getAllBalanceByCurrency(REQUEST_RATE, currencyUnit);
    }

    /**
     * 刷新优惠券列表
     */
    private void requestBalance(final int uid) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on a pool thread; this activity receives the coupon outcome as the
                // RequestCallback, and that outcome counts as one of the three loads.
                new CouponRequest(OtaConfirmOrderActivity.this).requestCoupons(uid, "", 100, "", 1, "use");
            }
        });
    }

    /**
     * Shows the balance row and its labels against the current payAmount. The deduction itself is
     * applied once the refresh handler ticks the balance box.
     */
    private void onBalanceLoaded(List<RechargeAllInfo.Banlace> result) {
        setBalanceList(result);
        updateIpointDiscount(payAmount, hasBalance);
    }

    /**
     * Order matters: the promotion must be stored before its row is filled, and refreshMemberCard
     * must set hasMemberCard before showBuyMemberOptions reads it.
     */
    private void onMovementLoaded(ArrayList<UserMoventData.GoodsMoventData> result) {
        setMovementList(result);
        showMovementDiscount(hasMovement, selectedMovement);
        refreshMemberCard();
        showBuyMemberOptions(hasMemberCard);
        resultHandler.sendEmptyMessage(MSG_REFRESH_UI);
    }

    /**
     * Builds an error dialog whose only OK button dismisses it. Nothing is built once the activity
     * is finishing.
     */
    private void showErrorDialog(String message) {
        if (!isFinishing()) {
            final ConfirmDialog2 dialog = new ConfirmDialog2(this, getResources().getString(R.string.error_message), message, true, false);
            dialog.setOkButton(getResources().getString(R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Back does nothing while the payment spinner animates, so a submission in flight cannot be
     * left. Otherwise the give-up flag is stored as true for the current user before leaving.
     */
    @Override
    public void onBackPressed() {
        if (payProgressImage != null && payProgressImage.getVisibility() == View.VISIBLE) {
            progressAnimation = (AnimationDrawable) payProgressImage.getDrawable();
            if (progressAnimation != null && progressAnimation.isRunning()) {
                return;
            }
        }
        overridePendingTransition(R.anim.push_not_move, R.anim.push_right_out);
        SharedPrefs.setPayGiveUp(this, addressBook.getCurrentUid(), true);
        super.onBackPressed();
    }

    /**
     * Confirming stores the give-up flag as false and fixes payment type 4 in both payType and
     * CardManager. It then opens the pay dialog for the current payAmount; the flow continues in
     * onActivityResult.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ota_confirm_order:// 确认下单
                SharedPrefs.setPayGiveUp(this, addressBook.getCurrentUid(), false);
                payType = 4;
                CardManager.getInstance().setSelectedIndex(4);
                PayDialogActivity.startPayDialog(this, REQUEST_PAY_DIALOG, currencySymbol, currencyUnit, payAmount, 4);
                break;

            default:
                break;
        }
    }

    /**
     * Cancelled or empty results only dismiss payDialog, if one exists. The pay dialog either asks
     * for the payment-type picker, which offers type 5, or returns a password that starts
     * verification. The picker reopens the pay dialog with the default card.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            if (payDialog != null)
                payDialog.dismiss();
            return;
        }
        if (data == null) {
            if (payDialog != null)
                payDialog.dismiss();
            return;
        }
        switch (requestCode) {
            case REQUEST_PAY_DIALOG:
                boolean shouldSelecteType = data.getBooleanExtra("to_select_pay_type", false);
                if (shouldSelecteType) {
                    SelectPaymentDialogActivity.startPayment(this, REQUEST_SELECT_PAYMENT,
                            currencySymbol, currencyUnit, payAmount, false, new int[]{5},
                            false, CardManager.getInstance().getDefaultCard(this, userId + ""), "temporary");
                } else {
                    String pwd = data.getStringExtra("pwd");
                    // An empty password does nothing, so the flow ends there without paying.
                    if (!TextUtils.isEmpty(pwd)) {
                        payType = data.getIntExtra("pay_type", 1);
                        // Verification is reported back to onPwdVerifiedSucc or
                        // onPwdVerifiedFailed through the listener registered in initListeners.
                        PasswordManager.getInstance().setPassword(pwd, "pay", "temporary", REQUEST_PWD_VERIFY);
                    }
                }
                break;
            case REQUEST_SELECT_PAYMENT:
                // The chosen type is also stored in CardManager, so the reopened dialog and
                // buildOrderJson agree on it.
                payType = data.getIntExtra("paytype", 1);
                CardManager.getInstance().setSelectedIndex(payType);
                int uid = AppApplication
                        .getInstance(this).getAddressBookDoc().getCurrentUid();
                PayDialogActivity.startPayDialogWithCard(this, REQUEST_PAY_DIALOG,
                        currencySymbol, currencyUnit, payAmount, payType, CardManager.getInstance().getDefaultCard(this, uid + ""));
                break;
            // A returned coupon is shown and flagged as in use before recomputing; a null result
            // turns coupons off before recomputing.
            case REQUEST_USE_COUPON:
                selectedCoupon = (UseCoupon) data.getExtras().getSerializable("useCoupon");
                if (selectedCoupon != null) {
                    showSelectedCoupon(selectedCoupon);
                    refreshPayAmount(CouponPriceHelper.isLoggedIn(), getMovementChecked(), getMemberDiscountUsed(), getCouponUsed(), getBalanceEnabled());
                } else {
                    setCouponUsed(false);
                    refreshPayAmount(CouponPriceHelper.isLoggedIn(), getMovementChecked(), getMemberDiscountUsed(), getCouponUsed(), getBalanceEnabled());
                }
            default:
                break;
        }

    }

    @Override
    public void onError(String error) {

    }

    /**
     * Picks a toast from the failure count. Counts 5 and 1 have fixed messages. Other counts show
     * 5 minus the count as attempts left, e.g. 3 gives 2; counts above 5 fall back to the generic
     * text.
     */
    @Override
    public void onPwdVerifiedFailed(PasswordService.PayEvidenceResult result) {
        if (result.errorNum == 5) {
            ToastUtils.showToast(this, getString(R.string.wrong_payment_password_2));
        } else if (result.errorNum == 1) {
            ToastUtils.showToast(this, getString(R.string.wrong_payment_password));
        } else {
            int left = 5 - result.errorNum;
            String errorText = getString(R.string.wrong_payment_password);
            if (left > 0) {
                errorText = String.format(getString(R.string.wrong_payment_password_1), left);
            }
            ToastUtils.showToast(this, errorText);
        }
    }

    /**
     * Starts the spinner on the main thread and submits on a new thread, since submitOrder calls
     * the web service synchronously.
     */
    @Override
    public void onPwdVerifiedSucc(PasswordService.PayEvidenceResult result) {
        //密码验证过之后发起支付
        payProgressImage.setVisibility(View.VISIBLE);
        payProgressImage.setImageResource(R.drawable.an_pay_loading_anim);
        progressAnimation = (AnimationDrawable) payProgressImage.getDrawable();
        progressAnimation.start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                submitOrder();
            }
        }).start();
    }

    //所有数据均是异步获取，故会有请求次数和次数控制
    @Override
    public void onStart(int requestCode) {

    }

    /**
     * Failures still count toward the three loads, so the refresh can still complete and hide the
     * loading view.
     */
    @Override
    public void onNetErro(int requestCode) {
        requestCount++;
        resultHandler.sendEmptyMessage(MSG_REFRESH_UI);
    }

    @Override
    public void onDataParseErro(int requestCode) {
        requestCount++;
        resultHandler.sendEmptyMessage(MSG_REFRESH_UI);
    }

    /**
     * Handles the coupon result. The count is incremented on the calling thread, and the list
     * handling moves to the UI thread because it touches views. showCouponMoney runs before
     * refreshPayAmount, which may then replace the tip text.
     */
    @Override
    public void onSuccesful(int requestCode, final ResponseData<?> response) {
        requestCount++;
        runOnUiThread(new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                // The data is cast to a coupon list without a check; a null list leaves hasCoupons
                // false and hides the row.
                couponList = (List<UseCoupon>) response.getData();
                refreshCouponList();
                showCouponMoney(hasCoupons, usableCoupons);
                refreshPayAmount(CouponPriceHelper.isLoggedIn(), getMovementChecked(), getMemberDiscountUsed(), getCouponUsed(), getBalanceEnabled());
            }
        });
    }

    /**
     * 提交订单
     */
    private void submitOrder() {
        // Runs on a worker thread. A reply count of 1 means success, with the order id in name and
        // the balance value in phone. Any other count becomes msg.what, with the error text taken
        // from email. A null reply maps to -1. An exception maps to the reply's count if there is
        // a reply, otherwise 10, with the retry text.
        paying = true;
        ContactInfo contactInfo = null;
        try {
            JSONArray orderJOSNArray = buildOrderJson();
            boolean isMember = getMovementChecked();
            JSONObject memberJson = null;
            // Membership payment data is built only while a purchase box is ticked; without a
            // selected card, the customer id is empty.
            if (isMember) {
                memberJson = HotelOtaUtils.buildPaymentJson(this, selectedCard != null ? selectedCard.getCustomerId() : "", selectedMemberCard, payAmount, couponDiscount);
            }
            String userId = String.valueOf(AppApplication.
                    getInstance(getApplicationContext()).getAddressBookDoc().getCurrentUid());
            contactInfo = ProducerWebService.
                    addHotelOrder(orderJOSNArray, memberJson, userId, null, null, getApplicationContext());
            if (contactInfo != null && contactInfo.getCount() == 1) {
                Message msg = resultHandler.obtainMessage();
                msg.obj = contactInfo.getName(); // 订单id
                Bundle bundle = new Bundle();
                bundle.putString("orderId", contactInfo.getName());
                bundle.putString("ipoint", contactInfo.getPhone());
                msg.setData(bundle);
                msg.what = MSG_ORDER_SUCCESS;
                resultHandler.sendMessage(msg);
            } else {
                Message msg = resultHandler.obtainMessage();

                if (contactInfo != null) {
                    msg.what = contactInfo.getCount();
                    msg.obj = contactInfo.getEmail(); // 错误信息
                } else {
                    msg.what = -1;
                }
                resultHandler.sendMessage(msg);
            }
        } catch (Exception e) {
            LogHelper.logCrash(e.getMessage());
            Message msg = resultHandler.obtainMessage();
            msg.obj = getString(R.string.try_again);
            if (contactInfo != null) {
                msg.what = contactInfo.getCount();
            } else {
                msg.what = 10;
            }
            resultHandler.sendMessage(msg);
        }
    }

    /**
     * 构建提交订单Json数据
     *
     * @return
     */
    public JSONArray buildOrderJson() {
        // Splits payAmount into the room part and the membership fee, then writes the amounts in
        // cents via Math.round(x * 100), e.g. 80.5 becomes 8050. Any exception leaves the array
        // empty, because the order object is added last.
        JSONArray orderList = new JSONArray();
        try {
            JSONObject orderInfo = new JSONObject();
            double fee = 0;// 会员费用
            double payPrice = 0;
            double ipointDiscount = couponDiscount;//爱点折扣
            if (getMovementChecked() && selectedMemberCard != null) {
                fee = selectedMemberCard.getFee();
            }
            // E.g. payAmount 110 with a fee of 30 gives a room payment of 80.
            if (payAmount >= fee) {
                payPrice = payAmount - fee;
            } else {
                // If the fee exceeds payAmount, e.g. 10 against 30, the room payment is 0 and the
                // 20 shortfall is taken off the balance share.
                ipointDiscount = couponDiscount - (fee - payAmount);
                payPrice = 0;
            }
            // The discount is whatever the room price lost beyond the money and balance paid, e.g.
            // 150 - 80 - 20 = 50, sent as 5000.
            double total_discount = toOrder.getSale_price() - payPrice - ipointDiscount;
            orderInfo.put("pay_money", Math.round(payPrice * 100));
            orderInfo.put("reduce_price", (int) Math.round(total_discount * 100));
            orderInfo.put("ratetype", toOrder.getRoom().getRatetype());
            orderInfo.put("includebreakfastqty2", toOrder.getRoom().getIncludebreakfastqty2());
            orderInfo.put("type", "hotel");
            orderInfo.put("provider_id", toOrder.getRoom().getSupplierid());
            // Attaches the evidence from the temporary password verification, with the same
            // temporary type that was passed to setPassword.
            orderInfo.put("payEvidence", PasswordService.getTemporaryEvidence());
            orderInfo.put("payEvidenceType", "temporary");
            orderInfo.put("sale_price", Math.round(toOrder.getSale_price() * 100));
            if (getBalanceEnabled()) {
                orderInfo.put("balance_price", Math.round(ipointDiscount * 100));
                if (getMovementChecked()) {
                    // act_price adds the balance deduction back and removes the membership fee,
                    // e.g. payAmount 110, balance 20 and fee 30 give 100, sent as 10000.
                    orderInfo.put("act_price", Math.round((payAmount + couponDiscount - selectedMemberCard.getFee()) * 100));
                } else {
                    orderInfo.put("act_price", Math.round((payAmount + couponDiscount) * 100));
                }
            } else {
                // Without balance, only the fee is removed, e.g. payAmount 110 and fee 30 give
                // 8000.
                if (getMovementChecked())
                    orderInfo.put("act_price", Math.round((payAmount - selectedMemberCard.getFee()) * 100));
                else
                    orderInfo.put("act_price", Math.round((payAmount) * 100));
            }
            //平台优惠券
            if (getCouponUsed() && selectedCoupon != null) {
                // The coupon price is sent as its own value rather than in cents like the other
                // amounts.
                orderInfo.put("plat_coupon_price", selectedCoupon.getPrice());//平台优惠券金额
                orderInfo.put("plat_coupon_id", selectedCoupon.getId());
            }
            //周边促销
            if (getMemberDiscountUsed() && selectedMovement != null) {
                // The promotion id is sent only while the promotion box is effectively applied.
                orderInfo.put("moment_id", selectedMovement.id);
            }
            // Normally already set in onCreate. It is regenerated only when empty, so repeated
            // submits reuse the same id.
            if (TextUtils.isEmpty(orderId)) {
                orderId = generateOrderId(userId);
            }
            orderInfo.put("order_id", orderId);
            orderInfo.put("ratecode", currencyUnit);
            orderInfo.put("currency", toOrder.getRoom().getCurreny());
            orderInfo.put("allotmenttype", toOrder.getRoom().getAllotmenttype());
            orderInfo.put("Uid", userId);
            orderInfo.put("rate", currencyRate);
            // 支付方式
            if (payType == 4) {
                // Type 4 is sent as a wallet payment. Any other type is sent as a card payment
                // with an empty token and, when the selected card has one, its customer id.
                orderInfo.put("pay_way", "Wallet");
            } else {
                orderInfo.put("pay_way", "UnionPay");
                orderInfo.put("token", "");
                if (selectedCard != null && !StringUtils.isEmpty(selectedCard.getCustomerId())){
                    orderInfo.put("customer_id", selectedCard.getCustomerId());
                }
            }
            orderInfo.put("hotel_id", toOrder.getRoom().getHotelid());
            orderInfo.put("supplier", toOrder.getRoom().getSupplier());
            JSONObject detail = new JSONObject();
            orderInfo.put("Detail", detail);
            // 房间信息
            JSONArray goodsRoom = new JSONArray();
            // Builds exactly one goods entry, covering every room in the booking at the full room
            // price.
            for (int i = 0; i < 1; i++) {
                JSONObject orderRoom = HotelOtaUtils.buildGoodsJson(toOrder.getRoom().getRoomtypeid(), hotelName,
                        toOrder.getFirstlist().size(),
                        toOrder.getSale_price(), "hotel", toOrder.getRoom().getCurreny(), HotelOtaUtils.buildOrderJson(toOrder));
                goodsRoom.put(orderRoom);
            }
            detail.put("Goods", goodsRoom);
            orderList.put(orderInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return orderList;
    }

    /**
     * Undoes every registration made in onCreate and initListeners. It also drops queued handler
     * messages, so no result or refresh reaches the views after destruction.
     */
    @Override
    protected void onDestroy() {
        CustomerMovementManager.getInstance().clearBusinessListCallback();
        PasswordManager.getInstance().removeListener(this);
        // Messages from a submitOrder thread that is still running would otherwise start the
        // result screen or show dialogs from a destroyed activity.
        resultHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(cardReceiver);
        if (activeActivity == this) activeActivity = null;
        super.onDestroy();
    }

    /**
     * 积分抵用使用标识
     */
    public boolean getBalanceEnabled() {
        // Mirrors the balance checkbox; refreshPayAmount and buildOrderJson read it.
        return balanceEnabled;
    }

    public synchronized void setBalanceEnabled(boolean balanceEnabled) {
        this.balanceEnabled = balanceEnabled;
    }

    public boolean getCouponUsed() {
        return couponUsed;
    }

    /**
     * Changed by showSelectedCoupon, the coupon picker result, refreshPayAmount and the refresh
     * handler.
     */
    public synchronized void setCouponUsed(boolean couponUsed) {
        this.couponUsed = couponUsed;
    }

    public boolean getMemberDiscountUsed() {
        return memberDiscountUsed;
    }

    /**
     * Changed only by the promotion checkbox listener, after its threshold check.
     */
    public synchronized void setMemberDiscountUsed(boolean isChecked) {
        this.memberDiscountUsed = isChecked;
    }

    public boolean getMovementChecked() {
        return movementChecked;
    }

    /**
     * Changed by the two membership purchase checkbox listeners.
     */
    public synchronized void setMovementChecked(boolean isChecked) {
        this.movementChecked = isChecked;
    }

    /**
     * Forwards the promotion list to the activity. The count goes up even after the reference has
     * cleared, but the list is then dropped without a refresh message.
     */
    private class MovementListCallback implements CustomerMovementManager.BusinessListCallback {
        WeakReference<OtaConfirmOrderActivity> activityRef;

        public MovementListCallback(OtaConfirmOrderActivity activity) {
            this.activityRef = new WeakReference<OtaConfirmOrderActivity>(activity);
        }

        @Override
        public void onGoodsListReceived(ArrayList<UserMoventData.GoodsMoventData> list) {
            // A null list is passed on and hides the promotion row.
            final OtaConfirmOrderActivity activity = activityRef.get();
            requestCount++;
            if (activity != null)
                activity.onMovementLoaded(list);
        }
    }

    /**
     * Counts each balance outcome toward the three loads. Only a success forwards the data, cast
     * to the balance entry list.
     */
    private class BalanceCallback implements RequestCallback {
        private WeakReference<OtaConfirmOrderActivity> activityRef;

        private BalanceCallback(OtaConfirmOrderActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onStart(int requestCode) {

        }

        @Override
        public void onNetErro(int requestCode) {
            // Failures queue a refresh directly, so the count can still reach three.
            requestCount++;
            resultHandler.sendEmptyMessage(MSG_REFRESH_UI);
        }

        @Override
        public void onDataParseErro(int requestCode) {
            requestCount++;
            resultHandler.sendEmptyMessage(MSG_REFRESH_UI);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onSuccesful(int requestCode, ResponseData<?> response) {
            final OtaConfirmOrderActivity activity = activityRef.get();
            requestCount++;
            // Success queues its refresh through setBalanceList, and only while the activity
            // reference is still set.
            if (activity != null)
                activity.onBalanceLoaded((List<RechargeAllInfo.Banlace>) response.getData());
        }

    }
}
