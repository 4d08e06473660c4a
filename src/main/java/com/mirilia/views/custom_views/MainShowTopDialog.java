/*
 * Shows a message from layout_toast and lets the user push it upward with a finger. Upward moves
 * scroll the content up and downward moves are ignored. On release the scroll returns to 0,
 * animated through translationY when more than half the height was pushed.
 */
package com.mirilia.views.custom_views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirilia.activity.R;

public class MainShowTopDialog extends LinearLayout {

    private View view;
    private TextView messageView;
    private Context mContext;

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public MainShowTopDialog(Context context) {
        super(context);
    }

    public MainShowTopDialog(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public MainShowTopDialog(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void showMessage(Context mContext, String message) {
        this.mContext = mContext;
        // The view is inflated unattached and then added, so each call adds another message view,
        // and the view field holds only the newest one.
        view = LayoutInflater.from(this.mContext).inflate(R.layout.layout_toast, this, false);
        messageView = (TextView) view.findViewById(R.id.txtToastMessage);
        messageView.setText(message);
        addView(view);
    }

    float touchDownY;
    float offsetY = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                touchDownY = event.getY();
                super.onTouchEvent(event);
                // Returning true on ACTION_DOWN keeps the move and up events coming to this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (this.getY() <= 0) {
                    // touchDownY is reset after each move, so offsetY is the change since the last
                    // event. For example, moving from y 100 to 80 gives -20 and scrollBy(0, 20),
                    // while a downward move gives 0.
                    offsetY = (event.getY() - touchDownY);
                    // 只允许向上滑动
                    scrollBy(0, -(int) (offsetY > 0 ? 0 : offsetY));
                    touchDownY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
//                将View弹回原位置
                if (this.getHeight() - Math.abs(getScrollY()) < this.getHeight() / 2) {
                    ObjectAnimator objectAnimator = new ObjectAnimator();
                    objectAnimator = ObjectAnimator.ofFloat(this, "translationY", -getScrollY(), 0);
                    objectAnimator.setDuration(200);
                    objectAnimator.start();

                }
                scrollTo(0, 0);
                break;
        }
        return super.onTouchEvent(event);
    }

}
