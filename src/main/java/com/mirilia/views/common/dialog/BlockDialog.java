/*
 * Builds a full-width action menu pinned to the bottom, with block, report and cancel buttons that
 * all report to one click listener from the caller. Layout and window setup happen in the
 * constructor, so setBlackButtonText works any time after construction, before or after show().
 */
package com.mirilia.views.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.mirilia.activity.R;

public class BlockDialog extends Dialog {

    private Button blackButton;
    private Button reportButton;
    private Button cancelButton;

    public BlockDialog(Context context, View.OnClickListener listener) {
        super(context, R.style.exit_dialog_style);
        setContentView(R.layout.black_menu_layout);

        blackButton = (Button) findViewById(R.id.black_btn);
        reportButton = (Button) findViewById(R.id.report_btn);
        cancelButton = (Button) findViewById(R.id.cancel_btn);

        blackButton.setOnClickListener(listener);
        reportButton.setOnClickListener(listener);
        cancelButton.setOnClickListener(listener);

        // Translucent background, screen-wide, content-high and pinned to the bottom, the same
        // window treatment as the other bottom menus.
        Window window = getWindow();
        window.setBackgroundDrawableResource(R.color.translucent);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);
    }


    /**
     * Relabels only the first button; its listener stays as set in the constructor.
     */
    public void setBlackButtonText(String text){
        blackButton.setText(text);
    }
}
