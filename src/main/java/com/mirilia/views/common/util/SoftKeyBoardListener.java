package com.mirilia.views.common.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 软键盘弹出/收起监听：watches the visible height of the activity's window. When it shrinks by more
 * than a fifth of the screen the keyboard is taken as shown, when it grows back as hidden; the
 * listener gets the keyboard's height in pixels.
 */
public class SoftKeyBoardListener {

    public interface KeyBoardStateListener {
        void keyBoardShow(int keyBoardType);

        void keyBoardHide(int keyBoardType);
    }

    private final View rootView;
    private int visibleHeight;
    private KeyBoardStateListener listener;

    private SoftKeyBoardListener(Activity activity) {
        rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int height = r.height();
                if (visibleHeight == 0) {
                    visibleHeight = height;
                    return;
                }
                int threshold = rootView.getHeight() / 5;
                if (listener != null && visibleHeight - height > threshold) {
                    listener.keyBoardShow(visibleHeight - height);
                    visibleHeight = height;
                } else if (listener != null && height - visibleHeight > threshold) {
                    listener.keyBoardHide(height - visibleHeight);
                    visibleHeight = height;
                }
            }
        });
    }

    public static void setListener(Activity activity, KeyBoardStateListener listener) {
        new SoftKeyBoardListener(activity).listener = listener;
    }
}
