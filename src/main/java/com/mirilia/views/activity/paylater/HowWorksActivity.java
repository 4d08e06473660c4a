/*
 * Shows a fixed web page in a WebView, or an animated error image when there is no network
 * connection. The connection is checked once in onCreate, so a page not loaded then stays unloaded
 * for the life of the activity. The toolbar's back action finishes it.
 */
package com.mirilia.views.activity.paylater;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mirilia.activity.R;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.common.toolbar.AppToolbar;

public class HowWorksActivity extends MangerActivity {
    private AppToolbar toolbar;
    private WebView webView;
    /**
     * Loaded only when a connection is present at creation; no other URL is used.
     */
    private String url = "http://e.shopmate.example/web_app.php?m=App&a=refill";
    private LinearLayout errorLayout;
    private ImageView errorImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_work);
        errorImage = (ImageView) findViewById(R.id.error_image);
        // The GIF is loaded into the error image up front, whether or not the error layout is ever
        // shown, and Glide caches its source data on disk.
        Glide.with(this).load(Integer.valueOf(R.drawable.network_error_gif)).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(errorImage);
        toolbar = (AppToolbar) findViewById(R.id.toolbar_gold_ay_assets_detail);
        webView = (WebView) findViewById(R.id.webview);
        errorLayout = (LinearLayout) findViewById(R.id.ll_error);
        if (NetworkUtils.isNetworkConnected(this)) {
            webView.loadUrl(url);
        } else {
            errorLayout.setVisibility(View.VISIBLE);
        }
        toolbar.setToolbarListener(new AppToolbar.ToolbarListener() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }

            @Override
            public void onTitleClick() {

            }
        });
    }
}
