/*
 * One shared listener is given to every RadioButton in the tree, at inflate and for each view
 * later added with addView. When a button becomes checked, the listener walks the whole tree and
 * unchecks every other RadioButton, then reports the checked button's id. The updating flag is
 * shared between the listener and that walk.
 */
package com.mirilia.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A radio group whose buttons may sit in nested rows: every RadioButton anywhere inside it
 * belongs to the group, so checking one unchecks the others, and the listener hears the id of the
 * checked one.
 */
public class MultiLineRadioGroup extends LinearLayout {

    private OnOptionSelectedListener listener;
    /**
     * Set while uncheckOthers walks the tree, so callbacks fired by its setChecked calls return at
     * once.
     */
    private boolean updating;

    private final CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            // Unchecks are ignored, so the listener hears each selection once, for the newly
            // checked button only.
            if (!isChecked || updating) {
                return;
            }
            updating = true;
            uncheckOthers(MultiLineRadioGroup.this, button);
            updating = false;
            if (listener != null) {
                // A button without an id reports View.NO_ID.
                listener.onOptionSelected(MultiLineRadioGroup.this, button.getId());
            }
        }
    };

    public MultiLineRadioGroup(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public MultiLineRadioGroup(Context context, AttributeSet attrs) {
        // The XML constructor leaves orientation to the layout attributes, which default to
        // horizontal, while the code constructor sets vertical.
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Walks the whole inflated tree again, so every button at any depth has the shared
        // listener.
        attach(this);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // A row added at run time is walked with whatever buttons it holds at that moment.
        attach(child);
    }

    private void attach(View view) {
        if (view instanceof RadioButton) {
            ((RadioButton) view).setOnCheckedChangeListener(checkedListener);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                attach(group.getChildAt(i));
            }
        }
    }

    private void uncheckOthers(View view, CompoundButton checked) {
        if (view instanceof RadioButton) {
            // The checked button is skipped by identity, so it stays checked.
            if (view != checked) {
                ((RadioButton) view).setChecked(false);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                uncheckOthers(group.getChildAt(i), checked);
            }
        }
    }

    public void setOnOptionSelectedListener(OnOptionSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnOptionSelectedListener {
        void onOptionSelected(MultiLineRadioGroup group, int optionId);
    }
}
