/*
 * Hosts the pay-later web pages in a WebView with a title bar, a close button, a progress bar and
 * an error layout that is shown when there is no network. onCreate registers three broadcast
 * receivers, and each of them closes the activity. It then enables JavaScript, adds a suffix to
 * the user agent, exposes a bridge object named "wx" and loads the intent's URL only if the device
 * is connected. The chrome client shows the WebView and dismisses the loading dialog when progress
 * reaches full, and it records each page title so back navigation can restore the previous one.
 * onDestroy unregisters the receivers and destroys the WebView.
 */
package com.mirilia.views.web;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.model.paylater.UserVeryfyInfoBean;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.views.activity.LinkBankAccountActivity;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.common.dialog2.LoadingDialog2;
import com.mirilia.views.common.dialog2.LoadingIndicator;
import com.mirilia.views.common.toolbar.TitleBar;
import com.mirilia.webservice.task.AddressBookDoc;

import java.util.ArrayList;

import org.json.JSONObject;

public class PayLaterWebViewActivity extends MangerActivity {
    public static final String TAG = "WebViewActivity";

    private WebView webView;
    private TitleBar toolbar;
    private RelativeLayout webContainer;
    private LinearLayout errorLayout;
    private ImageView closeButton;
    private ProgressBar progressBar;

    private boolean javascriptAdded = false;
    /**
     * When true, page titles replace the toolbar title; it comes from the "UseWebTitle" extra and
     * defaults to true.
     */
    private boolean useWebTitle = true;
    private AddressBookDoc addressBookTask;
    private CallbackManager callbackManager;
    /**
     * Set once in onCreate from getCurrentUid of the application's AddressBookDoc.
     */
    private int addressCount = 0;
    private String pageTitle = "Paylater";
    private LoadingDialog2 loadingDialog;

    private LoadingIndicator loadingView;
    private LinearLayout loadingLayout;
    private ImageView errorImage;
    /**
     * Puts the URL under "url" and the title under "name", which onCreate reads back from the
     * extras; "UseWebTitle" is not set here, so web titles are used.
     */
    public static void startActivity(Activity activity, String url, String title) {
        Intent intent = new Intent(activity, PayLaterWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("name", title);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
    }

    /**
     * Both buttons close the activity at once, unlike the system back key, which first steps back
     * through web history.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_title_back:
                    finish();
                    break;
                case R.id.img_close:
                    finish();
                    break;
            }
        }
    };

    public UserVeryfyInfoBean bean = new UserVeryfyInfoBean();
    /**
     * Loading the URL in this same view and returning true keeps every link inside this WebView
     * instead of handing it to another app.
     */
    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    };

    WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int progress) {
            progressBar.setProgress(progress);
            // The WebView starts GONE in onCreate and becomes visible only when loading reaches
            // 100, and the dialog and progress bar are put away at the same moment.
            if (progress == 100) {
                loadingDialog.dismiss();
                webView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }

            super.onProgressChanged(view, progress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Every reported title is appended in arrival order, repeats included, and
            // onBackPressed reads this list.
            titleHistory.add(title);
            if (useWebTitle) {
                toolbar.setTitle(title);
            }

        }
    };
    private ArrayList<String> titleHistory = new ArrayList<String>();

    /**
     * This and the two receivers below are registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver paylaterSuccessReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("open_paylater_success")) {
                finish();
            }
        }
    };

    /**
     * Hides the loading indicator first. For code 1, msg.obj must be a JSONObject that holds an
     * "AccountInfo" object, whose fields are copied into bean. For code 0, the error layout is
     * shown.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideProgress();
            switch (msg.what) {
                case 1:
                    errorLayout.setVisibility(View.GONE);
                    JSONObject accountInfo = ((JSONObject)msg.obj).optJSONObject("AccountInfo");

                    // optString and optInt give empty strings and 0 for absent keys, so a missing
                    // field overwrites the bean's earlier value instead of keeping it.
                    bean.setAccount_name(accountInfo.optString("account_name"));
                    bean.setAccount_state(accountInfo.optInt("account_state"));
                    bean.setAccount_number(accountInfo.optString("account_number"));
                    bean.setBirth(accountInfo.optString("birth"));
                    bean.setFirst_name(accountInfo.optString("first_name"));
                    bean.setLast_name(accountInfo.optString("last_name"));
                    bean.setRouting_number(accountInfo.optString("routing_number"));
                    bean.setSend_time(accountInfo.optString("send_time"));
                    bean.setSsn_number(accountInfo.optString("ssn_number"));
                    bean.setSsn_state(accountInfo.optInt("ssn_state"));
                    break;
                case 0:
                    errorLayout.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    boolean progressVisible = false;

    /**
     * Making the overlay layout clickable lets it absorb touches while loading, and hideProgress
     * undoes both the indicator and the clickability.
     */
    public void showProgress() {
        progressVisible = true;
        loadingView.show();
        loadingLayout.setClickable(true);
    }

    public void hideProgress() {
        progressVisible = false;
        loadingView.hide();
        loadingLayout.setClickable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paylater_webview_activity);

        loadingView = new LoadingIndicator(this);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);

        IntentFilter filter = new IntentFilter();
        filter.addAction("open_paylater_success");
        this.registerReceiver(paylaterSuccessReceiver, filter);

        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("patlater_finish");
        this.registerReceiver(finishReceiver, filter1);

        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("ssn_number_success");
        this.registerReceiver(ssnReceiver, filter2);

        errorImage= (ImageView) findViewById(R.id.error_image);
        // Loads the bundled network-error image as an animated GIF into the error view.
        Glide.with(this).load(Integer.valueOf(R.drawable.network_error_gif)).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(errorImage);
        addressBookTask = AppApplication.getInstance(this).getAddressBookDoc();
        addressCount = addressBookTask.getCurrentUid();
        toolbar = new TitleBar(this);
        toolbar.backButton.setOnClickListener(clickListener);
        webContainer = (RelativeLayout) findViewById(R.id.ll_WebView);

        errorLayout = (LinearLayout) findViewById(R.id.error);
        // Network state is checked again just before loading, where the error layout is shown or
        // hidden for good.
        if (!NetworkUtils.isNetworkConnected(PayLaterWebViewActivity.this)){
            errorLayout.setVisibility(View.VISIBLE);
        }
        closeButton = (ImageView) findViewById(R.id.img_close);
        closeButton.setOnClickListener(clickListener);

        webView = (WebView) findViewById(R.id.webview_activity_webview);

        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // Runs before loadUrl, so the first page request already carries the suffix.
        setWebViewMiriliaAgent(webView);
        LogHelper.logInfo(TAG, "addJavascriptInterface");
        javascriptAdded = true;
        // Pages can call wx.actionFromJsWithParam; only methods annotated @JavascriptInterface are
        // reachable from script.
        webView.addJavascriptInterface(new JsBridge(), "wx");
        webView.setVisibility(View.GONE);
        // getExtras() must not be null; startActivity above always puts both extras.
        String url = getIntent().getExtras().getString("url");
        pageTitle = getIntent().getExtras().getString("name");
        LogHelper.logDebug(TAG, pageTitle + "  " + url);
        loadingDialog = new LoadingDialog2(this);
        toolbar.setTitle(pageTitle);
        useWebTitle = getIntent().getBooleanExtra("UseWebTitle", true);

        if (NetworkUtils.isNetworkConnected(PayLaterWebViewActivity.this)){
            webView.loadUrl(url);
            errorLayout.setVisibility(View.GONE);
        }else{
            errorLayout.setVisibility(View.VISIBLE);
        }
        callbackManager = CallbackManager.Factory.create();

        progressBar = (ProgressBar) findViewById(R.id.web_progress_bar);
    }

    /**
     * Appends to whatever string is already set. For example, an agent "X" becomes "X
     * User-Mirilia", and a second call on the same WebView would add the suffix twice.
     */
    public static final void setWebViewMiriliaAgent(WebView webView) {
        // Append " User-Mirilia" to the user agent
        String userAgent = webView.getSettings().getUserAgentString() + " User-Mirilia";
        webView.getSettings().setUserAgentString(userAgent);
        LogHelper.logDebug(TAG, webView.getSettings().getUserAgentString());
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(paylaterSuccessReceiver);
        unregisterReceiver(finishReceiver);
        unregisterReceiver(ssnReceiver);
        if (webView != null) {
            webContainer.removeAllViews();
            webView.removeAllViews();
            webView.setVisibility(View.GONE);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Steps back through web history first, and the activity closes only when no history is
        // left.
        if (webView.canGoBack()) {
            webView.goBack();// 返回前一个页面
            // remove(Object) drops the first entry equal to the current title, and then the last
            // remaining entry is shown. For example, history [A, B] with title B becomes [A], and
            // the toolbar shows A.
            titleHistory.remove(toolbar.titleText.getText().toString());
            if (titleHistory.size() > 0 && useWebTitle) {
                toolbar.setTitle(titleHistory.get(titleHistory.size() - 1));
            }
        } else {
            super.onBackPressed();
        }
    }

    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("patlater_finish")) {
                finish();
            }
        }
    };

    private BroadcastReceiver ssnReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ssn_number_success")) {
                finish();
            }
        }
    };

    /*
     * Exposed to page scripts as "wx"; opens the bank account linking screen.
     */
    public class JsBridge {
        /**
         * Neither argument is read. Bridge calls arrive on a WebView background thread, so
         * starting LinkBankAccountActivity is posted to the UI thread.
         */
        @JavascriptInterface
        public void actionFromJsWithParam(String action, String data) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(PayLaterWebViewActivity.this,LinkBankAccountActivity.class);
                    startActivity(intent);
                }
            });
        }

    }
}
