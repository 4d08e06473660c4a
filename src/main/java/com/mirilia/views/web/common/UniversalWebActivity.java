/*
 * Shows one web page in a WebView whose address is built in onCreate from the intent extras. The
 * two product types build it from the active server URL plus goods, order and source query
 * parameters. The other known types start from the passed url and either use it as is or append
 * the current uid and a stored product source. The startActivity overloads write the extras that
 * onCreate reads. After the views are bound, checkNetworkAndLoad either reveals the network-error
 * layout or configures the WebView and loads targetUrl, while the web and chrome clients drive a
 * loading dialog and a progress bar.
 */
package com.mirilia.views.web.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.utils.BrowseHistoryRecorder;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.SharedPrefs;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.common.dialog2.LoadingDialog2;
import com.mirilia.views.common.toolbar.AppToolbar;

/**
 * 记录商品页面
 */
public class UniversalWebActivity extends MangerActivity {
    @SuppressWarnings("unused")
    private static final String TAG = UniversalWebActivity.class.getSimpleName();

    /**
     * Values of urlType that onCreate switches on to build targetUrl; any other value leaves
     * targetUrl as the bare server URL with no query.
     */
    public static final int VALUE_TYPE_PRODUCT_FORMAT = 0;//商品介绍
    public static final int VALUE_TYPE_PRODUCT_SERVICE = 1;//服务条款
    public static final int VALUE_TYPE_WEALTH = 2;//维财页面的service_rule
    public static final int VALUE_TYPE_IPOINT = 3;//静态页面H5的商城
    public static final int VALUE_TYPE_PDF = 4;//pdf文档

    /**
     * Bundle keys shared by the startActivity overloads and onCreate; changing one side alone
     * makes onCreate read null or 0.
     */
    private static final String EXTRA_URL_TYPE = "urlType";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_GOOD_ID = "goodId";
    private static final String EXTRA_ORDER_ID = "orderId";
    private static final String EXTRA_SOURCE = "source";
    private static final String EXTRA_URL = "url";

    private WebView webView;
    private ProgressBar progressBar;
    private AppToolbar toolbar;
    private View networkErrorView;
    private LoadingDialog2 loadingDialog;
    private ImageView errorIcon;

    // 原始url
    private String rawUrl;

    // 完整url
    private String targetUrl;

    /**
     * Copied from the extras in onCreate and concatenated into the query string without encoding;
     * StringBuffer.append turns a null String into the text "null".
     */
    private int urlType;
    private String goodId;
    private String orderId;
    private String source;
    private String title;

    /**
     * Service terms is the only type that reads orderId, so it needs this overload; the url extra
     * is not set here, so rawUrl stays null.
     */
    public static void startActivity(Context context, String title, String orderId, String goodId, String source, int urlType) {
        Intent intent = new Intent(context, UniversalWebActivity.class);
        Bundle extras = new Bundle();
        extras.putString(EXTRA_TITLE, title);
        extras.putString(EXTRA_SOURCE, source);
        extras.putString(EXTRA_GOOD_ID, goodId);
        extras.putString(EXTRA_ORDER_ID, orderId);
        extras.putInt(EXTRA_URL_TYPE, urlType);

        intent.putExtras(extras);
        context.startActivity(intent);
    }

    /**
     * Covers the product-description type, which reads only goodId and source.
     */
    public static void startActivity(Context context, String title, String goodId, String source, int urlType) {
        Intent intent = new Intent(context, UniversalWebActivity.class);
        Bundle extras = new Bundle();
        extras.putString(EXTRA_TITLE, title);
        extras.putString(EXTRA_SOURCE, source);
        extras.putString(EXTRA_GOOD_ID, goodId);
        extras.putInt(EXTRA_URL_TYPE, urlType);

        intent.putExtras(extras);
        context.startActivity(intent);
    }

    /**
     * Covers the types built from rawUrl (wealth, IPOINT, PDF); no goods or order data is passed.
     */
    public static void startActivity(Context context, String title, String url, int urlType) {
        Intent intent = new Intent(context, UniversalWebActivity.class);
        Bundle extras = new Bundle();
        extras.putString(EXTRA_TITLE, title);
        extras.putString(EXTRA_URL, url);
        extras.putInt(EXTRA_URL_TYPE, urlType);

        intent.putExtras(extras);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_web);

        // getExtras returns null when nothing was put, and then targetUrl stays null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            urlType = extras.getInt(EXTRA_URL_TYPE);
            goodId = extras.getString(EXTRA_GOOD_ID);
            orderId = extras.getString(EXTRA_ORDER_ID);
            source = extras.getString(EXTRA_SOURCE);
            title = extras.getString(EXTRA_TITLE);
            rawUrl = extras.getString(EXTRA_URL);

            // Seeded with the server URL so the two product types only append a query; the rawUrl
            // types replace the buffer entirely.
            StringBuffer sb = new StringBuffer(DomainCache.getActiveDomain().getServerUrl().toString());
            switch (urlType) {
                // Example: goodId "12" and source "app" give
                // <server>?s=/auth/ecommerce/description&source=app&goods_id=12.
                case VALUE_TYPE_PRODUCT_FORMAT:
                    //商品介绍
                    sb.append("?s=/auth/ecommerce/description")
                            .append("&source=").append(source).append("&goods_id=").append(goodId);
                    break;
                case VALUE_TYPE_PRODUCT_SERVICE:
                    //服务条款
                    sb.append("?s=/auth/ecommerce/service")
                            .append("&goods_id=").append(goodId).append("&order_id=").append(orderId).append("&source=").append(source);
                    break;
                case VALUE_TYPE_WEALTH:
                    // new StringBuffer(null) throws NullPointerException, so every rawUrl type
                    // requires the url extra.
                    sb = new StringBuffer(rawUrl);
                    break;
                case VALUE_TYPE_IPOINT:
                    //静态页面H5的商城
                    int selfId = AppApplication.getInstance(this).getAddressBookDoc().getCurrentUid();
                    // The uid and this stored value are appended with a leading '&', so rawUrl is
                    // expected to already contain a '?' query.
                    String productSource = SharedPrefs.getStringFromFile(this, "ProductSource", "", "App_Mall");
                    sb = new StringBuffer(rawUrl);

                    sb.append("&uid=" + selfId);
                    sb.append("&source=" + productSource);
                    break;
                case VALUE_TYPE_PDF:
                    //PDF文件
                    sb = new StringBuffer(rawUrl);
                    break;

            }

            // Everything set in this block must be ready before initViews reads title and
            // loadWebPage reads targetUrl.
            targetUrl = sb.toString();
        }

        initViews();
        initData();
        checkNetworkAndLoad();
    }

    /**
     * 检查网络加载页面
     */
    private void checkNetworkAndLoad() {
        // When offline the WebView is never configured or loaded; only the error layout is shown
        // and nothing here retries.
        boolean isNetConnected = NetworkUtils.isNetworkConnected(this);
        if (isNetConnected) {
            loadWebPage();
            return;
        }

        networkErrorView.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
    }

    private void initViews() {
        errorIcon = (ImageView) findViewById(R.id.iv_public_network_error_icon);
        // The animated GIF icon is loaded up front so it is ready if the error layout is revealed
        // later.
        Glide.with(this).load(Integer.valueOf(R.drawable.network_error_gif)).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(errorIcon);
        toolbar = (AppToolbar) findViewById(R.id.ic_activity_universal_web_view);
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

        networkErrorView = findViewById(R.id.layout_mall_universal_wb_network_error);

        loadingDialog = new LoadingDialog2(this);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar_universal_web_view);
        webView = (WebView) findViewById(R.id.webview_activity_universal_web_view);

        // A non-empty title replaces the toolbar text and swaps in a close icon; the cast requires
        // the first child of the left layout to be an ImageView.
        if (!TextUtils.isEmpty(title)) {
            toolbar.getTitleView().setText(title);
            ((ImageView) toolbar.getLeftLayout().getChildAt(0)).setImageDrawable(getResources().getDrawable(R.drawable.ic_common_tool_bar_close));
        }
    }

    private void initData() {

    }

    private void loadWebPage() {
        // Settings and clients are installed before loadUrl so the first page already runs with
        // JavaScript and the callbacks below.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // Shown on every page start, redirects included, and dismissed on each finish.
                loadingDialog.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                loadingDialog.dismiss();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                                        WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame failures on API 23+ reveal the error view here; the deprecated
                // overload acts only below API 23, so a forwarded call from super does nothing
                // twice. The WebView itself stays visible.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && request.isForMainFrame()) {
                    int errorCode = error.getErrorCode();
                    if (errorCode == -2 || errorCode == -6 || errorCode == -8) {
                        networkErrorView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    if (errorCode == -2 || errorCode == -6 || errorCode == -8) {
                        networkErrorView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // SSL errors go with their handler to showOnReceivedSslErrorDialog from the base
                // activity instead of super.
                showOnReceivedSslErrorDialog(webView, sslErrorHandler, sslError);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden; a later page in this activity shows it again.
                if (newProgress == 100) {
                    // Hidden at 100 and shown again by any lower value on a later load.
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

        });
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // Exposed to page script as "wx"; any page loaded here can call actionFromJsWithParam to
        // close the activity.
        webView.addJavascriptInterface(new JsBridge(), "wx");
        LogHelper.logTrace(targetUrl);
        // Logged and recorded in browse history just before loading, and only after the network
        // check passed.
        BrowseHistoryRecorder.record(this, targetUrl);
        webView.loadUrl(targetUrl);
    }

    public class JsBridge {
        @JavascriptInterface
        public void actionFromJsWithParam(String method, String result_str) {
            // 返回
            finish();
        }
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
        // The dialog is dismissed first, then the WebView is stopped and destroyed, all before
        // super.onDestroy.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
        super.onDestroy();
    }
}
