/*
 * Lets the user pull this layout's first child past its top or bottom edge by a quarter of the
 * finger's movement, then animates it back when the finger lifts. While a child exists,
 * onTouchEvent passes each event to handleDrag and returns true so the whole gesture stays here.
 * originalBounds holds the child's resting position from the first edge move until restoreChild
 * clears it.
 */
package com.mirilia.views.custom_views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

public class MyRelativeLayout extends RelativeLayout {
	private static final int DRAG_DIVISOR = 4; // 滑动衰减因子
	private View child;
	private Rect originalBounds = new Rect();
	private float lastY;

	public MyRelativeLayout(Context context) {
		super(context);
	}

	public MyRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (getChildCount() > 0) {
			// Only the first child is dragged; with no children, child stays null and touches go
			// straight to RelativeLayout.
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
			super.onTouchEvent(e);
			result = true;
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
			// The cast applies to the difference before integer division, e.g. last 100 and now
			// 130 give (int)(-30) / 4 = -7, which moves the child down 7 px.
			int i = (int) (nowY - moveY) / DRAG_DIVISOR;
			lastY = moveY;
			if (isAtScrollEdge()) {
				// The first move at an edge only records the resting bounds, so the shifting
				// starts with the next move.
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
		// The animation runs from the current offset to 0 while layout puts the child back at
		// once, so it appears to slide back over 200 ms.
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
		// The bottom edge is where scrollY equals the child's measured height minus this view's
		// height.
		int height = child.getMeasuredHeight() - getHeight();
		int scrollY = getScrollY();
		if (scrollY == 0 || scrollY == height) {
			result = true;
		}
		return result;
	}
}
