/*
 * Caps a RecyclerView's height with a layout attribute read in the constructors; each measure pass
 * then lets the list grow with its content up to that cap.
 */
package com.mirilia.views.activity.order.food;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.mirilia.activity.R;

public class MaxHeightRecyclerView extends RecyclerView {
    private int maxHeight;

    public MaxHeightRecyclerView(Context context) {
        super(context);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyStyledAttributes(context, attrs);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        applyStyledAttributes(context, attrs);
    }

    private void applyStyledAttributes(final Context context, final AttributeSet attrs) {
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightRecyclerView);

        // An unset attribute keeps the field's default of 0, and match_parent or wrap_content come
        // back negative, so all of these leave the height uncapped.
        maxHeight = styledAttributes.getLayoutDimension(0, maxHeight);

        styledAttributes.recycle();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // With a 300px cap the list measures at most 300px even when the parent offers 800px; zero
        // or a negative value passes the parent's spec through unchanged.
        heightSpec = maxHeight > 0 ? MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST) : heightSpec;

        super.onMeasure(widthSpec, heightSpec);
    }
}
