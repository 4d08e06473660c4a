/*
 * Stand-in for AutoLayout (com.zhy.autolayout utils), which no registry here serves: scales a view's
 * size and margins, written in design px, to the screen (see AutoLayoutConfig). Each view is scaled once.
 */
package com.zhy.autolayout.utils;

import android.view.View;
import android.view.ViewGroup;

import com.zhy.autolayout.config.AutoLayoutConfig;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class AutoUtils {

    private static final Map<View, Boolean> SCALED = Collections.synchronizedMap(new WeakHashMap<View, Boolean>());

    /** Scales the view's width and height (where given in px). */
    public static void autoSize(View view) {
        scale(view, false);
    }

    /** Scales the view's width, height and margins (where given in px). */
    public static void auto(View view) {
        scale(view, true);
    }

    private static void scale(View view, boolean margins) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null || SCALED.put(view, Boolean.TRUE) != null) {
            return;
        }
        AutoLayoutConfig config = AutoLayoutConfig.getInstance();
        config.init(view.getContext());
        if (lp.width > 0) {
            lp.width = config.scaleWidth(lp.width);
        }
        if (lp.height > 0) {
            lp.height = config.scaleHeight(lp.height);
        }
        if (margins && lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
            mlp.leftMargin = config.scaleWidth(mlp.leftMargin);
            mlp.rightMargin = config.scaleWidth(mlp.rightMargin);
            mlp.topMargin = config.scaleHeight(mlp.topMargin);
            mlp.bottomMargin = config.scaleHeight(mlp.bottomMargin);
        }
        view.setLayoutParams(lp);
    }
}
