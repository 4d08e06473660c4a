/*
 * Stand-in for imagepicker (com.lzy.imagepicker.loader.ImageLoader), which no registry here serves: how
 * the picker (and, in this app, the home banner) draws an image from its path into an ImageView.
 */
package com.lzy.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

public interface ImageLoader {

    /** Shows the image at path in imageView (a grid thumbnail, width x height). */
    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);

    /** Shows the image at path in imageView at preview size. */
    void displayImagePreview(Activity activity, String path, ImageView imageView, int width, int height);

    /** Frees the images the loader keeps in memory. */
    void clearMemoryCache();
}
