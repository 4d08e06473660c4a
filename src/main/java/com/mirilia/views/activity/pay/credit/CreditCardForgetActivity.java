/*
 * Adds a payment card in one of two modes, picked by the stored "Module" preference: "1" shows a
 * native form (card, expiry, CVC, names, email and billing address), and any other value loads a
 * card-binding page in a WebView. In the native form, text watchers on the fields call
 * updateSubmitState, which enables the submit button once every required field holds text.
 * Submitting checks the form locally, then on a worker thread encodes the card and posts it to a
 * token endpoint. The web page instead returns the card through a JavaScript bridge. Both paths
 * build a CardBean and pass it, with a token, to openPayPwdPage. Three Handlers move worker-thread
 * and WebView results onto the main thread: toast messages, page-load state, and zone and address
 * replies.
 */
package com.mirilia.views.activity.pay.credit;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.mirilia.api.HttpClient2;
import com.mirilia.application.AppApplication;
import com.mirilia.callback.HttpCallback;
import com.mirilia.paylater.adapter.ZoneAdapter;
import com.mirilia.model.BillingAddressBean;
import com.mirilia.model.StringPair;
import com.mirilia.model.mall.GoodsAddrBean;
import com.mirilia.model.pay.CardBean;
import com.mirilia.model.stripe.StripeTokenReqBean;
import com.mirilia.model.stripe.StripeTokenResBean;
import com.mirilia.model.stripe.StripeUtil;
import com.mirilia.utils.AnalyticsLogger;
import com.mirilia.utils.BrowseHistoryRecorder;
import com.mirilia.utils.ThreadUtils;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.device.ScreenUtils;
import com.mirilia.utils.codec.Base64Util;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.DateUtils;
import com.mirilia.utils.text.SharedPrefs;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.utils.version.AppUtils;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.activity.pay.pwd.PayPwdActivity;
import com.mirilia.views.common.dialog2.DialogHelper;
import com.mirilia.views.common.dialog2.LoadingDialog4;
import com.mirilia.views.common.dialog2.LoadingIndicator;
import com.mirilia.views.common.toolbar.AppToolbar;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.webservice.task.GetAppConfigThread;
import com.mirilia.webservice.task.GetUserInfoThread;
import com.stripe.android.model.Card;

import io.card.payment.CardIOActivity;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import okhttp3.Request;
import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the TextWatcher for the email field only, and as the zone picker's click listener so a
 * chosen zone fills the state field.
 */
public class CreditCardForgetActivity extends MangerActivity implements TextWatcher ,
        ZoneAdapter.OnZoneClickListener{

    /**
     * Arrow beside the address summary; refreshAddressSummary sets it to grey or black, pointing
     * up or down.
     */
    private ImageView allowIcon;

    /**
     * Set in onCreate; setupWebView records it in browse history and then loads it.
     */
    private String bindCardUrl;

    /**
     * Page-load message codes for webStateHandler. They share one switch with STATE_ERROR (2),
     * STATE_ERROR_RETRY (4), MSG_SHOW_PROGRESS (10) and MSG_HIDE_PROGRESS (11), so every value in
     * that switch has to stay distinct.
     */
    private final static int MSG_PAGE_STARTED = 0x0005;  // 页面开始加载
    private final static int MSG_PAGE_FINISHED = 0x0003;  // 页面完成加载
    /**
     * Rows of the billing-address block. The allowLayout click shows or hides line1, line2, state,
     * city/zip and country together, and addressLayout is the summary row that stays visible.
     */
    private RelativeLayout allowLayout ,line1Layout, line2Layout ,stateLayout,
            countryLayout ,addressLayout ,cityLayout ,zipCodeLayout ,cityZipLayout;
    private TextView addressDetailText;
    /**
     * Once onReceivedError stores STATE_ERROR here, onPageFinished stops sending
     * MSG_PAGE_FINISHED, so the error view stays up.
     */
    private final static int STATE_ERROR = 0x0002;  // 页面加载出错
    private final static int STATE_ERROR_RETRY = 0x0004;
    /**
     * Static, so it keeps its value across instances of this activity; no code in this class sets
     * it back to STATE_ERROR_RETRY.
     */
    private static int loadErrorState = STATE_ERROR_RETRY;
    /**
     * zoneHandler compares this with msg.arg2 to recognise the zone-list reply.
     */
    public static final int GET_ZONE = 200;
    /**
     * The only KEY_INTENT_FROM value for which openPayPwdPage opens the password screen.
     */
    public static final int GG_CHECK = 131411;
    // 参数相关
    public static final String KEY_INTENT_FROM = "from";
    public static final String KEY_OLD_PWD = "old_pwd";
    public static final String KEY_PAY_EVIDENCE_TYPE = "payEvidenceType";
    /**
     * Read from the KEY_INTENT_FROM extra. When the extra is missing, Bundle.getInt returns 0,
     * which matches no case in openPayPwdPage.
     */
    public int mRequestCode = 0;
    /**
     * Size of the address book's contact copy, taken once in onCreate.
     */
    private int addressCount;
    public static final String REGEX_EMAIL = "^[a-z0-9A-Z_+]+([-|\\.][a-z0-9A-Z_+]+)*@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
    private AppToolbar toolbar;
    private WebView webView;
    private ProgressBar webProgressBar;
    private NestedScrollView scrollView;
    private View networkErrorView;
    /**
     * Starts empty; requestStripeToken reads its line, state, city, country and zip to build the
     * BillingAdd JSON.
     */
    private BillingAddressBean billingAddress = new BillingAddressBean();
    /**
     * Set to this in onCreate and used as the Context inside anonymous callbacks and worker-thread
     * code.
     */
    private Activity activity ;
    public String mPwd = "";
    /**
     * Both this Button and the saveBtn layout are enabled and disabled together by
     * updateSubmitState; only saveBtn has the click listener.
     */
    private Button saveButton;
    private LinearLayout saveBtn ,serviceTelLayout;
    private RelativeLayout dateLayout ,cardLayout ,cvcLayout,firstNameLayout, lastNameLayout ,middleNameLayout;
    private EditText addressEdit,line2Edit,cityEdit ,zipCodeEdit ,
            cvcEdit ,emailEdit,firstNameEdit, lastNameEdit;
    /**
     * A TextView, not an EditText. Its text comes from the zone picker or the saved-address reply,
     * not from typing.
     */
    private TextView stateEdit;
    private TextView cardNumberStatus  ,
            dateStatus, dateHint, middleNameHint, lastNameHint, firstNameHint,
            cardNumberHint ,cvcHint ,addressHint,line2Hint,cityHint,zipCodeHint,stateHint;
    /**
     * Opens the card.io scanner activity with request code REQUEST_CODE_SCAN.
     */
    private RelativeLayout scanLayout;
    private DialogHelper dialogHelper;
    /**
     * Shared by submit, web page loading and the JS bridge. toastHandler hides it before every
     * toast it posts.
     */
    private LoadingDialog4 loadingDialog;
    private ImageView networkErrorIcon;
    private EditText cardNumberEdit, dateEdit;
    /**
     * onActivityResult does not check this code; it reacts only to resultCode 100.
     */
    private final static int REQUEST_CODE_SCAN = 9;

    /**
     * Overwritten from preferences in onCreate before initViews and bindListeners read it, so the
     * default only holds until then.
     */
    private String module = "2";// "1" 为原生表单，其他为网页绑卡
    /**
     * Filled by addressHandler from the saved-address reply.
     */
    private GoodsAddrBean addressBean;
    /**
     * Copied from the "paylater" and "isCashier" intent extras and passed on unchanged to
     * PayPwdActivity.
     */
    private int payLater = 0, cashierFlag = 0;

    // 广播相关
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any sender of "com.mirilia.card" closes this screen.
            if (intent.getAction().equals("com.mirilia.card")) {
                CreditCardForgetActivity.this.finish();
            }
        }
    };

    /**
     * Codes that show or hide loadingDialog, sent both from the JS bridge and from openPayPwdPage.
     */
    private static final int MSG_SHOW_PROGRESS = 10;
    private static final int MSG_HIDE_PROGRESS = 11;
    /**
     * The zone picker: initViews builds the dialog, its list and adapter once, and showZonePicker
     * shows them.
     */
    private RecyclerView zoneList;
    private ZoneAdapter zoneAdapter;
    private View zoneDialogView;
    private Dialog zoneDialog;
    private ImageButton closeButton;

    /**
     * Order matters: the layout is inflated before any findViewById, module is read before
     * initViews (which branches on it), and initViews runs before bindListeners (which uses the
     * views it found).
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_credit_card_check);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.mirilia.card");
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(refreshReceiver, intentFilter);
        // Fixed page address, used only in web mode by setupWebView.
        bindCardUrl = "https://app.payportal.example:443/web.php?s=/auth/card/bindcard";
        //统计
        String source = getIntent().getStringExtra("add_card_source");
        // A missing "add_card_source" extra is logged as source "2".
        if(source == null){
            source = "2";
        }
        AnalyticsLogger.logAddCardSource(this, source);

        addressCount = AppApplication.getInstance(getApplicationContext()).
                getAddressBookDoc().getContactsCopy().size();
        activity = this;

        module = SharedPrefs.getStringOrDefault(this, "Module", "2");
        payLater = getIntent().getIntExtra("paylater", 0);
        cashierFlag = getIntent().getIntExtra("isCashier", 0);

        // mPwd keeps its empty default unless KEY_OLD_PWD is present; payEvidenceType becomes null
        // if its key is absent.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            this.mRequestCode = bundle.getInt(CreditCardForgetActivity.KEY_INTENT_FROM);
            this.payEvidenceType = bundle.getString("payEvidenceType");
            if (bundle.containsKey(KEY_OLD_PWD))
                this.mPwd = bundle.getString(KEY_OLD_PWD);
        }
        initViews();
        bindListeners();

        // Native mode starts two worker threads whose replies come back through addressHandler
        // (saved address) and zoneHandler (zone list). Web mode first checks the network.
        if(module.equals("1")){
            new GetAppConfigThread(this ,addressHandler).start();
            new GetUserInfoThread(this, "223",zoneHandler).start();
        }else{
            loadPageOrShowError();
        }
    }

    /**
     * Sets the window each time: docked at the bottom, full screen width, height wrapped to the
     * list, with the bottom-menu animation.
     */
    private void showZonePicker() {
        Window window = zoneDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.bill_bottom_menu_animStyle);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        zoneDialog.show();
        // Refreshes the list after showing it, so zones that zoneHandler delivered after the
        // dialog was built appear.
        zoneAdapter.notifyDataSetChanged();
        // Replaces the close button's listener on each call, so only one listener is ever
        // attached.
        zoneDialog.findViewById(R.id.colse_tax_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zoneDialog.dismiss();
            }
        });
    }

    /**
     * Finds every view and attaches the address-field watchers in both modes. The card, name and
     * email views are looked up only in native mode, so those fields stay null in web mode.
     */
    private void initViews() {

        cardLayout = (RelativeLayout) findViewById(R.id.card_layout);
        dateLayout = (RelativeLayout) findViewById(R.id.date_layout);
        cvcLayout = (RelativeLayout) findViewById(R.id.cvc_layout);
        // Splits the screen width, minus 36dp of margins, between the date and CVC boxes in the
        // ratio 186:100 out of 286. On a 1080 px screen where 36dp is 108 px, 972/286 gives
        // 3.3986: date 632 px, CVC 339 px after truncation.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) dateLayout.getLayoutParams();
        layoutParams.width = (int) ((ScreenUtils.getScreenWidth(this)
                -ScreenUtils.dpToPx(this,36)) / 286f * 186);
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) cvcLayout.getLayoutParams();
        layoutParams1.width = (int) ((ScreenUtils.getScreenWidth(this)
                -ScreenUtils.dpToPx(this,36)) / 286f * 100);
        cvcLayout.setLayoutParams(layoutParams1);
        dateLayout.setLayoutParams(layoutParams);
        firstNameLayout = (RelativeLayout) findViewById(R.id.first_layout);
        lastNameLayout = (RelativeLayout) findViewById(R.id.last_layout);
        middleNameLayout = (RelativeLayout) findViewById(R.id.middle_layout);

        // Built once with an adapter holding no zones; zoneHandler later supplies the list through
        // setZones.
        zoneDialog = new Dialog(this, R.style.MyDialog);
        zoneDialogView = View.inflate(this, R.layout.dialog_paylater_link_account, null);
        zoneList = (RecyclerView) zoneDialogView.findViewById(R.id.recyclerview);
        // The listener is this activity, so a tap reaches onZoneItemClick.
        zoneAdapter = new ZoneAdapter(this ,null);
        zoneList.setLayoutManager(new LinearLayoutManager(this));
        zoneList.setAdapter(zoneAdapter);
        zoneAdapter.setListener(this);
        closeButton = (ImageButton)zoneDialogView.findViewById(R.id.colse_tax_tv);
        zoneDialog.setContentView(zoneDialogView);

        addressDetailText = (TextView)findViewById(R.id.address_detail_tv);
        allowIcon = (ImageView)findViewById(R.id.allow_iv);
        zipCodeLayout = (RelativeLayout)findViewById(R.id.zip_code_layout);
        cityLayout = (RelativeLayout)findViewById(R.id.city_layout);
        // City and zip each take half of the screen width minus 65dp. On a 1080 px screen where
        // 65dp is 195 px, that gives 885/2 = 442 px each.
        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) cityLayout.getLayoutParams();
        layoutParams2.width = (int) ((ScreenUtils.getScreenWidth(this)
                -ScreenUtils.dpToPx(this,65)) / 2f);

        RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) zipCodeLayout.getLayoutParams();
        layoutParams3.width = (int) ((ScreenUtils.getScreenWidth(this)
                -ScreenUtils.dpToPx(this,65)) / 2f);
        zipCodeLayout.setLayoutParams(layoutParams3);
        cityLayout.setLayoutParams(layoutParams2);
        addressLayout = (RelativeLayout)findViewById(R.id.address_layout);
        addressHint = (TextView)findViewById(R.id.address_edittext_hint_tv);
        line2Hint = (TextView)findViewById(R.id.line2_edittext_hint_tv);
        cityHint = (TextView)findViewById(R.id.city_hint_tv);
        zipCodeHint = (TextView)findViewById(R.id.zip_code_hint_tv);
        stateHint = (TextView)findViewById(R.id.state_edittext_hint_tv);
        stateEdit = (TextView) findViewById(R.id.state_edittext);
        addressEdit = (EditText)findViewById(R.id.address_edittext);
        line2Edit = (EditText)findViewById(R.id.line2_edittext);
        cityEdit = (EditText)findViewById(R.id.city_edittext);
        zipCodeEdit = (EditText)findViewById(R.id.zip_code_edittext);
        allowLayout = (RelativeLayout)findViewById(R.id.allow_layout);
        line1Layout = (RelativeLayout)findViewById(R.id.line1_layout);
        line2Layout = (RelativeLayout)findViewById(R.id.line2_layout);
        stateLayout = (RelativeLayout)findViewById(R.id.state_layout);
        countryLayout = (RelativeLayout)findViewById(R.id.country_layout);
        cityZipLayout = (RelativeLayout)findViewById(R.id.city_zip_layout);
        allowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshAddressSummary();
                // 展开/收起地址输入项
                if(line1Layout.getVisibility() == View.VISIBLE){
                    addressLayout.setFocusable(true);
                    addressLayout.setFocusableInTouchMode(true);
                    addressLayout.requestFocus();
                    line1Layout.setVisibility(View.GONE);
                    line2Layout.setVisibility(View.GONE);
                    stateLayout.setVisibility(View.GONE);
                    cityZipLayout.setVisibility(View.GONE);
                    countryLayout.setVisibility(View.GONE);
                }else{
                    addressEdit.setFocusable(true);
                    addressEdit.setFocusableInTouchMode(true);
                    addressEdit.requestFocus();
                    line1Layout.setVisibility(View.VISIBLE);
                    line2Layout.setVisibility(View.VISIBLE);
                    stateLayout.setVisibility(View.VISIBLE);
                    cityZipLayout.setVisibility(View.VISIBLE);
                    countryLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        middleNameHint = (TextView)findViewById(R.id.middle_name_hint_tv);
        lastNameHint = (TextView)findViewById(R.id.last_name_hint_tv);
        firstNameHint = (TextView)findViewById(R.id.text_first_hint_view);
        cvcHint = (TextView)findViewById(R.id.cvc_hint_tv);
        dateHint = (TextView)findViewById(R.id.date_hint_tv);
        dateStatus = (TextView)findViewById(R.id.date_status_tv);
        cardNumberHint = (TextView)findViewById(R.id.card_number_hint_view);
        cardNumberStatus = (TextView)findViewById(R.id.cardnumber_status_tv);

        dialogHelper = new DialogHelper(this);
        loadingDialog = new LoadingDialog4(this);
        scrollView = (NestedScrollView)findViewById(R.id.scrollview);
        networkErrorView = findViewById(R.id.layout_mall_ay_shop_addr_network_error);
        networkErrorIcon = (ImageView) findViewById(R.id.iv_public_network_error_icon);
        Glide.with(this).load(Integer.valueOf(R.drawable.network_error_gif))
                .asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(networkErrorIcon);
        webView = (WebView) findViewById(R.id.webview);
        webProgressBar = (ProgressBar)findViewById(R.id.progress_bar_mall_shop_addr_add);
        progressHelper = new LoadingIndicator(this);

        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
        toolbar = (AppToolbar) findViewById(R.id.title_layout);
        // Native mode shows the scroll form and hides the WebView and its progress bar; web mode
        // does the reverse.
        if (module.equals("1")) {
            scrollView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            webProgressBar.setVisibility(View.GONE);
            saveButton = (Button) findViewById(R.id.save_button);
            emailEdit = (EditText) findViewById(R.id.edit_pay_fragment_add_card_email);
            emailEdit.addTextChangedListener(this);
            cardNumberEdit = (EditText) findViewById(R.id.cardedit);
            dateEdit = (EditText) findViewById(R.id.dateedit);
            cvcEdit = (EditText) findViewById(R.id.cvcedit);
            cvcEdit.setTypeface(Typeface.SANS_SERIF);
            firstNameEdit = (EditText) findViewById(R.id.edit_pay_fragment_add_card_first_name);
            lastNameEdit = (EditText) findViewById(R.id.edit_pay_fragment_add_card_last_name);
            scanText = (TextView) findViewById(R.id.tv_activity_pay_add_card_scan);
            scanLayout = (RelativeLayout) findViewById(R.id.layout_activity_pay_add_card_scan);
            serviceTelLayout = (LinearLayout) findViewById(R.id.tv_service_tel_lyt);
            saveBtn = (LinearLayout) findViewById(R.id.save_btn);
            saveBtn.setEnabled(false);
            // The service phone row is shown only to users that AppUtils identifies as in Hong
            // Kong.
            if (AppUtils.isHongKongUser(getApplication())) {
                serviceTelLayout.setVisibility(View.VISIBLE);
            } else {
                serviceTelLayout.setVisibility(View.GONE);
            }

        }else{
            scrollView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            webProgressBar.setVisibility(View.VISIBLE);
        }
        // 姓名输入框只在原生表单模式下存在
        if (module.equals("1")) {
            // Each field watcher from here on follows one pattern: non-empty text shows the
            // floating hint and bold text, empty text hides the hint and resets to normal, and
            // then updateSubmitState checks the button again.
            lastNameEdit.addTextChangedListener(new TextWatcher() {
                @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override public void afterTextChanged(Editable s) {
                    if (s.length() > 0) {
                        lastNameHint.setVisibility(View.VISIBLE);
                        lastNameEdit.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    }else{
                        lastNameHint.setVisibility(View.GONE);
                        lastNameEdit.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    }
                    updateSubmitState();
                }
            });

            firstNameEdit.addTextChangedListener(new TextWatcher() {
                @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override public void afterTextChanged(Editable s) {
                    if (s.length() > 0) {
                        firstNameHint.setVisibility(View.VISIBLE);
                        firstNameEdit.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    }else{
                        firstNameHint.setVisibility(View.GONE);
                        firstNameEdit.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    }
                    updateSubmitState();
                }
            });
        }

        // The address watchers below are attached in both modes.
        addressEdit.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    addressHint.setVisibility(View.VISIBLE);
                    addressEdit.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }else{
                    addressHint.setVisibility(View.GONE);
                    addressEdit.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }
                updateSubmitState();
            }
        });

        line2Edit.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    line2Hint.setVisibility(View.VISIBLE);
                    line2Edit.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }else{
                    line2Hint.setVisibility(View.GONE);
                    line2Edit.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }
                updateSubmitState();
            }
        });

        cityEdit.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    cityHint.setVisibility(View.VISIBLE);
                    cityEdit.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }else{
                    cityHint.setVisibility(View.GONE);
                    cityEdit.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }
                updateSubmitState();
            }
        });
        zipCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    zipCodeHint.setVisibility(View.VISIBLE);
                    zipCodeEdit.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }else{
                    zipCodeHint.setVisibility(View.GONE);
                    zipCodeEdit.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }
                updateSubmitState();
            }
        });
        // First of two watchers on stateEdit. Watchers run in the order they were added, so this
        // one updates the hint and button, and the one added later refreshes the summary.
        stateEdit.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    stateHint.setVisibility(View.VISIBLE);
                    stateEdit.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }else{
                    stateHint.setVisibility(View.GONE);
                    stateEdit.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }
                updateSubmitState();
            }
        });

        // Each address field highlights both its own row and the surrounding addressLayout while
        // it has focus, and resets both when focus leaves.
        addressEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    line1Layout.setBackground(getResources().getDrawable(R.drawable.paylater_edittext_select_bgc));
                    addressLayout.setBackground(getResources().getDrawable(R.drawable.paylater_edittext_select_bgc));
                } else  {
                    line1Layout.setBackground(getResources().getDrawable(R.drawable.paylater_edittext_bgc));
                    addressLayout.setBackground(getResources().getDrawable(R.drawable.paylater_edittext_bgc));
                }
            }
        });
        line2Edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    line2Layout.setBackground(getResources().getDrawable(R.drawable.paylater_edittext_select_bgc));
                    addressLayout.setBackground(getResources().getDrawable(R.drawable.paylater_edittext_select_bgc));
                } else  {
                    line2Layout.setBackground(getResources().getDrawable(R.drawable.paylater_edittext_bgc));
                    addressLayout.setBackground(getResources().getDrawable(R.drawable.paylater_edittext_bgc));
                }
            }
        });
        cityEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    cityLayout.setBackground(getResources().getDrawable(R.drawable.paylater_edittext_select_bgc));
                    addressLayout.setBackground(getResources().getDrawable(R.drawable.paylater_edittext_select_bgc));
                } else  {
                    cityLayout.setBackground(getResources().getDrawable(R.drawable.paylater_edittext_bgc));
                    addressLayout.setBackground(getResources().getDrawable(R.drawable.paylater_edittext_bgc));
                }
            }
        });
        zipCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    zipCodeLayout.setBackground(getResources().getDrawable(R.drawable.paylater_edittext_select_bgc));
                    addressLayout.setBackground(getResources().getDrawable(R.drawable.paylater_edittext_select_bgc));
                } else  {
                    zipCodeLayout.setBackground(getResources().getDrawable(R.drawable.paylater_edittext_bgc));
                    addressLayout.setBackground(getResources().getDrawable(R.drawable.paylater_edittext_bgc));
                }
            }
        });

        // Tapping the state row or the state text opens the zone picker and puts focus on
        // stateEdit so its row is highlighted.
        stateLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                showZonePicker();
                stateEdit.setFocusable(true);
                stateEdit.setFocusableInTouchMode(true);
                stateEdit.requestFocus();
            }
        });

        stateEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    stateLayout.setBackground(getResources().getDrawable(R.drawable.paylater_edittext_select_bgc));
                    addressLayout.setBackground(getResources().getDrawable(R.drawable.paylater_edittext_select_bgc));
                } else  {
                    stateLayout.setBackground(getResources().getDrawable(R.drawable.paylater_edittext_bgc));
                    addressLayout.setBackground(getResources().getDrawable(R.drawable.paylater_edittext_bgc));
                }
            }
        });

        stateEdit.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                showZonePicker();
                stateEdit.setFocusable(true);
                stateEdit.setFocusableInTouchMode(true);
                stateEdit.requestFocus();
            }
        });

        // Second stateEdit watcher; it also runs when onZoneItemClick or addressHandler sets the
        // text, so the summary follows any state change.
        stateEdit.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override public void afterTextChanged(Editable s) {
                refreshAddressSummary();
                if (s.length() > 0) {
                    stateHint.setVisibility(View.VISIBLE);
                    stateEdit.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }else{
                    stateHint.setVisibility(View.GONE);
                    stateEdit.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }
            }
        });
        // addressLayout takes focus when the address block is collapsed, and this listener
        // highlights it.
        addressLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    addressLayout.setBackground(getResources().getDrawable(R.drawable.paylater_edittext_select_bgc));
                } else  {
                    addressLayout.setBackground(getResources().getDrawable(R.drawable.paylater_edittext_bgc));
                }
            }
        });
    }

    /**
     * Listeners for the native form are attached only in module "1", because their views were only
     * found there; the toolbar listener is attached in both modes.
     */
    private void bindListeners() {
        if(module.equals("1")){
            serviceTelLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.dialPhone(CreditCardForgetActivity.this, getString(R.string.service_tel));
                }
            });
            // Shows the loading dialog before validation. toastHandler hides it when it posts a
            // validation or network message.
            saveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NetworkUtils.isNetworkConnected(activity)) {
                        loadingDialog.show();
                        submitCardForm();
                    } else {
                        ToastUtils.showToast(activity, R.string.str_common_network_fail);
                    }
                }
            });

            // CardNumberWatcher groups the digits in fours and keeps the cursor in place.
            cardNumberEdit.addTextChangedListener(new CardNumberWatcher()); // 卡号监控
            cardNumberEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {

                    if (hasFocus) {
                        cardLayout.setBackground(getResources().getDrawable(R.drawable.paylater_edittext_select_bgc));
                    } else  {
                        cardLayout.setBackground(getResources().getDrawable(R.drawable.paylater_edittext_bgc));
                    }
                }
            });
            dateEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {

                    if (hasFocus) {
                        dateLayout.setBackground(getResources().getDrawable(R.drawable.paylater_edittext_select_bgc));
                    } else  {
                        dateLayout.setBackground(getResources().getDrawable(R.drawable.paylater_edittext_bgc));
                    }
                }
            });
            cvcEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {

                    if (hasFocus) {
                        cvcLayout.setBackground(getResources().getDrawable(R.drawable.paylater_edittext_select_bgc));
                    } else  {
                        cvcLayout.setBackground(getResources().getDrawable(R.drawable.paylater_edittext_bgc));
                    }
                }
            });
            firstNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        firstNameLayout.setBackground(getResources().getDrawable(R.drawable.paylater_edittext_select_bgc));
                    } else  {
                        firstNameLayout.setBackground(getResources().getDrawable(R.drawable.paylater_edittext_bgc));
                    }
                }
            });
            lastNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {

                    if (hasFocus) {
                        lastNameLayout.setBackground(getResources().getDrawable(R.drawable.paylater_edittext_select_bgc));
                    } else  {
                        lastNameLayout.setBackground(getResources().getDrawable(R.drawable.paylater_edittext_bgc));
                    }
                }
            });

            // Email focus highlights middleNameLayout.
            emailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        middleNameLayout.setBackground(getResources().getDrawable(R.drawable.paylater_edittext_select_bgc));
                    } else {
                        middleNameLayout.setBackground(getResources().getDrawable(R.drawable.paylater_edittext_bgc));
                    }
                }
            });

            // previousText holds the text before each edit so afterTextChanged can tell typing
            // from deleting.
            dateEdit.addTextChangedListener(new TextWatcher() {
                int lastLength = 0, newLength = 0;
                boolean formatting = false;
                String previousText;

                // Sets formatting from the length change; afterTextChanged does not read it.
                @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

                    newLength = s.length();

                    if (newLength != lastLength && newLength >= 1 && !formatting) {
                        formatting = true;
                    } else {
                        formatting = false;
                    }
                }

                // Runs before every change, including the nested one that setText in
                // afterTextChanged causes.
                @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    lastLength = s.length(); // 字符长度

                    previousText = s.toString();
                }

                // Shows the hint when there is text, or the empty-state status view when there is
                // none.
                @Override public void afterTextChanged(Editable s) {
                    String text = s.toString();
                    if (text.length() > 0) {
                        dateHint.setVisibility(View.VISIBLE);
                        dateStatus.setVisibility(View.GONE);
                        dateEdit.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    }else{
                        dateHint.setVisibility(View.GONE);
                        dateStatus.setVisibility(View.VISIBLE);
                        dateEdit.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    }
                    // Only growth is reformatted, by DateUtils.formatExpiryInput. setText
                    // re-enters this watcher, whose nested beforeTextChanged records the text just
                    // before the rewrite, so another pass happens only if the rewrite lengthened
                    // the text. The cursor is then moved to the end.
                    if (text.length() > previousText.length()) {
                        dateEdit.setText(DateUtils.formatExpiryInput(s.toString(), previousText));
                        dateEdit.setSelection(dateEdit.getText().toString().length());
                    }
                    updateSubmitState();
                }
            });

            // Returning false leaves the key to the EditText's own handling as well.
            dateEdit.setOnKeyListener(new View.OnKeyListener() {
                @Override public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // 删除键：去掉末尾的 "/"
                    if (keyCode == KeyEvent.KEYCODE_DEL) {
                        // Strips every "/" when the text ends with one, so "12/" becomes "12"
                        // before the default delete runs.
                        if (dateEdit.getText().toString().endsWith("/")) {
                            dateEdit.setText(dateEdit.getText().toString().replace("/", ""));
                            dateEdit.setSelection(dateEdit.getText().toString().length());
                        }
                        dateEdit.requestFocus();
                    }
                    return false;
                }
            });

            cvcEdit.addTextChangedListener(new TextWatcher() {
                @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override public void afterTextChanged(Editable s) {
                    if (s.length() > 0) {
                        cvcHint.setVisibility(View.VISIBLE);
                        cvcEdit.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    }else{
                        cvcHint.setVisibility(View.GONE);
                        cvcEdit.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    }
                    updateSubmitState();
                }
            });

            // The scanner must capture expiry; CVV and postal code are not requested.
            // onActivityResult reads no data from the returned intent.
            scanLayout.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    Intent scanIntent = new Intent(CreditCardForgetActivity.this, CardIOActivity.class);
                    scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
                    scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, false);
                    scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false);
                    startActivityForResult(scanIntent, REQUEST_CODE_SCAN);
                }
            });
        }
        // Back in the toolbar goes through onBackPressed, so the isLoading guard applies to it
        // too.
        toolbar.setToolbarListener(new AppToolbar.ToolbarListener() {
            @Override public void onBackClick() {
                onBackPressed();
            }

            @Override public void onTitleClick() {

            }

            @Override public void onRightClick() {

            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    /**
     * Watches emailEdit only. It toggles middleNameHint and the email typeface, then checks the
     * button again.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > 0) {
            middleNameHint.setVisibility(View.VISIBLE);
            emailEdit.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }else{
            middleNameHint.setVisibility(View.GONE);
            emailEdit.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
        updateSubmitState();
    }

    /**
     * Puts the zone's second value (the name from the "name" key) into stateEdit, which fires both
     * stateEdit watchers, then closes the picker.
     */
    @Override
    public void onZoneItemClick(StringPair zone) {
        stateEdit.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        stateEdit.setText(zone.getSecond());
        zoneDialog.dismiss();
    }

    private void updateSubmitState() {

        if (StringUtils.isEmpty((CharSequence) dateEdit.getText().toString())
                || StringUtils.isEmpty((CharSequence) cardNumberEdit.getText().toString())
                || StringUtils.isEmpty((CharSequence) cvcEdit.getText().toString())
                || StringUtils.isEmpty((CharSequence) emailEdit.getText().toString())
                || StringUtils.isEmpty((CharSequence) addressEdit.getText().toString())
                || StringUtils.isEmpty((CharSequence) cityEdit.getText().toString())
                || StringUtils.isEmpty((CharSequence) zipCodeEdit.getText().toString())
                || StringUtils.isEmpty((CharSequence) stateEdit.getText().toString())
                || StringUtils.isEmpty((CharSequence) firstNameEdit.getText().toString())
                || StringUtils.isEmpty((CharSequence) lastNameEdit.getText().toString())
                ) {
            saveBtn.setEnabled(false);
            saveButton.setEnabled(false);
        } else {
            saveBtn.setEnabled(true);
            saveButton.setEnabled(true);
        }
    }


    private void submitCardForm() {

        String card = cardNumberEdit.getText().toString();

        String cvc = cvcEdit.getText().toString();
        // Expects month and year separated by "/"; "08/27" gives month 8 and year 27.
        String expiry_month = dateEdit.getText().toString().split("/")[0];// 有效期
        String expiry_year = dateEdit.getText().toString().split("/")[1];

        int month = Integer.parseInt(expiry_month);
        int year = Integer.parseInt(expiry_year);

        Card cards = new Card(card, month, year, cvc);
        // Name and email failures are sent through toastHandler, which also hides the loading
        // dialog. The address checks call ToastUtils directly.
        if(!TextUtils.isEmpty(firstNameEdit.getText().toString()) && !TextUtils.isEmpty(lastNameEdit.getText().toString())) {

            if (!TextUtils.isEmpty(emailEdit.getText().toString().trim())) {

                // The raw email text, not trimmed, is matched against REGEX_EMAIL, so a trailing
                // space fails even though the emptiness check trims.
                if (!isEmail(emailEdit.getText().toString())){
                    Message message = toastHandler.obtainMessage();
                    message.obj = getString(R.string.str_enter_valid_email);
                    toastHandler.sendMessage(message);
                }else if(TextUtils.isEmpty(addressEdit.getText().toString().trim())
                        || addressEdit.getText().toString().trim().length() < 3){

                    ToastUtils.showToast(this,"Address Line 1 must be between 3 and 128 characters.");

                }else if(!TextUtils.isEmpty(line2Edit.getText().toString().trim())
                        && line2Edit.getText().toString().trim().length() < 3){

                    ToastUtils.showToast(this,"Address Line 2 Format Error.");

                } else if(TextUtils.isEmpty(cityEdit.getText().toString().trim())
                            || cityEdit.getText().toString().trim().length() < 2) {

                    ToastUtils.showToast(this,"City must be between 2 to 128 characters.");

                } else if(TextUtils.isEmpty(zipCodeEdit.getText().toString().trim())
                        || zipCodeEdit.getText().toString().trim().length() < 5){

                    ToastUtils.showToast(this,"Zip Code must be 5 characters.");

                } else if (TextUtils.isEmpty(stateEdit.getText().toString().trim())){

                    ToastUtils.showToast(this, "Please select a region/state.");

                } else if (cards.validateCard()) {

                    // When the card fails as a whole, the else-if chain below reports the first
                    // failing part: number, then expiry, then CVC, with a general message if none
                    // of those fails. Month and year go back into the request as strings of the
                    // parsed ints, so "08/27" is sent as "8" and "27".
                    final StripeTokenReqBean tokenReq = new StripeTokenReqBean (card, "" + year, "" + month, cvc, cards.getType());
                    tokenReq.setFirstName(firstNameEdit.getText().toString()+ "");
                    tokenReq.setLastName(lastNameEdit.getText().toString() + "");
                    requestStripeToken(tokenReq);

                } else if (!cards.validateNumber()) {
                    Message message = toastHandler.obtainMessage();
                    message.obj = getString(R.string.card_validatenumber);
                    toastHandler.sendMessage(message);
                } else if (!cards.validateExpiryDate()) {
                    Message message = toastHandler.obtainMessage();
                    message.obj = getString(R.string.card_validateexpirydate);
                    toastHandler.sendMessage(message);
                } else if (!cards.validateCVC()) {
                    Message message = toastHandler.obtainMessage();
                    message.obj = getString(R.string.card_validatecvc);
                    toastHandler.sendMessage(message);
                } else {
                    Message message = toastHandler.obtainMessage();
                    message.obj = getString(R.string.card_other);
                    toastHandler.sendMessage(message);
                }

            } else {
                Message message = toastHandler.obtainMessage();
                message.obj = getString(R.string.str_email_is_empty);
                toastHandler.sendMessage(message);
            }

        }else{
            Message message = toastHandler.obtainMessage();
            message.obj = getString(R.string.str_card_validate_name);
            toastHandler.sendMessage(message);
        }
    }

    /**
     * Runs on the main thread for messages sent from worker threads and HTTP callbacks. A message
     * with no obj, as onStart2 sends, still hides the loading dialog.
     */
    private Handler toastHandler = new Handler() {
        @Override public void handleMessage(Message msg) {
            loadingDialog.hide();
            ToastUtils.showToast(activity, (String) msg.obj);
        }
    };

    private LoadingIndicator progressHelper;
    /**
     * While true, onBackPressed ignores the back key.
     */
    boolean isLoading = false;
    private LinearLayout loadingLayout;
    private TextView scanText;

    /**
     * Runs on a ThreadUtils worker. If building either payload throws, the exception is printed
     * and the post still goes ahead with whichever of card or additional is still an empty string.
     */
    private void requestStripeToken(final StripeTokenReqBean tokenReq) {
        ThreadUtils.execute(new Runnable() {
            @Override public void run() {
                // Number, CVC and expiry go into one JSON object that StripeUtil encodes into the
                // "card" form field.
                JSONObject object = new JSONObject();
                String card = "";
                String additionalStr = "";
                try {
                    object.putOpt("card_number",tokenReq.getCard_number());
                    object.putOpt("cvc",tokenReq.getCvc());
                    object.putOpt("expire_month",tokenReq.getExpire_month());
                    object.putOpt("expire_year",tokenReq.getExpire_year());

                    card = StripeUtil.stripeCardJsonEncode(activity, object.toString());

                    JSONObject additional = new JSONObject();
                    // Holder name is last name, then first name: last "Lee" and first "Ann" become
                    // "Lee Ann".
                    additional.putOpt("cardHolder", tokenReq.getLastName() + " " + tokenReq.getFirstName());

                    JSONObject addObj = new JSONObject();
                    addObj.putOpt("add2", billingAddress.getLine2());
                    addObj.putOpt("add1", billingAddress.getLine1());
                    addObj.putOpt("state", billingAddress.getState());
                    addObj.putOpt("city", billingAddress.getCity());
                    addObj.putOpt("country", billingAddress.getCountry());
                    addObj.putOpt("zipcode", billingAddress.getZip());

                    // BillingAdd is stored as the address object's JSON text, so it arrives as a
                    // quoted string inside "additional" rather than a nested object.
                    additional.putOpt("BillingAdd", addObj.toString());
                    additional.putOpt("MailAdd", emailEdit.getText().toString());

                    // The whole "additional" object is sent Base64-encoded, using the platform
                    // default charset for getBytes.
                    additionalStr = Base64Util.encode(additional.toString().getBytes());

                } catch (Exception e) {
                    e.printStackTrace();
                }

                LogHelper.logDebug("stripeCardEncode",card);

                // Form fields: the encoded card, the fixed platform "android", and the Base64
                // additional data.
                FormBody formBody = new FormBody.Builder().add("card", card).add("platform","android").add("additional",additionalStr).build();

                // Each outcome reports back through toastHandler or openPayPwdPage, so UI changes
                // reach the main thread.
                HttpClient2.post(activity,"https://gw.payportal.example/pay/getToken", formBody,new HttpCallback() {
                    @Override public void onSuccess(String response) {
                        try {
                            Type type = new TypeToken<StripeTokenResBean>() {}.getType();
                            StripeTokenResBean bean = new Gson().fromJson(response, type);
                            // Result 1 means a token was issued. Any other result logs add-card
                            // result "2" and shows the server's error text.
                            if (bean.getResult() == 1) {
                                String cardNum = "";
                                String dateNum = "";
                                // Keeps the last four characters of the number, so a number ending
                                // in 1234 gives "1234" for both the display format and CardEnd4.
                                cardNum = String.format(activity.getString(R.string.format_card), tokenReq.getCard_number().substring(tokenReq.getCard_number().length() - 4, tokenReq.getCard_number().length()));
                                dateNum = String.format(activity.getString(R.string.format_date), "" + tokenReq.getExpire_month(), "" + tokenReq.getExpire_year());
                                JSONObject object = new JSONObject(response);

                                CardBean cardBean = new CardBean();
                                cardBean.setCardType(object.optString("card_type"));
                                cardBean.setFirstName(firstNameEdit.getText().toString());
                                cardBean.setLastName(lastNameEdit.getText().toString());
                                cardBean.setCardNum(cardNum);
                                cardBean.setDate(dateNum);
                                cardBean.setPlatform("Stripe");
                                cardBean.setBrand(tokenReq.getType());
                                cardBean.setCardEnd4(tokenReq.getCard_number().substring(tokenReq.getCard_number().length() - 4, tokenReq.getCard_number().length()));
                                cardBean.setEmail(emailEdit.getText().toString());
                                cardBean.setBillingAddress(addressEdit.getText().toString().trim() + "|"+line2Edit.getText().toString().trim() + "|"+cityEdit.getText().toString().trim() + "|"+stateEdit.getText().toString().trim() + "|"+zipCodeEdit.getText().toString().trim() + "|" + "United States");

                                // Number, date text and CVC joined by "#", as in
                                // "…1234#08/27#123", then encoded by StripeUtil into CardEn.
                                String cardStr = tokenReq.getCard_number() + "#" + dateEdit.getText().toString() + "#" + tokenReq.getCvc();

                                cardBean.setCardEn(StripeUtil.stripeCardEncode(activity, cardStr));
                                openPayPwdPage(cardBean, bean.getToken());
                            } else {
                                // A parse error or a missing field in the response also lands in
                                // the catch below, which logs result "2" and shows the exception
                                // message.
                                AnalyticsLogger.logAddCardResult(CreditCardForgetActivity.this, "2");
                                Message message = toastHandler.obtainMessage();
                                message.obj = bean.getError();
                                toastHandler.sendMessage(message);
                            }
                        } catch(Exception e) {
                            AnalyticsLogger.logAddCardResult(CreditCardForgetActivity.this, "2");
                            Message message = toastHandler.obtainMessage();
                            message.obj = e.getMessage();
                            toastHandler.sendMessage(message);
                        }
                    }

                    // Sends an empty message, which through toastHandler hides the loading dialog
                    // when the request starts.
                    @Override public void onStart2() {
                        Message message = toastHandler.obtainMessage();
                        toastHandler.sendMessage(message);
                    }

                    // Network failures show the IOException message.
                    @Override public void onFailure2(Request request, IOException e) {
                        Message message = toastHandler.obtainMessage();
                        message.obj = e.getMessage();
                        toastHandler.sendMessage(message);
                    }
                });
            }
        });
    }

    /**
     * Shows progressHelper and makes loadingLayout clickable; isLoading blocks back until
     * hideProgress runs.
     */
    public void showProgress() {
        isLoading = true;
        progressHelper.show();
        loadingLayout.setClickable(true);
    }

    /**
     * Called from zoneHandler for every reply code.
     */
    public void hideProgress() {
        isLoading = false;
        progressHelper.hide();
        loadingLayout.setClickable(false);
    }

    /**
     * Passes on data only when the screen was opened with GG_CHECK. Any other request code does
     * nothing, and the loading dialog is then left as it is.
     */
    private void openPayPwdPage(CardBean cardBean, String token) {

        switch (mRequestCode) {
            case CreditCardForgetActivity.GG_CHECK:
                Intent intent = new Intent(this, PayPwdActivity.class);
                intent.putExtra(PayPwdActivity.EXTRA_ACTION_TYPE_TAG, PayPwdActivity.MODE_SET_PWD);
                intent.putExtra("card", cardBean);
                intent.putExtra("token", token);
                intent.putExtra("paylater", payLater);
                intent.putExtra("isCashier", cashierFlag);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
                // Sent as a message so the dialog is hidden on the main thread, even when this
                // method is reached from the JavaScript bridge thread.
                webStateHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
                break;
            default:
                break;
        }

    }

    /**
     * Ignores requestCode and the data intent. Only resultCode 100 re-checks the button, and super
     * is not called.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == 100){
            updateSubmitState();
        }
    }

    /**
     * Unregisters the receiver registered in onCreate.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(refreshReceiver);
    }

    /**
     * Read from the "payEvidenceType" extra in onCreate.
     */
    private String payEvidenceType;

    /**
     * True only when the whole string matches REGEX_EMAIL.
     */
    public boolean isEmail(String strEmail) {
        return Pattern.matches(REGEX_EMAIL, strEmail);
    }

    /**
     * Rebuilds the card number with a space after every four digits. A 16-digit entry becomes
     * "1234 5678 9012 3456" (19 characters). The formatting flag keeps the setText in
     * afterTextChanged from reformatting a second time.
     */
    class CardNumberWatcher implements TextWatcher{
        int lastLength = 0, newLength = 0;
        boolean formatting = false;
        private int cursorPos = 0;
        private char[] charBuffer;
        private StringBuffer digitsBuffer = new StringBuffer();
        int spaceCount = 0;

        /**
         * Records the old length and its space count, and clears the buffer that onTextChanged
         * refills.
         */
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            lastLength = s.length();
            if (digitsBuffer.length() > 0) digitsBuffer.delete(0, digitsBuffer.length());

            spaceCount = 0;
            for (int i = 0; i < s.length(); i++) {
                if(s.charAt(i)==' ')
                    spaceCount++;
            }
        }

        /**
         * Copies the new text into digitsBuffer, keeping only the first 24 characters once the
         * text reaches 25 or more.
         */
        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            newLength = s.length();

            if(s.length()>= 25)
                digitsBuffer.append(s.toString().substring(0,24));
            else
                digitsBuffer.append(s.toString());

            // Reformat only when the length changed, there are more than 3 characters, and this is
            // not the nested call from setText. Typing "12345" sets the flag to true; the nested
            // call that follows finds it already true and resets it to false.
            if (newLength != lastLength && newLength > 3 && !formatting) {
                formatting = true;
            } else {
                formatting = false;
            }
        }

        /**
         * Shows the hint when there is text, or the empty-state status view when there is none.
         */
        @Override public void afterTextChanged(Editable s) {

            if (s.length() > 0) {
                cardNumberHint.setVisibility(View.VISIBLE);
                cardNumberStatus.setVisibility(View.GONE);
                cardNumberEdit.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }else{
                cardNumberStatus.setVisibility(View.VISIBLE);
                cardNumberHint.setVisibility(View.GONE);
                cardNumberEdit.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }

            // 去掉所有空格后每 4 位插入一个空格
            if (formatting) {
                // Starts from the current cursor so it can be moved past any spaces inserted
                // before it.
                cursorPos = cardNumberEdit.getSelectionEnd();
                int index = 0;
                // Removes all spaces first; index only moves forward when nothing was deleted, so
                // back-to-back spaces are all caught.
                while (index < digitsBuffer.length()) {
                    if (digitsBuffer.charAt(index) == ' ') {
                        digitsBuffer.deleteCharAt(index);
                        continue;
                    }
                    index++;
                }
                // Puts a space at each index that is 4 modulo 5, counting the spaces already
                // inserted: "12345" becomes "1234 5" with one space added.
                int spaceAddCount = 0;
                for (int i = 0; i < digitsBuffer.length(); i++) {
                    if ((i) % (4 + 1) == 4) {
                        digitsBuffer.insert(i, ' ');
                        spaceAddCount++;
                    }
                }

                // Moves the cursor right by the number of new spaces: "12345" at cursor 5 with 0
                // old spaces and 1 new one ends at 6.
                if(spaceAddCount>spaceCount)
                    cursorPos +=spaceAddCount - spaceCount;

                charBuffer = new char[digitsBuffer.length()];
                digitsBuffer.getChars(0, digitsBuffer.length(), charBuffer, 0);
                String str = digitsBuffer.toString();
                // Keeps the cursor inside the new text. Deleting "5" from "1234 5" leaves cursor 5
                // but text "1234", so it is clamped to 4.
                if (cursorPos > str.length()) {
                    cursorPos = str.length();
                } else if (cursorPos < 0) {
                    cursorPos = 0;
                }
                // setText re-enters the watcher; the nested pass finds formatting true and resets
                // it, so it leaves the text alone.
                cardNumberEdit.setText(str);
                Selection.setSelection(cardNumberEdit.getText(), cursorPos);
                formatting = false;
            }
            updateSubmitState();
        }
    }

    private class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener{

        @Override public void onGlobalLayout() {

        }
    }

    /**
     * Inserts line breaks so each line fits the view's inner width, measured with the view's own
     * Paint. The view should be laid out first, so that getWidth returns its real width.
     */
    private String wrapTextToWidth(TextView textView) {
        String text = textView.getText().toString(); // 文本信息
        Paint textPaint = textView.getPaint(); // Paint画笔对象，通过TextView获取
        // Usable width excludes left and right padding.
        float widthFloat = textView.getWidth()
                - textView.getPaddingLeft() - textView.getPaddingRight();
        float widthLimit = widthFloat;
        float currentWidth = 0;
        StringBuilder wrapStringBuilder = new StringBuilder();
        // Removes carriage returns and handles each newline-separated paragraph on its own. A
        // paragraph that fits is copied whole.
        String[] paragraphs = text.replaceAll("\r", "").split("\n"); // 均替换\r -> "",\n保留
        for (String paragraph : paragraphs) {
            if (textPaint.measureText(paragraph) <= widthLimit) { // 一行不换行
                wrapStringBuilder.append(paragraph);
            } else { // 换行展示
                currentWidth = 0;
                // Measures characters one at a time and breaks the line before the first one that
                // would exceed the limit.
                for (int i = 0; i != paragraph.length(); i++) {
                    char character = paragraph.charAt(i);
                    float characterWidth = textPaint.measureText(String.valueOf(character));
                    currentWidth += characterWidth;
                    if (currentWidth <= widthLimit) {
                        wrapStringBuilder.append(character);
                    } else {
                        wrapStringBuilder.append("\n");
                        // Steps back so the character that did not fit is measured again at the
                        // start of the new line.
                        i--;
                        currentWidth = 0;
                    }
                }
            }
            // Ends every paragraph with a newline, including the last.
            wrapStringBuilder.append("\n");
        }

        // remove last '\n'
        if (!text.endsWith("\n")) {
            // Drops the extra final newline unless the original ended with one. "ab\ncd" that fits
            // comes back as "ab\ncd", and empty text comes back empty.
            wrapStringBuilder.deleteCharAt(wrapStringBuilder.length() - 1);
        }
        return wrapStringBuilder.toString();
    }

    /**
     * 检查网络并加载页面
     */
    private void loadPageOrShowError() {
        // With no network, the error view replaces the WebView and the page is never loaded.
        if (NetworkUtils.isNetworkConnected(this)) {
            setupWebView();
        } else { // 网络不可用，显示错误视图
            networkErrorView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        }
    }
    /**
     * 设置WebView属性
     */
    private void setupWebView() {

        // JavaScript must stay on for the page to reach the "wx" bridge.
        webView.getSettings().setJavaScriptEnabled(true); // 允许使用JavaScript
        webView.getSettings().setUseWideViewPort(true); // 开启页面适应功能
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        //开启插件
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // Page scripts call JsBridge methods through the object named "wx".
        webView.addJavascriptInterface(new JsBridge(), "wx");
        webView.setWebViewClient(new WebViewClient(){
            // Each page start hides the WebView and shows loading until onPageFinished or an error
            // message arrives.
            @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                webStateHandler.sendEmptyMessage(MSG_PAGE_STARTED);
            }

            // Finishing after a connection error does not reveal the WebView, because
            // loadErrorState stays STATE_ERROR.
            @Override public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (loadErrorState != STATE_ERROR) {
                    webStateHandler.sendEmptyMessage(MSG_PAGE_FINISHED);
                }
            }

            @Override public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // On API 23 and up, the framework's default for this overload forwards main-frame
                // errors to the older overload. Each overload checks the SDK level so an error is
                // handled exactly once. This newer callback also reports sub-resource failures,
                // which leave the page showing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && request.isForMainFrame()) {
                    int errorCode = error.getErrorCode();
                    // Only timeout, host-lookup and connect failures switch to the error view;
                    // other main-frame error codes leave the page showing.
                    if (errorCode == WebViewClient.ERROR_TIMEOUT
                            || errorCode == WebViewClient.ERROR_HOST_LOOKUP
                            || errorCode == WebViewClient.ERROR_CONNECT) {
                        loadErrorState = STATE_ERROR;
                        webStateHandler.sendEmptyMessage(STATE_ERROR);
                    }
                }
            }

            // Older overload, called for main-frame errors.
            @Override public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Acts only below API 23, where the newer overload above does nothing.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    if (errorCode == WebViewClient.ERROR_TIMEOUT
                            || errorCode == WebViewClient.ERROR_HOST_LOOKUP
                            || errorCode == WebViewClient.ERROR_CONNECT) {
                        CreditCardForgetActivity.loadErrorState = STATE_ERROR;
                        webStateHandler.sendEmptyMessage(STATE_ERROR);
                    }
                }
            }

            // super is not called, so what happens to the handler is left to
            // showOnReceivedSslErrorDialog.
            @Override public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                showOnReceivedSslErrorDialog(view, handler, error);
            }
        });
        webView.setWebChromeClient(new WebChromeClient(){
            // Returning true tells the WebView the alert was handled, so the page gets no alert
            // dialog.
            @Override public boolean onJsAlert(WebView view, String url, String message,
                                               JsResult result) {
                return true;
            }

            // The bar is hidden at 100 and otherwise shown with the current progress.
            @Override public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    webProgressBar.setVisibility(View.GONE);
                } else {
                    webProgressBar.setVisibility(View.VISIBLE);
                    webProgressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        // Records the page in browse history before loading it.
        BrowseHistoryRecorder.record(this, bindCardUrl);
        webView.loadUrl(bindCardUrl);
    }

    /**
     * Methods marked JavascriptInterface are called from the page's scripts on a WebView thread,
     * not the main thread, so UI changes go through webStateHandler.
     */
    public class JsBridge {
        /**
         * Expects a JSON object with keys such as CardType, FirstName, LastName, Num, ExpiryDate,
         * platform, Brand, Email, BillingAddress and token, which are copied into a CardBean.
         */
        @JavascriptInterface public void actionFromJsWithParam(String param) {
            JSONObject responseJson = null;
            try {
                responseJson = new JSONObject(param);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            CardBean cardBean = new CardBean();
            cardBean.setCardType(responseJson.optString("CardType"));
            cardBean.setFirstName(responseJson.optString("FirstName"));
            cardBean.setLastName(responseJson.optString("LastName"));
            cardBean.setCardNum(responseJson.optString("Num"));
            cardBean.setDate(responseJson.optString("ExpiryDate"));
            cardBean.setPlatform(responseJson.optString("platform"));
            cardBean.setBrand(responseJson.optString("Brand"));
            String num = responseJson.optString("Num");
            // CardEnd4 is the last four characters of Num, so "…1234" gives "1234".
            cardBean.setCardEnd4(num.substring(num.length()-4,num.length()));
            cardBean.setEmail(responseJson.optString("Email"));
            cardBean.setBillingAddress(responseJson.optString("BillingAddress"));
            // The web path sends no raw card data, so CardEn is left empty.
            cardBean.setCardEn("");
            openPayPwdPage(cardBean, responseJson.optString("token"));
        }

        /**
         * The param is ignored; this only shows the loading dialog.
         */
        @JavascriptInterface public void showLoading(String param) {
            webStateHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
        }

        /**
         * Hides loading and toasts whatever text the page passes.
         */
        @JavascriptInterface public void hideLoading(String param) {
            webStateHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
            ToastUtils.showToast(CreditCardForgetActivity.this,param);
        }
    }

    /**
     * Ignores back while showProgress is in effect.
     */
    @Override public void onBackPressed() {
        if (isLoading) {
            return;
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Runs on the main thread for messages from WebView callbacks, the JS bridge and
     * openPayPwdPage.
     */
    private Handler webStateHandler = new Handler() {
        @Override public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SHOW_PROGRESS:
                    loadingDialog.show();
                    break;
                case MSG_HIDE_PROGRESS:
                    loadingDialog.hide();
                    break;
                case MSG_PAGE_STARTED:
                    webView.setVisibility(View.GONE);
                    networkErrorView.setVisibility(View.GONE);
                    loadingDialog.show();
                    break;
                case MSG_PAGE_FINISHED:
                    webView.setVisibility(View.VISIBLE);
                    networkErrorView.setVisibility(View.GONE);
                    loadingDialog.hide();
                    break;
                // Both error codes show the error view and hide the WebView and loading dialog.
                case STATE_ERROR:
                case STATE_ERROR_RETRY:
                    webView.setVisibility(View.GONE);
                    loadingDialog.hide();
                    networkErrorView.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Reply codes from the zone request: -1 is a network failure with a toast, 0 is a failed load,
     * and 1 is success, with arg2 saying which request it answers. Every reply calls hideProgress.
     */
    private Handler zoneHandler = new Handler() {
        @Override public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:// 失败
                    hideProgress();
                    ToastUtils.showToast(CreditCardForgetActivity.this, R.string.str_common_network_fail);
                    break;
                case 0:// 加载失败
                    hideProgress();
                    break;
                case 1:// 加载成功
                    hideProgress();
                    // Only the GET_ZONE reply is handled; any other arg2 value is ignored.
                    switch (msg.arg2) {
                        case GET_ZONE:// 获取Zone
                            hideProgress();
                            // msg.obj is expected to be the reply's JSONObject.
                            JSONObject object = (JSONObject) msg.obj;
                            try {
                                List<StringPair> itemLists = new ArrayList<>();
                                // Each element of "List" becomes a StringPair of zone_id and name.
                                // A JSONException drops the whole list and leaves the adapter's
                                // zones unchanged.
                                JSONArray jsonArray = object.getJSONArray("List");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    StringPair itemInfo = new StringPair();
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    itemInfo.setFirst(jsonObject.optString("zone_id"));
                                    itemInfo.setSecond(jsonObject.optString("name"));
                                    itemLists.add(itemInfo);
                                }
                                zoneAdapter.setZones(itemLists);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Hides the loading dialog for every reply, then fills the form only when what is 1 and Result
     * is 1.
     */
    private Handler addressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            loadingDialog.hide();
            switch (msg.what) {
                case 1:
                    JSONObject responseJson = (JSONObject) msg.obj;
                    // Setting each field fires its watchers, which refresh hints, the button state
                    // and, through stateEdit, the summary.
                    if (responseJson.optInt("Result") == 1) {
                        // The saved address comes from the "list_info" object, parsed with Gson
                        // into a GoodsAddrBean.
                        addressBean = new Gson().fromJson(responseJson.optJSONObject("list_info").toString(), new TypeToken<GoodsAddrBean>() {}.getType());
                        emailEdit.setText(TextUtils.isEmpty(addressBean.getEmail())?"":addressBean.getEmail());
                        cityEdit.setText(addressBean.getCity());
                        addressEdit.setText(addressBean.getAddress1());
                        line2Edit.setText(addressBean.getAddress2());
                        stateEdit.setText(addressBean.getState());
                        zipCodeEdit.setText(addressBean.getZipcode());
                        // Replaces the summary from refreshAddressSummary with a fixed format, and
                        // only when a state is saved: "1 Main St Apt 2, Austin, Texas, 73301
                        // United States".
                        if (!TextUtils.isEmpty(addressBean.getState())) {
                            addressDetailText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                            addressDetailText.setText(addressEdit.getText().toString().trim()+" "
                                    + line2Edit.getText().toString().trim()+", "
                                    + cityEdit.getText().toString().trim()+", "
                                    + stateEdit.getText().toString().trim()+", "
                                    + zipCodeEdit.getText().toString().trim() + " United States");
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds the collapsed-row summary from the trimmed address fields and sets the arrow icon.
     */
    private void refreshAddressSummary(){

            // With line1 "1 Main St", line2 "Apt 2", city "Austin", state "Texas" and zip "73301",
            // the result is "1 Main St Apt 2, Austin, Texas, 73301," after trimming.
            String summary = "";

        if(!TextUtils.isEmpty(addressEdit.getText().toString().trim())) {

            summary = addressEdit.getText().toString().trim();
        }
        if(!TextUtils.isEmpty(line2Edit.getText().toString().trim()))
        {
            if(TextUtils.isEmpty(summary))
                summary = line2Edit.getText().toString().trim()+", ";
            else
                summary += " " + line2Edit.getText().toString().trim()+", ";
        }
        else if(!TextUtils.isEmpty(summary))
        {
            // Each following part adds its own ", ", so the trimmed result ends with a comma.
            summary += ", ";
        }
        if(!TextUtils.isEmpty(cityEdit.getText().toString().trim())) {
            summary += cityEdit.getText().toString().trim() + ", ";
        }
        if(!TextUtils.isEmpty(stateEdit.getText().toString().trim())) {
            summary += stateEdit.getText().toString().trim() + ", ";
        }
        if(!TextUtils.isEmpty(zipCodeEdit.getText().toString().trim())) {
            summary += zipCodeEdit.getText().toString().trim() + ", ";
        }
        if(TextUtils.isEmpty(summary.trim()))
        {
            // When every field is empty, the existing text is left as it is and only the typeface
            // and grey arrow change; the arrow points up while the rows are expanded.
            addressDetailText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            if(line1Layout.getVisibility() == View.VISIBLE){
                allowIcon.setBackground(getResources().getDrawable(R.drawable.up_grey));
            }else {
                allowIcon.setBackground(getResources().getDrawable(R.drawable.down_grey));
            }
        }
        else
        {
            // When any field has text, it shows the trimmed summary in bold with a black arrow,
            // pointing up while the rows are expanded.
            addressDetailText.setText(summary.trim());
            addressDetailText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            if(line1Layout.getVisibility() == View.VISIBLE){
                allowIcon.setBackground(getResources().getDrawable(R.drawable.up_black));
            }else {
                allowIcon.setBackground(getResources().getDrawable(R.drawable.down_black));
            }
        }
    }

}
