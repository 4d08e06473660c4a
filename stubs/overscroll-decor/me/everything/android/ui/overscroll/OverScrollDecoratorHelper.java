/*
 * Stand-in for overscroll-decor (me.everything.android.ui.overscroll.OverScrollDecoratorHelper), which no
 * registry here serves for a support-library RecyclerView. A plain over-scroll: once the list cannot scroll
 * further, dragging on moves the whole list (at a third of the finger's speed) and, on release, it springs
 * back; the listeners are told the state and offset as it goes.
 */
package me.everything.android.ui.overscroll;

import android.animation.ValueAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class OverScrollDecoratorHelper {

    public static final int ORIENTATION_VERTICAL = 0;
    public static final int ORIENTATION_HORIZONTAL = 1;

    public static final int STATE_IDLE = 0;
    /** Pulled at the start (top or left): the offset is positive. */
    public static final int STATE_DRAG_START_SIDE = 1;
    /** Pulled at the end (bottom or right): the offset is negative. */
    public static final int STATE_DRAG_END_SIDE = 2;
    /** Released, springing back to rest. */
    public static final int STATE_BOUNCE_BACK = 3;

    /** Sets the effect on the list; a later call on the same list replaces it. */
    public static IOverScrollDecor setUpOverScroll(RecyclerView recyclerView, int orientation) {
        Decor decor = new Decor(recyclerView, orientation == ORIENTATION_HORIZONTAL);
        // Only the touch listener is set here; overscroll-decor's own decorator also switches the
        // view's over-scroll mode to OVER_SCROLL_NEVER, which this stub leaves unchanged, so the
        // platform edge glow can still appear.
        recyclerView.setOnTouchListener(decor);
        return decor;
    }

    private static class Decor implements IOverScrollDecor, View.OnTouchListener {

        private final RecyclerView view;
        private final boolean horizontal;
        private IOverScrollStateListener stateListener;
        private IOverScrollUpdateListener updateListener;
        private int state = STATE_IDLE;
        private float offset;
        private float last;
        private boolean tracking;

        Decor(RecyclerView view, boolean horizontal) {
            this.view = view;
            this.horizontal = horizontal;
        }

        @Override
        public void setOverScrollStateListener(IOverScrollStateListener listener) {
            stateListener = listener;
        }

        @Override
        public void setOverScrollUpdateListener(IOverScrollUpdateListener listener) {
            updateListener = listener;
        }

        private float position(MotionEvent event) {
            return horizontal ? event.getX() : event.getY();
        }

        private boolean canScroll(int direction) {
            return horizontal ? view.canScrollHorizontally(direction) : view.canScrollVertically(direction);
        }

        private void setState(int newState) {
            int old = state;
            state = newState;
            if (old != newState && stateListener != null) {
                stateListener.onOverScrollStateChange(this, old, newState);
            }
        }

        private void setOffset(float value) {
            offset = value;
            if (horizontal) {
                view.setTranslationX(value);
            } else {
                view.setTranslationY(value);
            }
            if (updateListener != null) {
                updateListener.onOverScrollUpdate(this, state, value);
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    last = position(event);
                    tracking = true;
                    return false;
                case MotionEvent.ACTION_MOVE:
                    if (!tracking) {
                        last = position(event);
                        tracking = true;
                        return false;
                    }
                    float delta = position(event) - last;
                    last = position(event);
                    if (state == STATE_IDLE || state == STATE_BOUNCE_BACK) {
                        if (delta > 0 && !canScroll(-1)) {
                            setState(STATE_DRAG_START_SIDE);
                        } else if (delta < 0 && !canScroll(1)) {
                            setState(STATE_DRAG_END_SIDE);
                        } else {
                            return false;
                        }
                    }
                    // The offset moves at a third of the finger's travel in both directions;
                    // overscroll-decor uses that ratio only when pulling away from rest and
                    // follows the finger one to one when pushing back toward it.
                    float next = offset + delta / 3f;
                    if ((state == STATE_DRAG_START_SIDE && next <= 0) || (state == STATE_DRAG_END_SIDE && next >= 0)) {
                        // dragged back past rest: the list scrolls normally again
                        setOffset(0);
                        setState(STATE_IDLE);
                        return false;
                    }
                    setOffset(next);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    tracking = false;
                    if (state == STATE_DRAG_START_SIDE || state == STATE_DRAG_END_SIDE) {
                        bounceBack();
                        return true;
                    }
                    return false;
                default:
                    return state == STATE_DRAG_START_SIDE || state == STATE_DRAG_END_SIDE;
            }
        }

        private void bounceBack() {
            setState(STATE_BOUNCE_BACK);
            ValueAnimator animator = ValueAnimator.ofFloat(offset, 0f);
            // The duration is fixed here, whereas overscroll-decor works out the bounce-back time
            // from the offset and the speed at release.
            animator.setDuration(300);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (state != STATE_BOUNCE_BACK) {
                        animation.cancel();
                        return;
                    }
                    setOffset((Float) animation.getAnimatedValue());
                    if (animation.getAnimatedFraction() >= 1f) {
                        setState(STATE_IDLE);
                    }
                }
            });
            animator.start();
        }
    }
}
