/*
 * Every child is measured to this view's full size and laid in a row, so page n starts at x = n ×
 * width and scrollX picks what is seen. dispatchTouchEvent compares lastMotionX before and after
 * the children handle an event and scrolls by the difference. A snap stores its target in
 * nextScreen and starts the Scroller. computeScroll steps the animation each frame and commits the
 * page once it ends.
 */
package com.mirilia.views.custom_views.gallery.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Pages laid side by side, one screen wide each, of which one is shown. The pages' own touch
 * handling (ImageViewTouch) decides a page drag: it marks touchState 1 and moves lastMotionX,
 * which this view follows by scrolling; on release it calls snapToScreen or snapToDestination,
 * which scroll to a page and then report it as switched and shown.
 */
public class ViewSwitcher extends ViewGroup {

    /** Fling speed (pixels per second) above which a release turns the page. */
    public static int snapVelocity = 1000;

    public VelocityTracker velocityTracker;
    public Scroller scroller;
    public float lastMotionX;
    /**
     * 1 means a page drag has been accepted; only then do move events scroll this view.
     */
    public int touchState = 0;
    public int touchSlop;
    public int maximumVelocity;
    public int currentScreen = 0;
    /**
     * Page that a running snap animation will end on, or -1 when none is pending; computeScroll
     * reports it once and resets it.
     */
    private int nextScreen = -1;

    public OnScreenSwitchListener screenSwitchListener;
    public OnScreenShowListener screenShowListener;
    public OnScreenChangeListener releaseListener;
    public OnLongPressListener longPressListener;
    public OnSingleTapListener singleTapListener;

    /**
     * Called from computeScroll when a snap animation ends, with the clamped page, just before
     * OnScreenShowListener gets the same page.
     */
    public interface OnScreenSwitchListener {
        void onScreenSwitched(int page);
    }

    public interface OnScreenShowListener {
        void onScreenShow(int page);
    }

    /** A release that turned no page, with the page shown. */
    public interface OnScreenChangeListener {
        void onScreenChange(int page);
    }

    public interface OnLongPressListener {
        void onLongPress();
    }

    public interface OnSingleTapListener {
        void onSingleTap();
    }

    public ViewSwitcher(Context context) {
        this(context, null);
    }

    public ViewSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        maximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        // Re-scrolls after every measure so the current page stays in view when the width changes.
        // A setCurrentScreen made while the width was still 0 also takes effect here.
        scrollTo(currentScreen * width, 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                int width = child.getMeasuredWidth();
                child.layout(left, 0, left + width, child.getMeasuredHeight());
                left += width;
            }
        }
    }

    /** Follows a page drag that the page has accepted (it moved lastMotionX while touchState is 1). */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Snapshot taken before the children run, since a page that accepts the drag overwrites
        // lastMotionX during dispatch.
        float before = lastMotionX;
        boolean handled = super.dispatchTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_MOVE && touchState == 1 && lastMotionX != before) {
            // A finger moving left lowers lastMotionX and scrolls right. With 3 pages 1080 px
            // wide, max is 2160; scrollX 1000 with lastMotionX going from 500 to 400 gives delta
            // 100 and target 1100. The clamp stops drags past the first or last page.
            int delta = (int) (before - lastMotionX);
            int max = Math.max(0, (getChildCount() - 1) * getWidth());
            int target = Math.max(0, Math.min(max, getScrollX() + delta));
            scrollTo(target, 0);
        }
        return handled;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        } else if (nextScreen != -1) {
            currentScreen = Math.max(0, Math.min(nextScreen, getChildCount() - 1));
            // Cleared before the listeners run so the page is reported once, not on every later
            // computeScroll.
            nextScreen = -1;
            if (screenSwitchListener != null) {
                screenSwitchListener.onScreenSwitched(currentScreen);
            }
            if (screenShowListener != null) {
                screenShowListener.onScreenShow(currentScreen);
            }
        }
    }

    /** Snaps to the page that covers most of the view. */
    public void snapToDestination() {
        int screenWidth = getWidth();
        // A view not yet laid out has width 0; returning here avoids dividing by it.
        if (screenWidth == 0) {
            return;
        }
        // Adding half a width rounds to the nearest page: with width 1080, scrollX 1700 gives 2240
        // / 1080 = 2, and scrollX 1600 gives 2140 / 1080 = 1.
        snapToScreen((getScrollX() + (screenWidth / 2)) / screenWidth);
    }

    public void snapToScreen(int whichScreen) {
        // With no children the upper bound is -1, and the outer max still yields 0.
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        nextScreen = whichScreen;
        int newX = whichScreen * getWidth();
        int delta = newX - getScrollX();
        // The duration is 2 ms per pixel of travel, so a half-page move of 540 px takes 1080 ms.
        scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
        invalidate();
    }

    /**
     * Jumps without animation and calls no listener; the index is clamped to the existing pages.
     */
    public void setCurrentScreen(int currentScreen) {
        this.currentScreen = Math.max(0, Math.min(currentScreen, getChildCount() - 1));
        scrollTo(this.currentScreen * getWidth(), 0);
        invalidate();
    }

    public int getCurrentScreen() {
        return currentScreen;
    }

    public int getCurrentItem() {
        return currentScreen;
    }

    public void setOnScreenSwitchListener(OnScreenSwitchListener listener) {
        screenSwitchListener = listener;
    }

    public void setOnScreenShowListener(OnScreenShowListener listener) {
        screenShowListener = listener;
    }

    public void setOnScreenChangeListener(OnScreenChangeListener listener) {
        releaseListener = listener;
    }

    public void setOnLongPressListener(OnLongPressListener listener) {
        longPressListener = listener;
    }

    public void setOnSingleTapListener(OnSingleTapListener listener) {
        singleTapListener = listener;
    }
}
