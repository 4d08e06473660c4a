/*
 * Single-button message box that is not itself a Dialog. It builds, shows and sizes an AlertDialog
 * in the constructor, replaces its content with a title, a message and an OK view, and wraps
 * dismiss and show. The OK view dismisses by default until setOkListener replaces that handler.
 */
package com.mirilia.views.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.mirilia.activity.R;

/**
 * 消息提示框
 */
public class MessageDialog {
    private Context context;
    private AlertDialog dialog;
    //标题
    private TextView titleView;
    //提示内容
    private TextView msgView;
    //确认按钮
    private TextView okView;

    public MessageDialog(Context context, String title, String msg) {
        this.context = context;
        dialog = new AlertDialog.Builder(context).create();
        // The dialog is shown before its window content is replaced, so the custom layout goes in
        // after the dialog has installed its own.
        dialog.show();
        Window window = dialog.getWindow();

        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.width = (int) context.getResources().getDimension(R.dimen.pass_alert_dialog_w);
        p.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(p);

        window.setContentView(R.layout.pass_dialog);

        titleView = (TextView) window.findViewById(R.id.dialog_title_view);
        titleView.setText(title);

        msgView = (TextView) window.findViewById(R.id.msg_view);
        msgView.setText(msg);

        okView = (TextView) window.findViewById(R.id.ok_view);
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * The new listener replaces the default dismiss, so it must dismiss the box itself if it
     * should close.
     */
    public void setOkListener(View.OnClickListener listener) {
        okView.setOnClickListener(listener);
    }

    public void dismiss(){
        dialog.dismiss();
    }

    public void show(){
        dialog.show();
    }

}
