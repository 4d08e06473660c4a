/*
 * Sizes a RecyclerView using a GridLayoutManager so its height equals the measured height of its
 * first item, with the width taken from the incoming spec.
 */
package com.mirilia.utils.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class MeasureLayoutManager extends GridLayoutManager {
    public MeasureLayoutManager(Context context, int spancount) {
        super(context, spancount);
    }

    @Override
    public void onMeasure(
            RecyclerView.Recycler recycler,
            RecyclerView.State state,
            int widthSpec,
            int heightSpec) {
        // With no items, default measuring is used, since there is no first view to measure.
        if (state.getItemCount() == 0) {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
            return;
        }
        try {

            // Only position 0 is measured, so the reported height is one item's height whatever
            // the span count or item count; an exception here is printed, and no dimension is set
            // by this method.
            View view = recycler.getViewForPosition(0);
            if (view != null) {
                measureChild(view, widthSpec, heightSpec);
                int width = View.MeasureSpec.getSize(widthSpec);
                int height = view.getMeasuredHeight();
                setMeasuredDimension(width, height);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
