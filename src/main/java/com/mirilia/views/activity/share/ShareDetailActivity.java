/*
 * Shows a web page in a full-screen WebView, with an image view that closes the screen when
 * tapped. start puts the page address under the "url" extra, and onCreate reads it back and loads
 * it. Both views are made visible only once the page reports full progress.
 */
package com.mirilia.views.activity.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;

import com.mirilia.activity.R;

public class ShareDetailActivity extends Activity {

    private ImageView detailImage;

    private WebView webView;

    private String url;

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, ShareDetailActivity.class);
        // The key "url" must match the one onCreate reads back with getStringExtra.
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.share_detail_activity);
        this.url = getIntent().getStringExtra("url");
        detailImage = (ImageView) findViewById(R.id.share_detail_iv);
        webView = (WebView) findViewById(R.id.share_detail_webview);
        webView.loadUrl(url);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress runs from 0 to 100. The image and the page are shown together only at
                // 100, when loading is finished.
                if (newProgress == 100) {
                    detailImage.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.VISIBLE);
                }
            }
        });

        detailImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Converts density-independent pixels to device pixels. Adding 0.5 before the cast rounds to
     * the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5 = 28.0, so 28.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

}
