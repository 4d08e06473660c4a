/*
 * Sends taps on a TextView to the ClickableSpan under the finger, firing it on release. Both press
 * and release are consumed, while touches that miss every span clear the selection and return
 * false.
 */
package com.mirilia.utils;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class ClickLinkMovementMethod extends LinkMovementMethod
{
	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event)
	{
		int action = event.getAction();
		if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN)
		{
			// Moves the touch point from view coordinates into layout coordinates by removing
			// padding and adding scroll, so the offset lookup matches the drawn text.
			int x = (int) event.getX();
			int y = (int) event.getY();
			x -= widget.getTotalPaddingLeft();
			y -= widget.getTotalPaddingTop();
			x += widget.getScrollX();
			y += widget.getScrollY();
			Layout layout = widget.getLayout();
			int line = layout.getLineForVertical(y);
			int off = layout.getOffsetForHorizontal(line, x);
			ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
			if(link.length != 0)
			{
				if(action == MotionEvent.ACTION_UP)
				{

					link[0].onClick(widget);
				}
				// Returning true on ACTION_DOWN as well claims the gesture, so the matching
				// ACTION_UP reaches this method.
				return true;
			}
			else
			{
				Selection.removeSelection(buffer);
			}
		}
		return false;
	}
}
