/*
 * Shows a web page in a WebView under a title bar, with the URL and title both taken from the
 * launching intent. launch builds that intent; onCreate configures the WebView, loads the URL and
 * makes the view visible once progress reaches 100. The back icon closes the screen.
 */
package com.mirilia.views.activity.paylater;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirilia.activity.R;

public class PaylaterDetailActivity extends Activity{
    private WebView webView;
    private String url;
    private ImageView backButton;
    private TextView titleView;

    /**
     * Starting the screen through here sets the "url" and "title" extras that onCreate reads.
     */
    public static void launch(Context context,String url,String title){
        Intent intent = new Intent(context,PaylaterDetailActivity.class);
        intent.putExtra("url",url);
        intent.putExtra("title",title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paylater_detail_activity);
        this.url = getIntent().getStringExtra("url");
        backButton = this.findViewById(R.id.back_iv);
        titleView = this.findViewById(R.id.title_tv);
        titleView.setText(getIntent().getStringExtra("title"));
        this.webView = (WebView) findViewById(R.id.share_detail_webview);
        WebSettings webSettings = this.webView.getSettings();
        // Wide viewport together with overview mode lets pages lay out at their own width and then
        // zoom out to fit the screen.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setUseWideViewPort(true);
        // Mixed content mode exists only from Lollipop on, and this setting blocks HTTP resources
        // on HTTPS pages.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning the default result keeps link navigation inside this WebView.
                return super.shouldOverrideUrlLoading(view,request);
            }

        });
       this.webView.loadUrl(this.url);
        this.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The view is revealed only at full progress, so a page that never finishes keeps
                // the visibility the layout gives it.
                if (newProgress == 100) {
                    webView.setVisibility(View.VISIBLE);
                }
            }

        });



        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Converts density-independent pixels to pixels, rounding to the nearest pixel: for example,
     * 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
     */
    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Posts the load to the UI thread, so it may be called from any thread; the page starts
     * loading later, not before this returns.
     */
    public void loadUrlOnMainThread(final WebView webView, final String url) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
    }
}
