/*
 * Centred dialog whose title, body text and visible buttons are fixed at construction, but whose
 * views exist only after onCreate runs. The constructor just stores those values. onCreate
 * inflates the layout, binds and configures the views, blocks back-key and outside-touch
 * cancellation, and sizes the window to three quarters of the screen width. The button setters
 * dereference the bound views, so they must be called after the dialog has been created.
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

/**
 * 可自由指定是否显示cancel按钮和ok按钮
 */
@Deprecated
public class CommonDialog3 extends Dialog {
    private Context context;
    private Button okButton;
    private View dividerLine;
    private View dividerVertical;
    private TextView titleView;
    private Button cancelButton;
    private TextView contentView;
    private View bodyLayout;
    private boolean showCancel = false;
    private boolean showOk = false;
    private String title;
    private String content;

    public CommonDialog3(Context context, String title, String content, boolean showCancel, boolean showOk) {
        super(context, R.style.Theme_UniversalDialogStyle);
        this.context = context;
        this.showCancel = showCancel;
        this.showOk = showOk;
        this.title = title;
        this.content = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common_sdr);
        bindViews();

        setCancelable(false);
        setCanceledOnTouchOutside(false);

        Window w = getWindow();
        WindowManager.LayoutParams p = w.getAttributes();
        // The context must be an Activity, otherwise this cast throws ClassCastException. On a
        // 1080-pixel-wide display the dialog is 810 pixels wide.
        int screenWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
        p.width = (int) (screenWidth * 0.75);
        p.gravity = Gravity.CENTER;
        w.setAttributes(p);
    }

    private void bindViews() {
        dividerLine = findViewById(R.id.view_common_dialog_universal_divider_line);
        dividerVertical = findViewById(R.id.view_common_dialog_universal_divider_line_vertical);
        bodyLayout = findViewById(R.id.layout_common_dialog_universal_body);
        titleView = (TextView) findViewById(R.id.tv_common_dialog_universal_title);
        contentView = (TextView) findViewById(R.id.tv_common_dialog_universal_content);
        okButton = (Button) findViewById(R.id.btn_common_dialog_ok);
        cancelButton = (Button) findViewById(R.id.btn_common_dialog_cancel);

        //集成显示
        if (showCancel && showOk) {
            // The vertical divider separates the two buttons, so it is shown only when both are
            // visible.
            dividerVertical.setVisibility(View.VISIBLE);
        } else {
            dividerVertical.setVisibility(View.GONE);
        }

        if (showOk) {
            okButton.setVisibility(View.VISIBLE);
        } else {
            okButton.setVisibility(View.GONE);
        }

        if (showCancel) {
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            cancelButton.setVisibility(View.GONE);
        }

        //设置文本内容
        if (!TextUtils.isEmpty(this.content)) {
            contentView.setText(this.content);
        }

        if (!TextUtils.isEmpty(this.title)) {
            titleView.setText(this.title);
        }

    }

    /**
     * A zero colour id keeps the current colour and null or empty text keeps the current label,
     * but the listener is always set, even when it is null.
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
     * Shorthand overloads pass null text and a zero colour, so only the listener changes.
     */
    public void setOkButton(View.OnClickListener listener) {
        setOkButton(null, 0, listener);
    }

    public void setOkButton(String text, View.OnClickListener listener) {
        setOkButton(text, 0, listener);
    }

    /**
     * Follows the same defaults as the OK setter: empty text and a zero colour keep the layout's
     * values.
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

    public TextView getTitleView() {
        return titleView;
    }

    /**
     * Replaces only the stored reference; the view in the layout is unaffected, and later calls
     * such as setTitleVisibility act on the new reference.
     */
    public void setTitleView(TextView titleView) {
        this.titleView = titleView;
    }

    public TextView getContentText() {
        return contentView;
    }

    public void setContentText(TextView contentText) {
        this.contentView = contentText;
    }

    /**
     * Takes a View visibility constant; calling it before onCreate has bound the views throws
     * NullPointerException.
     */
    public void setTitleVisibility(int evisible) {
        titleView.setVisibility(evisible);
    }
}
