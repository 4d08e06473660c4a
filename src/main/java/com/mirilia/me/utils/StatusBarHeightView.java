/*
 * Acts as a LinearLayout that either serves as a spacer exactly as tall as the system status bar
 * or, in its other mode, pushes its content below the status bar with top padding. Each
 * constructor runs initAttributes, which reads the height and the mode, and onMeasure then applies
 * the mode.
 */
package com.mirilia.me.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.mirilia.activity.R;

public class StatusBarHeightView extends LinearLayout {

    private int statusBarHeight;
    private int layoutMode;

    public StatusBarHeightView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public StatusBarHeightView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs);
    }

    public StatusBarHeightView(final Context context, @Nullable AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    private void initAttributes(@Nullable AttributeSet attrs) {
        // Looks up the framework's status_bar_height dimension by name. Before KitKat, or when the
        // dimension is not found, the height stays 0.
        int identifier = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (identifier > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(identifier);
            }
        } else {
            statusBarHeight = 0;
        }

        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.StatusBarHeightView);
            // The mode is read from index 0 of the StatusBarHeightView styleable. With no
            // attributes it stays 0, which is the spacer mode.
            layoutMode = ta.getInt(0, 0);
            ta.recycle();
        }
        // Mode 1 keeps the existing left, right and bottom padding and replaces only the top
        // padding with the status bar height.
        if (layoutMode == 1) {
            setPadding(getPaddingLeft(), statusBarHeight, getPaddingRight(), getPaddingBottom());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Mode 0 takes its width from the spec as usual but forces the height to the status bar
        // height, whatever the children or the height spec ask for.
        if (layoutMode == 0) {
            int expectedWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
            setMeasuredDimension(expectedWidth, statusBarHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
