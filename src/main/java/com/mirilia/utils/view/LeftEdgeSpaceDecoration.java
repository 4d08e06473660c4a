package com.mirilia.utils.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Full padding on every side, except a zero left offset in one case.
 */
public class LeftEdgeSpaceDecoration extends RecyclerView.ItemDecoration{

    private int padding;

    public LeftEdgeSpaceDecoration(int padding) {
        this.padding = padding;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = padding;
        outRect.right = padding;
        outRect.bottom = padding;
        outRect.top = padding;
        // The left offset is zeroed when parent.getChildAdapterPosition(view) returns 0. The other three sides keep the
        // full padding.
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.left = 0;
        }
    }
}
