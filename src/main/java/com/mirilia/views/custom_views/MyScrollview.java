/*
 * Adds a pull-past-the-edge effect to a ScrollView and reports scroll direction.
 * onInterceptTouchEvent takes over a gesture once its vertical travel passes the touch slop, and
 * onTouchEvent then feeds each event to handleDrag before normal scrolling. At the top or bottom,
 * handleDrag shifts the first child by a quarter of each finger move and saves its resting bounds
 * in originalBounds. restoreChild slides the child back on ACTION_UP. onScrollChanged tells a
 * ScrollDirectionListener whether the vertical offset grew or shrank.
 */
package com.mirilia.views.custom_views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

public class MyScrollview extends ScrollView {
	private static final int DRAG_DIVISOR = 4; // 滑动衰减因子
	private View child;
	private Rect originalBounds = new Rect();
	private float lastY;
	public ScrollDirectionListener listener = null;

	private int touchSlop;
	private int downX, downY;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			downX = (int) ev.getRawX();
			// The down position is kept for comparison with later ACTION_MOVE events.
			downY = (int) ev.getRawY(); // 按下的位置
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			// 当前位置 - 按下时候的位置 可以表示 移动的增量
			int moveY = (int) ev.getRawY(); // 当前触摸的位置
			// Once the finger has moved more than touchSlop vertically from the down point,
			// returning true takes the rest of the gesture from the children. For example, with a
			// slop of 8 px, a move from 300 to 309 intercepts but 300 to 308 does not.
			if (Math.abs(moveY - downY) > touchSlop) {
				return true;
			}
		}
		}
		return super.onInterceptTouchEvent(ev);
	}

	public MyScrollview(Context context) {
		super(context);
		// touchSlop is the platform's scaled distance a touch must travel before it counts as a
		// drag.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public MyScrollview(Context context, AttributeSet attrs) {
		super(context, attrs);
		// touchSlop is set in both constructors.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (getChildCount() > 0) {
			// child is only set after inflation, and until then onTouchEvent skips handleDrag.
			child = getChildAt(0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		boolean result = false;
		if (child == null) {
			result = super.onTouchEvent(e);
		} else {
			handleDrag(e);
			// handleDrag runs before ScrollView's own handling, and ScrollView's result is what
			// gets returned.
			result = super.onTouchEvent(e);
		}
		return result;
	}

	/**
	 * 处理滑动
	 */
	public void handleDrag(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = e.getY();
			// 手指按下记录当前位置
			break;
		case MotionEvent.ACTION_UP:
			if (isChildMoved()) { // 手指松开时将view弹回原位置
				restoreChild();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float nowY = lastY;// 上一次的位置
			float moveY = e.getY();
			// A move from y 100 to 130 gives (int)(-30) / 4 = -7, so the child's top and bottom
			// shift down by 7 px.
			int i = (int) (nowY - moveY) / DRAG_DIVISOR;
			lastY = moveY;
			if (isAtScrollEdge()) {
				// The first move that finds the view at an edge only saves the child's resting
				// bounds; shifting starts on the next move.
				if (originalBounds.isEmpty()) {
					originalBounds.set(child.getLeft(), child.getTop(),
							child.getRight(), child.getBottom());
					break;
				}
				int newTop = child.getTop() - i;
				int newBottom = child.getBottom() - i;
				child.layout(child.getLeft(), newTop, child.getRight(),
						newBottom);
			}
			break;
		}
	}

	/**
	 * 弹回view
	 */
	public void restoreChild() {
		// Animates from the current offset back to 0 over 200 ms while the child is laid out at
		// its saved bounds at once; emptying originalBounds marks it as unmoved.
		TranslateAnimation transAnim = new TranslateAnimation(0, 0,
				child.getTop() - originalBounds.top, 0);
		transAnim.setDuration(200L);
		child.startAnimation(transAnim);
		child.layout(originalBounds.left, originalBounds.top,
				originalBounds.right, originalBounds.bottom);
		originalBounds.setEmpty();
	}

	/**
	 * 验证子view有无移动
	 */
	public boolean isChildMoved() {
		return !originalBounds.isEmpty();
	}

	/**
	 * 验证当前滚动位置是否在顶部或底部
	 */
	public boolean isAtScrollEdge() {
		boolean result = false;
		// This is the largest scroll offset, e.g. a 1500 px child in a 1000 px view is at its
		// bottom edge when scrollY is 500.
		int height = child.getMeasuredHeight() - getHeight();
		int scrollY = getScrollY();
		if (scrollY == 0 || scrollY == height) {
			result = true;
		}
		return result;
	}

	/**
	 * 接口回调实现了监听当前滑动距离和方向
	 *
	 */
	public interface ScrollDirectionListener {
		void onScrollDirectionChanged(int ScrollTop, int oldScrollY,
				boolean isDown);
	}

	@Override
	protected void onScrollChanged(int l, int scrollY, int oldl, int oldScrollY) {
		super.onScrollChanged(l, scrollY, oldl, oldScrollY);

		// isDown is true when the vertical offset increased; a call where only the horizontal
		// offset changed, or nothing changed, reports nothing.
		if (listener != null) {
			if (oldScrollY < scrollY) // 向下滑动
			{
				listener.onScrollDirectionChanged(scrollY, oldScrollY, true);

			} else if (oldScrollY > scrollY) {
				listener.onScrollDirectionChanged(scrollY, oldScrollY, false);
			}
		}
	}

	public void setListener(ScrollDirectionListener listener) {
		this.listener = listener;
	}
}
