/*
 * Stand-in for GridPasswordView (com.jungly.gridpasswordview.GridPasswordView), which no registry here
 * serves. A plain row of six cells that takes digits from the keyboard (a tap opens it), shows a dot for
 * each digit typed and takes one back on delete; the listener is told each change and, once all six are
 * in, the whole password.
 */
package com.jungly.gridpasswordview;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

public class GridPasswordView extends LinearLayout {

    /** Told of each change of the password, and when all its digits are in. */
    public interface OnPasswordChangedListener {
        void onTextChanged(String psw);

        void onInputFinish(String psw);
    }

    private static final int LENGTH = 6;

    private final StringBuilder password = new StringBuilder();
    private final TextView[] cells = new TextView[LENGTH];
    private OnPasswordChangedListener listener;

    public GridPasswordView(Context context) {
        this(context, null);
    }

    public GridPasswordView(Context context, AttributeSet attrs) {
        // The attributes reach only LinearLayout, unlike the library, which reads its own XML
        // styling attributes (password length, colours, lines). So here the grid always has six
        // cells with fixed colours, text size and borders, whatever the layout file sets.
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setFocusable(true);
        setFocusableInTouchMode(true);
        int stroke = Math.max(1, (int) getResources().getDisplayMetrics().density);
        for (int n = 0; n < LENGTH; n++) {
            TextView cell = new TextView(context);
            cell.setGravity(Gravity.CENTER);
            cell.setTextSize(20);
            cell.setTextColor(0xFF333333);
            GradientDrawable border = new GradientDrawable();
            border.setColor(0xFFFFFFFF);
            border.setStroke(stroke, 0xFF999999);
            cell.setBackground(border);
            cells[n] = cell;
            addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        setMinimumHeight((int) (44 * getResources().getDisplayMetrics().density));
    }

    public void setOnPasswordChangedListener(OnPasswordChangedListener passwordListener) {
        listener = passwordListener;
    }

    public String getPassWord() {
        return password.toString();
    }

    public void clearPassword() {
        password.setLength(0);
        changed();
    }

    /** Types one digit (ignored once all six are in). */
    private void appendDigit(char digit) {
        if (password.length() < LENGTH && Character.isDigit(digit)) {
            password.append(digit);
            changed();
        }
    }

    /** Takes back the last digit. */
    private void deleteDigit() {
        if (password.length() > 0) {
            password.setLength(password.length() - 1);
            changed();
        }
    }

    private void changed() {
        for (int n = 0; n < LENGTH; n++) {
            cells[n].setText(n < password.length() ? "\u25CF" : "");
        }
        String psw = password.toString();
        if (listener != null) {
            listener.onTextChanged(psw);
            if (psw.length() == LENGTH) {
                listener.onInputFinish(psw);
            }
        }
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            requestFocus();
            showKeyboard();
        }
        return true;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (gainFocus) {
            showKeyboard();
        }
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        outAttrs.inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
        outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI;
        return new BaseInputConnection(this, false) {
            @Override
            public boolean commitText(CharSequence text, int newCursorPosition) {
                for (int n = 0; n < text.length(); n++) {
                    appendDigit(text.charAt(n));
                }
                return true;
            }

            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                for (int n = 0; n < Math.max(beforeLength, 1); n++) {
                    deleteDigit();
                }
                return true;
            }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            appendDigit((char) ('0' + keyCode - KeyEvent.KEYCODE_0));
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            deleteDigit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
