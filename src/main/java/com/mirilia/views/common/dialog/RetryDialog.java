/*
 * Full-width dialog anchored to the bottom of the screen, with a try-again button and a cancel
 * button. Both buttons call the single listener passed in, which tells them apart by view id.
 * Neither click closes the dialog by itself, so the listener must dismiss it.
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

public class RetryDialog extends Dialog {

	private Button tryAgainBtn;
	private Button cancelBtn;

	public RetryDialog(Context context,View.OnClickListener l) {
		super(context,R.style.exit_dialog_style);
		setContentView(R.layout.try_again_menu_layout);
		
		tryAgainBtn = (Button) findViewById(R.id.try_again_button);
		cancelBtn = (Button) findViewById(R.id.cancel_button);
		tryAgainBtn.setOnClickListener(l);
		cancelBtn.setOnClickListener(l);

		Window window = getWindow();
		// Set the content to be transparent
		window.setBackgroundDrawableResource(R.color.translucent);
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(wlp);
		
		window.setGravity(Gravity.BOTTOM);
	}
}
