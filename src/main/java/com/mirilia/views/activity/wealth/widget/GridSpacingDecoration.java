/*
 * Spaces out RecyclerView grid items and paints those gaps with one solid colour. getItemOffsets
 * reads the span count from a GridLayoutManager or StaggeredGridLayoutManager. It splits the
 * horizontal spacing so adjacent items are always `space` apart with no outer margin, adds a top
 * inset only on the first row, and gives every item a bottom inset of `space`. onDraw then fills a
 * band under and a band right of each attached child, using the same `space` value. The row and
 * column helpers classify a position from its index and the span count.
 */
package com.mirilia.views.activity.wealth.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private int space;
    private Paint dividerPaint;

    public GridSpacingDecoration(int space,@ColorInt int color) {
        this.space = space;
        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setColor(color);
        dividerPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Adapter position can be NO_POSITION while an item is being removed or changed before
        // layout, so the layout position is used as a fallback.
        int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        }
        int spanCount = getSpanCount(parent);
        // Needs an adapter attached to the RecyclerView.
        int childCount = parent.getAdapter().getItemCount();
        isLastRow(parent, position, spanCount, childCount);
        boolean firstRow = isFirstRow(parent, position, spanCount, childCount);
        // 每项分摊的间距
        int eachSpace = (spanCount - 1) * space / spanCount;
        // Column index is position % spanCount. With space 30 and 3 spans, eachSpace is 20 and
        // left is 10 per column, giving left/right of 0/20, 10/10 and 20/0. Neighbouring items
        // therefore sum to 30 and the outer edges get 0.
        int left = (space - eachSpace) * (position % spanCount);
        int right = eachSpace - left;
        int top;
        if (firstRow){
            // Only the first row gets a top inset, for example 30*2/3 = 20 for 3 spans. Later rows
            // are separated by the previous row's bottom inset.
            top = space*(spanCount -1)/ spanCount;
        }else {
            top = 0;
        }
        // The bottom inset is `space` for every item, including the last row.
        outRect.set(left, top,right, space);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // Drawn in onDraw, so the bands sit beneath the item views.
        drawDividers(c, parent);
    }

    private void drawDividers(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getLeft();
            final int right = child.getRight();
            // Horizontal band of height `space`, starting below the child's bottom margin and
            // spanning the child's width.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + space;
            if (dividerPaint != null) {
                c.drawRect(left, top, right, bottom, dividerPaint);
            }

            // Vertical band of width `space` just past the right margin. It runs to bottom+space
            // so it meets the band below at the corner.
            final int top1= child.getTop();
            final int bottom1= child.getBottom()+space;
            final int left1= child.getRight() +params.rightMargin;
            final int right1=left1+space;
            if (dividerPaint != null) {
                c.drawRect(left1, top1, right1, bottom1, dividerPaint);
            }
        }
    }

    private boolean isLastColumn(RecyclerView parent, int pos, int spanCount, int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            // For a grid, positions 2, 5, 8… end a row when there are 3 spans.
            if ((pos + 1) % spanCount == 0) {// 最后一列
                return true;
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                if ((pos + 1) % spanCount == 0) {
                    return true;
                }
            } else {
                // Horizontal staggered grid: the count is rounded down to a multiple of spanCount,
                // and positions at or past it count as last. For example, 7 items with 3 spans
                // gives 6, so position 6 matches.
                childCount = childCount - childCount % spanCount;
                if (pos >= childCount) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isLastRow(RecyclerView parent, int pos, int spanCount, int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            // Row count is childCount/spanCount rounded up. For example, 7 items with 3 spans
            // gives 3 rows, and position 6 falls in row 6/3+1 = 3. This holds when each item takes
            // one span.
            childCount = childCount % spanCount == 0?childCount / spanCount : childCount / spanCount + 1;
            if (childCount == (pos/spanCount + 1)) {    // 最后一行
                return true;
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                childCount = childCount - childCount % spanCount;
                if (pos >= childCount)
                    return true;
            } else if ((pos + 1) % spanCount == 0) {
                return true;
            }
        }
        return false;
    }


    private boolean isFirstRow(RecyclerView parent, int pos, int spanCount, int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            if (childCount % spanCount==0) {
                childCount=(childCount/spanCount);
            }else {
                childCount=( childCount/spanCount +1);
            }
            // True exactly when pos < spanCount, since pos/spanCount is the zero-based row.
            if ((pos/spanCount + 1)==1) {
                return true;
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                childCount = childCount - childCount % spanCount;
                if (pos < spanCount) {
                    return true;
                }
            } else {
                // For a horizontal staggered grid this tests the same modulo as the last-column
                // check.
                if ((pos + 1) % spanCount == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    private int getSpanCount(RecyclerView parent) {
        // 列数
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
        // Stays -1 for any other layout manager, and getItemOffsets then divides by -1.
        return spanCount;
    }
}
