/*
 * Shows a centered dialog that cannot be cancelled, with a title, a message and up to two buttons
 * whose visibility is fixed at construction. The constructor only stores values. The layout is
 * inflated and the views are looked up in onCreate, which runs on the first show(). So the button
 * setters, setTitleVisibility and the view getters need show() to have run first. With back
 * presses and outside touches disabled, the dialog closes only when a button listener calls
 * dismiss().
 */
package com.mirilia.views.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.mirilia.activity.R;

@Deprecated
public class CommonDialog2 extends Dialog {
    private TextView titleView;
    private TextView messageView;
    private Button okButton;
    private Button cancelButton;
    private View bodyLayout;
    private View dividerLine;
    private View dividerLineVertical;
    private boolean showCancel = false;
    private boolean showOk = false;
    private Context context;
    private String title;
    private String message;

    /**
     * The fourth argument decides whether the cancel button is shown and the fifth whether OK is
     * shown; context must be an Activity, because onCreate casts it.
     */
    public CommonDialog2(Context context, String title, String message, boolean cancelable, boolean cancelVisible) {
        super(context, R.style.Theme_UniversalDialogStyle);
        this.context = context;
        this.showCancel = cancelable;
        this.showOk = cancelVisible;
        this.title = title;
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_common_universal);

        initViews();

        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Window win = getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        Activity activity = (Activity) context;
        // Width is three quarters of the display width, truncated to int: a 1080-pixel-wide
        // display gives 810; a non-Activity context throws ClassCastException at the cast above.
        params.width = (int) ((activity.getWindowManager().getDefaultDisplay().getWidth()) * 0.75);
        params.gravity = Gravity.CENTER;
        win.setAttributes(params);
    }

    private void initViews() {
        dividerLine = findViewById(R.id.view_common_dialog_universal_divider_line);
        dividerLineVertical = findViewById(R.id.view_common_dialog_universal_divider_line_vertical);
        bodyLayout = findViewById(R.id.layout_common_dialog_universal_body);
        titleView = (TextView) findViewById(R.id.tv_common_dialog_universal_title);
        messageView = (TextView) findViewById(R.id.tv_common_dialog_universal_content);
        okButton = (Button) findViewById(R.id.btn_common_dialog_ok);
        cancelButton = (Button) findViewById(R.id.btn_common_dialog_cancel);
        // The vertical divider separates the two buttons, so it shows only when both are visible.
        if (showCancel && showOk) {
            dividerLineVertical.setVisibility(View.VISIBLE);
        } else {
            dividerLineVertical.setVisibility(View.GONE);
        }
        if (showOk) {
            okButton.setVisibility(View.VISIBLE);
        } else {
            okButton.setVisibility(View.GONE);
            // When OK is hidden, cancel gets a different background drawable, applied even if
            // cancel is itself hidden below.
            cancelButton.setBackground(getContext().getResources().getDrawable(R.drawable.sl_movie_comfirm_cancel_all_bg));
        }
        if (showCancel) {
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            cancelButton.setVisibility(View.GONE);
        }
        // A null or empty message or title keeps whatever text the layout defines.
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    /**
     * Null or empty text keeps the current label and a theme of 0 keeps the current color, which
     * is how the shorter overloads leave both alone; the listener is always replaced.
     */
    public void setOkButton(String text, @android.support.annotation.ColorRes int theme, View.OnClickListener listener) {
        if (!TextUtils.isEmpty(text))
            okButton.setText(text);
        if (theme != 0)
            okButton.setTextColor(context.getResources().getColor(theme));
        okButton.setOnClickListener(listener);
    }

    public void setOkButton(View.OnClickListener listener) {
        setOkButton(null, 0, listener);
    }

    public void setOkButton(String text, View.OnClickListener listener) {
        setOkButton(text, 0, listener);
    }

    /**
     * Same rules as setOkButton, applied to the cancel button.
     */
    public void setCancelButton(String text, int theme, View.OnClickListener listener) {
        if (!TextUtils.isEmpty(text))
            cancelButton.setText(text);
        if (theme != 0)
            cancelButton.setTextColor(context.getResources().getColor(theme));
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
     * Only swaps the field, so the getter and setTitleVisibility act on the new view; nothing is
     * added to or removed from the dialog's layout.
     */
    public void setTitleView(TextView titleView) {
        this.titleView = titleView;
    }

    public TextView getMessageView() {
        return messageView;
    }

    public void setMessageView(TextView messageView) {
        this.messageView = messageView;
    }


    /**
     * Expects a View visibility constant such as View.GONE, applied to whichever view the field
     * currently holds.
     */
    public void setTitleVisibility(int TextVisibility) {
        titleView.setVisibility(TextVisibility);
    }
}
