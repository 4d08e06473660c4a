/*
 * Decides whether a touch at a given point may start a pull-down refresh or a pull-up load by
 * walking down the view tree beneath that point. canRefresh and canLoadMore test the current view
 * with canScrollUp or canScrollDown, then recurse into the child under the point.
 * isTransformedTouchPointInView gives the shift that moves the shared PointF into that child's
 * coordinates, and the point is shifted back after the call returns.
 */
package com.scwang.smartrefresh.layout.util;

import android.graphics.PointF;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

/**
 * 监测View是否可以滚动
 */
public class ScrollBoundaryUtil {

    public static boolean canRefresh(@NonNull View v, PointF pt) {
        // A visible view that can still scroll up blocks refresh; an invisible one never does,
        // whatever its scroll state.
        if (!canScrollUp(v) || v.getVisibility() != View.VISIBLE) {
            if (v instanceof ViewGroup && pt != null) {
                ViewGroup vg = ((ViewGroup) v);
                int c = vg.getChildCount();
                PointF temp = new PointF();
                // Children are tried from the last index down, so the one drawn on top wins; only
                // the first hit is descended into.
                while (c > 0) {
                    View child = vg.getChildAt(--c);
                    if (isTransformedTouchPointInView(vg, child, pt.x, pt.y, temp)) {
                        // Example: pt (50,120) in a parent with scrollY 0 and a child at top 100
                        // gives temp (0,-100), so the child sees (50,20); the opposite offset
                        // below restores it.
                        pt.offset(temp.x, temp.y);
                        boolean canScroll = canRefresh(child, pt);
                        pt.offset(-temp.x, -temp.y);
                        return canScroll;
                    }
                }
            }
            // Not a ViewGroup, no point, or no child under it: refresh is allowed.
            return true;
        }
        return false;
    }

    /**
     * 递归自上而下检测触点处的视图，直到检测到底层才返回检测结果
     * 适用于多重嵌套检测
     *
     * @param v      需要检测的视图
     * @param pt     检测点
     * @param inline 为 true 时不再检测是否可以向上滚动
     * @return 检测结果
     */
    public static boolean canLoadMore(@NonNull View v, PointF pt, boolean inline) {
        if (!canScrollDown(v) || v.getVisibility() != View.VISIBLE) {
            if (v instanceof ViewGroup && pt != null) {
                ViewGroup vg = ((ViewGroup) v);
                // For views that SmartUtil.isScrollableView accepts, do not descend; decide here.
                if (SmartUtil.isScrollableView(vg)) {
                    // With inline false, a view that cannot scroll either way, such as short
                    // content that fits, returns false, so loading needs content that can scroll
                    // up.
                    return inline || canScrollUp(v);
                }
                int c = vg.getChildCount();
                PointF temp = new PointF();
                // Unlike canRefresh, children are tried from index 0 upward.
                for (int i = 0; i < c; i++) {
                    View child = vg.getChildAt(i);
                    if (isTransformedTouchPointInView(vg, child, pt.x, pt.y, temp)) {
                        pt.offset(temp.x, temp.y);
                        boolean canScroll = canLoadMore(child, pt, inline);
                        pt.offset(-temp.x, -temp.y);
                        return canScroll;
                    }
                }
                return inline || canScrollUp(v);
            }
            return inline || canScrollUp(v);
        }
        return false;
    }

    /**
     * 判断View是否可以向上滚动
     *
     * @param v 检测的View
     * @return 是否可以滚动
     */
    public static boolean canScrollUp(@NonNull View v) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (v instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) v;
                return absListView.getChildCount() > 0
                        && (absListView.getFirstVisiblePosition() > 0
                        || absListView.getChildAt(0)
                        .getTop() < v.getPaddingTop());
            } else {
                return v.getScrollY() > 0;
            }
        } else {
            // Direction -1 asks about scrolling toward the top of the content.
            return v.canScrollVertically(-1);
        }
    }

    /**
     * 判断View是否可以向下滚动
     *
     * @param v 检测的View
     * @return 是否可以滚动
     */
    public static boolean canScrollDown(@NonNull View v) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (v instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) v;
                int childCount = absListView.getChildCount();
                return childCount > 0
                        && (absListView.getLastVisiblePosition() < childCount - 1
                        || absListView.getChildAt(childCount - 1)
                        .getBottom() > v.getPaddingBottom());
            } else {
                return v.getScrollY() < 0;
            }
        } else {
            return v.canScrollVertically(1);
        }
    }

    /**
     * Maps (x,y) from vg's coordinates into child's using only vg's scroll and child's left and
     * top; the hit box is half-open, [0,width) by [0,height). On a hit, converted receives the
     * shift from old to new coordinates, not the local point.
     */
    public static boolean isTransformedTouchPointInView(@NonNull View vg, @NonNull View child, float x, float y, PointF converted) {
        if (child.getVisibility() == View.VISIBLE) {
            float[] localXY = {x, y};
            localXY[0] += vg.getScrollX() - child.getLeft();
            localXY[1] += vg.getScrollY() - child.getTop();
            boolean inView = localXY[0] >= 0 && localXY[1] >= 0
                    && localXY[0] < (child.getWidth())
                    && localXY[1] < ((child.getHeight()));
            if (inView && converted != null) {
                converted.set(localXY[0] - x, localXY[1] - y);
            }
            return inView;
        }
        return false;
    }

}
