/*
 * Shows a wealth product web page in a WebView and lets the page's JavaScript call back into the
 * app. The static starter puts a URL and an integer source into the intent extras. onCreate binds
 * the views, wires the toolbar, and loads the page only when the network is connected; otherwise
 * it shows the error layout. Page scripts use the "wx" bridge to push titles onto a stack shown in
 * the toolbar, to open the buy screen for a product id, or to open a PDF screen. The toolbar back
 * button and the system back key both step back through WebView history and pop that stack, so the
 * toolbar shows the previous title.
 */
package com.mirilia.views.web.wealth;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mirilia.activity.R;
import com.mirilia.utils.BrowseHistoryRecorder;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.activity.wealth.WealthPdfActivity;
import com.mirilia.views.activity.wealth.transaction.WealthBuyActivity;
import com.mirilia.views.common.dialog2.LoadingIndicator;
import com.mirilia.views.common.toolbar.AppWebToolbar;

import java.util.Stack;

import org.json.JSONObject;

public class WealthProductWebActivity extends MangerActivity {
    private static final String TAG = WealthProductWebActivity.class.getSimpleName();

    private WebView webView;
    private AppWebToolbar toolbar;

    private String productId;
    private String lastTitle;
    /**
     * 网络加载失败
     */
    private ImageView errorIcon;
    private View networkErrorView;

    private ProgressBar progressBar;
    /**
     * loading view
     */
    private LoadingIndicator loadingView;

    private int intentSource;
    /**
     * Holds the titles reported by the page, newest on top. getTitle pushes on the UI thread, and
     * each back step through history pops one entry.
     */
    private Stack<String> titleStack;
    private RelativeLayout container;

    private static final String CATEGORIES_KEY = "categories";
    /**
     * Extras key that startActivity writes the page URL under and loadWebPage reads it back from.
     */
    private static final String CATEGORIES_URL_KEY = "categories_url";

    private String categoriesUrl;

    /**
     * 打开一个网页并显示
     *
     * @param context
     * @param intentSource
     * @param url
     */
    public static void startActivity(Context context, int intentSource, String url) {
        // A null or empty URL returns before any intent is built, so no screen opens with nothing
        // to load.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, WealthProductWebActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(CATEGORIES_URL_KEY, url);
        // This value is read back in loadWebPage and passed on to WealthBuyActivity.start when the
        // page asks to buy.
        bundle.putInt("intentSource", intentSource);
        intent.putExtras(bundle);
        context.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wealth_web_product);

        // The stack is created before the views and page are set up, because bridge calls and back
        // presses read it without creating it.
        titleStack = new Stack<>();
        // ini views
        initViews();

        setupToolbar();

        // Connectivity is checked only here. When offline, the WebView stays hidden, and nothing
        // in this class tries to load again later.
        loadPageOrShowError();

    }

    private void loadPageOrShowError() {
        if (NetworkUtils.isNetworkConnected(this)) {
            loadWebPage();
        } else {
            networkErrorView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        }
    }

    private void initViews() {

        errorIcon = (ImageView) findViewById(R.id.iv_public_network_error_icon);
        // Boxing the drawable id as an Integer makes Glide treat it as a resource id, which it
        // loads as an animated GIF.
        Glide.with(this).load(Integer.valueOf(R.drawable.network_error_gif)).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(errorIcon);

        toolbar = (AppWebToolbar) findViewById(R.id.toolbar_wealth_ay_product);
        toolbar.getCenterText().setMaxLines(2); // 限制一个标题的长度 2行
        toolbar.getCenterText().setGravity(Gravity.CENTER);

        container = (RelativeLayout) findViewById(R.id.layout_webview_container);
        webView = (WebView) findViewById(R.id.webview_wealth_ay_product);

        networkErrorView = this.findViewById(R.id.layout_wealth_ay_network_error);

        // loading view
        loadingView = new LoadingIndicator(this, R.id.ic_public_network_loading_transparent);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar_wealth_ay_product);
    }

    private void setupToolbar() {
        toolbar.setClickListener(new AppWebToolbar.ToolbarListener() {
            @Override
            public void onBackClick() {
                if (webView == null) {
                    onBackPressed();
                }
                // Going back one entry pops the title of the page being left, then shows the new
                // top, or blank text if the stack is empty. For example, titles [A, B] become [A]
                // and the toolbar reads A.
                if (webView.canGoBack()) {
                    webView.goBack();
                    if (!titleStack.isEmpty() && titleStack.size() > 0) {
                        titleStack.pop();
                    }
                    if (!titleStack.isEmpty() && titleStack.size() > 0) {
                        toolbar.getCenterText().setText("" + titleStack.peek());
                    } else {
                        toolbar.getCenterText().setText("");
                    }
                } else {
                    onBackPressed();
                }
            }

            @Override
            public void onCloseClick() {
                onBackPressed();
            }

            @Override
            public void onCenterClick() {

            }

            @Override
            public void onRightClick() {

            }
        });
    }

    private void loadWebPage() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {

            // These settings, the clients and the bridge are all applied before loadUrl, so the
            // first page already runs with JavaScript and can call the "wx" object.
            webView.getSettings().setJavaScriptEnabled(true); // 启用js
            webView.getSettings().setUseWideViewPort(true); // 适应分辨率，同时使得页面自适应屏幕
            webView.getSettings().setBuiltInZoomControls(false);
            webView.getSettings().setSupportZoom(false);
            webView.getSettings().setDisplayZoomControls(false);
            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            // Page scripts reach JsBridge as window.wx. WebView calls its annotated methods on a
            // background thread, not the UI thread.
            webView.addJavascriptInterface(new JsBridge(), "wx");

            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // This callback fires for every navigation inside the WebView, so the
                    // indicator also appears for links followed within the page.
                    loadingView.show();
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    loadingView.hide();
                }

                @Override
                public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError error) {
                    super.onReceivedError(webView, webResourceRequest, error);

                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // The handler is passed to the base activity's dialog instead of calling
                    // super, so that dialog decides whether the load proceeds or is cancelled.
                    showOnReceivedSslErrorDialog(view, handler, error);
                }

            });

            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int i) {

                    // Progress runs from 0 to 100. Any value below 100 keeps the bar visible and
                    // sets it to that value, for example 40 sets it to 40; reaching 100 hides the
                    // bar.
                    if (i == 100) {
                        progressBar.setVisibility(View.GONE);
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(i);
                    }

                    super.onProgressChanged(view, i);
                }
            });

            categoriesUrl = bundle.getString(CATEGORIES_URL_KEY);
            intentSource = bundle.getInt("intentSource");

            LogHelper.logSafely(categoriesUrl);
            // The URL is logged and recorded in browse history before loadUrl is called.
            BrowseHistoryRecorder.record(this, categoriesUrl);
            String url = categoriesUrl;

            webView.loadUrl(url);

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is detached from its container before it is stopped, has JavaScript
        // disabled, is cleared and is destroyed, since Android expects destroy to be called on a
        // view that is no longer attached.
        container.removeView(webView);
        webView.stopLoading();
        webView.getSettings().setJavaScriptEnabled(false);
        webView.clearHistory();
        webView.removeAllViews();
        webView.destroy();
    }

    @Override
    public void onBackPressed() {
        if (webView == null) {
            super.onBackPressed();
        }

        // This is the same history-and-title step as the toolbar back button. The activity closes
        // only when the WebView has no history left.
        if (webView.canGoBack()) {
            webView.goBack();
            if (!titleStack.isEmpty() && titleStack.size() > 0) {
                titleStack.pop();
            }

            if (!titleStack.isEmpty() && titleStack.size() > 0) {
                toolbar.getCenterText().setText("" + titleStack.peek());
            } else {
                toolbar.getCenterText().setText("");
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * JsBridge
     */
    public class JsBridge {

        @JavascriptInterface
        public void onDetailClick(String param) {

        }

        /**
         * message handler
         *
         * @param action
         * @param param
         */
        @JavascriptInterface
        public void actionFromJsWithParam(String action, String param) {

            // param --> productId
            LogHelper.logDebug(TAG, "js调用传递参数：" + "Content::" + param);

            // param is expected to be a JSON object string. For example, {"id":"P1"} stores P1 in
            // productId and opens WealthBuyActivity with P1 and the intentSource from the
            // launching intent. A missing or empty id does nothing, and malformed JSON is caught
            // and logged.
            try {

                if (param != null && !param.isEmpty()) {
                    JSONObject jsonObject = new JSONObject(param);
                    productId = jsonObject.optString("id");
                    if (!TextUtils.isEmpty(productId)) {
                        WealthBuyActivity.start(WealthProductWebActivity.this, intentSource, productId);
                    }

                }

            } catch (Exception e) {
                LogHelper.logError(TAG, e.getMessage());
            }
        }

        @JavascriptInterface
        public void getTitle(String param) {
            LogHelper.logDebug(TAG, "js调用传递参数：" + "Content::" + param);
            // The key "titile" is read as it stands. For example, {"titile":"Fund A"} sets the
            // toolbar text and pushes "Fund A". The update is posted with runOnUiThread because
            // bridge calls arrive off the main thread, and empty titles never enter the stack.
            try {
                if (!TextUtils.isEmpty(param)) {
                    JSONObject object = new JSONObject(param);
                    final String title = object.optString("titile");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty(title)) {
                                toolbar.getCenterText().setText("" + title);
                                titleStack.push("" + title);
                            }
                        }
                    });
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }

        }

        @JavascriptInterface
        public void getPdfUrl(String param) {
            LogHelper.logDebug(TAG, "js调用传递参数：" + "Content::" + param);

            if (!TextUtils.isEmpty(param)) {

                // Both values start empty, so if parsing fails titleId stays empty and no PDF
                // screen opens. For example, {"titleid":"7","tielep":"Terms"} opens
                // WealthPdfActivity with "Terms" and "7".
                String titleId = "";
                String titleLep = "";
                try {
                    JSONObject object = new JSONObject(param);
                    titleLep = object.optString("tielep");
                    titleId = object.optString("titleid");
                } catch (Exception e) {
                    LogHelper.logException(e);
                }
                if (!TextUtils.isEmpty(titleId)) {
                    WealthPdfActivity.start(WealthProductWebActivity.this, titleLep, titleId);
                }
            }

        }
    }
}
