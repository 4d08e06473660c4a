/*
 * Stand-in for the youth Banner 1.4 (com.youth.banner.loader.ImageLoader), which no registry here serves:
 * how the banner draws one of its images (a URL, a file, a resource id...) into an ImageView.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
