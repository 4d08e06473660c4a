package com.mirilia.views.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * A LinearLayout whose children get no touch events: the layout takes every touch itself, so a tap
 * anywhere on a row reaches the row's own click listener.
 */
public class LinearLayoutChildNoEvent extends LinearLayout {

    public LinearLayoutChildNoEvent(Context context) {
        super(context);
    }

    public LinearLayoutChildNoEvent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }
}
