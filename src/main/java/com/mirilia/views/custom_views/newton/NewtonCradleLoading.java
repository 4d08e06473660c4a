/*
 * The animation runs with no timer. Each onDraw computes the pose from the uptime clock and posts
 * the next frame while the view is visible, so the swing speed does not depend on the frame rate.
 */
package com.mirilia.views.custom_views.newton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Loading indicator drawn as a Newton's cradle: five balls in a row, the outer ones swinging out
 * and back in turn, for as long as the view is shown.
 */
public class NewtonCradleLoading extends View {

    private static final int BALLS = 5;
    private static final long PERIOD_MS = 1200;
    private static final double MAX_SWING = Math.toRadians(35);

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NewtonCradleLoading(Context context) {
        this(context, null);
    }

    public NewtonCradleLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize(Math.round(120 * density), widthMeasureSpec),
                resolveSize(Math.round(48 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The width is split into fourteen radius units: ten for five touching balls and four
        // spare for the swings. The height allows a quarter, so 120 × 48 px gives min(8.57, 12) =
        // 8.57.
        float radius = Math.min(getWidth() / (BALLS * 2f + 4f), getHeight() / 4f);
        // This string length keeps a hanging ball inside the view: its bottom lands at r/2 + (h −
        // 2r) + r = h − r/2.
        float string = getHeight() - radius * 2;
        float top = radius / 2;
        float firstX = getWidth() / 2f - radius * 2 * (BALLS - 1) / 2f;
        // One period: the left ball swings out and back, then the right one.
        double phase = (SystemClock.uptimeMillis() % PERIOD_MS) / (double) PERIOD_MS;
        // Phase 0.25 (300 ms in) gives sin = 1, a full 35° swing. The first half of each period is
        // positive and moves the last ball; the second half is negative and moves the first.
        double swing = Math.sin(phase * 2 * Math.PI) * MAX_SWING;
        for (int i = 0; i < BALLS; i++) {
            double angle = 0;
            if (i == 0 && swing < 0) {
                angle = swing;
            } else if (i == BALLS - 1 && swing > 0) {
                angle = swing;
            }
            float pivotX = firstX + i * radius * 2;
            // A negative angle moves the ball left, and any nonzero angle lifts it, since cos is
            // below 1.
            float x = pivotX + (float) (Math.sin(angle) * string);
            float y = top + (float) (Math.cos(angle) * string);
            canvas.drawLine(pivotX, top, x, y, paint);
            canvas.drawCircle(x, y, radius, paint);
        }
        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
