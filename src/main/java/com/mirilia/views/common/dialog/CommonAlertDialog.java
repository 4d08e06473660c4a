/*
 * Modal alert with a title, a message and one OK button, centered and three quarters of the screen
 * wide. Title and content are saved in the constructor and applied in onCreate, once the layout
 * exists. The Back key and touches outside do not close it. By default OK only dismisses.
 * setOkListener and setOkButton replace that click handler, so a custom listener must dismiss the
 * dialog itself.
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
import android.widget.TextView;

import com.mirilia.activity.R;

public class CommonAlertDialog extends Dialog {

    private TextView titleView;
    private TextView contentView;
    private Button okButton;
    /**
     * Must be an Activity, because onCreate casts it to read the display width.
     */
    private Context context;
    private String content;
    private String title;

    public CommonAlertDialog(Context context, String title, String content) {
        super(context, R.style.Theme_UniversalDialogStyle);
        this.context = context;
        this.title = title;
        this.content = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common_alert);
        initViews();
        bindListeners();
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Example: a display 1080 px wide gives a dialog width of (int) 810.0 = 810 px.
        lp.width = (int) (((Activity) context).getWindowManager().getDefaultDisplay().getWidth() * 0.75);
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_common_dialog_alert_title);
        contentView = (TextView) findViewById(R.id.tv_common_dialog_alert_content);
        okButton = (Button) findViewById(R.id.btn_common_dialog_alert_ok);

        // A null or empty value keeps the text already set in the layout.
        if (! TextUtils.isEmpty(content)) {
            contentView.setText(content);
        }

        if (! TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    private void bindListeners() {
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * okButton is assigned only in onCreate. Call this, or setOkButton, after the dialog has been
     * created, for example after show().
     */
    public void setOkListener(View.OnClickListener okListener) {
        // Null text and color 0 leave the label and color as they are and only replace the click
        // handler.
        setOkButton(null, 0, okListener);
    }

    public void setOkButton(String buttonText, @ColorRes int colorRes, View.OnClickListener listener) {
        if (! TextUtils.isEmpty(buttonText)) {
            okButton.setText(buttonText);
        }

        // 0 means no color resource was given, so the current text color stays.
        if (colorRes != 0) {
            okButton.setTextColor(context.getResources().getColor(colorRes));
        }
        // Replaces the default dismiss handler set in bindListeners.
        okButton.setOnClickListener(listener);
    }
}
