/*
 * Confirmation dialog with a title and OK and cancel text buttons. The constructor builds and
 * shows a separate inner AlertDialog; this outer instance acts only as a handle to it. The inner
 * window gets a width from the pass_alert_dialog_w dimension and the simpletextdialog layout.
 * setOkButton and setCancelButton set each button's text and click handler, and dismiss closes the
 * inner dialog.
 */
package com.mirilia.views.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.webservice.task.AddressBookDoc;

public class ProgressDialog2 extends AlertDialog {

	private String title;
	private Context context;
	private TextView titleView, cancelView, okView;
	
	private AlertDialog innerDialog;
	private AddressBookDoc addressBookDoc;

	public ProgressDialog2(Context context, String title) {
		super(context);

		this.context = context;
		this.title = title;

		addressBookDoc = AppApplication.getInstance(getContext()).getAddressBookDoc();

		innerDialog = new AlertDialog.Builder(context).create();
		// show() runs first so the AlertDialog has finished its own setup before its window
		// content is replaced below.
		innerDialog.show();
		Window dv = innerDialog.getWindow();
		// Clearing FLAG_ALT_FOCUSABLE_IM lets views in this window work with the soft keyboard.
		innerDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		WindowManager.LayoutParams lp = innerDialog.getWindow().getAttributes();
		lp.width = (int) context.getResources().getDimension(R.dimen.pass_alert_dialog_w);
		
		innerDialog.getWindow().setAttributes(lp);
		dv.setContentView(R.layout.simpletextdialog);

		titleView = ((TextView) dv.findViewById(R.id.title_textview));
		cancelView = ((TextView) dv.findViewById(R.id.cancel_btn));
		okView = ((TextView) dv.findViewById(R.id.ok_btn));

		titleView.setText(title);
	}
	
	public void setOkButton(String title, View.OnClickListener okListener) {
		okView.setText(title);
		okView.setOnClickListener(okListener);
	}
	
	/**
	 * Neither button closes the dialog by itself, so the listener must call dismiss.
	 */
	public void setCancelButton(String title, View.OnClickListener okListener) {
		cancelView.setText(title);
		cancelView.setOnClickListener(okListener);
	}
	
	/**
	 * Closes the inner dialog, which is the one on screen.
	 */
	@Override
	public void dismiss() {
		innerDialog.dismiss();
	}
}
