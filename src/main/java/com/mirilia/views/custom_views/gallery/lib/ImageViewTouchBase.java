package com.mirilia.views.custom_views.gallery.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows one picture fitted into the view (the base matrix) and lets a subclass
 * zoom and pan it on top of that (the supplementary matrix). Scale 1 is the fitted picture;
 * zooming keeps the picture over the view, centred where it is smaller than the view.
 */
public class ImageViewTouchBase extends ImageView {

    /** Set by a gesture that wants the next release to turn the page even while zoomed. */
    public static boolean allowPageSwitch = false;

    protected Matrix baseMatrix = new Matrix();
    protected Matrix suppMatrix = new Matrix();
    private final Matrix displayMatrix = new Matrix();
    private final float[] matrixValues = new float[9];
    protected final PictureHolder picture = new PictureHolder(null, 0);
    protected Handler handler = new Handler();
    private float maxZoom = 1f;
    private int viewWidth = -1;
    private int viewHeight = -1;

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    protected void init() {
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewWidth = right - left;
        viewHeight = bottom - top;
        if (picture.getBitmap() != null) {
            computeBaseMatrix();
            setImageMatrix(getImageViewMatrix());
            maxZoom = computeMaxZoom();
        }
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        setImageBitmapReset(bitmap, 0, true);
    }

    public void setImageBitmapReset(Bitmap bitmap, int rotation, boolean reset) {
        setImage(new PictureHolder(bitmap, rotation), reset);
    }

    /** Shows the picture; reset drops the current zoom and pan. */
    public void setImage(PictureHolder bitmap, boolean reset) {
        super.setImageBitmap(bitmap.getBitmap());
        picture.setBitmap(bitmap.getBitmap());
        picture.setRotation(bitmap.getRotation());
        if (reset) {
            suppMatrix.reset();
        }
        computeBaseMatrix();
        setImageMatrix(getImageViewMatrix());
        maxZoom = computeMaxZoom();
    }

    private void computeBaseMatrix() {
        baseMatrix.reset();
        if (picture.getBitmap() == null || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        float w = picture.getWidth();
        float h = picture.getHeight();
        float scale = Math.min(viewWidth / w, viewHeight / h);
        baseMatrix.postConcat(picture.getMatrix());
        baseMatrix.postScale(scale, scale);
        baseMatrix.postTranslate((viewWidth - w * scale) / 2f, (viewHeight - h * scale) / 2f);
    }

    /** The zoom at which one picture pixel fills one screen pixel, and never less than 3. */
    private float computeMaxZoom() {
        if (picture.getBitmap() == null || viewWidth <= 0 || viewHeight <= 0) {
            return 3f;
        }
        float fw = (float) picture.getWidth() / viewWidth;
        float fh = (float) picture.getHeight() / viewHeight;
        return Math.max(3f, Math.max(fw, fh) * 4f);
    }

    protected Matrix getImageViewMatrix() {
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        return displayMatrix;
    }

    public float getMaxZoom() {
        return maxZoom;
    }

    public float getScale() {
        suppMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    /** Called after every zoom with the new scale. */
    protected void onZoom(float scale) {
    }

    public void zoomAt(float scale, float centerX, float centerY) {
        if (scale > maxZoom) {
            scale = maxZoom;
        }
        float deltaScale = scale / getScale();
        suppMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
        center();
        setImageMatrix(getImageViewMatrix());
        onZoom(getScale());
    }

    public void zoomTo(float scale) {
        zoomAt(scale, getWidth() / 2f, getHeight() / 2f);
    }

    public void animateZoomTo(float scale, float durationMs) {
        animateZoomAt(scale, getWidth() / 2f, getHeight() / 2f, durationMs);
    }

    /** Zooms to scale around the point in steps of one frame during durationMs. */
    public void animateZoomAt(final float scale, final float centerX, final float centerY, final float durationMs) {
        final long startTime = System.currentTimeMillis();
        final float oldScale = getScale();
        final float incrementPerMs = (scale - oldScale) / durationMs;
        handler.post(new Runnable() {
            @Override
            public void run() {
                long now = System.currentTimeMillis();
                float currentMs = Math.min(durationMs, now - startTime);
                zoomAt(oldScale + (incrementPerMs * currentMs), centerX, centerY);
                if (currentMs < durationMs) {
                    handler.post(this);
                }
            }
        });
    }

    public void panBy(float dx, float dy) {
        suppMatrix.postTranslate(dx, dy);
        center();
        setImageMatrix(getImageViewMatrix());
    }

    /** Keeps the picture over the view: no gap at an edge, centred where it is narrower. */
    protected void center() {
        if (picture.getBitmap() == null) {
            return;
        }
        RectF rect = new RectF(0, 0, picture.getBitmap().getWidth(), picture.getBitmap().getHeight());
        getImageViewMatrix().mapRect(rect);
        float deltaX = 0;
        float deltaY = 0;
        int width = getWidth();
        int height = getHeight();
        if (rect.height() < height) {
            deltaY = (height - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            deltaY = -rect.top;
        } else if (rect.bottom < height) {
            deltaY = height - rect.bottom;
        }
        if (rect.width() < width) {
            deltaX = (width - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            deltaX = -rect.left;
        } else if (rect.right < width) {
            deltaX = width - rect.right;
        }
        suppMatrix.postTranslate(deltaX, deltaY);
    }
}
