/*
 * Runs a merchant checkout screen where the user types a bill total and an optional amount
 * excluded from discounts, and the best ShanHui discount valid right now is picked for them. Each
 * edit goes from a TextWatcher through filterShanHui and findBestShanHui, then through
 * resultHandler into refreshAmounts, which stacks the ShanHui reduction, a movement discount, a
 * coupon, a membership fee and a balance deduction into payTotal. Coupons, balances and movements
 * arrive by separate async callbacks, and each one fills shared fields that later refreshes read.
 * Commit rechecks the discount and opens a payment dialog. After password success or a card
 * broadcast, submitOrder builds the JSON on a background thread and sends the server result to
 * PaymentResultHandler.
 */
package com.mirilia.views.activity.shop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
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
import com.mirilia.model.shop.ShanHui;
import com.mirilia.model.shop.UseCoupon;
import com.mirilia.model.shop.UserMoventData;
import com.mirilia.provider.LocationDbService;
import com.mirilia.utils.KeyboardUtils;
import com.mirilia.utils.ListUtils;
import com.mirilia.utils.ThreadUtils;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.TimestampHolder;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.device.ScreenUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.log.LogObj;
import com.mirilia.utils.log.LogReporter;
import com.mirilia.utils.text.DateUtils;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.utils.view.ColorUtils;
import com.mirilia.views.activity.CustomerServiceActivity;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.activity.coupon.CouponDisplayUtils;
import com.mirilia.views.activity.pay.credit.CreditCardForgetActivity;
import com.mirilia.views.activity.pay.payment.PayDialogActivity;
import com.mirilia.views.activity.pay.payment.SelectPaymentDialogActivity;
import com.mirilia.views.common.dialog.ConfirmDialog2;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.views.web.WebViewActivity;
import com.mirilia.webservice.coupon.CouponRequest;
import com.mirilia.webservice.home.PasswordService;
import com.mirilia.webservice.shop.RechargeService;
import com.mirilia.webservice.ProducerWebService;
import com.mirilia.webservice.task.AddressBookDoc;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every clickable view, as the RequestCallback for the coupon
 * request (onSuccesful) and as the password listener that starts submitOrder once verification
 * succeeds.
 */
public class CheepParchasActivity extends MangerActivity implements View.OnClickListener, RequestCallback,
        PasswordManager.PasswordListener {
    /**
     * Request code for UseCouponListActivity. onActivityResult matches it and reads the chosen
     * coupon from the "useCoupon" extra.
     */
    public static final int COUPON_REQUEST_CODE = 2000;
    private static final String TAG = "CheepParchasActivity";
    private static final int DEFAULT_PAY_MODE = 1;
    /**
     * Message code that refreshHandler answers by hiding the progress overlay. Only the catch
     * block of submitOrder sends it.
     */
    private static final int REFRESH_MESSAGE_WHAT = 20180330;
    /**
     * Matched in onActivityResult. A "status" extra equal to "2" counts as a successful payment
     * there.
     */
    public final int PAYMENT_REQUEST_CODE = 3000;
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so index 0 is Sunday. The strings must equal the
     * weekday keys in a ShanHui use_limit_period JSON, or filterShanHui finds no hours for that
     * day and skips the discount.
     */
    static final String[] WEEKDAY_NAMES = new String[]{"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday",};
    private TextView symbolText;
    private TextView infoText;
    private TextView outSymbolText;
    private TextView outInfoText;
    private RelativeLayout couponLayout;
    private TextView couponNumText;
    private TextView couponInfoText;
    private LinearLayout couponContainer;
    private TextView couponDiscountText;
    private RelativeLayout progressLayout;
    private ImageView payProgressImage;
    private AnimationDrawable progressAnimation;
    private LinearLayout commonMemberLayout;
    private LinearLayout seniorMemberLayout;
    /**
     * Part of payAmount covered by stored balances, set again on every refreshAmounts pass. It is
     * zero when the balance box is off or balances have not loaded. buildOrderArray sends it, less
     * any membership overflow, as balance_price.
     */
    private double balanceDeduction = 0;
    /**
     * Required for this screen. onCreate finishes at once when the intent carries none, and many
     * methods dereference it without a null check.
     */
    private Business business;
    /**
     * Taken from the "businessTicker" extra when present, else the business's first ticket. When
     * set, it supplies business_id in the order JSON in place of the business's own id.
     */
    private BusinessTicket businessTicket;
    private Context context;
    private int userId;

    /**
     * Full coupon list from the coupon request. filterCoupons splits it into availableCoupons and
     * unavailableCoupons and never changes it.
     */
    private List<UseCoupon> allCoupons;
    private CheckBox seniorMemberCheck;
    private PaymentResultHandler payHelper;
    private BalanceCallback balanceCallback;
    /**
     * Discount chosen for the current inputs, or null when none applies. The watchers and
     * resultHandler write it, and the commit check compares it by reference with a freshly
     * computed best choice.
     */
    private ShanHui selectedShanHui = null;
    /**
     * Movement matched to the current discount in refreshAmounts. It is cleared when the movement
     * box is off, and buildOrderArray sends its id only while the box is checked.
     */
    private UserMoventData.GoodsMoventData selectedMovement;
    /**
     * Stays null until BalanceCallback delivers. Until then refreshAmounts skips the balance
     * deduction, so payTotal equals payAmount.
     */
    private List<RechargeAllInfo.Banlace> balances;
    /**
     * Filled by MovementCallback. findMovementForShanHui searches it in list order, so the first
     * match wins.
     */
    private ArrayList<UserMoventData.GoodsMoventData> movements;
    private MovementCallback movementCallback;
    //钱的合计
    private double totalAmount;
    //不参与优惠的金额
    private double discountAmount;
    //支付
    private double payAmount;
    //闪惠优惠
    private double shanHuiDiscount;
    //扣除余额后的实付金额
    private double payTotal;


    /**
     * Both lists are rebuilt from scratch by filterCoupons and handed unchanged to
     * UseCouponListActivity.
     */
    private List<UseCoupon> availableCoupons;
    private List<UseCoupon> unavailableCoupons;
    /**
     * Coupon applied to the price. refreshCoupons sets it to the highest-priced available coupon,
     * and the coupon picker result replaces it. refreshAmounts subtracts its price.
     */
    private UseCoupon selectedCoupon;
    private AddressBookDoc addressBookTask;
    /**
     * Two-decimal format with '.' as separator whatever the locale, so its output can be parsed
     * back by Double.parseDouble in buildOrderArray.
     */
    private DecimalFormat priceFormat;
    private CheckBox commonMemberCheck;
    private LocationDbService locationProvider;
    private TextView titleText;
    /**
     * Holds only the business's ShanHui entries with a positive discount, collected in onCreate.
     * Every later filter starts from this list, not from business.getShanHuiList().
     */
    private ArrayList<ShanHui> shanHuiList;
    private TextView backText;
    private CheckBox movementCheck;
    private TextView movementTitleText;
    private TextView movementRuleText;
    private TextView movementMaxMinusText;
    private TextView movementNaText;
    private LinearLayout movementLayout;
    private TextView unjoinText;
    private RelativeLayout unjoinLayout;
    /**
     * 输入的总共金额
     */
    private EditText totalInput;
    /**
     * 输入不参与折扣的金额，不能比输入的总金额多
     */
    private EditText costInput;
    private ImageView ruleImage;
    private RelativeLayout layout;
    private LinearLayout shanHuiContainer;
    private CheckBox balanceCheck;
    private LinearLayout noDiscountLayout;
    private TextView commonMemberTitle;
    private TextView commonMemberSubtitle;
    private TextView seniorMemberTitle;
    private TextView seniorMemberSubtitle;
    private TextView balanceNaText;
    private TextView outOfDiscountText;
    private LinearLayout balanceLayout;
    /**
     * Generated once on the first commit and reused for later commits from the same screen.
     */
    private String orderId = "";
    private Button commitButton;
    private LinearLayout unavailableLayout;
    private ImageView noDiscountIcon;

    private double payMoney;
    private RelativeLayout totalLayout;
    private RelativeLayout outOffLayout;
    /**
     * Scene value passed to every PayDialogActivity launch from this screen.
     */
    private final int payScene = 2;
    private final String SHANHUI_URL_SUFFIX = "&Type=shanhui&BusinessId=";
    private final int payMode = 1;
    /**
     * Shown before amounts and in the balance and movement texts. buildOrderArray may overwrite it
     * with the ticket or business symbol.
     */
    private String currencySymbol = "";
    private String currencyUnit;
    /**
     * Shut down in onDestroy.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Setup depends on order: the business must load before views are bound, views must be bound
     * before listeners and texts, and callbacks must be registered before the requests whose
     * results they receive are sent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cheepbuy);
        // The fixed '.' separator keeps formatted prices in one form across locales, e.g. 12.5
        // always becomes "12.50".
        priceFormat = new DecimalFormat("##0.00");

        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        dfs.setDecimalSeparator('.');
        priceFormat.setDecimalFormatSymbols(dfs);

        context = this;

        Bundle bundle = getIntent().getExtras();
        // A null result here makes the activity finish, with no receiver, handler or listener
        // registered.
        business = (Business) getIntent().getSerializableExtra("");
        locationProvider = LocationDbService.getInstance(this);
        addressBookTask = AppApplication.getInstance(this).getAddressBookDoc();
        // userId is read once here and used for the coupon and movement requests, the rule URL and
        // default-card lookups.
        userId = addressBookTask.getCurrentUid();
        shanHuiList = new ArrayList<ShanHui>();

        if (business == null)
        {
            finish();
        }
        else
        {

            // The ShanHui list and the ticket are read only when the intent has extras. Without
            // them shanHuiList stays empty and currencySymbol keeps its initial value.
            if (bundle != null)
            {
                // 只取出折扣大于 0 的闪惠。
                ArrayList<ShanHui> _shanHuiList = (ArrayList<ShanHui>) business.getShanHuiList();
                ShanHui shanHuiTemp = null;
                if (_shanHuiList != null)
                {
                    for (int shIndex = 0; shIndex < _shanHuiList.size(); shIndex++)
                    {
                        shanHuiTemp = _shanHuiList.get(shIndex);
                        // Entries that are null or have a discount of zero or less are dropped.
                        // For example, discounts 0, 10 and 15 keep only the last two.
                        if (shanHuiTemp != null && shanHuiTemp.getDiscount() > 0)
                        {
                            shanHuiList.add(shanHuiTemp);
                        }
                    }
                }

                currencySymbol = business.getCurrency_symbols();
                // Ticket choice: an explicit "businessTicker" extra wins, otherwise the first
                // ticket in the business list is used. It runs only when the business has at least
                // one ticket.
                if (business != null && !ListUtils.isEmpty(business.getTicketList()))
                {
                    if (bundle.containsKey("businessTicker"))
                        businessTicket = (BusinessTicket) bundle.getSerializable("businessTicker");
                    else
                        businessTicket = business.getTicketList().get(0);
                }
            }
            currencyUnit = "";
            if (business != null)
            {
                currencyUnit = business.getCurrency_unit();
            }

            // bindViews must run before anything below touches a view field, and setListeners
            // relies on the views it binds.
            bindViews();
            symbolText.setText(currencySymbol);
            setListeners();
            updateCouponVisibility();

            // Amounts are zero and availableTime is false, so only the date window, blocked days
            // and hour ranges decide which discounts are usable on arrival.
            List<ShanHui> availableShanHuiList = filterShanHui(0.0, 0.0, shanHuiList, false);
            if (!ListUtils.isEmpty(availableShanHuiList))
            {
                // Passing no selection draws every usable discount in the greyed style. No
                // reduction is shown until an amount is typed.
                renderShanHuiList(availableShanHuiList, null);
                unavailableLayout.setVisibility(View.GONE);
                noDiscountLayout.setVisibility(View.VISIBLE);
                ShanHui s = availableShanHuiList.get(0);
                // The movement row is shown early only when the first usable discount already has
                // cached movement data under its movement id.
                if (s != null && CustomerMovementManager.getInstance().getMovementData().getMoventDataById(
                        s.getMoventId()) != null)
                    movementLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                // With no usable discount, both the greyed list and the excluded-amount toggle are
                // hidden.
                unavailableLayout.setVisibility(View.GONE);
                noDiscountLayout.setVisibility(View.GONE);
            }
            // The coupon row starts with no count and a summary built from no coupons. onSuccesful
            // refreshes both when the coupon list arrives.
            updateCouponCount(0);
            updateCouponSummary((List<UseCoupon>) null);

            titleText.setText(business.getName());

            progressLayout = (RelativeLayout) findViewById(R.id.progressbar_lay);
            // The overlay starts non-clickable. showProgress makes it clickable so the empty
            // listener swallows taps while a payment is running, and hideProgress turns that off
            // again.
            progressLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                { // 防止点在进度条 放hide下面的view上
                }
            });
            progressLayout.setClickable(false);
            payProgressImage = (ImageView) findViewById(R.id.img_pay_progress);

            // The callback is set before the pull so the result reaches movements. onDestroy
            // clears it.
            movementCallback = new MovementCallback(this);
            CustomerMovementManager.getInstance().setShanhuiListCallback(movementCallback);
            CustomerMovementManager.getInstance().pullBusinessAndShanhuiListMovent2("" + userId,
                    availableShanHuiList, business, true);
            // Password results come back through onPwdVerifiedSucc and onPwdVerifiedFailed until
            // onDestroy removes this listener.
            PasswordManager.getInstance().addListener(this);

            // Card broadcasts on this action start an order submission. On API 33 and later the
            // receiver is registered as not exported; older versions require the app's internal
            // broadcast permission.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.mirilia.card");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                registerReceiver(cardReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            else
                registerReceiver(cardReceiver, intentFilter, ManifestConstant.PERMISSION_INNER_BROADCAST, null);
            // The coupon request runs off the main thread. Its result lands in onSuccesful, which
            // moves back to the UI thread before touching views.
            ThreadUtils.runInBackground(new Runnable()
            {
                @Override
                public void run()
                {
                    new CouponRequest(CheepParchasActivity.this).requestCoupons(userId,
                            business.getPfType(), 100, "", 1, "use");
                }
            });

            balanceCallback = new BalanceCallback(this);
            // Balances for the business's country. BalanceCallback holds the activity only weakly,
            // so a late response after the activity is gone is dropped.
            new RechargeService(balanceCallback).getAllBalanceByCountry(1, business.getCountry());

            // Created on the main thread, so messages sent from submitOrder's background thread,
            // the card receiver or password callbacks are handled on the UI thread. STATE_DONE
            // closes the screen.
            stateHandler = new Handler()
            {
                @Override
                public void handleMessage(Message msg)
                {
                    super.handleMessage(msg);
                    switch (msg.what)
                    {
                        case STATE_IDLE:
                            hideProgress();
                            break;
                        case STATE_LOADING:
                            showProgress();
                            break;
                        case STATE_DONE:
                            finish();
                            break;
                        default:
                            break;
                    }
                }
            }
            ;
        }
    }

    /**
     * Called with the balance list from BalanceCallback. The list is stored for refreshAmounts,
     * and the balance row is hidden when it is empty.
     */
    private void setBalances(List<RechargeAllInfo.Banlace> datalist)
    {
        balances = datalist;
        updateBalanceVisibility(balances);
    }

    private void updateBalanceVisibility(List<RechargeAllInfo.Banlace> datalist)
    {
        // Only hides the row. A non-empty list leaves the visibility as it was.
        if (datalist == null || datalist.size() == 0)
            balanceLayout.setVisibility(View.GONE);
    }

    /**
     * Runs when the movement list arrives. It fills the member titles, then shows the first
     * movement's rule texts with the box unchecked, or hides the row when the list is null or
     * empty.
     */
    private void onMovementListRefreshed()
    {
        LogHelper.logDebug(TAG, "onShanhuiMoventListRefreshed()");
        updateMemberTitles();
        if (movements != null && movements.size() != 0)
        {
            movementLayout.setVisibility(View.VISIBLE);

            UserMoventData.GoodsMoventData movent = movements.get(0);
            movementRuleText.setText(CustomerMovementManager.getInstance()
                    .getMinusRuleDescription(this, movent,
                            business.getCurrency_symbols()));
            movementMaxMinusText.setText(CustomerMovementManager.getInstance()
                    .getMaxMinusRuleDescription(this, movent,
                            business.getCurrency_symbols()));
            movementTitleText.setText(movent.title);
            movementCheck.setChecked(false);
            movementCheck.setVisibility(View.VISIBLE);
            movementNaText.setVisibility(View.GONE);
        }
        else
        {
            movementLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The coupon row depends only on whether the business's first ShanHui allows platform coupons,
     * whatever the current amounts.
     */
    private void updateCouponVisibility()
    {
        if (hasShanHui())
            couponLayout.setVisibility(View.VISIBLE);
        else
            couponLayout.setVisibility(View.GONE);
    }

    /**
     * Reads the raw business list, not the filtered shanHuiList, and checks only its first entry.
     * A failed cast is caught and leaves s null, which counts as false.
     */
    private boolean hasShanHui()
    {
        ArrayList<ShanHui> s = null;
        try
        {
            s = (ArrayList<ShanHui>) business.getShanHuiList();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return !ValidationUtils.isEmpty(s) && s.get(0).canUse_plat_coupon();
    }

    /**
     * Scans the list once, keeping the coupon with the highest price. Ties keep the earlier coupon
     * because the comparison is strict, e.g. prices 5, 10, 10 select the first 10. A null first
     * element is replaced by the next coupon.
     */
    private UseCoupon findHighestPriceCoupon(List<UseCoupon> coupons)
    {
        UseCoupon result = null;
        if (coupons == null || coupons.size() == 0)
            return null;
        for (UseCoupon coupon : coupons)
        {
            if (result == null)
                result = coupon;
            else if (coupon != null)
                result = result.getPrice() < coupon.getPrice() ? coupon : result;
        }
        return result;
    }

    /**
     * Joins the active domain URL, the shanhui suffix, the business id and the uid. A longitude is
     * appended only when a GPS location exists with a non-empty longitude, and the other two cases
     * give the same URL.
     */
    private String buildRuleUrl()
    {
        if (locationProvider.getGpsLocation() == null)
        {
            return DomainCache.getActiveDomain().getUrl().toString() + SHANHUI_URL_SUFFIX
                    + business.getBusinessId() + "&uid=" + userId;
        }
        else if (!StringUtils.isEmpty(locationProvider.getGpsLocation().getLongitude()))
        {
            return DomainCache.getActiveDomain().getUrl().toString() + SHANHUI_URL_SUFFIX
                    + business.getBusinessId() + "&uid=" + userId + "&lng="
                    + locationProvider.getGpsLocation().getLongitude();
        }
        else
        {
            return DomainCache.getActiveDomain().getUrl().toString() + SHANHUI_URL_SUFFIX
                    + business.getBusinessId() + "&uid=" + userId;
        }
    }

    /**
     * Attaches the amount watchers while binding. The movement row starts hidden with its checkbox
     * disabled, so the movement can only be toggled by clicking the row, which onClick handles.
     */
    private void bindViews()
    {
        backText = (TextView) findViewById(R.id.iv_back);
        unjoinLayout = (RelativeLayout) findViewById(R.id.rl_hasunjoin);
        layout = (RelativeLayout) findViewById(R.id.layout);
        titleText = (TextView) findViewById(R.id.title_text);
        ruleImage = (ImageView) findViewById(R.id.iv_rulemessage);
        totalInput = (EditText) findViewById(R.id.et_inputtotalsum);
        costInput = (EditText) findViewById(R.id.et_cost);
        totalInput.addTextChangedListener(totalWatcher);
        costInput.addTextChangedListener(costWatcher);
        commitButton = (Button) findViewById(R.id.bt_commit);
        outOfDiscountText = (TextView) findViewById(R.id.tv_outofdiscount);
        shanHuiContainer = (LinearLayout) findViewById(R.id.ll_container);
        noDiscountLayout = (LinearLayout) findViewById(R.id.ll_nodiscount);
        noDiscountIcon = (ImageView) findViewById(R.id.nodiscount_icon);
        totalLayout = (RelativeLayout) findViewById(R.id.rl_total);
        outOffLayout = (RelativeLayout) findViewById(R.id.rl_outoff);

        symbolText = (TextView) findViewById(R.id.tv_symbol);
        infoText = (TextView) findViewById(R.id.tv_info);
        outSymbolText = (TextView) findViewById(R.id.tv_symbol_out);
        outInfoText = (TextView) findViewById(R.id.tv_info_out);
        unavailableLayout = (LinearLayout) findViewById(R.id.ll_unavailable);
        couponNumText = (TextView) findViewById(R.id.tv_coupon_num);
        couponInfoText = (TextView) findViewById(R.id.tv_coupon_info);
        couponDiscountText = (TextView) findViewById(R.id.tv_coupon_discount);
        couponContainer = (LinearLayout) findViewById(R.id.ll_coupon);
        couponLayout = (RelativeLayout) findViewById(R.id.rl_coupon);

        movementLayout = (LinearLayout) findViewById(R.id.movent_buy_lyt);
        movementLayout.setVisibility(View.GONE);
        movementTitleText = (TextView) findViewById(R.id.movent_buy_movent_title);
        movementRuleText = (TextView) findViewById(R.id.movent_buy_movent_rule);
        movementMaxMinusText = (TextView) findViewById(R.id.movent_buy_movent_rule_max_minus);
        movementNaText = (TextView) findViewById(R.id.movent_buy_movent_n_a);
        movementCheck = (CheckBox) findViewById(R.id.movent_buy_movent_chk);
        movementCheck.setEnabled(false);

        balanceNaText = (TextView) findViewById(R.id.balance_buy_balance_n_a);
        balanceCheck = (CheckBox) findViewById(R.id.balance_buy_balance_chk);
        balanceLayout = (LinearLayout) findViewById(R.id.balance_buy_lyt);

        bindMemberViews();
    }

    /**
     * Common membership starts checked. updateMemberTitles later unchecks both boxes when the
     * member config matches this business's currency.
     */
    private void bindMemberViews()
    {
        commonMemberLayout = (LinearLayout) findViewById(R.id.lay_commom_member);
        commonMemberCheck = (CheckBox) findViewById(R.id.commom_member);
        commonMemberCheck.setChecked(true);
        seniorMemberLayout = (LinearLayout) findViewById(R.id.lay_senior_member);
        seniorMemberCheck = (CheckBox) findViewById(R.id.senior_member);

        commonMemberTitle = (TextView) findViewById(R.id.title_common_member);
        commonMemberSubtitle = (TextView) findViewById(R.id.subtitle_common_member);
        seniorMemberTitle = (TextView) findViewById(R.id.title_senior_member);
        seniorMemberSubtitle = (TextView) findViewById(R.id.subtitle_senior_member);
    }

    /**
     * The balance checkbox and its row both get click handling. onClick treats them differently
     * because the checkbox has already toggled itself when its own click arrives.
     */
    private void setListeners()
    {
        balanceCheck.setOnClickListener(this);
        movementLayout.setOnClickListener(this);
        ruleImage.setOnClickListener(this);
        layout.setOnClickListener(this);
        backText.setOnClickListener(this);
        totalLayout.setOnClickListener(this);
        outOffLayout.setOnClickListener(this);
        balanceLayout.setOnClickListener(this);
        seniorMemberLayout.setOnClickListener(this);
        commonMemberLayout.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        noDiscountLayout.setOnClickListener(this);
        couponLayout.setOnClickListener(this);
        findViewById(R.id.tv_service_center).setOnClickListener(this);
        // Keeps the cursor at the end of the total on touch. Returning false lets normal touch
        // handling, including showing the keyboard, continue.
        totalInput.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                totalInput.requestFocus();
                totalInput.setSelection(totalInput.getText().toString().length());
                return false;
            }
        });
    }

    /**
     * Builds a confirm dialog with the minimum-payment message. Its OK button only dismisses it,
     * and the order is not sent.
     */
    private void showMinimumPaymentDialog()
    {
        final ConfirmDialog2 dialog = new ConfirmDialog2(CheepParchasActivity.this, "",
                getResources().getString(R.string.shanhui_minimumpayment), true, false);
        dialog.setOkButton(getResources().getString(R.string.ok), new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
    }

    /**
     * Clearing both inputs first fires their watchers, so the discount selection and amounts are
     * recomputed from zero before the message dialog appears.
     */
    public void showMessageAndReset(String message)
    {
        totalInput.setText("");
        costInput.setText("");
        final ConfirmDialog2 dialog = new ConfirmDialog2(CheepParchasActivity.this, "", message, true, false);
        dialog.setOkButton(getResources().getString(R.string.confirm_confirm), new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
    }

    /**
     * Recomputes every price field from the inputs and current selections. For example, total 100,
     * excluded 20 and a ShanHui discount of 10 with no cap give shanHuiDiscount 8 and payAmount
     * 92. A checked movement, then a coupon, are subtracted, and the selected membership fee is
     * added. The flags let callers skip re-matching the movement, re-filtering coupons or applying
     * balances.
     */
    private void refreshAmounts(boolean updateMovement, boolean updateCoupon, boolean updateBalance)
    {
        double memberAmount = getMemberAmount();

        totalAmount = parseAmount(totalInput);
        discountAmount = parseAmount(costInput);
        shanHuiDiscount = 0.0;
        if (selectedShanHui == null)
        {
            payAmount = totalAmount;
        }
        else
        {
            Log.d(TAG, "paymentMoney" + selectedShanHui.toString());
            shanHuiDiscount = computeDiscount(totalAmount, discountAmount, selectedShanHui);
            // The excluded amount is subtracted and added back, so payAmount ends as totalAmount
            // minus shanHuiDiscount, e.g. 100 - 20 - 8 + 20 = 92.
            payAmount = totalAmount - discountAmount - shanHuiDiscount + discountAmount;
            Log.d(TAG, "paymentMoney " + totalAmount);
        }

        if (selectedShanHui == null && selectedCoupon == null)
            payAmount = totalAmount;

        // When updateMovement is false, selectedMovement is cleared, so neither the movement
        // discount nor movent_id reaches the order.
        if (updateMovement)
        {
            selectedMovement = findMovementForShanHui(selectedShanHui, payAmount);
            // updateMovementView checks the box whenever the movement yields a positive amount, so
            // the subtraction below then applies at once.
            updateMovementView(selectedMovement, totalAmount - shanHuiDiscount, updateMovement);
            if (selectedMovement != null && movementCheck.isChecked())
            {
                boolean isMembet = isMemberPaying();
                // The movement amount is based on the total after the ShanHui reduction (92 in the
                // example above), the checked balance total and the member flag, and is rounded to
                // cents.
                double movementDiscount = AppUtils.roundTwoDecimals(selectedMovement.getMinusMoneyForPrice(
                        totalAmount - shanHuiDiscount,
                        RechargeAllInfo.getAllCharge_Price_ForChecked(balances, balanceCheck.isChecked()), isMembet));
                payAmount = payAmount - movementDiscount;
            }
        }
        else
        {
            selectedMovement = null;
            movementNaText.setVisibility(View.GONE);
        }

        // Re-filtering lets refreshCoupons auto-pick the highest-priced available coupon,
        // replacing any manual choice.
        if (updateCoupon)
        {
            filterCoupons(selectedShanHui, updateMovement);
            refreshCoupons();
        }

        if (selectedCoupon != null)
            payAmount -= selectedCoupon.getPrice();

        // The membership fee is added after all discounts, so it is part of payTotal and can be
        // covered by balances.
        payAmount += memberAmount;
        payTotal = payAmount;

        balanceDeduction = 0.0;

        // Balance deduction, with payAmount 92 and minimum payment 10: balances 50 give deduction
        // 50 and payTotal 42. Balances 85 leave 7, below the minimum, so the deduction becomes 85
        // - (10 - 7) = 82 and payTotal 10. Balances 100 cover everything: deduction 92, payTotal
        // 0.
        if (updateBalance && balances != null)
        {
            double otherTotal = payAmount - RechargeAllInfo.getAllCharge_Price(balances);
            if (otherTotal <= 0)
                balanceDeduction = payAmount;
            else if (otherTotal > 0 && otherTotal < business.getMin_pay_money())
            {
                double temp = RechargeAllInfo.getAllCharge_Price(balances)
                        - (business.getMin_pay_money() - otherTotal);
                // A negative value means the balances cannot both cover part of the bill and leave
                // the minimum, so no balance is used.
                if (temp < 0)
                    balanceDeduction = 0;
                else
                    balanceDeduction = temp;

            }
            else
                balanceDeduction = RechargeAllInfo.getAllCharge_Price(balances);
            balanceDeduction = AppUtils.roundTwoDecimals(balanceDeduction);
            payTotal = payAmount - balanceDeduction;
        }

        balanceDeduction = AppUtils.roundTwoDecimals(balanceDeduction);
        payTotal = AppUtils.roundTwoDecimals(payTotal);
        payAmount = AppUtils.roundTwoDecimals(payAmount);
        // The balance line appears only when something is actually deducted.
        if (balanceDeduction > 0)
        {
            balanceNaText.setText("-" + currencySymbol + balanceDeduction);
            balanceNaText.setVisibility(View.VISIBLE);
        }
        else
        {
            balanceNaText.setVisibility(View.GONE);
        }

        // The commit button always shows the final amount after balances, in two-decimal form.
        commitButton.setText(currencySymbol + priceFormat.format(payTotal) + " "
                + getString(R.string.confirm_confirm));
    }

    /**
     * True when the user already has a membership level or either membership box is checked.
     * Movement discounts use this flag.
     */
    private boolean isMemberPaying()
    {
        return UserLevelManager.getInstance().getUserLevel() != null
                || commonMemberCheck.isChecked() || seniorMemberCheck.isChecked();
    }

    /**
     * Joins the uid and the current epoch milliseconds as decimal text, e.g. uid 42 and millis 123
     * give "42123".
     */
    private String buildOrderId(long orderId2)
    {
        return "" + orderId2 + new Date().getTime();
    }

    /**
     * 提交订单。
     */
    private void submitOrder()
    {
        // Runs on a background thread (see onPwdVerifiedSucc) because addUserMember is called
        // synchronously. Every outcome is posted as a Message to PaymentResultHandler rather than
        // touching views directly.
        ContactInfo orderInfo = null;
        try
        {
            JSONObject mannualJson = null;
            // Membership payment JSON is added only when a member config exists and a level is
            // checked. Otherwise null is passed.
            RateConfig rateConfig = UserLevelManager.getInstance().getMemberConfig();
            FeeLevel level;
            if (rateConfig != null && (level = getSelectedMember()) != null)
                mannualJson = buildBalancePayJson(rateConfig.getCountry(), level.getLevel(), rateConfig.getLng(),
                        level.getFee(), payTotal, balanceDeduction);

            orderInfo = ProducerWebService.addUserMember(buildOrderArray(), mannualJson,
                    String.valueOf(AppApplication.getInstance(getApplicationContext()).getAddressBookDoc()
                            .getCurrentUid()), null, null, getApplicationContext());
            // The progress overlay is hidden before the result is dispatched, whatever the
            // outcome.
            stateHandler.sendEmptyMessage(STATE_IDLE);
            // A count of exactly 1 is treated as success: message 1 with getName() as its object,
            // then STATE_DONE finishes the screen. Any other count is forwarded as the message
            // code with getEmail(), and a null result as -1.
            if (orderInfo != null && orderInfo.getCount() == 1)
            {
                Message msg = getPayHelper().obtainMessage();
                msg.what = 1;
                msg.obj = orderInfo.getName();
                getPayHelper().sendMessage(msg);
                stateHandler.sendEmptyMessage(STATE_DONE);
            }
            else
            {
                Message msg = getPayHelper().obtainMessage();
                if (orderInfo != null)
                {
                    msg.what = orderInfo.getCount();
                    msg.obj = orderInfo.getEmail();
                }
                else msg.what = -1;
                getPayHelper().sendMessage(msg);
            }
        }
        catch (Exception e)
        {
            // On an exception the message code is the result's count if one was received,
            // otherwise 10. refreshHandler then hides the overlay.
            e.printStackTrace();
            Message msg = getPayHelper().obtainMessage();
            if (orderInfo != null)
                msg.what = orderInfo.getCount();
            else msg.what = 10;
            getPayHelper().sendMessage(msg);
            refreshHandler.sendEmptyMessage(REFRESH_MESSAGE_WHAT);
        }
    }

    /**
     * Created lazily with the ShanHui selected at that moment. Commit resets it so each attempt
     * gets a helper built from the current selection.
     */
    private PaymentResultHandler getPayHelper()
    {
        if (payHelper == null)
            payHelper = new PaymentResultHandler(this, business, selectedShanHui, null);
        return payHelper;
    }

    /**
     * 创建支付时候的订单。
     */
    public JSONArray buildOrderArray()
    {
        // Builds one order object inside an array. Money fields are integer cents as strings, plus
        // the discount, coupon, movement and payment-way details, from the values refreshAmounts
        // left.
        JSONArray arrays = new JSONArray();
        try
        {
            double memberAmount = getMemberAmount();
            double creditCardDeduction;
            // Splits the membership fee. If payTotal covers the fee, nothing overflows. Otherwise
            // the uncovered part is taken back out of the balance deduction. For example, fee 30,
            // payTotal 10 and balanceDeduction 85 give overflow 20, cash 0 and balance 65.
            if (payTotal >= memberAmount)
            {
                creditCardDeduction = 0;
            }
            else
            {
                creditCardDeduction = memberAmount - payTotal;
                memberAmount = payTotal;
            }
            double realCash = payTotal - memberAmount;
            double realBalanceDeduction = balanceDeduction - creditCardDeduction;
            int currentUid = AppApplication.getInstance(getApplicationContext()).getAddressBookDoc()
                    .getCurrentUid();
            JSONObject postObject = new JSONObject();
            postObject.put("Uid", currentUid);
            postObject.put("order_id", orderId);
            // All amounts are rounded to cents. With total 100, cash 42 and balance 50: sale
            // 10000, reduce 800, pay 4200, balance 5000, and act_price 9200 equals pay plus
            // balance.
            int saleMoney = (int) Math.round(totalAmount * 1.0 * 100.0);
            int reducePriceMoney = (int) Math.round((totalAmount * 1.0 - realCash - realBalanceDeduction) * 100.0);
            int payMoney = (int) Math.round(realCash * 100.0);
            int balancePriceMoney = (int) Math.round(realBalanceDeduction * 100.0);

            postObject.put("sale_price", saleMoney + "");
            postObject.put("reduce_price", reducePriceMoney + "");
            postObject.put("act_price", (saleMoney - reducePriceMoney) + "");
            postObject.put("pay_money", payMoney + "");
            postObject.put("balance_price", balancePriceMoney + "");
            postObject.put("pay_evidence_type", "temporary");
            postObject.put("pay_evidence", PasswordService.getTemporaryEvidence() + "");
            // movent_id is sent only when a movement with a non-empty id is matched and its box is
            // checked, which matches whether refreshAmounts subtracted it.
            if (selectedMovement != null && !TextUtils.isEmpty(selectedMovement.id) && movementCheck != null
                    && movementCheck.isChecked())
                postObject.put("movent_id", selectedMovement.id);
            // Maps the selected payment index to pay_way: 1 is UnionPay, with the default card's
            // customer id when it has one, 4 is Wallet and 10 is Paylater. Any other index leaves
            // pay_way out.
            int paymentType = CardManager.getInstance().getSelectedIndex();
            if (paymentType == 1)
            {
                postObject.put("pay_way", "UnionPay");
                CardBean card = CardManager.getInstance().getDefaultCard(this, userId + "");
                if (card != null && !StringUtils.isEmpty(card.getCustomerId()))
                    postObject.put("customer_id", card.getCustomerId());
            }
            else if (paymentType == 4)
                postObject.put("pay_way", "Wallet");
            else if (paymentType == 10)
                postObject.put("pay_way", "Paylater");

            // The ticket's business id takes priority over the business's own. The currency comes
            // from the business in both branches.
            if (businessTicket != null)
            {
                postObject.put("currency", business.getCurrency_symbols());
                postObject.put("business_id", businessTicket.getBusiness_id());
            }
            else
            {
                postObject.put("currency", business.getCurrency_symbols());
                postObject.put("business_id", business.getBusinessId());
            }
            postObject.put("ratecode", business.getCurrency_unit());

            if (selectedCoupon != null)
            {
                // Rounds the coupon price to two decimals via priceFormat and parses it back. This
                // depends on the '.' separator set in onCreate.
                postObject.put("plat_coupon_price", Double.parseDouble(priceFormat.format(selectedCoupon.getPrice())));
                postObject.put("plat_coupon_id", selectedCoupon.getId());
            }

            postObject.put("pf_type", business.getPfType());

            JSONObject detailObject = new JSONObject();
            JSONArray goodsArray = new JSONArray();
            detailObject.put("Goods", goodsArray);
            // Side effect on the shared currencySymbol: the ticket currency fills it only when it
            // is empty, and a non-empty business symbol then overrides it. This runs after
            // "currency" is written, so it changes later UI text, not this order.
            if (TextUtils.isEmpty(currencySymbol) && businessTicket != null)
            {
                currencySymbol = businessTicket.getCurrency();
            }
            if (business != null && !StringUtils.isEmpty(business.getCurrency_symbols()))
            {
                currencySymbol = business.getCurrency_symbols();
            }
            if (selectedShanHui != null)
                postObject.put("shanhui_id", selectedShanHui.getId());
            else
                postObject.put("shanhui_id", "0");

            // Unlike the cent fields above, these are neither rounded nor converted to int, e.g.
            // total 100 with 20 excluded sends 8000.0 and 2000.0.
            postObject.put("shanhui_use_price", (totalAmount - discountAmount) * 100.0);
            postObject.put("shanhui_nouse_price", discountAmount * 100.0);

            postObject.put("Detail", detailObject);

            JSONObject item = new JSONObject();
            postObject.put("type", "shanhui");
            item.put("goods_id", business.getBusinessId());
            item.put("goods_name", business.getName());
            item.put("picname", business.getPicNames());
            item.put("type", "shanhui");
            item.put("goods_num", 1);
            // total_price is in cents but kept as a double rounded to two decimals.
            item.put("total_price", AppUtils.roundTwoDecimals(totalAmount * 100.0));

            goodsArray.put(item);

            arrays.put(postObject);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // If any put throws, postObject is never added, so the array comes back empty.
        return arrays;
    }

    /**
     * Returns the ShanHui reduction on the eligible part, rounded to cents and capped by
     * reduce_max_price when that is positive. Total 100, excluded 20 and discount 10 give 80 - 80
     * × 0.9 = 8, or 5 with a cap of 5. A non-positive total gives 0, and a null ShanHui returns
     * discountAmount, which is 0 when called from computeRemainingAmount.
     */
    private double computeDiscount(double totalAmount, double discountAmount, ShanHui shanHui)
    {

        double result = 0.0;

        if (totalAmount <= 0.0)
            return result;
        if (shanHui == null)
            return discountAmount;

        result = AppUtils.roundTwoDecimals(totalAmount - discountAmount - (totalAmount - discountAmount)
                * ((100 - shanHui.getDiscount()) / 100.0));
        Log.e("paymentMoney", shanHui.getDiscount() + "");
        Log.e("paymentMoney", result + "");
        if (result > shanHui.getReduce_max_price() && shanHui.getReduce_max_price() > 0)
        {
            result = shanHui.getReduce_max_price();
            Log.e("paymentMoney", shanHui.getReduce_max_price() + "----" + result);
        }
        return result;
    }

    /**
     * Redraws the whole container: the selected discount first in the active style with its saved
     * amount, then every other candidate greyed with no amount. The condition text depends on
     * which of the minimum price and maximum reduction are set.
     */
    private void renderShanHuiList(List<ShanHui> shanHuiList, ShanHui selectedShanHui)
    {
        shanHuiContainer.removeAllViews();
        if (selectedShanHui != null)
        {
            View availableCouponView = View.inflate(context, R.layout.shanhuicoupon_item, null);
            ImageView salePhotoImage = (ImageView) availableCouponView.findViewById(R.id.iv_salephoto);
            salePhotoImage.setImageResource(R.drawable.sale_effective);

            TextView shanHuiText = (TextView) availableCouponView.findViewById(R.id.tv_discount);
            TextView shanHuiSymbolText = (TextView) availableCouponView.findViewById(R.id.tv_off);
            TextView shanHuiDiscountText = (TextView) availableCouponView.findViewById(R.id.tv_discountmoney);

            TextView shanHuiAvaliableText = (TextView) availableCouponView.findViewById(R.id.tv_avaliable);

            String shanHuiStr = selectedShanHui.getDiscount() + "";
            shanHuiText.setText(selectedShanHui.getDiscount() + "");
            shanHuiText.setTextColor(ColorUtils.getColorCompat(this, R.color.c_f02832));
            shanHuiDiscountText.setText(String.format(getResources().getString(R.string.coupon_use_discount),
                    selectedShanHui.getCurrency() + priceFormat.format(shanHuiDiscount)));
            // Four cases: neither limit gives case1, both give case2 with both amounts, only a
            // maximum reduction gives case3, and only a minimum price gives case4.
            if (selectedShanHui.getUse_min_price() == 0 && selectedShanHui.getReduce_max_price() == 0)
            {
                shanHuiAvaliableText.setText(getResources().getString(R.string.shanhui_use_case1));

            }
            else if (selectedShanHui.getUse_min_price() != 0 && selectedShanHui.getReduce_max_price() != 0)
            {
                shanHuiAvaliableText.setText(String.format(getResources().getString(R.string.shanhui_use_case2),
                        selectedShanHui.getCurrency() + selectedShanHui.getUse_min_price(), selectedShanHui
                        .getCurrency() + selectedShanHui.getReduce_max_price()));
            }
            else if (selectedShanHui.getReduce_max_price() != 0)
            {
                shanHuiAvaliableText.setText(String.format(getResources().getString(R.string.shanhui_use_case3),
                        selectedShanHui.getReduce_max_price() + ""));

            }
            else if (selectedShanHui.getUse_min_price() != 0)
            {
                shanHuiAvaliableText.setText(String.format(getResources().getString(R.string.shanhui_use_case4),
                        selectedShanHui.getUse_min_price() + ""));
            }
            shanHuiSymbolText.setTextColor(ColorUtils.getColorCompat(this, R.color.discount_item_color2));
            shanHuiDiscountText.setTextColor(ColorUtils.getColorCompat(this, R.color.c_f02832));
            shanHuiContainer.addView(availableCouponView);
        }
        if (!ListUtils.isEmpty(shanHuiList))
        {
            for (int i = 0; i < shanHuiList.size(); i++)
            {
                // Candidates are matched by id, so the selected discount is not drawn a second
                // time in the greyed style.
                if (selectedShanHui == null || selectedShanHui.getId() != shanHuiList.get(i).getId())
                {
                    View unavailableCouponView = View.inflate(context, R.layout.shanhuicoupon_item, null);
                    ImageView salePhotoImage = (ImageView) unavailableCouponView.findViewById(R.id.iv_salephoto);
                    salePhotoImage.setImageResource(R.drawable.sale_invalid);
                    TextView shanHuiText = (TextView) unavailableCouponView.findViewById(R.id.tv_discount);
                    TextView shanHuiSymbolText = (TextView) unavailableCouponView.findViewById(R.id.tv_off);
                    TextView shanHuiDiscountText = (TextView) unavailableCouponView.findViewById(R.id.tv_discountmoney);
                    TextView shanHuiAvaliableText = (TextView) unavailableCouponView.findViewById(R.id.tv_avaliable);
                    ShanHui shanHui = shanHuiList.get(i);
                    String shanHuiStr = shanHuiList.get(i).getDiscount() + "";
                    SpannableString spannableString = new SpannableString(shanHuiStr);
                    spannableString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,
                            shanHuiStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new AbsoluteSizeSpan(ScreenUtils.spToPx(this, 18.0F)), 0,
                            shanHuiStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    shanHuiText.setText(shanHui.getDiscount() + "");
                    shanHuiText.setTextColor(ColorUtils.getColorCompat(this, R.color.c_969696));
                    shanHuiDiscountText.setText("");
                    if (shanHui.getUse_min_price() == 0 && shanHui.getReduce_max_price() == 0)
                    {
                        shanHuiAvaliableText.setText(getResources().getString(R.string.shanhui_use_case1));

                    }
                    else if (shanHui.getUse_min_price() != 0 && shanHui.getReduce_max_price() != 0)
                    {
                        shanHuiAvaliableText.setText(String.format(

                                getResources().getString(R.string.shanhui_use_case2),
                                shanHui.getCurrency() + shanHui.getUse_min_price(),
                                shanHui.getCurrency() + shanHui.getReduce_max_price()));
                    }
                    else if (shanHui.getReduce_max_price() != 0)
                    {
                        shanHuiAvaliableText.setText(String.format(
                                getResources().getString(R.string.shanhui_use_case3),
                                shanHui.getReduce_max_price() + ""));
                    }
                    else if (shanHui.getUse_min_price() != 0)
                    {
                        shanHuiAvaliableText.setText(String.format(

                                getResources().getString(R.string.shanhui_use_case4),
                                shanHui.getUse_min_price() + ""));
                    }
                    shanHuiContainer.addView(unavailableCouponView);
                }
            }
        }
    }

    /**
     * Shows the currency symbol once the total has text, and the hint text when it is empty.
     */
    public void updateSymbolVisibility(CharSequence s)
    {
        if (s.length() > 0)
        {
            infoText.setVisibility(View.GONE);
            symbolText.setVisibility(View.VISIBLE);

        }
        else
        {
            infoText.setVisibility(View.VISIBLE);
            symbolText.setVisibility(View.GONE);
        }
    }

    /**
     * Same toggle for the excluded-amount field and its own symbol and hint.
     */
    public void updateOutSymbolVisibility(CharSequence s)
    {
        if (s.length() > 0)
        {
            outInfoText.setVisibility(View.GONE);
            outSymbolText.setVisibility(View.VISIBLE);
        }
        else
        {
            outInfoText.setVisibility(View.VISIBLE);
            outSymbolText.setVisibility(View.GONE);
        }
    }

    /**
     * Runs from onTextChanged, and each setText here runs the field's watcher again on the new
     * text. A lone "." becomes "0." with the cursor after it. Text that does not match
     * amountPattern is replaced with lastInput. Matching text over 100000 loses its last
     * character, e.g. "100001" becomes "10000".
     */
    private void validateInput(EditText AmountEditText, CharSequence s)
    {
        if (".".equals(AmountEditText.getText().toString().trim().substring(0)))
        {
            s = "0" + AmountEditText.getText().toString();
            AmountEditText.setText(s);
            AmountEditText.setSelection(2);
        }
        Matcher m = amountPattern.matcher(s.toString());
        if (m.matches())
        {
            //判断是否大于某一个价格
            String str = AmountEditText.getText().toString();
            if (!"".equals(str) && Double.parseDouble(str) > 1E5)
            {
                String str1 = AmountEditText.getText().toString();
                str1 = str1.subSequence(0, str1.length() - 1).toString();
                AmountEditText.setText(str1);
                AmountEditText.setSelection(str1.length());
            }
        }
        else
        {
            AmountEditText.setText(lastInput);
            if (!TextUtils.isEmpty(lastInput))
                AmountEditText.setSelection(lastInput.length());
        }
        // lastInput is shared by both amount fields, so a rejected edit in one field restores the
        // last text accepted in either field.
        lastInput = AmountEditText.getText().toString();
        if (!TextUtils.isEmpty(lastInput))
            AmountEditText.setSelection(lastInput.length());
    }

    /**
     * Empty text reads as 0.0. Anything else goes to Double.parseDouble, which throws on text it
     * cannot parse.
     */
    private double parseAmount(EditText amountEditText)
    {
        return !StringUtils.isEmpty(amountEditText.getText().toString()) ? Double.parseDouble(amountEditText.getText()
                .toString()) : 0.0;
    }

    /**
     * For each candidate whose eligible amount (total minus excluded) reaches its minimum price,
     * computes the capped reduction as computeDiscount does, without rounding, and keeps the one
     * leaving the lowest payable total. With total 100 and 20 excluded, a 10 discount leaves 92, a
     * 15 discount capped at 5 leaves 95, and one with minimum 90 is skipped, so the first wins.
     */
    private static ShanHui findBestShanHui(double totalAmount, double discountAmount, List<ShanHui> shanHuiList)
    {
        ShanHui result = null;

        HashMap<Integer, Double> money = new HashMap<Integer, Double>();
        HashMap<Integer, ShanHui> shan = new HashMap<Integer, ShanHui>();
        for (int i = 0; i < shanHuiList.size(); i++)
        {
            ShanHui shanHui = shanHuiList.get(i);
            Log.e("bestShanHui", shanHui.toString());
            if (totalAmount - discountAmount < shanHui.getUse_min_price())
                continue;

            double paymentMoney = totalAmount - discountAmount
                    - (totalAmount - discountAmount) * ((100 - shanHui.getDiscount()) / 100.0);

            if (paymentMoney > shanHui.getReduce_max_price() && shanHui.getReduce_max_price() > 0)
                paymentMoney = shanHui.getReduce_max_price();

            // Entries are keyed by ShanHui id, so a later entry with a duplicate id overwrites the
            // earlier one. Ties in payable amount are ordered as the HashMap iterates, which is
            // unspecified.
            money.put(shanHui.getId(), totalAmount - discountAmount - paymentMoney + discountAmount);
            shan.put(shanHui.getId(), shanHui);
        }
        // 选出折扣后价格最低的
        List<Map.Entry<Integer, Double>> list_Data = new ArrayList<Map.Entry<Integer, Double>>(money.entrySet());
        Collections.sort(list_Data, new Comparator<Object>()
        {
            @SuppressWarnings("unchecked")
            public int compare(Object o1, Object o2)
            {
                return ((Map.Entry<Integer, Double>) o1).getValue().compareTo(
                        ((Map.Entry<Integer, Double>) o2).getValue());
            }
        }
        );

        // When no candidate qualifies, shan is empty and the short-circuit returns null before
        // list_Data is indexed.
        if (shan != null && shan.size() != 0 && shan.get(list_Data.get(0).getKey()) != null)
            result = shan.get(list_Data.get(0).getKey());

        return result;
    }

    /**
     * Keeps the discounts usable right now: inside their start and end time, not blocked today,
     * and inside today's allowed hours. availableTime adds the minimum-price check, but every call
     * in this class passes false, so that check is left to findBestShanHui.
     */
    private List<ShanHui> filterShanHui(double totalAmount, double discountAmount, ArrayList<ShanHui> shanHuiList,
                                        boolean availableTime)
    {

        List<ShanHui> result = new ArrayList<ShanHui>();
        if (!ListUtils.isEmpty(shanHuiList))
        {
            for (int i = 0; i < shanHuiList.size(); i++)
            {
                Log.e("paymentMoney", shanHuiList.get(i).toString());
                ShanHui shanHui = shanHuiList.get(i);
                boolean availableDate = false;
                // The holder value is treated as seconds and converted to milliseconds here, as it
                // is in the weekday and coupon checks.
                long timeStamp = 1000L * TimestampHolder.getTimestamp();
                // Start and end are compared inclusively, so a discount whose end second equals
                // now is still kept.
                if (timeStamp < Long.valueOf(shanHui.getStm() * 1000L)
                        || timeStamp > Long.valueOf(shanHui.getEtm() * 1000L))
                    availableDate = false;
                else
                    availableDate = true;

                if (!availableDate)
                {
                    continue;
                }
                if (availableTime && totalAmount - discountAmount < shanHui.getUse_min_price())
                    continue;

                // The blocked-day list is a JSON array of second timestamps. Zero entries are
                // ignored, and any entry on the same day as now drops the discount. Unparseable
                // text gives null and blocks nothing.
                if (!StringUtils.isEmpty(shanHui.getNo_use_limit_period()))
                {
                    ArrayList<Long> myNo_use_limit_period = parseLongList(shanHui.getNo_use_limit_period());
                    if (!ListUtils.isEmpty(myNo_use_limit_period))
                    {
                        Date now = new Date(timeStamp);
                        boolean noUse = false;
                        for (int idx = 0; idx < myNo_use_limit_period.size(); idx++)
                        {
                            if (myNo_use_limit_period.get(idx) != 0
                                    && DateUtils.isSameDay(now, new Date(myNo_use_limit_period.get(idx) * 1000L)))
                            {
                                noUse = true;
                                break;
                            }
                            else
                            {
                                noUse = false;
                            }
                        }

                        if (noUse)
                        {
                            continue;
                        }
                    }
                }
                // use_limit_period is a JSON list of small maps. For each map only its last entry
                // survives the inner loop, and entries are merged into temp, so a repeated key
                // keeps the later range. Null or unparseable text means no hour restriction.
                ArrayList<LinkedTreeMap<String, String>> parseLimitPeriod = parseLimitPeriods(shanHui
                        .getUse_limit_period());
                if (!ListUtils.isEmpty(parseLimitPeriod))
                {
                    HashMap<String, String> temp = new HashMap<String, String>();
                    for (int j = 0; j < parseLimitPeriod.size(); j++)
                    {
                        String key = null;
                        String value = null;
                        for (Iterator<Map.Entry<String, String>> it = parseLimitPeriod.get(j).entrySet().iterator();
                             it.hasNext(); )
                        {
                            Map.Entry<String, String> entry = it.next();
                            key = entry.getKey();
                            value = entry.getValue();
                        }
                        temp.put(key, value);
                    }

                    // 本顺序要根据 dayofWeek 里的星期顺序一致
                    if (temp.get("all") != null)
                    {
                        String[] timeRange = temp.get("all").split("-");
                        int hour = Integer.parseInt(formatHour(timeStamp));
                        if (hour < Integer.parseInt(timeRange[0]) || hour > Integer.parseInt(timeRange[1]))
                            continue;
                    }
                    else
                    {
                        // Otherwise the weekday is computed in the business's time zone. A day
                        // with no entry drops the discount, and a day with an entry is checked
                        // against its own hour range.
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(TimestampHolder.getTimestamp() * 1000L);
                        // The zone id is "GMT", then a sign from getTime_zone() ('-' for zero or
                        // negative), then its absolute value.
                        calendar.setTimeZone(TimeZone.getTimeZone("GMT"
                                + (business.getTime_zone() > 0 ? "+" : "-")
                                + Math.abs(business.getTime_zone())));
                        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
                        if (temp.get(WEEKDAY_NAMES[dayOfWeek]) == null)
                            continue;
                        String[] timeRange = temp.get(WEEKDAY_NAMES[dayOfWeek]).split("-");
                        int hour = Integer.parseInt(formatHour(timeStamp));
                        if (hour < Integer.parseInt(timeRange[0]) || hour > Integer.parseInt(timeRange[1]))
                            continue;
                    }
                }

                result.add(shanHui);
            }
        }
        return result;
    }

    /**
     * Shows the movement row and its rule text for the given movement, or leaves the row hidden
     * when there is none. A zero discount disables and unchecks the row, and shows the
     * not-applicable note only once a total is typed. A positive discount enables and checks it
     * and shows "-symbol amount". need_is_select false hides that note.
     */
    private void updateMovementView(final UserMoventData.GoodsMoventData selectedMovement, double payMoney,
                                    boolean need_is_select)
    {
        movementLayout.setVisibility(View.GONE);
        if (selectedMovement != null)
        {
            movementLayout.setVisibility(View.VISIBLE);
            movementRuleText.setText(CustomerMovementManager.getInstance()
                    .getMinusRuleDescription(this, selectedMovement, business.getCurrency_symbols()));
            movementTitleText.setText(selectedMovement.title);
            boolean isMembet = isMemberPaying();
            double moventValue = AppUtils.roundTwoDecimals(selectedMovement.getMinusMoneyForPrice(payMoney,
                    RechargeAllInfo.getAllCharge_Price_ForChecked(balances, balanceCheck.isChecked()), isMembet));
            if (moventValue == 0)
            {
                movementLayout.setEnabled(false);
                movementCheck.setChecked(false);
                if (totalInput.getText() != null && !TextUtils.isEmpty(totalInput.getText().toString()))
                {
                    movementNaText.setVisibility(View.VISIBLE);
                    movementNaText.setText(getString(R.string.movent_rule_minus_n_a));
                    movementNaText.setTextColor(ColorUtils.getColorCompat(this, R.color.c_969696));
                }
                else
                {
                    movementCheck.setVisibility(View.VISIBLE);
                    movementNaText.setVisibility(View.GONE);
                }
            }
            else
            {
                movementLayout.setEnabled(true);
                movementCheck.setChecked(true);
                movementCheck.setVisibility(View.VISIBLE);
                movementNaText.setVisibility(View.VISIBLE);
                movementNaText.setText("-" + currencySymbol + moventValue);
                movementNaText.setTextColor(ColorUtils.getColorCompat(this, R.color.c_e31436));
            }
            if (!need_is_select)
                movementNaText.setVisibility(View.GONE);
        }
    }

    /**
     * Amount used for coupon minimums: the whole typed total less the ShanHui reduction computed
     * with nothing excluded, less a matched movement discount when requested. For example, total
     * 100 with a 10 discount gives 90 before any movement.
     */
    private double computeRemainingAmount(ShanHui shanHui, boolean payWithMovement)
    {
        double total = parseAmount(totalInput);
        double amount = total - computeDiscount(total, 0.0, shanHui);

        if (payWithMovement)
        {
            UserMoventData.GoodsMoventData selectedMovement = findMovementForShanHui(shanHui, total);
            if (selectedMovement != null)
            {
                boolean isMembet = isMemberPaying();
                double m = selectedMovement.getMinusMoneyForPrice(amount,
                        RechargeAllInfo.getAllCharge_Price_ForChecked(balances, balanceCheck.isChecked()), isMembet);
                amount -= m;
            }
        }
        return amount;
    }

    /**
     * With no ShanHui, returns the first movement whose goods_type is "shanhui", ignoring case.
     * Otherwise it returns the first whose goods_id equals the ShanHui id as text. The amount
     * argument does not affect the choice.
     */
    private UserMoventData.GoodsMoventData findMovementForShanHui(ShanHui shanHui, double amount)
    {
        UserMoventData.GoodsMoventData result = null;
        if (shanHui == null)
        {
            if (movements != null)
                for (UserMoventData.GoodsMoventData item : movements)
                {
                    if (item != null && "shanhui".equalsIgnoreCase(item.goods_type))
                    {
                        result = item;
                        break;
                    }
                }
        }
        else
        {
            if (movements != null)
                for (UserMoventData.GoodsMoventData item : movements)
                {
                    if (item != null && item.goods_id.equalsIgnoreCase("" + shanHui.getId()))
                    {
                        result = item;
                        break;
                    }
                }
        }
        return result;
    }

    /**
     * Sorts every loaded coupon into available or unavailable. Each coupon must pass, in order:
     * platform coupons allowed, already started, all location and currency fields present, minimum
     * spend reached, same area and currency, and business and goods type limits.
     */
    private void filterCoupons(ShanHui shanHui, boolean payWithMovement)
    {
        availableCoupons = new ArrayList<UseCoupon>();
        unavailableCoupons = new ArrayList<UseCoupon>();
        if (!ListUtils.isEmpty(allCoupons))
        {
            // The remaining amount is computed once and every coupon's minimum spend is compared
            // against it.
            double remaining = computeRemainingAmount(shanHui, payWithMovement);
            for (UseCoupon c : allCoupons)
            {
                boolean available = false;
                // When the business's first ShanHui does not allow platform coupons, every coupon
                // is unavailable.
                if (!hasShanHui())
                {
                    available = false;
                }
                else
                {
                    Date date = new Date(TimestampHolder.getTimestamp() * 1000L);
                    Date dateStm = new Date(c.getStm() * 1000L);

                    if (date.getTime() < dateStm.getTime())
                    {
                        available = false;
                    }
                    else if (business == null || StringUtils.isEmpty(business.getCity())
                            || StringUtils.isEmpty(business.getCountry())
                            || StringUtils.isEmpty(business.getCurrency_symbols())
                            || StringUtils.isEmpty(business.getCurrency_unit())
                            || StringUtils.isEmpty(c.getCountry()) || StringUtils.isEmpty(c.getCity())
                            || StringUtils.isEmpty(c.getCurrency()) || StringUtils.isEmpty(c.getCurrency_unit()))
                    {
                        available = false;
                    }
                    else if (c.getMin_use_price() != 0 && Double.valueOf(c.getMin_use_price()) != 0
                            && remaining < Double.valueOf(c.getMin_use_price()))
                    {
                        if (selectedCoupon != null && c.equals(selectedCoupon))
                        {
                            selectedCoupon = null;
                        }
                        available = false;
                    }
                    else
                    {
                        // The area matches when the coupon city is "all" or equal to the business
                        // city and the country is equal, ignoring case. Currency symbol and unit
                        // must both match.
                        boolean sameArea = ("all".equalsIgnoreCase(c.getCity())
                                || c.getCity().equalsIgnoreCase(business.getCity()))
                                && c.getCountry().equalsIgnoreCase(business.getCountry());
                        boolean sameCurrency = c.getCurrency().equalsIgnoreCase(business.getCurrency_symbols())
                                && c.getCurrency_unit().equalsIgnoreCase(business.getCurrency_unit());

                        // A coupon with an empty goods-type limit stays unavailable. Otherwise it
                        // needs a matching or "all" business type and a goods type of "all".
                        if (sameArea && sameCurrency && !StringUtils.isEmpty(c.getLimit_goods_type()))
                        {
                            boolean sameBusinessType = business != null
                                    && business.getPfType().equalsIgnoreCase(c.getLimit_business_type());
                            available = (sameBusinessType || "all".equalsIgnoreCase(c.getLimit_business_type()))
                                    && "all".equalsIgnoreCase(c.getLimit_goods_type());
                        }
                    }
                }

                if (!available)
                {
                    unavailableCoupons.add(c);
                }
                else
                {
                    availableCoupons.add(c);
                    // A selected coupon that is still available is cleared too. Callers that run
                    // refreshCoupons next pick the highest-priced available coupon again.
                    if (selectedCoupon != null && c.equals(selectedCoupon))
                        selectedCoupon = null;
                }
            }
        }
    }

    /**
     * Parses a JSON array of longs with Gson. Any parse failure is printed and returns null, which
     * callers treat as an empty list.
     */
    private static ArrayList<Long> parseLongList(String jsonBlock)
    {
        Gson gson = new Gson();
        ArrayList<Long> result;
        try
        {
            result = gson.fromJson(jsonBlock, new TypeToken<ArrayList<Long>>()
            {
            }.getType());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    /**
     * Same pattern for the list of string maps used by the hour limits. null is returned on
     * failure.
     */
    private static ArrayList<LinkedTreeMap<String, String>> parseLimitPeriods(String jsonBlock)
    {
        Gson gson = new Gson();
        ArrayList<LinkedTreeMap<String, String>> result;
        try
        {
            result = gson.fromJson(jsonBlock, new TypeToken<ArrayList<LinkedTreeMap<String, String>>>()
            {
            }.getType());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    /**
     * Returns the hour of day (0 to 23) as text in the business's time zone. The caller passes
     * milliseconds.
     */
    private String formatHour(long timeInMilliseconds)
    {
        // 返回商家时区里的小时
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMilliseconds);
        calendar.setTimeZone(TimeZone.getTimeZone("GMT" + (business.getTime_zone() > 0 ? "+" : "-")
                + Math.abs(business.getTime_zone())));
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        return hour + "";
    }

    /**
     * Dispatches every click registered in setListeners by view id.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Coupons are not re-filtered here. Only the movement and balance parts of the price
            // change.
            case R.id.balance_buy_balance_chk:
                {
                    // the box has already toggled itself
                    refreshAmounts(true, false, balanceCheck.isChecked());
                }
                break;
            // Clicks on the row itself toggle the box manually, then apply the same refresh.
            case R.id.balance_buy_lyt:
                {
                    boolean newChecked = !balanceCheck.isChecked();
                    balanceCheck.setChecked(newChecked);
                    refreshAmounts(true, false, newChecked);
                }
                break;
            // Commit flow: require a total, recreate the payment helper, then confirm the shown
            // discount is still the best one, respect the minimum payment, create the order id
            // once and open the payment dialog.
            case R.id.bt_commit:
                {
                    if (TextUtils.isEmpty(totalInput.getText()))
                    {
                        Toast.makeText(getApplicationContext(), getString(R.string.shanhui_amount),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                    payHelper = null;
                    getPayHelper();
                    double payMoney = parseAmount(totalInput);
                    double discount = parseAmount(costInput);
                    // The best discount is recomputed at commit time. A different result, compared
                    // by reference, means the shown price is stale, for example after an hour
                    // range ended, so the inputs are reset and nothing is paid.
                    ArrayList<ShanHui> availableShanHuiList = (ArrayList<ShanHui>) filterShanHui(payMoney, discount,
                            shanHuiList, false);
                    ShanHui expectShanHui = null;
                    if (payMoney != 0)
                    {
                        if (!ListUtils.isEmpty(availableShanHuiList))
                            expectShanHui = findBestShanHui(payMoney, discount, availableShanHuiList);
                        if (selectedShanHui != expectShanHui)
                        {
                            showMessageAndReset(getResources().getString(R.string.discount_expired_tip));
                            return;
                        }
                    }
                    // Only a positive amount below the minimum is blocked. A payTotal of zero,
                    // fully covered by balances, passes.
                    if (payTotal > 0 && payTotal < business.getMin_pay_money())
                    {
                        showMinimumPaymentDialog();
                        return;
                    }

                    if (TextUtils.isEmpty(orderId))
                        orderId = buildOrderId((long) addressBookTask.getCurrentUid());

                    // The value from getPayCountryCode() is parsed as a float, with null read as
                    // 0, and must be at least payTotal for the pay-later path. Parsing throws if
                    // the text is not numeric.
                    float payCountryCode = Float.parseFloat(CardManager.getPayCountryCode() == null ? "0"
                            : CardManager.getPayCountryCode());
                    // Pay-later (mode 10) needs the pay-later flag, a business country equal to
                    // "United States", source type 1 and at least one card. Otherwise the dialog
                    // opens with mode 4.
                    if (CardManager.isPayLater() && payCountryCode >= payTotal
                            && business.getCountry().equals("United States")
                            && CardManager.getSourceType() == 1
                            && CardManager.getInstance().getCards() != null
                            && CardManager.getInstance().getCards().size() > 0)
                    {
                        PayDialogActivity.startPayDialogWithFlags(CheepParchasActivity.this, payScene, business.getCurrency_symbols(),
                                currencyUnit, payTotal, 10, null, isCardOnly(), false);
                    }
                    else
                    {
                        PayDialogActivity.startPayDialogWithFlags(CheepParchasActivity.this, payScene, business.getCurrency_symbols(),
                                currencyUnit, payTotal, 4, null, isCardOnly(), false);

                    }
                    break;
                }
            case R.id.et_inputtotalsum:
                totalInput.requestFocus();
                totalInput.setSelection(totalInput.getText().toString().length());
                break;

            case R.id.iv_back:
                onBackPressed();
                break;
            // The URL extra is added only when an active domain with a URL exists. The name is
            // added whatever happens.
            case R.id.iv_rulemessage:
                Intent intent = new Intent(this, WebViewActivity.class);
                if (DomainCache.getActiveDomain() != null
                        && DomainCache.getActiveDomain().getUrl() != null && business != null)
                    intent.putExtra("url", buildRuleUrl());
                intent.putExtra("name", business.getName());
                intent.putExtra("UseWebTitle", false);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            // Checking one membership unchecks the other, so at most one fee applies. Coupons are
            // re-filtered because the fee changes the price.
            case R.id.lay_commom_member:
                if (commonMemberCheck.isChecked())
                {
                    commonMemberCheck.setChecked(false);
                }
                else
                {
                    commonMemberCheck.setChecked(true);
                    seniorMemberCheck.setChecked(false);
                }
                refreshAmounts(true, true, balanceCheck.isChecked());
                break;
            case R.id.lay_senior_member:
                if (seniorMemberCheck.isChecked())
                {
                    seniorMemberCheck.setChecked(false);
                }
                else
                {
                    seniorMemberCheck.setChecked(true);
                    commonMemberCheck.setChecked(false);
                }
                refreshAmounts(true, true, balanceCheck.isChecked());
                break;
            case R.id.layout:
                KeyboardUtils.hideKeyboard(totalInput, this);
                break;
            // The excluded-amount row can be opened only once a total is entered. Closing it
            // clears costInput, which runs its watcher and recomputes the discount.
            case R.id.ll_nodiscount:
                if (parseAmount(totalInput) == 0)
                {
                    unjoinLayout.setVisibility(View.GONE);
                    noDiscountIcon.setImageResource(R.drawable.ic_add_ico_circle);
                }
                else
                {
                    if (unjoinLayout.getVisibility() == View.GONE)
                    {
                        unjoinLayout.setVisibility(View.VISIBLE);
                        noDiscountIcon.setImageResource(R.drawable.minus_ico_circle);
                    }
                    else
                    {
                        costInput.setText("");
                        unjoinLayout.setVisibility(View.GONE);
                        noDiscountIcon.setImageResource(R.drawable.ic_add_ico_circle);
                    }
                }
                break;
            // Unchecking passes false for updateMovement, so refreshAmounts drops the matched
            // movement entirely.
            case R.id.movent_buy_lyt:
                boolean new_value = !movementCheck.isChecked();
                movementCheck.setChecked(new_value);
                refreshAmounts(new_value, true, balanceCheck.isChecked());
                break;
            // The picker receives the current lists and selection. Its choice returns under
            // COUPON_REQUEST_CODE.
            case R.id.rl_coupon:
                UseCouponListActivity.start(CheepParchasActivity.this, (ArrayList<UseCoupon>) availableCoupons,
                        (ArrayList<UseCoupon>) unavailableCoupons, selectedCoupon, COUPON_REQUEST_CODE);
                break;
            case R.id.rl_outoff:
                costInput.requestFocus();
                KeyboardUtils.showKeyboard(costInput, this);
                break;
            case R.id.rl_total:
                totalInput.requestFocus();
                KeyboardUtils.showKeyboard(totalInput, this);
                break;
            case R.id.tv_outofdiscount:
                costInput.requestFocus();
                costInput.setSelection(costInput.getText().toString().length());
                break;
            case R.id.tv_service_center:
                startActivity(new Intent(this, CustomerServiceActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Every payment launch from this screen passes this value, so they all run with card-only
     * turned off.
     */
    private boolean isCardOnly()
    {
        return false;
    }

    /**
     * Only RESULT_OK results are handled. Cancelled results fall through with no change.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
                // Results from request code 2 either ask to choose a payment type, report a newly
                // added card, or carry a password to set.
                case 2:
                    if (data != null)
                    {
                        if (data.getBooleanExtra("to_select_pay_type", false))
                        { // 选支付
                            // The WeChat route opens the selector restricted to the single type in
                            // the array. The other route lifts card restrictions and offers every
                            // type. Both reply under request code 1413.
                            if (data.getBooleanExtra("toWechatPay", false))
                                SelectPaymentDialogActivity.startPayment(this, 1413, currencySymbol, currencyUnit,
                                        payTotal, false, new int[]{5}, false,
                                        CardManager.getInstance().getDefaultCard(this, "" + userId),
                                        "temporary");
                            else
                            {
                                SelectPaymentDialogActivity.setCardsUnrestricted(true);
                                SelectPaymentDialogActivity.startPayment(this, 1413, currencySymbol, currencyUnit,
                                        payTotal, false, new int[0], false, isCardOnly(),
                                        CardManager.getInstance().getDefaultCard(this, "" + userId),
                                        "temporary", false);
                            }
                        }
                        else
                        {
                            // A newly added card goes straight to submission, the same path as a
                            // successful password check.
                            CardBean card = (CardBean) data.getSerializableExtra("newCardAdded");
                            if (card != null)
                            {// 加卡
                                stateHandler.sendEmptyMessage(STATE_LOADING);
                                onPwdVerifiedSucc(null);
                            }
                            else
                            {// 重置密码、设置在支付时的密码
                                String pwd = data.getStringExtra("");
                                // A non-empty password is handed to PasswordManager. The outcome
                                // returns through the PasswordListener methods, not here.
                                if (!TextUtils.isEmpty(pwd))
                                {
                                    stateHandler.sendEmptyMessage(STATE_LOADING);
                                    PasswordManager.getInstance().setPassword(pwd, "pay", "temporary", 1);
                                }
                            }
                        }
                    }
                    break;
                case 1413: // 更改支付方式
                    // Stores the chosen payment type before reopening the dialog, so
                    // buildOrderArray later reads it as the pay_way.
                    int payMode = data.getIntExtra("paytype", 1);

                    CardManager.getInstance().setSelectedIndex(payMode);

                    // Pay-later reopens only under the threshold and source-type checks. Unlike
                    // commit, the country and card count are not checked. Other types reopen the
                    // dialog with the default card.
                    if (payMode == 10)
                    {
                        float payCountryCode = Float.parseFloat(CardManager.getPayCountryCode() == null ? "0"
                                : CardManager.getPayCountryCode());
                        if (CardManager.isPayLater() && payCountryCode >= payTotal
                                && CardManager.getSourceType() == 1)
                        {
                            PayDialogActivity.startPayDialogWithFlags(CheepParchasActivity.this, payScene, business.getCurrency_symbols(),
                                    currencyUnit, payTotal, 10, null, isCardOnly(), false);
                        }

                    }
                    else
                    {
                        PayDialogActivity.startPayDialogWithCard(CheepParchasActivity.this, payScene, business.getCurrency_symbols(),
                                currencyUnit, payTotal, payMode,
                                CardManager.getInstance().getDefaultCard(this, "" + userId));
                    }
                    break;
                // The coupon choice is kept by refreshing with updateCoupon false, so
                // refreshCoupons does not replace it. A null choice means no coupon and shows the
                // count instead.
                case COUPON_REQUEST_CODE:
                    if (data != null && data.getExtras() != null)
                    {
                        selectedCoupon = (UseCoupon) data.getExtras().getSerializable("useCoupon");
                        if (selectedCoupon != null)
                        {
                            showSelectedCoupon(selectedCoupon);
                            refreshAmounts(movementCheck.isChecked(), false, balanceCheck.isChecked());
                        }
                        else
                        {
                            updateCouponCount(availableCoupons.size());
                            refreshAmounts(movementCheck.isChecked(), false, balanceCheck.isChecked());
                        }
                    }
                    break;
                case PAYMENT_REQUEST_CODE:
                    if (data != null)
                    {
                        Message msg = getPayHelper().obtainMessage();
                        // Status "2" is success: message 1 with the returned order id, then
                        // STATE_DONE finishes the screen. Any other status shows a toast and the
                        // screen stays open.
                        if (data.getStringExtra("status").equals("2"))
                        {
                            msg.what = 1;
                            msg.obj = data.getStringExtra("orderid");
                            getPayHelper().sendMessage(msg);
                            stateHandler.sendEmptyMessage(STATE_DONE);
                        }
                        else
                        {
                            ToastUtils.showToast(this, "Payment fail");
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Undoes the registrations made in onCreate so the managers and the system stop calling back
     * into this activity.
     */
    @Override
    protected void onDestroy()
    {
        if (executor != null)
        {
            executor.shutdown();
        }
        CustomerMovementManager.getInstance().clearShanhuiListCallback();
        PasswordManager.getInstance().removeListener(this);
        // 商家为空时 onCreate 直接结束，广播没有注册
        if (business != null)
            unregisterReceiver(cardReceiver);
        super.onDestroy();
    }

    @Override
    public void onStart(int requestId)
    {

    }

    @Override
    public void onNetErro(int requestId)
    {
    }

    @Override
    public void onDataParseErro(int requestId)
    {
    }

    /**
     * Coupon list response. It starts on the UI thread, treats all coupons as unavailable until
     * filterCoupons sorts them, then auto-selects through refreshCoupons.
     */
    @Override
    public void onSuccesful(int requestId, final ResponseData<?> response)
    {
        runOnUiThread(new Runnable()
        {
            @SuppressWarnings("unchecked")
            @Override
            public void run()
            {
                allCoupons = (List<UseCoupon>) response.getData();
                unavailableCoupons = allCoupons;
                updateCouponSummary(allCoupons);
                filterCoupons(selectedShanHui, movementCheck.isChecked());
                refreshCoupons();
            }
        });
    }

    /**
     * Auto-selects the highest-priced available coupon. When none is available it shows the count
     * and the summary of all coupons instead.
     */
    private void refreshCoupons()
    {
        selectedCoupon = findHighestPriceCoupon(availableCoupons);
        if (selectedCoupon != null)
        {
            showSelectedCoupon(selectedCoupon);
        }
        else
        {
            updateCouponCount(availableCoupons.size());
            updateCouponSummary(allCoupons);
        }
    }

    /**
     * Both branches show the count text and hide the selected-coupon views. Only a positive count
     * also enables the row.
     */
    private void updateCouponCount(int size)
    {
        if (size > 0)
        {
            couponNumText.setVisibility(View.VISIBLE);
            couponLayout.setEnabled(true);
            couponContainer.setVisibility(View.GONE);
            couponInfoText.setVisibility(View.GONE);
        }
        else
        {
            couponNumText.setVisibility(View.VISIBLE);
            couponContainer.setVisibility(View.GONE);
            couponInfoText.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the count text with the formatted total of the given coupons.
     */
    private void updateCouponSummary(List<UseCoupon> useCoupons)
    {
        couponNumText.setText(String.format(getResources().getString(R.string.pay_coupon_money_left),
                CouponDisplayUtils.formatPriceWithSymbol(useCoupons, null, currencySymbol)));
    }

    /**
     * Uses the coupon's own currency, or "$" when it has none. The discount text shows the price
     * truncated to an integer (5.5 becomes "5"), while the condition text shows the full double
     * values.
     */
    private void showSelectedCoupon(UseCoupon coupon)
    {
        couponNumText.setVisibility(View.GONE);
        if (!StringUtils.isEmpty(coupon.getCurrency()))
        {
            couponDiscountText.setText(String.format(getResources().getString(R.string.coupon_use_discount),
                    coupon.getCurrency() + String.valueOf((int) coupon.getPrice())));
            couponInfoText.setText(String.format(getResources().getString(R.string.coupon_use_case3), coupon
                    .getCurrency()
                    + String.valueOf(coupon.getPrice()), coupon.getCurrency()
                    + String.valueOf(coupon.getMin_use_price())));
        }
        else
        {
            couponDiscountText.setText(String.format(getResources().getString(R.string.coupon_use_discount), "$"
                    + String.valueOf((int) coupon.getPrice())));
            couponInfoText.setText(String.format(getResources().getString(R.string.coupon_use_case3),
                    "$" + String.valueOf(coupon.getPrice()), "$" + String.valueOf(coupon.getMin_use_price())));
        }

        couponContainer.setVisibility(View.VISIBLE);
        couponInfoText.setVisibility(View.VISIBLE);
        couponLayout.setEnabled(true);
    }

    /**
     * Reset in onResume. onPause reports the time spent since then.
     */
    long pageStartTime = System.currentTimeMillis();

    /**
     * Hides both keyboards, then reports a page-visit record for page 110 with the business,
     * ticket and selected discount ids and the time spent on screen.
     */
    @Override
    protected void onPause()
    {
        KeyboardUtils.hideKeyboard(costInput, getApplicationContext());
        KeyboardUtils.hideKeyboard(totalInput, getApplicationContext());
        super.onPause();
        long pageEndTime = System.currentTimeMillis();

        LogObj.LogDetail detail = new LogObj.LogDetail();
        detail.setPage(110);
        detail.setUid(CSConstants.contact.getUid());
        JSONObject jsonObject = new JSONObject();
        try
        {
            if (business != null)
                jsonObject.put("", business.getBusinessId());
            if (businessTicket != null)
                jsonObject.put("", businessTicket.getId());
            if (selectedShanHui != null)
            {
                jsonObject.put("", "" + selectedShanHui.getId());
                jsonObject.put("", "" + selectedShanHui.getBusiness_id());
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        detail.setRes(jsonObject.toString());
        detail.setTtm(pageEndTime - pageStartTime);
        detail.setStartTime(pageStartTime);
        detail.setEtm(pageEndTime);
        LogReporter.report(getApplicationContext(), detail);
    }

    @Override
    protected void onResume()
    {
        KeyboardUtils.hideKeyboard(costInput, getApplicationContext());
        KeyboardUtils.hideKeyboard(totalInput, getApplicationContext());
        pageStartTime = System.currentTimeMillis();
        super.onResume();
    }

    /**
     * Carries the chosen discount and its candidate list from a watcher to resultHandler in one
     * message object.
     */
    static class ShanHuiSelection
    {
        ShanHui selected;
        ArrayList<ShanHui> candidates;

        public ShanHuiSelection(ShanHui selected, ArrayList<ShanHui> candidates)
        {
            super();
            this.selected = selected;
            this.candidates = candidates;
        }

        public ShanHui getSelected()
        {
            return selected;
        }

        public void setSelected(ShanHui selected)
        {
            this.selected = selected;
        }

        public ArrayList<ShanHui> getCandidates()
        {
            return candidates;
        }

        public void setCandidates(ArrayList<ShanHui> candidates)
        {
            this.candidates = candidates;
        }
    }

    /**
     * No dialog is built once the activity is finishing.
     */
    private void showErrorDialog(String logMsg)
    {

        if (!this.isFinishing())
        {
            final ConfirmDialog2 dialog = new ConfirmDialog2(this, this.getResources().getString(R.string.error_message),
                    logMsg, true, false);
            dialog.setOkButton(this.getResources().getString(R.string.ok), new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Message codes for stateHandler: hide progress, show progress, and finish the screen.
     */
    private final int STATE_IDLE = 0;
    private final int STATE_LOADING = 1;
    private final int STATE_DONE = 2;

    private Handler stateHandler;
    /**
     * A broadcast with a card shows the loading state, selects payment index 1, which
     * buildOrderArray sends as UnionPay, and submits without a new password check. Intents with no
     * card are ignored.
     */
    private BroadcastReceiver cardReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals("com.mirilia.card"))
            {
                CardBean card = (CardBean) intent.getSerializableExtra("card");
                if (card != null)
                {
                    stateHandler.sendEmptyMessage(STATE_LOADING);
                    // 保存选取的附加卡。
                    CardManager.getInstance().setSelectedIndex(1);
                    onPwdVerifiedSucc(null);
                }
            }
        }
    };

    /**
     * Handler created with the activity, which answers REFRESH_MESSAGE_WHAT by hiding the progress
     * overlay.
     */
    Handler refreshHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if (msg.what == REFRESH_MESSAGE_WHAT)
            {
                hideProgress();
            }
        }
    };

    /**
     * Also called directly with null after a card is added. In every case the order is submitted
     * on a background thread because submitOrder makes a blocking network call.
     */
    @Override
    public void onPwdVerifiedSucc(PasswordService.PayEvidenceResult payEvidenceResult)
    {
        ThreadUtils.runInBackground(new Runnable()
        {
            @Override
            public void run()
            {
                submitOrder();
            }
        });
    }

    /**
     * Shows the error text in a dialog titled with the generic error string.
     */
    @Override
    public void onError(String error) {
        showErrorDialog(error);
    }

    /**
     * Hides progress first, then explains the failure when a result with an error count is given.
     */
    @Override
    public void onPwdVerifiedFailed(PasswordService.PayEvidenceResult payEvidenceResult) {
        stateHandler.sendEmptyMessage(STATE_IDLE);
        if (payEvidenceResult != null) {
            showPasswordError(payEvidenceResult.errorNum);
        }
    }

    /**
     * Makes the overlay clickable so it consumes taps, and starts the loading animation set as the
     * image.
     */
    private void showProgress()
    {
        payProgressImage.setVisibility(View.VISIBLE);
        progressLayout.setClickable(true);
        payProgressImage.setImageResource(R.drawable.an_pay_loading_anim);
        progressAnimation = (AnimationDrawable) payProgressImage.getDrawable();
        progressAnimation.start();
    }

    /**
     * Reads the drawable back from the image, so the animation stops even if showProgress ran in
     * an earlier state. A null drawable is skipped.
     */
    private void hideProgress()
    {
        payProgressImage.setVisibility(View.GONE);
        progressLayout.setClickable(false);
        progressAnimation = (AnimationDrawable) payProgressImage.getDrawable();
        if (progressAnimation != null)
        {
            progressAnimation.stop();
        }
    }

    /**
     * Allows five attempts: rest = 5 - num, e.g. num 3 leaves 2. While attempts remain, "try
     * again" clicks commit again. Otherwise closing finishes the screen. Both dialogs offer the
     * forgotten-password screen.
     */
    private void showPasswordError(int num)
    {
        int rest = 5 - num;
        if (rest > 0)
        {
            String logMsg = String.format(this.getString(R.string.wrong_payment_password_1), rest);
            final ConfirmDialog2 dialog = new ConfirmDialog2(CheepParchasActivity.this, "", logMsg, false, true);
            dialog.setCancelButton(this.getString(R.string.try_again), new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                    commitButton.performClick();
                }
            });
            dialog.setOkButton(this.getString(R.string.forget_payment_password), new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                    Intent intent = new Intent(CheepParchasActivity.this, CreditCardForgetActivity.class);
                    intent.putExtra(CreditCardForgetActivity.KEY_INTENT_FROM, CreditCardForgetActivity.GG_CHECK);
                    intent.putExtra("payEvidenceType", "temporary");
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_not_move, R.anim.push_right_out);
                }
            });
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }
        else
        {
            String logMsg2 = this.getString(R.string.wrong_payment_password_2);
            final ConfirmDialog2 dialog = new ConfirmDialog2(CheepParchasActivity.this, "", logMsg2, false, true);
            dialog.setCancelButton(this.getString(R.string.close), new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                    finish();
                }
            });
            dialog.setOkButton(this.getString(R.string.forget_payment_password), new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                    Intent intent = new Intent(CheepParchasActivity.this, CreditCardForgetActivity.class);
                    intent.putExtra(CreditCardForgetActivity.KEY_INTENT_FROM, CreditCardForgetActivity.GG_CHECK);
                    intent.putExtra("payEvidenceType", "temporary");
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_not_move, R.anim.push_right_out);
                }
            });
            dialog.setDismissable(false, false);
        }
    }

    /**
     * 会员费的支付参数。
     * @param level 会员等级
     * @param glife 会员费
     * @param paymoney 实付金额
     */
    public JSONObject buildBalancePayJson(String address, int level, String language, double glife, double paymoney,
                                          double gflife)
    {
        // Splits the membership fee between cash and balance in cents. If paymoney covers the fee,
        // the whole fee is cash. Otherwise cash is paymoney and the rest is balance, e.g. fee 30
        // and paymoney 10 give pay_money 1000 and balance_price 2000. A JSON error returns null.
        double mannualPay = 0;
        double paylife = 0;
        if (paymoney >= glife)
        {
            paylife = 0;
            mannualPay = 100.00 * glife;
        }
        else
        {
            mannualPay = 100.00 * paymoney;
            paylife = 100.00 * (glife - paymoney);
        }

        int gfl = (int) Math.round(100.00 * glife);
        int mannual = (int) Math.round(mannualPay);
        int pay = (int) Math.round(paylife);
        int uid = AppApplication.getInstance(getApplicationContext()).getAddressBookDoc().getCurrentUid();

        try
        {
            JSONObject postObject = new JSONObject();
            postObject.put("uid", uid + "");
            postObject.put("", gfl + "");
            postObject.put("country", address);
            postObject.put("level", level + "");
            postObject.put("language", language + "");
            postObject.put("pay_money", mannual + "");
            postObject.put("balance_price", pay + "");
            postObject.put("pay_evidence_type", "temporary");
            postObject.put("pay_evidence", PasswordManager.getInstance().getPayEvidence() + "");
            int payway = CardManager.getInstance().getSelectedIndex();
            CardBean defaultcard = CardManager.getInstance().getDefaultCard(this, uid + "");
            if (defaultcard != null && !StringUtils.isEmpty(defaultcard.getCustomerId()))
                postObject.put("customer_id", defaultcard.getCustomerId());
            // Only indexes 1 and 4 set a pay_way here. Pay-later has no mapping in the membership
            // JSON.
            if (payway == 1)
                postObject.put("pay_way", "UnionPay");
            else if (payway == 4)
                postObject.put("pay_way", "Wallet");
            return postObject;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Runs only when a member config exists with levels and a currency equal to the business's
     * currency unit. It fills the title texts for levels 1 and 2, hides their rows and unchecks
     * both boxes whenever either level is present.
     */
    private void updateMemberTitles()
    {
        RateConfig config = UserLevelManager.getInstance().getMemberConfig();
        ArrayList<FeeLevel> list = null;
        if (config != null && (list = config.getLevels()) != null && config.getCurrency() != null
                && config.getCurrency().equalsIgnoreCase(business.getCurrency_unit()))
        {
            FeeLevel level;
            boolean setSenior = false;
            boolean setCommon = false;
            for (int l = 0; l < list.size(); l++)
            {
                level = list.get(l);
                if (level.getLevel() == 1)
                {
                    setCommon = true;
                    commonMemberTitle.setText(level.getTitle());
                    commonMemberSubtitle.setText(level.getText());
                    commonMemberLayout.setVisibility(View.GONE);
                }
                else if (level.getLevel() == 2)
                {
                    setSenior = true;
                    seniorMemberTitle.setText(level.getTitle());
                    seniorMemberSubtitle.setText(level.getText());
                    seniorMemberLayout.setVisibility(View.GONE);
                }
            }
            if (setCommon)
            {
                commonMemberCheck.setChecked(false);
                seniorMemberCheck.setChecked(false);
            }
            else if (setSenior)
            {
                commonMemberCheck.setChecked(false);
                seniorMemberCheck.setChecked(false);
            }
        }
    }

    /**
     * Returns the fee of the first level in list order whose box is checked. It returns 0 when
     * there is no config, no levels or no checked box. With levels [1 fee 10, 2 fee 30] and only
     * senior checked, the result is 30.
     */
    private double getMemberAmount()
    {
        double result = 0;

        RateConfig config = UserLevelManager.getInstance().getMemberConfig();
        ArrayList<FeeLevel> list = null;
        if (config == null)
            result = 0;
        else if ((list = config.getLevels()) == null)
            result = 0;
        else
        {
            FeeLevel level;
            for (int l = 0; l < list.size(); l++)
            {
                level = list.get(l);
                if (level.getLevel() == 1)
                {
                    if (commonMemberCheck == null || !commonMemberCheck.isChecked())
                        continue;
                    result = level.getFee();
                    break;
                }
                else if (level.getLevel() == 2)
                {
                    if (seniorMemberCheck == null || !seniorMemberCheck.isChecked())
                        continue;
                    result = level.getFee();
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Uses the same rule as getMemberAmount but returns the level object, which submitOrder needs
     * for the level number and fee.
     */
    private FeeLevel getSelectedMember()
    {
        FeeLevel result = null;
        RateConfig config = UserLevelManager.getInstance().getMemberConfig();
        ArrayList<FeeLevel> list = null;
        if (config == null)
            result = null;
        else if ((list = config.getLevels()) == null)
            result = null;
        else
        {
            FeeLevel level;
            for (int l = 0; l < list.size(); l++)
            {
                level = list.get(l);
                if (level.getLevel() == 1
                        ? commonMemberCheck != null && commonMemberCheck.isChecked()
                        : level.getLevel() == 2 && seniorMemberCheck != null && seniorMemberCheck.isChecked())
                {
                    result = level;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Pattern that validateInput checks each edited amount against.
     */
    Pattern amountPattern = Pattern.compile("");
    /**
     * Last accepted text in either amount field. validateInput writes it back when a new edit is
     * rejected.
     */
    String lastInput = null;

    /**
     * Watches the excluded amount. After each change it either clamps the amount to the total or
     * recomputes the best discount and coupon split, then posts the result for the full refresh.
     */
    private TextWatcher costWatcher = new TextWatcher()
    {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            validateInput(costInput, s);
            updateOutSymbolVisibility(s);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void afterTextChanged(Editable s)
        {
            double payMoney = parseAmount(totalInput);
            double discount = parseAmount(costInput);

            // The excluded amount may not exceed the total. With total 50, typing 60 replaces the
            // field with "50", which runs this watcher again, and shows a toast.
            if (discount > payMoney)
            {
                costInput.setText(totalInput.getText().toString());
                costInput.setSelection(totalInput.getText().toString().length());
                ToastUtils.showToast(context, getResources().getString(R.string.shanhui_outdiscountmoney));
            }
            else
            {
                ArrayList<ShanHui> availableShanHuiList = (ArrayList<ShanHui>) filterShanHui(payMoney, discount,
                        shanHuiList, false);
                selectedShanHui = null;
                if (payMoney != 0 && !ListUtils.isEmpty(availableShanHuiList))
                {
                    selectedShanHui = findBestShanHui(payMoney, discount, availableShanHuiList);
                }
                filterCoupons(selectedShanHui, movementCheck.isChecked());
                // The refresh is posted rather than called, so resultHandler runs it on the main
                // looper after the current text change returns.
                Message msg = resultHandler.obtainMessage();
                msg.obj = new ShanHuiSelection(selectedShanHui, availableShanHuiList);
                resultHandler.sendMessage(msg);
            }
        }
    }
    ;

    /**
     * Watches the total with the same steps as costWatcher. Here the clamp happens when the total
     * drops below the excluded amount, and the excluded field is then set equal to the total.
     */
    private TextWatcher totalWatcher = new TextWatcher()
    {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            validateInput(totalInput, s);
            updateSymbolVisibility(s);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void afterTextChanged(Editable s)
        {
            double payMoney = parseAmount(totalInput);
            double discount = parseAmount(costInput);
            if (payMoney < discount)
            {
                costInput.setText(totalInput.getText().toString());
                costInput.setSelection(totalInput.getText().toString().length());
                ToastUtils.showToast(context, getResources().getString(R.string.shanhui_outdiscountmoney));
            }
            else
            {
                ArrayList<ShanHui> availableShanHuiList = (ArrayList<ShanHui>) filterShanHui(payMoney, discount,
                        shanHuiList, false);
                selectedShanHui = null;
                if (payMoney != 0 && !ListUtils.isEmpty(availableShanHuiList))
                {
                    selectedShanHui = findBestShanHui(payMoney, discount, availableShanHuiList);
                }
                filterCoupons(selectedShanHui, movementCheck.isChecked());
                Message msg = resultHandler.obtainMessage();
                msg.obj = new ShanHuiSelection(selectedShanHui, availableShanHuiList);
                resultHandler.sendMessage(msg);
            }
        }
    }
    ;

    /**
     * Applies a posted ShanHuiSelection: stores the discount, runs a full refresh including
     * coupons, then redraws the discount list with the new selection.
     */
    private Handler resultHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            ShanHuiSelection obj = (ShanHuiSelection) msg.obj;
            selectedShanHui = obj.getSelected();
            refreshAmounts(true, true, balanceCheck.isChecked());
            renderShanHuiList(obj.getCandidates(), obj.getSelected());
            super.handleMessage(msg);
        }
    }
    ;

    /**
     * Holds the activity weakly. A balance response that arrives after the activity has been
     * collected is logged and dropped.
     */
    private static class BalanceCallback implements RequestCallback
    {
        private WeakReference<CheepParchasActivity> activityRef;

        private BalanceCallback(CheepParchasActivity activity)
        {
            activityRef = new WeakReference<CheepParchasActivity>(activity);
        }

        @Override
        public void onStart(int requestId)
        {
        }

        @Override
        public void onNetErro(int requestId)
        {
            LogHelper.logDebug(TAG, "BalanceRequestCallback onNetErro()");
        }

        @Override
        public void onDataParseErro(int requestId)
        {
            LogHelper.logDebug(TAG, "BalanceRequestCallback onDataParseErro()");
        }

        @Override
        public void onSuccesful(int requestId, final ResponseData<?> response)
        {
            LogHelper.logDebug(TAG, "BalanceRequestCallback onSuccesful()");
            CheepParchasActivity activity = activityRef.get();
            if (activity != null)
            {
                activity.setBalances((List<RechargeAllInfo.Banlace>) response.getData());
            }
        }
    }

    /**
     * Holds the activity weakly. When the movement list arrives, it stores it on the activity and
     * refreshes the movement and membership views.
     */
    private static class MovementCallback implements CustomerMovementManager.ShanhuiListCallback
    {
        WeakReference<CheepParchasActivity> activityRef;

        public MovementCallback(CheepParchasActivity activity)
        {
            activityRef = new WeakReference<CheepParchasActivity>(activity);
        }

        @Override
        public void onShanhuiListReceived(ArrayList<UserMoventData.GoodsMoventData> list)
        {
            CheepParchasActivity activity = activityRef.get();
            if (activity != null)
            {
                activity.movements = list;
                activity.onMovementListRefreshed();
            }
        }
    }
}
