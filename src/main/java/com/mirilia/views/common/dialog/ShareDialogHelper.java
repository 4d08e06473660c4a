/*
 * Full-width dialog anchored to the bottom of the screen with Facebook and WhatsApp share icons
 * and a cancel button. All three call the single listener passed in, which tells them apart by
 * view id. No click closes the dialog by itself, so the listener must dismiss it.
 */
package com.mirilia.views.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.mirilia.activity.R;

public class ShareDialogHelper extends Dialog {

	private ImageView facebookButton;
	private ImageView whatsappButton;
	
	private Button cancelButton;

	public ShareDialogHelper(Context context, View.OnClickListener l) {
		super(context,R.style.exit_dialog_style);
		setContentView(R.layout.share_shop_layout);
		
		facebookButton = (ImageView) findViewById(R.id.share_shop_facebook_button);
		whatsappButton = (ImageView) findViewById(R.id.share_shop_whatsapp_button);
		
		cancelButton = (Button) findViewById(R.id.share_shop_cancel_button);
		
		// The same listener serves all three views, so it must check the clicked view's id.
		facebookButton.setOnClickListener(l);
		whatsappButton.setOnClickListener(l);
		cancelButton.setOnClickListener(l);

		Window window = getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		//让背景透明
		window.setBackgroundDrawableResource(R.color.translucent); 
		
		wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(wlp);
		window.setGravity(Gravity.BOTTOM);
	}
}
