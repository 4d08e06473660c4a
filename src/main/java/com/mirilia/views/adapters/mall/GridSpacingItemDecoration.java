/*
 * Adds gaps between the items of a grid or staggered-grid RecyclerView and paints them in one
 * divider colour. getItemOffsets reserves the space: every item gets the same total horizontal
 * inset and a bottom gap, and the last row keeps its bottom gap only when includeEdge is set.
 * onDrawOver then fills those gaps with a ColorDrawable: a horizontal strip under each child and a
 * vertical strip to the right of each child that is not in the last column. Column counts and
 * last-row tests come from getSpanCount and isLastRowView, and instances are made through Builder.
 */
package com.mirilia.views.adapters.mall;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.TypedValue;
import android.view.View;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int verticalSpacing;
    private int horizontalSpacing;
    private boolean includeEdge;
    /**
     * One ColorDrawable is reused for every strip; its bounds are reset before each draw.
     */
    private Drawable divider;

    /**
     * Spacings are in pixels.
     */
    private GridSpacingItemDecoration(int verticalSpacing, int horizontalSpacing, int dividerColor, boolean includeEdge) {
        this.verticalSpacing = verticalSpacing;
        this.includeEdge = includeEdge;
        this.horizontalSpacing = horizontalSpacing;
        divider = new ColorDrawable(dividerColor);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Runs after the items are drawn, so the strips appear above them in the gap areas.
        drawHorizontalDividers(c, parent);
        drawVerticalDividers(c, parent);
    }

    private void drawHorizontalDividers(Canvas canvas, RecyclerView parent) {

        int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            int columnCount = getSpanCount(parent);

            // Skips the last row's bottom strip when edges are excluded, matching the zero bottom
            // offset from getItemOffsets.
            if (isLastRowView(parent, parent.getChildAdapterPosition(child), columnCount, parent.getAdapter().getItemCount()) && !includeEdge) {
                continue;
            }

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            int left = child.getLeft() - params.leftMargin;
            int right = child.getRight() + params.rightMargin;
            // The strip starts at the child's bottom margin edge, is verticalSpacing tall, and
            // spans the child's width plus its side margins.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + verticalSpacing;

            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }

    private void drawVerticalDividers(Canvas canvas, RecyclerView parent) {

        int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {

            View child = parent.getChildAt(i);

            RecyclerView.ViewHolder childViewHolder = parent.getChildViewHolder(child);
            int columnCount = getSpanCount(parent);
            int viewAdapterPosition = childViewHolder.getAdapterPosition();
            // rowCount holds the 1-based adapter position; a multiple of columnCount marks the
            // last column. For example, with 3 columns, positions 2, 5 and 8 get no vertical
            // strip.
            int rowCount = viewAdapterPosition + 1;
            if(!((rowCount % columnCount ) == 0)) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                int top = child.getTop() - params.topMargin;
                // The strip runs verticalSpacing past the child's bottom so it also covers the
                // corner where it meets the horizontal strip.
                int bottom = child.getBottom() + params.bottomMargin + verticalSpacing;
                int left = child.getRight() + params.rightMargin;
                int right = left + horizontalSpacing;

                if (i == childCount - 1) {
                    // 最后一个子view不绘制竖直分割线的宽度
                    right = left ;
                }
                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int columnCount = getSpanCount(parent);
        int childCount = parent.getAdapter().getItemCount();

        int childViewAdapterPosition = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();
        // NO_POSITION (-1) gets no offsets, leaving outRect as it was passed in.
        if (childViewAdapterPosition >= 0) {
            // Worked example with horizontalSpacing 30 and 3 columns: column 0 gets left 0 and
            // right 20, column 1 gets left 10 and right 10, and column 2 gets left 20 and right 0.
            // Each item loses 20 px in total, and each gap between neighbours adds up to 30.
            int column = childViewAdapterPosition % columnCount;
            // 除以列数，让每列分出来的item到底一样大
            outRect.set(
                    column * horizontalSpacing / columnCount,
                    0,
                    horizontalSpacing - (column + 1) * horizontalSpacing / columnCount,
                    isLastRowView(parent, childViewAdapterPosition, columnCount, childCount) ? includeEdge ? verticalSpacing : 0 : verticalSpacing
            );
        }
    }

    /**
     * Returns the number of spans of the RecyclerView's LayoutManager. If the RecyclerView uses
     * any other LayoutManager than GridLayoutManager or StaggeredGridLayoutManager, -1 will be returned.
     * 获取列的数量
     */
    private int getSpanCount(RecyclerView parent) {
        // 列数
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
        return spanCount;
    }

    /**
     * 根据layoutManager 的行或者列的数量来运算，确定是否是最后一个view
     */
    private boolean isLastRowView(RecyclerView parent, int pos, int spanCount, int childCount) {

        boolean isLastRow = false;

        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            // 如果是GridLayoutManager 可以根据有多少列来判断，是否是最后一个
            isLastRow = isLastRowIndex(pos, spanCount, childCount);

        } else if (layoutManager instanceof StaggeredGridLayoutManager) {

            // A vertical staggered grid uses the same row arithmetic as GridLayoutManager; a
            // horizontal one treats every spanCount-th position as the end of a line.
            if (((StaggeredGridLayoutManager) layoutManager).getOrientation() == GridLayoutManager.VERTICAL) {
                isLastRow = isLastRowIndex(pos, spanCount, childCount);

            } else if ((pos + 1) % spanCount == 0) {
                isLastRow = true;
            }
        }

        return isLastRow;
    }

    /**
     * @param spanCount  列数
     * @param childCount 一共多少个view
     */
    private boolean isLastRowIndex(int pos, int spanCount, int childCount) {

        boolean isLastRow;

        // Example with 3 spans: 6 items put positions 3 to 5 in the last row, while 7 items leave
        // a remainder of 1, so only position 6 is in the last row.
        if ((childCount % spanCount) == 0) {

            isLastRow = pos >= (childCount - spanCount);
        } else {

            isLastRow = pos >= (childCount - childCount % spanCount);
        }

        return isLastRow;
    }

    public static class Builder {

        private Context context;
        private int dividerColor;
        private int verticalSpacing;
        private int horizontalSpacing;
        private boolean includeEdge;
        private Resources resources;

        /**
         * Defaults: edges included, both spacings 0, divider white.
         */
        public Builder(Context context) {
            this.context = context;
            resources = context.getResources();
            includeEdge = true ;
            horizontalSpacing = 0 ;
            verticalSpacing = 0;
            dividerColor = Color.WHITE ;

        }

        public Builder setDividerColorRes(@android.support.annotation.ColorRes int id) {
            // Resolves the colour resource to a colour value with ContextCompat.
            setDividerColor(ContextCompat.getColor(context, id));
            return this;
        }

        public Builder setDividerColor(@android.support.annotation.ColorInt int color) {
            this.dividerColor = color;
            return this;
        }

        public Builder setVerticalSpacingRes(  @android.support.annotation.DimenRes int id) {
            // getDimensionPixelSize converts the dimension to whole pixels.
            verticalSpacing = resources.getDimensionPixelSize(id);
            return this;
        }

        public Builder setVerticalSpacing(float verticalSpacing) {
            // COMPLEX_UNIT_PX returns the value unchanged, so the argument is already in pixels
            // and is only truncated to int; for example, 7.9 becomes 7.
            this.verticalSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, verticalSpacing, resources.getDisplayMetrics());
            return this;
        }

        public Builder setHorizontalSpacingRes(@android.support.annotation.DimenRes int id) {
            horizontalSpacing = resources.getDimensionPixelSize(id);
            return this;
        }

        public Builder setHorizontalSpacing(float horizontalSpacing) {
            // Pixel handling is the same as in setVerticalSpacing.
            this.horizontalSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, horizontalSpacing, resources.getDisplayMetrics());
            return this;
        }

        public Builder setIncludeEdge(boolean includeEdge) {
            this.includeEdge = includeEdge;
            return this;
        }

        public GridSpacingItemDecoration build (){
            // Each call creates a new decoration from the builder's current values.
            return new GridSpacingItemDecoration(verticalSpacing, horizontalSpacing, dividerColor, includeEdge) ;
        }

    }
}
