/*
 * A Universal Image Loader displayer that shows a bitmap with only its top two corners rounded.
 * display wraps the bitmap in a TopRoundedDrawable, using the radius and margin held by the
 * RoundedBitmapDisplayer base. The drawable paints a top-rounded ShapeDrawable filled by a
 * BitmapShader, and each bounds change rescales that shader so the bitmap fills the shape inside
 * the margin.
 */
package com.mirilia.views.activity.order.food;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

public class TopRoundedBitmapDisplayer extends RoundedBitmapDisplayer {


    /**
     * @param cornerRadiusPixels 圆角弧度
     */
    public TopRoundedBitmapDisplayer(int cornerRadiusPixels) {
        super(cornerRadiusPixels);
    }

    /**
     * @param cornerRadiusPixels 圆角弧度
     * @param marginPixels       边界
     */
    public TopRoundedBitmapDisplayer(int cornerRadiusPixels, int marginPixels) {
        super(cornerRadiusPixels, marginPixels);
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        // Only ImageViewAware targets are accepted; any other ImageAware makes display throw
        // IllegalArgumentException.
        if (!(imageAware instanceof ImageViewAware)) {
            throw new IllegalArgumentException("ImageAware should wrap ImageView. ImageViewAware is expected.");
        }

        imageAware.setImageDrawable(new TopRoundedDrawable(bitmap, cornerRadius, margin));
    }

    public static class TopRoundedDrawable extends Drawable {
        protected final float radius;
        protected final int margin;
        protected final BitmapShader bitmapShader;
        protected final Paint paint;
        protected final RectF boundsRect = new RectF();
        protected final RectF bitmapRect;
        protected final ShapeDrawable shapeDrawable;

        public TopRoundedDrawable(Bitmap bitmap, int radius, int margin) {
            this.radius = radius;
            this.margin = margin;
            float r = radius; //圆角半径
            // 只有上方两个角为圆角
            float[] outerRadii = {r, r, r, r, 0, 0, 0, 0,};
            RoundRectShape roundRectShape = new RoundRectShape(outerRadii, null, null);
            shapeDrawable = new ShapeDrawable(roundRectShape);
            //以图片作为填充
            bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            //        设置形状边界
            //        bitmap.getWidth() - margin 表示内层矩形
            shapeDrawable.setBounds(margin, margin, bitmap.getWidth() - margin, bitmap.getHeight() - margin);
            // Until bounds are set, shape and shader both use the bitmap's own pixel rectangle
            // inset by the margin: a 200x100 bitmap with margin 4 gives 4,4 to 196,96.
            bitmapRect = new RectF(margin, margin, bitmap.getWidth() - margin, bitmap.getHeight() - margin);
            paint = shapeDrawable.getPaint();
            paint.setAntiAlias(true);
            // The shader goes on the ShapeDrawable's own paint, so drawing the shape paints the
            // bitmap, and setAlpha and setColorFilter act on that same paint.
            paint.setShader(bitmapShader);
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);

            boundsRect.set(margin, margin, bounds.width() - margin, bounds.height() - margin);
            Matrix shaderMatrix = new Matrix();
            // FILL scales each axis on its own, so the bitmap can stretch: the 192x92 area above,
            // mapped into 300x150 bounds with margin 4, becomes 292x142.
            shaderMatrix.setRectToRect(bitmapRect, boundsRect, Matrix.ScaleToFit.FILL);
            bitmapShader.setLocalMatrix(shaderMatrix);

            shapeDrawable.setBounds(margin, margin, bounds.width() - margin, bounds.height() - margin);
        }


        public void draw(Canvas canvas) {
            shapeDrawable.draw(canvas);
        }

        @Override
        public int getOpacity() {
            // Translucent because the rounded corners and the margin leave pixels undrawn.
            return PixelFormat.TRANSLUCENT;
        }

        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        public void setColorFilter(ColorFilter cf) {
            paint.setColorFilter(cf);
        }

    }

}
