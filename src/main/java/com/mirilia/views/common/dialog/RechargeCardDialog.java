/*
 * Dialog with a title, one text input, and OK and cancel buttons, whose views are bound only when
 * onCreate runs. onCreate blocks back-key and outside-touch cancellation and sizes the window to
 * 80 percent of the screen width, centred horizontally with a 20-pixel vertical offset. Callers
 * wire the buttons through the setters and read the entered text through getInputView, all after
 * the dialog has been created.
 */
package com.mirilia.views.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mirilia.activity.R;

public class RechargeCardDialog extends Dialog {
    private Button okButton;
    private TextView titleView;
    private Button cancelButton;
    private EditText inputEdit;
    private Context context;

    public RechargeCardDialog(Context context) {
        super(context, R.style.Theme_UniversalDialogStyle);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_recharge_petro_add_card);
        bindViews();

        // With cancellation blocked, only the buttons can close the dialog, so a cancel listener
        // should call dismiss.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        Window w = getWindow();
        WindowManager.LayoutParams p = w.getAttributes();
        // Requires an Activity context for the cast; on a 1080-pixel-wide display the width
        // becomes 864 pixels.
        int screenWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
        p.width = (int) (screenWidth * 0.8);
        p.y = 20;
        p.gravity = Gravity.CENTER_HORIZONTAL;
        w.setAttributes(p);
    }

    private void bindViews() {
        titleView = (TextView) findViewById(R.id.tv_dialog_recharge_petro_add_card_title);
        inputEdit = (EditText) findViewById(R.id.edit_dialog_recharge_petro_add_card);
        okButton = (Button) findViewById(R.id.btn_dialog_recharge_petro_add_card_ok);
        cancelButton = (Button) findViewById(R.id.btn_dialog_recharge_petro_add_card_cancle);
    }

    /**
     * Null or empty text and a zero colour id keep the layout's label and colour, but the listener
     * is always set, even when it is null.
     */
    public void setOkButton(String text, @ColorRes int colorId, View.OnClickListener listener) {
        if (!TextUtils.isEmpty(text)) {
            okButton.setText(text);
        }
        if (colorId != 0) {
            okButton.setTextColor(context.getResources().getColor(colorId));
        }
        okButton.setOnClickListener(listener);
    }

    /**
     * Shorthand overloads forward null text and a zero colour, so only the listener changes.
     */
    public void setOkButton(View.OnClickListener listener) {
        setOkButton(null, 0, listener);
    }

    public void setOkButton(String text, View.OnClickListener listener) {
        setOkButton(text, 0, listener);
    }

    /**
     * Uses the same defaults as the OK setter.
     */
    public void setCancelButton(String text                                                                                               , int colorId, View.OnClickListener listener) {
        if (!TextUtils.isEmpty(text)) {
            cancelButton.setText(text);
        }
        if (colorId != 0) {
            cancelButton.setTextColor(context.getResources().getColor(colorId));
        }
        cancelButton.setOnClickListener(listener);
    }

    public void setCancelButton(String text, View.OnClickListener listener) {
        setCancelButton(text, 0, listener);
    }

    public void setCancelButton(View.OnClickListener listener) {
        setCancelButton(null, 0, listener);
    }

    /**
     * Returns null until onCreate has bound the views.
     */
    public EditText getInputView() {
        return inputEdit;
    }

}
