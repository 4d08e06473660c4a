/*
 * Builds a bottom menu dialog with delete, cancel and share buttons that all report to the one
 * listener passed in, which tells them apart by view id. The constructor inflates the layout and
 * wires the listener. It then makes the window translucent, full width and content height, pinned
 * to the bottom, so the dialog is ready to show once built.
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

public class DeleteMenuDialog extends Dialog {

      private Button deleteButton,cancelButton,shareWechatButton;

      public DeleteMenuDialog(Context context,View.OnClickListener listener) {
            super(context, R.style.exit_dialog_style);
            setContentView(R.layout.delete_menu_layout);
            deleteButton = (Button) this.findViewById(R.id.delete_button);
            cancelButton = (Button) this.findViewById(R.id.cancel_button);
            shareWechatButton =(Button)this.findViewById(R.id.shareWechat_button);
            deleteButton.setOnClickListener(listener);
            cancelButton.setOnClickListener(listener);
            shareWechatButton.setOnClickListener(listener);
            Window mWindow = getWindow();
            mWindow.setBackgroundDrawableResource(R.color.translucent);
            WindowManager.LayoutParams lay = mWindow.getAttributes();
            lay.width = WindowManager.LayoutParams.MATCH_PARENT;
            lay.height = WindowManager.LayoutParams.WRAP_CONTENT;
            mWindow.setAttributes(lay);
            mWindow.setGravity(Gravity.BOTTOM);
      }

}
