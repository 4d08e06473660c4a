package com.mirilia.views.activity.shop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mirilia.account.PromotionFilter;
import com.mirilia.activity.R;
import com.mirilia.api.HttpClient2;
import com.mirilia.application.AppApplication;
import com.mirilia.callback.RequestCallback;
import com.mirilia.callback.ResponseData;
import com.mirilia.constant.CSConstants;
import com.mirilia.constant.LocationConstant;
import com.mirilia.model.Account;
import com.mirilia.model.common.Country;
import com.mirilia.model.contacts.Contact;
import com.mirilia.model.shop.Business;
import com.mirilia.model.shop.BusinessTicket;
import com.mirilia.model.shop.RechargeItem;
import com.mirilia.model.shop.RechargeResult;
import com.mirilia.provider.AccountDBService;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.crypto.PasswordEncoder;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.json.JsonCommandBuilder;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.DecimalUtils;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.activity.pay.SubmitOrderActivity;
import com.mirilia.views.activity.wallet.TransferAccountsActivity;
import com.mirilia.views.common.dialog2.LoadingIndicator;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.views.web.WebViewActivity;
import com.mirilia.webservice.ProducerWebService;
import com.mirilia.webservice.shop.RechargeService;
import com.zhy.autolayout.AutoRelativeLayout;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class VerifyScanedCodeActivity extends MangerActivity {
    private static final String TAG = VerifyScanedCodeActivity.class.getSimpleName();

    /**
     * Message codes that background callbacks and WebView hooks send to VerifyHandler; each code
     * selects one branch in handleMessage.
     */
    private static final int MSG_BUSINESS = 100;
    private static final int MSG_SHOW_ERROR = 300;
    private static final int MSG_EMPTY_RESULT = 400;
    private static final int MSG_PARSE_ERROR = 500;
    private static final int MSG_NET_ERROR = 600;
    private static final int MSG_MIRILIA_URL = 700;
    private static final int MSG_COLLECT_INFO = 800;

    /**
     * Intent extra holding the raw scanned text, written by start and read once in onCreate.
     */
    private static final String KEY_BUSINESS_URL = "key_business_url";

    private WebView webView;

    private AutoRelativeLayout netErrorLayout;
    private TextView titleText;
    private TextView backButton;
    private String businessId;
    /**
     * Set only in onBusinessLoaded; openSubmitOrder and openCheepPurchase read it and assume it is
     * already set.
     */
    private Business business;
    private LoadingIndicator loadingHelper;
    private Handler handler;
    /**
     * Current uid, used by buildWebUrl as the Uid parameter and as the first part of the pay
     * signature string.
     */
    private int userId;

    /**
     * Created lazily on the first recharge and then reused, so at most one RechargeService and
     * callback exist per activity.
     */
    private RechargeService rechargeRequest;
    private RechargeCallback rechargeCallback;
    private PersonalCollectCallback collectCallback;
    private ProgressBar progressBar;
    private ImageView errorImage;

    /**
     * Launches this screen with the scanned text as its only input; an empty or missing value
     * makes onCreate finish at once.
     */
    public static void start(Activity activity, String url) {
        Intent intent = new Intent(activity, VerifyScanedCodeActivity.class);
        intent.putExtra(KEY_BUSINESS_URL, url);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_verify_scaned_business);
        errorImage = (ImageView) findViewById(R.id.error_image);

        // Loads the animated error image with SOURCE disk caching, so the GIF's original data is
        // cached rather than decoded frames.
        Glide.with(this).load(Integer.valueOf(R.drawable.network_error_gif))
                .asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(errorImage);
        netErrorLayout = (AutoRelativeLayout) findViewById(R.id.activity_verify_scaned_business_net_err_lyt);
        // Tapping the network-error layout retries the business lookup with the current
        // businessId.
        netErrorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                loadYouMayLike(businessId);
            }
        });

        titleText = (TextView) findViewById(R.id.scan_web_title);

        backButton = (TextView) findViewById(R.id.scanback_btn);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        collectCallback = new PersonalCollectCallback(this);
        handler = new VerifyHandler(this);
        progressBar = (ProgressBar) findViewById(R.id.web_progress_bar);
        initWebView();
        // Read before any code handling, because buildWebUrl and the pay signature both embed
        // userId.
        userId = AppApplication.getInstance(this).getAddressBookDoc().getCurrentUid();
        String url = getIntent().getStringExtra(KEY_BUSINESS_URL);
        if (TextUtils.isEmpty(url)) {
            finish();
        } else {
            boolean done = false;
            // Only URL pieces after an '&' are searched for bid, so a plain bar code such as
            // "613..." normally yields an empty id and skips the host check below.
            businessId = extractBid(url);
            // Business pages are accepted only when the scanned host equals the active domain's
            // web app host, compared case-insensitively. This branch loads before the network
            // check, so the page can start loading even when offline.
            if (!TextUtils.isEmpty(businessId) && Uri.parse(DomainCache.getActiveDomain().getWebAppUrl()).getHost()
                    .equalsIgnoreCase(Uri.parse(url).getHost())) {
                done = processBusinessInfoCode2(url);
            }
            // The default account's email becomes accountId; it must be set before
            // processPayBarCode2 runs because the signature includes it.
            Account account = AccountDBService.getInstance(
                    AppApplication.getInstance(VerifyScanedCodeActivity.this))
                    .getDefaultAccount();
            if (account != null && !StringUtils.isEmpty((CharSequence) account.getEmail())) {
                accountId = account.getEmail();
            }
            // With no network, none of the code paths below run and only the error layout is
            // shown.
            if (!NetworkUtils.isNetworkConnected(this)) {
                showNetError();
            } else {
                // Each handler is tried only while nothing has claimed the code, so the first
                // matching prefix wins. For example, "311..." passes the recharge checks and is
                // taken by processPayBarCode2.
                if (!done && url.startsWith("613")) {//充值
                    done = processRechargeBarCode2(url, "");
                }
                if (!done && url.startsWith("mirilia://recharge_card")) {
                    done = processRechargeQrCode2(url);
                }
                if (!done && url.startsWith("311")) {//Pay code
                    done = processPayBarCode2(url, "");
                }
                if (!done && url.startsWith("mirilia://collection")) {
                    done = processPayQrCode2(url);
                }
                if (!done && url.startsWith("312")) {//personal code
                    done = processPersonalReceiveBarCode2(url, "");
                }
                if (!done && url.startsWith("mirilia://personal_collection")) {
                    done = processPersonalReceiveQrCode2(url);
                }
                // No prefix matched, or a matching handler rejected the code, so the invalid-code
                // toast and unsafe-link layout are shown together.
                if (!done) {
                    ToastUtils.showToast(this, R.string.invalide_code);
                    showUnsafeLinkError();
                }
            }
        }
    }

    /**
     * Shows the unsafe-link layout and changes the title to the scan-error text; the activity
     * stays open.
     */
    private void showUnsafeLinkError() {
        findViewById(R.id.activity_verify_scaned_business_unsafe_link_lyt)
                .setVisibility(View.VISIBLE);
        titleText.setText(getString(R.string.scan_error));
    }

    /**
     * Constant passed as the first argument of every recharge request started here.
     */
    private static final int rechargeType = 12;

    /**
     * Starts as "", so the pay signature is still computed when there is no default account or its
     * email is empty.
     */
    private String accountId = "";

    /**
     * Builds the pay page URL and loads it in the WebView. It returns true only when the code
     * starts with "311" and the active domain gives a non-empty pay URL, otherwise false so the
     * caller can try the next path.
     */
    private boolean processPayBarCode2(String url, String ci) {
        LogHelper.logDebug(TAG, "processPayBarCode()");
        boolean done = false;
        if (!TextUtils.isEmpty(url)) {
            String pc = url;
            if (url.startsWith("311")) {//Pay bar code
                String payUrl = DomainCache.getActiveDomain().getPayUrl().toString();
                if (!TextUtils.isEmpty(payUrl)) {
                    LogHelper.logDebug(TAG, "processPayBarCode() url:" + payUrl);
                    // buildWebUrl only appends "&key=value" pairs and never adds '?', and the ci,
                    // pc and sign pairs are appended the same way.
                    payUrl = buildWebUrl(payUrl);
                    payUrl += "&ci=";
                    payUrl += ci;
                    payUrl += "&pc=";
                    payUrl += pc;
                    payUrl += "&sign=";
                    String str = userId + accountId + pc;
                    payUrl += PasswordEncoder.encode(str);
                    webView.loadUrl(payUrl);
                    done = true;
                }
            }
        }
        return done;
    }

    //mirilia://collection?pc=1&ci=1
    private boolean processPayQrCode2(String url) {
        LogHelper.logDebug(TAG, "processPayQrCode()");
        boolean done = false;
        if (!TextUtils.isEmpty(url)) {
            // When the text has no '?', indexOf returns -1 and the whole text is parsed as the
            // query.
            String query = url.substring(url.indexOf("?") + 1);//remove header
            if (!TextUtils.isEmpty(query)) {
                String[] pairs = query.split("&");
                if (pairs != null) {
                    String ci = "";
                    String pc = "";
                    for (String pair : pairs) {
                        // An empty pair, such as the one between "&&", rejects the whole code at
                        // once. Unknown keys are skipped, a repeated key keeps its last value, and
                        // splitting on '=' keeps only the text before any second '='.
                        if (TextUtils.isEmpty(pair)) {
                            return false;
                        }
                        String[] kv = pair.split("=");
                        if (kv != null && kv.length > 1) {
                            if ("pc".equalsIgnoreCase(kv[0])) {
                                pc = kv[1];
                            } else if ("ci".equalsIgnoreCase(kv[0])) {
                                ci = kv[1];
                            }
                        }
                    }
                    done = processPayBarCode2(pc, ci);
                }
            }
        }
        return done;
    }

    /**
     * Starts a recharge for a code starting with "613" and returns true as soon as the request is
     * issued. Success or failure arrives later through RechargeCallback, which either opens the
     * result screen or shows a toast and finishes.
     */
    private boolean processRechargeBarCode2(String url, String ci) {
        LogHelper.logDebug(TAG, "processRechargeBarCode()");
        boolean done = false;
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith("613")) {
                String pc = url;
                // Creating the service once means repeated calls reuse one callback, which keeps
                // only a weak reference to this activity.
                if (rechargeRequest == null) {
                    rechargeCallback = new RechargeCallback(this);
                    rechargeRequest = new RechargeService(rechargeCallback);
                }
                // Only the fixed type, the "recharge_card" label, the scanned code and ci vary
                // here; the other arguments are passed as empty strings or zero.
                rechargeRequest.startRecharge(rechargeType, "", "", "recharge_card", 0d, 0d,
                        0d, pc, "", "", ci, "", "");
                done = true;
            }
        }
        return done;
    }

    private boolean processRechargeQrCode2(String url) {
        LogHelper.logDebug(TAG, "processRechargeQrCode()");
        boolean done = false;
        if (!TextUtils.isEmpty(url)) {
            String query = url.substring(url.indexOf("?") + 1);
            if (!TextUtils.isEmpty(query)) {
                String[] kvs = query.split("&");
                if (kvs != null) {
                    String ci = "";
                    String pc = "";
                    String[] kv = null;
                    for (String str : kvs) {
                        if (TextUtils.isEmpty(str)) {
                            return false;
                        }
                        kv = str.split("=");
                        // The key is compared before the length check; a pair with no '=' gives a
                        // one-element array whose key is the whole pair, so it simply matches
                        // nothing.
                        if ("pc".equalsIgnoreCase(kv[0]) && kv.length > 1) {
                            pc = kv[1];
                        } else if ("ci".equalsIgnoreCase(kv[0]) && kv.length > 1) {
                            ci = kv[1];
                        }
                    }
                    done = processRechargeBarCode2(pc, ci);
                }
            }
        }
        return done;
    }

    /**
     * Appends the common parameters and loads the page. It returns true in every case, so a
     * matched business URL is never tried against the bar-code prefixes.
     */
    private boolean processBusinessInfoCode2(String url) {
        LogHelper.logDebug(TAG, "processBusinessInfoCode()");
        boolean done = true;
        String webUrl = buildWebUrl(url);
        webView.loadUrl(webUrl);
        return done;
    }

    /**
     * Posts a receipt-code lookup for the given code to the default domain's server and returns
     * true once the post is issued. Unlike the pay and recharge paths, this one does not check the
     * code's prefix.
     */
    private boolean processPersonalReceiveBarCode2(String url, String ci) {
        LogHelper.logDebug(TAG, "processPersonalReceiveBarCode()");
        boolean done = false;
        if (!TextUtils.isEmpty(url)) {
            String pc = url;
            if (!TextUtils.isEmpty(pc)) {
                // The request shape is the common head plus {"Command": {"GETUSERRECEIPTCODEINFO":
                // {"Code": pc}}}. The inner object is added before it is filled, which works
                // because JSONObject stores the reference.
                JSONObject jsonObject = new JSONObject();
                try {
                    JsonCommandBuilder.putCommonHead(jsonObject);
                    JSONObject command = new JSONObject();
                    jsonObject.put("Command", command);
                    JSONObject param = new JSONObject();
                    param.put("Code", pc);
                    command.put("GETUSERRECEIPTCODEINFO", param);
                } catch (Exception e) {
                    e.printStackTrace();
                    return done;
                }
                // This lookup uses the default domain's server URL, while loadYouMayLike uses the
                // active domain's.
                String serverUrl = DomainCache.getDefaultDomain().getServerUrl().toString();
                HttpClient2.post(serverUrl, jsonObject.toString(), collectCallback);
                done = true;
            }
        }
        return done;
    }

    //mirilia://personal_collection?pc=1&ci=1
    private boolean processPersonalReceiveQrCode2(String url) {
        LogHelper.logDebug(TAG, "processPersonalReceiveQrCode()");
        boolean done = false;
        if (!TextUtils.isEmpty(url)) {
            String query = url.substring(url.indexOf("?") + 1); // remove header
            if (!TextUtils.isEmpty(query)) {
                String[] pairs = query.split("&");
                if (pairs != null) {
                    String ci = "";
                    String pc = "";
                    for (String pair : pairs) {
                        if (TextUtils.isEmpty(pair)) {
                            return false;
                        }
                        String[] kv = pair.split("=");
                        if ("pc".equalsIgnoreCase(kv[0]) && kv.length > 1) {
                            pc = kv[1];
                        } else if ("ci".equalsIgnoreCase(kv[0]) && kv.length > 1) {
                            ci = kv[1];
                        }
                    }
                    done = processPersonalReceiveBarCode2(pc, ci);
                }
            }
        }
        return done;
    }

    /**
     * Called on the HTTP callback thread. An empty or null body, which is also what a network
     * failure produces, shows an error toast and closes the screen. Any other body is handed to
     * the main-thread handler as MSG_COLLECT_INFO.
     */
    private void onPersonalCollectResponse(String responseBody) {
        if (TextUtils.isEmpty(responseBody)) {
            ToastUtils.showToast(this, R.string.sms_error);
            finish();
        } else {
            Message message = handler.obtainMessage(MSG_COLLECT_INFO);
            message.obj = responseBody;
            message.sendToTarget();
        }
    }

    private String buildWebUrl(String url) {
        LogHelper.logDebug(TAG, "getWebUrl()");
        if (!TextUtils.isEmpty(url)) {
            if (!TextUtils.isEmpty(url)) {
                StringBuilder sb = new StringBuilder(url);
                sb.append("&Uid=").append(userId);
                sb.append("&Language=").append(CSConstants.defaultLanguage);
                sb.append("&Version=").append(CSConstants.versionCode);
                sb.append("&System=" + "Android");
                // Location parameters are added only when a GPS location is known. Each value is
                // URI-encoded, and SetCountry carries the user location's province.
                if (LocationConstant.sGpsLocation != null) {
                    sb.append("&Country=").append(Uri.encode(LocationConstant.sGpsLocation.getCountry()));
                    sb.append("&City=").append(Uri.encode(LocationConstant.sGpsLocation.getCity()));
                    sb.append("&SetCountry=").append(Uri.encode(LocationConstant.sUserLocation.getProvince()));
                    sb.append("&SetCity=").append(Uri.encode(LocationConstant.sUserLocation.getCity()));
                }
                LogHelper.logDebug(TAG, "getWebUrl():url:" + sb.toString());
                url = sb.toString();
            }
        }
        return url;
    }

    @SuppressWarnings("deprecation")
    private void initWebView() {
        webView = (WebView) findViewById(R.id.activity_verify_scaned_business_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        WebViewActivity.setWebViewMiriliaAgent(webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                LogHelper.logDebug(TAG, "onPageStarted():" + url);
                // Network state is checked at every page start, and offline loads are reported
                // through MSG_NET_ERROR rather than shown as the WebView's own error page.
                boolean networkConn = NetworkUtils.isNetworkConnected(VerifyScanedCodeActivity.this);
                if (!networkConn) {
                    handler.sendEmptyMessage(MSG_NET_ERROR);
                } else {
                    // Business links are caught here as well as in shouldOverrideUrlLoading, so a
                    // load that skips the override callback still reaches
                    // processMiriliaBusinessUrl.
                    if (!TextUtils.isEmpty(url) && url.startsWith("mirilia://passfeedbusiness.com")) {
                        Message message = handler.obtainMessage(MSG_MIRILIA_URL);
                        message.obj = url;
                        message.sendToTarget();
                    } else {
                        super.onPageStarted(view, url, favicon);
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean overrideUrl = true;
                if (!TextUtils.isEmpty(url) && url.startsWith("mirilia://passfeedbusiness.com")) {
                    Message message = handler.obtainMessage(MSG_MIRILIA_URL);
                    message.obj = url;
                    message.sendToTarget();
                } else {
                    WebView.HitTestResult result = webView.getHitTestResult();
                    int type = result.getType();
                    if (type == 0) {// unknown hit type
                        overrideUrl = false;
                    }
                }
                return overrideUrl;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                                        WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Errors for images, scripts and other subresources are ignored; only a failed
                // main document shows the error layout.
                if (request.isForMainFrame()) {
                    handler.sendEmptyMessage(MSG_NET_ERROR);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // SSL errors are handed to showOnReceivedSslErrorDialog with the WebView's
                // handler, and that method decides whether the load goes on.
                showOnReceivedSslErrorDialog(view, handler, error);
            }
        });
        loadingHelper = new LoadingIndicator(this);
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // show is called on every progress update and hide only at 100. The progress bar
                // is hidden and the WebView made visible only once loading completes.
                loadingHelper.show();
                progressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                    loadingHelper.hide();
                    webView.setVisibility(View.VISIBLE);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    private void processMiriliaBusinessUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            businessId = url.replace("mirilia://passfeedbusiness.com/?bid=", "");
            if (url.indexOf(businessId) > -1) {
                loadYouMayLike(businessId);
            }
        }
    }

    private String extractBid(String url) {
        String businessId = "";
        if (!TextUtils.isEmpty(url)) {
            String[] params = url.split("&");
            for (String param : params) {
                // The prefix test also accepts longer keys such as "bidx"; a piece with no '='
                // gives "".
                if (!TextUtils.isEmpty(param) && param.toLowerCase().startsWith("bid")) {
                    String[] kv = param.split("=");
                    businessId = kv.length > 1 ? kv[1] : "";
                    break;
                }
            }
        }
        return businessId;
    }

    /**
     * Posts a business-detail command to the active domain's server, and the callback thread
     * reports the outcome to the handler. A business with an id sends MSG_BUSINESS, a missing id
     * sends MSG_EMPTY_RESULT, a parse exception sends MSG_PARSE_ERROR, and a non-2xx status or an
     * I/O failure sends MSG_SHOW_ERROR.
     */
    private void loadYouMayLike(String startSign) {
        if (!TextUtils.isEmpty(startSign)) {
            String json = JsonCommandBuilder.businessDetailCommand(startSign);
            LogHelper.logDebug(TAG, "getYouMayLike json:" + json);
            String sanUrl = DomainCache.getActiveDomain().getServerUrl().toString();

            HttpClient2.post(sanUrl, json, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(MSG_SHOW_ERROR);
                    LogHelper.logDebug(TAG, "FAIL onFailure");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    LogHelper.logDebug(TAG, "json" + json);
                    if (response.isSuccessful()) {
                        try {
                            Business business = ProducerWebService
                                    .getBusinessDetail(response.body().string());
                            // A parsed business without an id counts as an empty result, which
                            // closes the screen instead of opening details.
                            if (business != null
                                    && !TextUtils.isEmpty(business.getBusinessId())) {
                                android.os.Message msg = new android.os.Message();
                                msg.what = MSG_BUSINESS;
                                msg.obj = business;
                                handler.sendMessage(msg);
                            } else {
                                handler.sendEmptyMessage(MSG_EMPTY_RESULT);
                                LogHelper.logDebug(TAG, "FAIL orderList is null");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(MSG_PARSE_ERROR);
                            LogHelper.logDebug(TAG, "FAIL JSONException");
                        }
                    } else {
                        // The unread body is closed on a non-2xx status; on success, reading it
                        // with string() releases it.
                        response.close();
                        handler.sendEmptyMessage(MSG_SHOW_ERROR);
                    }
                }
            });
        }
    }

    /**
     * Shows the retryable network-error layout and sets the title to the scan-error text.
     */
    private void showNetError() {
        netErrorLayout.setVisibility(View.VISIBLE);
        titleText.setText(getString(R.string.scan_error));
    }

    /**
     * Converts the server's display prices into a RechargeItem and opens the result screen, then
     * finishes. Characters other than digits and '.' are removed to get the number, and the
     * removed text becomes the currency.
     */
    private void onRechargeSucc2(RechargeResult result) {
        LogHelper.logDebug(TAG, "onRechargeSucc()");
        RechargeItem ri = new RechargeItem();
        String price = result.getCharge_price();
        // For a charge price of "$12.50" the digits and dots give "12.50", so the currency becomes
        // "$" and the total 12.5. Text that cannot be parsed gives 0.0.
        Pattern p = Pattern.compile("[^.0-9]");
        Matcher m = p.matcher(price);
        price = m.replaceAll("").trim();
        ri.setCurrency(result.getCharge_price().replace(price, ""));
        ri.setTotal(DecimalUtils.parseDoubleOrDefault(price, 0.0));
        // Only the number is taken from the payment price; the currency comes from the charge
        // price alone.
        price = result.getPayment_price();
        m = p.matcher(price);
        price = m.replaceAll("").trim();
        ri.setActual(DecimalUtils.parseDoubleOrDefault(price, 0.0));

        Intent intent = new Intent(VerifyScanedCodeActivity.this, RechargeResultActivity.class);
        intent.putExtra("RechargeItem", ri);
        startActivity(intent);
        finish();
    }

    /**
     * The code is only logged; every failure shows the same invalid-code toast and closes the
     * screen.
     */
    private void onRechargeFailed2(int code) {
        LogHelper.logDebug(TAG, "onRechargeFailed() code:" + code);
        ToastUtils.showToast(this, getString(R.string.invalide_code));
        finish();
    }

    /**
     * Receives recharge events on behalf of the activity through a weak reference, so a pending
     * request does not keep a finished activity alive. Each event does nothing if the activity has
     * been collected, and every outcome except onStart hides the loading indicator first.
     */
    private static class RechargeCallback implements RequestCallback {
        private WeakReference<VerifyScanedCodeActivity> mCodeInfoWeakReference;

        public RechargeCallback(VerifyScanedCodeActivity codeInfo) {
            mCodeInfoWeakReference = new WeakReference<>(codeInfo);
        }

        @Override
        public void onStart(int taskId) {
            VerifyScanedCodeActivity verifyScanedCodeActivity = mCodeInfoWeakReference.get();
            if (verifyScanedCodeActivity != null) {
                verifyScanedCodeActivity.loadingHelper.show();
            }
        }

        @Override
        public void onNetErro(int taskId) {
            LogHelper.logDebug(TAG, "Rechargecallback onNetErro()");
            VerifyScanedCodeActivity verifyScanedCodeActivity = mCodeInfoWeakReference.get();
            if (verifyScanedCodeActivity != null) {
                verifyScanedCodeActivity.loadingHelper.hide();
                verifyScanedCodeActivity.onRechargeFailed2(0);
            }
        }

        @Override
        public void onDataParseErro(int taskId) {
            LogHelper.logDebug(TAG, "Rechargecallback onDataParseErro()");
            VerifyScanedCodeActivity verifyScanedCodeActivity = mCodeInfoWeakReference.get();
            if (verifyScanedCodeActivity != null) {
                verifyScanedCodeActivity.loadingHelper.hide();
                verifyScanedCodeActivity.onRechargeFailed2(0);
            }
        }

        @Override
        public void onSuccesful(int taskId, ResponseData<?> responseData) {
            LogHelper.logDebug(TAG, "Rechargecallback onSuccesful()");
            VerifyScanedCodeActivity verifyScanedCodeActivity = mCodeInfoWeakReference.get();
            if (verifyScanedCodeActivity != null) {
                verifyScanedCodeActivity.loadingHelper.hide();
                RechargeResult result = (RechargeResult) responseData.getData();
                // A response code of 1 is success. Any other code reports the error code from the
                // same result object, which this branch reads.
                if (responseData.getCode() == 1) {
                    verifyScanedCodeActivity.onRechargeSucc2(result);
                } else {
                    verifyScanedCodeActivity.onRechargeFailed2(result.getErrorCode());
                }
            }
        }
    }

    /**
     * Shows the error layout but leaves the title alone; the handler calls finish right after it.
     */
    private void showNetLayout() {
        netErrorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Applies promotions for the current contact, then counts tickets plus ShanHui entries. With
     * exactly one entry it opens that entry's purchase screen; with any other total, including
     * zero, it opens the business detail screen. It finishes in every case, once the business is
     * non-null.
     */
    private void onBusinessLoaded(Business detailEntityOut) {
        int total = 0;
        if (detailEntityOut != null) {
            this.business = detailEntityOut;
            String uid = CSConstants.contact.getUid() + "";
            // Runs before the counts are taken, so the routing uses the lists as PromotionFilter
            // leaves them.
            PromotionFilter.applyMovent(uid, this.business);
            int totalTicket = 0;
            boolean onlyOneDeal = false;
            if (business.getTicketList() != null) {
                totalTicket = business.getTicketList().size();
                if (business.getTicketList().size() == 1) {
                    onlyOneDeal = true;
                }
                total += totalTicket;
            }
            boolean onlyCheepPurchase = false;
            if (business.getShanHuiList() != null) {
                if (business.getShanHuiList().size() == 1)
                    onlyCheepPurchase = true;
                total += business.getShanHuiList().size();
            }
            // One ticket and no ShanHui entries gives a total of 1 and opens the order screen. One
            // of each gives 2 and opens the detail screen, even though each flag on its own is
            // true.
            boolean OnlyOne = false;
            if (total == 1) OnlyOne = true;
            if (!OnlyOne) {
                Intent intent = new Intent(VerifyScanedCodeActivity.this, YelpDetailActivity.class);
                intent.putExtra("yelp", business);
                startActivity(intent);
            } else {
                if (onlyOneDeal) {
                    openSubmitOrder();
                } else {
                    if (onlyCheepPurchase) {
                        openCheepPurchase();
                    }
                }
            }
            // The screen closes even when the chosen open method starts nothing because its list
            // was empty.
            finish();
        }
    }

    /**
     * Starts the ShanHui purchase screen for the stored business with a slide-in transition, only
     * when its ShanHui list is not empty.
     */
    private void openCheepPurchase() {
        if (!ValidationUtils.isEmpty(business.getShanHuiList())) {
            Intent intent = new Intent(VerifyScanedCodeActivity.this, CheepParchasActivity.class);
            intent.putExtra("yelp", business);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
        }
    }

    /**
     * Starts the order screen with the business and its first ticket, only when the ticket list is
     * not empty.
     */
    private void openSubmitOrder() {
        if (!ValidationUtils.isEmpty(business.getTicketList())) {
            BusinessTicket detail = business.getTicketList().get(0);
            Intent intent = new Intent(VerifyScanedCodeActivity.this,
                    SubmitOrderActivity.class);
            intent.putExtra("business", business);
            intent.putExtra("businessTicker", detail);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
        }
    }

    /**
     * Used for WebView load failures and offline page starts; the visible result matches
     * showNetError.
     */
    private void showLoadError() {
        netErrorLayout.setVisibility(View.VISIBLE);
        titleText.setText(getString(R.string.scan_error));
    }

    /**
     * Runs every message on the main thread, because it is built in onCreate with the main looper.
     * It holds the activity weakly, so messages that arrive after the activity is collected are
     * dropped.
     */
    private static class VerifyHandler extends Handler {
        private WeakReference<VerifyScanedCodeActivity> objectWeakReference;

        public VerifyHandler(VerifyScanedCodeActivity action) {
            objectWeakReference = new WeakReference<>(action);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            LogHelper.logDebug(TAG, "VerifyScanedCodeInfoHandler handleMessage():" + msg.what);
            VerifyScanedCodeActivity action = objectWeakReference.get();
            if (action != null) {
                Business business = null;
                switch (msg.what) {
                    case MSG_BUSINESS: {
                        business = (Business) msg.obj;
                        if (business != null) {
                            action.onBusinessLoaded(business);
                        }
                    }
                    break;

                    case MSG_EMPTY_RESULT:
                    // An empty or unparsable business lookup shows the error layout and then
                    // closes the screen at once, with no retry.
                    case MSG_PARSE_ERROR: {
                        action.showNetLayout();
                        action.finish();
                    }
                    break;

                    case MSG_SHOW_ERROR: {
                        action.showNetError();
                    }
                    break;

                    case MSG_NET_ERROR: {
                        action.showLoadError();
                    }
                    break;

                    case MSG_MIRILIA_URL: {
                        action.processMiriliaBusinessUrl((String) msg.obj);
                    }
                    break;
                    case MSG_COLLECT_INFO: {
                        String json = (String) msg.obj;
                        action.processPersonalCollectInfo(json);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Forwards the receipt-code response body to the activity through a weak reference. A failure
     * is reported as a null body, which leads to a toast and finish.
     */
    private static class PersonalCollectCallback implements Callback {
        private WeakReference<VerifyScanedCodeActivity> actionWeakReference;

        public PersonalCollectCallback(VerifyScanedCodeActivity activity) {
            actionWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onFailure(Call call, IOException e) {
            VerifyScanedCodeActivity activity = actionWeakReference.get();
            if (activity != null) {
                activity.onPersonalCollectResponse(null);
            }
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // The body is read and logged before the activity check, so it is consumed even when
            // the activity is gone.
            String responseBody = response.body().string();
            LogHelper.logInfo(TAG, "PersonalCollectCallback - responseBody = " + responseBody);
            VerifyScanedCodeActivity activity = actionWeakReference.get();
            if (activity != null) {
                activity.onPersonalCollectResponse(responseBody);
            }
        }
    }

    /**
     * Parses the lookup response on the main thread. A Result of 1 with a CodeInfo object becomes
     * a Contact and Country passed to TransferAccountsActivity, and the screen closes. Any other
     * result, a missing CodeInfo, or a JSON exception shows the invalid-code toast and the
     * unsafe-link layout.
     */
    private void processPersonalCollectInfo(String json) {
        LogHelper.logDebug(TAG, "processPersonalCollectInfo()");
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject command = jsonObject.getJSONObject("Command");
            // Server time is synced from the top-level object before the command result is
            // checked, so it also happens for rejected codes.
            JsonCommandBuilder.syncServerTime(jsonObject);
            JSONObject sendMoney = command.getJSONObject("GETUSERRECEIPTCODEINFO");
            int result = sendMoney.optInt("Result");
            // optInt gives 0 when Result is missing, so a response without Result counts as
            // rejected.
            if (result != 1) {
                ToastUtils.showToast(this, R.string.invalide_code);
                showUnsafeLinkError();
            } else {
                JSONObject codeInfo = sendMoney.optJSONObject("CodeInfo");
                if (codeInfo == null) {
                    ToastUtils.showToast(this, R.string.invalide_code);
                    showUnsafeLinkError();
                } else {
                    String code = codeInfo.optString("code");
                    String uid = codeInfo.optString("uid");
                    // The contact's display name comes from LastName, its uid from uid (0 if
                    // unparsable), and its sort key from code.
                    String douding_num = codeInfo.optString("LastName");
                    String headPic = codeInfo.optString("HeadPic");
                    String country = codeInfo.optString("country");
                    String sign = codeInfo.optString("currency_symbols");
                    String unit = codeInfo.optString("currency_unit");

                    Contact contact = new Contact();
                    contact.setFinalName(douding_num);
                    contact.setUid(DecimalUtils.parseIntOrDefault(uid, 0));
                    contact.setHeadPic(headPic);
                    contact.setSortKey(code);
                    Country jcountry = new Country();
                    jcountry.setName(country);
                    jcountry.setCurrency_symbols(sign);
                    jcountry.setCurrency_unit(unit);
                    // Opens the transfer screen for the payee with mode argument 1 and closes this
                    // one, so back does not return here.
                    TransferAccountsActivity.start(this, contact, jcountry, 1);
                    finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast(this, R.string.invalide_code);
            showUnsafeLinkError();
        }
    }
}
