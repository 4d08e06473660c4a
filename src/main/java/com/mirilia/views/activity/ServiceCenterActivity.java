/*
 * Shows the service center page in an embedded WebView, with a back button that walks the page
 * history, a close button and a shortcut to the support chat. onCreate wires the views, sets up
 * the WebView and its two clients, then builds the request URL from the active domain plus user,
 * app and optional location parameters. It loads that URL only when the device is online.
 * Main-frame load errors travel from the WebViewClient through messageHandler to showNetworkError,
 * and the chrome client drives the progress bar and loading indicator until progress reaches 100.
 */
package com.mirilia.views.activity;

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
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.constant.CSConstants;
import com.mirilia.constant.LocationConstant;
import com.mirilia.model.shop.Business;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.activity.message.MessageDetailActivity;
import com.mirilia.views.common.dialog2.LoadingIndicator;
import com.mirilia.views.web.WebViewActivity;
import com.zhy.autolayout.AutoRelativeLayout;

public class ServiceCenterActivity extends MangerActivity{

    private static final String BUSINESS_URL_KEY="key_business_url";
    private final static String TAG="ServiceCenterActivity";
    private static final int MSG_CODE_100 = 100;
    private static final int MSG_CODE_300 = 300;
    private static final int MSG_CODE_400 = 400;
    private static final int MSG_CODE_500 = 500;
    private static final int MSG_CODE_700 = 700;
    /**
     * The only message code messageHandler acts on; onReceivedError posts it for failed main-frame
     * loads.
     */
    private static final int MSG_LOAD_ERROR = 600;

    private WebView webView;
    private ProgressBar progressBar;
    private ImageView errorImage;
    private Business business;
    /**
     * Created in onCreate on the main thread, so the WebViewClient error callback reaches the
     * views through this handler's looper.
     */
    private Handler messageHandler;
    /**
     * 网络加载失败时，显示的异常界面
     */
    private AutoRelativeLayout networkErrorLayout;

    /**
     * Shown on every progress callback and hidden once progress reaches 100.
     */
    private LoadingIndicator loadingDialog;

    private TextView titleText;

    /**
     * Opens the screen from any activity, sliding it in from the right while the calling screen
     * stays still.
     */
    public static void start(final Activity activity) {
        final Intent intent = new Intent(activity, ServiceCenterActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_center);

        // Back first steps through the page history (see goBack); the close button below leaves at
        // once whatever the history holds.
        findViewById(R.id.service_center_back_btn).setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        goBack();
                                                    }
                                                }
        );
        findViewById(R.id.service_center_close_btn).setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        ServiceCenterActivity.this.finish();
                                                    }
                                                }
        );
        findViewById(R.id.img_kefu_lyt_service_center).setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        MessageDetailActivity.openMiriliaServiceChat(ServiceCenterActivity.this);
                                                    }
                                                }
        );
        networkErrorLayout = (AutoRelativeLayout) findViewById(R.id.service_center_net_err_lyt);
        // The no-argument Handler binds to the looper of the thread that creates it, here the main
        // thread. Any message other than MSG_LOAD_ERROR is ignored.
        messageHandler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_LOAD_ERROR) {
                    showNetworkError();
                }
            }
        };

        errorImage = (ImageView) findViewById(R.id.error_image);
        // The resource id is boxed so Glide treats it as a drawable resource; asGif animates it,
        // and DiskCacheStrategy.SOURCE caches the undecoded source data.
        Glide.with(this).load(Integer.valueOf(R.drawable.network_error_gif))
                .asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(errorImage);

        progressBar = (ProgressBar) findViewById(R.id.web_progress_bar);
        webView = (WebView) findViewById(R.id.service_center_webview);
        // JavaScript is needed by the page; wide viewport with overview mode scales the page to
        // fit the screen width.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        WebViewActivity.setWebViewMiriliaAgent(webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean result;
                String value;
                if (TextUtils.isEmpty(url)) {
                    result = false;
                } else {
                    value = url.toLowerCase();
                    if (value.startsWith("tel:")) {
                        Uri uri = Uri.parse(value);
                        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                        startActivity(intent);
                        result = true;
                    } else {
                        result = false;
                    }
                }
                return result;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a failure of the page itself shows the error layout; a failed sub-resource
                // such as an image leaves the page as it is.
                if (request.isForMainFrame()) {
                    messageHandler.sendEmptyMessage(MSG_LOAD_ERROR);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                showOnReceivedSslErrorDialog(view, handler, error);
            }
        });

        // The current user's id, sent as the Uid parameter of the request URL.
        int uid = AppApplication.getInstance(this).getAddressBookDoc().getCurrentUid();
        loadingDialog = new LoadingIndicator(this);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                loadingDialog.show();
                progressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                    loadingDialog.hide();
                    webView.setVisibility(View.VISIBLE);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        // Parameters are appended with '&', so the service center URL must already hold a query
        // part. Location values are URL-encoded, e.g.
        // "...&Uid=123&Language=...&Version=...&System=Android".
        String urlRequest = DomainCache.getActiveDomain().getServiceCenterUrl().toString();
        urlRequest += "&Uid=" + uid;
        urlRequest += "&Language=" + CSConstants.defaultLanguage;
        urlRequest += "&Version=" + CSConstants.versionCode;
        urlRequest += "&System=Android";
        // Location parameters are added only when a GPS location is set. Uri.encode escapes
        // reserved characters, e.g. a city "New York" becomes "New%20York".
        if (LocationConstant.sGpsLocation != null) {
            urlRequest += "&Country=" + Uri.encode(LocationConstant.sGpsLocation.getCountry());
            urlRequest += "&City=" + Uri.encode(LocationConstant.sGpsLocation.getCity());
            urlRequest += "&SetCountry=" + Uri.encode(LocationConstant.sUserLocation.getProvince());
            urlRequest += "&SetCity=" + Uri.encode(LocationConstant.sUserLocation.getCity());
        }

        // Offline, nothing is loaded and only the error layout appears; this screen does not retry
        // the load later.
        if (!NetworkUtils.isNetworkConnected(this)) {
            showNetworkError();
        } else {
            LogHelper.logDebug(TAG, urlRequest);
            webView.loadUrl(urlRequest);
        }
    }

    /**
     * Reveals the error layout over the content; the WebView's own visibility is left unchanged.
     */
    private void showNetworkError() {
        networkErrorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Back walks the WebView history before leaving, e.g. after following two links the first two
     * presses return to the start page and the third finishes the activity.
     */
    private void goBack() {
        if (webView == null) {
            finish();
        }
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    private void showErrorLayout() {
        networkErrorLayout.setVisibility(View.VISIBLE);
    }

    private void showErrorView() {
        networkErrorLayout.setVisibility(View.VISIBLE);
    }
}
