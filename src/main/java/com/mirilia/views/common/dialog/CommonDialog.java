/*
 * General confirm or input dialog built on one layout that holds a message area, an input field
 * and several buttons. Each show method makes a different group of these visible. Both
 * cancel-style buttons only dismiss. The OK-style buttons and the done view call onConfirm, which
 * subclasses may override. The default onConfirm dismisses the dialog. If the result code from the
 * constructor equals targetCode and a target class was given, it also starts that activity and
 * finishes the current one with a slide transition.
 */
package com.mirilia.views.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mirilia.activity.R;

public class CommonDialog extends Dialog {
	
	// Views
	private TextView titleView;
	private TextView messageView;
	private EditText inputView;

	/**
	 * Both containers start hidden; showInput reveals editContainer and showMessage reveals
	 * messageContainer.
	 */
	private View editContainer;
	private View messageContainer;
	
	/**
	 * Looked up only in showDoneButton and null before that, which is why showDoneWithText calls
	 * showDoneButton first.
	 */
	protected TextView doneView;
	
	protected TextView leftButton;
	protected TextView rightButton;
	
	protected TextView secondaryButton;
	protected TextView primaryButton;
	
	// Result code to be passed on finish
	private int resultCode = 0;
	
	// Target code from which to finish
	protected int targetCode = 1;
	
	/**
	 * Must be an Activity whenever targetClass is set, because finishWithCode casts it.
	 */
	Context context;
	Class targetClass;

	public CommonDialog(Context _cx) {
		super(_cx, R.style.dialog1);
		context = _cx;
		
		setContentView(R.layout.dialog_alertdialog);

		android.view.WindowManager.LayoutParams p = getWindow().getAttributes();	

		p.y = -50;

		titleView = (TextView) findViewById(R.id.txt1);
		messageView = (TextView) findViewById(R.id.txt2);
		
		editContainer = findViewById(R.id.dialog_view01);
		messageContainer = findViewById(R.id.dialog_view02);
		
		leftButton = (TextView) findViewById(R.id.btn1);
		leftButton.setOnClickListener(new CancelClickListener());
		
		rightButton = (TextView) findViewById(R.id.btnOK);
		rightButton.setOnClickListener(new OkClickListener());
		
		secondaryButton = (TextView) findViewById(R.id.btn3);
		secondaryButton.setOnClickListener(new CancelClickListener());
		
		primaryButton = (TextView) findViewById(R.id.btn4);
		primaryButton.setOnClickListener(new OkClickListener());
		
		inputView = (EditText) findViewById(R.id.editText3);
	}
	
	/**
	 * With the default targetCode of 1, a resCode of 1 makes OK open target and finish the current
	 * activity.
	 */
	public CommonDialog(Context _cx, int resCode, Class target) {
		this(_cx);
		resultCode = resCode;
		targetClass = target;
	}
	
	/**
	 * No target class is set, so OK only dismisses, whatever resCode is.
	 */
	public CommonDialog(Context _cx, int resCode) {
		this(_cx);
		resultCode = resCode;
	}
	
	public void setPrimaryText(String text) {
		primaryButton.setText(text);
	}
	
	public void setPrimaryBackground(Drawable drawable) {
		primaryButton.setBackgroundDrawable(drawable);
	}
	
	public void setSecondaryText(String text) {
		secondaryButton.setText(text);
	}


	/**
	 * Sets the primary button text to str_common_save on every call, so any setPrimaryText call
	 * must come after this one to stay.
	 */
	public void showMessage(String title, String message) {
		titleView.setText(title);

		messageView.setVisibility(View.VISIBLE);
		messageView.setText(message);
		messageView.setGravity(Gravity.CENTER);

		messageContainer.setVisibility(View.VISIBLE);

		secondaryButton.setVisibility(View.VISIBLE);
		primaryButton.setVisibility(View.VISIBLE);
		primaryButton.setText(R.string.str_common_save);
	}
	
	/**
	 * dangerous selects the sl_dialog_red_button background for the primary button; otherwise it
	 * gets sp_grey_button.
	 */
	public void showMessageWithStyle(String title, String message,
			boolean dangerous) {
		
		showMessage(title, message);
		
		if (dangerous) {
			primaryButton.setBackgroundResource(R.drawable.sl_dialog_red_button);
		} else {
			primaryButton.setBackgroundResource(R.drawable.sp_grey_button);
		}
	}
	
	/**
	 * Swaps the primary and secondary pair for the single done view, which takes the same OK path.
	 */
	public void showDoneButton() {
		
		secondaryButton.setVisibility(View.GONE);
		primaryButton.setVisibility(View.GONE);
		
		doneView = (TextView) findViewById(R.id.done);
		doneView.setVisibility(View.VISIBLE);
		doneView.setOnClickListener(new OkClickListener());
	}
	
	public void showDoneWithText(String text) {
		showDoneButton();
		doneView.setText(text);
	}
	
	/**
	 * Input mode uses the left and right pair, not primary and secondary; the right button's text
	 * is reset to str_common_save.
	 */
	public void showInput(String title) {
		
		titleView.setText(title);
		
		inputView.setVisibility(View.VISIBLE);
		editContainer.setVisibility(View.VISIBLE);
		
		leftButton.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(R.string.str_common_save);
	}
	
	/**
	 * The Back key and both cancel buttons end here and only dismiss, without running Dialog's own
	 * cancel handling.
	 */
	@Override
	public void cancel() {
		dismiss();
	}
	
	public void dismissDialog() {
		dismiss();
	}

	/**
	 * Example: resultCode 1 with a target class starts that class and finishes the current
	 * activity; resultCode 0, or no target class, only dismisses.
	 */
	public void finishWithCode(int resCode) {
		dismiss();
		
		if (resCode == targetCode && targetClass != null) {
			Intent intent = new Intent(context, targetClass);
			context.startActivity(intent);
			((Activity) context).finish();
			((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	public EditText getInputView() {
		return inputView;
	}

	public TextView getMessageView() {
		return messageView;
	}
	
	public void setPrimaryButtonText(String str) {
		primaryButton.setText(str);
	}

	/**
	 * The OK path; dialogs that do their own work on OK override it.
	 */
	public void onConfirm() {
		dismissDialog();
		finishWithCode(resultCode);
	}
	
	/**
	 * Shared by rightButton, primaryButton and doneView.
	 */
	private class OkClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			onConfirm();
		}
	}
	
	/**
	 * Shared by leftButton and secondaryButton.
	 */
	private class CancelClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			cancel();
		}
		
	}
}
