/*
 * Collects every ImageView under a root view in depth-first layout order and keeps them as an
 * array, one page indicator per entry.
 */
package com.mirilia.views.custom_views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the page indicator images of the big-emoticon pages: the ImageViews inside rootView, in
 * layout order, one per page.
 */
public class GraffitiPageHolder {

    private ImageView[] pageSelectors;

    public GraffitiPageHolder(View rootView) {
        List<ImageView> found = new ArrayList<ImageView>();
        collect(rootView, found);
        pageSelectors = found.toArray(new ImageView[found.size()]);
    }

    /**
     * Pre-order walk: an ImageView is taken, and views that are neither ImageViews nor groups are
     * skipped. A null root matches neither test and gives an empty array.
     */
    private static void collect(View view, List<ImageView> found) {
        if (view instanceof ImageView) {
            found.add((ImageView) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), found);
            }
        }
    }

    public ImageView[] getPageSelectors() {
        return pageSelectors;
    }
}
