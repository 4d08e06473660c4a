/*
 * Draws a ListView's children inside a rounded rectangle. On every dispatchDraw it rebuilds the
 * clip path from the current size and an 8 dp radius, then draws the children within it.
 */
package com.mirilia.views.common.list;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list drawn as a card with rounded corners (menus): its content, item highlights included, is
 * cut to a rounded rectangle.
 */
public class CornerListView extends ListView {

    private static final float RADIUS_DP = 8;

    private final Path clip = new Path();
    private final RectF bounds = new RectF();

    public CornerListView(Context context) {
        super(context);
    }

    public CornerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CornerListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Converted from dp to pixels on each draw; at density 2 the radius is 16 px.
        float radius = RADIUS_DP * getResources().getDisplayMetrics().density;
        bounds.set(0, 0, getWidth(), getHeight());
        // The reused path still holds the last frame's shape, so reset clears it before the new
        // size is added.
        clip.reset();
        clip.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        // save and restore keep the clip to the children; without restore it would stay on the
        // canvas for whatever draws after.
        canvas.save();
        canvas.clipPath(clip);
        super.dispatchDraw(canvas);
        canvas.restore();
    }
}
