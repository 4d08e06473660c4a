/*
 * Inflates a two-button prompt in the constructor and gives the no and yes buttons the same
 * listener from the caller, which must tell them apart by view id; the window keeps the theme's
 * default size and position.
 */
package com.mirilia.views.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.mirilia.activity.R;

public class AppNotInstallDialog extends Dialog{

    private Button noButton;
    private Button yesButton;

    public AppNotInstallDialog(Context context, View.OnClickListener listener) {
        super(context, R.style.exit_dialog_style);
        setContentView(R.layout.dialog_app_not_install_dialog);
        noButton=(Button) findViewById(R.id.app_not_install_no_button);
        yesButton=(Button)findViewById(R.id.app_not_install_yes_button);

        noButton.setOnClickListener(listener);
        yesButton.setOnClickListener(listener);
    }
}
