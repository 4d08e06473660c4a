package com.mirilia.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.mirilia.activity.R;
import com.youth.banner.loader.ImageLoader;

/**
 * Draws one banner image (a URL, file, Uri or resource id) into the banner's ImageView through
 * Glide, with the rectangle placeholder while it loads or when it fails.
 */
public class GlideImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        Glide.with(context).load(path).placeholder(R.drawable.img_public_def_load_rectangle)
                .error(R.drawable.img_public_def_load_rectangle).into(imageView);
    }
}
