/*
 * A Glide bitmap transformation that redraws the loaded image onto a new ARGB_8888 bitmap of the
 * same size with rounded corners, using a radius given in dp.
 */
package com.mirilia.views.common.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class RoundedCornersTransform extends BitmapTransformation {

    /**
     * The corner radius is in pixels; 0 draws square corners.
     */
    private float radius = 0f;

    public RoundedCornersTransform(Context context) {
        this(context, 0);
    }

    public RoundedCornersTransform(Context context, int dp) {
        super(context);
        // Uses the system display density; with density 3.0 and dp 8, the radius is 24px.
        radius = Resources.getSystem().getDisplayMetrics().density * dp;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // outWidth and outHeight are not used, so the output keeps the source bitmap's size.
        return roundCorners(pool, toTransform);
    }

    private Bitmap roundCorners(BitmapPool pool, Bitmap source) {
        if (source == null) {
            return null;
        }

        // A pooled bitmap of the right size is reused when one exists; otherwise a new one is
        // allocated.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // The shader paints the source image through the rounded rectangle, so pixels outside the
        // rounded corners are not drawn.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return result;
    }

    @Override
    public String getId() {
        // The id includes the rounded radius, so cached results differ per radius; a 24.0px radius
        // appends 24 to the class name.
        return getClass().getName() + Math.round(radius);
    }
}
