package com.mirilia.views.common.pager;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class CycleViewPager extends ViewPager {
	private CyclePagerAdapter wrapperAdapter;
	PointF touchDownPoint = new PointF();
	PointF lastTouchPoint = new PointF();
	private boolean swipeEnabled = true;

	public CycleViewPager(Context context) {
		super(context);
		// Install the wrapping page change listener even when no external
		// listener is set.
		setOnPageChangeListener((OnPageChangeListener) null);
	}

	public CycleViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnPageChangeListener((OnPageChangeListener) null);
	}

	public void setSwipeEnabled(boolean enabled) {
		this.swipeEnabled = enabled;
	}

	private float lastX;
	private float lastY;
	private float totalDeltaX;
	private float totalDeltaY;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return swipeEnabled && super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				totalDeltaX = 0;
				totalDeltaY = 0;
				lastX = ev.getX();
				lastY = ev.getY();
				// Each gesture starts with the parent barred from intercepting, so it cannot take
				// the touch before a direction is known.
				getParent().requestDisallowInterceptTouchEvent(true);
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				float x = ev.getX();
				float y = ev.getY();
				// Absolute steps are summed, so back-and-forth motion adds up too. Moves of (10,
				// 2) and (8, 3) give 18 against 5, and the pager keeps the gesture; a larger
				// vertical total lets the parent intercept.
				totalDeltaX += Math.abs(x - lastX);
				totalDeltaY += Math.abs(y - lastY);
				lastX = x;
				lastY = y;
				if (totalDeltaX > totalDeltaY) {
					getParent().requestDisallowInterceptTouchEvent(true);
				} else {
					getParent().requestDisallowInterceptTouchEvent(false);
				}
				break;
			}
			case MotionEvent.ACTION_CANCEL:
				getParent().requestDisallowInterceptTouchEvent(true);
				break;

		}

		// The parent handling above runs even when swiping is disabled.
		return swipeEnabled && super.onInterceptTouchEvent(ev);
	}

	/**
	 * We need to keep the reference to the wrapping CyclePagerAdapter
	 */
	@Override
	public void setAdapter(PagerAdapter adapter) {
		wrapperAdapter = new CyclePagerAdapter(adapter);
		super.setAdapter(wrapperAdapter);
		// Start from second item
		setCurrentItem(1);
	}

	/**
	 * We need a wrapper of external OnPageChangedListener to handle position
	 * changes of our tricky jumps between first and last pages
	 */
	@Override
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		super.setOnPageChangeListener(new CyclePageChangeListener(listener));
	}

	/**
	 * Adapter that adds one extra page at each end, showing the last and the
	 * first page of the wrapped adapter.
	 */
	private class CyclePagerAdapter extends PagerAdapter {

		public CyclePagerAdapter(PagerAdapter adapter) {
			wrappedAdapter = adapter;
			// Every change or invalidation of the wrapped adapter calls notifyDataSetChanged() on this wrapper.
			wrappedAdapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetChanged();
				}
			});
		}

		private PagerAdapter wrappedAdapter;

		@Override
		public int getCount() {
			// Two extra positions. With 3 wrapped pages there are 5: 0 shows page 2, 1 to 3 show
			// pages 0 to 2, and 4 shows page 0.
			return wrappedAdapter.getCount() + 2;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return wrappedAdapter.isViewFromObject(view, object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// If trying to get first dummy item
			// then return the last logical (not wrapped) item
			if (position == 0) {
				position = wrappedAdapter.getCount() - 1;
			} else if (position == wrappedAdapter.getCount() + 1) {
				// If trying to get the last dummy item
				// then return the first logical item
				position = 0;
			} else {
				position = position - 1;
			}
			// in all other cases remap position to access wrapped array
			return wrappedAdapter.instantiateItem(container, position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			int count = wrappedAdapter.getCount();
			wrappedAdapter.destroyItem(container, position == 0 ? count - 1 : (position == count + 1 ? 0 : position - 1), object);
		}
	}

	private class CyclePageChangeListener implements OnPageChangeListener {
		private OnPageChangeListener delegateListener;
		private int currentPosition;

		public CyclePageChangeListener(OnPageChangeListener listener) {
			this.delegateListener = listener;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (delegateListener != null) {
				delegateListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		/*
		 * Remembers the selected position for the check done when scrolling
		 * becomes idle.
		 */
		@Override
		public void onPageSelected(int position) {
			// Positions stored here and passed to the delegate are wrapper positions, 0 to wrapped
			// count + 1, not wrapped indexes.
			currentPosition = position;
			if (delegateListener != null) {
				delegateListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// The delegate sees the idle state before the jump below.
			if (delegateListener != null) {
				delegateListener.onPageScrollStateChanged(state);
			}
			// 0: scrolling is idle
			if (state == 0) {
				// First virtual page is actually the last page of logical
				// dataset
				// Last page is in fact the first dataset item
				if (currentPosition == wrapperAdapter.getCount() - 1) {
					// With 5 wrapper positions, idling on 4 moves to 1 and idling on 0 moves to 3,
					// the positions that show the same real pages.
					CycleViewPager.this.setCurrentItem(1, false);
				} else if (currentPosition == 0) {
					CycleViewPager.this.setCurrentItem(wrapperAdapter.getCount() - 2, false);
				}
			}
		}
	}

}
