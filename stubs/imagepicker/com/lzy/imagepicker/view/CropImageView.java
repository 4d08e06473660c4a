/*
 * Stand-in for imagepicker (com.lzy.imagepicker.view.CropImageView), which no registry here serves: shows
 * an image fitted to the view with a crop frame (focusWidth x focusHeight) in the middle and the rest
 * dimmed; getCropBitmap cuts out what lies under the frame.
 */
package com.lzy.imagepicker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

public class CropImageView extends View {

    /** The shape of the crop frame. */
    public enum Style {
        RECTANGLE
    }

    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint();
    private Bitmap bitmap;
    private int focusWidth;
    private int focusHeight;

    public CropImageView(Context context) {
        super(context);
        dimPaint.setColor(0x99000000);
        framePaint.setColor(0xFFFFFFFF);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setImageBitmap(Bitmap image) {
        bitmap = image;
        invalidate();
    }

    public void setFocus(int width, int height) {
        focusWidth = width;
        focusHeight = height;
        invalidate();
    }

    /** Where the image is drawn: fitted inside the view, centred. */
    private RectF imageRect() {
        float scale = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        return new RectF((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
    }

    /** The crop frame, kept inside the view. */
    private RectF frameRect() {
        float w = Math.min(focusWidth > 0 ? focusWidth : getWidth(), getWidth());
        float h = Math.min(focusHeight > 0 ? focusHeight : getHeight(), getHeight());
        return new RectF((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || getWidth() == 0) {
            return;
        }
        canvas.drawBitmap(bitmap, null, imageRect(), null);
        RectF frame = frameRect();
        canvas.drawRect(0, 0, getWidth(), frame.top, dimPaint);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), dimPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, dimPaint);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, dimPaint);
        canvas.drawRect(frame, framePaint);
    }

    /**
     * The part of the image under the frame: at the frame's own size (in image pixels) when
     * keepRectangle is true, else scaled to outWidth x outHeight.
     */
    public Bitmap getCropBitmap(int outWidth, int outHeight, boolean keepRectangle) {
        if (bitmap == null || getWidth() == 0) {
            return bitmap;
        }
        RectF image = imageRect();
        RectF frame = frameRect();
        if (!frame.intersect(image)) {
            return bitmap;
        }
        float scale = bitmap.getWidth() / image.width();
        Rect source = new Rect((int) ((frame.left - image.left) * scale), (int) ((frame.top - image.top) * scale),
                (int) ((frame.right - image.left) * scale), (int) ((frame.bottom - image.top) * scale));
        int width = keepRectangle || outWidth <= 0 ? Math.max(source.width(), 1) : outWidth;
        int height = keepRectangle || outHeight <= 0 ? Math.max(source.height(), 1) : outHeight;
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(out).drawBitmap(bitmap, source, new Rect(0, 0, width, height), null);
        return out;
    }
}
