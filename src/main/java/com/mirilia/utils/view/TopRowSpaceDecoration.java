/*
 * Adds padding on the left, right and bottom of every list item, and on the top only for items
 * past the first two adapter positions.
 */
package com.mirilia.utils.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class TopRowSpaceDecoration extends RecyclerView.ItemDecoration{

    private int padding;

    public TopRowSpaceDecoration(int padding) {
        this.padding = padding;
    }

    /**
     * RecyclerView clears the rect before each call, so positions 0 and 1 and NO_POSITION (-1) end
     * with a zero top.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = padding;
        outRect.right = padding;
        outRect.bottom = padding;

        // Top padding is added only when parent.getChildAdapterPosition(view) returns more than 1.
        if (parent.getChildAdapterPosition(view)>1) {
            outRect.top = padding;
        }
    }
}
