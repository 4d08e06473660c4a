/*
 * Shows a contact's Facebook likes as a list of names and returns that list to the caller under
 * the "infoLikes" extra. The list can be replaced from the Graph API or edited in
 * InterestsActivity. It is taken first from the launching intent, otherwise from the address
 * book's current contact. Tapping the Facebook row posts MSG_SHOW_PROGRESS and starts an
 * asynchronous /me request for the likes field. The callback posts MSG_FINISH or MSG_SHOW_ERROR,
 * and the handler either finishes with the list as result or shows an error dialog. The likes
 * field is shared by every path, and renderLikes redraws from it.
 */
package com.mirilia.views.activity.contacts;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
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

public class FacebookSyncInterestActivity extends MangerActivity {

	private static final String TAG = "FacebookSyncInterestActivity";
	
	private TextView backTextView, editTextView, infoTextView;
	private LinearLayout interestLayout, fromFacebookLayout;
	/**
	 * Chosen in onCreate from the starting list: the import-failure text when it is null or empty,
	 * otherwise the update-failure text. Shown by MSG_SHOW_ERROR.
	 */
	private String errorMessage;

	/**
	 * onActivityResult only accepts results that carry this request code.
	 */
	public static final int INTERESTS_REQUEST_CODE = 100;
	private ProgressDialog progressDialog = null;
	
	/**
	 * Raw list whose elements renderLikes casts to FacebookInfo.Like. It stays null when neither
	 * the intent nor the contact supplies one.
	 */
	private ArrayList likes;
	private FacebookInfo.Like currentLike;

	/**
	 * These codes are posted from the click listener and the Graph callback, so dialogs and
	 * finishing happen inside handleMessage.
	 */
	private final int MSG_SHOW_PROGRESS = 1;
	private final int MSG_FINISH = 2;
	private final int MSG_SHOW_ERROR = 3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.facebook_sync_interest);
		
		Contact mContact = AppApplication.getInstance(this).getAddressBookDoc().getCurrentContact();
		Bundle bundle = getIntent().getExtras();
		// An "infoLikes" extra takes precedence; the contact's stored likes are read only when
		// that extra is absent.
		if(bundle != null && (ArrayList) bundle.getParcelableArrayList("infoLikes") != null){
			likes = bundle.getParcelableArrayList("infoLikes");
		}else if(mContact != null && mContact.getFacebookInfo() != null){
			likes = (ArrayList) mContact.getFacebookInfo().getLikeList();
		}
		
		backTextView = (TextView) findViewById(R.id.back_textview);
		backTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Returns RESULT_OK with the current list even when it is unchanged or null.
				setResult(Activity.RESULT_OK,new Intent().putParcelableArrayListExtra("infoLikes", likes));
				
				finish();
			}
		});
		
		editTextView = (TextView) findViewById(R.id.edit_textview);
		editTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FacebookSyncInterestActivity.this, InterestsActivity.class);
				intent.putParcelableArrayListExtra("infoLikes", likes);
				// The edited list comes back through onActivityResult with this request code.
				startActivityForResult(intent, INTERESTS_REQUEST_CODE);
			}
		});
		
		infoTextView = (TextView) findViewById(R.id.info_textview);
		
		interestLayout = (LinearLayout) findViewById(R.id.interest_lay);
		interestLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		
		// Null and a zero-element list are treated alike: both select the "import" wording, while
		// one or more likes selects "update".
		if(likes == null || likes.size() == 0){
			infoTextView.setText(getResources().getString(R.string.importfromfacebook));
			errorMessage = getResources().getString(R.string.facebook_import_fail); 
		}else{
			infoTextView.setText(getResources().getString(R.string.updatefromfacebook));
			errorMessage = getResources().getString(R.string.facebook_update_fail); 
		}
		
		renderLikes();
		
		fromFacebookLayout = (LinearLayout) findViewById(R.id.fromfacebook_lay);
		fromFacebookLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(MSG_SHOW_PROGRESS);
				fetchFromFacebook();
			}
		});
	}

	/**
	 * Replaces likes only when the response has a "likes" key; otherwise the previous list is
	 * kept.
	 */
	private void handleLikesResponse(JSONObject jsonObject) {
		if (jsonObject != null && jsonObject.has("likes")) {
			likes = FacebookInfo.parseFacebookLikes(jsonObject);
		}
	}

	private void fetchFromFacebook(){
		
		// The single entry is joined into the fields parameter, giving fields=likes.
		List<String> FACEBOOK_INFO_PERMISSIONS_KEY = Arrays.asList("likes");
		
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		GraphRequest request = GraphRequest.newMeRequest(
				accessToken, new GraphRequest.GraphJSONObjectCallback(){
					@Override
					public void onCompleted(JSONObject jsonObject, GraphResponse graphResponse){
						LogHelper.logDebug(TAG, "GraphRequest.newMeRequest response.onCompleted() "+jsonObject+"resp:"+graphResponse);
						// Only a response that reports an error takes this branch; a null response
						// goes down the success path.
						if (graphResponse != null && graphResponse.getError() != null) {
							handler.sendEmptyMessage(MSG_SHOW_ERROR);
							return;
						}
						handler.sendEmptyMessage(MSG_FINISH);
						
						handleLikesResponse(jsonObject);
					}
				});
		
		Bundle parameters = new Bundle();
		parameters.putString("fields", TextUtils.join(",", FACEBOOK_INFO_PERMISSIONS_KEY));
		request.setParameters(parameters);
		request.executeAsync();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// resultCode is not checked. If the returned extras lack "infoLikes",
		// getParcelableArrayList yields null, and the list and view become empty.
		if (requestCode == INTERESTS_REQUEST_CODE && intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				likes = bundle.getParcelableArrayList("infoLikes");
				renderLikes();
			}
		}
		
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	private void renderLikes(){
		// Clears earlier rows so that repeated calls do not duplicate entries.
		interestLayout.removeAllViews();

		LayoutInflater inflater = LayoutInflater.from(this);

		if (likes != null) {
			for (int i = 0; i < likes.size(); i++) {
				// Inflates one row per like and shows only its name.
				LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.facebook_sync_interest_item, null);
				final TextView itemTextView = (TextView) layout.findViewById(R.id.item_textview);
				final FacebookInfo.Like mLike = (FacebookInfo.Like)likes.get(i);
				itemTextView.setText(mLike.getName());
				interestLayout.addView(layout);
			}
		}
	}
	
	protected Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_PROGRESS:
				progressDialog = ProgressDialog.show(FacebookSyncInterestActivity.this, "", FacebookSyncInterestActivity.this.getResources().getString(R.string.crop__wait), true, false);
				// The dialog is created non-cancelable and then made cancelable, so the back key
				// can dismiss it while the request runs.
				progressDialog.setCancelable(true);
				progressDialog.show();
				break;

			case MSG_FINISH:
				renderLikes();
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				progressDialog = null;
				setResult(Activity.RESULT_OK,new Intent().putParcelableArrayListExtra("infoLikes", likes));
				
				finish();
				break;

			case MSG_SHOW_ERROR:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				progressDialog = null;
				// Skips showing the dialog when the activity is already finishing.
				if (!FacebookSyncInterestActivity.this.isFinishing()) {
					MessageDialog alertDialog = new MessageDialog(FacebookSyncInterestActivity.this, "", errorMessage);
					alertDialog.show();
				}
				break;
			}

			super.handleMessage(msg);
		}

	};
	
	@Override
	public void onBackPressed() {
		// The result is set before finishing, so the caller receives the current list.
		setResult(Activity.RESULT_OK,new Intent().putParcelableArrayListExtra("infoLikes", likes));
		
		finish();
		
		super.onBackPressed();
	}

}
