/*
 * Only the two touch handlers check the lock, so setCurrentItem still changes pages while the
 * pager is locked. toggleLocked flips the flag and isLocked reports it.
 */
package com.mirilia.views.common.pager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that can be locked against paging and that ignores exceptions
 * thrown while intercepting touch events.
 */
public class HackyViewPager extends ViewPager {

	/**
	 * Both constructors start the pager unlocked.
	 */
	private boolean locked;

	public HackyViewPager(Context context) {
		super(context);
		locked = false;
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		locked = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!locked) {
			try {
				// Either caught exception is printed and reported as "not intercepting", so the
				// gesture goes on to child views.
				return super.onInterceptTouchEvent(ev);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				return false;
			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
				return false;
			}
		} else {
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!locked) {
			return super.onTouchEvent(ev);
		} else {
			// Returning false while locked leaves the event unconsumed by the pager.
			return false;
		}
	}

	public void toggleLocked() {
		locked = !locked;
	}

	public void setLocked(boolean isLocked) {
		locked = isLocked;
	}

	public boolean isLocked() {
		return locked;
	}

}
