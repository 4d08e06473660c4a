/*
 * A seek bar used only to show progress: onTouchEvent always returns false, so touches never move
 * the thumb. The three constructors hand their arguments to SeekBar, using the platform
 * seekBarStyle when attributes are given.
 */
package com.mirilia.views.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * 进度拖动条
 */
public class ProgressSeekBar extends SeekBar {
    public ProgressSeekBar(Context context) {
        super(context);
    }

    public ProgressSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public ProgressSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // 不响应触摸，只用于显示进度
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
