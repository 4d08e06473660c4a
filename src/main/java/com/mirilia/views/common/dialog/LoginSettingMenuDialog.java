/*
 * Builds a bottom menu dialog that offers login by MIRILIA ID, login by SMS, or cancel. The
 * constructor does all the work: it inflates the layout, attaches the caller's listener to the
 * three buttons, and then sets up the window, so the dialog is ready to show once built.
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

/**
 * 登录设置弹框,选择"通过PASSFEED ID","通过手机短信",或"取消"
 */

public class LoginSettingMenuDialog extends Dialog {

      private Button miriliaIdButton, smsButton, cancelButton;

      /**
       * The MIRILIA ID, SMS and cancel buttons share one listener, which must tell them apart by
       * view id.
       */
      public LoginSettingMenuDialog(Context context, View.OnClickListener listener) {
            super(context, R.style.exit_dialog_style);
            setContentView(R.layout.loginsetting_menu_layout);
            miriliaIdButton = (Button) this.findViewById(R.id.via_passfeedid_btn);
            smsButton = (Button) this.findViewById(R.id.via_sms_btn);
            cancelButton = (Button) this.findViewById(R.id.cancel_btn);
            miriliaIdButton.setOnClickListener(listener);
            smsButton.setOnClickListener(listener);
            cancelButton.setOnClickListener(listener);
            // The window gets a translucent background, matches the screen width, wraps its
            // content in height and is anchored to the bottom edge.
            Window mWindow = getWindow();
            mWindow.setBackgroundDrawableResource(R.color.translucent);
            WindowManager.LayoutParams lay = mWindow.getAttributes();
            lay.width = WindowManager.LayoutParams.MATCH_PARENT;
            lay.height = WindowManager.LayoutParams.WRAP_CONTENT;
            mWindow.setAttributes(lay);
            mWindow.setGravity(Gravity.BOTTOM);
      }

}
