/*
 * Lets the user drag this layout's content up and down with damping and springs it back when the
 * finger lifts. Every event except ACTION_UP goes to a GestureDetector, whose onScroll passes
 * reduced distances to a Scroller. computeScroll then applies the Scroller's position frame by
 * frame, and ACTION_UP animates the scroll back to (0, 0) over 1000 ms.
 */
package com.mirilia.views.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.Scroller;

public class MyLinearLayout extends RelativeLayout {

    class ScrollGestureListener implements GestureDetector.OnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true here makes onTouchEvent return true for ACTION_DOWN, so the rest of
            // the gesture reaches this layout.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceY is the finger movement since the last scroll event (positive when moving
            // up) and is shrunk before use, e.g. 10 gives (int)(9.5 * 0.65) = 6 and -10 gives
            // (int)(-6.825) = -6.
            MyLinearLayout.this.smoothScrollBy(0, (int) ((distanceY - 0.5) * 0.65));
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

    }

    private Scroller scroller;
    private GestureDetector gestureDetector;

    public MyLinearLayout(Context context) {
        this(context, null);
    }

    public MyLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new ScrollGestureListener());
    }

    @Override
    public void computeScroll() {
        // While the Scroller is still running, its current position is applied and another frame
        // is requested; once it finishes, nothing more is posted.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }

        super.computeScroll();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean isEvent = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                smoothScrollTo(0, 0);
                isEvent = super.onTouchEvent(event);
                break;
            default:
                isEvent = gestureDetector.onTouchEvent(event);
        }
        return isEvent;
    }

    protected void smoothScrollTo(int destX, int destY) {
        // Distances are measured from the Scroller's final position rather than the current
        // scroll, so the new target replaces any animation still in progress.
        smoothScrollByDuration(destX - scroller.getFinalX(),
                destY - scroller.getFinalY(), 1000);
    }

    protected void smoothScrollBy(int distanceX, int distanceY) {
        // Starting from getFinalX and getFinalY lets consecutive onScroll calls add up before
        // earlier animations finish; the Scroller's default duration is used.
        scroller.startScroll(scroller.getFinalX(), scroller.getFinalY(), distanceX,
                distanceY);
        invalidate();

    }

    protected void smoothScrollByDuration(int distanceX, int distanceY, int delay) {
        scroller.startScroll(scroller.getFinalX(), scroller.getFinalY(), distanceX,
                distanceY, delay);
        invalidate();
    }

}
