/*
 * Stand-in for Android-PickerView (com.bigkoo.pickerview.view.OptionsPickerView), which no registry here
 * serves. A plain options picker: a dialog with a cancel and a confirm button above a wheel
 * (android.widget.NumberPicker) of the items' texts; confirming tells the listener the picked item.
 */
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> {

    private final OptionsPickerBuilder options;
    private final Dialog dialog;
    /**
     * A framework NumberPicker stands in for the library's own wheel view, so its look, and the
     * line spacing that only sets a minimum height here, match the library only roughly.
     */
    private final NumberPicker wheel;
    private final TextView submitView;
    private List<T> items = new ArrayList<T>();
    private int selected;

    public OptionsPickerView(OptionsPickerBuilder builder) {
        options = builder;
        selected = builder.selectedOption;
        dialog = new Dialog(builder.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(builder.outSideCancelable);

        LinearLayout root = new LinearLayout(builder.context);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(builder.context);
        bar.setBackgroundColor(builder.titleBgColor);
        TextView cancelView = barButton(builder.cancelText != null ? builder.cancelText
                : builder.context.getString(android.R.string.cancel), builder.cancelColor);
        submitView = barButton(builder.submitText != null ? builder.submitText
                : builder.context.getString(android.R.string.ok), builder.submitColor);
        bar.addView(cancelView);
        bar.addView(new View(builder.context), new LinearLayout.LayoutParams(0, 1, 1f));
        bar.addView(submitView);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        wheel = new NumberPicker(builder.context);
        wheel.setBackgroundColor(builder.bgColor);
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        float textPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, builder.contentTextSize,
                builder.context.getResources().getDisplayMetrics());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // NumberPicker.setTextSize exists only from Android Q, so on older devices the content
            // text size is ignored here, unlike the library, whose wheel always draws items at
            // that size.
            wheel.setTextSize(textPx);
        }
        styleSelectedText(builder.typeface, builder.selectedTextBold);
        // three rows show, each the item text's height times the line spacing
        wheel.setMinimumHeight((int) (3 * textPx * Math.max(builder.lineSpacingMultiplier, 1f)));
        root.addView(wheel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(builder.dialog ? Gravity.CENTER : Gravity.BOTTOM);
        }

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (!items.isEmpty()) {
                    selected = wheel.getValue();
                    if (options.listener != null) {
                        // One level is shown, so the second and third indices are always 0 here,
                        // whereas the library reports the items picked on its second and third
                        // levels.
                        options.listener.onOptionsSelect(selected, 0, 0, submitView);
                    }
                }
            }
        });
    }

    private TextView barButton(String text, int color) {
        TextView view = new TextView(options.context);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, options.titleSize);
        int pad = (int) (12 * options.context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }

    /** The picked item's text is drawn by the wheel's own text field: it gets the typeface (and bold). */
    private void styleSelectedText(Typeface typeface, boolean bold) {
        for (int n = 0; n < wheel.getChildCount(); n++) {
            if (wheel.getChildAt(n) instanceof EditText) {
                ((EditText) wheel.getChildAt(n)).setTypeface(typeface, bold ? Typeface.BOLD : Typeface.NORMAL);
            }
        }
    }

    /** The items (one level); each shows its toString() text. */
    public void setPicker(List<T> options1Items) {
        items = options1Items == null ? new ArrayList<T>() : options1Items;
        String[] texts = new String[Math.max(items.size(), 1)];
        texts[0] = "";
        for (int n = 0; n < items.size(); n++) {
            texts[n] = String.valueOf(items.get(n));
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(texts.length - 1);
        wheel.setDisplayedValues(texts);
        wheel.setWrapSelectorWheel(options.cyclic);
        setSelectOptions(selected);
    }

    /** The item picked when the picker opens. */
    public void setSelectOptions(int option1) {
        selected = option1;
        if (!items.isEmpty()) {
            wheel.setValue(Math.max(0, Math.min(items.size() - 1, option1)));
        }
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
