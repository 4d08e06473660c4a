/*
 * Shows a web page, passed in by URL, under a title bar with a back button that closes the screen.
 * The settings fit the page to the screen width and allow DOM storage and mixed content. A
 * progress callback makes the web view visible when loading reaches 100. A static helper converts
 * density-independent pixels to pixels.
 */
package com.mirilia.views.activity.paylater;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirilia.activity.R;

public class ServiceDetailActivity extends Activity {
    private WebView webView;
    private String url;
    private ImageView backIv;
    private TextView titleTv;

    /**
     * Both extras are read back in onCreate under the same keys, "url" and "title".
     */
    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, ServiceDetailActivity.class);
        intent.putExtra("url",url);
        intent.putExtra("title",title);
        context.startActivity(intent);
    }
    /**
     * Overview mode with a wide viewport scales the page to the screen width. The mixed-content
     * setter is guarded because it only exists from Lollipop on. The chrome client is set right
     * after loadUrl; it makes the web view visible at progress 100.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_detail_activity);
        url=getIntent().getStringExtra("url");
        backIv= (ImageView) findViewById(R.id.back_iv);
        titleTv= (TextView) findViewById(R.id.title_tv);
        titleTv.setText(getIntent().getStringExtra("title"));
        webView = (WebView) findViewById(R.id.share_detail_webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setUseWideViewPort(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.loadUrl(url);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    webView.setVisibility(View.VISIBLE);
                }
            }
        });
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }
    /**
     * Multiplies by the screen density and adds 0.5 before truncating, which rounds positive
     * values to the nearest pixel. For example, 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
     */
    public  static int dpToPx(Context context, float f) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) ((density * f) + 0.5f);
    }
}
