/*
 * RelativeLayout that acts as a nested-scroll parent: it scrolls itself between 0 and maxScroll
 * before its scrolling child moves, and reports scrollY to a ScrollListener. maxScroll is set to
 * scrollDelta plus 49dp in onSizeChanged, and setScrollDelta adds to it directly in between.
 * onMeasure gives the view a fixed height built from the screen height and maxScroll, so the first
 * child can be taller than the screen and be scrolled up. Every position change goes through the
 * clamping scrollTo.
 */
package com.mirilia.views.activity.mall;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.mirilia.utils.device.ScreenUtils;

public class NestedScrollParentRmsView extends RelativeLayout {
    public int getTopOffset() {
        return topOffset;
    }

    public void setTopOffset(int topOffset) {
        this.topOffset = topOffset;
        invalidate();

    }

    public int getScrollDelta() {
        return scrollDelta;
    }

    public void setScrollDelta(int scrollDelta) {
        this.scrollDelta = scrollDelta;
        // Adds to maxScroll right away, and onSizeChanged later replaces maxScroll with
        // scrollDelta plus 49dp; with scrollDelta 100 at density 2, maxScroll becomes 100 at once
        // and 198 after the next size change.
        maxScroll += scrollDelta;
    }


    public NestedScrollParentRmsView.ScrollListener getScrollListener() {
        return scrollListener;
    }

    public void setScrollListener(NestedScrollParentRmsView.ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    private int topOffset;
    private int maxScroll;
    private View childView;
    private Context context;
    private int scrollDelta;
    private NestedScrollParentRmsView.ScrollListener scrollListener;

    public NestedScrollParentRmsView(Context context) {
        super(context);
        this.context = context;
    }

    public NestedScrollParentRmsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public NestedScrollParentRmsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Accepts every nested scroll on any axis.
     */
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        return true;
    }

    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        super.onNestedPreScroll(target, dx, dy, consumed);
        if (this.scrollListener != null) {
            this.scrollListener.onScroll(this.getScrollY());
        }

        // Collapse while the finger moves up and the view is not fully scrolled; expand while it
        // moves down, the view is partly scrolled and the target is at its top.
        boolean hiddenTop = dy > 0 && this.getScrollY() < this.maxScroll;
        boolean showTop = dy < 0 && this.getScrollY() > 0 && !target.canScrollVertically(-1);
        if (!hiddenTop && !showTop) {
            if (this.scrollListener != null) {
                // Reports 0 when the view is at rest at the top.
                if (this.getScrollY() == 0) {
                    this.scrollListener.onScroll(0);
                }
            }
        } else {
            int scrollBefore = this.getScrollY();
            // With scrollY 190, maxScroll 198 and dy 20, scrollTo clamps to 198 and consumed[1]
            // becomes 8.
            this.scrollBy(0, dy);
            // Only the movement left after scrollTo clamps it is marked as consumed.
            consumed[1] = this.getScrollY() - scrollBefore;
        }
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        if (this.getChildCount() > 0) {
            this.childView = this.getChildAt(0);
        }

    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.maxScroll = (int) ((float) this.scrollDelta + ScreenUtils.dpToPx(this.context, 49.0F));
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first child is captured in onFinishInflate, or here when the view was built in code.
        // The UNSPECIFIED height mode lets the child report its full height.
        if (this.childView == null && this.getChildCount() > 0) {
            this.childView = this.getChildAt(0);
        }
        if (this.childView != null) {
            this.childView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        // The navigation bar height is added and then subtracted, so the height works out to 128dp
        // + maxScroll + screen height − 25dp; at density 2 with a 1920px screen and maxScroll 198
        // that is 256 + 198 + 1920 − 50 = 2324.
        int oderHeaderViewHeight = (int) (ScreenUtils.dpToPx(this.context, 128.0F) + ScreenUtils.getNavBarHeight(this.context));
        int childHeight = this.childView != null ? this.childView.getMeasuredHeight() : 0;
        int mallOerderHeaderViewHeight = MeasureSpec.getSize(heightMeasureSpec);
        int listViewHeight = (int) ScreenUtils.dpToPx(this.context, 83.0F);
        int contentHeight = oderHeaderViewHeight + mallOerderHeaderViewHeight + childHeight + (ScreenUtils.getScreenHeight(this.context) - ScreenUtils.getNavBarHeight(this.context) - listViewHeight);
        int scrollY;
        int scrollHeight2;
        scrollY = (int) (ScreenUtils.dpToPx(this.context, 128.0F) + ScreenUtils.getNavBarHeight(this.context) + this.maxScroll + (ScreenUtils.getScreenHeight(this.context) - ScreenUtils.getNavBarHeight(this.context) - ScreenUtils.dpToPx(this.context, 25.0F)));
        scrollHeight2 = MeasureSpec.makeMeasureSpec(scrollY, MeasureSpec.EXACTLY);

        System.out.println("------------------------DDDDDDD " + scrollY);
        int scrollHeightMode = MeasureSpec.getMode(heightMeasureSpec);
        this.setMeasuredDimension(widthMeasureSpec, scrollHeight2);
        // The parent lays out its children inside that EXACTLY measured height.
        super.onMeasure(widthMeasureSpec, scrollHeight2);
    }

    public void scrollTo(int x, int y) {
        // scrollBy also comes through here, so the scroll position always stays between 0 and
        // maxScroll.
        if (y < 0) {
            y = 0;
        } else if (y > this.maxScroll) {
            y = this.maxScroll;
        }

        super.scrollTo(x, y);
    }

    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = this.getResources().getDimensionPixelSize(resourceId);
        }

        return result;
    }

    /**
     * Receives scrollY on every nested pre-scroll, and 0 again when the view rests at the top.
     */
    public interface ScrollListener {
        void onScroll(int scrollY);
    }
}
