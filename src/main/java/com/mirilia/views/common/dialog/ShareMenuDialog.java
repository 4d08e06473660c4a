/*
 * Full-width dialog anchored to the bottom of the screen, with a WeChat share button and a cancel
 * button. Both call the single listener passed in, which tells them apart by view id and must
 * dismiss the dialog itself. setWechatText changes the share button's label.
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

public class ShareMenuDialog extends Dialog {

	private Button cancelBtn;
	private Button wechatBtn;

	public ShareMenuDialog(Context context, View.OnClickListener l) {
		super(context,R.style.exit_dialog_style);
		setContentView(R.layout.sharefeed_menu_layout);
		
		// 分享微信朋友圈
		cancelBtn = (Button) findViewById(R.id.cancel_button);
		wechatBtn = (Button) findViewById(R.id.shareWechat_button);
		cancelBtn.setOnClickListener(l);
		wechatBtn.setOnClickListener(l);
		Window window = getWindow();
		// Set the content to be transparent
		window.setBackgroundDrawableResource(R.color.translucent);
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(wlp);
		
		//微信按钮显示位置
		window.setGravity(Gravity.BOTTOM);
		
	}

	
	/**
	 * 分享微信朋友圈文字
	 * @param text
	 */
	public void setWechatText(String text) {
		// wechatBtn is assigned in the constructor, so this is null only if the layout has no
		// shareWechat_button view.
		if (wechatBtn != null) {
			wechatBtn.setText(text);
		}
	}
}
