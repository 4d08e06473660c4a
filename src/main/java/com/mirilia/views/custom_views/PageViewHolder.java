package com.mirilia.views.custom_views;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of a five-star rating: the stars from left to right (a lit star is enabled) and the
 * text that says the score.
 */
public class PageViewHolder {
    public ImageView image0;
    public ImageView image1;
    public ImageView image2;
    public ImageView image3;
    public ImageView image4;
    public TextView title;
}
