/*
 * When the given parent view is a CoordinatorLayout, this turns off the refresh layout's nested
 * scrolling and forwards offset changes of each AppBarLayout child to a callback as two booleans.
 * checkCoordinatorLayout is the entry point and calls wrapperCoordinatorLayout only for that
 * parent type.
 */
package com.scwang.smartrefresh.layout.util;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshKernel;

public class DesignUtil {

    public static void checkCoordinatorLayout(View parent, RefreshKernel refreshKernel, final com.scwang.smartrefresh.layout.listener.CoordinatorLayoutListener callback) {
        // Any Throwable raised while checking or wiring is swallowed and the method returns
        // normally; nested scrolling may already be off if the failure came later.
        try {
            if (parent instanceof CoordinatorLayout) {
                refreshKernel.getRefreshLayout().setEnableNestedScroll(false);
                wrapperCoordinatorLayout((ViewGroup) parent, callback);
            }
        } catch (Throwable e) {
        }
    }

    private static void wrapperCoordinatorLayout(ViewGroup parent, final com.scwang.smartrefresh.layout.listener.CoordinatorLayoutListener callback) {
        // Only direct children are scanned, last to first, and each AppBarLayout found gets its
        // own listener on every call.
        for (int i = parent.getChildCount() - 1; i >= 0; i--) {
            View child = parent.getChildAt(i);
            if (child instanceof AppBarLayout) {
                ((AppBarLayout) child).addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                    @Override
                    public void onOffsetChanged(AppBarLayout layout, int verticalOffset) {
                        // First flag is true when the offset is 0 or above. Second is true when
                        // getTotalScrollRange() plus the offset is 0 or below, e.g. 300 + -300.
                        callback.onCoordinatorUpdate(verticalOffset >= 0, (layout.getTotalScrollRange() + verticalOffset) <= 0);
                    }
                });
            }
        }
    }
}
