/*
 * A Dialog whose show puts the window into sticky immersive full screen, hiding the status and
 * navigation bars.
 */
package com.mirilia.utils.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;

/**
 * 相当于复写了show。实现了沉浸式 Dialog
 */
public class ImmersiveDialog extends Dialog {
    public ImmersiveDialog(@NonNull Context context) {
        super(context);
    }

    public ImmersiveDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);

    }

    protected ImmersiveDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);

    }

    /**
     * Shows twice. FLAG_NOT_FOCUSABLE is set before the second show and cleared only after the
     * system UI visibility has been applied.
     */
    @Override
    public void show() {
        super.show();
        // The flag is applied to the window that the first show already created, so the second
        // show runs while the window is unfocusable.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        // The LAYOUT flags let content lay out behind the bars, HIDE_NAVIGATION and FULLSCREEN
        // hide them, and IMMERSIVE_STICKY lets a swipe bring them back only briefly.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // Clearing the flag after the UI flags are set makes the dialog focusable again, so it
        // receives key input.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
