/*
 * Stand-in for AutoLayout (com.zhy.autolayout.AutoLinearLayout), which no registry here serves: a
 * LinearLayout whose children's sizes and margins, written in design px, are scaled to the screen.
 */
package com.zhy.autolayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zhy.autolayout.utils.AutoUtils;

public class AutoLinearLayout extends LinearLayout {

    public AutoLinearLayout(Context context) {
        super(context);
    }

    public AutoLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!isInEditMode()) {
            for (int n = 0; n < getChildCount(); n++) {
                AutoUtils.auto(getChildAt(n));
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
