/*
 * Drives an order-confirmation screen for one ticket of a business. It reads the business and
 * ticket from the launching intent, prices the chosen quantity, and lets the user combine a member
 * fee, a movent discount, a platform coupon and stored balance before paying. Three asynchronous
 * sources feed shared state: coupons arrive in onSuccesful, balances through
 * BalanceRequestCallback and movent data through MoventDataCallback. Each arrival reruns
 * refreshTotals, which recomputes totalPrice, picks a coupon and ends in updatePayAmount to set
 * payableAmount and balanceDeduction. Submitting checks the business minimum payment and opens a
 * pay dialog, whose result in onActivityResult leads to onPwdVerifiedSucc. That method fixes an
 * orderId and runs submitOrder in the background, which posts the server outcome to a
 * PaymentResultHandler while uiHandler toggles the loading overlay or closes the screen.
 */
package com.mirilia.views.activity.pay;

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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.mirilia.constant.CSConstants;
import com.mirilia.constant.ManifestConstant;
import com.mirilia.handler.PaymentResultHandler;
import com.mirilia.model.jsonentity.ContactInfo;
import com.mirilia.model.MembershipBean.FeeLevel;
import com.mirilia.model.MembershipBean.RateConfig;
import com.mirilia.model.pay.CardBean;
import com.mirilia.model.shop.Business;
import com.mirilia.model.shop.BusinessTicket;
import com.mirilia.model.shop.RechargeAllInfo;
import com.mirilia.model.shop.RechargeAllInfo.Banlace;
import com.mirilia.model.shop.UseCoupon;
import com.mirilia.model.shop.UserMoventData;
import com.mirilia.model.shop.UserMoventData.GoodsMoventData;
import com.mirilia.provider.LocationDbService;
import com.mirilia.utils.ListUtils;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.ThreadUtils;
import com.mirilia.utils.TimestampHolder;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.log.LogObj;
import com.mirilia.utils.log.LogReporter;
import com.mirilia.utils.text.DecimalUtils;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.base.BaseImageLoadActivity;
import com.mirilia.views.activity.coupon.CouponDisplayUtils;
import com.mirilia.views.activity.pay.credit.CreditCardForgetActivity;
import com.mirilia.views.activity.pay.payment.PayDialogActivity;
import com.mirilia.views.activity.pay.payment.SelectPaymentDialogActivity;
import com.mirilia.views.activity.shop.UseCouponListActivity;
import com.mirilia.views.common.dialog.ConfirmDialog2;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.views.web.WebViewActivity;
import com.mirilia.webservice.ProducerWebService;
import com.mirilia.webservice.coupon.CouponRequest;
import com.mirilia.webservice.home.PasswordService;
import com.mirilia.webservice.shop.RechargeService;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, as the RequestCallback for the coupon request started in
 * onCreate, and as the PasswordListener registered with PasswordManager; balance and movent
 * results arrive through the two nested callback classes instead.
 */
public class SubmitOrderActivity extends BaseImageLoadActivity implements OnClickListener, RequestCallback,
        PasswordManager.PasswordListener {

    /**
     * Static handle assigned to each new instance in onCreate, so it refers to the most recently
     * created one.
     */
    public static Activity currentActivity;

    private static final String TAG = "SubmitOrderActivity";

    private static final int DEFAULT_FLAG = 1;

    private int userId;

    private Business business;// 商家
    private BusinessTicket ticket;// 票信息

    /**
     * Coupons exactly as the coupon request returned them; updateCouponSelection splits them into
     * usableCoupons and unusableCoupons each time coupon status is refreshed, and both lists are
     * handed to the coupon picker screen.
     */
    private List<UseCoupon> platCoupons;// 平台抵用券信息
    private List<UseCoupon> usableCoupons;
    private List<UseCoupon> unusableCoupons;
    /**
     * Coupon applied by updatePayAmount; set either from the picker result in onActivityResult or,
     * whenever coupon status is refreshed, to the highest-priced usable coupon from
     * pickBestCoupon.
     */
    private UseCoupon selectedCoupon;

    // 加载提示窗口
    private RelativeLayout progressLayout;
    private ImageView progressImage;
    /**
     * Animation taken from progressImage's drawable; showLoading starts it and hideLoading stops
     * it.
     */
    private AnimationDrawable mAnim;

    private BalanceRequestCallback balanceCallback;

    private TextView backText;
    /* 交运宝 */
    private LinearLayout moventLayout;
    private TextView moventTitleText;
    private TextView moventMinusText;
    private TextView moventRuleText;
    private TextView moventRuleMaxMinusText;
    private CheckBox moventCheckBox;// 是否使用交运宝

    private LinearLayout balanceLayout;
    private CheckBox balanceCheckBox;
    private TextView balanceText;
    /**
     * Balances returned by RechargeService; null until that request succeeds, and while null the
     * balance row is hidden and no balance is deducted.
     */
    private List<Banlace> balanceList;

    private RelativeLayout couponLayout;// 优惠券布局
    /* 优惠券 */
    private LinearLayout couponInfoLayout;// 优惠券信息ll
    private TextView couponTitleText;
    private TextView couponInfoText;
    private TextView couponDiscountText;

    private LinearLayout serviceLayout;// 客服布局
    private TextView couponNumText;// 优惠券数量

    private TextView countText;
    private TextView subtotalText;
    private TextView priceText;

    private LinearLayout submitLayout;

    /**
     * Request code for UseCouponListActivity; its result carries the chosen coupon under the
     * useCoupon key.
     */
    public final static int COUPON_REQUEST_CODE = 2000;

    // 总金额
    private double totalPrice;
    // 传入支付方式的金额
    private double payableAmount;
    // 余额扣除的钱
    private double balanceDeduction;
    // 使用优惠券后的金额
    private double couponAdjustedPrice;
    // 减去优惠券后的金额
    private double couponDeductedPrice;

    private Button subButton;
    private Button addButton;
    // 购买的数量
    private int quantity = 1;
    /**
     * Overwritten by resolveUnitPrice on every refreshTotals call, so it is 0 before the first
     * repricing.
     */
    private double unitPrice; // 接口传入的价格
    private static final int MIN_QUANTITY = 1;
    /**
     * Hard ceiling for quantity; increaseQuantity also stops at the ticket's purchase limit or its
     * stock, whichever applies.
     */
    private static final int MAX_QUANTITY = 99;

    /**
     * Set by resolveUnitPrice from the ticket's use_money; buildOrderJson multiplies it by
     * quantity to form sale_price.
     */
    private double originalPrice; // 原商品价格
    private double reducePrice; // 减少价格

    private TextView confirmText;

    /**
     * Formatting with "0.00" and parsing back through DecimalUtils rounds a double to two places,
     * e.g. 3.14159 becomes "3.14" and then 3.14; the raw value is passed as the fallback.
     */
    private NumberFormat priceFormat = new DecimalFormat("0.00");

    /**
     * Request code matched in onActivityResult, where a status extra of "2" counts as a completed
     * payment.
     */
    public final int paymentRequestCode = 3000;

    /** 普通会员view */
    private LinearLayout commonMemberLayout = null;
    /** 普通会员checkbox */
    private CheckBox commonMemberCheckBox = null;
    /** 优享会员view */
    private LinearLayout seniorMemberLayout = null;
    /** 优享会员checkbox */
    private CheckBox seniorMemberCheckBox = null;

    /** 普通会员title */
    private TextView commonMemberTitle;
    /** 普通会员subtitle */
    private TextView commonMemberSubtitle;
    /** 优享会员title */
    private TextView seniorMemberTitle;
    /** 优享会员subtitle */
    private TextView seniorMemberSubtitle;

    /**
     * Movent offer for this ticket, delivered through MoventDataCallback; while null the movent
     * row stays hidden and totalPrice gets no movent discount.
     */
    private GoodsMoventData goodsMovent = null;

    private String currencyUnit; // 货币单位
    /**
     * Keeps "$" only when no business arrived with the intent; otherwise onCreate copies the
     * business's currency symbol.
     */
    private String currencySymbol = "$";

    /**
     * Created lazily by getPaymentTask and reset on each submit click so it carries the current
     * business and ticket; submitOrder and onActivityResult post their outcomes to it.
     */
    private PaymentResultHandler paymentTask;
    private MoventDataCallback moventCallback;

    /**
     * Empty until the first successful verification; kept afterwards so repeated submissions from
     * this screen reuse the same order id.
     */
    private String orderId = "";

    private final int normalLevelCode = 2;
    private final int defaultLevelCode = 1;

    /**
     * Message codes for uiHandler: STATE_INIT hides the loading overlay, STATE_PROCESSING shows it
     * and STATE_DONE finishes the activity.
     */
    private final int STATE_INIT = 0;
    private final int STATE_PROCESSING = 1;
    private final int STATE_DONE = 2;

    /**
     * Created in onCreate on the main thread, so it runs on the main looper; submitOrder runs on a
     * background thread and goes through it for every UI change.
     */
    private Handler uiHandler;

    /**
     * Listens for the card-added broadcast and, when it carries a card, goes straight to order
     * submission with the card payment index selected.
     */
    private BroadcastReceiver cardAddedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!intent.getAction().equals("com.mirilia.card")) {
                return;
            }

            // A broadcast without a card extra is ignored.
            CardBean card = (CardBean) intent.getSerializableExtra("card");
            if (card != null) {
                // 加载流程
                uiHandler.sendEmptyMessage(STATE_PROCESSING);

                // Index 1 is the selection that buildOrderJson turns into its first pay_way value
                // together with the default card's customer_id.
                CardManager.getInstance().setSelectedIndex(1);
                // onPwdVerifiedSucc does not read its argument, so null is accepted; it fixes the
                // order id and starts submitOrder in the background.
                onPwdVerifiedSucc(null);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.submitorder);
        currentActivity = this;
        // Business and ticket come from the launch extras; when the business has tickets, an
        // explicit businessTicker extra wins over the first ticket in its list, and with no
        // tickets ticket stays null.
        Bundle bundle = getIntent().getExtras();
        userId = AppApplication.getInstance(this).getAddressBookDoc().getCurrentUid();
        if (bundle != null) {
            business = (Business) bundle.getSerializable("business");
            if (business != null) {
                List<BusinessTicket> tickets = business.getTicketList();
                if (!ListUtils.isEmpty(tickets)) {
                    if (bundle.containsKey("businessTicker")) {
                        ticket = (BusinessTicket) bundle.getSerializable("businessTicker");
                    } else {
                        ticket = business.getTicketList().get(0);
                    }
                }
            }
        }

        // Without a business, currencyUnit becomes empty and currencySymbol keeps its "$" default.
        if (business != null) {
            currencyUnit = business.getCurrency_unit();
            currencySymbol = business.getCurrency_symbols();
        } else {
            currencyUnit = "";
        }
        bindViews();
        bindClickListeners();
        // Coupon row visibility and the first price pass happen only with a ticket, because
        // refreshTotals reads the ticket's currency label.
        updateCouponLayout();
        if (ticket != null) {
            couponTitleText.setText(ticket.getTitle());
            refreshPrices(true);
        }

        // The movent callback is registered before the pull so the answer can reach
        // onMoventDataRefreshed.
        moventCallback = new MoventDataCallback(this);
        CustomerMovementManager.getInstance().setGoodsCallback(moventCallback);
        if (ticket != null) {
            CustomerMovementManager.getInstance().pullBusinessAndTicketMovent2(userId + "", ticket.getId() + "",
                    ticket.getType(), business, true);
        }

        // Paired with removeListener in onDestroy; onPwdVerifiedSucc and onPwdVerifiedFailed are
        // this activity's PasswordListener methods.
        PasswordManager.getInstance().addListener(this);
        // 获取商家优惠券
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread; the response lands in onSuccesful, which switches back
                // to the UI thread before touching coupon state.
                new CouponRequest(SubmitOrderActivity.this).requestCoupons(userId, business.getPfType(), 100,
                        "", 1, "use");
            }
        });

        balanceCallback = new BalanceRequestCallback(this);
        // Balances are requested for the business's country; the weak-referenced callback passes
        // them to updateBalance.
        new RechargeService(balanceCallback).getAllBalanceByCountry(1, business.getCountry());

        // 监听绑卡
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.mirilia.card");
        // From API level 33 (TIRAMISU) the receiver is registered as not exported, so other apps
        // cannot deliver to it; on older levels senders must hold the permission in
        // ManifestConstant.PERMISSION_INNER_BROADCAST.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(cardAddedReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(cardAddedReceiver, intentFilter, ManifestConstant.PERMISSION_INNER_BROADCAST, null);
        }

        // Turns the state codes into overlay and lifecycle actions on the main thread; unknown
        // codes are ignored.
        uiHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                case STATE_INIT:
                    hideLoading();
                    break;
                case STATE_PROCESSING:
                    showLoading();
                    break;
                case STATE_DONE:
                    finish();
                    break;
                default:
                    break;
                }
            }
        };

    }

    /**
     * Looks up every view once; the movent row starts hidden with a disabled checkbox and the
     * service row starts hidden, and later refreshes decide whether to show them.
     */
    private void bindViews() {
        progressLayout = (RelativeLayout) findViewById(R.id.progressbar_lay);
        progressImage = (ImageView) findViewById(R.id.img_pay_progress);

        moventLayout = (LinearLayout) findViewById(R.id.movent_buy_lyt);
        moventLayout.setVisibility(View.GONE);
        moventRuleText = (TextView) moventLayout.findViewById(R.id.movent_buy_movent_rule);
        moventRuleMaxMinusText = (TextView) moventLayout.findViewById(R.id.movent_buy_movent_rule_max_minus);
        moventTitleText = (TextView) moventLayout.findViewById(R.id.movent_buy_movent_title);
        moventCheckBox = (CheckBox) moventLayout.findViewById(R.id.movent_buy_movent_chk);
        moventCheckBox.setEnabled(false);
        moventCheckBox.setVisibility(View.VISIBLE);
        moventMinusText = (TextView) findViewById(R.id.movent_buy_movent_n_a);

        balanceText = (TextView) findViewById(R.id.balance_buy_balance_n_a);
        balanceCheckBox = (CheckBox) findViewById(R.id.balance_buy_balance_chk);
        balanceLayout = (LinearLayout) findViewById(R.id.balance_buy_lyt);

        backText = (TextView) findViewById(R.id.back_btn);

        serviceLayout = (LinearLayout) findViewById(R.id.img_kefu_lyt);
        serviceLayout.setVisibility(View.GONE);

        couponTitleText = (TextView) findViewById(R.id.tv_coupon);
        countText = (TextView) findViewById(R.id.tv_numvervalue);
        // Shows the starting quantity, matching the field's initial value of 1.
        countText.setText(String.valueOf(1));
        subtotalText = (TextView) findViewById(R.id.tv_subtotal);
        priceText = (TextView) findViewById(R.id.tv_price);

        couponNumText = (TextView) findViewById(R.id.tv_coupon_num);
        couponInfoText = (TextView) findViewById(R.id.tv_coupon_info);
        couponDiscountText = (TextView) findViewById(R.id.tv_coupon_discount);
        confirmText = (TextView) findViewById(R.id.comfirm_txt);

        couponInfoLayout = (LinearLayout) findViewById(R.id.ll_coupon);

        subButton = (Button) findViewById(R.id.bt_sub);
        addButton = (Button) findViewById(R.id.bt_add);
        submitLayout = (LinearLayout) findViewById(R.id.ll_submit);

        couponLayout = (RelativeLayout) findViewById(R.id.rl_coupon);

        // 普通会员
        commonMemberLayout = (LinearLayout) findViewById(R.id.lay_commom_member);
        commonMemberCheckBox = (CheckBox) findViewById(R.id.commom_member);
        // 优享会员
        seniorMemberLayout = (LinearLayout) findViewById(R.id.lay_senior_member);
        seniorMemberCheckBox = (CheckBox) findViewById(R.id.senior_member);

        // 普通会员信息
        commonMemberTitle = (TextView) findViewById(R.id.title_common_member);
        commonMemberSubtitle = (TextView) findViewById(R.id.subtitle_common_member);
        // 优享会员信息
        seniorMemberTitle = (TextView) findViewById(R.id.title_senior_member);
        seniorMemberSubtitle = (TextView) findViewById(R.id.subtitle_senior_member);
    }

    private void bindClickListeners() {
        balanceCheckBox.setOnClickListener(this);
        backText.setOnClickListener(this);
        balanceLayout.setOnClickListener(this);
        progressLayout.setOnClickListener(this);
        // The overlay gets the listener but is made non-clickable, so it only absorbs taps on the
        // form after showLoading makes it clickable; onClick has no case for it.
        progressLayout.setClickable(false);
        moventLayout.setOnClickListener(this);
        serviceLayout.setOnClickListener(this);
        couponLayout.setOnClickListener(this);
        submitLayout.setOnClickListener(this);
        addButton.setOnClickListener(this);
        subButton.setOnClickListener(this);
        commonMemberLayout.setOnClickListener(this);
        seniorMemberLayout.setOnClickListener(this);
    }

    /**
     * Builds a dialog with the minimum-payment message and an OK button that dismisses it; both
     * minimum checks in the submit click route here.
     */
    private void showMinimumPaymentDialog() {
        String title = "";
        String msg = getResources().getString(R.string.shanhui_minimumpayment);
        final ConfirmDialog2 pwdDialog = new ConfirmDialog2(this, title, msg, true, false);
        pwdDialog.setOkButton(getResources().getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                pwdDialog.dismiss();
            }

        });
    }

    /**
     * Stores the balance list, hides the balance row if nothing is spendable, then reprices so the
     * balance deduction reflects the new list.
     */
    private void updateBalance(List<Banlace> balanceList) {
        this.balanceList = balanceList;
        // 设置余额是否可选
        updateBalanceVisibility(this.balanceList);
        // 更新布局
        refreshPrices(true);
    }

    /**
     * 不能够使用贡献点
     */
    private void updateBalanceVisibility(List<Banlace> balanceList) {
        if (balanceList == null) {
            balanceLayout.setVisibility(View.GONE);
        } else {
            // A non-null list whose summed charge price is zero or less hides the row; a positive
            // total leaves the row's visibility as it was.
            if (RechargeAllInfo.getAllCharge_Price(balanceList) <= 0) {
                balanceLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the customer-service address from the active domain's service URL plus ticket type,
     * business id and user id, appended with '&'. The longitude is added only when a GPS location
     * exists and its longitude is non-empty; both other cases produce the same URL without it.
     */
    private String buildServiceUrl() {
        LocationDbService locationDbService = LocationDbService.getInstance(this);
        String type = "";
        if (ticket != null)
            type = ticket.getType();
        String orderDetails;
        if (locationDbService.getGpsLocation() == null)
            orderDetails = DomainCache.getActiveDomain().getServiceUrl().toString() + "&Type=" + type + "&BusinessId="
                    + business.getBusinessId() + "&uid=" + userId;
        else if (!StringUtils.isEmpty(locationDbService.getGpsLocation().getLongitude())) {
            orderDetails = DomainCache.getActiveDomain().getServiceUrl().toString() + "&Type=" + type + "&BusinessId="
                    + business.getBusinessId() + "&uid=" + userId + "&lng=" + locationDbService.getGpsLocation().getLongitude();
        } else {
            orderDetails = DomainCache.getActiveDomain().getServiceUrl().toString() + "&Type=" + type + "&BusinessId="
                    + business.getBusinessId() + "&uid=" + userId;
        }
        return orderDetails;
    }

    /**
     * Shows the coupon row only when the ticket allows platform coupons; with no ticket the
     * visibility is left unchanged.
     */
    private void updateCouponLayout() {
        if (ticket != null) {
            if (ticket.canUse_plat_coupon()) {
                couponLayout.setVisibility(View.VISIBLE);
            } else {
                couponLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 计算支付金额
     */
    public void updatePayAmount(final double tmpTotalPrice, boolean isUseBalance) {

        // Coupon stage: the coupon price comes off the total but never below zero, e.g. a total of
        // 8 with a coupon of 10 leaves 0.
        if (selectedCoupon != null) {
            couponDeductedPrice = tmpTotalPrice - selectedCoupon.getPrice();
            if (couponDeductedPrice < 0) {
                couponDeductedPrice = 0;
            }
            couponAdjustedPrice = couponDeductedPrice;
        } else {
            couponAdjustedPrice = tmpTotalPrice;
        }

        payableAmount = couponAdjustedPrice;
        balanceDeduction = 0;
        // Balance stage, taken only when the box is checked and balances exist. With minimum
        // payment 5 and 40 left after the coupon: balance 50 gives repeat -10, so all 40 comes
        // from balance and 0 is paid; balance 38 gives repeat 2, below the minimum, so balance
        // covers 38-(5-2)=35 and exactly 5 is paid; balance 10 gives repeat 30, so all 10 is used
        // and 30 is paid.
        if (isUseBalance & balanceList != null) {
            double repeat = couponAdjustedPrice - RechargeAllInfo.getAllCharge_Price(balanceList);// 付款金额-贡献点
            if (repeat <= 0) {
                // 全部用贡献点
                balanceDeduction = couponAdjustedPrice;
            } else if (repeat > 0 && repeat < business.getMin_pay_money()) {
                // 付款金额剩下小于最低付款金额 就贡献点是
                // 贡献点-（最低付款金额-贡献点剩下的金额）
                double a = RechargeAllInfo.getAllCharge_Price(balanceList) - (business.getMin_pay_money() - repeat);
                // When the balance cannot leave exactly the minimum, e.g. 6 to pay, balance 2 and
                // minimum 10 give repeat 4 and a=2-(10-4)=-4, no balance is used at all.
                if (a < 0) {
                    // 不使用贡献点
                    balanceDeduction = 0;
                } else {
                    balanceDeduction = a;
                }
            } else {
                // 使用全部的贡献点
                balanceDeduction = RechargeAllInfo.getAllCharge_Price(balanceList);
            }
            balanceDeduction = AppUtils.roundTwoDecimals(balanceDeduction);
            payableAmount = couponAdjustedPrice - balanceDeduction;
        }
        // Amounts are rounded to two decimals before display and before buildOrderJson and
        // buildPayParams convert them to cents.
        balanceDeduction = AppUtils.roundTwoDecimals(balanceDeduction);
        payableAmount = AppUtils.roundTwoDecimals(payableAmount);
        unitPrice = AppUtils.roundTwoDecimals(unitPrice);
        // The balance line shows only a positive deduction, prefixed with a minus sign and the
        // ticket's currency label.
        if (balanceDeduction > 0.0) {
            balanceText.setText("-" + ticket.getShow_currency() + balanceDeduction);
            balanceText.setVisibility(View.VISIBLE);
        } else {
            balanceText.setVisibility(View.GONE);
        }
        // The confirm button text carries the amount still to pay after coupon and balance.
        confirmText.setText(ticket.getShow_currency()
                + AppUtils.roundTwoDecimals(DecimalUtils.parseDoubleOrDefault(priceFormat.format(payableAmount),
                        payableAmount))
                + " "
                + getString(R.string.confirm_confirm));
    }

    /**
     * 更新商品及商家的交运宝信息
     */
    private void onMoventDataRefreshed(UserMoventData.GoodsMoventData data) {
        // Movent data arrival: member options are rebuilt first, which unchecks both member boxes,
        // then coupons are re-sorted against the goods subtotal and prices recomputed with the new
        // offer.
        LogHelper.logDebug(TAG, "onTicketMoventDataRefreshed()");

        // 加载决定是否为普通用户
        updateMemberOptions();
        goodsMovent = data;
        updateCouponLeftText(platCoupons);
        updateCouponSelection(quantity * unitPrice);
        refreshPrices(true);
    }

    /**
     * Entry used by most events: always rebinds the movent row and keeps the balance box's current
     * state.
     */
    private void refreshPrices(boolean isRefreshTotal) {
        refreshTotals(isRefreshTotal, true, balanceCheckBox.isChecked());
    }

    /**
     * Central repricing step. It resolves the unit price, sets totalPrice to quantity times unit
     * price plus any selected member fee, subtracts the movent discount when that box is checked,
     * optionally reselects the coupon against the goods part, and ends in updatePayAmount.
     * Example: 2 tickets at 15 with a member fee of 10 give 40; a checked movent discount of 3
     * makes 37; coupons are judged against 27 and payment is computed from 37.
     */
    private void refreshTotals(boolean refreshCouponStatus, boolean refreshGoodsMovent, boolean isUseBalance) {
        double deduction = getMemberDiscount();
        unitPrice = resolveUnitPrice();

        priceText.setText(ticket.getShow_currency()
                + AppUtils.roundTwoDecimals(DecimalUtils.parseDoubleOrDefault(priceFormat.format(unitPrice), unitPrice)));
        subtotalText.setText(ticket.getShow_currency()
                + AppUtils.roundTwoDecimals(DecimalUtils.parseDoubleOrDefault(priceFormat.format(quantity * unitPrice),
                        quantity * unitPrice)));
        // The member fee is folded into totalPrice; later uses subtract deduction again to get the
        // goods-only amount.
        totalPrice = quantity * unitPrice + deduction;
        if (refreshGoodsMovent) {

            // bindMoventView checks the movent box whenever the offer yields a nonzero discount,
            // so the isChecked test below sees that state; passing false for refreshGoodsMovent
            // skips both and hides the discount text instead.
            bindMoventView(goodsMovent, totalPrice - deduction, refreshGoodsMovent);
            if (goodsMovent != null) {
                // 是否有会员
                boolean hasMember = hasMembership();
                // Same figure bindMoventView displayed, computed on the goods amount, the balance
                // list with the isUseBalance flag, and hasMembership.
                double money = goodsMovent.getMinusMoneyForPrice(totalPrice - deduction,
                        RechargeAllInfo.getAllCharge_Price_ForChecked(balanceList, isUseBalance), hasMember);

                // 选用交运宝时折扣
                if (moventCheckBox.isChecked()) {
                    totalPrice -= money;
                }
            }

        } else {
            moventMinusText.setVisibility(View.GONE);
        }
        // Callers pass false after the user picks a coupon or toggles the balance so that
        // pickBestCoupon does not replace the current choice.
        if (refreshCouponStatus) {
            updateCouponSelection(totalPrice - deduction);
        }
        updatePayAmount(totalPrice, isUseBalance);
    }

    /**
     * 减少订单数量
     */
    private void decreaseQuantity() {
        // Stops at MIN_QUANTITY, so the count never drops below 1; each change reprices.
        if (quantity > MIN_QUANTITY) {
            quantity--;
            countText.setText(String.valueOf(quantity));
            refreshPrices(true);
        }
    }

    /**
     * 增加订单数量
     */
    private void increaseQuantity() {
        if (quantity < MAX_QUANTITY) {
            // A limited-price ticket (limit num, period and price all positive) caps quantity at
            // limit_num; any other ticket caps it at its stock count getNum. E.g. with limit_num 3
            // the tap after reaching 3 shows the out-of-stock toast.
            if (ticket.getLimit_num() > 0 && ticket.getLimit_period() > 0 && ticket.getLimit_price() > 0) {
                if (quantity < ticket.getLimit_num()) {
                    quantity++;
                    countText.setText(String.valueOf(quantity));
                    refreshPrices(true);
                } else {
                    ToastUtils.showToast(this, R.string.out_stock);
                }
            } else {
                if (quantity < ticket.getNum()) {
                    quantity++;
                    countText.setText(String.valueOf(quantity));
                    refreshPrices(true);
                } else {
                    ToastUtils.showToast(this, R.string.out_stock);
                }
            }
        }
    }

    /**
     * 调取接口传入的payMoney
     */
    private double resolveUnitPrice() {
        // Returned as is when there is no ticket; otherwise replaced below.
        double payMoney = 99999999;
        if (ticket != null) {
            // Same limited-price test as increaseQuantity; besides returning the price it sets
            // originalPrice, unitPrice and reducePrice, e.g. use_money 30 with limit_price 20
            // gives reducePrice 10.
            if (ticket.getLimit_price() > 0 && ticket.getLimit_num() > 0 && ticket.getLimit_period() > 0) {
                originalPrice = ticket.getUse_money();
                unitPrice = ticket.getLimit_price();
                reducePrice = originalPrice - unitPrice; // 减少的价格
                payMoney = ticket.getLimit_price();
            } else {
                originalPrice = ticket.getUse_money();
                unitPrice = ticket.getBuy_money();
                reducePrice = originalPrice - unitPrice; // 减少的价格
                payMoney = ticket.getBuy_money();
            }
        }
        return payMoney;
    }

    /**
     * 提交订单
     */
    private void submitOrder() {
        // Runs on the background thread started by onPwdVerifiedSucc and blocks on the web-service
        // call. Member params are built only when a member config exists and a level box is
        // checked; otherwise null is sent.
        FeeLevel level = null;
        RateConfig config = UserLevelManager.getInstance().getMemberConfig();
        JSONObject memberParams = null;
        if (config != null) {
            level = getSelectedMemberLevel();
            if (level != null) {
                memberParams = buildPayParams(config.getCountry(), level.getLevel(), config.getLng(), level.getFee(),
                        payableAmount, balanceDeduction);
            }
        }

        // 生成订单
        ContactInfo resultInfo = null;
        try {
            JSONArray orderJson = buildOrderJson();
            String memberId = String.valueOf(AppApplication.getInstance(getApplicationContext())
                    .getAddressBookDoc().getCurrentUid());

            // The order array, the optional member params and the current uid go to the order web
            // service in one call.
            resultInfo =
                    ProducerWebService.addUserMember(orderJson, memberParams, memberId, null, null,
                            getApplicationContext());

            // Hides the overlay before any outcome is dispatched.
            uiHandler.sendEmptyMessage(STATE_INIT);

            // Code 1 counts as success: the handler gets what=1 with the response data and the
            // screen closes through STATE_DONE. Other codes are forwarded with the server message,
            // a null result becomes what=-1, and the screen stays open.
            if (resultInfo != null && resultInfo.getCode() == 1) {
                Message msg = getPaymentTask().obtainMessage();
                msg.what = 1;
                msg.obj = resultInfo.getData();
                getPaymentTask().sendMessage(msg);

                uiHandler.sendEmptyMessage(STATE_DONE);
            } else {
                Message msg = getPaymentTask().obtainMessage();
                if (resultInfo != null) {
                    msg.what = resultInfo.getCode();
                    msg.obj = resultInfo.getMessage();
                } else {
                    msg.what = -1;
                }
                getPaymentTask().sendMessage(msg);
            }
        } catch (Exception e) {
            // An exception reports the result's code if one arrived, else 10, with no message.
            e.printStackTrace();
            Message msg = getPaymentTask().obtainMessage();
            if (resultInfo != null) {
                msg.what = resultInfo.getCode();
            } else {
                msg.what = 10;
            }
            getPaymentTask().sendMessage(msg);
        }
    }

    /**
     * Lazily builds the result handler bound to the current business and ticket.
     */
    private PaymentResultHandler getPaymentTask() {
        if (paymentTask == null) {
            paymentTask = new PaymentResultHandler(this, business, null, ticket);
        }
        return paymentTask;
    }

    /**
     * Splits the member fee between the payable amount and balance, then sends every amount as a
     * string of whole cents. Example: fee 9.99 with 20 payable gives pay_money 999 and
     * balance_price 0; with only 4 payable it gives pay_money 400 and balance_price 599.
     */
    public JSONObject buildPayParams(String country, int level, String language, double fee, double payMoneyText,
            double balancePriceText) {
        double payMoney;
        double balancePrice;
        if (payMoneyText >= fee) {
            payMoney = fee;
            balancePrice = 0;
        } else {
            payMoney = payMoneyText;
            balancePrice = fee - payMoneyText;
        }

        try {
            // Math.round keeps binary rounding error from dropping a cent on the int cast, e.g.
            // 0.29*100 is just under 29 as a double but rounds to 29.
            int feeInt = (int) Math.round(fee * 100);
            int payMoneyInt = (int) Math.round(payMoney * 100);
            int balancePriceInt = (int) Math.round(balancePrice * 100);
            int uid = AppApplication.getInstance(getApplicationContext()).getAddressBookDoc().getCurrentUid();

            JSONObject params = new JSONObject();
            params.put("uid", "" + uid);
            params.put("fee", "" + feeInt);
            params.put("country", country);
            params.put("level", "" + level);
            params.put("language", "" + language);
            params.put("pay_money", "" + payMoneyInt);
            params.put("balance_price", "" + balancePriceInt);
            params.put("pay_evidence_type", "temporary");
            // The payment evidence is PasswordManager's encrypt key, labelled as temporary
            // evidence.
            params.put("pay_evidence", "" + PasswordManager.getInstance().getEncryptKey());

            // The selected payment index picks pay_way: 1 and 4 each map to one label and other
            // values add none; customer_id is added whenever the default card has one, whatever
            // the index.
            int cardType = CardManager.getInstance().getSelectedIndex();
            CardBean defaultCard = CardManager.getInstance().getDefaultCard(this, uid + "");
            if (defaultCard != null && !StringUtils.isEmpty(defaultCard.getCustomerId())) {
                params.put("customer_id", defaultCard.getCustomerId());
            }

            if (cardType == 1) {
                params.put("pay_way", "UnionPay");
            } else if (cardType == 4) {
                params.put("pay_way", "Wallet");
            }

            return params;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Builds the single-order array sent by submitOrder. Any exception is caught and printed;
     * since the order is added to the array last, a failure anywhere returns an empty array.
     */
    public JSONArray buildOrderJson() {

        JSONArray orderArray = new JSONArray();
        try {
            double voucherPayMoney = 0;
            double deduction = getMemberDiscount();
            double payMoney = payableAmount;
            double balancePrice = balanceDeduction;
            // Takes the member fee out of payableAmount first and any shortfall out of
            // balanceDeduction, mirroring buildPayParams. Example: fee 10, payable 25, balance 5
            // gives pay money 15 and balance 5; fee 10, payable 4, balance 8 gives pay money 0 and
            // balance 2.
            if (payMoney >= deduction) {
                payMoney = deduction;
            } else {
                voucherPayMoney = deduction - payMoney;
            }
            payMoney = payableAmount - payMoney;
            balancePrice = balanceDeduction - voucherPayMoney;
            int userId = AppApplication.getInstance(getApplicationContext()).getAddressBookDoc().getCurrentUid();
            JSONObject order = new JSONObject();
            order.put("Uid", userId);
            order.put("order_id", orderId);
            // 总金额
            int salePrice = (int) Math.round(quantity * originalPrice * 100);
            // 减少的金额
            int reducePrice_temp = (int) Math.round((quantity * originalPrice - payMoney - balancePrice) * 100);
            // 需要支付的金额
            int pay_money = (int) Math.round(payMoney * 100);
            // 减少的贡献点
            int balance_price = (int) Math.round(balancePrice * 100);
            // Amounts are strings of cents: with 2 tickets of original price 30, pay 15 and
            // balance 5, sale_price is 6000, reduce_price 4000 and act_price 2000, so act_price
            // equals the money plus balance taken for the goods.
            order.put("sale_price", "" + salePrice);
            order.put("reduce_price", "" + reducePrice_temp);
            order.put("act_price", "" + (salePrice - reducePrice_temp));
            order.put("pay_money", "" + pay_money);
            order.put("balance_price", "" + balance_price);
            order.put("pay_evidence_type", "temporary");
            order.put("pay_evidence", "" + PasswordManager.getInstance().getEncryptKey());
            // movent_id is sent only when an offer with an id exists and its box is checked,
            // matching the discount applied in refreshTotals.
            if (goodsMovent != null && !TextUtils.isEmpty(goodsMovent.id) && moventCheckBox != null
                    && moventCheckBox.isChecked()) {
                order.put("movent_id", goodsMovent.id);
            }

            // Same index-to-pay_way mapping as buildPayParams plus index 10 for a third label;
            // here customer_id is added only for index 1.
            int cardType = CardManager.getInstance().getSelectedIndex();
            if (cardType == 1) {
                order.put("pay_way", "UnionPay");
                CardBean defaultCard = CardManager.getInstance().getDefaultCard(this, userId + "");
                if (defaultCard != null && !StringUtils.isEmpty(defaultCard.getCustomerId())) {
                    order.put("customer_id", defaultCard.getCustomerId());
                }
            } else if (cardType == 4) {
                order.put("pay_way", "Wallet");
            } else if (cardType == 10) {
                order.put("pay_way", "Paylater");
            }

            // Currency is the business symbol in both branches; the business id comes from the
            // ticket when there is one.
            if (ticket != null) {
                order.put("currency", business.getCurrency_symbols());
                order.put("business_id", ticket.getBusiness_id());
            } else {
                order.put("currency", business.getCurrency_symbols());
                order.put("business_id", business.getBusinessId());
            }
            order.put("ratecode", business.getCurrency_unit());

            // 优惠券
            if (selectedCoupon != null) {
                // Coupon price and id go along only when a coupon is applied.
                order.put("plat_coupon_price", AppUtils.roundTwoDecimals(selectedCoupon.getPrice()));
                order.put("plat_coupon_id", selectedCoupon.getId());
            }
            order.put("pf_type", business.getPfType());
            // 增票所需参数Detail
            JSONObject Detail = new JSONObject();
            JSONArray Goods = new JSONArray();
            Detail.put("Goods", Goods);
            // These shanhui fields are always sent as id "0" with zero prices.
            order.put("shanhui_id", "0");
            order.put("shanhui_use_price", 0.0);
            order.put("shanhui_nouse_price", 0.0);
            order.put("Detail", Detail);

            JSONObject goods = new JSONObject();

            // 传参数
            if (ticket != null) {
                goods.put("goods_id", ticket.getId());
                goods.put("goods_name", ticket.getTitle());
                goods.put("type", ticket.getType());
            }
            goods.put("goods_num", quantity);
            // total_price is in cents from the undiscounted unit price, e.g. 2 at 12.5 gives
            // 2500.0.
            goods.put("total_price", AppUtils.roundTwoDecimals(DecimalUtils.parseDoubleOrDefault(
                    priceFormat.format(quantity * unitPrice * 100), quantity * unitPrice * 100)));
            if (ticket != null && !StringUtils.isEmpty(ticket.getNote())) {
                goods.put("note", ticket.getNote());
            } else {
                goods.put("note", "");
            }
            if (ticket != null && !StringUtils.isEmpty(ticket.getSp_goods_id())) {
                goods.put("sp_goods_id", ticket.getSp_goods_id());
            } else {
                goods.put("sp_goods_id", "");
            }
            if (ticket != null && !StringUtils.isEmpty(ticket.getSp_id())) {
                goods.put("sp_id", ticket.getSp_id());
            } else {
                goods.put("sp_id", "");
            }
            // Finds the ticket's position in the business list by id and falls back to 0 when
            // absent; the same index selects the detail JSON, so getDetailJsonObjectList must be
            // ordered like getTicketList.
            int i = 0;
            for (; i < business.getTicketList().size(); i++) {
                BusinessTicket tt = business.getTicketList().get(i);
                if (tt.getId() == ticket.getId()) {
                    break;
                }
            }
            // 未找到对应票时使用第一个
            if (i >= business.getTicketList().size()) {
                i = 0;
            }
            // A new JSONObject built from that detail entry gets the business name added and is
            // nested as goods_detail.
            JSONObject ob = new JSONObject(business.getDetailJsonObjectList().get(i));
            ob.put("business_name", business.getName());
            goods.put("goods_detail", ob);
            Goods.put(goods);

            orderArray.put(order);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return orderArray;
    }

    /**
     * Start, network-error and parse-error callbacks of the coupon request do nothing, so a failed
     * coupon request leaves the coupon lists as they were.
     */
    @Override
    public void onStart(int name) {
    }

    @Override
    public void onNetErro(int name) {
    }

    @Override
    public void onDataParseErro(int name) {
    }

    /**
     * Coupon request success: on the UI thread, stores the list, refreshes the coupon total text
     * and reprices.
     */
    @Override
    public void onSuccesful(int name, final ResponseData<?> response) {
        this.runOnUiThread(new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                platCoupons = (List<UseCoupon>) response.getData();
                // Both lists are rebuilt by updateCouponSelection right after this.
                unusableCoupons = platCoupons;
                updateCouponLeftText(platCoupons);

                updateCouponSelection(quantity * unitPrice);
                refreshPrices(true);
            }
        });
    }

    /**
     * Builds an error dialog only while the activity is not finishing; OK dismisses it.
     */
    private void showErrorDialog(String message) {
        if (!this.isFinishing()) {
            String title = this.getResources().getString(R.string.error_message);
            String msg = message;
            final ConfirmDialog2 pwdDialog = new ConfirmDialog2(this, title, msg, true, false);
            pwdDialog.setOkButton(this.getResources().getString(R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    pwdDialog.dismiss();
                }

            });
        }
    }

    /**
     * Entry to submission after a successful password check, a new card or the card broadcast. It
     * assigns the order id once, shows loading, and runs submitOrder on a background thread
     * because that call blocks on the network.
     */
    @Override
    public void onPwdVerifiedSucc(PasswordService.PayEvidenceResult result) {
        if (TextUtils.isEmpty(orderId)) {
            orderId = buildOrderId(userId);
        }

        // 加载流程
        uiHandler.sendEmptyMessage(STATE_PROCESSING);
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                submitOrder();
            }
        });
    }

    /**
     * Concatenates the uid and the current epoch milliseconds as text, e.g. uid 42 at 1234 ms
     * gives "421234".
     */
    private String buildOrderId(long userId) {
        return "" + userId + new Date().getTime();
    }

    @Override
    public void onError(String msg) {
    }

    /**
     * Drops the overlay and, when a result is supplied, shows the retry or lockout dialog based on
     * its error count.
     */
    @Override
    public void onPwdVerifiedFailed(PasswordService.PayEvidenceResult result) {
        uiHandler.sendEmptyMessage(STATE_INIT);
        if (result != null) {
            showPasswordError(result.errorNum);
        }
    }

    /**
     * Restarts the animation: a visible spinner is stopped first, then the frame animation
     * resource is reloaded and started, and the overlay becomes clickable to absorb taps.
     */
    private void showLoading() {
        // 隐藏
        if (View.VISIBLE == progressImage.getVisibility()) {
            hideLoading();
        }

        progressImage.setVisibility(View.VISIBLE);
        progressLayout.setClickable(true);
        progressImage.setImageResource(R.drawable.an_pay_loading_anim);
        mAnim = (AnimationDrawable) progressImage.getDrawable();
        mAnim.start();
    }

    private void hideLoading() {
        progressImage.setVisibility(View.GONE);
        progressLayout.setClickable(false);
        // Reads the drawable back because mAnim is unset if showLoading never ran; the null check
        // covers an image with no drawable.
        mAnim = (AnimationDrawable) progressImage.getDrawable();
        if (mAnim != null) {
            mAnim.stop();
        }
    }

    /**
     * Allows five attempts: errorNum 3 shows 2 tries left with retry and forgot-password buttons;
     * errorNum 5 or more shows the final dialog, whose close button finishes this screen.
     */
    private void showPasswordError(int errorNum) {
        int count = 5 - errorNum;
        if (count > 0) {
            String title = "";
            String msg = String.format(getString(R.string.wrong_payment_password_1), count);
            final ConfirmDialog2 dialog = new ConfirmDialog2(this, title, msg, false, true);
            // Retry simulates a tap on the submit row, which reruns the minimum checks and reopens
            // the pay dialog.
            dialog.setCancelButton(getString(R.string.try_again), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    // 重新pay now
                    submitLayout.performClick();
                }
            });

            // Forgot-password opens CreditCardForgetActivity in GG_CHECK mode with the temporary
            // evidence type; this screen stays open.
            dialog.setOkButton(getString(R.string.forget_payment_password), new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    Intent in = new Intent(SubmitOrderActivity.this, CreditCardForgetActivity.class);
                    in.putExtra(CreditCardForgetActivity.KEY_INTENT_FROM, CreditCardForgetActivity.GG_CHECK);
                    in.putExtra("payEvidenceType", "temporary");
                    startActivity(in);
                    overridePendingTransition(R.anim.push_not_move, R.anim.push_right_out);
                }
            });
            // Back and outside taps cannot close this dialog, so the user must choose a button.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        } else {
            String title = "";
            String msg = getString(R.string.wrong_payment_password_2);
            final ConfirmDialog2 dialog = new ConfirmDialog2(this, title, msg, false, true);
            dialog.setCancelButton(getString(R.string.close), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    finish();
                }
            });

            dialog.setOkButton(getString(R.string.forget_payment_password), new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    Intent in = new Intent(SubmitOrderActivity.this, CreditCardForgetActivity.class);
                    in.putExtra(CreditCardForgetActivity.KEY_INTENT_FROM, CreditCardForgetActivity.GG_CHECK);
                    in.putExtra("payEvidenceType", "temporary");
                    startActivity(in);
                    overridePendingTransition(R.anim.push_not_move, R.anim.push_right_out);
                }
            });

            dialog.setDismissable(false, false);
        }
    }

    /**
     * 更新优惠券显示
     */
    private void updateCouponSelection(double paytmpPrice) {
        // Rebuilds both coupon lists against paytmpPrice and then selects the highest usable
        // coupon. A coupon is usable only when the ticket allows platform coupons, its start time
        // has passed, the business and coupon location and currency fields are filled, paytmpPrice
        // meets its minimum, and city, country, currency, business type and goods type all match.
        usableCoupons = new ArrayList<UseCoupon>();
        unusableCoupons = new ArrayList<UseCoupon>();
        if (!ListUtils.isEmpty(platCoupons)) {
            for (UseCoupon coupon : platCoupons) {
                // A ticket that disallows platform coupons makes every coupon unusable.
                if (!ticket.canUse_plat_coupon()) {
                    unusableCoupons.add(coupon);
                    continue;
                }
                // Server timestamp and coupon start are both seconds, scaled to milliseconds; a
                // coupon starting after now is unusable.
                Date dateNow = new Date(TimestampHolder.getTimestamp() * 1000L);
                Date couponTime = new Date(coupon.getStm() * 1000L);

                // 当前间小于时间范围显示
                if (dateNow.getTime() < couponTime.getTime()) {
                    unusableCoupons.add(coupon);
                    continue;
                }

                // 判断city & country & currency & currency_unit 不为空
                if (business == null || StringUtils.isEmpty(business.getCity())
                        || StringUtils.isEmpty(business.getCountry())
                        || StringUtils.isEmpty(business.getCurrency_symbols())
                        || StringUtils.isEmpty(business.getCurrency_unit()) || StringUtils.isEmpty(coupon.getCountry())
                        || StringUtils.isEmpty(coupon.getCity()) || StringUtils.isEmpty(coupon.getCurrency())
                        || StringUtils.isEmpty(coupon.getCurrency_unit())) {
                    unusableCoupons.add(coupon);
                    continue;
                }

                // A nonzero minimum is compared with the price rounded to two decimals, so 19.996
                // counts as 20.0 and meets a minimum of 20; a selected coupon that fails its
                // minimum is cleared.
                if (coupon.getMin_use_price() != 0 && Double.valueOf(coupon.getMin_use_price()) != 0
                        && DecimalUtils.parseDoubleOrDefault(priceFormat.format(paytmpPrice), paytmpPrice) < coupon
                        .getMin_use_price()) {
                    if (selectedCoupon != null && coupon.equals(selectedCoupon)) {
                        selectedCoupon = null;
                    }
                    unusableCoupons.add(coupon);
                    continue;
                }

                // City accepts "all" or the business city; country must match; all comparisons
                // ignore case and rely on the emptiness checks above having required these fields.
                boolean cityMatch =
                        "all".equalsIgnoreCase(coupon.getCity())
                                || coupon.getCity().equalsIgnoreCase(business.getCity());
                cityMatch &= coupon.getCountry().equalsIgnoreCase(business.getCountry());

                boolean currencyMatch =
                        coupon.getCurrency().equalsIgnoreCase(business.getCurrency_symbols());
                currencyMatch &=
                        coupon.getCurrency_unit().equalsIgnoreCase(business.getCurrency_unit());

                // Business and goods type limits accept "all" or, ignoring case, the business's
                // pfType or the ticket's type.
                boolean businessTypeMatch =
                        ("all".equalsIgnoreCase(coupon.getLimit_business_type())
                                || (business != null && business.getPfType().equalsIgnoreCase(
                                        coupon.getLimit_business_type())));
                boolean goodsTypeMatch =
                        ("all".equalsIgnoreCase(coupon.getLimit_goods_type())
                                || (ticket != null && ticket.getType().equalsIgnoreCase(coupon.getLimit_goods_type())));

                // All four groups must hold; a matching coupon also clears the current selection,
                // which pickBestCoupon sets again below.
                if (cityMatch && currencyMatch && businessTypeMatch && goodsTypeMatch) {
                    usableCoupons.add(coupon);
                    if (selectedCoupon != null && coupon.equals(selectedCoupon)) {
                        selectedCoupon = null;
                    }
                } else {
                    unusableCoupons.add(coupon);
                }
            }
            // With no usable coupons the selection is cleared and the row shows the count text;
            // otherwise the count is shown only when nothing is selected.
            if (usableCoupons.size() == 0) {
                selectedCoupon = null;
                updateCouponVisibility(0);
            } else {
                if (selectedCoupon == null) {
                    updateCouponVisibility(usableCoupons.size());
                }
            }
        } else {
            updateCouponVisibility(0);
        }

        // The automatic choice replaces any earlier selection, including one picked in the coupon
        // screen before this refresh; showSelectedCoupon then fills the detail line.
        selectedCoupon = pickBestCoupon(usableCoupons);

        if (selectedCoupon != null) {
            showSelectedCoupon(selectedCoupon);
        } else {
            updateCouponVisibility(0);
        }

    }

    /**
     * Returns the first coupon with the highest price, e.g. prices 5, 10, 10 give the first 10;
     * null or empty input returns null, and null entries after a non-null one are skipped.
     */
    private UseCoupon pickBestCoupon(List<UseCoupon> coupons) {
        UseCoupon max = null;
        if (coupons != null && coupons.size() != 0) {
            for (UseCoupon coupon : coupons) {
                if (max == null)
                    max = coupon;
                else {
                    max = coupon != null ? max.getPrice() < coupon.getPrice() ? coupon : max : max;
                }
            }
        }
        return max;
    }

    /**
     * Both branches show the count text and hide the detail line; a positive count also enables
     * the coupon row.
     */
    private void updateCouponVisibility(int usableCouponCount) {
        if (usableCouponCount > 0) {
            couponNumText.setVisibility(View.VISIBLE);
            couponLayout.setEnabled(true);
            couponInfoLayout.setVisibility(View.GONE);
        } else {
            couponNumText.setVisibility(View.VISIBLE);
            couponInfoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the count text with the coupon total formatted by CouponDisplayUtils for this
     * business.
     */
    private void updateCouponLeftText(List<UseCoupon> platCoupons) {
        // 优惠券信息更新
        couponNumText.setText(String.format(getResources().getString(R.string.pay_coupon_money_left),
                CouponDisplayUtils.formatPriceWithSymbol(platCoupons, business, null)));
    }

    /**
     * Swaps the count text for the detail line. The discount label truncates the price to an int,
     * so 9.5 shows as 9, while the usage line shows the full price and minimum; "$" is used when
     * the coupon has no currency.
     */
    private void showSelectedCoupon(UseCoupon coupon) {
        if (coupon != null) {
            couponNumText.setVisibility(View.GONE);

            if (!StringUtils.isEmpty(coupon.getCurrency()))
                couponDiscountText.setText(String.format(
                        getResources().getString(R.string.coupon_use_discount),
                        coupon.getCurrency() + String.valueOf((int) coupon.getPrice())));
            else
                couponDiscountText.setText(String.format(
                        getResources().getString(R.string.coupon_use_discount),
                        "$" + String.valueOf((int) coupon.getPrice())));

            if (!StringUtils.isEmpty(coupon.getCurrency())) {
                couponInfoText.setText(String.format(
                        getResources().getString(R.string.coupon_use_case3),
                        coupon.getCurrency() + String.valueOf(coupon.getPrice()),
                        coupon.getCurrency() + String.valueOf(coupon.getMin_use_price())));
            } else {
                couponInfoText.setText(String.format(
                        getResources().getString(R.string.coupon_use_case3),
                        "$" + String.valueOf(coupon.getPrice()),
                        "$" + String.valueOf(coupon.getMin_use_price())));
            }
            couponInfoLayout.setVisibility(View.VISIBLE);
            couponLayout.setEnabled(true);
            // Reapplies the ticket's coupon permission, which can hide the row again.
            updateCouponLayout();
        }
    }

    /**
     * Passed to the pay dialogs and, in the payment-type result, used to require at least one
     * saved card.
     */
    private boolean isCommonMemberOnly() {
        return !hasMembership() && commonMemberCheckBox.isChecked();
    }

    /**
     * Routes results of the pay dialog (request 2), the payment-type picker (1413), the external
     * payment screen and the coupon picker; results other than RESULT_OK are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2:
                    if (intent != null) {
                        // 是否选择选择支付方式
                        boolean isSelected = intent.getBooleanExtra("to_select_pay_type", false);
                        // The pay dialog asked to choose a payment type: one flag opens the picker
                        // with the type list {5}, otherwise the US-region option is enabled and
                        // the full picker opens; both return under 1413.
                        if (isSelected) {
                            boolean isUseful = intent.getBooleanExtra("toWechatPay", false);
                            if (isUseful) {
                                CardBean bean = CardManager.getInstance().getDefaultCard(this, userId + "");
                                SelectPaymentDialogActivity.startPayment(this, 1413, currencySymbol, currencyUnit,
                                        payableAmount, false, new int[] { 5 }, false, bean, "temporary");
                                break;
                            }
                            // This static flag stays on until onDestroy turns it off.
                            SelectPaymentDialogActivity.setUsRegionPayEnabled(true);
                            boolean commonMemberOnly = isCommonMemberOnly();
                            CardBean defaultCard = CardManager.getInstance().getDefaultCard(this, userId + "");
                            SelectPaymentDialogActivity.startPayment(this, 1413, currencySymbol, currencyUnit,
                                    payableAmount, false, new int[0], false, commonMemberOnly, defaultCard,
                                    "temporary", false);
                            break;
                        }
                        // 是否增加卡
                        CardBean newCard = (CardBean) intent.getSerializableExtra("newCardAdded");
                        // A newly added card submits directly, without a password step.
                        if (newCard != null) {
                            onPwdVerifiedSucc(null);
                            break;
                        }

                        // 密码优先
                        String password = intent.getStringExtra("pwd");
                        // A password is handed to PasswordManager with the loading overlay shown;
                        // this activity's PasswordListener methods carry the flow on.
                        if (!TextUtils.isEmpty(password)) {
                            // 加载流程
                            uiHandler.sendEmptyMessage(STATE_PROCESSING);
                            PasswordManager.getInstance().setPassword(password, "pay", "temporary", 1);
                        }
                    }
                    break;
                case 1413: {
                    // The chosen type becomes the selected index read later by buildOrderJson and
                    // buildPayParams; a missing extra gives 1.
                    int paytype = intent.getIntExtra("paytype", 1);
                    CardManager.getInstance().setSelectedIndex(paytype);
                    // Type 10 opens the pay dialog only when isPayLater is set, the number parsed
                    // from getPayCountryCode covers payableAmount and the source type is 1;
                    // otherwise nothing opens.
                    if (paytype == 10) {
                        float balance = Float.parseFloat(CardManager.getPayCountryCode() == null ? "0" : CardManager
                                .getPayCountryCode());
                        if (CardManager.isPayLater() && balance >= payableAmount && CardManager.getSourceType() == 1) {
                            PayDialogActivity.startPayDialogWithFlags(this, 2, business.getCurrency_symbols(),
                                    currencyUnit, payableAmount, 10, null, isCommonMemberOnly(), false);
                        }
                        break;
                    }
                    // A common-member-only purchase needs at least one saved card; otherwise a
                    // toast explains and no dialog opens.
                    if (isCommonMemberOnly() && CardManager.getInstance().getCards().size() < 1) {
                        ToastUtils.showToast(this, getString(R.string.str_pay_member));
                        break;
                    }
                    CardBean defaultCard = CardManager.getInstance().getDefaultCard(this, userId + "");
                    PayDialogActivity.startPayDialogWithCard(this, 2, business.getCurrency_symbols(), currencyUnit,
                            payableAmount, paytype, defaultCard);
                    break;
                }
                case paymentRequestCode:
                    if (intent != null) {
                        Message msg = getPaymentTask().obtainMessage();
                        // Status "2" is success: the order id goes to the result handler as what=1
                        // and the screen closes; any other status shows a toast and stays.
                        if (intent.getStringExtra("status").equals("2")) {
                            msg.what = 1;
                            msg.obj = intent.getStringExtra("orderid");
                            getPaymentTask().sendMessage(msg);
                            uiHandler.sendEmptyMessage(STATE_DONE);
                        } else {
                            ToastUtils.showToast(this, "Payment fail");
                        }
                    }
                    break;

                case COUPON_REQUEST_CODE:
                    if (intent != null && intent.getExtras() != null) {
                        selectedCoupon = (UseCoupon) intent.getExtras().getSerializable("useCoupon");
                        // Repricing passes false for coupon status so the picked coupon, or the
                        // choice of none, is kept instead of replaced by pickBestCoupon; the
                        // movent flag follows its box.
                        if (selectedCoupon != null) {
                            // 勾上了选择优惠券
                            refreshTotals(false, moventCheckBox.isChecked(), balanceCheckBox.isChecked());
                            showSelectedCoupon(selectedCoupon);
                        } else {
                            refreshTotals(false, moventCheckBox.isChecked(), balanceCheckBox.isChecked());
                            updateCouponVisibility(usableCoupons.size());
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.bt_sub:
                decreaseQuantity();
                break;
            case R.id.bt_add:
                increaseQuantity();
                break;
            case R.id.img_kefu_lyt:
                Intent in = new Intent(this, WebViewActivity.class);
                // The url extra is added only when a service URL and a business exist; the name
                // extra reads the business directly.
                if (DomainCache.getActiveDomain() != null && DomainCache.getActiveDomain().getServiceUrl() != null
                        && business != null)
                    in.putExtra("url", buildServiceUrl());
                in.putExtra("name", business.getName());
                startActivity(in);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.rl_coupon:
                // Both lists are created as ArrayList in updateCouponSelection, which these casts
                // rely on.
                UseCouponListActivity.start(
                        this,
                        (ArrayList<UseCoupon>) usableCoupons,
                        (ArrayList<UseCoupon>) unusableCoupons,
                        selectedCoupon,
                        COUPON_REQUEST_CODE);
                break;
            case R.id.ll_submit:
                // Two minimum checks: totalPrice before deductions, then payableAmount after them.
                // With a minimum of 5, payable 3 shows the dialog while payable 0, fully covered
                // by balance, proceeds.
                if (totalPrice < business.getMin_pay_money()) {
                    showMinimumPaymentDialog();
                    return;
                }
                // Discarding the old handler makes getPaymentTask build one for the current
                // business and ticket.
                paymentTask = null;
                // 生成paymentTask
                getPaymentTask();
                if (payableAmount > 0 && payableAmount < business.getMin_pay_money()) {
                    showMinimumPaymentDialog();
                } else {
                    String currency_unit = "";
                    if (business != null) {
                        currency_unit = business.getCurrency_unit();
                    }
                    float balance =
                            Float.parseFloat(CardManager.getPayCountryCode() == null ? "0" : CardManager
                                    .getPayCountryCode());
                    // The pay dialog opens with type 10 only for a pay-later account whose parsed
                    // number covers payableAmount, a business in "United States", source type 1
                    // and at least one saved card; every other case opens it with type 4.
                    if (CardManager.isPayLater() && balance >= payableAmount
                            && business.getCountry().equals("United States")
                            && CardManager.getSourceType() == 1
                            && CardManager.getInstance().getCards() != null
                            && CardManager.getInstance().getCards().size() > 0) {

                        PayDialogActivity.startPayDialogWithFlags(this, 2,
                                business.getCurrency_symbols(), currency_unit, payableAmount, 10,
                                null, isCommonMemberOnly(), false);
                    } else {
                        PayDialogActivity
                                .startPayDialogWithFlags(this, 2, business.getCurrency_symbols(),
                                        currency_unit, payableAmount, 4, null,
                                        isCommonMemberOnly(), false);
                    }
                }
                break;
            // The two member boxes act as a radio pair that may also be empty: tapping the checked
            // one clears it, tapping the other checks it and clears its partner. Coupons are
            // re-evaluated because the member fee changes the totals.
            case R.id.lay_commom_member:
                if (commonMemberCheckBox.isChecked()) {
                    commonMemberCheckBox.setChecked(false);
                } else {
                    commonMemberCheckBox.setChecked(true);
                    seniorMemberCheckBox.setChecked(false);
                }
                refreshTotals(true, moventCheckBox.isChecked(), balanceCheckBox.isChecked());
                break;
            case R.id.lay_senior_member:
                if (seniorMemberCheckBox.isChecked()) {
                    seniorMemberCheckBox.setChecked(false);
                } else {
                    seniorMemberCheckBox.setChecked(true);
                    commonMemberCheckBox.setChecked(false);
                }
                refreshTotals(true, moventCheckBox.isChecked(), balanceCheckBox.isChecked());
                break;
            // The checkbox has already toggled itself, so its state is read as is; coupon
            // selection is kept.
            case R.id.balance_buy_balance_chk:
                boolean isChecked = balanceCheckBox.isChecked();
                refreshTotals(false, moventCheckBox.isChecked(), isChecked);
                break;
            // Tapping the row toggles the box by hand, then reprices the same way.
            case R.id.balance_buy_lyt:
                boolean checked = balanceCheckBox.isChecked();
                checked = !checked;
                balanceCheckBox.setChecked(checked);
                refreshTotals(false, moventCheckBox.isChecked(), balanceCheckBox.isChecked());
                break;
            // Unchecking also passes false for the movent refresh, so bindMoventView does not
            // re-check the box and no discount is applied.
            case R.id.movent_buy_lyt:
                boolean isMoventChecked = !moventCheckBox.isChecked();
                moventCheckBox.setChecked(isMoventChecked);
                refreshTotals(true, isMoventChecked, balanceCheckBox.isChecked());
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the US-region flag set when the payment picker opened, detaches the movent
        // callback and password listener, and unregisters the card receiver from onCreate.
        SelectPaymentDialogActivity.setUsRegionPayEnabled(false);
        CustomerMovementManager.getInstance().setGoodsCallback((CustomerMovementManager.GoodsCallback) null);
        PasswordManager.getInstance().removeListener(this);

        unregisterReceiver(cardAddedReceiver);
    }

    /**
     * Shows the movent row when an offer exists and computes its discount for price. A zero
     * discount disables the row and unchecks the box with a grey label; a nonzero one, e.g. 3,
     * enables the row, checks the box and shows "-" plus the symbol and 3 in red.
     */
    private void bindMoventView(GoodsMoventData ticketMovent, double price, boolean refreshed) {
        // Hidden first so a null offer leaves the row gone.
        moventLayout.setVisibility(View.GONE);
        if (ticketMovent != null) {
            moventLayout.setVisibility(View.VISIBLE);

            moventRuleText.setText(CustomerMovementManager.getInstance().getMinusRuleDescription(this,
                    ticketMovent, business.getCurrency_symbols()));
            moventRuleMaxMinusText.setText(CustomerMovementManager.getInstance().getMaxMinusRuleDescription(this,
                    ticketMovent, business.getCurrency_symbols()));
            moventTitleText.setText(ticketMovent.title);
            boolean useBalanceChecked = balanceCheckBox.isChecked();
            // 是否有会员
            boolean hasMember = hasMembership();
            double money =
                    ticketMovent.getMinusMoneyForPrice(price, RechargeAllInfo.getAllCharge_Price_ForChecked(
                            balanceList, useBalanceChecked), hasMember);
            if (money == 0) {
                moventLayout.setEnabled(false);
                moventCheckBox.setChecked(false);
                moventMinusText.setVisibility(View.VISIBLE);
                moventMinusText.setText(getString(R.string.movent_rule_minus_n_a));
                moventMinusText.setTextColor(getResources().getColor(R.color.c_969696));
            } else {
                moventLayout.setEnabled(true);
                moventMinusText.setText("-" + business.getCurrency_symbols() + money);
                moventCheckBox.setChecked(true);
                moventCheckBox.setVisibility(View.VISIBLE);
                moventMinusText.setVisibility(View.VISIBLE);
                moventMinusText.setTextColor(getResources().getColor(R.color.c_e31436));
            }

            if (!refreshed) {
                moventMinusText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True when the user already has a level or either member box is checked; the movent discount
     * is computed with this flag.
     */
    private boolean hasMembership() {
        return UserLevelManager.getInstance().getUserLevel() != null || commonMemberCheckBox.isChecked()
                || seniorMemberCheckBox.isChecked();
    }

    /**
     * Runs when movent data arrives. Only a member config whose currency equals the business's
     * currency unit, ignoring case, is used: levels 1 and 2 fill the title and subtitle of their
     * rows, each found level's row ends hidden, and both boxes are unchecked when either level
     * exists.
     */
    private void updateMemberOptions() {
        boolean hasNormal = false;
        boolean hasSupper = false;
        RateConfig config = UserLevelManager.getInstance().getMemberConfig();
        if (config != null) {
            ArrayList<FeeLevel> levels = config.getLevels();
            if (levels != null && config.getCurrency() != null
                    && config.getCurrency().equalsIgnoreCase(business.getCurrency_unit())) {
                for (int i = 0; i < levels.size(); i++) {
                    FeeLevel level = levels.get(i);
                    if (level.getLevel() == 1) {
                        hasNormal = true;
                        commonMemberTitle.setText(level.getTitle());
                        commonMemberSubtitle.setText(level.getText());
                        commonMemberLayout.setVisibility(View.VISIBLE);
                        commonMemberLayout.setVisibility(View.GONE);
                    } else if (level.getLevel() == 2) {
                        hasSupper = true;
                        seniorMemberTitle.setText(level.getTitle());
                        seniorMemberSubtitle.setText(level.getText());
                        seniorMemberLayout.setVisibility(View.GONE);
                    }
                }

                if (hasNormal) {
                    commonMemberCheckBox.setChecked(false);
                    seniorMemberCheckBox.setChecked(false);
                } else if (hasSupper) {
                    commonMemberCheckBox.setChecked(false);
                    seniorMemberCheckBox.setChecked(false);
                }
            }
        }
    }

    /**
     * 获取选择会员的折扣
     */
    private double getMemberDiscount() {
        // Returns the fee of the first level, in config order, whose box is checked; 0 when there
        // is no config, no levels or no checked box.
        double result = 0.0;
        RateConfig config = UserLevelManager.getInstance().getMemberConfig();
        if (config == null) {
            return result;
        }
        ArrayList<FeeLevel> levels = config.getLevels();
        if (levels == null) {
            return result;
        }

        for (int i = 0; i < levels.size(); i++) {
            FeeLevel level = levels.get(i);
            if (level.getLevel() == 1) {
                if (commonMemberCheckBox != null) {
                    if (commonMemberCheckBox.isChecked()) {
                        return level.getFee();
                    }
                }
            } else if (level.getLevel() == 2) {
                if (seniorMemberCheckBox != null) {
                    if (seniorMemberCheckBox.isChecked()) {
                        return level.getFee();
                    }
                }
            }
        }

        return result;
    }

    /**
     * 获取选中会员等级
     */
    private FeeLevel getSelectedMemberLevel() {
        // Same search as getMemberDiscount but returns the level itself, or null; submitOrder
        // takes the level number and fee from it.
        FeeLevel result = null;
        RateConfig config = UserLevelManager.getInstance().getMemberConfig();
        if (config == null) {
            return result;
        }
        ArrayList<FeeLevel> levels = config.getLevels();
        if (levels == null) {
            return result;
        }

        for (int i = 0; i < levels.size(); i++) {
            FeeLevel level = levels.get(i);
            if (level.getLevel() == 1) {
                if (commonMemberCheckBox != null) {
                    if (commonMemberCheckBox.isChecked()) {
                        return level;
                    }
                }
            } else if (level.getLevel() == 2) {
                if (seniorMemberCheckBox != null) {
                    if (seniorMemberCheckBox.isChecked()) {
                        return level;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Receives the balance result; the weak reference lets a destroyed activity be collected while
     * the request is pending, and results for a collected activity are dropped. Failures are only
     * logged, leaving balanceList null.
     */
    private static class BalanceRequestCallback implements com.mirilia.callback.RequestCallback {

        private WeakReference<SubmitOrderActivity> activityRef;

        private BalanceRequestCallback(SubmitOrderActivity retailerSelectListView) {
            this.activityRef = new WeakReference<SubmitOrderActivity>(retailerSelectListView);
        }

        @Override
        public void onStart(int arg0) {
        }

        @Override
        public void onNetErro(int arg0) {
            LogHelper.logDebug(TAG, "BalanceRequestCallback onNetErro()");
        }

        @Override
        public void onDataParseErro(int arg0) {
            LogHelper.logDebug(TAG, "BalanceRequestCallback onDataParseErro()");
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onSuccesful(int arg0, ResponseData<?> response) {
            LogHelper.logDebug(TAG, "BalanceRequestCallback onSuccesful()");

            final SubmitOrderActivity activity = activityRef.get();
            if (activity != null) {
                activity.updateBalance((List<Banlace>) response.getData());
            }
        }

    }

    /**
     * 处理商家商品交运宝的回调
     */
    private static class MoventDataCallback implements CustomerMovementManager.GoodsCallback {

        /**
         * Weak like BalanceRequestCallback's; movent data for a collected activity is dropped.
         */
        private WeakReference<SubmitOrderActivity> activityRef;

        public MoventDataCallback(SubmitOrderActivity activity) {
            this.activityRef = new WeakReference<SubmitOrderActivity>(activity);
        }

        @Override
        public void onGoodsReceived(GoodsMoventData goodsMoventData) {
            SubmitOrderActivity activity = activityRef.get();
            if (activity != null) {
                activity.onMoventDataRefreshed(goodsMoventData);
            }
        }

    }

    /**
     * Set when the instance is created and reset in onResume, so onPause measures each visible
     * stretch.
     */
    long pageStartTime = System.currentTimeMillis();

    /**
     * Reports a page-stay log entry: the action id depends on whether the ticket type equals the
     * literal checked here, and the extra JSON carries the business id, empty without a business,
     * and the ticket id.
     */
    @Override
    protected void onPause() {
        super.onPause();
        long currentTime = System.currentTimeMillis();
        LogObj.LogDetail log = new LogObj.LogDetail();
        if (ticket != null && !StringUtils.isEmpty(ticket.getType()) && "groupon".equals(ticket.getType())) {
            log.setActid(114);
            JSONObject businessJson = new JSONObject();
            try {
                if (business != null) {
                    businessJson.put("bid", business.getBusinessId());
                } else {
                    businessJson.put("bid", "");
                }
                businessJson.put("gid", ticket.getId() + "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            log.setOther(businessJson.toString());
        } else {
            log.setActid(117);
            JSONObject businessJson = new JSONObject();
            try {
                if (business != null) {
                    businessJson.put("bid", business.getBusinessId());
                } else {
                    businessJson.put("bid", "");
                }
                businessJson.put("gid", ticket.getId() + "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            log.setOther(businessJson.toString());
        }
        log.setUid(CSConstants.contact.getUid());
        // Duration plus start and end times, all in epoch milliseconds.
        log.setTtm(currentTime - pageStartTime);
        log.setStm(pageStartTime);
        log.setEtm(currentTime);
        LogReporter.report(getApplicationContext(), log);
    }

    @Override
    protected void onResume() {
        super.onResume();
        pageStartTime = System.currentTimeMillis();
    }
}
