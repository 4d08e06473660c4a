/*
 * A ViewPager that is not swipeable until setSwipeEnabled(true), and in that state both touch
 * handlers return false without reaching ViewPager. The two-argument setCurrentItem maps tab
 * numbers to page indexes, while the one-argument form passes its position through unchanged.
 */
package com.mirilia.views.common.pager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class TabMenuViewPager extends ViewPager {

	private boolean swipeEnabled = false;

	public TabMenuViewPager(Context context) {
		super(context);
	}

	public TabMenuViewPager(Context context, AttributeSet set) {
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
		return swipeEnabled && super.onTouchEvent(ev);
	}
	
	@Override  
	public void setCurrentItem(int item, boolean smoothScroll) {
		// Maps 0 to 0 and 2, 3, 4 to 1, 2, 3; for example, item 3 shows page 2.
		switch(item)
		{
		case 0:
			super.setCurrentItem(0,smoothScroll);
			break;
		case 2:
			super.setCurrentItem(1,smoothScroll);
			break;
		case 3:
			super.setCurrentItem(2,smoothScroll);
			break;
		case 4:
			super.setCurrentItem(3,smoothScroll);
			break;
		// 1 and anything above 4 pass through, so both 1 and 2 show page 1.
		default:
			super.setCurrentItem(item,smoothScroll);
		}
	}

	@Override
	public void setCurrentItem(int position) {
		super.setCurrentItem(position);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When swiping is disabled the pager never intercepts, so child views receive every touch.
		return swipeEnabled && super.onInterceptTouchEvent(ev);
	}

}
