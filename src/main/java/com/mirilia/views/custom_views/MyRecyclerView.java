/*
 * On every touch, decides whether the parent may intercept this list's gestures, based on how far
 * a LinearLayoutManager has scrolled.
 */
package com.mirilia.views.custom_views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyRecyclerView extends RecyclerView {

    public MyRecyclerView(Context context) {
        super(context, null);
    }

    public MyRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public MyRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // The cast requires a LinearLayoutManager or a subclass to be set before any touch
        // arrives.
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        int topPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
        int bottomPosition = layoutManager.findLastVisibleItemPosition();
        int topView = layoutManager.getItemCount() - 1;
        // 0 serves both as the lower bound for the last visible index and as SCROLL_STATE_IDLE;
        // topView holds the last item's index.
        int defaultState = 0;
        int state = getScrollState();
        // 条件满足时请求父控件不拦截触摸事件,否则允许父控件拦截
        if (bottomPosition > defaultState && topPosition == topView && state == defaultState) {
            // Reached only when the last item is the first completely visible one, an item past
            // index 0 is visible, and scrolling is idle. For example, with 5 items, first fully
            // visible 4 and last visible 4 while idle, the parent cannot intercept.
            getParent().requestDisallowInterceptTouchEvent(true);
        } else {
            getParent().requestDisallowInterceptTouchEvent(false);
        }

        return super.dispatchTouchEvent(e);
    }

}
