/*
 * A ViewPager whose swiping is off until setSwipeEnabled(true). While disabled, both touch
 * handlers return false without reaching ViewPager, so pages change only through setCurrentItem.
 * The scrollTo and setCurrentItem overrides only delegate.
 */
package com.mirilia.views.common.pager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {

	private boolean swipeEnabled = false;

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet set) {
		super(context, set);
	}

	public void setSwipeEnabled(boolean enabled) {
		this.swipeEnabled = enabled;
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Short-circuit: when disabled, the superclass never sees the event and so never starts
		// tracking a drag.
		return swipeEnabled && super.onTouchEvent(ev);
	}
	
	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		super.setCurrentItem(item,smoothScroll);
	}

	@Override
	public void setCurrentItem(int position) {
		super.setCurrentItem(position);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return swipeEnabled && super.onInterceptTouchEvent(ev);
	}

}
