/*
 * Shows a loaded bitmap through the image loader's displayer hook as a drawable whose corners are
 * rounded only where a four-bit corner mask says so. display wraps the bitmap in a
 * RoundedDrawable. The drawable scales the bitmap through a shader when its bounds change. It then
 * paints one rounded rectangle and covers each unselected corner with a square in the same paint,
 * so those corners look sharp.
 */
package com.mirilia.utils;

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

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * 圆角图片显示器，可选择需要圆角的边角，未选中的边角显示为直角。
 */
public class RoundedBitmapDisplayer implements BitmapDisplayer {
	/** {@value} */
	public static final int CORNER_TOP_LEFT = 1 << 0;
	/** {@value} */
	public static final int CORNER_TOP_RIGHT = 1 << 1;
	/** {@value} */
	public static final int CORNER_BOTTOM_LEFT = 1 << 2;
	/** {@value} */
	public static final int CORNER_BOTTOM_RIGHT = 1 << 3;
	/** {@value} */
	public static final int CORNER_ALL = CORNER_TOP_LEFT | CORNER_TOP_RIGHT | CORNER_BOTTOM_LEFT | CORNER_BOTTOM_RIGHT;

	/**
	 * Radius in pixels, used for both the x and y radius. It is also the side length of the
	 * squares that cover unselected corners.
	 */
	protected int cornerRadius;
	/**
	 * Bitwise OR of the CORNER_ constants. Only the low four bits are tested when drawing.
	 */
	protected int cornerFlags;

	/**
	 * 全角圆角。
	 * @param cornerRadius 圆角半径。
	 */
	public RoundedBitmapDisplayer(int cornerRadius) {
		this.cornerRadius = cornerRadius;
		this.cornerFlags = CORNER_ALL;
	}

	/**
	 * 自定义选择角。
	 * @param cornerRadius 圆角半径。
	 * @param cornerFlags 圆角位置。Defined in {@link #CORNER_TOP_LEFT}, {@link #CORNER_TOP_RIGHT},
	 *{@link #CORNER_BOTTOM_LEFT}, {@link #CORNER_BOTTOM_RIGHT}, {@link #CORNER_ALL}.
	 */
	public RoundedBitmapDisplayer(int cornerRadius, int cornerFlags) {
		this.cornerRadius = cornerRadius;
		this.cornerFlags = cornerFlags;
	}

	/**
	 * Only ImageViewAware targets are accepted; any other wrapper throws before a drawable is
	 * built. Each call wraps the given bitmap in a new RoundedDrawable.
	 */
	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		if (!(imageAware instanceof ImageViewAware)) {
			throw new IllegalArgumentException("ImageAware should wrap ImageView. ImageViewAware is expected.");
		}

		imageAware.setImageDrawable(new RoundedDrawable(bitmap, cornerRadius, cornerFlags));
	}

	public static class RoundedDrawable extends Drawable {
		protected final float radius;
		protected final BitmapShader shader;
		protected final RectF bitmapRect;
		protected final RectF bounds = new RectF();
		protected final Paint paint;
		private int cornerFlags;

		public RoundedDrawable(Bitmap bitmap, int cornerRadius, int cornerFlags) {
			this.radius = cornerRadius;
			this.cornerFlags = cornerFlags;

			// CLAMP repeats edge pixels wherever the shader is sampled outside the bitmap. No
			// local matrix is set until onBoundsChange knows the target size.
			shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			bitmapRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());

			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setShader(shader);
		}

		@Override
		protected void onBoundsChange(Rect bounds) {
			super.onBoundsChange(bounds);
			// Bounds are rebased to the origin, so only their size matters. FILL stretches the
			// bitmap to that size without keeping its aspect ratio; for example, a 200x100 bitmap
			// in 100x100 bounds is squeezed to half its width.
			this.bounds.set(0, 0, bounds.width(), bounds.height());

			Matrix shaderMatrix = new Matrix();
			shaderMatrix.setRectToRect(bitmapRect, this.bounds, Matrix.ScaleToFit.FILL);
			shader.setLocalMatrix(shaderMatrix);
		}

		@Override
		public void draw(Canvas canvas) {
			canvas.drawRoundRect(bounds, radius, radius, paint);

			// 未选中的边角画成直角
			int squareCorners = cornerFlags ^ 0xf;

			// 左上直角
			if ((squareCorners & CORNER_TOP_LEFT) != 0) {
				// squareCorners holds the corners left unselected. For example, flags 3 (both top
				// corners) give 3 ^ 15 = 12, so only the two bottom tests pass and the bottom
				// corners become square.
				canvas.drawRect(0, 0, radius, radius, paint);
			}

			// 右上直角
			if ((squareCorners & CORNER_TOP_RIGHT) != 0) {
				canvas.drawRect(bounds.right - radius, 0, bounds.right, radius, paint);
			}

			// 左下直角
			if ((squareCorners & CORNER_BOTTOM_LEFT) != 0) {
				canvas.drawRect(0, bounds.bottom - radius, radius, bounds.bottom, paint);
			}

			// 右下直角
			if ((squareCorners & CORNER_BOTTOM_RIGHT) != 0) {
				canvas.drawRect(bounds.right - radius, bounds.bottom - radius, bounds.right, bounds.bottom, paint);
			}
		}

		/**
		 * Translucent because the rounded corners leave pixels uncovered.
		 */
		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}

		/**
		 * Alpha and color filter go to the one shared paint, so they affect the rounded rectangle
		 * and the corner squares alike.
		 */
		@Override
		public void setAlpha(int alpha) {
			paint.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			paint.setColorFilter(cf);
		}
	}
}
