/*
 * Bottom sheet with a save-picture button and a cancel button that share one caller-supplied click
 * listener, which must tell them apart by view id. The window spans the full width, wraps its
 * content and sits at the bottom on a transparent background.
 */
package com.mirilia.views.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;

import com.mirilia.activity.R;

/**
 * 保存图片弹出框
 */
public class SavePicMenuDialog extends Dialog {
	
	private Button savePictureButton;
	private Button cancelButton;

	public SavePicMenuDialog(Context context, android.view.View.OnClickListener listener) {
		super(context, R.style.exit_dialog_style);
		setContentView(R.layout.save_pic_menu_layout);
		
		savePictureButton = (Button) findViewById(R.id.save_picture_button);
		cancelButton = (Button) findViewById(R.id.cancel_button);
		
		// Neither button dismisses the dialog itself, so the listener must do so.
		savePictureButton.setOnClickListener(listener);
		cancelButton.setOnClickListener(listener);
		
		// 设定宽度
				Window window = getWindow();
				// 使背景透明
				window.setBackgroundDrawableResource(R.color.translucent);
				LayoutParams params = window.getAttributes();
				
				params.width = LayoutParams.MATCH_PARENT;
				params.height = LayoutParams.WRAP_CONTENT;
				window.setAttributes(params);
				window.setGravity(Gravity.BOTTOM);
	}

}
