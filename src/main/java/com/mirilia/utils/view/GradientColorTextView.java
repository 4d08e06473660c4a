/*
 * Draws a TextView's text as one line centered in the view, filled with a horizontal two-color
 * linear gradient that spans the measured width. The color setters request a redraw, and each draw
 * rebuilds the gradient from the current colors and width.
 */
package com.mirilia.utils.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

public class GradientColorTextView extends TextView {
    private LinearGradient gradient;
    private int viewWidth=0;
    private Paint paint;
    private Rect textBounds=new Rect();
    /**
     * Opaque ARGB defaults for the two gradient ends.
     */
    private int startColor=0xffeba806;
    private int endColor=0xffe9b708;

    public GradientColorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public int getStartColor() {
        return startColor;
    }

    /**
     * postInvalidate lets the color be changed from a non-UI thread.
     */
    public void setStartColor(int startColor) {
        this.startColor = startColor;
        postInvalidate();
    }

    public int getEndColor() {
        return endColor;
    }

    public void setEndColor(int endColor) {
        this.endColor = endColor;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Does not call super.onDraw, so only this single centered line is painted, and TextView's
        // own layout, wrapping and compound drawables are not drawn.
        viewWidth=getMeasuredWidth();
        paint=getPaint();
        String text=getText().toString();
        paint.getTextBounds(text,0,text.length(),textBounds);
        // The gradient runs from x 0 to the full view width, so the text shows only the part of it
        // under its glyphs.
        gradient =new LinearGradient(0,0,viewWidth, 0, new int[]{startColor,endColor}, null, Shader.TileMode.REPEAT);
        paint.setShader(gradient);
        // Integer division centers the text bounds; for example, width 200 and text width 80 give
        // x 60, and the baseline is half the bounds height below the vertical middle.
        canvas.drawText(text, getMeasuredWidth()/2-textBounds.width()/2, (getMeasuredHeight()/2)+textBounds.height()/2,paint);
    }
}
