/*
 * Runs a mobile top-up screen: a phone number (typed, restored from the last successful order, or
 * picked from contacts) is checked for 11 digits, and an HTTP lookup fetches its carrier details
 * and two option lists. The lists fill a two-page pager. Picking an option arrives as an EventBus
 * RechargeOrderBean and opens a payment dialog. Its outcome comes back through onActivityResult,
 * the password-listener callbacks or the payment EventBus events, and each success path ends in
 * submitRecharge, which posts the order. Network callbacks run off the main thread and report by
 * message code to messageHandler, which updates the views and the shared fields. orderId,
 * selectedRecharge, selectedTab, payAmount and CardManager's selected index carry state between
 * these steps.
 */
package com.mirilia.views.activity.recharge;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirilia.activity.R;
import com.mirilia.account.CardManager;
import com.mirilia.account.PasswordManager;
import com.mirilia.api.HttpClient2;
import com.mirilia.application.AppApplication;
import com.mirilia.callback.HttpCallback;
import com.mirilia.constant.ManifestConstant;
import com.mirilia.handler.ActivityWeakHandler;
import com.mirilia.handler.PayResultHandler;
import com.mirilia.handler.PaymentResultHandler;
import com.mirilia.holder.CardHolderBean;
import com.mirilia.holder.IdNameExtraBean;
import com.mirilia.holder.IdNameRemarkBean;
import com.mirilia.holder.RechargeOrderBean;
import com.mirilia.model.base.BaseRequestBean;
import com.mirilia.model.base.BaseResponseBean;
import com.mirilia.model.common.CommonDataBean;
import com.mirilia.model.pay.CardBean;
import com.mirilia.model.recharge.AddRechargeReqBean;
import com.mirilia.model.recharge.AddRechargeResBean;
import com.mirilia.model.recharge.AirtimeReqBean;
import com.mirilia.model.recharge.AirtimeResBean;
import com.mirilia.model.recharge.RechargeBean;
import com.mirilia.receiver.CardReceiver;
import com.mirilia.utils.KeyboardUtils;
import com.mirilia.utils.ThreadUtils;
import com.mirilia.utils.TimestampHolder;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.pay.PayRequests;
import com.mirilia.utils.text.SharedPrefs;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.activity.pay.credit.CreditCardForgetActivity;
import com.mirilia.views.activity.pay.payment.PayDialogActivity;
import com.mirilia.views.activity.pay.payment.SelectPaymentDialogActivity;
import com.mirilia.views.adapters.recharge.RechargePagerAdapter;
import com.mirilia.views.common.dialog.ConfirmDialog2;
import com.mirilia.views.common.dialog2.LoadingDialog2;
import com.mirilia.views.common.dialog2.LoadingDialog3;
import com.mirilia.views.common.toolbar.AppToolbar;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.webservice.home.PasswordService;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registers itself with PasswordManager as a listener, so password verification results come back
 * through onPwdVerifiedSucc, onPwdVerifiedFailed and onError.
 */
public class MobileReChargeActivity extends MangerActivity implements PasswordManager.PasswordListener {

    private ImageView errorIcon;
    private AppToolbar toolbar;
    private EditText phoneInput;
    private TextView phoneDetailText;
    private TextView feeText;
    private TextView flowText;
    private LinearLayout feeLayout;
    private LinearLayout flowLayout;
    private View feeLine;
    private View flowLine;
    private ImageView contactButton;
    private ViewPager viewPager;
    /**
     * Created lazily by getTopUpDialog. After a successful order, the handler sends it the
     * server's order id just before the activity finishes.
     */
    private PaymentResultHandler topUpDialog;

    /**
     * Display name from the last contact picked in onActivityResult. The text watcher and the
     * lookup handler put it in front of the carrier details in phoneDetailText.
     */
    private String contactName;
    private String remark;
    /**
     * Set only by onCardEvent. submitRecharge takes the customer id from CardManager's default
     * card rather than from this field.
     */
    private CardBean selectedCard;

    /**
     * Set by the handler from a successful lookup and read later by submitRecharge; it holds the
     * last successful lookup, whatever number that was for.
     */
    private BaseResponseBean<AirtimeResBean> airtimeResponse;
    /**
     * Written on the network callback thread before message 5 is posted, so the handler can read
     * the server's order id from it.
     */
    private BaseResponseBean<AddRechargeResBean> addRechargeResponse;
    /**
     * The option the user picked in onRechargeEvent. submitRecharge and the payment calls read its
     * act_price.
     */
    private RechargeBean selectedRecharge;
    /**
     * The number saved after the last successful order for this uid. It becomes empty rather than
     * null when nothing was saved.
     */
    private String savedPhone;
    /**
     * Passed to the external payment requests and sent as order_id in submitRecharge, so both
     * steps of one purchase share it.
     */
    private String orderId;
    /**
     * cardArea and cardName come from the last successful lookup. onRechargeEvent needs both
     * non-empty before it opens payment, and cardName also picks the numeric type for the
     * PAY_TYPE_WECHAT request.
     */
    private String cardArea;
    private String cardName;
    private int uid;
    /**
     * Parsed from the picked option's act_price and passed to each payment dialog. For example,
     * "30" becomes 30.0.
     */
    private double payAmount;

    /**
     * loadingDialog covers the number lookup. payDialog covers the payment and order steps;
     * message 123123 shows it and 12312 hides it.
     */
    private LoadingDialog2 loadingDialog;
    private LoadingDialog3 payDialog;

    private List<String> tabTitles;
    private List<List<RechargeBean>> rechargeLists;
    private RechargePagerAdapter pagerAdapter;

    /**
     * Created on first use and then switched between PAY_TYPE_WECHAT and PAY_TYPE_ALIPAY by
     * setPayType, so one instance serves both flows.
     */
    private PayResultHandler paymentHelper;
    private CardReceiver cardReceiver;
    private View networkErrorView;

    private final int rechargeRequestCode = 152;
    /**
     * These two hold the values the handler uses for hiding (12312) and showing (123123)
     * payDialog. The code posts the literals instead.
     */
    private final int msgHidePayDialog = 12312;
    private final int msgShowPayDialog = 123123;
    private final int pwdVerifyFlag = 1;

    /**
     * rateCode stays "CNY" and goes to every payment dialog. currencySymbol is replaced by the
     * picked option's currency in onRechargeEvent.
     */
    private String rateCode = "CNY";
    private String currencySymbol = "￥";
    /**
     * 0 means the first pager list (the mobiles list) and anything else the second (the flows
     * list). It chooses the order type, the goods fields and the payment type number. Only
     * onRechargeEvent sets it, not page swipes.
     */
    private int selectedTab = 0;

    /**
     * Same value as the literal request code 2 that PayDialogActivity is started with and that
     * onActivityResult handles.
     */
    private final int payDialogRequestCode = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_mobile_top_up);

        // uid has to be read before the saved number because the preferences key is
        // "RechargeMobilePhoneNumber" plus the uid.
        uid = AppApplication.getInstance(getApplicationContext()).getAddressBookDoc().getCurrentUid();
        savedPhone = SharedPrefs.getString2(this, "RechargeMobilePhoneNumber" + uid);
        // Registration here is paired with the unregister calls in onDestroy. Without them,
        // EventBus and PasswordManager would keep delivering to a destroyed activity.
        EventBus.getDefault().register(this);
        PasswordManager.getInstance().addListener(this);

        // card receiver
        IntentFilter cardFilter = new IntentFilter();
        cardFilter.addAction("com.mirilia.card");
        cardReceiver = new CardReceiver();
        // Because a permission is given, the receiver only gets "com.mirilia.card" broadcasts from
        // senders that hold ManifestConstant.PERMISSION_INNER_BROADCAST.
        registerReceiver(cardReceiver, cardFilter, ManifestConstant.PERMISSION_INNER_BROADCAST, null);

        // initViews fills the phone field before initListeners attaches the text watcher, so
        // restoring the saved number starts no lookup. The explicit queryAirtime call is the only
        // one at startup.
        initViews();
        initListeners();
        initPager();
        queryAirtime(savedPhone);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An order id is issued only when none exists yet, so a payment that returns here keeps
        // its id. onActivityResult runs before onResume, so payment steps started there still use
        // the id from before this resume.
        if (TextUtils.isEmpty(orderId)) {
            orderId = createOrderId();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters early while finishing and clears the field, so the null check in onDestroy
        // skips a second unregisterReceiver call.
        if (isFinishing()) {
            unregisterReceiver(cardReceiver);
            cardReceiver = null;
        }
    }

    private void initViews() {
        errorIcon = (ImageView) findViewById(R.id.iv_public_network_error_icon);
        // Plays the network-error GIF resource in errorIcon through Glide, with source-level disk
        // caching.
        Glide.with(this).load(Integer.valueOf(R.drawable.network_error_gif)).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(errorIcon);
        toolbar = (AppToolbar) findViewById(R.id.toolbar_activity_recharge_mobile);
        phoneInput = (EditText) findViewById(R.id.edit_activity_recharge_mobile_phone_number);
        phoneDetailText = (TextView) findViewById(R.id.tv_activity_recharge_mobile_phone_number_detail);
        feeText = (TextView) findViewById(R.id.tv_activity_recharge_mobile_fee);
        flowText = (TextView) findViewById(R.id.tv_activity_recharge_mobile_flow);
        feeLayout = (LinearLayout) findViewById(R.id.layout_activity_recharge_mobile_fee);
        flowLayout = (LinearLayout) findViewById(R.id.layout_activity_recharge_mobile_flow);
        feeLine = findViewById(R.id.v_activity_recharge_mobile_fee_line);
        flowLine = findViewById(R.id.v_activity_recharge_mobile_flow_line);
        contactButton = (ImageView) findViewById(R.id.iv_activity_recharge_mobile_head);
        viewPager = (ViewPager) findViewById(R.id.vp_activity_recharge_mobile);
        networkErrorView = findViewById(R.id.ic_gold_ay_convert_network_error);

        /**
         * 进度
         */
        loadingDialog = new LoadingDialog2(this);

        /**
         * provide a loading dialog when click pay button, loading dialog will be closed when pay success or fail
         */
        payDialog = new LoadingDialog3(this);

        if (!TextUtils.isEmpty(savedPhone)) {
            phoneInput.setText(savedPhone);
            // Puts the cursor after the restored number. For an 11-character number the selection
            // is 11.
            phoneInput.setSelection(savedPhone.length());
        } else {
            savedPhone = "";
        }
    }

    private void initListeners() {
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

        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                // Empty input or anything other than exactly 11 digits only updates the detail
                // line with the contact name, or clears it, and makes no request.
                if (TextUtils.isEmpty(str) || !isValidPhone(str)) {
                    if (!TextUtils.isEmpty(contactName)) {
                        phoneDetailText.setText(contactName + "");
                    } else {
                        phoneDetailText.setText("");
                    }
                    return;
                }
                // Each change that results in a valid number hides the keyboard and starts a new
                // lookup. Setting the text from a contact pick takes this path too.
                KeyboardUtils.hideKeyboard(phoneInput, MobileReChargeActivity.this);
                queryAirtime(s.toString());
            }
        });

        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent contact = new Intent();
                contact.setAction(Intent.ACTION_PICK);
                contact.addCategory(Intent.CATEGORY_DEFAULT);
                contact.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                // Request code 48 is handled in onActivityResult, which reads the picked row's
                // name and number.
                startActivityForResult(contact, 48);
            }
        });

        feeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both tabs only move the pager. onPageSelected then restyles the tab headers.
                viewPager.setCurrentItem(0);
            }
        });

        flowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Page 0 marks the fee tab; any other page marks the flow tab. It swaps the
                // underline drawables and turns fake bold on one label and off the other, then
                // invalidates the labels so the text redraws.
                if (i == 0) {
                    feeLine.setBackground(getResources().getDrawable(R.drawable.sp_recharge_tab_bg_select));
                    flowLine.setBackground(getResources().getDrawable(R.drawable.sp_recharge_tab_bg_unselect));
                    feeText.getPaint().setFakeBoldText(true);
                    feeText.invalidate();
                    flowText.getPaint().setFakeBoldText(false);
                    flowText.invalidate();
                } else {
                    flowLine.setBackground(getResources().getDrawable(R.drawable.sp_recharge_tab_bg_select));
                    feeLine.setBackground(getResources().getDrawable(R.drawable.sp_recharge_tab_bg_unselect));
                    feeText.getPaint().setFakeBoldText(false);
                    feeText.invalidate();
                    flowText.getPaint().setFakeBoldText(true);
                    flowText.invalidate();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    private void initPager() {
        // The titles "1" and "2" line up with the two lists the handler adds: mobiles at index 0
        // and flows at index 1.
        tabTitles = new ArrayList<>();
        tabTitles.add("1");
        tabTitles.add("2");
        rechargeLists = new ArrayList<>();
        // The adapter gets this same list object. The handler later clears and refills it, then
        // calls notifyDataSetChanged.
        pagerAdapter = new RechargePagerAdapter(this, rechargeLists, tabTitles);
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Requires exactly 11 digits and nothing else. "13800138000" matches. "138-0013-8000" and a
     * 12-digit number do not. The regex is a constant, so the declared exception is not raised in
     * practice.
     */
    public static boolean isValidPhone(String phone) throws PatternSyntaxException {
        String regExp = "^\\d{11}$";
        return Pattern.matches(regExp, phone);
    }

    private void queryAirtime(final String phone) {
        loadingDialog.show();
        final BaseRequestBean<AirtimeReqBean> request = new BaseRequestBean<>();
        String[] orders = {"AIRTIMELIST"};
        request.setCommandOrder(orders);
        // commandNum mirrors the order array's length, which is 1 here.
        request.setCommandNum(request.getCommandOrder().length);
        request.setCommand(new AirtimeReqBean());
        // AirTimeList is an inner class, so it is built on the command object. That is why
        // setCommand must come first.
        AirtimeReqBean.AirTimeList airTimeListMobile = request.getCommand().new AirTimeList();
        airTimeListMobile.setPhone(phone);
        request.getCommand().setAIRTIMELIST(airTimeListMobile);
        Gson gson = new Gson();
        // The request is serialized on the calling thread, and only the post runs on a background
        // thread.
        final String subData = gson.toJson(request);
        ThreadUtils.runOnBackground(new Runnable() {
            @Override
            public void run() {
                HttpClient2.post(MobileReChargeActivity.this, DomainCache.getActiveDomain().getApiUrl().toString(),
                        subData, new HttpCallback() {
                            @Override
                            public void onSuccess(String response) {
                                try {
                                    Type returnType = new TypeToken<BaseResponseBean<AirtimeResBean>>() {
                                    }.getType();
                                    BaseResponseBean<AirtimeResBean> reply = new Gson().fromJson(response, returnType);
                                    // A positive server time updates TimestampHolder. A zero or
                                    // negative value leaves it unchanged.
                                    if (reply.getUnixTime() > 0) {
                                        TimestampHolder.setTimestamp(reply.getUnixTime());
                                    }
                                    // A result other than 1 posts 0. So does any parse error or
                                    // missing nested field, caught below. The reply travels with
                                    // message 1 and the handler stores it in the field.
                                    if (reply.getCommand().getAIRTIMELIST().getResult() == 1) {
                                        messageHandler.sendMessage(messageHandler.obtainMessage(1, reply));
                                    } else {
                                        messageHandler.sendEmptyMessage(0);
                                    }
                                } catch (Exception e) {
                                    messageHandler.sendEmptyMessage(0);
                                }
                            }

                            @Override
                            public void onStart2() {
                                // Start and network failure both post 0, which dismisses the
                                // loading and pay dialogs.
                                messageHandler.sendEmptyMessage(0);
                            }

                            @Override
                            public void onFailure2(Request request, IOException e) {
                                messageHandler.sendEmptyMessage(0);
                            }
                        });
            }
        });
    }

    private String createOrderId() {
        // Concatenates the uid and the current milliseconds with no separator. uid 42 at time
        // 123456 gives "42123456".
        return uid + "" + System.currentTimeMillis();
    }

    private void submitRecharge(RechargeBean rechargeBean) {
        // Shows payDialog, which stays up until the handler gets 0, 5, 6 or 12312.
        messageHandler.sendEmptyMessage(123123);
        final BaseRequestBean<AddRechargeReqBean> request = new BaseRequestBean<>();
        String[] orders = {"ADDRECHARGECOUPON"};
        request.setCommandOrder(orders);
        request.setCommandNum(request.getCommandOrder().length);
        request.setCommand(new AddRechargeReqBean());
        AddRechargeReqBean.AddRecharge addRecharge = request.getCommand().new AddRecharge();
        // Both prices come from strings and are sent back as double strings, so "30" goes out as
        // "30.0". A non-numeric price throws here, on the main thread, before any request is
        // built.
        double actPrice = Double.parseDouble(rechargeBean.getAct_price());
        double salePrice = Double.parseDouble(rechargeBean.getSale_price());
        // A temporary evidence, if present, is preferred. Otherwise the fixed evidence stored for
        // this uid is loaded.
        if (TextUtils.isEmpty(PasswordService.getTemporaryEvidence())) {
            addRecharge.setPay_evidence_type("fixed");
            addRecharge.setPay_evidence(PasswordService.loadFixedEvidence(this, uid + ""));
        } else {
            addRecharge.setPay_evidence_type("temporary");
            addRecharge.setPay_evidence(PasswordService.getTemporaryEvidence());
        }
        // CardManager's selected index picks pay_way. 1 charges the card amount and attaches the
        // default card's customer id when it has one. 4 puts the whole price in balance_price. 2
        // and 5 send both amounts as "0". Any other index sets none of these three fields.
        int selectedIndex = CardManager.getInstance().getSelectedIndex();
        if (selectedIndex == 1) {
            addRecharge.setPay_way("UnionPay");
            CardBean card = CardManager.getInstance().getDefaultCard(this, uid + "");
            if (card != null && !StringUtils.isEmpty((CharSequence) card.getCustomerId())) {
                addRecharge.setCustomer_id(card.getCustomerId());
            }
            addRecharge.setBalance_price("0");
            addRecharge.setPay_money(actPrice + "");
        } else if (selectedIndex == 4) {
            addRecharge.setPay_way("Wallet");
            addRecharge.setBalance_price(actPrice + "");
            addRecharge.setPay_money("0");
        } else if (selectedIndex == 2) {
            addRecharge.setPay_way("Alipay");
            addRecharge.setBalance_price("0");
            addRecharge.setPay_money("0");
        } else if (selectedIndex == 5) {
            addRecharge.setPay_way("Winxin");
            addRecharge.setBalance_price("0");
            addRecharge.setPay_money("0");
        }
        addRecharge.setAct_price(actPrice + "");
        addRecharge.setSale_price(salePrice + "");
        addRecharge.setPhone_num(phoneInput.getText().toString());
        addRecharge.setUid(uid + "");
        addRecharge.setOrder_id(orderId);
        addRecharge.setRatecode("CNY");
        addRecharge.setCardnum(rechargeBean.getCardnum());
        // Business and goods ids come from airtimeResponse, the last successful lookup. That
        // lookup must have succeeded before an order is submitted, or these reads fail.
        addRecharge.setBusiness_id(airtimeResponse.getCommand().getAIRTIMELIST().getBusiness_id());
        addRecharge.setCurrency_symbols(rechargeBean.getCurrency());
        // Tab 0 sends type "1" with the mobiles goods, and any other tab sends type "2" with the
        // flows goods.
        if (selectedTab == 0) {
            addRecharge.setType("1");
            addRecharge.setGoods_id(airtimeResponse.getCommand().getAIRTIMELIST().getMobiles_id());
            addRecharge.setGoods_name(airtimeResponse.getCommand().getAIRTIMELIST().getMobiles_name());
        } else {
            addRecharge.setType("2");
            addRecharge.setGoods_id(airtimeResponse.getCommand().getAIRTIMELIST().getFlows_id());
            addRecharge.setGoods_name(airtimeResponse.getCommand().getAIRTIMELIST().getFlows_name());
        }
        request.getCommand().setADDRECHARGECOUPON(addRecharge);
        Gson gson = new Gson();
        final String subData = gson.toJson(request);
        ThreadUtils.runOnBackground(new Runnable() {
            @Override
            public void run() {
                HttpClient2.post(MobileReChargeActivity.this, DomainCache.getActiveDomain().getApiUrl().toString(),
                        subData, new HttpCallback() {
                            @Override
                            public void onSuccess(String response) {
                                try {
                                    Type returnType = new TypeToken<BaseResponseBean<AddRechargeResBean>>() {
                                    }.getType();
                                    addRechargeResponse = new Gson().fromJson(response, returnType);
                                    if (addRechargeResponse.getUnixTime() > 0) {
                                        TimestampHolder.setTimestamp(addRechargeResponse.getUnixTime());
                                    }
                                    // On result 1 the handler gets 5 and the entered number is
                                    // saved for this uid, which onCreate restores next time. Any
                                    // other result or parse error posts 6.
                                    if (addRechargeResponse.getCommand().getADDRECHARGECOUPON().getResult() == 1) {
                                        messageHandler.sendEmptyMessage(5);
                                        SharedPrefs.putString(MobileReChargeActivity.this, "RechargeMobilePhoneNumber" + uid, phoneInput.getText().toString());
                                    } else {
                                        messageHandler.sendEmptyMessage(6);
                                    }
                                } catch (Exception e) {
                                    messageHandler.sendEmptyMessage(6);
                                }
                            }

                            @Override
                            public void onStart2() {
                                messageHandler.sendEmptyMessage(0);
                            }

                            @Override
                            public void onFailure2(Request request, IOException e) {
                                messageHandler.sendEmptyMessage(0);
                            }
                        });
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for all three request codes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2:
                    if (data != null) {
                        // The pay dialog asked to switch method. The toWechatPay flag skips the
                        // picker by calling this method again with request 584 and paytype 5.
                        // Otherwise SelectPaymentDialogActivity is opened for request 584.
                        if (data.getBooleanExtra("to_select_pay_type", false)) {
                            // to select other payment type
                            if (data.getBooleanExtra("toWechatPay", false)) {
                                Intent intent = new Intent();
                                intent.putExtra("paytype", 5);
                                onActivityResult(584, RESULT_OK, intent);
                            } else {
                                SelectPaymentDialogActivity.startPayment(this, 584, currencySymbol, rateCode, payAmount,
                                        false, new int[]{}, false,
                                        CardManager.getInstance().getDefaultCard(this, "" + uid), "temporary");
                            }
                            return;
                        } else {
                            // A newly added card skips the password step and goes straight to
                            // onPwdVerifiedSucc. Which path runs then depends on CardManager's
                            // selected index.
                            CardBean cardBean = (CardBean) data.getSerializableExtra("newCardAdded");
                            if (cardBean != null) {
                                messageHandler.sendEmptyMessage(123123);
                                onPwdVerifiedSucc(null);
                                return;
                            }
                        }

                        String password = data.getStringExtra("pwd");
                        if (!TextUtils.isEmpty(password)) {
                            messageHandler.sendEmptyMessage(123123);
                            // Hands the entered password to PasswordManager, this activity being
                            // one of its listeners, and shows payDialog while it runs.
                            PasswordManager.getInstance().setPassword(password, "pay", "temporary", 1);
                        }
                    }
                    break;
                case 48:
                    if (data != null) {
                        Uri uri = data.getData();
                        String phoneNum = null;
                        //创建ContentResolver对象
                        ContentResolver contentResolver = getContentResolver();
                        Cursor cursor = null;
                        if (uri != null) {
                            // Asks only for the display name and number columns of the picked row.
                            cursor = contentResolver.query(uri, new String[]{
                                    ContactsContract.Contacts.DISPLAY_NAME,
                                    ContactsContract.CommonDataKinds.Phone.NUMBER
                            }, null, null, null);
                        }
                        if (cursor != null) {
                            //将光标移动到下一开始获取电话号码
                            while (cursor.moveToNext()) {
                                contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                                phoneNum = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            }
                            cursor.close();
                        }
                        if (phoneNum != null) {
                            // Dashes become spaces and then all spaces are removed. For example,
                            // "138-0013 8000" becomes "13800138000", which passes isValidPhone.
                            phoneNum = phoneNum.replaceAll("-", " ").replaceAll(" ", "");
                        }
                        // Setting the text fires the text watcher, so a valid picked number starts
                        // a lookup. contactName is already set so the watcher can show it. A null
                        // number clears the field.
                        phoneInput.setText(phoneNum);
                        if (!TextUtils.isEmpty(contactName)) {
                            phoneDetailText.setText(contactName + "");
                        } else {
                            phoneDetailText.setText("");
                        }
                    }
                    break;
                case 584: {
                    // The chosen method number is also stored as CardManager's selected index,
                    // which submitRecharge later reads for pay_way. A missing extra defaults to 1.
                    final int payType = data.getIntExtra("paytype", 1);
                    CardManager.getInstance().setSelectedIndex(payType);
                    if (payType == 5) {
                        // wechat
                        if (paymentHelper == null) {
                            paymentHelper = new PayResultHandler(this, PayResultHandler.PAY_TYPE_WECHAT);
                        } else {
                            paymentHelper.setPayType(PayResultHandler.PAY_TYPE_WECHAT);
                        }
                        // The type number depends on which substring cardName contains and on the
                        // tab: tab 0 gives 1, 5 or 7, and other tabs give 2, 6 or 8. Without a
                        // match it stays 1. A cardName with the second substring on tab 1 gives 6.
                        int type = 1;
                        if (!TextUtils.isEmpty(cardName)) {
                            if (cardName.indexOf("移动") != -1) {
                                type = selectedTab == 0 ? 1 : 2;
                            } else if (cardName.indexOf("联通") != -1) {
                                type = selectedTab == 0 ? 5 : 6;
                            } else if (cardName.indexOf("电信") != -1) {
                                type = selectedTab == 0 ? 7 : 8;
                            }
                        }
                        PayRequests.wechatPay(this, paymentHelper, orderId, selectedRecharge.getAct_price(),
                                "Demoshop-test", type);
                        return;
                    }
                    if (payType == 2) {
                        // alipay
                        if (paymentHelper == null) {
                            paymentHelper = new PayResultHandler(this, PayResultHandler.PAY_TYPE_ALIPAY);
                        } else {
                            paymentHelper.setPayType(PayResultHandler.PAY_TYPE_ALIPAY);
                        }
                        PayRequests.aliPay(this, paymentHelper, orderId, selectedRecharge.getAct_price(), "test");
                        return;
                    } else {
                        // card
                        int uid = AppApplication.getInstance(this).getAddressBookDoc().getCurrentUid();
                        // Starts the pay dialog with request code 2 again, so its result comes
                        // back through the case-2 branch above.
                        PayDialogActivity.startPayDialogWithCard(this, 2, currencySymbol, rateCode,
                                payAmount, payType, CardManager.getInstance().getDefaultCard(this, uid + ""));
                    }
                }
                break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Both dialogs are dismissed whenever the activity stops, including when it goes to the
        // background during an external payment.
        payDialog.dismiss();
        loadingDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        PasswordManager.getInstance().removeListener(this);
        if (cardReceiver != null) {
            unregisterReceiver(cardReceiver);
            cardReceiver = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRechargeEvent(RechargeOrderBean rechargeOrderBean) {
        // A non-empty entry is tested with the same 11-digit rule as isValidPhone and gets the
        // format tip. An empty entry gets the other tip and does not match.
        String phoneNum = phoneInput.getText().toString();
        boolean matches;
        String tip;
        if (!TextUtils.isEmpty(phoneNum)) {
            String regExp = "^\\d{11}$";
            matches = Pattern.matches(regExp, phoneNum);
            tip = "输入格式有误";
        } else {
            tip = "请输入手机号码";
            matches = false;
        }
        // carrier info not loaded yet: query it first
        if (TextUtils.isEmpty(cardArea) || TextUtils.isEmpty(cardName)) {
            if (matches) {
                queryAirtime(phoneNum);
                return;
            }
            matches = false;
        }
        if (!matches) {
            ToastUtils.showToast(this, tip);
            return;
        }
        // Id 0 selects the first list and id 1 the second. Any other id leaves selectedTab,
        // selectedRecharge and currencySymbol as they were.
        if (rechargeOrderBean.getId() == 0) {
            selectedTab = 0;
            selectedRecharge = rechargeOrderBean.getRecharge();
            currencySymbol = rechargeOrderBean.getRecharge().getCurrency();
        } else if (rechargeOrderBean.getId() == 1) {
            selectedTab = 1;
            selectedRecharge = rechargeOrderBean.getRecharge();
            currencySymbol = rechargeOrderBean.getRecharge().getCurrency();
        }

        // Each picked option starts a new order, so an earlier unfinished payment's id is not
        // reused.
        orderId = createOrderId();
        payAmount = Double.parseDouble(selectedRecharge.getAct_price());
        // Creates the top-up result handler now, before payment starts, so message 5 has it ready.
        getTopUpDialog();
        // Opens the pay dialog with request code 2 and method 4, and the amount parsed just above.
        PayDialogActivity.startPayDialogWithFlags(this, 2,
                currencySymbol, rateCode, payAmount, 4,
                null, false, false);
    }

    private PaymentResultHandler getTopUpDialog() {
        if (topUpDialog == null) {
            topUpDialog = new PaymentResultHandler(this, "topup");
        }
        return topUpDialog;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAliEvent(IdNameRemarkBean idNameRemarkBean) {
        // 9000 submits the order. 1 gives the received name to PayRequests.attachHandler together
        // with paymentHelper. 0, -5 and 6001 dismiss both dialogs and show different toasts. Other
        // ids do nothing.
        switch (idNameRemarkBean.getId()) {
            case 9000:
                submitRecharge(selectedRecharge);
                ToastUtils.showToast(this, "success");
                break;
            case 1:
                PayRequests.attachHandler(this, paymentHelper, idNameRemarkBean.getName());
                break;
            case 0:
                loadingDialog.dismiss();
                payDialog.dismiss();
                ToastUtils.showToast(this, "system error");
                break;
            case -5:
                loadingDialog.dismiss();
                payDialog.dismiss();
                ToastUtils.showToast(this, "error");
                break;
            case 6001:
                loadingDialog.dismiss();
                payDialog.dismiss();
                ToastUtils.showToast(this, "cancel");
                break;
        }
    }

    /**
     * 收到微信返回
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWechartEvent(IdNameExtraBean idNameExtraBean) {

        // -2 and -1 dismiss both dialogs and show a retry tip plus the code and message. 0
        // dismisses them with a retry tip. 1 passes the extra, cast to CommonDataBean, to
        // PayRequests. 10 submits the order. 123 shows the event's name. Any other code only shows
        // the code and message, and the dialogs stay up.
        switch (idNameExtraBean.getId()) {
            case -2:
                loadingDialog.dismiss();
                payDialog.dismiss();
                //支付取消:用户取消支付
                ToastUtils.showToast(this, "支付取消,请重新支付");
                ToastUtils.showToast(this, ("errCode::" + idNameExtraBean.getId() + " Msg::" + idNameExtraBean.getName()));
                break;
            case -1:
                loadingDialog.dismiss();
                payDialog.dismiss();
                ToastUtils.showToast(this, "支付失败,请重新支付");
                ToastUtils.showToast(this, ("errCode::" + idNameExtraBean.getId() + " Msg::" + idNameExtraBean.getName()));
                break;
            case 0:
                loadingDialog.dismiss();
                payDialog.dismiss();
                ToastUtils.showToast(this, "支付失败,请重新支付");
                break;
            case 1:
                PayRequests.handleCommonData(this, (CommonDataBean) idNameExtraBean.getExtra());
                break;
            case 10:
                //支付成功
                submitRecharge(selectedRecharge);
                ToastUtils.showToast(this, ("errCode::" + idNameExtraBean.getId() + " Msg::" + idNameExtraBean.getName()));
                break;
            case 123:
                loadingDialog.dismiss();
                payDialog.dismiss();
                ToastUtils.showToast(this, idNameExtraBean.getName());
                break;
            default:
                ToastUtils.showToast(this, ("errCode::" + idNameExtraBean.getId() + " Msg::" + idNameExtraBean.getName()));
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCardEvent(CardHolderBean cardHolderBean) {
        if (cardHolderBean.getCard() != null) {
            // Stores the card, shows payDialog and sets the selected index to 1, so
            // onPwdVerifiedSucc takes its default branch and submitRecharge sends the card
            // pay_way.
            selectedCard = cardHolderBean.getCard();
            messageHandler.sendEmptyMessage(123123);
            CardManager.getInstance().setSelectedIndex(1);
            onPwdVerifiedSucc(null);
        }
    }

    private ActivityWeakHandler messageHandler = new ActivityWeakHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 0 hides both dialogs. 1 applies a lookup reply. 12312 and 123123 hide and show
            // payDialog. 5 hands off a successful order. 6 reports a failed order.
            switch (msg.what) {
                case 0:
                    loadingDialog.dismiss();
                    payDialog.dismiss();
                    break;
                case 1:
                    loadingDialog.dismiss();
                    // The lookup reply travels in msg.obj and is kept here for submitRecharge.
                    airtimeResponse = (BaseResponseBean<AirtimeResBean>) msg.obj;
                    cardArea = airtimeResponse.getCommand().getAIRTIMELIST().getCardarea();
                    cardName = airtimeResponse.getCommand().getAIRTIMELIST().getCardname();
                    // Without both carrier details the detail line is cleared, even if a contact
                    // name is known.
                    if (TextUtils.isEmpty(cardArea) || TextUtils.isEmpty(cardName)) {
                        phoneDetailText.setText("");
                    } else {
                        if (!TextUtils.isEmpty(contactName)) {
                            phoneDetailText.setText(contactName + "(" + cardArea + " " + cardName + ")");
                        } else {
                            phoneDetailText.setText("(" + cardArea + " " + cardName + ")");
                        }
                    }
                    // Refills the shared list in the order the pager expects: mobiles for page 0,
                    // flows for page 1.
                    rechargeLists.clear();
                    rechargeLists.add(airtimeResponse.getCommand().getAIRTIMELIST().getData().getMobiles());
                    rechargeLists.add(airtimeResponse.getCommand().getAIRTIMELIST().getData().getFlows());
                    pagerAdapter.notifyDataSetChanged();
                    break;
                case 12312:
                    payDialog.dismiss();
                    break;
                case 123123:
                    payDialog.show();
                    break;
                case 5:
                    payDialog.dismiss();
                    loadingDialog.dismiss();
                    PaymentResultHandler dialog = getTopUpDialog();
                    Message message = dialog.obtainMessage();
                    message.what = 1;
                    // Passes the server's order id to the top-up handler as message 1, then
                    // finishes this screen.
                    message.obj = addRechargeResponse.getCommand().getADDRECHARGECOUPON().getOrder_id();
                    dialog.sendMessage(message);
                    finish();
                    break;
                case 6:
                    payDialog.dismiss();
                    loadingDialog.dismiss();
                    ToastUtils.showToast(MobileReChargeActivity.this, "充值失败");
                    break;
            }
        }
    };

    @Override
    public void onError(String msg) {
        // Both failure callbacks only hide payDialog. The failed-verification one also shows the
        // remaining-tries dialog.
        messageHandler.sendEmptyMessage(12312);
    }

    @Override
    public void onPwdVerifiedFailed(PasswordService.PayEvidenceResult result) {
        messageHandler.sendEmptyMessage(12312);
        showPasswordError(result.errorNum);
    }

    @Override
    public void onPwdVerifiedSucc(PasswordService.PayEvidenceResult result) {
        int selectedIndex = CardManager.getInstance().getSelectedIndex();
        // Index 2 starts the PAY_TYPE_ALIPAY request with the current order id. Index 5 does
        // nothing here. Every other index submits the order directly.
        switch (selectedIndex) {
            case 2: {
                // alipay
                if (paymentHelper == null) {
                    paymentHelper = new PayResultHandler(this, PayResultHandler.PAY_TYPE_ALIPAY);
                } else {
                    paymentHelper.setPayType(PayResultHandler.PAY_TYPE_ALIPAY);
                }
                PayRequests.aliPay(this, paymentHelper, orderId, selectedRecharge.getAct_price(), "test");
            }
            break;
            case 5:
                break;
            default: {
                submitRecharge(selectedRecharge);
            }
            break;
        }
    }

    private void showPasswordError(int errorNum) {
        // Five wrong tries are allowed. errorNum 3 leaves 2 and builds the try-again dialog.
        // errorNum 5 or more leaves 0 or less and builds the dialog whose close button finishes
        // the activity.
        int left = 5 - errorNum;
        if (left > 0) {
            String message = String.format(getString(R.string.wrong_payment_password_1), Integer.valueOf(left));
            final ConfirmDialog2 errorDialog = new ConfirmDialog2(MobileReChargeActivity.this,
                    "", message, false, true);
            // try again
            errorDialog.setCancelButton(getString(R.string.try_again), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    errorDialog.dismiss();
                    // Trying again reopens the pay dialog with the same request code, amount and
                    // method 4 as onRechargeEvent.
                    PayDialogActivity.startPayDialogWithFlags(MobileReChargeActivity.this,
                            2, currencySymbol, rateCode, payAmount,
                            4, null, false, false);
                }
            });

            // forget password
            errorDialog.setOkButton(getString(R.string.forget_payment_password), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    errorDialog.dismiss();
                    Intent intent = new Intent(MobileReChargeActivity.this, CreditCardForgetActivity.class);
                    Bundle extras = new Bundle();
                    // from
                    intent.putExtra(CreditCardForgetActivity.KEY_INTENT_FROM, CreditCardForgetActivity.GG_CHECK);
                    intent.putExtras(extras);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
                }
            });
            // Back presses and outside touches cannot close the try-again dialog, so one of its
            // two buttons has to be used.
            errorDialog.setCancelable(false);
            errorDialog.setCanceledOnTouchOutside(false);
        } else {
            final String message = getString(R.string.wrong_payment_password_2);
            final ConfirmDialog2 errorDialog = new ConfirmDialog2(MobileReChargeActivity.this,
                    "", message, false, true);
            errorDialog.setCancelButton(getString(R.string.close), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    errorDialog.dismiss();
                    finish();
                }
            });

            // forget password
            errorDialog.setOkButton(getString(R.string.forget_payment_password), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    errorDialog.dismiss();
                    Intent intent = new Intent(MobileReChargeActivity.this, CreditCardForgetActivity.class);
                    Bundle extras = new Bundle();
                    // from
                    intent.putExtra(CreditCardForgetActivity.KEY_INTENT_FROM, CreditCardForgetActivity.GG_CHECK);
                    intent.putExtras(extras);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
                }
            });
            // The final dialog is made non-dismissable through ConfirmDialog2's own setter, so the
            // user has to close the screen or go to password recovery.
            errorDialog.setDismissable(false, false);
        }
    }

}
