/*
 * Image view that turns touches into pinch zoom, double-tap zoom steps, panning and page swipes in
 * an enclosing ViewSwitcher. onTouchEvent first drives the switcher's swipe state, then feeds the
 * scale detector and, when no pinch is in progress, the gesture detector. The scrolling flag, set
 * by pinches and zoomed pans and cleared on ACTION_UP, decides whether a drag moves the image or
 * the page. scale tracks the zoom for pinch math, and direction with zoomStep drive the double-tap
 * cycle.
 */
package com.mirilia.views.custom_views.gallery.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public class ImageViewTouch extends ImageViewTouchBase {

    public ScaleGestureDetector scaleDetector;
    public GestureDetector gestureDetector;
    public ImageViewTouch.GestureListener gestureListener;
    public ImageViewTouch.ScaleListener scaleListener;
    /**
     * Zoom that pinches multiply from; onZoom updates it only while no pinch is in progress, since
     * the pinch listener sets it itself.
     */
    public float scale;
    public int direction;
    public float zoomStep;
    public int touchSlop;
    public static final float MIN_SCALE = 0.9f;
    Boolean scrolling = false;

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init() {
        super.init();
        touchSlop = ViewConfiguration.getTouchSlop();
        gestureListener = new ImageViewTouch.GestureListener();
        scaleListener = new ImageViewTouch.ScaleListener();

        scaleDetector = new ScaleGestureDetector(getContext(), scaleListener);
        gestureDetector = new GestureDetector(getContext(), gestureListener, null, true);

        scale = 1.0f;
        direction = 1;
    }

    @Override
    public void setImage(PictureHolder bitmap, boolean reset) {
        super.setImage(bitmap, reset);
        // zoomStep is a third of the max zoom and is recomputed for each new image and layout.
        zoomStep = getMaxZoom() / 3f;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        zoomStep = getMaxZoom() / 3f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // The view must sit exactly three levels below a ViewSwitcher, or this cast throws
        // ClassCastException.
        ViewSwitcher imageSwitcher = (ViewSwitcher) this.getParent().getParent().getParent();

        // The tracker belongs to the switcher and is created lazily; a page-switching ACTION_UP
        // recycles and nulls it, so the next gesture obtains a new one.
        if (imageSwitcher.velocityTracker == null) {
            imageSwitcher.velocityTracker = VelocityTracker.obtain();
        }
        imageSwitcher.velocityTracker.addMovement(event);

        final int action = event.getAction();
        final float x = event.getX();
        switch (action) {
            case MotionEvent.ACTION_DOWN:

                if (!imageSwitcher.scroller.isFinished()) {
                }
                imageSwitcher.lastMotionX = x;
                imageSwitcher.touchState = !imageSwitcher.scroller.isFinished() ? 1 : 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once horizontal travel passes the switcher's slop the gesture is a drag, and
                // lastMotionX then follows the finger only while the image is not being panned or
                // pinched.
                final int xDiff = (int) Math.abs(x - imageSwitcher.lastMotionX);
                if (xDiff > imageSwitcher.touchSlop) {
                    imageSwitcher.touchState = 1;
                }
                if (imageSwitcher.touchState == 1 && scrolling == false) {
                    imageSwitcher.lastMotionX = x;
                }
                break;

            case MotionEvent.ACTION_UP:
                // && binds tighter than ||, so allowPageSwitch alone enters the page-switch branch
                // even while scrolling.
                if (imageSwitcher.touchState == 1 && scrolling == false || ImageViewTouchBase.allowPageSwitch) {

                    // Switch page if the fling is fast enough, otherwise snap back
                    final VelocityTracker velocityTracker = imageSwitcher.velocityTracker;
                    // Velocity is in pixels per second, capped at the switcher's maximum; with
                    // snapVelocity 150, 400 goes back a page if one exists, -400 goes forward, and
                    // anything between calls snapToDestination.
                    velocityTracker.computeCurrentVelocity(1000, imageSwitcher.maximumVelocity);
                    final int initialVelocity = (int) velocityTracker.getXVelocity();
                    if (initialVelocity > ViewSwitcher.snapVelocity &&
                            imageSwitcher.currentScreen > 0) {

                        imageSwitcher.snapToScreen(imageSwitcher.currentScreen - 1);

                    } else if (initialVelocity < -(ViewSwitcher.snapVelocity) &&
                            imageSwitcher.currentScreen < imageSwitcher.getChildCount() - 1) {

                        imageSwitcher.snapToScreen(imageSwitcher.currentScreen + 1);

                    } else {
                        imageSwitcher.snapToDestination();
                    }

                    if (imageSwitcher.velocityTracker != null) {
                        imageSwitcher.velocityTracker.recycle();
                        imageSwitcher.velocityTracker = null;
                    }

                } else {
                    // Without a page switch, the release listener gets the current item instead.
                    imageSwitcher.releaseListener.onScreenChange(imageSwitcher.getCurrentItem());
                }

                imageSwitcher.touchState = 0;
                scrolling = false;
                break;

            case MotionEvent.ACTION_CANCEL:

                imageSwitcher.touchState = 0;
                break;
        }

        // During a pinch the gesture detector gets no events, so no tap, scroll or long press
        // fires from pinch touches.
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
                float scale = getScale();
                // Pinches can leave the zoom as low as MIN_SCALE 0.9, so a release below 1x
                // animates back to 1x.
                if (scale < 1f) {
                    animateZoomTo(1f, 50f);
                }
                break;
        }
        return true;
    }

    @Override
    protected void onZoom(float scale) {
        super.onZoom(scale);
        if (!scaleDetector.isInProgress()) {
            this.scale = scale;
        }
    }

    /**
     * Double taps step up by zoomStep while two more steps still fit, then jump to max and flip
     * direction, and the next tap returns to 1x; with max 3 and step 1 the cycle is 1, 2, 3, 1.
     */
    protected float nextZoom(float prevScale, float maxZoom) {
        float scale;
        if (direction == 1) {
            if (prevScale + 2 * zoomStep <= maxZoom) {
                scale = prevScale + zoomStep;
            } else {
                scale = maxZoom;
                direction = -1;
            }
        } else {
            scale = 1f;
            direction = 1;
        }
        return scale;
    }

    class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            scrolling = true;
            // The pinch multiplies the tracked scale rather than getScale() and clamps to 0.9
            // through max zoom; scale 2 with factor 1.1 targets 2.2.
            float targetScale = scale * detector.getScaleFactor();
            targetScale = Math.min(getMaxZoom(), Math.max(targetScale, MIN_SCALE));
            zoomAt(targetScale, detector.getFocusX(), detector.getFocusY());
            scale = Math.min(getMaxZoom(), Math.max(targetScale, MIN_SCALE));
            // Resetting direction makes the next double tap step up from the pinched zoom.
            direction = 1;
            invalidate();
            return true;
        }
    }

    class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            float scale = getScale();
            float targetScale = scale;
            targetScale = nextZoom(targetScale, getMaxZoom());
            targetScale = Math.min(getMaxZoom(), Math.max(targetScale, MIN_SCALE));
            ImageViewTouch.this.scale = targetScale;
            animateZoomAt(targetScale, e.getX(), e.getY(), 200);
            invalidate();
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, final float distanceX,
                                final float distanceY) {

            // Only above 1x does a drag pan the image, with snapVelocity raised to 1000 so a page
            // switch needs a faster fling; at 1x or below it clears allowPageSwitch and sets
            // snapVelocity to 150.
            if (getScale() > 1f) {
                ViewSwitcher.snapVelocity = 1000;
                scrolling = true;
                if (e1 == null || e2 == null) {
                    return false;
                }

                if (e1.getPointerCount() > 1 || e2.getPointerCount() > 1) {
                    return false;
                }
                if (scaleDetector.isInProgress()) {
                    return false;
                }
                if (getScale() == 1f) {
                    return false;
                }
                // Scroll distances are previous minus current position, so they are negated to
                // move the image with the finger.
                panBy(-distanceX, -distanceY);
                invalidate();
            } else {
                scrolling = false;
                ImageViewTouchBase.allowPageSwitch = false;
                ViewSwitcher.snapVelocity = 150;
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            // Each fling leaves the page-switch threshold at 200 px/s until a scroll callback sets
            // it again.
            ViewSwitcher.snapVelocity = 200;
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // Long press and single tap are ignored during a pinch and otherwise go to the
            // listeners of the ViewSwitcher three parents up.
            if (!scaleDetector.isInProgress()) {
                ((ViewSwitcher) ImageViewTouch.this.getParent().getParent().getParent()).longPressListener.onLongPress();
            }
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (!scaleDetector.isInProgress()) {
                ((ViewSwitcher) ImageViewTouch.this.getParent().getParent().getParent()).singleTapListener.onSingleTap();
            }
            return false;
        }
    }
}
