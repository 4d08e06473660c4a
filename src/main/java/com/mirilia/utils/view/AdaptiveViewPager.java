package com.mirilia.utils.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Custom implementation of {@link ViewPager} to be adjustable based on the selected (current) tab contents,
 * instead of keeping the height of the largest item. It's useful in cases when one or several
 * {@link android.view.View}s on {@link ViewPager} has a height different from each other.
 */
public class AdaptiveViewPager extends ViewPager {

    private int pageHeight = 0;
    // Using LinkedHashMap to maintain the order of items
    private HashMap<Integer, View> pageViews = new LinkedHashMap<>();
    private int currentPage;
    private boolean pagingEnabled = true;

    public AdaptiveViewPager(Context context) {
        super(context);
    }

    public AdaptiveViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Pages are keyed by position. When no view is stored for currentPage, the last measured
        // pageHeight stays in use, and it starts at 0.
        if (pageViews.size() > currentPage) {
            View view = pageViews.get(currentPage);
            if (view != null) {
                // An UNSPECIFIED height lets the page report its full content height instead of
                // being capped by the pager's own spec.
                view.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                pageHeight = view.getMeasuredHeight();
            }
        }

        // EXACTLY with the current page's height sizes the pager to that page, not to the tallest
        // one.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(pageHeight, MeasureSpec.EXACTLY));
    }

    /**
     * Uses pageHeight from the last measure pass. The parent must supply LinearLayout params, or
     * the cast throws.
     */
    public void setCurrentPage(int pageIndex) {
        currentPage = pageIndex;
        if (pageViews.size() > pageIndex) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
            if (params == null) {
                params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        pageHeight);
            } else {
                params.height = pageHeight;
            }
            setLayoutParams(params);
        }
    }

    public void addPageView(View view, int position) {
        pageViews.put(position, view);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consuming the event without calling super blocks swiping while paging is off.
        if (!pagingEnabled) {
            return true;
        }

        return super.onTouchEvent(event);
    }

    public boolean isPagingEnabled() {
        return pagingEnabled;
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }
}
