/*
 * Stand-in for the android-crop fork (com.soundcloud.android.crop.ClipImageLayout), which no registry here
 * serves. A plain crop view: the picture fills the clip frame (the middle clipWidth x clipHeight of the view,
 * or all of it) and can be moved with one finger and zoomed with two, never leaving the frame uncovered;
 * clip() returns the part of the picture inside the frame, at the picture's own resolution.
 */
package com.soundcloud.android.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class ClipImageLayout extends View {

    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint();
    private final ScaleGestureDetector scaleDetector;
    private Bitmap bitmap;
    private int clipWidth;
    private int clipHeight;
    private float scale = 1f;
    private float offsetX;
    private float offsetY;
    private float lastX;
    private float lastY;
    private boolean placed;

    public ClipImageLayout(Context context) {
        this(context, null);
    }

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dimPaint.setColor(0x88000000);
        framePaint.setColor(0xFFFFFFFF);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    /** The picture to crop (null clears it); it is fitted to cover the frame. */
    public void setImageBitmap(Bitmap picture) {
        bitmap = picture;
        placed = false;
        invalidate();
    }

    /** The size in px of the clip frame, centred in the view (0 x 0: the whole view). */
    public void setClipSize(int width, int height) {
        clipWidth = width;
        clipHeight = height;
        placed = false;
        invalidate();
    }

    private RectF frame() {
        float w = clipWidth > 0 ? Math.min(clipWidth, getWidth()) : getWidth();
        float h = clipHeight > 0 ? Math.min(clipHeight, getHeight()) : getHeight();
        return new RectF((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
    }

    private float minScale() {
        RectF frame = frame();
        return Math.max(frame.width() / bitmap.getWidth(), frame.height() / bitmap.getHeight());
    }

    /** Puts the picture, covering the frame, in the middle. */
    private void place() {
        scale = minScale();
        offsetX = (getWidth() - bitmap.getWidth() * scale) / 2;
        offsetY = (getHeight() - bitmap.getHeight() * scale) / 2;
        placed = true;
    }

    /** Keeps the frame covered. */
    private void keepCovered() {
        RectF frame = frame();
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        offsetX = Math.min(frame.left, Math.max(frame.right - w, offsetX));
        offsetY = Math.min(frame.top, Math.max(frame.bottom - h, offsetY));
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        if (bitmap == null) {
            return;
        }
        float next = Math.max(minScale(), Math.min(minScale() * 5, scale * factor));
        float applied = next / scale;
        offsetX = focusX - (focusX - offsetX) * applied;
        offsetY = focusY - (focusY - offsetY) * applied;
        scale = next;
        keepCovered();
        invalidate();
    }

    private Matrix matrix() {
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate(offsetX, offsetY);
        return matrix;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        if (!placed) {
            place();
        }
        canvas.drawBitmap(bitmap, matrix(), null);
        RectF frame = frame();
        canvas.drawRect(0, 0, getWidth(), frame.top, dimPaint);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), dimPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, dimPaint);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, dimPaint);
        canvas.drawRect(frame, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    offsetX += event.getX() - lastX;
                    offsetY += event.getY() - lastY;
                    keepCovered();
                    invalidate();
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                int rest = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(rest);
                lastY = event.getY(rest);
                return true;
            default:
                return true;
        }
    }

    /** The part of the picture inside the frame, at the picture's resolution; null without a picture. */
    public Bitmap clip() {
        Bitmap picture = bitmap;
        if (picture == null || getWidth() == 0 || getHeight() == 0) {
            return null;
        }
        if (!placed) {
            place();
        }
        RectF frame = frame();
        int width = Math.max(1, Math.round(frame.width() / scale));
        int height = Math.max(1, Math.round(frame.height() / scale));
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.scale(1 / scale, 1 / scale);
        canvas.translate(-frame.left, -frame.top);
        canvas.drawBitmap(picture, matrix(), new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }
}
