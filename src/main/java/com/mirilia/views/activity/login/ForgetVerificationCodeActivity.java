/*
 * Handles the SMS code step of the forgot-password flow on top of SendCodeActivity, by plugging
 * three callbacks into the inherited code screen. A complete code goes through VerifyCodeTask,
 * which sends the phone number, code and any captcha to AccountWebService and keeps the reply in
 * loginResponse. A "1" reply starts LoginAndSyncTask. It builds the address book, writes the
 * user's contact, push timestamps and message configs to per-user databases, then opens either
 * RegisterInfoActivity or MainActivity. A pending reply opens a captcha dialog that reruns the
 * verification, while Resend and Back both return to LoginVerificationCodeActivity.
 */
package com.mirilia.views.activity.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;

import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.constant.CSConstants;
import com.mirilia.model.contacts.RegisterFacebookInfo;
import com.mirilia.model.jsonentity.ContactSyncRecord;
import com.mirilia.provider.AccountDBService;
import com.mirilia.provider.ContactDbService;
import com.mirilia.provider.DBContact;
import com.mirilia.provider.DBMessageConfig;
import com.mirilia.provider.DBServicePushTimesTamp;
import com.mirilia.provider.MessageConfig;
import com.mirilia.provider.MessageConfigDao;
import com.mirilia.provider.ServicePushTimesTampDBService;
import com.mirilia.utils.ContactNameHelper;
import com.mirilia.utils.ModelSwitchUtils;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.MainActivity;
import com.mirilia.views.common.dialog.DynaCodeDialog;
import com.mirilia.views.common.dialog.MessageDialog;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.webservice.AccountWebService;
import com.mirilia.webservice.ContactWebService;
import com.mirilia.webservice.task.AddressBookDoc;

import java.util.List;

public class ForgetVerificationCodeActivity extends SendCodeActivity {

	private static final String TAG = ForgetVerificationCodeActivity.class
			.getSimpleName();
	/**
	 * Set in onCreate only after super.onCreate, then handed to the web service as its account
	 * provider.
	 */
	private AccountDBService accountManager;
	private LoginInitializer loginService;
	/**
	 * Written on the background thread by VerifyCodeTask and read later by the captcha refresh and
	 * by LoginAndSyncTask, so neither of those may run before a verification has returned.
	 */
	private ContactSyncRecord loginResponse;
	// 用户未认证
	private final int msgNoAuthentication = 1;
	private final int msgPending = 2;
	private final int msgSaveInfo = 3;
	private final int msgGetApkInfo = 6;
	private final int requestTypeVerify = 7;
	public final int resultDefault = 0;
	private AddressBookDoc addressBookDoc;
	/**
	 * Holds the text typed into the captcha dialog; VerifyCodeTask sends it in the email field of
	 * the request.
	 */
	private String captchaCode;
	/**
	 * Built by the msgNoAuthentication branch of messageHandler2 and dropped in onDestroy.
	 */
	private MessageDialog errorDialog;
	// 验证验证码
	private class VerifyCodeTask extends
			AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AppUtils.showProgressDialog("",
					getResources().getString(R.string.verifying),
					ForgetVerificationCodeActivity.this);
		}

		@Override
		protected String doInBackground(String... params) {
			// The request reuses AccountData fields: userId carries the phone number, deviceId the
			// typed SMS code and email the captcha text, which stays null until the captcha dialog
			// has been confirmed once.
			AccountWebService.AccountData authData = new AccountWebService.AccountData();
			authData.userId = phoneNumber;
			authData.deviceId = code;
			authData.email = captchaCode;
			// Request type 7 is the same value as requestTypeVerify.
			loginResponse = accountWebService
					.loginWithFacebook(authData, 7,  null,
							new RegisterFacebookInfo(),
							getApplicationContext());
			return loginResponse.getLabel();

		}

		@Override
		protected void onPostExecute(String result) {
			// On success the progress dialog is left open on purpose; LoginAndSyncTask dismisses
			// it once the sync finishes.
			if ("1".equals(result)) {
				new LoginAndSyncTask().execute();
			}else if (result != null
					&& result.equals(AccountWebService.RESULT_PENDING)) {
				// A pending result means the server wants a captcha, so the dialog from initViews
				// is shown before the progress dialog closes.
				initViews();
				AppUtils.dismissDialog();
			} else {
				AppUtils.dismissDialog();
				ToastUtils.showToastAt(ForgetVerificationCodeActivity.this,
						getString(R.string.sms_error),
						Gravity.CENTER, 0,90);

			}
		}

	}
	private void initViews() {
		// The dialog is shown only when the web service holds a captcha bitmap; otherwise a
		// pending result just closes the progress dialog.
		if (accountWebService.getCheckCodeBitmap() != null) {
			// show verification code dialog/
			final DynaCodeDialog dialog = new DynaCodeDialog(this,
					getString(R.string.LogOnManagerloginTitle),
					getString(R.string.ok),
					accountWebService.getCheckCodeBitmap());
			dialog.setOnConfirmListener(new DynaCodeDialog.ConfirmListener() {

				@Override
				public void onConfirm(Context context) {
					captchaCode = dialog.getCode();
					// Confirming reruns the whole verification, now with captchaCode filled in.
					new VerifyCodeTask().execute();
				}

			});
			dialog.setOnImageClickListener(new DynaCodeDialog.ImageClickListener() {
				
				@Override
				public void onImageClick(Context context) {
					// Refreshing the image needs the session id from the last loginResponse.
					dialog.refreshCode(accountWebService, loginResponse.getAuthResult().sessionId);
				}
			});
			dialog.show();

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogHelper.logDebug(TAG, "onCreate()");
		// All three callbacks are registered before super.onCreate is called.
		this.setVerifyCallback(new VerifyCallback() {

			@Override
			public void onCodeInputComplete() {
				// The code is checked only when the inherited retryCount is exactly 1; any other
				// value shows a "no verification code" toast and empties the code view.
				if (retryCount != 1) {
					int bottomToastMargin = (int) getResources().getDimension(
							R.dimen.bottom_toast_h);
					ToastUtils.showToastAt(ForgetVerificationCodeActivity.this,
							getString(R.string.no_verification_code),
							Gravity.BOTTOM, 0, bottomToastMargin);

					codeView.clear();
				} else {
					if (code == null || "".equals(code)) {
						ToastUtils.showToastAt(ForgetVerificationCodeActivity.this,
								getString(R.string.sms_error),
								Gravity.CENTER, 0,90);
					} else {
						new VerifyCodeTask().execute();
					}
				}
			}

		});

		this.setResendCallback(new ResendCallback() {

			@Override
			public void onResendRequested() {
				// Passes the phone number back so the previous screen can send a new code.
				Intent intent = new Intent();
				intent.putExtra("phoneNumber", phoneNumber);
				intent.setClass(ForgetVerificationCodeActivity.this,
						LoginVerificationCodeActivity.class);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}

		});
		this.setCodeProvider(new CodeProvider() {
			// Caches the last checkPhoneNumber result, so getAttemptCount must run before
			// isSuccess or getResultBundle read it.
			private int status;

			@Override
			public int getAttemptCount() {
				status = accountWebService.checkPhoneNumber(phoneNumber);
				return status;
			}

			@Override
			public boolean isSuccess() {
				if (status == 1) {
					return true;
				}
				return false;
			}

			@Override
			public Bundle getResultBundle() {
				Bundle bundle = new Bundle();
				String msg = "";
				// Only status 0 fills the bundle: the "user does not exist" text, the phone number
				// and return=1. For any other status the bundle holds only an empty "msg".
				switch (status) {
				case 0:
					msg = getResources().getString(R.string.user_no_exist);
					bundle.putString("phoneNumber", phoneNumber);
					bundle.putInt("return", 1);
					break;
				}
				bundle.putString("msg", msg);
				return bundle;
			}

		});
		super.onCreate(savedInstanceState);
		accountManager = AccountDBService.getInstance(getApplicationContext());
		accountWebService.setAccountProvider(accountManager);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is handled, when the repeat count is 0, and it takes the same
		// route as Resend.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			intent.putExtra("phoneNumber", phoneNumber);
			intent.setClass(this, LoginVerificationCodeActivity.class);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	private Handler messageHandler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// This branch builds the no-authentication dialog; the other two branches show a
			// progress dialog with their own text.
			case msgNoAuthentication:
				errorDialog = new MessageDialog(
						ForgetVerificationCodeActivity.this,
						ForgetVerificationCodeActivity.this.getResources()
								.getString(R.string.no_authentication_title),
						ForgetVerificationCodeActivity.this.getResources()
								.getString(R.string.no_authentication_text));
				break;

			case msgSaveInfo:
				AppUtils.showProgressDialog("", getString(R.string.saveinfo),
						ForgetVerificationCodeActivity.this);

				break;

			case msgGetApkInfo:
				AppUtils.showProgressDialog("",
						getString(R.string.getapkinfo),
						ForgetVerificationCodeActivity.this);
				break;
			}
		};
	};
	 @Override
	 protected void onDestroy() {
	        errorDialog = null;
	        super.onDestroy();
	    }
	// saveinfo
	private class LoginAndSyncTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
        	loginService= new LoginInitializer(ForgetVerificationCodeActivity.this);
        	// Its Boolean result decides between the saving-and-routing branch and the
        	// no-authentication message.
        	return loginService.initAddressBook(false, true);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
            	
            	ModelSwitchUtils.saveFlag(ForgetVerificationCodeActivity.this,
	    				loginResponse.getToken());
            	addressBookDoc = AppApplication.getInstance(
    					ForgetVerificationCodeActivity.this).getAddressBookDoc();
    			addressBookDoc
    					.setCurrentContact(loginResponse.getContact());
    			addressBookDoc.setReady(true);
    			// The same contact is also put into the global CSConstants.contact.
    			CSConstants.contact = loginResponse.getContact();
    			// Put contact to database
    			ContactDbService contactStorage = ContactDbService
    					.getInstance(addressBookDoc.getCurrentUid(),
    							AppApplication.getInstance(
    									ForgetVerificationCodeActivity.this));

    			// The display name is computed and set before the contact is saved, so the stored
    			// row carries it.
    			addressBookDoc.getCurrentContact().setFinalName(
    					ContactNameHelper.getDisplayName(addressBookDoc
    							.getCurrentContact(), false));
    			contactStorage.saveSelfContact(new DBContact(
    					0, addressBookDoc
    							.getCurrentContact()));

    			addressBookDoc.notifyDataChanged();
    			
    			// Store push timestamp to the database.
    			addressBookDoc.getFriendTimesTamp().setMemberCTime(
    					loginResponse.getTimestamp());
    			ServicePushTimesTampDBService psTimestamp = ServicePushTimesTampDBService
    					.getInstance(addressBookDoc.getCurrentUid(),
    							AppApplication
    									.getInstance(ForgetVerificationCodeActivity.this));
    			psTimestamp.savePushTimes(new DBServicePushTimesTamp(
    					0, addressBookDoc
    							.getFriendTimesTamp()));
    			
				addressBookDoc.setEnabled(true);

    			// Stored configs are replaced only when the reply carries at least one. Each id is
    			// deleted before it is inserted again, so a repeat login leaves one row per id.
    			if(loginResponse.getConfig() != null &&
    	    			loginResponse.getConfig().getConfigs().size() != 0){
    	    		// Replace the stored message configs
    	    		MessageConfigDao messageConfigDao = MessageConfigDao.getInstance(addressBookDoc.getCurrentUid(), AppApplication.getInstance(ForgetVerificationCodeActivity.this));
    	    		List<MessageConfig> mConfig = loginResponse.getConfig().getConfigs();
    	    		for(int i=0;i<mConfig.size();i++){
    	    			messageConfigDao.deleteById(mConfig.get(i).getId().intValue());
    	    			messageConfigDao.insert(new DBMessageConfig(mConfig.get(i).getId(), mConfig.get(i)));
    	    		}
    	    		//Put config time to database
    	    		addressBookDoc.getFriendTimesTamp().setConfigCTime(loginResponse.getConfig().getTimestamp());
    				ServicePushTimesTampDBService configTimestamp = ServicePushTimesTampDBService.getInstance(addressBookDoc.getCurrentUid(), AppApplication.getInstance(ForgetVerificationCodeActivity.this));
    				configTimestamp.savePushTimes(new DBServicePushTimesTamp(0, addressBookDoc.getFriendTimesTamp()));
    	    	} 
    			
    			// Hand the stored config 9 to ContactWebService.parseWeiboInfo
    			MessageConfigDao messageConfigDao = MessageConfigDao.getInstance(addressBookDoc.getCurrentUid(), AppApplication.getInstance(ForgetVerificationCodeActivity.this));
    			// Config 9 is read back from the database, so a copy stored by an earlier login is
    			// used even when this reply had no configs.
    			DBMessageConfig dbWeibo = messageConfigDao.getById(9);
    			if(dbWeibo != null){
    				ContactWebService.parseWeiboInfo(dbWeibo.getConfig().getContent());		
    			}
    			
            	 AppUtils.dismissDialog();
 				// Profile setup is required if the head picture or final name is empty, the birth
 				// date is null, or gender or employment is -1. For example, a contact with
 				// everything set except gender -1 goes to RegisterInfoActivity.
 				boolean needSetInfo = StringUtils
 						.isEmpty(addressBookDoc.getCurrentContact()
 								.getHeadPic())
 						|| StringUtils.isEmpty(addressBookDoc
 								.getCurrentContact().getFinalName())
 						|| null == addressBookDoc.getCurrentContact()
 								.getBirthDate()
 						|| -1 == addressBookDoc.getCurrentContact()
 								.getGender()
 						|| -1 == addressBookDoc.getCurrentContact()
 								.getEmployment();
 				Intent i = null;
 				if (needSetInfo) {
 					i = new Intent(ForgetVerificationCodeActivity.this,
 							RegisterInfoActivity.class);
 				} else {

 					i = new Intent(ForgetVerificationCodeActivity.this,
 							MainActivity.class);
 					// Clears the task so MainActivity becomes the root and the login screens
 					// cannot be reached with Back.
 					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
 							| Intent.FLAG_ACTIVITY_NEW_TASK);

 				}
 				ForgetVerificationCodeActivity.this.startActivity(i);
 				ForgetVerificationCodeActivity.this.finish();
            } else {
            	AppUtils.dismissDialog();
				// A failed sync closes the progress dialog and posts msgNoAuthentication to
				// messageHandler2.
				messageHandler2.sendEmptyMessage(msgNoAuthentication);
			}
        }
    }
}
