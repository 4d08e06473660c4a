/*
 * Draws a run of text with a vertical colour gradient from startColor to endColor. It reports the
 * run's measured width and the paint's font metrics, so layout spaces it like plain text.
 */
package com.mirilia.utils;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.style.ReplacementSpan;

public class GradientSpan extends ReplacementSpan
{
	private int textWidth;
	private int startColor;
	private int endColor;
	
	public GradientSpan(int startColor, int endColor)
	{
		this.startColor = startColor;
		this.endColor = endColor;
	}
	
	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fontMetricsInt2)
	{
		// The cast truncates the width, so 42.7 px becomes 42.
		textWidth = (int)paint.measureText(text, start, end);
		Paint.FontMetricsInt metricsInt = paint.getFontMetricsInt();
		// Layout may pass null when it needs only the width. When metrics are given, copying the
		// paint's values keeps the line height unchanged.
		if(fontMetricsInt2 != null)
		{
			fontMetricsInt2.top = metricsInt.top;
			fontMetricsInt2.ascent = metricsInt.ascent;
			fontMetricsInt2.descent = metricsInt.descent;
			fontMetricsInt2.bottom = metricsInt.bottom;
		}
		return textWidth;
	}
	
	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint)
	{
		// The gradient spans canvas y from 0 to one text height (descent minus ascent) and REPEAT
		// tiles it. The colour under a glyph therefore depends on its vertical position modulo
		// that height.
		LinearGradient linearGradient = new LinearGradient(0, 0,0, paint.descent() - paint.ascent() , startColor , endColor, Shader.TileMode.REPEAT);
		paint.setShader(linearGradient);
		canvas.drawText(text, start, end, x, y, paint);
	}
}
