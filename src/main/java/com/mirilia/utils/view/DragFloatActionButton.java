/*
 * Makes a Button the user can drag inside its parent ViewGroup, keeping it within the parent's
 * bounds. On release it animates to the nearer side edge, nudging it away from the top or bottom,
 * and one second later it slides half its width past that edge. Any new touch cancels that pending
 * half-hide. The parent size cached at press time is used by the move, release and edge checks.
 * Touches are consumed for dragging, and only when the button rests at an edge without a drag do
 * they reach Button's own handling, so a click happens only from that resting position.
 */
package com.mirilia.utils.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;

public class DragFloatActionButton extends Button {
    private boolean dragging;
    private int downRawY;
    private int downRawX;
    private int parentHeight;
    private int parentWidth;
    private int measuredHeight;
    private int measuredWidth;
    private int reservedMarginX;
    private int reservedMarginY;

    /**
     * Delayed messages posted on release carry destY as a Float: what 0 slides to half past the
     * right edge and what 1 to half past the left edge; for example, parent width 1080 and button
     * width 120 give x 1080 - 120 + 60 = 1020.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    float x = parentWidth - getWidth();
                    animateTo(measuredWidth / 2 + x, (Float) msg.obj);
                    break;
                case 1:
                    animateTo(0 - measuredWidth / 2, (Float) msg.obj);
                    break;
            }
        }
    };
    private Runnable pendingRunnable;

    public DragFloatActionButton(Context context) {
        super(context);
    }

    public DragFloatActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragFloatActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int specMode = MeasureSpec.getMode(widthMeasureSpec);
        int specSize = MeasureSpec.getSize(widthMeasureSpec);

        int specModeH = MeasureSpec.getMode(heightMeasureSpec);
        int specSizeH = MeasureSpec.getSize(heightMeasureSpec);
        // These keep the measured result, not the spec sizes offered by the parent.
        measuredHeight = getMeasuredHeight();
        // Read by the handler to compute how far the half-hide slides.
        measuredWidth = getMeasuredWidth();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Every touch event cancels any queued half-hide, so a button the user touches stays fully
        // on screen.
        if (pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }
        handler.removeMessages(0);
        handler.removeMessages(1);
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                setPressed(true);
                dragging = false; // reset flag
                getParent().requestDisallowInterceptTouchEvent(true);
                downRawX = rawX;
                downRawY = rawY;
                // Parent size is captured only on press; later MOVE and UP handling rely on these
                // values.
                if (getParent() != null) {
                    ViewGroup viewGroup = (ViewGroup) getParent();
                    parentHeight = viewGroup.getHeight();
                    parentWidth = viewGroup.getWidth();
                }
            }
            break;

            case MotionEvent.ACTION_UP: {
                // At an edge without a drag, no snap is started, and the release falls through to
                // Button's click handling in the return statement.
                if (isAtEdge()) {
                    break;
                }
                setPressed(false);
                float destY = getY();
                // Compares the view's y with 100 but compares the raw screen y of the touch with
                // the parent height. For example, parent height 1800 and rawY 1750 give 50 < 100,
                // so the button moves up 120 px.
                if (getY() < 100) {
                    // top
                    destY = getY() + 120;
                } else {
                    // Both bottom cases apply the same 120 px lift; together they reduce to
                    // parentHeight - rawY < 100.
                    if (parentHeight - rawY < -5) {
                        // bottom
                        destY = getY() - 120;
                    } else if (parentHeight - rawY < 100) {
                        // bottom
                        destY = getY() - 120;
                    }
                }

                // The side is chosen by which half of the parent the finger's raw x lies in; the
                // 500 ms snap runs first, and the half-hide follows 1000 ms later.
                if (rawX >= parentWidth / 2) {
                    animateTo(parentWidth - getWidth(), destY);

                    Message msg = handler.obtainMessage();
                    msg.obj = destY;
                    msg.what = 0;
                    handler.sendMessageDelayed(msg, 1000);
                } else {

                    animateTo(0, destY);
                    Message msg = handler.obtainMessage();
                    msg.obj = destY;
                    msg.what = 1;
                    handler.sendMessageDelayed(msg, 1000);
                }
            }
            break;
            // MOVE is skipped until a press has recorded a nonzero parent size.
            case MotionEvent.ACTION_MOVE: {
                // check size
                if (parentHeight <= 0 || parentWidth == 0) {
                    dragging = false;
                    break;
                }
                dragging = true; // pressed moving, stop the click action
                // Offsets are from the previous event, not from the first press, because
                // downRawX/Y are updated after each step.
                int offsetX = rawX - downRawX;
                int offsetY = rawY - downRawY;
                int distance = (int) Math.sqrt(offsetX * offsetX + offsetY * offsetY);
                // A MOVE with no travel is not treated as a drag, so small jitter keeps a later
                // click possible.
                if (distance == 0) {
                    dragging = false; // record is invalid
                    break;
                }
                // 设置移动后的坐标
                float x = getX() + offsetX;
                // Moves by the same raw offset in the view's parent-relative coordinates, and then
                // clamps so the whole view stays inside the parent.
                float y = getY() + offsetY;
                // 限制x的范围
                if (x < 0) {
                    x = 0;
                } else if (x > parentWidth - getWidth()) {
                    x = parentWidth - getWidth();
                }
                // Clamps the top to 0, and the bottom so that y + height does not pass
                // parentHeight.
                if (y < 0) {
                    // top
                    y = 0;
                } else if (y + getHeight() > parentHeight) {
                    // bottom
                    y = parentHeight - getHeight();
                }
                setX(x);
                setY(y);

                downRawX = rawX;
                downRawY = rawY;
            }
            break;
            default:
                break;
        }

        // Consumes every event unless the button rests exactly at an edge and was not dragged;
        // only in that case does Button process it for press and click.
        return !isAtEdge() || super.onTouchEvent(event);
    }

    /**
     * Exact float comparison, so a half-hidden button, sitting past the edge, does not count as at
     * the edge.
     */
    private boolean isAtEdge() {
        return !dragging && (getX() == 0 || getX() == parentWidth - getWidth());
    }

    /**
     * 移动到指定的位置
     *
     * @param x
     * @param y
     */
    private void animateTo(float x, float y) {
        // Moves to absolute x/y over 500 ms with deceleration; a new animate() call replaces any
        // running animation of the same properties.
        ViewPropertyAnimator viewPropertyAnimator = animate()
                .setInterpolator(new DecelerateInterpolator());
        viewPropertyAnimator.setDuration(500);
        viewPropertyAnimator.x(x);
        viewPropertyAnimator.y(y);
        viewPropertyAnimator.start();
    }
}
