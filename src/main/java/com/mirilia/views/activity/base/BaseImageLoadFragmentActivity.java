/*
 * Fragment activity base over MangerFragmentActivity that holds the image loader singleton. Each
 * onResume broadcasts the android.intent.action.isbackground Intent before calling super.onResume,
 * not after.
 */
package com.mirilia.views.activity.base;

import android.content.Intent;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * BaseImageLoadFragmentActivity 的图片加载
 */
public class BaseImageLoadFragmentActivity extends MangerFragmentActivity {

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
    protected void onPause() {
        super.onPause();
        if(imageLoader.isInited()){
        }
    }

    @Override
    protected void onResume() {
        sendBroadcast(new Intent("android.intent.action.isbackground"));
        if(imageLoader.isInited()){
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
