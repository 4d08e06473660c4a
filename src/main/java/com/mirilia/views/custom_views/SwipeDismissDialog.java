/*
 * Each constructor inflates main_dialog as the content. onStart shapes the window into a short,
 * full-width, undimmed strip at the bottom of the screen. Touch events scroll the content to
 * follow the finger downward. Releasing it more than a quarter of the window height down while the
 * last move was downward dismisses the dialog; any other release snaps the content back.
 */
package com.mirilia.views.custom_views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.mirilia.activity.R;
import com.mirilia.message.util.DpUtils;

/**
 * A bottom-anchored dialog that the user drags down to dismiss. Every constructor sets context
 * and contentView, and both onStart and onTouchEvent use them.
 */
public class SwipeDismissDialog extends Dialog{
    private Context context;

    /**
     * Y of the previous touch event, updated on each move, so dragOffset measures one step, not
     * the whole drag.
     */
    float touchStartY;

    /**
     * Y change of the last move step; positive means the finger moved down.
     */
    float dragOffset = 0.f;

    private View contentView;


    public SwipeDismissDialog(@NonNull Context context) {
        super(context);
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.main_dialog,null);
        setContentView(contentView);
    }

    public SwipeDismissDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.main_dialog,null);
        setContentView(contentView);
    }

    protected SwipeDismissDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.main_dialog,null);
        setContentView(contentView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        // The enter and exit animations come from the bottomShow style.
        window.setWindowAnimations(R.style.bottomShow);
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        //调节此dp即可控制窗体的高度
        params.height = DpUtils.dpToPx(context,100);
        // Width matches the screen width.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // No darkening of the screen behind the dialog.
        params.dimAmount = 0f;
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setAttributes(params);
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {

        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                touchStartY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                System.out.println("---------------------------->>> " + getWindow().getAttributes().height);
                System.out.println("---------------------------->>> " + contentView.getScrollY());
                // The scroll is negative while the content is pushed down. Example: if the height
                // is 300 px, the threshold is -75, so a scroll of -80 with a downward last step
                // dismisses.
                if(contentView.getScrollY() < -getWindow().getAttributes().height/4 && dragOffset > 0){
                    dismiss();
                }

                // The scroll is reset on every release, including when the dialog is dismissing.
                contentView.scrollTo(0,0);
                break;
            case MotionEvent.ACTION_MOVE:
                dragOffset = event.getY() - touchStartY;
                // A negative scroll moves the content down along with the finger.
                contentView.scrollBy(0,-(int)dragOffset);
                touchStartY = event.getY();

                // Clamps at the rest position so the content cannot be dragged above it.
                if(contentView.getScrollY() > 0){
                    contentView.scrollTo(0,0);
                }

                break;
        }

        // Own handling never consumes the event; the result is whatever Dialog returns.
        return super.onTouchEvent(event);
    }
}
