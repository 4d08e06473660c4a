/*
 * Shows a waiting dialog whose image spins from the moment it is built. The back key dismisses it
 * on the key press, before Dialog's own key handling runs.
 */
package com.mirilia.views.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirilia.activity.R;

/**
 * <p>
 * 等待加载的Dialog，带动画效果 <br/>
 */

public class LoadingDialog extends Dialog {

    TextView progressText = null;
    ImageView progressImage = null;

    public LoadingDialog(Context context) {
        super(context, R.style.dialog1);
        setContentView(R.layout.doing_dialog_layout);
        progressText = (TextView) this.findViewById(R.id.progress_msg);
        progressImage = (ImageView) this.findViewById(R.id.progress_image);
        // Started once here in the constructor; show() does not restart it.
        Animation rotateAnim = AnimationUtils.loadAnimation(context, R.anim.progress_dialog_anim);
        progressImage.startAnimation(rotateAnim);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.dismiss();
        }
        return super.onKeyDown(keyCode, event);
    }
}
