/*
 * Builds a centered confirm dialog that cannot be cancelled, with a title, a message, an OK button
 * and a cancel button. The constructor only stores the title and message. onCreate, which Dialog
 * runs on the first show() or create(), copies them into the views. The button setters use those
 * views, so they must be called after that point or they hit null fields. An empty title or
 * message leaves the layout's own text in place.
 */
package com.mirilia.views.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.mirilia.activity.R;

public class ConfirmDialog extends Dialog {
    private TextView titleView, contentView;
    private Button okButton, cancelButton;
    /**
     * onCreate casts this to Activity to read the display size, so it must be an Activity.
     */
    private Context context;
    private String title, message;

    public ConfirmDialog(Context context, String title, String message) {
        super(context, R.style.Theme_UniversalDialogStyle);
        this.context = context;
        this.title = title;
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common_confirm);
        initViews();
        // Neither the back key nor a touch outside closes the dialog, so closing is left to the
        // button listeners.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Window mWindow = getWindow();
        WindowManager.LayoutParams lay = mWindow.getAttributes();
        Display mDisplay = ((Activity) context).getWindowManager().getDefaultDisplay();
        // The width is three quarters of the display width, truncated: a 1080 px display gives 810
        // px.
        lay.width = (int) (mDisplay.getWidth() * 0.75);
        lay.gravity = Gravity.CENTER;
        mWindow.setAttributes(lay);
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_common_dialog_comfirm_title);
        contentView = (TextView) findViewById(R.id.tv_common_dialog_comfirm_content);
        okButton = (Button) findViewById(R.id.btn_common_dialog_comfirm_ok);
        cancelButton = (Button) findViewById(R.id.btn_common_dialog_comfirm_cancel);
        if (!TextUtils.isEmpty(message)) {
            contentView.setText(message);
        }
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    /**
     * Empty text keeps the layout's label, and a textColor of 0 keeps its color, since 0 is never
     * a valid resource id. The listener is set in every case, null included. The two shorter
     * overloads pass null and 0 here.
     */
    public void setOkButton(String text, @ColorRes int textColor,
                            View.OnClickListener onClickListener) {
        if (!TextUtils.isEmpty(text)) {
            okButton.setText(text);
        }
        if (textColor != 0) {
            okButton.setTextColor(context.getResources().getColor(textColor));
        }
        okButton.setOnClickListener(onClickListener);
    }

    public void setOkButton(View.OnClickListener onClickListener) {
        setOkButton(null, 0, onClickListener);
    }

    public void setOkButton(String text, View.OnClickListener onClickListener) {
        setOkButton(text, 0, onClickListener);
    }

    /**
     * Follows the same rules as setOkButton, applied to the cancel button.
     */
    public void setCancelButton(String text, int textColor,
                                View.OnClickListener onClickListener) {
        if (!TextUtils.isEmpty(text)) {
            cancelButton.setText(text);
        }
        if (textColor != 0) {
            cancelButton.setTextColor(context.getResources().getColor(textColor));
        }
        cancelButton.setOnClickListener(onClickListener);
    }

    public void setCancelButton(String text, View.OnClickListener onClickListener) {
        setCancelButton(text, 0, onClickListener);
    }

    public void setCancelButton(View.OnClickListener onClickListener) {
        setCancelButton(null, 0, onClickListener);
    }
}
