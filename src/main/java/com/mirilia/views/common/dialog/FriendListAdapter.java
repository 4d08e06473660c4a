/*
 * Full-width dialog anchored to the bottom of the screen, with an unfollow button and a cancel
 * button. Both buttons call the one listener passed in, which must tell them apart by view id.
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

public class FriendListAdapter extends Dialog {

	private Button unfollowButton;
	private Button cancelButton;
	

	public FriendListAdapter(Context context,View.OnClickListener l) {
		super(context,R.style.exit_dialog_style);
		setContentView(R.layout.unfollow_menu_layout);
		
		unfollowButton = (Button) findViewById(R.id.unfollow_btn);
		cancelButton = (Button) findViewById(R.id.cancel_btn);
		unfollowButton.setOnClickListener(l);
		cancelButton.setOnClickListener(l);

		Window window = getWindow();
		// Set the content to be transparent
		window.setBackgroundDrawableResource(R.color.translucent);
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Gravity is set after the size, which pins the full-width, content-high window to the
		// bottom edge.
		window.setAttributes(wlp);
		
		window.setGravity(Gravity.BOTTOM);
		
	}
}
