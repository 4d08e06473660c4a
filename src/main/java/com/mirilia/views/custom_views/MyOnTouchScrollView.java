/*
 * Reports the vertical scroll position to a ScrollPositionListener during touches, and after the
 * finger lifts keeps reporting until scrolling stops. ACTION_UP starts a 20 ms poll on
 * scrollHandler, which reposts itself while getScrollY() differs from lastScrollY.
 */
package com.mirilia.views.custom_views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyOnTouchScrollView extends ScrollView {
    /**
     * Last scroll position seen by the touch handler or a poll; a poll that finds the same value
     * stops reposting.
     */
    private int lastScrollY;

    private ScrollPositionListener listener;

    public void setListener(ScrollPositionListener listener) {
        this.listener = listener;
    }

    public MyOnTouchScrollView(Context context) {
        this(context, null);
    }

    public MyOnTouchScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyOnTouchScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (listener != null) {
            lastScrollY = this.getScrollY();
            listener.onScrollPosition(lastScrollY);
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                // The first poll runs 20 ms after release, so a fling that is still moving gets
                // further reports.
                scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(), 20);
                break;
        }

        return super.onTouchEvent(ev);
    }

    /**
     * The Handler is created on the thread that builds the view, so polls run on that thread's
     * looper.
     */
    private Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 获得当前的滑动Y值
            int scrollY = getScrollY();
            // 判断是否已经停止，就是上次记录的Y值跟当前值是否相等
            if (lastScrollY != scrollY) {
                // 再次记录一次值，等待再次验证
                lastScrollY = scrollY;
                // 延迟再次执行handle
                scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(), 20);
            }
            // Every poll reports, including the last one where the value stopped changing, so the
            // listener receives the resting position.
            if (listener != null) {
                // 回调接口,外部实现什么事情
                listener.onScrollPosition(scrollY);
            }
        }
    };

    public interface ScrollPositionListener {
        void onScrollPosition(int scrollerY);
    }
}
