/*
 * Adapts Glide to the image picker's ImageLoader interface, loading pictures from local file paths
 * into ImageViews.
 */
package com.mirilia.utils.view;

import android.app.Activity;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lzy.imagepicker.loader.ImageLoader;
import com.mirilia.activity.R;

import java.io.File;

public class GlideImageLoader implements ImageLoader {

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        // The path is read as a local file; the same drawable is shown while loading and on error,
        // and the width/height arguments are not used.
        Glide.with(activity).load(Uri.fromFile(new File(path))).placeholder(R.drawable.p_logo_product).error(R.drawable.p_logo_product).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
    }

    @Override
    public void displayImagePreview(Activity activity, String path, ImageView imageView, int width, int height) {
        // Identical to displayImage, so previews use the same source, placeholder and caching.
        Glide.with(activity).load(Uri.fromFile(new File(path))).placeholder(R.drawable.p_logo_product).error(R.drawable.p_logo_product).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
    }

    /**
     * Leaves Glide's memory cache as it is.
     */
    @Override
    public void clearMemoryCache() {

    }
}
