/*
 * Confirmation prompt that extends AlertDialog but builds and shows a separate inner AlertDialog
 * in its constructor, so the prompt is on screen as soon as it is constructed. The inner window's
 * content is replaced with a custom layout that holds a hidden title, a message, an optional
 * second message, and either a lone confirm button or a confirm-and-cancel pair. Dismissal, key
 * handling and cancellation settings are forwarded to the inner dialog.
 */
package com.mirilia.views.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.mirilia.activity.R;

/**
 * 选择提示框
 */
public class ConfirmDialog2 extends AlertDialog {
    private Context context;
    private AlertDialog dialog;
    //标题
    private TextView titleView;
    //提示内容
    private TextView msgView;
    //第二个提示信息
    private TextView secondMsgView;
    //确认按钮
    private TextView okView;
    private TextView okMustView;
    //取消按钮
    private TextView cancelView;

    public ConfirmDialog2(Context context, String title, String msg, boolean okMustOnly, boolean cancelable) {
        super(context);
        this.context = context;
        dialog = new AlertDialog.Builder(context).create();
        dialog.setCancelable(cancelable);
        // show runs before the window content and attributes are changed, because an AlertDialog
        // installs its own content when first shown, and a layout set earlier would be replaced.
        dialog.show();
        Window window = dialog.getWindow();

        // Clearing this flag lets the window take input-method focus, so editable fields in the
        // custom layout can raise the soft keyboard.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        // The width comes from a dimension resource, converted to pixels and truncated to an int.
        p.width = (int) context.getResources().getDimension(R.dimen.pass_alert_dialog_w);
        p.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(p);

        window.setContentView(R.layout.pass_comfirm_dialog);

        titleView = (TextView) window.findViewById(R.id.dialog_title_view);
        titleView.setText(title);
        // The title text is set but stays hidden until showTitle is called.
        titleView.setVisibility(View.GONE);

        msgView = (TextView) window.findViewById(R.id.msg_view);
        msgView.setText(msg);

        okView = (TextView) window.findViewById(R.id.ok_view);
        cancelView = (TextView) window.findViewById(R.id.cancel_view);
        okMustView = (TextView) window.findViewById(R.id.ok_must_view);
        // okMustOnly swaps the two-button row for the single confirm view; setOkButton labels and
        // wires both confirm views, so either arrangement works.
        if (okMustOnly) {
            okMustView.setVisibility(View.VISIBLE);
            okView.setVisibility(View.GONE);
            cancelView.setVisibility(View.GONE);
        } else {
            okMustView.setVisibility(View.GONE);
            okView.setVisibility(View.VISIBLE);
            cancelView.setVisibility(View.VISIBLE);
        }

        secondMsgView = (TextView) window.findViewById(R.id.comfirm_dialog_second_msg);
    }

    public ConfirmDialog2(Context context, String title, String msg, boolean okMustOnly) {
        super(context);
        this.context = context;
        dialog = new AlertDialog.Builder(context).create();
        // Unlike the five-argument constructor, this one always blocks both back-key and
        // outside-touch cancellation.
        dialog.setCancelable(false);// 不能用“返回键”取消
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Window window = dialog.getWindow();

        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.width = (int) context.getResources().getDimension(R.dimen.pass_alert_dialog_w);
        p.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(p);

        window.setContentView(R.layout.pass_comfirm_dialog);

        titleView = (TextView) window.findViewById(R.id.dialog_title_view);
        titleView.setText(title);
        titleView.setVisibility(View.GONE);
        msgView = (TextView) window.findViewById(R.id.msg_view);
        msgView.setText(msg);

        okView = (TextView) window.findViewById(R.id.ok_view);
        cancelView = (TextView) window.findViewById(R.id.cancel_view);
        okMustView = (TextView) window.findViewById(R.id.ok_must_view);
        if (okMustOnly) {
            okMustView.setVisibility(View.VISIBLE);
            okView.setVisibility(View.GONE);
            cancelView.setVisibility(View.GONE);
        } else {
            okMustView.setVisibility(View.GONE);
            okView.setVisibility(View.VISIBLE);
            cancelView.setVisibility(View.VISIBLE);
        }
        secondMsgView = (TextView) window.findViewById(R.id.comfirm_dialog_second_msg);
    }


    public ConfirmDialog2(Context context, String title, String msg, boolean okMustOnly, boolean cancelable, DialogInterface.OnKeyListener onKeyListener) {
        // After delegating construction, the key listener is attached to the inner dialog, which
        // is the one receiving key events.
        this(context, title, msg, okMustOnly, cancelable);
        dialog.setOnKeyListener(onKeyListener);
    }


    public void setOkButton(String text, View.OnClickListener listener) {
        okView.setText(text);
        okView.setOnClickListener(listener);
        okMustView.setText(text);
        okMustView.setOnClickListener(listener);
    }

    public void setSecondMsg(String msg) {
        // The view is looked up at construction, so this check guards only against a layout
        // without that id.
        if (secondMsgView != null) {
            secondMsgView.setVisibility(View.VISIBLE);
            secondMsgView.setText(msg);
        }

    }

    public void setCancelButton(String text, View.OnClickListener listener) {
        cancelView.setText(text);
        cancelView.setOnClickListener(listener);
    }

    @Override
    public void dismiss() {
        // Dismissal goes to the inner dialog, since that is the one actually shown.
        dialog.dismiss();
    }

    public void showTitle() {
        if (titleView != null){
            titleView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
        dialog.setOnKeyListener(onKeyListener);
    }

    /**
     * The parameter order is outside-touch first, then back-key, the reverse of the calls below.
     */
    public void setDismissable(boolean canceledOnTouchOutside, boolean cancelable) {
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
    }
}
