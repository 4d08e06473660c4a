/*
 * Builds a full-width confirm dialog at the bottom of the screen from string resource ids. OK and
 * cancel share one listener, which tells them apart by view id.
 */
package com.mirilia.views.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.mirilia.activity.R;

/**
 * <p>
 * 一个选择的带小标题的Dialog，包含标题，可选的小标题，确认按钮，取消按钮
 */

public class TitleConfirmDialog extends Dialog {

    private TextView titleText, subTitleText, okButton, cancelButton;

    public TitleConfirmDialog(Context context, int titleTextID, int subTitleTextID, View.OnClickListener listener) {
        super(context, R.style.exit_dialog_style);
        setContentView(R.layout.confirm_dialog);
        titleText = (TextView) this.findViewById(R.id.dialog_title_textview);
        titleText.setText(context.getResources().getString(titleTextID));
        // A value of -1 means no subtitle: the subtitle view is then never looked up or shown, and
        // subTitleText stays null. Any other value must be a valid string id, or getString throws.
        if (-1 != subTitleTextID) {
            subTitleText = (TextView) this.findViewById(R.id.dialog_sub_title_textview);
            subTitleText.setText(context.getResources().getString(subTitleTextID));
            subTitleText.setVisibility(View.VISIBLE);
        }

        okButton = (TextView) this.findViewById(R.id.ok_btn);
        cancelButton = (TextView) this.findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(listener);
        okButton.setOnClickListener(listener);
        // The window spans the screen width, wraps its content and sits at the bottom edge. The
        // background is left to the theme.
        Window mWindow = getWindow();
        WindowManager.LayoutParams lay = mWindow.getAttributes();
        lay.width = WindowManager.LayoutParams.MATCH_PARENT;
        lay.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mWindow.setAttributes(lay);
        mWindow.setGravity(Gravity.BOTTOM);
    }
}
