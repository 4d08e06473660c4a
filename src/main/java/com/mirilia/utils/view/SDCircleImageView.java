/*
 * Draws its image as a center-cropped circle with an optional ring border and a fill colour behind
 * it, and falls back to plain ImageView drawing in original mode. Every image setter converts the
 * current drawable to a Bitmap through updateBitmapFromDrawable. updateShader then combines that
 * bitmap with the view size, padding and border settings into the paints, rectangles and radii
 * that onDraw reads. updateShader reruns whenever size, padding, border width or overlay changes,
 * while colour-only changes just update a Paint and invalidate. The ready and pendingSetup flags
 * defer setup that is requested while the superclass constructor is still running.
 */
package com.mirilia.utils.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import com.mirilia.activity.R;

@SuppressLint("AppCompatCustomView")
public class SDCircleImageView extends ImageView {
    private static final ScaleType SCALE_TYPE = ScaleType.CENTER_CROP;
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
    private static final int DEFAULT_CANVAS_SIZE = 2;
    private static final int DEFAULT_BORDER_WIDTH = 0;
    private static final int DEFAULT_BORDER_COLOR = Color.BLACK;
    private static final int DEFAULT_FILL_COLOR = Color.TRANSPARENT;
    private static final boolean DEFAULT_BORDER_OVERLAY = false;
    private final RectF drawableRect = new RectF();
    private final RectF borderRect = new RectF();
    private final Matrix shaderMatrix = new Matrix();
    private final Paint imagePaint = new Paint();
    private final Paint borderPaint = new Paint();
    private final Paint fillPaint = new Paint();
    private int borderColor = DEFAULT_BORDER_COLOR;
    private int borderWidth = DEFAULT_BORDER_WIDTH;
    private int fillColor = DEFAULT_FILL_COLOR;
    private Bitmap bitmap;
    private BitmapShader shader;
    private int bitmapWidth;
    private int bitmapHeight;
    private float circleRadius;
    private float borderRadius;
    private ColorFilter colorFilter;
    /**
     * False until initView runs; image setters called from the ImageView constructor see it false
     * and only set pendingSetup.
     */
    private boolean ready;
    private boolean pendingSetup;
    private boolean borderOverlay;
    private boolean originalMode;

    public SDCircleImageView(Context context) {
        super(context);
        initView();
    }

    public SDCircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SDCircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SDCircleImageView, defStyleAttr, 0);
        borderWidth = a.getDimensionPixelSize(2, DEFAULT_BORDER_WIDTH);
        borderColor = a.getColor(0, DEFAULT_BORDER_COLOR);
        borderOverlay = a.getBoolean(1, DEFAULT_BORDER_OVERLAY);
        if (a.hasValue(3)) {
            fillColor = a.getColor(3, DEFAULT_FILL_COLOR);
        } else if (a.hasValue(4)) {
            fillColor = a.getColor(4, DEFAULT_FILL_COLOR);
        }
        a.recycle();
        initView();
    }

    private void initView() {
        // Calls the superclass directly because the override below only validates and stores
        // nothing.
        super.setScaleType(SDCircleImageView.SCALE_TYPE);
        ready = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setOutlineProvider(new CircleOutlineProvider());
        }
        // Replays a setup that the superclass constructor requested before this object was ready.
        if (pendingSetup) {
            updateShader();
            pendingSetup = false;
        }
    }

    /**
     * Rebuilds all drawing state from bitmap and the current geometry. Before the first layout
     * both sides are 0 and nothing happens; onSizeChanged calls back here once a size is known.
     * With no bitmap it only invalidates, and onDraw then draws nothing.
     */
    private void updateShader() {
        if (!ready) {
            pendingSetup = true;
        } else if (getWidth() == 0 && getHeight() == 0) {
            // not laid out yet, nothing to set up
        } else if (bitmap == null) {
            invalidate();
        } else {
            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            imagePaint.setAntiAlias(true);
            imagePaint.setShader(shader);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setAntiAlias(true);
            borderPaint.setColor(borderColor);
            borderPaint.setStrokeWidth(borderWidth);
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setAntiAlias(true);
            fillPaint.setColor(fillColor);
            bitmapHeight = bitmap.getHeight();
            bitmapWidth = bitmap.getWidth();
            borderRect.set(getSquareBounds());
            // The stroke is centred on its radius, so subtracting the width keeps the ring inside
            // the square. Example: a 100px square with border 4 gives radius 48, so the stroke
            // spans 46 to 50 from the centre.
            borderRadius = Math.min((borderRect.height() - borderWidth) / 2, (borderRect.width() - borderWidth) / 2);
            drawableRect.set(borderRect);
            // Without overlay the image shrinks to sit inside the ring, inset by one pixel less
            // than the border so that its edge slips under the stroke. In the example the image
            // rect is 94px and circleRadius is 47, which reaches 1px under the stroke's inner edge
            // at 46.
            if (!borderOverlay && borderWidth > 0) {
                drawableRect.inset(borderWidth - 1.0f, borderWidth - 1.0f);
            }
            circleRadius = Math.min(drawableRect.height() / 2, drawableRect.width() / 2);
            updateColorFilter();
            updateShaderMatrix();
            invalidate();
        }
    }

    /**
     * 获取自身正方形的边界
     */
    private RectF getSquareBounds() {
        // Fits the largest square inside the padded area and centres it. Example: 120x80 with no
        // padding gives side 80, left 20 and top 0, so the square spans 20..100 by 0..80.
        int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        int sideLength = Math.min(availableWidth, availableHeight);
        float left = getPaddingLeft() + (availableWidth - sideLength) / 2.0f;
        float top = getPaddingTop() + (availableHeight - sideLength) / 2.0f;
        return new RectF(left, top, left + sideLength, top + sideLength);
    }

    @Override
    public ScaleType getScaleType() {
        return SDCircleImageView.SCALE_TYPE;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Only CENTER_CROP is accepted, since updateShaderMatrix always crops; passing it does
        // nothing.
        if (scaleType != SCALE_TYPE) {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
        }
    }

    /**
     * 初始化图片的配置
     */
    private void updateShaderMatrix() {
        float scale;
        float dx = 0;
        float dy = 0;
        shaderMatrix.set(null);
        // Compares aspect ratios without dividing. When the bitmap is relatively wider, the height
        // sets the scale and the excess width is split to both sides. Example: a 200x100 bitmap in
        // a 50x50 rect gives scale 0.5, a 100x50 image and dx -25.
        if (bitmapWidth * drawableRect.height() > drawableRect.width() * bitmapHeight) {
            scale = drawableRect.height() / (float) bitmapHeight;
            dx = (drawableRect.width() - bitmapWidth * scale) * 0.5f;
        } else {
            scale = drawableRect.width() / (float) bitmapWidth;
            dy = (drawableRect.height() - bitmapHeight * scale) * 0.5f;
        }
        shaderMatrix.setScale(scale, scale);
        // Adds 0.5 and then truncates toward zero, so dx -25 becomes -24; adding the drawable
        // rect's left and top places the image inside the padded square.
        shaderMatrix.postTranslate((int) (dx + 0.5f) + drawableRect.left, (int) (dy + 0.5f) + drawableRect.top);
        shader.setLocalMatrix(shaderMatrix);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (originalMode) {
            super.onDraw(canvas);
            return;
        } else if (bitmap == null) {
            return;
        }
        // Order matters: the fill goes first so transparent parts of the image show it, then the
        // image, then the border on top.
        if (fillColor != Color.TRANSPARENT) {
            canvas.drawCircle(drawableRect.centerX(), drawableRect.centerY(), circleRadius, fillPaint);
        }
        canvas.drawCircle(drawableRect.centerX(), drawableRect.centerY(), circleRadius, imagePaint);
        if (borderWidth > 0) {
            canvas.drawCircle(borderRect.centerX(), borderRect.centerY(), borderRadius, borderPaint);
        }
    }

    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds) {
        // Rejects true because the circle is always fitted into the view's own square; false is
        // accepted and ignored.
        if (adjustViewBounds) {
            throw new IllegalArgumentException("adjustViewBounds not supported.");
        }
    }

    // 设置原型图 为 true，不圆
    public boolean isOriginalMode() {
        return originalMode;
    }

    public void setOriginalMode(boolean originalMode) {
        // Entering original mode clears bitmap, so the circular path draws nothing and
        // super.onDraw takes over; leaving it rebuilds the bitmap from the current drawable.
        if (this.originalMode != originalMode) {
            this.originalMode = originalMode;
            updateBitmapFromDrawable();
        }
    }

    @Override
    public ColorFilter getColorFilter() {
        return colorFilter;
    }

    private void updateColorFilter() {
        // The null check covers calls made before field initializers have assigned imagePaint,
        // such as calls from the superclass constructor.
        if (imagePaint != null) imagePaint.setColorFilter(colorFilter);
    }

    private Bitmap getBitmapFromDrawable(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // The bitmap of a BitmapDrawable is reused as it is, not redrawn.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        Bitmap bitmap = null;
        try {
            // A color drawable is drawn onto a 2x2 bitmap
            Bitmap drawnBitmap;
            // A ColorDrawable has no intrinsic size, so it is rendered onto a 2x2 bitmap, which
            // the shader matrix then scales up to fill the circle.
            if (drawable instanceof ColorDrawable) {
                drawnBitmap = Bitmap.createBitmap(DEFAULT_CANVAS_SIZE, DEFAULT_CANVAS_SIZE, BITMAP_CONFIG);
            } else {
                // A drawable without a positive intrinsic size makes createBitmap throw; the catch
                // below logs it and null is returned, so nothing is drawn.
                drawnBitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
            }
            Canvas canvas = new Canvas(drawnBitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            bitmap = drawnBitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    private void updateBitmapFromDrawable() {
        if (originalMode) {
            bitmap = null;
        } else {
            bitmap = getBitmapFromDrawable(getDrawable());
        }
        updateShader();
    }

    @Override
    public void setImageResource(@DrawableRes int resId) {
        super.setImageResource(resId);
        // Each image setter lets ImageView store the drawable first, then derives the bitmap from
        // getDrawable().
        updateBitmapFromDrawable();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        updateBitmapFromDrawable();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateBitmapFromDrawable();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        updateBitmapFromDrawable();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // Compared by reference, so an equal but distinct filter is still applied.
        if (cf == colorFilter) {
            return;
        }
        colorFilter = cf;
        updateColorFilter();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first non-zero size is what triggers the first real setup.
        updateShader();
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        updateShader();
    }

    @Override
    public void setPaddingRelative(int start, int top, int end, int bottom) {
        super.setPaddingRelative(start, top, end, bottom);
        updateShader();
    }

    public int getBorderColor() {
        return borderColor;
    }

    /**
     * 边框颜色
     */
    public void setBorderColor(@android.support.annotation.ColorInt int borderColor) {
        if (borderColor == this.borderColor) {
            return;
        }
        this.borderColor = borderColor;
        // A colour change needs no geometry change, so the paint is updated in place instead of
        // rerunning updateShader.
        borderPaint.setColor(this.borderColor);
        invalidate();
    }

    @Deprecated
    public void setBorderColorResource(@ColorRes int borderColorRes) {
        setBorderColor(getContext().getResources().getColor(borderColorRes));
    }

    @Deprecated
    public int getLegacyFillColor() {
        return getFillColor();
    }

    public int getFillColor() {
        return fillColor;
    }

    /**
     * 颜色填充
     */
    public void setFillColor(@android.support.annotation.ColorInt int fillColor) {
        if (fillColor == this.fillColor) {
            return;
        }
        this.fillColor = fillColor;
        fillPaint.setColor(fillColor);
        invalidate();
    }

    @Deprecated
    public void setFillColorLegacy(@android.support.annotation.ColorInt int fillColor) {
        setFillColor(fillColor);
    }

    @Deprecated
    public void setFillColorResourceLegacy(@ColorRes int fillColorRes) {
        setFillColorResource(fillColorRes);
    }

    public void setFillColorResource(@ColorRes int fillColorRes) {
        setFillColor(getContext().getResources().getColor(fillColorRes));
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    /**
     * 边框宽度
     */
    public void setBorderWidth(int borderWidth) {
        if (borderWidth == this.borderWidth) {
            return;
        }
        // Width affects both radii and the image inset, so the full setup reruns.
        this.borderWidth = borderWidth;
        updateShader();
    }

    /**
     * 边框是否叠加枹子面上
     */
    public boolean isBorderOverlay() {
        return borderOverlay;
    }

    public void setBorderOverlay(boolean borderOverlay) {
        if (borderOverlay == this.borderOverlay) {
            return;
        }
        this.borderOverlay = borderOverlay;
        updateShader();
    }

    @RequiresApi(api = 21)
    private class CircleOutlineProvider extends ViewOutlineProvider {
        @Override
        public void getOutline(View view, Outline outline) {
            // The outline comes from borderRect, so it stays empty until updateShader has run with
            // a bitmap; a corner radius of half the width turns the square into a circle.
            Rect bounds = new Rect();
            borderRect.roundOut(bounds);
            outline.setRoundRect(bounds, bounds.width() / 2.0f);
        }
    }
}
