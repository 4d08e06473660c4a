/*
 * Activity base over MangerActivity that exposes the image loader singleton to subclasses and, on
 * every resume, broadcasts an Intent with action android.intent.action.isbackground after
 * super.onResume.
 */
package com.mirilia.views.activity.base;

import android.content.Intent;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * BaseImageLoadActivity 需要使用到的图片加载
 *
 */
public class BaseImageLoadActivity extends MangerActivity {

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
    protected void onPause() {
        super.onPause();
        if(imageLoader.isInited()){
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        sendBroadcast(new Intent("android.intent.action.isbackground"));
        if(imageLoader.isInited()){
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
