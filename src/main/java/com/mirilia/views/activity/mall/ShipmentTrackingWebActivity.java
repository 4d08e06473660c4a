/*
 * Shows an order's shipment tracking page in a WebView. onCreate builds the URL from the active
 * domain and the order id extra. initWebView then finds the views, configures the WebView and
 * starts loading while it is hidden. The chrome client feeds the progress bar and reveals the page
 * at 100. Links open inside the same WebView, and the back key walks its history before closing
 * the screen.
 */
package com.mirilia.views.activity.mall;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.mirilia.activity.R;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.views.activity.base.MangerActivity;

public class ShipmentTrackingWebActivity extends MangerActivity {
    private Button backButton;
    private RelativeLayout titleLayout;
    private WebView webView;
    private ProgressBar progressBar;
    private String url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paylater_plaid_web);

        String orderId = getIntent().getStringExtra("orderId");
        // Example: order id 42 gives the base URL followed by
        // ?s=/auth/ecommerce/tracking&order_id=42; a missing extra is concatenated as the text
        // null.
        url = DomainCache.getActiveDomain().getBaseUrl().toString() + "?s=/auth/ecommerce/tracking&order_id=" + orderId;
        // initWebView must come first because it is where backButton is assigned; initBackButton
        // would otherwise dereference null.
        initWebView();
        initBackButton();
    }

    private void initBackButton() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initWebView() {
        backButton = (Button) findViewById(R.id.btn_title_back);
        titleLayout = (RelativeLayout) findViewById(R.id.title_lay);
        webView = (WebView) findViewById(R.id.webview_activity_webview);
        progressBar = (ProgressBar) findViewById(R.id.web_progress_bar);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        // Kept hidden until the chrome client reports full progress, so a partly loaded page is
        // not shown.
        webView.setVisibility(View.GONE);
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back steps through the WebView's page history and closes the activity only when there is
        // none left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: at density 1.5, 3 dp gives 4.5
        // + 0.5 = 5 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    WebViewClient webViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps every link inside this WebView, which
            // is what gives onBackPressed a history to walk.
            view.loadUrl(url);
            return true;
        }

    };

    WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
            // At 100 the page is shown and the bar removed; earlier values only advance the bar.
            // The bar stays gone afterwards, so later page loads show no progress.
            if (newProgress == 100) {
                webView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, newProgress);

        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

    };

}
