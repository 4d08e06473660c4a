/*
 * A RecyclerView decoration that adds topSpacing pixels above adapter item 0 through
 * getItemOffsets. onDraw fills a strip of that height in one color, running between the parent's
 * left and right padding just above the first attached child.
 */
package com.mirilia.utils.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class TopDividerDecoration extends RecyclerView.ItemDecoration {

    private Paint paint = new Paint();
    private int topSpacing;

    public TopDividerDecoration(Context context, @ColorRes int color, @DimenRes int topSpacingInPixels) {
        paint.setColor(context.getResources().getColor(color));
        // The dimension resource is converted to whole pixels once here.
        topSpacing = context.getResources().getDimensionPixelSize(topSpacingInPixels);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Only adapter position 0 gets the extra top offset; other items keep the zero offsets
        // that super sets.
        if (parent.getChildCount() > 0 && parent.getChildAdapterPosition(view) == 0) {
            outRect.top = topSpacing;
        }

    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        if (childCount > 0) {
            // The strip is drawn above the first attached child, whatever adapter position it
            // currently holds.
            View child = parent.getChildAt(0);
            c.drawRect(left, child.getTop() - topSpacing, right, child.getTop(), paint);
        }
    }
}
