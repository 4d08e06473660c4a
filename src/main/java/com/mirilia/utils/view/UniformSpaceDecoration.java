/*
 * Gives every list item the same padding on all four sides.
 */
package com.mirilia.utils.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class UniformSpaceDecoration extends RecyclerView.ItemDecoration{

    private int padding;

    public UniformSpaceDecoration(int padding) {
        this.padding = padding;
    }

    /**
     * Two neighbouring items each add padding on their shared side, so the gap between them is
     * twice padding while the list edges get padding once.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.top = padding;
        outRect.left = padding;
        outRect.right = padding;
        outRect.bottom = padding;
    }
}
