/*
 * Lets the user import a contact's work entry from Facebook and returns it to the caller as a
 * FacebookInfo.Work under the "work" extra. The starting value comes from a Serializable "work"
 * intent extra, or else from the current contact's Facebook info. Tapping the Facebook row posts
 * MSG_SHOW_PROGRESS and sends an asynchronous /me Graph request for the work field. Its callback
 * posts MSG_FINISH or MSG_SHOW_ERROR, and the handler then finishes with the work as result or
 * shows an error dialog. The back button and the back key also finish with RESULT_OK and the
 * current work.
 */
package com.mirilia.views.activity.contacts;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.model.contacts.Contact;
import com.mirilia.model.contacts.FacebookInfo;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.common.dialog.MessageDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class FacebookSyncWorkActivity extends MangerActivity {
	
	private static final String TAG = "FacebookSyncWorkActivity";

	private TextView backTextView, infoTextView;
	private LinearLayout fromFacebookLayout;
	/**
	 * Import-failure text when no work existed at start, otherwise update-failure text; shown by
	 * MSG_SHOW_ERROR.
	 */
	private String errorMessage;
	private MessageDialog errorDialog;
	private ProgressDialog progressDialog = null;

	private ArrayList<FacebookInfo.Work> works;
	/**
	 * The value returned in every result; null when neither the intent nor the contact supplied
	 * one and nothing was fetched.
	 */
	private FacebookInfo.Work work;

	private final int MSG_SHOW_PROGRESS = 1;
	private final int MSG_FINISH = 2;
	private final int MSG_SHOW_ERROR = 3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.facebook_sync_work);
		
		Contact mContact = AppApplication.getInstance(this).getAddressBookDoc().getCurrentContact();
		Bundle bundle = getIntent().getExtras();
		// The intent extra takes precedence; the contact is read only when the extra is missing.
		if(bundle != null && bundle.getSerializable("work") != null){
			work = (FacebookInfo.Work) bundle.getSerializable("work");
		}else if(mContact != null && mContact.getFacebookInfo() != null){
			work = mContact.getFacebookInfo().getWork();
		}
		
		backTextView = (TextView) findViewById(R.id.back_textview);
		backTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Returns RESULT_OK even when work is null.
				setResult(Activity.RESULT_OK,new Intent().putExtra("work", work));
				
				finish();
			}
		});
		
		infoTextView = (TextView) findViewById(R.id.info_textview);
		
		// Null work selects the "import" label and message; any value selects the "update" ones.
		if(work == null){
			infoTextView.setText(getResources().getString(R.string.importfromfacebook));
			errorMessage = getResources().getString(R.string.facebook_import_fail); 
		}else{
			infoTextView.setText(getResources().getString(R.string.updatefromfacebook));
			errorMessage = getResources().getString(R.string.facebook_update_fail); 
		}
		
		fromFacebookLayout = (LinearLayout) findViewById(R.id.fromfacebook_lay);
		fromFacebookLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(MSG_SHOW_PROGRESS);
				fetchFromFacebook();
			}
		});
	}

	private void handleWorkResponse(JSONObject jsonObject) {
		// Work is replaced only when the response has a "work" key and parsing yields a non-null
		// value; otherwise the earlier value is kept.
		if (jsonObject != null && jsonObject.has("work")) {
			FacebookInfo.Work parsed = FacebookInfo.parseFacebookWork(jsonObject);
			if (parsed != null) {
				// The parsed entry is marked with setHide(1) before it is stored.
				parsed.setHide(1);
				work = parsed;
			}
		}
	}

	private void fetchFromFacebook(){
		
		// Joined into the fields parameter as fields=work.
		List<String> FACEBOOK_INFO_PERMISSIONS_KEY = Arrays.asList("work");
		
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		GraphRequest request = GraphRequest.newMeRequest(
				accessToken, new GraphRequest.GraphJSONObjectCallback(){
					@Override
					public void onCompleted(JSONObject jsonObject, GraphResponse graphResponse){
						LogHelper.logDebug(TAG, "GraphRequest.newMeRequest response.onCompleted() "+jsonObject+"resp:"+graphResponse);
						// A null response without an error is treated as success.
						if (graphResponse != null && graphResponse.getError() != null) {
							handler.sendEmptyMessage(MSG_SHOW_ERROR);
							return;
						}
						handler.sendEmptyMessage(MSG_FINISH);
						
						handleWorkResponse(jsonObject);
					}
				});
		
		Bundle parameters = new Bundle();
		parameters.putString("fields", TextUtils.join(",", FACEBOOK_INFO_PERMISSIONS_KEY));
		request.setParameters(parameters);
		request.executeAsync();
	}

	protected Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_PROGRESS:
				progressDialog = ProgressDialog.show(FacebookSyncWorkActivity.this, "", FacebookSyncWorkActivity.this.getResources().getString(R.string.crop__wait), true, false);
				progressDialog.setCancelable(true);
				progressDialog.show();
				break;

			case MSG_FINISH:
				if (works != null && works.size() != 0) {
					work = works.get(0);
				}
				// Switches the label to the update wording whenever a work value exists.
				if (work != null) {
					infoTextView.setText(getResources().getString(R.string.updatefromfacebook));
				}
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				progressDialog = null;
				// The result carries work, which may be null when nothing was found.
				setResult(Activity.RESULT_OK,new Intent().putExtra("work", work));
				
				finish();
				break;

			case MSG_SHOW_ERROR:
				if (progressDialog != null) {
					// progressDialog is nulled after dismissal so that a later message does not
					// dismiss it twice.
					progressDialog.dismiss();
				}
				progressDialog = null;
				// Avoids showing a dialog on an activity that is already finishing.
				if (!FacebookSyncWorkActivity.this.isFinishing()) {
					MessageDialog alertDialog = new MessageDialog(FacebookSyncWorkActivity.this, "", errorMessage);
					alertDialog.show();
				}
				break;
			}

			super.handleMessage(msg);
		}

	};
	
	@Override
	public void onBackPressed() {
		// Sets the result before finishing so that the caller receives the current work.
		setResult(Activity.RESULT_OK,new Intent().putExtra("work", work));
		
		finish();
		
		super.onBackPressed();
	}
}
