/*
 * A list view that reacts to its own height changes. When its height shrinks, it either jumps to
 * selectionPosition or, if that is −1, switches to transcript mode so it stays scrolled to the
 * bottom. When its height stays the same or grows, it turns transcript mode off and calls the
 * resize listener. Touch events also call the listener before normal handling.
 */
package com.mirilia.views.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 可调节大小的列表
 */
public class ResizeListView extends ListView {

    /**
     * The default is 0, so the first item is selected on shrink unless −1 is set to enable the
     * always-scroll mode.
     */
    private int selectionPosition;

    public int getSelectionPosition() {
        return selectionPosition;
    }

    public void setSelectionPosition(int selectionPosition) {
        this.selectionPosition = selectionPosition;
    }

    public ResizeListView(Context context) {
        super(context);
    }

    public ResizeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private OnResizeListener resizeListener;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Log.d("ResizeListView", "onSizeChanged h is " + h + " oldh is " + oldh + " selectionPostion " + selectionPosition);
        super.onSizeChanged(w, h, oldw, oldh);
        if (h < oldh) {
            // 高度变小时定位到指定项，未指定时始终滚动到底部
            if (-1 != selectionPosition) {
                // Transcript mode is turned off first so it doesn't pull the list back to the
                // bottom after setSelection.
                this.setTranscriptMode(TRANSCRIPT_MODE_DISABLED);
                this.setSelection(selectionPosition);
            } else {
                this.setTranscriptMode(TRANSCRIPT_MODE_ALWAYS_SCROLL);
            }
        } else {
            this.setTranscriptMode(TRANSCRIPT_MODE_DISABLED);
            if (resizeListener != null) {
                resizeListener.onResize();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Log.d("ResizeListView", "onTouchEvent");
        // The listener runs on every touch event, including each move event, before the list
        // handles it.
        if (resizeListener != null) {
            resizeListener.onResize();
        }
        return super.onTouchEvent(ev);
    }

    public void setResizeListener(OnResizeListener resizeListener) {
        this.resizeListener = resizeListener;
    }

    public interface OnResizeListener {
        void onResize();
    }

}
