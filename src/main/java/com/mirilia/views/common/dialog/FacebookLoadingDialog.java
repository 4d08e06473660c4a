/*
 * Shows a waiting dialog from a fixed layout that the back key closes. onKeyDown dismisses on the
 * key press itself and still passes the event on to Dialog's own handling.
 */
package com.mirilia.views.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirilia.activity.R;

/**
 * <p>
 * 等待加载的Dialog <br/>
 */

public class FacebookLoadingDialog extends Dialog {

    TextView progressText = null;
    ImageView progressImage = null;

    public FacebookLoadingDialog(Context context) {
        super(context, R.style.dialog1);
        setContentView(R.layout.facebookdoing_dialog_layout);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.dismiss();
        }
        return super.onKeyDown(keyCode, event);
    }
}
