/*
 * Builds a bottom dialog with a logout button and a cancel button that share one caller listener,
 * which tells them apart by view id. The constructor inflates the layout, wires both buttons and
 * turns the window into a translucent, full-width, content-height strip at the bottom.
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

public class LogoutDialog extends Dialog {

      private Button logoutButton, cancelButton;

      public LogoutDialog(Context context,View.OnClickListener listener) {
            super(context, R.style.exit_dialog_style);
            setContentView(R.layout.logout_layout);
            logoutButton = (Button) this.findViewById(R.id.logout_button);
            cancelButton = (Button) this.findViewById(R.id.cancel_button);
            logoutButton.setOnClickListener(listener);
            cancelButton.setOnClickListener(listener);
            Window mWindow = getWindow();
            WindowManager.LayoutParams lay = mWindow.getAttributes();
            mWindow.setBackgroundDrawableResource(R.color.translucent);
            lay.width = WindowManager.LayoutParams.MATCH_PARENT;
            lay.height = WindowManager.LayoutParams.WRAP_CONTENT;
            mWindow.setAttributes(lay);
            mWindow.setGravity(Gravity.BOTTOM);
      }

}
