/*
 * Bottom sheet with two buttons that share one click listener from the caller, which must tell
 * them apart by view id. The window spans the full width, wraps its content and sits at the bottom
 * edge on a transparent background.
 */
package com.mirilia.views.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;

import com.mirilia.activity.R;

public class CardMenuDialog extends Dialog {
    private static final String TAG = "ReceiveMoneyBankCardMenuDialog";
    private Button disbindButton;
    private Button cancelButton;

    public CardMenuDialog(Context context, View.OnClickListener listener) {
        super(context, R.style.exit_dialog_style);
        setContentView(R.layout.reveive_money_card_menu_layout);
        disbindButton = (Button) findViewById(R.id.disbind_button);
        cancelButton = (Button) findViewById(R.id.cancel_button);

        // Neither button dismisses the dialog on its own, so the shared listener must call dismiss
        // when the sheet should close.
        disbindButton.setOnClickListener(listener);
        cancelButton.setOnClickListener(listener);

        // 设定宽度

        Window window = getWindow();
        LayoutParams params = window.getAttributes();
        // 使背景透明
        window.setBackgroundDrawableResource(R.color.translucent);

        params.width = LayoutParams.MATCH_PARENT;
        params.height = LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        window.setGravity(Gravity.BOTTOM);
    }

}
