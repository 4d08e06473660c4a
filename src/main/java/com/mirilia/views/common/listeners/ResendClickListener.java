/*
 * Click listener that asks whether to resend a message. It shows a titled list dialog with resend
 * and cancel items. Choosing resend hands the stored message to the callback, and choosing either
 * item closes the dialog.
 */
package com.mirilia.views.common.listeners;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.mirilia.activity.R;
import com.mirilia.model.message.PsMessage;
import com.mirilia.views.adapters.emoticons.MessageDetailAdapter;

public class ResendClickListener implements View.OnClickListener {

    private Context context;
    private PsMessage message;
    /**
     * May be null; then choosing resend only closes the dialog.
     */
    private MessageDetailAdapter.ResendListener callback;

    public ResendClickListener(Context context, PsMessage message, MessageDetailAdapter.ResendListener callback) {
        this.message = message;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onClick(View arg0) {
        final String title = context.getResources().getString(R.string.notitle_title);
        String resend = context.getResources().getString(R.string.LogOnManagerresend);
        final String cancel = context.getResources().getString(R.string.str_common_cancel);
        new AlertDialog.Builder(this.context).setTitle(title)
                .setItems(new String[]{resend,cancel}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int position) {
                        // Only position 0, resend, triggers the callback.
                        if(position == 0) {
                            if(callback!=null){
                                callback.onResend(ResendClickListener.this.message);
                            }
                        }
                        // Runs for either item, so choosing cancel just closes the dialog.
                        dialog.dismiss();
                    }
                }).show();
    }

}
