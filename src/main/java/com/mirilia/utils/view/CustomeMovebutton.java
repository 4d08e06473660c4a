/*
 * Turns an ImageView into a button that can be dragged around inside its own window and can also
 * be tapped. The ImageView lives in a window added through the WindowManager, and dragging updates
 * a LayoutParams object that the application class provides and that the button shares. During a
 * drag, each touch sets the window's x/y so that the point where the finger first went down stays
 * under the finger. A release counts as a click only when it is short and close to where the press
 * started.
 */
package com.mirilia.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;

import java.lang.reflect.Field;

public class CustomeMovebutton extends ImageView {
    /**
     * Field initializers run after the superclass constructor, so getContext() is already
     * available here.
     */
    private WindowManager windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    /**
     * The application's shared params object; updatePosition writes x/y into it, so any other
     * holder of the same object sees the new position.
     */
    private WindowManager.LayoutParams windowParams = ((AppApplication) getContext().getApplicationContext()).getWmParams();
    private Context context;
    private float rawX;
    private float rawY;
    private long upTime;
    private long downTime;
    private float downRawX;
    private float downRawY;
    private float upRawX;
    private float upRawY;
    private float downX;
    private float downY;
    private boolean dragging = false;
    /**
     * Pixel height of the status bar, or -1 when the reflective lookup fails.
     */
    private final int statusBarHeight;
    int screenHeight = windowManager.getDefaultDisplay().getHeight();
    int screenWidth = windowManager.getDefaultDisplay().getWidth();
    private MoveClickListener clickListener;

    public CustomeMovebutton(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public CustomeMovebutton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        statusBarHeight = getStatusBarHeight(context);
    }

    public CustomeMovebutton(Context context) {
        this(context, null);
        this.context = context;
    }

    /**
     * Reads the internal dimen id for the status bar height by reflection and resolves it to
     * pixels through the context's resources; any exception is printed and -1 is returned.
     */
    public static int getStatusBarHeight(Context context) {
        int result = -1;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(o).toString());
            result = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        rawX = event.getRawX();
        // With a lookup failure the -1 adds one pixel instead of subtracting the bar height.
        rawY = event.getRawY() - statusBarHeight;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 获取相对View的坐标，即以此View左上角为原点
                setImageResource(R.drawable.ic_mall_shopcart_share);

                downX = event.getX();
                downY = event.getY();
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downTime = System.currentTimeMillis();
                dragging = false;

                break;
            case MotionEvent.ACTION_MOVE:
                updatePosition();
                dragging = true;
                break;
            case MotionEvent.ACTION_UP:
                setImageResource(R.drawable.ic_mall_shopcart_share);
                upRawX = event.getRawX();
                upRawY = event.getRawY();
                upTime = System.currentTimeMillis();
                // A click needs a press shorter than 500 ms and under 20 px of travel on each
                // axis; for example, down at (100,300) and up at (112,315) after 200 ms fires
                // onClick, while up at (125,300) does not.
                if (upTime - downTime < 500 && Math.abs(downRawX - upRawX) < 20 && Math.abs(downRawY - upRawY) < 20 && clickListener != null) {
                    clickListener.onClick();
                }
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * 更新浮动窗口位置参数
     */
    private void updatePosition() {
        // Subtracting the press offset inside the view keeps the grab point fixed; for example,
        // downX 30 and rawX 200 give window x 170.
        windowParams.x = (int) (rawX - downX);
        windowParams.y = (int) (rawY - downY);
        windowManager.updateViewLayout(this, windowParams);
    }

    /**
     * Optional; while it is null, qualifying taps are ignored.
     */
    public void setClickListener(MoveClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface MoveClickListener {
        void onClick();
    }
}
