/*
 * Centred two-button prompt with a title, a main message and an optional second message, all built
 * and wired in the constructor. Both button rows send clicks to this dialog's own onClick, which
 * forwards to the caller's listener for that row or simply dismisses when no listener was set.
 * Every view is looked up at construction, so the setters work before or after show. The cancel
 * row is shown or hidden depending on whether a cancel listener was supplied.
 */
package com.mirilia.views.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirilia.activity.R;

/**
 * 通用对话框，两个按钮
 */
public class CommonCenterDialog extends Dialog implements View.OnClickListener {
    // 日志标记符号
    private static final String TAG = "PfCommonCenterDialog";
    // 上下文对象
    private Context context;
    // 标题，提示框内容
    private TextView titleView, msgView, secondMsgView;
    // 取消，确认布局，按钮
    private TextView cancelButton, okButton;
    private LinearLayout cancelLayout, okLayout;
    // 取消，确认监听器
    private View.OnClickListener cancelListener, okListener;

    /**
     * 默认构造方法
     *
     * @param context 上下文对象
     */
    public CommonCenterDialog(Context context) {
        super(context, R.style.exit_dialog_style);
        // 设置布局
        setContentView(R.layout.pf_common_center_dialog);
        // 初始化上下文对象
        this.context = context;
        titleView = (TextView) findViewById(R.id.pf_common_center_dialog_title);
        msgView = (TextView) findViewById(R.id.pf_common_center_dialog_msg);
        secondMsgView = (TextView) findViewById(R.id.pf_common_center_dialog_second_msg);
        // 取消按钮
        cancelLayout = (LinearLayout) findViewById(R.id.pf_common_center_dialog_cancel_lyt);
        // The clickable target is the whole layout row, not the inner text view, which is why
        // onClick compares against the layout ids.
        cancelLayout.setOnClickListener(this);
        cancelButton = (TextView) findViewById(R.id.pf_common_center_dialog_cancel_btn);
        // 确认按钮
        okButton = (TextView) findViewById(R.id.pf_common_center_dialog_ok_btn);
        okLayout = (LinearLayout) findViewById(R.id.pf_common_center_dialog_ok_lyt);
        okLayout.setOnClickListener(this);

        // 设定对话框宽度
        Window window = getWindow();
        LayoutParams wL = window.getAttributes();
        // 使背景透明
        window.setBackgroundDrawableResource(R.color.translucent);
        // 满屏
        wL.width = LayoutParams.MATCH_PARENT;
        // Width spans the screen while height wraps the content, so long messages grow the dialog
        // vertically.
        wL.height = LayoutParams.WRAP_CONTENT;
        window.setAttributes(wL);
    }

    /**
     * 设置提示框的标题文字
     *
     * @param titleText
     */
    public void setTitleText(String titleText) {
        if (titleView != null) {
            titleView.setText(titleText);
        }
    }

    /**
     * 设置提示框的内容文字
     *
     * @param msgText
     */
    public void setMsgText(String msgText) {
        if (msgView != null) {
            msgView.setText(msgText);
            // Setting the text also reveals the message view, so callers need not change its
            // visibility themselves; passing null still shows the view, empty.
            msgView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置提示框的第二个内容文字
     *
     * @param secondMsgText
     */
    public void setSecondMsgText(String secondMsgText) {
        if (secondMsgView != null) {
            secondMsgView.setText(secondMsgText);
            secondMsgView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置ok按钮文字
     *
     * @param okText
     */
    public void setOkText(String okText) {
        if (okButton != null) {
            okButton.setText(okText);
        }
    }

    /**
     * 设置cancel按钮文字
     *
     * @param cancelText
     */
    public void setCancelText(String cancelText) {
        if (cancelButton != null) {
            cancelButton.setText(cancelText);
        }
    }

    /**
     * 设置 OK 按钮监听器
     *
     * @param okListener
     */
    public void setOkListener(View.OnClickListener okListener) {
        // Unlike the cancel setter, this leaves the OK row visible whether or not the listener is
        // null; with null, a click falls back to dismiss.
        this.okListener = okListener;
    }

    /**
     * 设置取消按钮监听器
     *
     * @param cancelListener
     */
    public void setCancelListener(View.OnClickListener cancelListener) {
        // Passing null hides the cancel row entirely and any other listener shows it. Because
        // onClick dismisses only when no listener is set, a supplied listener must call dismiss
        // itself if the dialog should close.
        this.cancelListener = cancelListener;
        // 传入取消点击方法后，默认显示取消按钮
        if (this.cancelListener != null) {
            cancelLayout.setVisibility(View.VISIBLE);
        } else {
            cancelLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 单击事件实现方法
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // 判断是取消还是确认逻辑
        if (viewId == R.id.pf_common_center_dialog_cancel_lyt) {
            // A supplied listener replaces the default dismiss rather than adding to it, and it
            // receives the layout row as its view.
            if (cancelListener != null) {
                cancelListener.onClick(v);
            } else {
                dismiss();
            }
        }
        // 判断是取消还是确认逻辑
        if (viewId == R.id.pf_common_center_dialog_ok_lyt) {
            if (okListener != null) {
                okListener.onClick(v);
            } else {
                dismiss();
            }
        }
    }
}
