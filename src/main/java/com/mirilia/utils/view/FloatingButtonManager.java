/*
 * Keeps a single button in its own WindowManager window. The user drags the button; on release it
 * snaps to the left or right screen edge, and the last touch point is saved in the activity's
 * preferences. A tap toggles an empty LinearLayout window on the side away from the edge the
 * button snapped to. getInstance replaces the shared activity on every call, show must run before
 * any touch because it sets windowManager, buttonParams and prefs, and destroy undoes show and
 * clears the singleton.
 */
package com.mirilia.utils.view;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.mirilia.activity.R;
import com.mirilia.utils.device.ScreenUtils;

/**
 * 浮动邀请好友按钮
 */
public class FloatingButtonManager {
    /**
     * Static and overwritten by every getInstance call, so window creation, drawables and the
     * status bar lookup all use the activity passed last.
     */
    private static Activity activity;
    private static FloatingButtonManager instance;
    private WindowManager windowManager;
    /**
     * 浮动按钮本身的布局参数
     */
    private WindowManager.LayoutParams buttonParams;
    /**
     * 侧边布局的布局参数
     */
    private WindowManager.LayoutParams sideParams;
    /**
     *  浮动按钮
     */
    private Button floatButton;
    /**
     * 侧边布局
     */
    private LinearLayout sideLayout;
    private int statusBarHeight;
    /**
     * Filled with the button's on-screen position on each tap and read by showLeftPanel and
     * showRightPanel to place the panel.
     */
    private int[] location = {0, 0};
    /**
     * 保存x,y坐标的对象
     */
    private SharedPreferences prefs;
    /**
     * Last touch point in screen pixels, with the status bar height taken off y; saved under the
     * keys "x" and "y".
     */
    private float rawX;
    private float rawY;
    /**
     * Subtracted from rawX and rawY to get the window origin, so the button stays under the same
     * point of the finger while it is dragged.
     */
    private float touchOffsetX;//本次触摸时，手指落在浮动按钮上的位置
    private float touchOffsetY;
    private float touchDownRawX;//本次触摸的按下时，手指刚落在浮动按钮上的位置
    private float touchDownRawY;
    /**
     * 屏幕宽度
     */
    private int screenWidth = 0;
    /**
     * 按钮与屏幕边缘的距离大于此值时，才在该侧弹出侧边布局
     */
    private int snapThreshold = 0;


    /**
     * Returns the same instance across calls, yet still swaps in act each time; after destroy a
     * fresh instance is built.
     */
    public static FloatingButtonManager getInstance(Activity act) {
        activity = act;
        if (instance == null) {
            instance = new FloatingButtonManager();
        }
        return instance;
    }

    private FloatingButtonManager() {
    }

    /**
     * Must run before any touch, since the listener relies on windowManager, buttonParams and
     * prefs set here. The window is added at the saved position, which also seeds rawX and rawY.
     */
    public void show() {
        windowManager = activity.getWindowManager();
        buttonParams = new WindowManager.LayoutParams();
        buttonParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        buttonParams.format = PixelFormat.RGBA_8888;
        // With FLAG_NOT_FOCUSABLE the button window never takes key focus, so key input goes to
        // the windows behind it.
        buttonParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        buttonParams.gravity = Gravity.LEFT | Gravity.TOP;
        buttonParams.x = 0;
        buttonParams.y = 0;
        buttonParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        buttonParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        screenWidth = ScreenUtils.getScreenWidth(activity);
        snapThreshold = 235;

        createButton();//这里才真正的创建浮动按钮
        prefs = activity.getPreferences(Activity.MODE_PRIVATE);
        // First launch example: a 1080x1920 screen gives rawX 1080 and rawY 960, so with the
        // 60-pixel offsets below the window starts at x 1020, y 900.
        rawX = prefs.getFloat("x", ScreenUtils.getScreenWidth(activity));//获取上次离开的位置x，如果是第一次启动，那么就设定到（X:屏幕宽度），Y:屏幕高度/2）
        rawY = prefs.getFloat("y", ScreenUtils.getScreenHeight(activity) / 2.0F);
        // These starting offsets only last until the first ACTION_DOWN replaces them with the real
        // touch point inside the button.
        touchOffsetX = 60.0F;
        touchOffsetY = 60.0F;
        buttonParams.x = (int) (rawX - touchOffsetX);
        buttonParams.y = (int) (rawY - touchOffsetY);

        windowManager.addView(floatButton, buttonParams);

    }

    /**
     * 创建浮动按钮并设置触摸监听
     */
    private void createButton() {
        floatButton = new Button(activity);
        floatButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.ic_share_refer_a_friend));
        floatButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // getX and getY are relative to the button, giving where the finger sits
                        // inside it.
                        touchOffsetX = event.getX();
                        touchOffsetY = event.getY();
                        touchDownRawX = event.getRawX();
                        // The status bar height is subtracted here as in MOVE and UP, so the down
                        // point and release point can be compared for tap detection.
                        touchDownRawY = event.getRawY() - getStatusBarHeight();
                        Log.e("按下", touchDownRawX + "按下" + touchDownRawY);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        //click打开侧边栏，当sideLayout有值时，就暂时让它隐藏
                        if (sideLayout != null) {
                            // The panel is only hidden, not removed, so sideLayout stays non-null
                            // and the next tap takes the hidePanel branch.
                            sideLayout.setVisibility(View.INVISIBLE);
                        }
                        rawX = event.getRawX();
                        rawY = event.getRawY() - getStatusBarHeight();
                        // Moves the window and writes the preferences on every move event.
                        updatePosition();
                        Log.e("移动", "移动");
                        break;
                    case MotionEvent.ACTION_UP:
                        Log.e("触摸弹起", rawX + "触摸弹起" + rawY);
                        rawX = event.getRawX();//Returns the original raw X coordinate of this event.  For touch events on the screen, this is the original location of the event on the screen, before it had been adjusted for the containing window and views.
                        rawY = event.getRawY() - getStatusBarHeight();
                        //让浮动按钮吸附在屏幕的左右两边
                        if (rawX <= screenWidth / 2) {
                            // Only x snaps; y keeps its value from the last move, or from show if
                            // there was none. With screenWidth 1080, a release at rawX 540 snaps
                            // to 0 and one at 541 snaps to 1080.
                            buttonParams.x = 0;
                        } else {
                            buttonParams.x = screenWidth;
                        }
                        //click打开侧边栏
                        if (Math.abs(rawX - touchDownRawX) < 5 && Math.abs(rawY - touchDownRawY) < 5) {
                            // A release within 5 pixels of the down point on both axes counts as a
                            // tap. Snapping has already run, so buttonParams.x is 0 or screenWidth
                            // here.
                            floatButton.getLocationOnScreen(location);
                            // width is WRAP_CONTENT (-2), so width / 2 is -1. With screenWidth
                            // 1080: at x 0, right is 1081, which exceeds 235, and the right panel
                            // opens; at x 1080, the left check passes first and the left panel
                            // opens.
                            int right = screenWidth - (buttonParams.x + buttonParams.width / 2);
                            // Both show branches need sideLayout to be null, so a tap while a
                            // panel exists falls through to hidePanel and works as a toggle.
                            if (buttonParams.x > snapThreshold && sideLayout == null) {
                                showLeftPanel();
                            } else if (right > snapThreshold && sideLayout == null) {
                                showRightPanel();
                            } else {
                                hidePanel();
                            }
                        }

                        //更新按钮在坐标系中的位置
                        windowManager.updateViewLayout(floatButton, buttonParams);

                        //保存位置参数x,y
                        SharedPreferences.Editor editor = prefs.edit();
                        // The floats are truncated to whole pixels before they are stored; show
                        // reads them back as its starting position.
                        editor.putFloat("x", (int) rawX);
                        editor.putFloat("y", (int) rawY);

                        // commit writes to storage synchronously on the UI thread on each release.
                        editor.commit();

                        break;
                }
                // Returning false leaves the event unconsumed, so the Button's own touch handling
                // still runs.
                return false;
            }
        });
    }

    /**
     * 更新本次触摸的浮动按钮的位置（x,y）（这是在触摸时，实时的更新）
     * 必须放在WindowManager构建之后
     */
    private void updatePosition() {
        // Same formula as show: window origin equals the finger's screen point minus the finger's
        // offset inside the button.
        buttonParams.x = (int) (rawX - touchOffsetX);
        buttonParams.y = (int) (rawY - touchOffsetY);

        //更新按钮在坐标系中的位置
        windowManager.updateViewLayout(floatButton, buttonParams);

        //保存位置参数x,y
        SharedPreferences.Editor editor = prefs.edit();
        // The position is persisted on every move event, not only on release.
        editor.putFloat("x", (int) rawX);
        editor.putFloat("y", (int) rawY);

        editor.commit();
    }

    /**
     * 显示浮动按钮左边紧挨着的边栏
     */
    protected void showLeftPanel() {
        // A null sideParams means no panel is showing; otherwise this call closes the panel
        // instead.
        if (sideParams == null) {
            sideParams = new WindowManager.LayoutParams();
            sideParams.format = PixelFormat.RGBA_8888;
            sideParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            sideParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

            sideParams.gravity = Gravity.LEFT | Gravity.TOP;
            // The panel window is placed snapThreshold pixels left of the button's on-screen x and
            // top-aligned with the button window.
            sideParams.x = location[0] - snapThreshold;
            sideParams.y = buttonParams.y;
            sideParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            sideParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

            // An empty LinearLayout becomes its own window; a non-null sideLayout is what the
            // touch handler reads as panel shown.
            sideLayout = new LinearLayout(activity);
            sideLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            windowManager.addView(sideLayout, sideParams);
        } else {
            hidePanel();
        }
    }

    /**
     * 显示浮动按钮右边紧挨着的边栏
     */
    protected void showRightPanel() {
        //这里处理，使sideLayout的位置与浮动按钮紧挨着，在其右边
        if (sideParams == null) {
            sideParams = new WindowManager.LayoutParams();
            sideParams.format = PixelFormat.RGBA_8888;
            sideParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            sideParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

            sideParams.gravity = Gravity.LEFT | Gravity.TOP;
            // Starts right after the button's measured width, so the panel sits flush against its
            // right edge.
            sideParams.x = location[0] + floatButton.getWidth();
            sideParams.y = buttonParams.y;
            sideParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            sideParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

            sideLayout = new LinearLayout(activity);
            sideLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            windowManager.addView(sideLayout, sideParams);
        } else {
            hidePanel();
        }
    }

    /**
     * 移除已弹出的侧边布局
     */
    protected void hidePanel() {
        // Calling this with no panel does nothing; clearing both fields lets the next tap open a
        // panel again.
        if (sideLayout != null && sideParams != null) {
            windowManager.removeView(sideLayout);
            sideLayout = null;
            sideParams = null;
        }
    }


    /**
     * 整个浮动按钮被清除（其中包括WindowsView，就没有浮动按钮了）
     */
    public void destroy() {
        // Needs show to have run, since windowManager is only set there. The panel is removed
        // before the button, and the statics are cleared so getInstance builds anew.
        hidePanel();
        windowManager.removeView(floatButton);
        floatButton = null;
        windowManager = null;
        instance = null;
        activity = null;
    }

    /*
     * 存在侧边布局或实例时，清除浮动按钮
     */
    public void destroyAll() {
        // destroy nulls instance, so when sideLayout is set the second check fails and destroy
        // runs at most once.
        if (sideLayout != null) {
            destroy();
        }
        if (instance != null) {
            destroy();
        }
    }

    /**
     * 获取当前设备的状态栏高度
     *
     * @return 返回当前设备状态栏高度
     */
    private int getStatusBarHeight() {
        // A value of 0 means not yet found, so after a failed lookup this method retries on every
        // call and returns 0, leaving y unadjusted.
        if (statusBarHeight == 0) {
            try {
                // Reads the status_bar_height resource id from the platform's internal dimen class
                // by reflection, then converts it to pixels; failures are printed and swallowed.
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                int x = c.getField("status_bar_height").getInt(o);
                statusBarHeight = activity.getResources().getDimensionPixelSize(x);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }

}
