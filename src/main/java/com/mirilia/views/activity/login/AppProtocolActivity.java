/*
 * Opens one of four terms or policy pages in a WebView, picked by the urlType extra (0 to 3), with
 * JavaScript on and the view passed to WebViewActivity.setWebViewMiriliaAgent. The chrome client
 * drives the progress bar and a loading dialog. The view client sends tel: links to the dialer and
 * posts main-frame load errors to messageHandler, which shows the network error layout. If there
 * is no connection at start, nothing loads and that layout appears at once. The back button steps
 * through WebView history before closing, while the close button always closes.
 */
package com.mirilia.views.activity.login;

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
import com.mirilia.constant.CSConstants;
import com.mirilia.model.shop.Business;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.common.dialog2.LoadingIndicator;
import com.mirilia.views.web.WebViewActivity;
import com.zhy.autolayout.AutoRelativeLayout;

/**
 * Show appProtocol page
 */
public class AppProtocolActivity extends MangerActivity {

  private static final String TAG = "AppProtocolActivity";

  private static final String KEY_BUSINESS_URL = "key_business_url";

  private static final int PROGRESS_COMPLETE = 100;
  private static final int STATUS_LOADING = 300;
  private static final int STATUS_SUCCESS = 400;
  private static final int STATUS_EMPTY = 500;
  private static final int MSG_LOAD_ERROR = 600;
  private static final int MSG_TIMEOUT = 700;

  private TextView titleView;
  private ProgressBar progressBar;
  private WebView webView;
  private AutoRelativeLayout netErrorLayout;

  private Handler messageHandler;
  private Business business;
  private LoadingIndicator loadingDialog;
  private int urlType;

  private ImageView errorImage;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_login_protocol);

    // A missing extra defaults to 0, the web-app terms page. Any value outside 0 to 3 leaves url
    // null.
    urlType = getIntent().getIntExtra("urlType", 0);
    errorImage = (ImageView) findViewById(R.id.error_image);
    // Loads the animated error image into the error layout's view before any page request starts.
    Glide.with(AppProtocolActivity.this)
            .load(R.drawable.network_error_gif)
            .asGif()
            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
            .into(errorImage);
    netErrorLayout = (AutoRelativeLayout) findViewById(R.id.service_center_net_err_lyt);
    progressBar = (ProgressBar) findViewById(R.id.web_progress_bar);
    webView = (WebView) findViewById(R.id.service_center_webview);
    webView.getSettings().setJavaScriptEnabled(true);
    // Wide viewport together with overview mode scales the page to fit the screen width, not the
    // width the page declares.
    webView.getSettings().setUseWideViewPort(true);
    webView.getSettings().setLoadWithOverviewMode(true);
    WebViewActivity.setWebViewMiriliaAgent(webView);

    
    initToolbarButtons();
    
    // Created inside onCreate, so messages are handled on the main thread, where changing
    // netErrorLayout is allowed.
    messageHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        switch (msg.what) {
          case MSG_LOAD_ERROR:
            showNetError();
            break;
          default:
            break;
        }
      }
    };
    
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean result = false;
        if (!TextUtils.isEmpty(url)) {
          // The URL is lowercased before the check, so "TEL:" links also reach the dialer.
          // Returning true stops the WebView from loading the link itself, and false leaves every
          // other URL to the WebView.
          url = url.toLowerCase();
          if(url.startsWith("tel:")){
            Uri telPhone = Uri.parse(url);
            Intent telIntent = new Intent(Intent.ACTION_DIAL, telPhone);
            startActivity(telIntent);
            result = true;
          }
        }
        return result;
      }

      @Override
      public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Failures of subresources such as images are ignored; only a failing page itself shows
        // the error layout.
        if (request.isForMainFrame()) {
          messageHandler.sendEmptyMessage(MSG_LOAD_ERROR);
        }
      }

      @Override
      public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Passes the SslErrorHandler on to showOnReceivedSslErrorDialog instead of calling super.
        showOnReceivedSslErrorDialog(view, handler, error);
      }

    });

    loadingDialog = new LoadingIndicator(this);
    webView.setWebChromeClient(new WebChromeClient() {
      @Override
      public void onProgressChanged(WebView view, int progress) {
        // show runs on every progress step, but hide runs only at 100. The dialog therefore stays
        // up until the page has fully loaded, which is also when webView becomes visible.
        loadingDialog.show();
        progressBar.setProgress(progress);
        if(progress == 100){
          progressBar.setVisibility(View.GONE);
          loadingDialog.hide();
          webView.setVisibility(View.VISIBLE);
        }
        super.onProgressChanged(view, progress);
      }
    });
    String url = null;
    switch (urlType) {
      case 0:
        // Joined with "&" to the web pages' URL, which carries a query part.
        url = DomainCache.getActiveDomain().getWebAppUrl() + "&Language=" + CSConstants.defaultLanguage + "&a=terms";
        break;
      case 1:
        url = "https://www.app-site.example/Mobile/Index/ServiceAgreement.html";
        break;
      case 2:
        url = "https://www.app-site.example/Mobile/Index/UserTermsConditions.html";
        break;
      case 3:
        url = "https://www.app-site.example/Mobile/Index/Privacy.html";
        break;
      default:
        break;
    }

    // When offline, the url above is built but never loaded.
    if (!NetworkUtils.isNetworkConnected(this)) {
      showNetError();
    } else {
      LogHelper.logDebug(TAG, url);
      webView.loadUrl(url);
    }

  }
  
  private void initToolbarButtons() {
    
    findViewById(R.id.service_center_back_btn).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        goBackOrFinish();
      }
    });
    
    findViewById(R.id.service_center_close_btn).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        AppProtocolActivity.this.finish();
      }
    });
    
  }
  
  private void showNetError() {
    netErrorLayout.setVisibility(View.VISIBLE);
  }

  /**
   * Checks history first: if the WebView has earlier pages, back returns to them, and only an
   * empty history closes the screen.
   */
  private void goBackOrFinish() {
    if (webView == null) {
      finish();
    }
    
    if (webView.canGoBack()) {
      webView.goBack();
    } else {
      finish();
    }
  }
  
  private void showErrorView() {
    netErrorLayout.setVisibility(View.VISIBLE);
  }
  
  private void showLoadErrorView() {
    netErrorLayout.setVisibility(View.VISIBLE);
  }
  
}
