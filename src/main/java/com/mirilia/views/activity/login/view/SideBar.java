/*
 * Maps a vertical touch position onto one of a column of equal letter cells. The field touched
 * holds the index of the cell under the finger, or -1 when there is none. onTouchEvent updates
 * touched, redraws and calls the listener. onDraw reads touched to bold that one letter. onMeasure
 * and onDraw both divide the height into LETTERS.length cells, so the array's size sets the cell
 * size.
 */
package com.mirilia.views.activity.login.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * The letter index at the side of the country list: A to Z and #, one under the other. Touching or
 * sliding over a letter reports it (once per letter); lifting the finger reports the release.
 */
public class SideBar extends View {

    /**
     * There are 27 entries with "#" last, and each array index is also a cell index from the top.
     */
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    public interface OnLetterChangedListener {
        void onLetterChanged(String letter);

        void onLetterReleased();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnLetterChangedListener listener;
    /**
     * A value of -1 means no letter is held. Comparing against it lets each letter be reported
     * once per slide, and onDraw uses it to pick the bold letter.
     */
    private int touched = -1;

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                getResources().getDisplayMetrics()));
    }

    public void setOnLetterChangedListener(OnLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The preferred size is twice the text size wide and 1.5 text sizes per letter tall. For
        // example, a 22px text size gives 44 by 22*1.5*27 = 891 pixels. resolveSize lets the
        // parent's limits override these values.
        int width = (int) (paint.getTextSize() * 2);
        int height = (int) (paint.getTextSize() * 1.5f * LETTERS.length);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The baseline sits at the cell's middle plus a third of the text size, which roughly
        // centres the glyph vertically.
        float cell = getHeight() / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            // The paint is shared across letters, so bold must be set or cleared on every pass.
            paint.setFakeBoldText(i == touched);
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + cell / 2 + paint.getTextSize() / 3, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Scales y to a cell: with a height of 891, y=450 gives 450/891*27 = 13.6, which becomes
        // index 13, "N". Because DOWN returns true, MOVE events keep arriving after the finger
        // leaves the view. A y of 1000 gives 30, and the next line clamps it to 26, "#".
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (index != touched) {
                    touched = index;
                    invalidate();
                    if (listener != null) {
                        listener.onLetterChanged(LETTERS[index]);
                    }
                }
                // Returning true on DOWN makes this view receive the following MOVE and UP events.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Both UP and CANCEL clear the highlight and report a release, so the listener
                // never stays stuck on a letter.
                touched = -1;
                invalidate();
                if (listener != null) {
                    listener.onLetterReleased();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
