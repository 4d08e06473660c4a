/*
 * Shows a dialog with a clear-feeds button and a cancel button. Both buttons report to the one
 * click listener passed in, which must tell them apart by view id. All layout and window setup
 * happens in the constructor, so the dialog can be shown as soon as it is built.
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

public class ClearFeedsDialog extends Dialog {

      private Button clearFeedButton, cancelButton;
      
      public ClearFeedsDialog(Context context,View.OnClickListener listener) {
            super(context, R.style.exit_dialog_style);
            setContentView(R.layout.clear_feesmsg_layout);
            clearFeedButton = (Button) this.findViewById(R.id.clear_feed_button);
            cancelButton = (Button) this.findViewById(R.id.cancel_button);
            clearFeedButton.setOnClickListener(listener);
            cancelButton.setOnClickListener(listener);
            Window mWindow = getWindow();
            WindowManager.LayoutParams lay = mWindow.getAttributes();
            // The window gets a translucent background, spans the screen width, wraps its content
            // in height and sits at the bottom edge.
            mWindow.setBackgroundDrawableResource(R.color.translucent);
            lay.width = WindowManager.LayoutParams.MATCH_PARENT;
            lay.height = WindowManager.LayoutParams.WRAP_CONTENT;  
            mWindow.setAttributes(lay);
            mWindow.setGravity(Gravity.BOTTOM);
      }

}
