/*
 * Hosts a web page and bridges its scripts to native sharing, product screens and a membership
 * recharge payment. Static launchers put the URL, title and page type in the intent. onCreate
 * configures the view, syncs session cookies and loads the page, and the "wx" bridge routes script
 * calls by page type. Payment results arrive through onActivityResult, the card broadcast and the
 * password listener, which meet in onPwdVerifiedSucc to start the recharge. Its callbacks stop the
 * progress animation and, on success, store the new level and close the page. Banner pages skip
 * the payment listeners and log click or duration analytics instead.
 */
package com.mirilia.views.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.mirilia.account.CardManager;
import com.mirilia.account.PasswordManager;
import com.mirilia.account.UserLevelManager;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.callback.CookieManager2;
import com.mirilia.callback.RequestCallback;
import com.mirilia.callback.ResponseData;
import com.mirilia.constant.CSConstants;
import com.mirilia.constant.ManifestConstant;
import com.mirilia.model.MembershipBean;
import com.mirilia.model.pay.CardBean;
import com.mirilia.model.shop.InvitationEvent;
import com.mirilia.utils.AnalyticsLogger;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.views.activity.LoginCallback;
import com.mirilia.views.activity.LoginManager2;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.activity.mall.ProductDetailActivity;
import com.mirilia.views.activity.pay.credit.CreditCardForgetActivity;
import com.mirilia.views.activity.pay.payment.PayDialogActivity;
import com.mirilia.views.activity.pay.payment.SelectPaymentDialogActivity;
import com.mirilia.views.activity.share.ShareReferFriendActivity;
import com.mirilia.views.activity.share.SocialShareHelper;
import com.mirilia.views.common.dialog.AppNotInstallDialog;
import com.mirilia.views.common.dialog.ConfirmDialog2;
import com.mirilia.views.common.dialog.ShareDialogHelper;
import com.mirilia.views.common.dialog2.LoadingDialog2;
import com.mirilia.views.common.toolbar.TitleBar;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.views.web.mall.ProductListWebActivity;
import com.mirilia.webservice.home.PasswordService;
import com.mirilia.webservice.recharge.RechargeRequest;
import com.mirilia.webservice.task.AddressBookDoc;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends MangerActivity implements RequestCallback, PasswordManager.PasswordListener, LoginCallback {
    /**
     * Used for this class's log lines and by the static helpers below.
     */
    public static final String TAG = "WebViewActivity";
    /**
     * Request code that onActivityResult checks for results carrying an entered password, a newly
     * added card or a request to choose another payment type.
     */
    public static final int REQUEST_CODE_PAY = 1;

    /**
     * Event type passed to PayDialogActivity each time the pay dialog is opened.
     */
    private static final int EVENT_TYPE_PAY = 1;
    /**
     * Tag given to startRecharge; the RequestCallback methods act only when called back with this
     * value.
     */
    private static final int WHAT_RECHARGE = 11;
    private LoadingDialog2 loadingDialog;
    /**
     * Read from the intent "type" extra: 2 sends bridge calls to sharing, 5 to payment, and any
     * other value does nothing. That includes 0 when the extra is absent.
     */
    private int pageType;
    /**
     * Receives MSG_SHOW_PROGRESS, MSG_HIDE_PROGRESS and MSG_FINISH so that payment callbacks can
     * toggle the progress overlay on the UI thread.
     */
    private Handler uiHandler;

    /**
     * Together with level, language, currencySymbols, currency and country, filled from the page's
     * JSON in actionFromJsWithParam and checked by isPaymentReady before any pay dialog or
     * recharge starts.
     */
    private double price;
    private int level;
    private String language;
    private String currencySymbols;
    private RechargeRequest rechargeRequest;
    private AddressBookDoc addressBookDoc;
    private TitleBar titleBar;
    private LinearLayout errorLayout;
    private WebView webView;
    private RelativeLayout webViewLayout;
    private ImageView closeImage;
    private ImageView payProgressImage;
    private RelativeLayout progressLayout;
    private AnimationDrawable payProgressAnimation;
    private ProgressBar progressBar;
    private String currency;
    private String country;
    private ShareDialog shareDialog;
    private CallbackManager callbackManager;
    private ImageView errorImage;
    private String bannerId;
    private ShareDialogHelper shareChooserDialog;
    private AppNotInstallDialog appNotInstallDialog;
    private final int MSG_HIDE_PROGRESS = 0;
    private final int MSG_SHOW_PROGRESS = 1;
    private final int MSG_FINISH = 2;
    /**
     * Current user's id, or 0 when no address book is loaded; passed as a string to look up the
     * default card.
     */
    private int uid = 0;
    /**
     * True when launched with the isBanner extra; the password listener and card receiver are then
     * neither registered nor unregistered.
     */
    private boolean isBanner = false;
    /**
     * Set by either banner bridge call; while it is still false, onStop logs the view duration
     * instead.
     */
    private boolean bannerActionTaken = false;
    private long openTime;



    /**
     * Sets no type extra, so pageType becomes 0 and bridge payment or share calls do nothing.
     */
    public static void comeIntent(Activity activity, String url, String title) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("name", title);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in,
                R.anim.push_not_move);
    }

    /**
     * Like comeIntent, but a given event is attached and its type becomes pageType; a null event
     * leaves pageType at 0.
     */
    public static void comeEventIntent(Activity activity, String url, String title, InvitationEvent event) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("name", title);
        if (null != event) {
            intent.putExtra("Event", event);
            intent.putExtra("type", event.getType());
        }
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in,
                R.anim.push_not_move);
    }

    /**
     * Opens a page with an explicit page type, for example 5 for the payment page.
     */
    public static void startActivity(Activity activity, String url, String title, int type) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("name", title);
        intent.putExtra("type", type);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in,
                R.anim.push_not_move);
    }

    /**
     * Writes the stored cookies for the URL back in, forcing the app session cookie to the current
     * session id, and adds a fallback when that cookie was not present. Example: stored "a=1;
     * MIRILIA_APP=old" is set again as "a=1" and the session cookie with the current id. With
     * nothing stored, arrCookies is split on ";" and each part set, or the session cookie alone
     * when arrCookies is empty. An empty url does nothing.
     */
    public static void synchronousWebCookies(Context context, String url, String arrCookies) {
        if (!TextUtils.isEmpty(url)) {
            // The sync manager must exist before getInstance().sync() is called at the end.
            CookieSyncManager.createInstance(context);
            StringBuilder sb = new StringBuilder();
            android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            String cookies = cookieManager.getCookie(url);
            if (!TextUtils.isEmpty(cookies)) {
                String cookie[] = cookies.split(";");
                if (cookie != null) {
                    for (String item2 : cookie) {
                        if (!TextUtils.isEmpty(item2)) {
                            // Entries after the first keep a leading space from the split, so
                            // trimming is needed for the prefix test to match.
                            item2 = item2.trim();
                            // the app session cookie always carries the current session id
                            if (item2.startsWith("MIRILIA_APP")) {
                                item2 = "MIRILIA_APP=" + CSConstants.sessionId;
                            }
                            sb.append(";").append(item2);
                            cookieManager.setCookie(url, item2);
                        }
                    }
                }
            }
            // The builder holds entries only when cookies were already stored, so this branch
            // covers both an empty store and a store without the session cookie.
            if (TextUtils.isEmpty(sb.toString()) || sb.toString().indexOf("MIRILIA_APP") < 0) {
                cookies = TextUtils.isEmpty(arrCookies) ? "MIRILIA_APP=" + CSConstants.sessionId : arrCookies;
                String[] item = cookies.split(";");
                for (String item2 : item) {
                    cookieManager.setCookie(url, item2);
                }
            }
            // Flushes the cookies just set so that the following loadUrl sends them.
            CookieSyncManager.getInstance().sync();
            LogHelper.logDebug(TAG, "cookies synchronized");
        }
    }

    private boolean jsInterfaceAdded = false;
    /**
     * Whether page titles replace the title bar text; read from the UseWebTitle extra, default
     * true.
     */
    private boolean useWebTitle = true;
    /**
     * Titles in the order pages reported them; onBackPressed drops the current one and shows the
     * previous one.
     */
    private ArrayList<String> titles = new ArrayList<>();
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogHelper.logDebug("CCD", "onCreate");
        setContentView(R.layout.webview_activity);
        // Start time passed to the banner duration log in onStop.
        openTime = System.currentTimeMillis();
        addressBookDoc = AppApplication.getInstance(this).getAddressBookDoc();
        uid = addressBookDoc == null ? 0 : addressBookDoc.getCurrentUid();
        titleBar = new TitleBar(this);
        titleBar.backButton.setOnClickListener(clickListener);
        webViewLayout = (RelativeLayout) this.findViewById(R.id.ll_WebView);
        errorLayout = (LinearLayout) this.findViewById(R.id.error);
        closeImage = (ImageView) findViewById(R.id.img_close);
        closeImage.setOnClickListener(clickListener);

        errorImage = (ImageView) findViewById(R.id.error_image);

        // The error animation is loaded up front so it is ready if the page cannot be loaded.
        Glide.with(this).load(Integer.valueOf(R.drawable.network_error_gif)).asGif()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(errorImage);

        webView = (WebView) findViewById(R.id.webview_activity_webview);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);// 设置是否显示放大，缩小的控制条
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);// 设置是否可用插件
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.getSettings().setBlockNetworkImage(false);
        // Mixed content mode exists only from Lollipop on, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // The agent marker is appended before the first load so every request carries it.
        setWebViewMiriliaAgent(webView);
        // getInt returns 0 when the type extra is missing, as it is after comeIntent.
        pageType = getIntent().getExtras().getInt("type");
        LogHelper.logInfo(TAG, "addJavascriptInterface");
        jsInterfaceAdded = true;
        // Exposes JsBridge to page scripts under the name "wx"; only its @JavascriptInterface
        // methods are callable from the page.
        webView.addJavascriptInterface(new JsBridge(), "wx");
        // Kept hidden until onProgressChanged reports 100, so partly loaded pages are not shown.
        webView.setVisibility(View.GONE);
        String url = getIntent().getExtras().getString("url");
        String name = getIntent().getExtras().getString("name");
        LogHelper.logDebug(TAG, name + "  " + url);
        loadingDialog = new LoadingDialog2(this);
        titleBar.setTitle(name);
        useWebTitle = getIntent().getBooleanExtra("UseWebTitle", true);
        isBanner = getIntent().getBooleanExtra("isBanner", false);
        bannerId = getIntent().getStringExtra("bannerId");
        // When offline, the page is not loaded and the error layout shows instead.
        if (NetworkUtils.isNetworkConnected(this)) {
            // Cookies are synced before loadUrl so that the first request carries the session.
            synchronousWebCookies(this, url, CookieManager2.buildCookieString());
            webView.loadUrl(url);
            errorLayout.setVisibility(View.GONE);
        } else {
            errorLayout.setVisibility(View.VISIBLE);
        }
        // The callback manager receives share dialog results; the registered callback only logs
        // them.
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback() {
            @Override
            public void onSuccess(Object result) {
                onSharerSuccess((Sharer.Result) result);
            }

            public void onSharerSuccess(Sharer.Result result) {
                LogHelper.logDebug(TAG, "shareDialog onSuccess()");
            }

            @Override
            public void onCancel() {
                LogHelper.logDebug(TAG, "shareDialog onCancel()");
            }

            @Override
            public void onError(FacebookException error) {
                LogHelper.logDebug(TAG, "shareDialog onError()" + error.toString());
                error.printStackTrace();
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.web_progress_bar);
        progressLayout = (RelativeLayout) findViewById(R.id.progressbar_lay);
        // The empty listener, together with setClickable, lets the overlay consume touches while
        // payment progress shows (clickable true) and pass them through otherwise.
        progressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        progressLayout.setClickable(false);
        payProgressImage = (ImageView) findViewById(R.id.img_pay_progress);

        // Banner pages never pay, so the password listener and card receiver are registered only
        // for other pages; onDestroy repeats this check when unregistering.
        if (!isBanner) {
            PasswordManager.getInstance().addListener(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.mirilia.card");
            // Only senders that hold the internal broadcast permission can deliver the card
            // action.
            registerReceiver(cardReceiver, filter, ManifestConstant.PERMISSION_INNER_BROADCAST, null);
        }

        // A Handler created without a looper binds to the current, main thread, so progress
        // changes requested by callbacks run on the UI thread.
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_HIDE_PROGRESS:
                        hidePaymentProgress();
                        break;
                    case MSG_SHOW_PROGRESS:
                        showPaymentProgress();
                        break;
                    case MSG_FINISH:
                        finish();
                        break;
                    default:
                        break;
                }
            }

        };
        // Recharge requests report back to this activity through its RequestCallback methods.
        rechargeRequest = new RechargeRequest(this);
    }

    /**
     * Appends a marker token to the view's current user agent; pages loaded in this view see the
     * default agent followed by the token.
     */
    public static final void setWebViewMiriliaAgent(WebView webView) {
        String oldAgentString = webView.getSettings().getUserAgentString();
        String newAgentString = oldAgentString + " User-Mirilia";
        webView.getSettings().setUserAgentString(newAgentString);
        LogHelper.logDebug(TAG, webView.getSettings().getUserAgentString());
    }

    @Override
    protected void onDestroy() {
        // Dismisses the loading dialog before the window goes away.
        loadingDialog.dismiss();
        if (null != webView) {
            // The view is removed from its parent before destroy(), and the field is cleared.
            webViewLayout.removeAllViews();
            webView.removeAllViews();
            webView.setVisibility(View.GONE);
            webView.destroy();
            webView = null;
        }
        // Matches the registration condition in onCreate; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        if (!isBanner) {
            unregisterReceiver(cardReceiver);
            PasswordManager.getInstance().removeListener(this);
        }
        super.onDestroy();
    }

    /**
     * A card that arrives by broadcast is charged directly: selected index 1 sets the payment name
     * that onPwdVerifiedSucc sends.
     */
    private void onCardReceived(CardBean card) {
        uiHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
        CardManager.getInstance().setSelectedIndex(1);
        onPwdVerifiedSucc(null);
    }

    /**
     * Listens for the card action; broadcasts without a serialized card are ignored.
     */
    BroadcastReceiver cardReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.mirilia.card")) {
                CardBean card = (CardBean) intent.getSerializableExtra("card");
                if (card != null) {
                    onCardReceived(card);
                }
            }
        }
    };

    /**
     * Nothing follows a login started from bannerFromJsWithParam.
     */
    @Override
    public void loginSuccess(boolean flag) {
    }

    /**
     * Shared by the title bar back button, which first steps back through web history, and the
     * close image, which leaves at once.
     */
    OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_title_back:
                    onBackPressed();
                    break;
                case R.id.img_close:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Currency, country and language must all be non-empty and level must be positive; price is
     * not checked, so 0.0 passes.
     */
    private boolean isPaymentReady() {
        return (currency != null && !currency.isEmpty() && country != null && !country.isEmpty() && level > 0 && language != null && !language.isEmpty());
    }

    /**
     * The chooser is built on the first call only; its listener keeps the content and URL from
     * that call and dismisses the chooser after either button.
     */
    private void showShareDialog(final String content, final String url) {
        if (null == shareChooserDialog) {
            shareChooserDialog = new ShareDialogHelper(this,
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                                case R.id.share_shop_facebook_button:
                                    shareToFacebook(content, url);
                                    break;
                                case R.id.share_shop_whatsapp_button:
                                    shareToWhatsapp(content, url);
                                    break;
                            }
                            shareChooserDialog.dismiss();
                        }
                    });
        }
        shareChooserDialog.show();
    }

    private void shareToFacebook(String msg, String url) {
        SocialShareHelper.shareToFacebook(this, msg, url, "http://www.sharehub.example", shareDialog);
    }

    /**
     * getPackageInfo throws when the package is absent, and the catch turns that into false.
     */
    private boolean isWhatsappInstalled() {
        Boolean isWhatsAppInstalled = false;
        try {
            isWhatsAppInstalled = (null != getPackageManager().getPackageInfo("com.whatsapp", 0));
        } catch (Exception ex) {
            isWhatsAppInstalled = false;
            LogHelper.logError(TAG, "exception:" + ex.toString());
        }
        return isWhatsAppInstalled;
    }

    private void shareToWhatsapp(final String msg, String url) {
        if (!isWhatsappInstalled()) {
            // The install prompt is built once and reused on later calls.
            if (null == appNotInstallDialog) {
                appNotInstallDialog = new AppNotInstallDialog(this,
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if (v.getId() == R.id.app_not_install_yes_button) {
                                    try {
                                        // Tries the store app first and falls back to the store's
                                        // web page when no activity handles the market scheme.
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.whatsapp")));
                                    } catch (ActivityNotFoundException anfe) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.whatsapp")));
                                    }
                                }
                                appNotInstallDialog.dismiss();
                            }
                        });
            }
            appNotInstallDialog.show();
        } else {
            // An empty URL is replaced with the default share page.
            if (TextUtils.isEmpty(url))
                url = "http://www.sharehub.example";
            StringBuilder sb = new StringBuilder(url);
            // Adds the share marker as a new query or as one more parameter: "p" becomes
            // "p?action=whatsappshare", and "p?x=1" becomes "p?x=1&action=whatsappshare".
            if (sb.indexOf("?") < 0)
                sb.append("?action=whatsappshare");
            else
                sb.append("&action=whatsappshare");
            SocialShareHelper.shareToWhatsApp(this, msg, sb.toString(), null);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks web history. Each step removes the shown title and shows the one
        // before: titles [A, B] with B shown become [A], and A is shown. remove drops the first
        // equal entry.
        if (webView.canGoBack()) {
            webView.goBack();
            titles.remove(titleBar.titleText.getText().toString());
            if (titles.size() > 0 && useWebTitle) {
                titleBar.setTitle(titles.get(titles.size() - 1));
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // 1413 is the request code used when the select-payment dialog is started below; its
            // chosen paytype becomes the selected card index, defaulting to 1, and the pay dialog
            // reopens.
            if (requestCode == 1413) {
                int paytype = data.getIntExtra("paytype", 1);
                CardManager.getInstance().setSelectedIndex(paytype);
                if (isPaymentReady()) {
                    PayDialogActivity.startPayDialogWithFlags(this, EVENT_TYPE_PAY, currencySymbols, currency, price, 4, null, true, false);
                }
            } else if (requestCode == REQUEST_CODE_PAY && data != null) {
                boolean selectPaytype = data.getBooleanExtra("to_select_pay_type", false);
                if (selectPaytype && isPaymentReady()) {
                    SelectPaymentDialogActivity.startPayment(this, 1413, currencySymbols, currency, price, false, new int[]{5}, false, CardManager.getInstance().getDefaultCard(this, "" + uid), "temporary");
                } else {
                    CardBean newCard = (CardBean) data.getSerializableExtra("newCardAdded");
                    if (null != newCard) {
                        // A new card skips the password check and goes straight to the recharge.
                        onPwdVerifiedSucc(null);
                    } else {
                        String pwd = data.getStringExtra("pwd");
                        if (!TextUtils.isEmpty(pwd)) {
                            // The password check reports back through onPwdVerifiedSucc or
                            // onPwdVerifiedFailed.
                            uiHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
                            PasswordManager.getInstance().setPassword(pwd, "pay", "temporary", 1);
                        }
                    }
                }

            }
        }
    }

    private CardBean r;
    private String pay_evidence;
    private String pay_evidence_type;

    /**
     * All payment paths end here. With a default card and ready payment details it starts the
     * recharge; otherwise it hides the progress. Selected index 1 sends its own payment name, and
     * 4 or any other index sends Wallet. The price fills two amount arguments, with 0.0 as the
     * third. The result parameter is not read, so callers pass null.
     */
    @Override
    public void onPwdVerifiedSucc(PasswordService.PayEvidenceResult result) {
        uiHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
        r = CardManager.getInstance().getDefaultCard(this, "" + uid);
        if (r != null) {
            this.pay_evidence = PasswordService.getTemporaryEvidence();
            this.pay_evidence_type = "temporary";
            LogHelper.logInfo("Recharge --> ", "pay_evidence_type = " + this.pay_evidence_type);
            LogHelper.logDebug(TAG, "REQUEST_CODE_PAY verified");
            if (isPaymentReady()) {
                String payment_name = "Wallet";
                String card_ID = r.getCustomerId();
                int pos = CardManager.getInstance().getSelectedIndex();
                if (pos == 1)
                    payment_name = "UnionPay";
                else if (pos == 4)
                    payment_name = "Wallet";
                rechargeRequest.startRecharge(payment_name, card_ID, uid, country, level, language, price, price, 0.0, WHAT_RECHARGE);
            } else {
                uiHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
            }
        } else {
            uiHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
        }
    }

    @Override
    public void onError(String errMsg) {
    }

    /**
     * Hides the progress and, when a result is present, shows how many attempts remain.
     */
    @Override
    public void onPwdVerifiedFailed(PasswordService.PayEvidenceResult result) {
        uiHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
        if (result != null)
            showPasswordError(result.errorNum);
    }

    /**
     * A running animation is stopped first, so a repeated show restarts it from the first frame.
     */
    private void showPaymentProgress() {
        if (payProgressImage.getVisibility() == View.VISIBLE) {
            hidePaymentProgress();
        }
        payProgressImage.setVisibility(View.VISIBLE);
        // Making the overlay clickable stops touches from reaching the page while a payment runs.
        progressLayout.setClickable(true);
        payProgressImage.setImageResource(R.drawable.an_pay_loading_anim);
        payProgressAnimation = (AnimationDrawable) payProgressImage.getDrawable();
        payProgressAnimation.start();
    }

    private void hidePaymentProgress() {
        payProgressImage.setVisibility(View.GONE);
        progressLayout.setClickable(false);
        // The drawable may be null if progress was never shown, hence the null check.
        payProgressAnimation = (AnimationDrawable) payProgressImage.getDrawable();
        if (payProgressAnimation != null)
            payProgressAnimation.stop();
    }

    /**
     * Allows five attempts: errorNum 3 leaves 2 and offers a retry, while errorNum 5 or more shows
     * the closing dialog. Nothing is shown once the activity is finishing.
     */
    private void showPasswordError(int errorNum) {
        if (!isFinishing()) {
            int remianNum = 5 - errorNum;
            if (remianNum > 0) {
                String msg = String.format(getString(R.string.wrong_payment_password_1), remianNum);
                final ConfirmDialog2 failDialog = new ConfirmDialog2(this, "", msg, false, true);
                failDialog.setOkButton(getString(R.string.try_again), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        failDialog.dismiss();
                        // The retry reruns the bridge payment call with null content. When
                        // pageType is 5, the stored payment details are reused and the pay dialog
                        // reopens if they are still ready.
                        new JsBridge().actionFromJsWithParam(null, null);
                    }
                });
                failDialog.setCancelButton(getString(R.string.forget_payment_password), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        failDialog.dismiss();
                        Intent intent = new Intent(WebViewActivity.this, CreditCardForgetActivity.class);
                        // Opens the forgotten password screen in the same temporary evidence mode
                        // the payment uses.
                        intent.putExtra(CreditCardForgetActivity.KEY_INTENT_FROM, CreditCardForgetActivity.GG_CHECK);
                        intent.putExtra("payEvidenceType", "temporary");
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_not_move, R.anim.push_right_out);
                    }
                });
                failDialog.setCancelable(false);
                failDialog.setCanceledOnTouchOutside(false);
            } else {
                String msg = getString(R.string.wrong_payment_password_2);
                final ConfirmDialog2 failDialog = new ConfirmDialog2(this, "", msg, false, true);
                // With no attempts left, the only choices are closing the page or resetting the
                // password.
                failDialog.setOkButton(getString(R.string.close), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        failDialog.dismiss();
                        finish();
                    }
                });
                failDialog.setCancelButton(getString(R.string.forget_payment_password), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        failDialog.dismiss();
                        Intent intent = new Intent(WebViewActivity.this, CreditCardForgetActivity.class);
                        intent.putExtra(CreditCardForgetActivity.KEY_INTENT_FROM, CreditCardForgetActivity.GG_CHECK);
                        intent.putExtra("payEvidenceType", "temporary");
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_not_move, R.anim.push_right_out);
                    }
                });
                failDialog.setDismissable(false, false);

            }
        }
    }

    /**
     * Every request start hides the error layout; no tag is handled specially.
     */
    @Override
    public void onStart(int what) {
        errorLayout.setVisibility(View.GONE);
        switch (what) {
            default:
                break;
        }
    }

    /**
     * A recharge network failure stops the animation and releases the overlay, leaving the user on
     * the page.
     */
    @Override
    public void onNetErro(int what) {
        switch (what) {
            case WHAT_RECHARGE:
                payProgressImage.setVisibility(View.GONE);
                progressLayout.setClickable(false);
                payProgressAnimation = (AnimationDrawable) payProgressImage.getDrawable();
                if (payProgressAnimation != null)
                    payProgressAnimation.stop();
                break;
        }
    }

    @Override
    public void onDataParseErro(int what) {
        // A recharge parse failure hides the progress image and stops its animation.
        switch (what) {
            case WHAT_RECHARGE:
                payProgressImage.setVisibility(View.GONE);
                payProgressAnimation = (AnimationDrawable) payProgressImage.getDrawable();
                if (payProgressAnimation != null)
                    payProgressAnimation.stop();
                break;
        }
    }

    @Override
    public void onSuccesful(int what, ResponseData<?> resData) {
        switch (what) {
            case WHAT_RECHARGE:
                payProgressImage.setVisibility(View.GONE);
                payProgressAnimation = (AnimationDrawable) payProgressImage.getDrawable();
                if (payProgressAnimation != null)
                    payProgressAnimation.stop();
                if (resData.getCode() == 1) {
                    MembershipBean bean = (MembershipBean) resData.getData();
                    if (bean != null) {
                        UserLevelManager.getInstance().setUserLevel(bean);
                        UserLevelManager.getInstance().saveUserLevel(bean);
                    }
                    Handler handler = UserLevelManager.getInstance().getHandler();
                    if (handler != null)
                        handler.sendEmptyMessage(1);
                    finish();
                } else {
                    MembershipBean bean = (MembershipBean) resData.getData();
                    if (bean != null)
                        ToastUtils.showToast(this, getString(R.string.payment_fail) + "[" + bean.getPlanName() + "]");
                    else
                        ToastUtils.showToast(this, getString(R.string.payment_fail));
                }
                break;
        }
    }

    /**
     * Methods that page scripts call through the "wx" name; WebView invokes them on its own
     * background thread, not the UI thread.
     */
    public class JsBridge {
        @JavascriptInterface
        public void actionFromJsWithParam(final String url, final String content) {
            // Posted to the UI thread because the dialogs and activities started below need it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogHelper.logDebug("CCD", "js调用了Native函数传递参数：Content - " + content
                                                    + "\nUrl - " + url);
                    switch (pageType) {
                        case 2:
                            showShareDialog(content, url);
                            break;
                        case 5:
                            try {
                                // Empty or null content keeps the details parsed earlier, which
                                // the retry path relies on. Missing keys become "" for strings,
                                // 0.0 for price, 1 for level and "en" for language; an empty
                                // currency or country still fails isPaymentReady.
                                if (content != null && !content.isEmpty()) {
                                    JSONObject payment_info = new JSONObject(content);
                                    currency = payment_info.optString("currency");
                                    country = payment_info.optString("country");
                                    currencySymbols = payment_info.optString("currency_symbols");
                                    price = payment_info.optDouble("price", 0.0);
                                    level = payment_info.optInt("level", 1);
                                    language = payment_info.optString("language", "en");
                                }
                                if (isPaymentReady()) {
                                    PayDialogActivity.startPayDialogWithFlags(WebViewActivity.this, EVENT_TYPE_PAY, currencySymbols, currency, price, 4, null, true, false);
                                }
                            } catch (Exception e) {
                                LogHelper.logError(TAG, e.getMessage());
                            }
                            break;
                        default:
                            break;
                    }
                }
            });

        }

        @JavascriptInterface
        public void bannerFromJsWithParam(String jsonString) {
            try {
                bannerActionTaken = true;
                JSONObject jsonObject = new JSONObject(jsonString);
                String extra = jsonObject.optString("Action");
                AnalyticsLogger.logMarketingClick(WebViewActivity.this, "4", jsonObject.optString("position"), "0", "", "");
                // Unknown action types do nothing beyond the click log.
                switch (jsonObject.optString("ActionType")) {
                    case "1":
                        JSONObject content = new JSONObject(extra);
                        String urlShop = DomainCache.getActiveDomain().getMallUrl()
                                + "?s=/auth/ecommerce/browse";
                        ProductListWebActivity.startActivity(WebViewActivity.this, urlShop,
                                content.optString("group"), content.optString("sub_group"), "", content.optString("source"));
                        break;
                    case "2":
                        JSONObject content2 = new JSONObject(extra);
                        ProductDetailActivity.start5(WebViewActivity.this, content2.optString("goods_id"), content2.optString("source"));
                        break;
                    case "3":
                        // Referral needs a loaded address book; otherwise login starts with this
                        // activity as the callback.
                        if (LoginManager2.getInstance().hasAddressBook((Context) WebViewActivity.this)) {
                            ShareReferFriendActivity.launch(WebViewActivity.this);
                        } else {
                            LoginManager2.getInstance().startLogin(WebViewActivity.this, WebViewActivity.this);
                        }
                        break;

                    default:
                        break;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Logs the site, location, goods id and title, then opens the product detail for goods_id.
         */
        @JavascriptInterface
        public void produceDetailFromJsWithParam(String jsonString) {
            try {
                bannerActionTaken = true;
                JSONObject jsonObject = new JSONObject(jsonString);
                AnalyticsLogger.logMarketingClick(WebViewActivity.this, "4", jsonObject.optString("site"), jsonObject.optString("location"), jsonObject.optString("goods_id"), jsonObject.optString("title"));
                ProductDetailActivity.start5(WebViewActivity.this, jsonObject.optString("goods_id"), jsonObject.optString("source"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The duration is logged on each stop that has no banner action before it, so a page stopped
     * several times logs several times.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (isBanner && !bannerActionTaken)
            AnalyticsLogger.logBannerDuration(this, titleBar.titleText.getText().toString(), bannerId, openTime);
    }

    /**
     * True only when both URLs are non-empty and share the launch URL's host, compared without
     * regard to letter case; a launch URL with no host never matches.
     */
    private boolean isLaunchHost(String url) {
        String launchUrl = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(launchUrl) || TextUtils.isEmpty(url)) {
            return false;
        }
        String host = Uri.parse(launchUrl).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(url).getHost());
    }

    /**
     * The view loads every navigation itself; session cookies are synced again only for the launch
     * host, so other hosts do not receive them.
     */
    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Shown here and dismissed when progress reaches 100.
            loadingDialog.show();
            if (isLaunchHost(url)) {
                synchronousWebCookies(WebViewActivity.this, url, CookieManager2.buildCookieString());
            }
            view.loadUrl(url);
            return true;
        }
    };

    WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            loadingDialog.show();
            progressBar.setProgress(newProgress);
            if (newProgress == 100) {
                loadingDialog.dismiss();
                webView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Every reported title is recorded for back navigation, even when useWebTitle keeps
            // the launch title.
            super.onReceivedTitle(view, title);
            titles.add(title);
            if (useWebTitle) {
                titleBar.setTitle(title);
            }
        }
    };
}
