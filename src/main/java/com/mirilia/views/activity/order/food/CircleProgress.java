/*
 * Draws a circular progress ring: a background arc, a filled inner circle, a progress arc and an
 * optional percentage label in the middle. Progress is clamped to 0..maxProgress and stored as
 * angle on a 0..maxAngle scale, and drawProgressArc converts that to the real sweep using
 * getMaxSweep. setProgress and setIndicatorAngle can animate from the old value with a
 * ValueAnimator that redraws on each frame; setProgress also notifies the ProgressListener. A
 * negative radius means onDraw derives it from the view size. The remaining setters store a value,
 * call refresh to redraw, and return the view so calls can be chained.
 */
package com.mirilia.views.activity.order.food;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.mirilia.activity.R;
import com.mirilia.utils.text.DecimalUtils;

public class CircleProgress extends View {
    private Paint paint;
    private int radius;
    public boolean enabled = true;
    private int centerX;
    private int centerY;
    private int innerFillColor;
    private int progressColor;
    private int bgRingColor;
    private int strokeWidth;
    /**
     * The value is on the 0..maxAngle scale, not in degrees: 25 of 100 gives 900, which
     * drawProgressArc turns into 90 degrees on a full ring.
     */
    private float angle = 360;          // the progress 进度条占整个的度数
    private float displayProgress = 10; //the display progress
    /**
     * Always kept within 0..maxProgress by readAttributes and setProgress.
     */
    private float progress = 10;  //the current progress
    private float maxProgress = 100;      //the max progress
    private boolean clockwise = true;
    private int startAngle = -90;
    /**
     * A full ring equals 3600 here, so angle keeps ten steps per drawn degree before
     * drawProgressArc scales it down.
     */
    private final int maxAngle = 360 * 10;
    /**
     * setIndicatorAngle keeps this in 0..360; getMaxSweep subtracts it from the full circle.
     */
    private int indicatorAngle = 0;   //the gap between the end and the start of arc
    private boolean roundCap = true;
    private boolean animate = true;
    private int animDuration = 1000;
    private Shader shader;
    /**
     * Holds the last value computed by drawPercentText, which getPercent returns; it stays 0 until
     * the text has been drawn once.
     */
    private double percent;
    private boolean integerText = true;
    /**
     * Passed as the scale argument to DecimalUtils when the percentage is computed.
     */
    private int decimals = 1;
    private boolean showText = true;
    private int textSize;
    private int textColor;
    private ProgressListener progressListener;

    public CircleProgress(Context context) {
        super(context);
        readAttributes(null);
    }

    public CircleProgress(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public CircleProgress(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    /**
     * Defaults and the Paint are set first so the code-only constructor still gets usable values;
     * XML attributes, read by index from R.styleable.CircleProgress, then override them.
     */
    private void readAttributes(AttributeSet attrs) {
        initDefaults();
        initPaint();
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CircleProgress);
            innerFillColor = a.getColor(8,
                    defaultInnerColor());
            radius = (int) a.getDimension(12, -1);
            strokeWidth = (int) a.getDimension(13, 30);
            bgRingColor = a.getColor(10,
                    ContextCompat.getColor(getContext(), R.color.top_color2));
            progressColor = a.getColor(11,
                    ContextCompat.getColor(getContext(), R.color.green1));
            startAngle = a.getInteger(14, -90);
            clockwise = a.getBoolean(3, true);
            progress = a.getFloat(9, 10);
            maxProgress = a.getFloat(7, 100);
            if (maxProgress <= 0) maxProgress = 0;
            // For example, progress 150 with max 100 becomes 100, which gives an angle of 3600, a
            // full ring.
            if (progress > maxProgress) progress = maxProgress;
            else if (progress < 0) progress = 0;
            // Starting displayProgress at progress keeps the first report consistent before any
            // animation runs.
            displayProgress = progress;//progress往往是动态变化的,所以需要设置displayProgress
            angle = progress * maxAngle / maxProgress;
            indicatorAngle = a.getInteger(1, 0);
            roundCap = a.getBoolean(5, true);
            animate = a.getBoolean(17, true);
            animDuration = a.getInteger(2, 1000);
            integerText = a.getBoolean(4, true);
            decimals = a.getInteger(0, 1);
            showText = a.getBoolean(6, true);
            textColor = a.getColor(15, ContextCompat.getColor(getContext(), R.color.green1));
            textSize = (int) a.getDimension(16, defaultTextSize());
            a.recycle();
        }
    }

    private int defaultInnerColor() {
        return ContextCompat.getColor(getContext(), kankan.wheel.R.color.transparent);
    }

    private int defaultTextSize() {
        return dpToPx(getContext(), 17);
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Same colours and sizes that readAttributes falls back to when an attribute is missing.
     */
    private void initDefaults() {
        // Defaults, just in case 默认属性
        innerFillColor = ContextCompat.getColor(getContext(), kankan.wheel.R.color.transparent);
        radius = -1;          // the radius of progress ring, computed in onDraw while negative
        strokeWidth = 30;              // the width of progress ring
        bgRingColor = ContextCompat.getColor(getContext(), R.color.top_color2);
        progressColor = ContextCompat.getColor(getContext(), R.color.green1);
        textSize = dpToPx(getContext(), 17);
        textColor = ContextCompat.getColor(getContext(), R.color.green1);
    }

    /**
     * Replaces a wrap_content side with a fixed 200 px and keeps the parent's measured size
     * otherwise. It reads getLayoutParams, so the view must have layout params when measured.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
        if (getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT && getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            setMeasuredDimension(200, 200);
        } else if (getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            setMeasuredDimension(200, heightSize);
        } else if (getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            setMeasuredDimension(widthSize, 200);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Width should equal to Height, find the min value to steup the circle
        int minValue = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        if (radius < 0) {
            radius = (minValue - strokeWidth) / 2;
        }
        // Calc center coordinates 圆心
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;

        // Later draws cover earlier ones: the inner fill lies inside the background ring, the
        // progress arc goes over the ring, and the text goes on top.
        drawBackgroundArc(canvas);
        drawInnerCircle(canvas);
        drawProgressArc(canvas);
        if (showText) {
            drawPercentText(canvas);
        }
    }

    /**
     * draw the text in the middle of the circle
     * 正文信息显示
     *
     * @param canvas
     */
    private void drawPercentText(Canvas canvas) {
        // Starts from a cleared Paint so no stroke style, cap or shader from the arcs carries over
        // into the text.
        paint.reset();
        paint.setAntiAlias(true);
        paint.setDither(true);

        // This uses progress, the clamped target, not displayProgress, so during an animation the
        // label shows the final value at once while the arc is still moving.
        percent = DecimalUtils.divideThenScale(progress * 100, maxProgress, decimals);
        // percent is a double, so a whole value still prints with its decimal part, as in "25.0%".
        // Only integerText == true truncates it to "25%".
        String text = percent + "%";
        if (integerText)
            text = (int) percent + "%";

        Rect bounds = new Rect();
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        paint.getTextBounds(text, 0, text.length(), bounds);
        // The font ascent is negative, so its magnitude is used: putting the baseline half an
        // ascent below the centre roughly centres the glyphs vertically.
        float baseLine = Math.abs(paint.getFontMetrics().ascent);
        canvas.drawText("" + text, centerX - bounds.width() / 2, baseLine / 2 + centerY, paint);
    }

    /**
     * 内圆环
     *
     * @param canvas
     */
    private void drawInnerCircle(Canvas canvas) {
        paint.setAntiAlias(true);//抗锯齿
        paint.setDither(true);
        paint.setColor(innerFillColor);//颜色
        paint.setStyle(Paint.Style.FILL);//填充
        // radius - strokeWidth / 2 is the inner edge of the ring, for example 85 - 15 = 70, so the
        // fill does not overlap the stroke.
        canvas.drawCircle(centerX, centerY, radius - strokeWidth / 2, paint);//画出内圆环
    }

    /**
     * draw the progress circle
     *
     * @param canvas
     */
    private void drawProgressArc(Canvas canvas) {
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(progressColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setShader(null);
        // When a shader is set it paints the arc in place of the solid progressColor.
        RectF oval = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        if (shader != null)
            paint.setShader(shader);
        else
            paint.setShader(null);
        if (roundCap) paint.setStrokeCap(Paint.Cap.ROUND);
        float absoluteAngle = (float) DecimalUtils.divideThenScale(angle * getMaxSweep(), maxAngle, 2);
        // A negative sweep makes Canvas.drawArc go counter-clockwise from startAngle.
        if (!clockwise) absoluteAngle *= -1f;
        canvas.drawArc(oval, startAngle, absoluteAngle, false, paint);
        // Leaves the Paint cleared for the next drawing step.
        paint.reset();
    }

    /**
     * Strokes the whole available track, getMaxSweep degrees from startAngle, in bgRingColor. The
     * Paint is not reset afterwards, which is why drawInnerCircle sets its own style and colour.
     */
    private void drawBackgroundArc(Canvas canvas) {
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(bgRingColor);

        RectF oval = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);

        if (roundCap) paint.setStrokeCap(Paint.Cap.ROUND);

        float sweepAngle = getMaxSweep();
        if (!clockwise) sweepAngle *= -1f;
        canvas.drawArc(oval, startAngle, sweepAngle, false, paint);
    }

    /**
     * Strokes a full circle at the ring radius in bgRingColor.
     */
    private void drawOuterCircle(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(bgRingColor);
        canvas.drawCircle(centerX, centerY, radius, paint);
    }

    /**
     * the sweep angle
     *
     * @return
     */
    public int getMaxSweep() {
        return 360 - indicatorAngle ;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        setProgress(progress, animate);
    }

    public int getIndicatorAngle() {
        return indicatorAngle;
    }

    /**
     * Clamps the gap to 0..360, then either animates it from the old value, writing the field
     * directly on each frame, or redraws at once.
     */
    public void setIndicatorAngle(int indicatorAngle) {
        final int preIndicatorAngle = this.indicatorAngle;
        if (indicatorAngle > 360)
            this.indicatorAngle = 360;
        else if (indicatorAngle < 0)
            this.indicatorAngle = 0;
        else
            this.indicatorAngle = indicatorAngle;

        if (animate) {
            ValueAnimator animator = ValueAnimator.ofInt(preIndicatorAngle, this.indicatorAngle);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    CircleProgress.this.indicatorAngle = (int) valueAnimator.getAnimatedValue();
                    invalidate();

                }
            });
            animator.setInterpolator(new DecelerateInterpolator());
            animator.setDuration(animDuration);
            animator.start();
        } else {
            invalidate();
        }
    }

    public int getStartAngle() {
        return startAngle;
    }

    /**
     * This setter and the ones below only store the value and redraw; they recompute neither angle
     * nor radius.
     */
    public CircleProgress setStartAngle(int startAngle) {
        this.startAngle = startAngle;
        refresh();
        return this;
    }

    /**
     * preAngle is taken before the new value is applied so the animation starts from what is on
     * screen. Progress is clamped to 0..maxProgress and turned into the 0..maxAngle scale.
     */
    public void setProgress(float progress, boolean animate) {
        final float preAngle = angle;
        if (progress > maxProgress) this.progress = maxProgress;
        else if (progress < 0) this.progress = 0;
        else this.progress = progress;
        this.angle = (float) maxAngle * this.progress / maxProgress;
        if (animate) {
            // On each frame angle moves toward the target and displayProgress is worked back from
            // it (angle 450 of 3600 with max 100 gives 12.5). The listener gets that interim value
            // along with the clamped target.
            ValueAnimator animator = ValueAnimator.ofFloat(preAngle, angle);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    CircleProgress.this.angle = (float) valueAnimator.getAnimatedValue();
                    displayProgress = angle * maxProgress / maxAngle;
                    invalidate();
                    notifyProgress(displayProgress, CircleProgress.this.progress, maxProgress);
                }
            });
            animator.setInterpolator(new DecelerateInterpolator());
            animator.setDuration(animDuration);
            animator.start();
        } else {
            // Without animation the displayed value jumps straight to the target and the listener
            // is called once.
            this.displayProgress = this.progress;
            invalidate();
            notifyProgress(displayProgress, CircleProgress.this.progress, maxProgress);
        }
    }

    public int getInnerColor() {
        return innerFillColor;
    }

    public CircleProgress setInnerColor(@ColorInt int innerColor) {
        this.innerFillColor = innerColor;
        refresh();
        return this;
    }

    public int getRadius() {
        return radius;
    }

    /**
     * Passing a negative value makes onDraw derive the radius from the view size again on the next
     * draw.
     */
    public CircleProgress setRadius(int radius) {
        this.radius = radius;
        refresh();
        return this;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    /**
     * A radius that onDraw has already derived is not recomputed for the new width.
     */
    public CircleProgress setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        refresh();
        return this;
    }

    public int getBgRingColor() {
        return bgRingColor;
    }

    public CircleProgress setBgRingColor(@ColorInt int bgColor) {
        this.bgRingColor = bgColor;
        refresh();
        return this;
    }

    public int getProgressColor() {
        return progressColor;
    }

    public CircleProgress setProgressColor(@ColorInt int progressColor) {
        this.progressColor = progressColor;
        refresh();
        return this;
    }

    public boolean isClockwise() {
        return clockwise;
    }

    public CircleProgress setClockwise(boolean clockwise) {
        this.clockwise = clockwise;
        refresh();
        return this;
    }

    public Shader getShader() {
        return shader;
    }

    public CircleProgress setShader(Shader shader) {
        this.shader = shader;
        refresh();
        return this;
    }

    public float getMaxProgress() {
        return maxProgress;
    }

    /**
     * angle is only recomputed against the new maximum at the next setProgress call, while the
     * percentage text uses it right away.
     */
    public CircleProgress setMaxProgress(float maxProgress) {
        this.maxProgress = maxProgress;
        refresh();
        return this;
    }

    public boolean isRoundCap() {
        return roundCap;
    }

    public CircleProgress setRoundCap(boolean roundCap) {
        this.roundCap = roundCap;
        refresh();
        return this;
    }

    public boolean isAnimate() {
        return animate;
    }

    /**
     * Applies to later setProgress(float) and setIndicatorAngle calls; it does not change an
     * animation already running.
     */
    public CircleProgress setAnimate(boolean animate) {
        this.animate = animate;
        refresh();
        return this;
    }

    public int getAnimDuration() {
        return animDuration;
    }

    public CircleProgress setAnimDuration(int animDuration) {
        this.animDuration = animDuration;
        refresh();
        return this;
    }

    public double getPercent() {
        return percent;
    }

    public boolean isIntegerText() {
        return integerText;
    }

    public CircleProgress setIntegerText(boolean integerText) {
        this.integerText = integerText;
        refresh();
        return this;
    }

    public int getDecimals() {
        return decimals;
    }

    public CircleProgress setDecimals(int decimals) {
        this.decimals = decimals;
        refresh();
        return this;
    }

    public boolean isShowText() {
        return showText;
    }

    public CircleProgress setShowText(boolean showText) {
        this.showText = showText;
        refresh();
        return this;
    }

    public int getTextColor() {
        return textColor;
    }

    public CircleProgress setTextColor(@ColorInt int textColor) {
        this.textColor = textColor;
        refresh();
        return this;
    }

    public int getTextSize() {
        return textSize;
    }

    public CircleProgress setTextSize(int textSize) {
        this.textSize = textSize;
        refresh();
        return this;
    }

    public ProgressListener getProgressListener() {
        return progressListener;
    }

    /**
     * Does not redraw; the listener is only called from setProgress.
     */
    public CircleProgress setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
        return this;
    }

    /**
     * Does nothing until a listener has been set.
     */
    private void notifyProgress(float displayProgress, float progress, float maxProgress) {
        if (this.progressListener != null)
            progressListener.onProgressChanged(displayProgress, progress, maxProgress);
    }

    /**
     * Only schedules a redraw through invalidate.
     */
    private void refresh() {
        invalidate();
    }

    private int pxToDp(Context context, float px) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (px / scale + 0.5f);
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel: 17 dp at density 2.0 gives (int)
     * 34.5 = 34.
     */
    private int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Receives the animated value shown, the clamped target and the maximum on every progress
     * change.
     */
    public interface ProgressListener {
        void onProgressChanged(float displayProgress, float progress, float maxProgress);
    }
}
