/*
 * Search field that shows a clear icon on its right while it has focus and holds text, and empties
 * itself when that icon is tapped. The constructor picks and sizes the icon, then adds an internal
 * text watcher and focus listener. Both recompute whether the icon shows before they pass the
 * event on to the optional listeners. onTouchEvent hit-tests the icon area when the finger lifts.
 * Emptying the text runs the watcher again, which hides the icon.
 */
package com.mirilia.views.custom_views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.mirilia.activity.R;

/**
 * Search field with a clear button: while it has focus and holds text, a clear icon shows at its
 * right end (the drawableRight of the layout, or a close icon), and a tap on it empties the field
 * and tells the ClearListener. Text changes and focus changes go to the listeners set here.
 */
public class SearchClearEditText extends EditText {

    private Drawable clearIcon;
    private TextChangeListener textChangeListener;
    private ClearListener clearListener;
    private FocusChangeListener focusChangeListener;

    public SearchClearEditText(Context context) {
        this(context, null);
    }

    public SearchClearEditText(Context context, AttributeSet attrs) {
        // Passing the platform edit-text style keeps the look of an ordinary EditText when the
        // field is inflated from a layout.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public SearchClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Index 2 of the compound drawables is the right-hand one, in the order left, top, right,
        // bottom.
        clearIcon = getCompoundDrawables()[2];
        if (clearIcon == null) {
            clearIcon = getResources().getDrawable(R.drawable.ic_common_tool_bar_close);
        }
        // setCompoundDrawables draws with the drawable's own bounds, so the icon is sized here to
        // a square as tall as the text: a text size of 42.6 px gives 43 × 43.
        int size = Math.round(getTextSize());
        clearIcon.setBounds(0, 0, size, size);
        // Starts hidden whatever the layout set; the watcher and the focus listener show it later.
        showClearIcon(false);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (textChangeListener != null) {
                    textChangeListener.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                showClearIcon(hasFocus() && s.length() > 0);
                if (textChangeListener != null) {
                    textChangeListener.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (textChangeListener != null) {
                    textChangeListener.afterTextChanged(s);
                }
            }
        });
        // This is the view's own focus listener. Outside code should use
        // setSearchFocusChangeListener, because calling setOnFocusChangeListener would replace
        // this one and the icon would stop following focus.
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                showClearIcon(hasFocus && length() > 0);
                if (focusChangeListener != null) {
                    focusChangeListener.onFocusChange(v, hasFocus);
                }
            }
        });
    }

    private void showClearIcon(boolean show) {
        // Keeps the other three drawables as they are and swaps only the right one.
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], show ? clearIcon : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Counts as a hit only on release while the icon shows, with x within the icon width plus
        // the right padding from the right edge: width 600, padding 20 and icon 43 give x ≥ 537.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - clearIcon.getBounds().width()) {
            setText("");
            if (clearListener != null) {
                clearListener.onClear();
            }
            // Consuming the event keeps the base class from handling this release.
            return true;
        }
        return super.onTouchEvent(event);
    }

    public void setTextChangeListener(TextChangeListener textChangeListener) {
        this.textChangeListener = textChangeListener;
    }

    public void setSearchTextWatcher(TextChangeListener textChangeListener) {
        setTextChangeListener(textChangeListener);
    }

    public void setClearListener(ClearListener clearListener) {
        this.clearListener = clearListener;
    }

    public void setSearchFocusChangeListener(FocusChangeListener focusChangeListener) {
        this.focusChangeListener = focusChangeListener;
    }

    public interface TextChangeListener {
        void beforeTextChanged(CharSequence s, int start, int count, int after);

        void onTextChanged(CharSequence s, int start, int before, int count);

        void afterTextChanged(Editable s);
    }

    public interface ClearListener {
        void onClear();
    }

    public interface FocusChangeListener {
        void onFocusChange(View v, boolean hasFocus);
    }
}
