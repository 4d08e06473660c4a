/*
 * A Gallery that lets its selected page, when that page is a MyImageView, be pinch-zoomed, panned
 * within its bounds and double-tap toggled between fit and full scale. Horizontal drags go to
 * normal paging once the image edge is reached. The constructor taking context and attributes
 * installs a two-finger touch listener. onTouchEvent feeds every event to a GestureDetector whose
 * listener handles taps, and onScroll decides on each drag step whether to move the image or the
 * gallery. selectedImage is refreshed from getSelectedView on each of these paths, and screen size
 * comes from ShowImageBaseActivity's static fields.
 */
package com.mirilia.views.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

import com.mirilia.utils.log.LogHelper;

public class MyGallery extends Gallery {

    /**
     * Length in milliseconds of the double-tap zoom, passed to zoomToAnimated as durationMs.
     */
    private static final float DEFAULT_ANIMATION_DURATION = 200.0F;

    private GestureDetector gestureDetector;
    /**
     * The selected page when it was last found to be a MyImageView; the touch listener, onScroll
     * and onDoubleTap each overwrite it before use.
     */
    private MyImageView selectedImage;
    
    /**
     * Finished on a single tap; while it is null, single taps do nothing.
     */
    private Activity activity;
    
    public void setActivity(Activity activity) {
        this.activity = activity;
    }
    
    public MyGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        gestureDetector = new GestureDetector(new GestureListener());
    }

    public MyGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        LogHelper.logDebug("Main", "MyGallery constructor---------------");
        gestureDetector = new GestureDetector(new GestureListener());
        setOnTouchListener(new OnTouchListener() {

            // baseValue is the finger distance captured on the first two-finger move after a down,
            // with 0 meaning not yet captured; originalScale is the image's scale at that down.
            float baseValue;
            float originalScale;

            public boolean onTouch(View v, final MotionEvent event) {
                LogHelper.logDebug("Main", "MyGallery OnTouchListener---------------");
                View view = getSelectedView();
                if (view instanceof MyImageView) {
                    MyGallery.this.selectedImage = (MyImageView) view;
                    
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: 
                            LogHelper.logDebug("Main", "MyGallery OnTouchListener---------------ACTION_DOWN");
                            // Resetting to 0 makes the next two-finger move capture a fresh
                            // starting distance instead of reusing the last gesture's.
                            baseValue = 0;
                            originalScale = selectedImage.getCurrentScale();
                            break;
                        case MotionEvent.ACTION_MOVE: {                              
                            LogHelper.logDebug("Main", "MyGallery OnTouchListener---------------ACTION_MOVE");
                            if(event.getPointerCount() == 2) {
                                float x = event.getX(0) - event.getX(1);
                                float y = event.getY(0) - event.getY(1);
                                float value = (float) Math.sqrt(x * x + y * y);// 计算两点的距离
                                
                                // Example: the first two-finger move measures 200 px and is
                                // stored; a later move at 300 px gives scale 1.5, so an image that
                                // started at 1.0 is asked to zoom to 1.5, which zoomTo then clamps
                                // to its range.
                                if(baseValue == 0) {
                                    baseValue = value;
                                }else{
                                    float scale = value/baseValue;// 当前两点间的距离除以手指落下时两点间的距离就是需要缩放的比例。
                                    // x + getX(1) equals getX(0), and likewise for y, so the zoom
                                    // pivots on the first finger's position.
                                    selectedImage.zoomTo(originalScale*scale, x+event.getX(1), y+event.getY(1));// 对图片进行缩放
                                }
                            }
                            break;
                        }
                    }
                }
                
                // Returning false lets the event go on to onTouchEvent, so the gesture detector
                // and Gallery paging still see it.
                return false;
            }
        });
    }

    public MyGallery(Context context) {
        super(context);
        gestureDetector = new GestureDetector(new GestureListener());
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        LogHelper.logDebug("Main", "MyGallery onScroll---------------");
        View view = getSelectedView();
        if (view instanceof MyImageView) {
            selectedImage = (MyImageView) view;
            // Only MTRANS_X is read from this copy, as the image's left edge in view coordinates.
            float[] values = new float[9];
            selectedImage.getImageMatrix().getValues(values);

            // 判断是否需要另作处理
            float deltaX = selectedImage.getCurrentScale()
                    * selectedImage.getImageWidth();
            float deltaY = selectedImage.getCurrentScale()
                    * selectedImage.getImageHeight();
            
            
            // Displayed size is the current zoom scale times the stored image size; if both fit
            // the screen there is nothing to pan, so the drag pages the gallery. Example: a
            // 1080-wide image at scale 1.0 on a 1080-wide screen pages.
            if ((int) deltaX <= ShowImageBaseActivity.screenWidth
                    && (int) deltaY <= ShowImageBaseActivity.screenHeight) {
                super.onScroll(e1, e2, distanceX, distanceY);
            } else {
                // x is the scaled image's left edge and maxX its right edge, both in view
                // coordinates.
                float x = values[Matrix.MTRANS_X];
                float maxX = deltaX + x;
                Rect rect = new Rect();
                selectedImage.getGlobalVisibleRect(rect);
                // A positive distanceX means the finger moved left. The gallery pages if the view
                // itself is already shifted right (rect.left > 0) or the image's right edge is
                // already inside the screen; otherwise the image is panned with the finger.
                if (distanceX > 0) {
                    if (rect.left > 0) {
                        super.onScroll(e1, e2, distanceX, distanceY);
                    } else {
                        if (maxX < ShowImageBaseActivity.screenWidth) {
                            super.onScroll(e1, e2, distanceX, distanceY);
                        } else {
                            selectedImage.translateBy(-distanceX, -distanceY);
                        }
                    }
                } else if (distanceX < 0) {
                    // Mirror case for a rightward drag: page when the view is shifted left or the
                    // image's left edge is already past 0, otherwise pan the image.
                    if (rect.right < ShowImageBaseActivity.screenWidth) {
                        super.onScroll(e1, e2, distanceX, distanceY);
                    } else {
                        if (x > 0) {
                            super.onScroll(e1, e2, distanceX, distanceY);
                        } else {
                            selectedImage.translateBy(-distanceX, -distanceY);
                        }
                    }
                }
            }
        } else {
            super.onScroll(e1, e2, distanceX, distanceY);
        }

        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        // Each fling becomes a single one-step key move: a rightward swipe selects the previous
        // item and any other swipe the next. Velocity is ignored, and super.onFling is never
        // called, so the Gallery's own momentum fling never runs.
        boolean right = isSwipeRight(e1, e2);
        onKeyDown(right ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
        return true;
    }

    private boolean isSwipeRight(MotionEvent e1, MotionEvent e2) {
        return (e2.getX() > e1.getX());
    }

    private boolean isSwipeLeft(MotionEvent e1, MotionEvent e2) {
        return (e2.getX() < e1.getX());
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        LogHelper.logDebug("Main", "MyGallery onTouchEvent---------------");
        // The detector sees every event before Gallery's own handling, and its return value is
        // ignored.
        gestureDetector.onTouchEvent(event);

        event.getAction();
        
        return super.onTouchEvent(event);
    }

    private class GestureListener extends
            GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            LogHelper.logDebug("Main", "MyGallery onDoubleTap---------------");
            View view = getSelectedView();
            if (view instanceof MyImageView) {
                selectedImage = (MyImageView) view;

                // Past the fit scale, a double tap animates back to baseScale; at or below it, the
                // tap animates to 1. Both zooms pivot on the screen centre. Example: a 2160-wide
                // image on a 1080-wide screen has baseScale 0.5, so a tap at 0.5 zooms to 1.
                if (selectedImage.getCurrentScale() > selectedImage
                        .getBaseScale()) {
                    selectedImage.zoomToAnimated(selectedImage.getBaseScale(),
                            ShowImageBaseActivity.screenWidth / 2,
                            ShowImageBaseActivity.screenHeight / 2, DEFAULT_ANIMATION_DURATION);
                } else {
                    selectedImage.zoomToAnimated(1,
                            ShowImageBaseActivity.screenWidth / 2,
                            ShowImageBaseActivity.screenHeight / 2, DEFAULT_ANIMATION_DURATION);
                }
            }
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            LogHelper.logDebug("Main", "MyGallery onSingleTapUp---------------");
            if(activity != null) {
                activity.finish();
            }
            return true;
        }
    }
}
