/*
 * A ReplacementSpan that draws its text with a LinearGradient shader. getSize measures the text,
 * stores the width and keeps the paint's font metrics. draw then builds either a vertical
 * red-to-green gradient one text line high (mode 0) or a horizontal red-black-yellow gradient as
 * wide as the text (any other mode). draw reads the width stored by getSize.
 */
package com.mirilia.utils.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.style.ReplacementSpan;

public class GradientTextSpan extends ReplacementSpan {

    /**
     * Written by getSize and read by draw; the span keeps only the most recently measured run.
     */
    private int width;
    /**
     * 渐变模式：0 为纵向双色渐变，其它为横向三色渐变
     */
    private int gradientMode;

    public GradientTextSpan(int gradientMode) {
        this.gradientMode = gradientMode;
    }

    @Override
    public int getSize(Paint paint,
                       CharSequence text, int start, int end,
                       Paint.FontMetricsInt fm) {
        //计算出text文本的宽度
        width = Math.round(paint.measureText(text, start, end));

        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        // fm may be null when the caller wants only the width; when it is given, copying the
        // paint's metrics keeps the line height the same as plain text.
        if (fm != null) {
            fm.top = fontMetricsInt.top;
            fm.ascent = fontMetricsInt.ascent;
            fm.descent = fontMetricsInt.descent;
            fm.bottom = fontMetricsInt.bottom;
        }
        return width;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text,
                     int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {  //进行渐变的效果设置
        float t = paint.descent() - paint.ascent();
        Shader shader;
        if (gradientMode == 0) {
            //纵向渐变，渐变高度为一行文字的高度
            shader = new LinearGradient(0, 0, 0, paint.descent() - paint.ascent(), Color.RED,
                    Color.GREEN, Shader.TileMode.REPEAT);
        } else {
            //横向三色渐变，长度为文本宽度
            shader = new LinearGradient(width, 0, 0, 0,
                    new int[]{Color.RED, Color.BLACK, Color.YELLOW}, new float[]{0.f, 0.5f, 1.0f}, Shader.TileMode.REPEAT);
        }
        // The shader stays set on the passed paint after draw returns. Its coordinates start at
        // canvas 0, not at x; the horizontal one runs red at width to yellow at 0.
        paint.setShader(shader);
        canvas.drawText(text, start, end, x, y, paint);
    }

}
