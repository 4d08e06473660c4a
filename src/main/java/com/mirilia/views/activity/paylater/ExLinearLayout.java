/*
 * A LinearLayout that behaves like its parent except that it prints its class name and the current
 * time in milliseconds to standard output when attached to and detached from a window.
 */
package com.mirilia.views.activity.paylater;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ExLinearLayout extends LinearLayout {


    public ExLinearLayout(Context context) {
        super(context);
    }

    public ExLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ExLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    // Logs when the view enters and leaves the screen
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // getClass() returns the runtime class, so a subclass prints its own name.
        long time = System.currentTimeMillis();
        System.out.println(getClass().getName() + "    进入屏幕时间" + "   " + time);
    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        long time = System.currentTimeMillis();
        System.out.println(getClass().getName() + "    移出屏幕时间" + "   " + time);
    }
}
