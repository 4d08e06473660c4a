/*
 * Paints a divider drawable between the items of a linearly laid-out RecyclerView: getItemOffsets
 * reserves the drawable's intrinsic size beside each item, and onDraw fills that gap.
 * setOrientation admits only the two LinearLayoutManager orientations and picks the path. In a
 * vertical list a horizontal line goes under each child except the adapter's last item. In a
 * horizontal list a vertical line goes right of every visible child.
 */
package com.mirilia.utils.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mirilia.activity.R;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    public static final int[] ATTRS = {android.R.attr.listDivider};
    private Drawable divider;
    private int orientation;
    private Context context;

    //HORIZONTAL 时在每项右侧画竖线，VERTICAL 时在每项下方画横线
    public DividerItemDecoration(Context context, int orientation) {
        this.context = context;
        // The drawable's intrinsic height or width sets both the reserved gap and the drawn
        // thickness.
        this.divider = context.getResources().getDrawable(R.drawable.sp_divider_line_dcdcdc);
        setOrientation(orientation);
    }

    public void setOrientation(int orientation) {
        // Any other value throws, so a bad constructor argument fails at once and the field keeps
        // its old value.
        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        } else {
            this.orientation = orientation;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

        // Any value other than HORIZONTAL must be VERTICAL here, because setOrientation rejects
        // everything else.
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            drawHorizontal(c, parent, state);
        } else {
            drawVertical(c, parent, state);
        }

    }

    public void drawVertical(Canvas c, RecyclerView parent, RecyclerView.State state) {
        final int left;
        final int right;

        /**
         * 开启 clipToPadding 时，分割线只画在内边距以内，并裁剪画布
         */
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            // clipToPadding is only checked above LOLLIPOP, that is on API 22 and up; older
            // devices always span the full width.
            if (parent.getClipToPadding()) {
                left = parent.getPaddingLeft();
                right = parent.getWidth() - parent.getPaddingRight();
                // Clipping stops lines under the first or last child from spilling into the top or
                // bottom padding.
                c.clipRect(left, parent.getPaddingTop(), right, parent.getHeight()
                        - parent.getPaddingBottom());
            } else {
                left = 0;
                right = parent.getWidth();
            }

        } else {
            left = 0;
            right = parent.getWidth();
        }

        // The cut-off is based on adapter positions, not visible children. With 10 items, count is
        // 9, so positions 0 to 8 get a line and position 9 does not. With 0 items, count is -1 and
        // nothing is drawn.
        final int childCount = parent.getChildCount();
        //最后一项下方不画分割线
        int count = state.getItemCount() - 1;
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            if (parent.getChildLayoutPosition(child) < count) {
                //在子项下方画一条横向的分割线
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                        .getLayoutParams();
                // The line starts below the child's bottom margin, which is where getItemOffsets
                // put the reserved gap.
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + divider.getIntrinsicHeight();
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }

    public void drawHorizontal(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Vertical lines run the full height inside the padding, with no clipping in this branch.
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            //如果是实在横向，则需要画一个纵向的分割线
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            // Each visible child gets a line, the last one included.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + divider.getIntrinsicWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     * Reserves space per item. Vertical lists use the drawable's height at the bottom; any other
     * orientation uses its width at the right.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }
}
