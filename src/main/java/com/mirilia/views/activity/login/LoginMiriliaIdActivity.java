/*
 * Runs a login screen where the user types a numeric ID and password and is sent on to the main
 * screen on success. A login tap goes through loginHandler, which either shows a check-code dialog
 * (when a check-code bitmap is still pending) or starts LoginTask. LoginTask fills the shared
 * accountData, calls the web login in the background, keeps the reply in syncRecord and acts on
 * its label. A label of "1" starts PostLoginTask, which sets up the address book, stores the
 * user's contact, push timestamps and message configs, and then posts CODE_SUCCESS to
 * resultHandler to open MainActivity. A timer started in onCreate trims stored comments on a fixed
 * period until onDestroy cancels it.
 */
package com.mirilia.views.activity.login;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.method.NumberKeyListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.constant.CSConstants;
import com.mirilia.debug.DebugActivity;
import com.mirilia.model.Account;
import com.mirilia.model.contacts.RegisterFacebookInfo;
import com.mirilia.model.jsonentity.ContactSyncRecord;
import com.mirilia.provider.AccountDBService;
import com.mirilia.provider.CommentDbService;
import com.mirilia.provider.ContactDbService;
import com.mirilia.provider.DBContact;
import com.mirilia.provider.DBMessageConfig;
import com.mirilia.provider.DBServicePushTimesTamp;
import com.mirilia.provider.MessageConfig;
import com.mirilia.provider.MessageConfigDao;
import com.mirilia.provider.ServicePushTimesTampDBService;
import com.mirilia.service.UpgradeService;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.ContactNameHelper;
import com.mirilia.utils.ModelSwitchUtils;
import com.mirilia.utils.ViewFocus;
import com.mirilia.utils.config.ConfigFlags;
import com.mirilia.utils.crypto.PasswordEncoder;
import com.mirilia.utils.device.DeviceUtils;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.MainActivity;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.common.dialog.DynaCodeDialog;
import com.mirilia.views.common.dialog.LoginSettingMenuDialog;
import com.mirilia.views.common.dialog.MessageDialog;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.webservice.AccountWebService;
import com.mirilia.webservice.ContactWebService;
import com.mirilia.webservice.task.AddressBookDoc;
import com.mirilia.webservice.task.LoginUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LoginMiriliaIdActivity extends MangerActivity {
	private static final String TAG = LoginMiriliaIdActivity.class
            .getSimpleName();
	/**
	 * Message codes: CODE_SHOW_DYNA_CODE and CODE_START_LOGIN are posted to loginHandler, the rest
	 * to resultHandler; CODE_SUCCESS and DEFAULT_CODE share the value 0.
	 */
	private final int CODE_SUCCESS = 0; 
	private final int CODE_NO_AUTH = 1;
	private final int CODE_SAVE_INFO = 3;
	private final int CODE_GET_APK_INFO = 6;
	private final int CODE_SHOW_DYNA_CODE = 20;
	private final int CODE_START_LOGIN = 10;
	public final int DEFAULT_CODE = 0;
	/**
	 * Check code typed into the check-code dialog; doLogin sends it once and then resets it to "",
	 * so it only applies to the next attempt.
	 */
	private String dynaCode = "";
	private LoginInitializer loginInitializer = null;
	private      LoginUtil           loginUtil;
	private EditText miriliaIdEdit;
	private EditText passwordEdit;
	private TextView forgetPwdText;
	private LoginSettingMenuDialog loginMenuDialog;
	private AccountWebService accountWebService;
	private AccountDBService accountDbService;
	/**
	 * One instance reused by every login attempt; doLogin overwrites its userId, password,
	 * userName and email on the background thread each time.
	 */
	private AccountWebService.AccountData accountData = new AccountWebService.AccountData();
	/**
	 * Replaced by each doLogin call; PostLoginTask reads its token, contact, timestamp and config,
	 * and the check-code dialog reads its session id.
	 */
	private ContactSyncRecord syncRecord;
	private AddressBookDoc addressBookDoc;
	private MessageDialog messageDialog;
	private Timer deleteCommentTimer;
	/**
	 * Whole seconds since the epoch, taken when the activity object is constructed.
	 */
	public int startTime = (int) (System.currentTimeMillis() / 1000);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_mirilia_id);
		this.loginInitializer = new LoginInitializer(this);
		initViews();
		this.accountWebService = new AccountWebService();
		this.accountDbService = AccountDBService.getInstance(getApplicationContext());
		// Hands the account database service to the web service before any LoginTask can use it.
		this.accountWebService.setAccountProvider(this.accountDbService);
		loginUtil = new LoginUtil(this);
		// The timer runs until onDestroy cancels it, so it lives as long as this activity.
		deleteCommentTimer = startDeleteCommentTimer();
		AppUtils.toggleSoundSwitch(this);
		// The debug tip is shown only when the marker flag is set; any exception from the metadata
		// lookup is printed and the screen still opens.
		if(ConfigFlags.getMarkerFileExists()) {
			try {
				findViewById(R.id.phonenumber_login_debug_tip_lyt).setVisibility(View.VISIBLE);
				TextView mOp2Text = (TextView) findViewById(R.id.phonenum_login_debug_txt);
				ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(
						getPackageName(), PackageManager.GET_META_DATA);
				if (applicationInfo != null) {
					if (applicationInfo.metaData != null) {
						mOp2Text.setText("inner ver:" + applicationInfo.metaData.getString("INNER_VER"));
					}
				}
				mOp2Text.setOnClickListener(new OnClickListener() {
					@Override public void onClick(View view) {
						DebugActivity.start2(LoginMiriliaIdActivity.this);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs trimComments immediately (delay 0) and then every DELETE_COMMENT_PERIOD_TIME
	 * milliseconds on the Timer's own thread; a run with no saved account does nothing.
	 */
	Timer startDeleteCommentTimer() {
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				LogHelper.logDebug("setDeleteCommentTimer", "setDeleteCommentTimer");
				Account account = AppUtils.loadAccount(LoginMiriliaIdActivity.this);
				if (account != null) {
					CommentDbService commentDbSrv = CommentDbService.getInstance(account.getAccountId(), LoginMiriliaIdActivity.this);
					commentDbSrv.trimComments();
				}
			}
		}, 0, CSConstants.DELETE_COMMENT_PERIOD_TIME);
		return timer;
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
    public void onPause() {
        super.onPause();
        // Closes the soft keyboard so it does not stay open over whatever screen comes next.
        hideKeyboard();
    }
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) LoginMiriliaIdActivity.this
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		// Uses the ID field's window token, so this only works after initViews has assigned
		// miriliaIdEdit.
		imm.hideSoftInputFromWindow(miriliaIdEdit.getWindowToken(), 0);
	}
	@Override
	public void onDestroy() {
		this.messageDialog = null;
		if (deleteCommentTimer != null) {
			// Cancelling stops future trim runs; the field is then nulled so the cancel is not
			// repeated.
			deleteCommentTimer.cancel();
			deleteCommentTimer = null;
		}
		super.onDestroy();
	}
	
	private void initViews(){
			TextView back = (TextView) this.findViewById(R.id.logon_cancle_textview);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.hold, R.anim.push_bottom_out);
			}
		});
		miriliaIdEdit = (EditText) findViewById(R.id.usr);
		// Only the ten digits are accepted from the keyboard, and TYPE_CLASS_PHONE asks the input
		// method for a phone-style keypad.
		miriliaIdEdit.setKeyListener(new NumberKeyListener() {
            @Override
            protected char[] getAcceptedChars() {
                return new char[]{'1','2','3','4','5','6','7','8','9','0'};
            }

            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_PHONE;
            }
        });
		passwordEdit = (EditText) findViewById(R.id.pwd);
		
		Button login = (Button) findViewById(R.id.login);
		login.setOnClickListener(this.loginClickListener);
		forgetPwdText = (TextView) findViewById(R.id.ForgetPwd);
		forgetPwdText.setOnTouchListener(new ForgetPwdTouchListener());
		ViewFocus.focusView(miriliaIdEdit);
		// Runs last because it writes into miriliaIdEdit, which must already be looked up.
		restoreMiriliaId();
	}
	
	/**
	 * Reads the saved ID from the private "mirilia" preferences with "" as default; a non-empty
	 * value such as "12345" gets focus with the caret at position 5, the end of the text.
	 */
	private void restoreMiriliaId(){
		SharedPreferences prefs = getSharedPreferences(
				"mirilia", Context.MODE_PRIVATE);
		String userNo = prefs.getString("miriliaId", "");
		miriliaIdEdit.setText(userNo);
		if (!StringUtils.isEmpty(userNo)) {
			int length = userNo.length();
			miriliaIdEdit.requestFocus();
			miriliaIdEdit.setSelection(length);
		}
	}
	
	/**
	 * Checks at most 30 running services by exact class name; it returns false when UpgradeService
	 * is not among the ones returned.
	 */
	public boolean isUpgradeServiceRunning() {
		final ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		final List<ActivityManager.RunningServiceInfo> svcList = am.getRunningServices(30);
		Iterator<ActivityManager.RunningServiceInfo> it = svcList.iterator();
		while (it.hasNext()) {
			final ActivityManager.RunningServiceInfo serviceInfo = it.next();
			final ComponentName serviceName = serviceInfo.service;
			if (serviceName.getClassName().equals(UpgradeService.class.getName())) {
				return true;
			}
		}
		return false;
	}
	
	private OnClickListener loginClickListener = new OnClickListener() {
		public void onClick(View v) {
			// Both fields are cleared of the keyboard before any dialog or progress indicator
			// appears.
			hideSoftInput(miriliaIdEdit);
			hideSoftInput(passwordEdit);
			if (loginUtil.isInputFilled(miriliaIdEdit, passwordEdit)) {
				// A non-null static check-code bitmap means an earlier attempt asked for a check
				// code, so the dialog is shown instead of logging in directly.
				if(AccountWebService.checkCodeBitmap != null){
					loginHandler.sendEmptyMessage(CODE_SHOW_DYNA_CODE);
				} else {
					loginHandler.sendEmptyMessage(CODE_START_LOGIN);
				}
			} else {
				// Shown when loginUtil reports the ID or password field as not filled; no login is
				// attempted.
				messageDialog = new MessageDialog(LoginMiriliaIdActivity.this, getString(R.string.prompt_oops),
						getString(R.string.LogOnManagerCheckInput));
			}
		}
	};
	
	/**
	 * Receives the outcome that PostLoginTask posts from the UI thread, plus the progress codes
	 * for saving info and fetching package info.
	 */
	private Handler resultHandler = new Handler() {
		Intent intent = null;
		@Override public void handleMessage(Message msg) {
			LogHelper.logDebug(TAG, "msg.what = " + msg.what);
			super.handleMessage(msg);
			switch (msg.what) {
			case CODE_SUCCESS:
				// Recycles and clears the shared check-code bitmap so the next login tap does not
				// ask for a check code again.
				if (AccountWebService.checkCodeBitmap != null) {
					AccountWebService.checkCodeBitmap.recycle();
					AccountWebService.checkCodeBitmap = null;
				}
				if (StringUtils.isEmpty(addressBookDoc.getCurrentContact().getHeadPic())
						|| StringUtils.isEmpty(addressBookDoc.getCurrentContact().getFinalName())
						|| (addressBookDoc.getCurrentContact().getBirthDate() == null)
						|| (-1 == addressBookDoc.getCurrentContact().getGender())
						|| (-1 != addressBookDoc.getCurrentContact().getEmployment())) {
					// no action is taken here
				} // end of if
				intent = new Intent(LoginMiriliaIdActivity.this, MainActivity.class);
				// NEW_TASK with CLEAR_TASK empties the task's back stack, so Back in MainActivity
				// does not return to this login screen.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case CODE_NO_AUTH:
				messageDialog = new MessageDialog(LoginMiriliaIdActivity.this, 
						getString(R.string.no_authentication_title),
						getString(R.string.no_authentication_text));
				break;
			case CODE_SAVE_INFO:
				AppUtils.showProgressDialog("", getString(R.string.saveinfo), LoginMiriliaIdActivity.this);
				break;
			case CODE_GET_APK_INFO:
				AppUtils.showProgressDialog("", getString(R.string.getapkinfo), LoginMiriliaIdActivity.this);
				break;
			}
			
		}
	};

	/**
	 * Second stage, started only after the server label was "1"; it initializes the address book
	 * off the UI thread and then stores the logged-in user's data.
	 */
	private class PostLoginTask extends AsyncTask<String, String, Boolean> {
		
		
		@Override
		protected Boolean doInBackground(String... params) {
		    return doPostLogin(params);
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			handlePostLogin(result);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		protected Boolean doPostLogin(String... params) {
			// A false result from initAddressBook leads to CODE_NO_AUTH instead of entering the
			// app.
			boolean result = loginInitializer.initAddressBook(true, true);
			return result;
	    }
		
		protected void handlePostLogin(Boolean result) {
			// Dismisses the progress dialog that LoginTask showed and left open for this stage.
			AppUtils.dismissDialog();
	        if(result) {
	            // Relies on syncRecord from the LoginTask that just finished; the address book is
	            // filled in only after initAddressBook succeeded.
	            ModelSwitchUtils.saveFlag(LoginMiriliaIdActivity.this, syncRecord.getToken());
	            addressBookDoc = AppApplication.getInstance(LoginMiriliaIdActivity.this).getAddressBookDoc();
	            addressBookDoc.setCurrentContact(syncRecord.getContact());
	            addressBookDoc.setReady(true);
	            CSConstants.contact = syncRecord.getContact();
	            ContactDbService contactDbservice = ContactDbService.getInstance(addressBookDoc.getCurrentUid(), AppApplication.getInstance(LoginMiriliaIdActivity.this));
				// The display name is worked out and set before the contact is saved, so the
				// stored copy carries it.
				addressBookDoc.getCurrentContact().setFinalName(ContactNameHelper.getDisplayName(addressBookDoc.getCurrentContact(), false));
	            contactDbservice.saveSelfContact(new DBContact(0, addressBookDoc.getCurrentContact()));
	            addressBookDoc.notifyDataChanged();
	            // The member timestamp from the reply is set first and then the push times are
	            // saved together.
	            addressBookDoc.getFriendTimesTamp().setMemberCTime(syncRecord.getTimestamp());
	            ServicePushTimesTampDBService servicePushDbService = ServicePushTimesTampDBService.getInstance(addressBookDoc.getCurrentUid(), AppApplication.getInstance(LoginMiriliaIdActivity.this));
	            servicePushDbService.savePushTimes(new DBServicePushTimesTamp(0, addressBookDoc.getFriendTimesTamp()));
	            addressBookDoc.setEnabled(true);
	            // Configs are processed only when the reply has a non-empty list; each one is
	            // deleted by id and then inserted, so a config with an existing id replaces the
	            // old row rather than adding a second one.
	            if ((syncRecord.getConfig() != null) && (syncRecord.getConfig().getConfigs().size() != 0)) {
	            	MessageConfigDao messageConfigDao = MessageConfigDao.getInstance(addressBookDoc.getCurrentUid(), AppApplication.getInstance(LoginMiriliaIdActivity.this));
		           	List<MessageConfig> tempList = syncRecord.getConfig().getConfigs();
		           	for (int i = 0; i < tempList.size(); i++) {
		           				MessageConfig msgConfig = tempList.get(i);
		           				messageConfigDao.deleteById(msgConfig.getId().intValue());
		           			messageConfigDao.insert(new DBMessageConfig(msgConfig.getId(), msgConfig));
		           	}
			    	// The push times are saved again so the stored copy also holds the config
			    	// timestamp.
			    	addressBookDoc.getFriendTimesTamp().setConfigCTime(syncRecord.getConfig().getTimestamp());
			    	ServicePushTimesTampDBService servicePushDbServiceTemp = ServicePushTimesTampDBService.getInstance(addressBookDoc.getCurrentUid(), AppApplication.getInstance(LoginMiriliaIdActivity.this));
			    	servicePushDbServiceTemp.savePushTimes(new DBServicePushTimesTamp(0, addressBookDoc.getFriendTimesTamp()));
			    	// Looks up the stored config with id 9 and, when it exists, passes its content
			    	// to ContactWebService.parseWeiboInfo.
			    	DBMessageConfig weiboInfo = MessageConfigDao.getInstance(addressBookDoc.getCurrentUid(),
			    			AppApplication.getInstance(LoginMiriliaIdActivity.this)).getById(9);
			    	if (weiboInfo != null) {
			            ContactWebService.parseWeiboInfo(weiboInfo.getConfig().getContent());
			    	}
	           }
	            resultHandler.sendEmptyMessage(CODE_SUCCESS);
	        } else {
	        	// Posted when initAddressBook failed; resultHandler shows the no-authentication
	        	// dialog.
	        	resultHandler.sendEmptyMessage(CODE_NO_AUTH);
	        }
	    }
		
	}
	
	
	/**
	 * First stage: sends the credentials in the background and returns the server label to the UI
	 * thread.
	 */
	private class LoginTask extends AsyncTask<String, String, String> {
		
		private String password;
		private String miriliaId;
		
		public LoginTask(String miriliaId, String password) {
			this.password = password;
			this.miriliaId = miriliaId;
		}
		
		@Override
		protected String doInBackground(String... params) {
		    return doLogin(params);
		}
		
		@Override
		protected void onPostExecute(String result) {
			handleLoginResult(result);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog stays up for a "1" result, which hands off to PostLoginTask;
			// every other branch of handleLoginResult dismisses it.
			AppUtils.showProgressDialog("",
					getResources().getString(R.string.str_common_loading),
					LoginMiriliaIdActivity.this);
		}
		
		protected String doLogin(String... params) {
	    	accountData.userId = miriliaId;
	    	// The password is encoded before it is placed in accountData; the plain text is not
	    	// sent.
	    	accountData.password = PasswordEncoder.encode(password);
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			// The device id stays "" when no telephony service is available; otherwise the Android
			// ID is used and sent as userName.
			String deviceId = "";
			if (telephonyManager != null) {
				deviceId = DeviceUtils.getAndroidId(LoginMiriliaIdActivity.this);
			}
			accountData.userName = deviceId;
	    	// A pending check code goes out in the email field and is consumed here; without one
	    	// the field is set to "" so an old value is not resent.
	    	if(!"".equals(dynaCode)){
	    		accountData.email = dynaCode;
	    		dynaCode = "";
	    	} else {
	    		accountData.email = "";
 	    	}
	    	syncRecord = accountWebService.loginWithFacebook(accountData, 
	                7, null, new RegisterFacebookInfo(), getApplicationContext());
	    	// The label returned here decides the next step in handleLoginResult.
	    	return syncRecord.getLabel();
	    }
		
		/**
		 * Maps the label: "1" starts PostLoginTask, "0" reports an unknown user, RESULT_PENDING
		 * asks for a check code, the two socket labels give a timeout toast or a network check,
		 * and anything else, null included, shows a generic failure dialog.
		 */
		protected void handleLoginResult(String result) {
			if ((result != null) && result.equals("1")){
    			new PostLoginTask().execute();
				return;
			} else if ((result != null) && result.equals("0")) {
    			AppUtils.dismissDialog();
    			messageDialog = new MessageDialog(LoginMiriliaIdActivity.this, getString(R.string.LogOnManager_login_failed),
	    				getString(R.string.LogOnManagerNoUser));
				return;
			} else if ((result != null) && result.equals(AccountWebService.RESULT_PENDING)) {
    			AppUtils.dismissDialog();
                showCheckCodeDialog();
				return;
			} else if (result != null && "socketTimeOutError".equals(result)) {
				AppUtils.dismissDialog();
				// The toast is placed above the bottom edge by the bottom_toast_h dimension,
				// truncated to whole pixels by the cast.
				int bottomHeight = (int) LoginMiriliaIdActivity.this
						.getResources().getDimension(R.dimen.bottom_toast_h);
				ToastUtils.showToastAt(LoginMiriliaIdActivity.this, getString(R.string.connection_time_out),
						Gravity.BOTTOM, 0, bottomHeight);
			} else if (result != null && result.equals("socketError")) {
				AppUtils.dismissDialog();
				NetworkUtils.checkNetworkOrToast(LoginMiriliaIdActivity.this);
			} else {
			    AppUtils.dismissDialog();
	            messageDialog = new MessageDialog(LoginMiriliaIdActivity.this, getString(R.string.LogOnManagerlogin),
	    				getString(R.string.LogOnManagerLoginFail));
			}
	    }
	}

	/**
	 * Runs on the UI thread, so LoginTask is created and started from there.
	 */
	private Handler loginHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CODE_SHOW_DYNA_CODE:
				showCheckCodeDialog();
				break;

			case CODE_START_LOGIN:
				// The ID is trimmed but the password is passed as typed, so spaces in a password
				// are kept.
				new LoginTask(miriliaIdEdit.getText().toString().trim(),
						passwordEdit.getText().toString()).execute();
				break;
			}
		}
	};
	
	/**
	 * Nothing is shown when the web service holds no check-code bitmap.
	 */
	private void showCheckCodeDialog() {
		if(accountWebService.getCheckCodeBitmap() != null) {
			final DynaCodeDialog dynaCodeDialog = new DynaCodeDialog(this, getString(R.string.LogOnManagerloginTitle),
                    getString(R.string.ok), accountWebService.getCheckCodeBitmap());
			dynaCodeDialog.setOnConfirmListener(new DynaCodeDialog.ConfirmListener() {
				@Override
				public void onConfirm(Context context) {
					// The entered code is stored first so that the LoginTask started next sends
					// it.
					dynaCode = dynaCodeDialog.getCode();
					LogHelper.logDebug(TAG, "getdyn:" + dynaCode);
					new LoginTask(miriliaIdEdit.getText().toString().trim(),
                        passwordEdit.getText().toString()).execute();
				}
			});
			dynaCodeDialog.setOnImageClickListener(new DynaCodeDialog.ImageClickListener() {
				@Override
				public void onImageClick(Context context) {
					// A refresh needs the session id from the last reply, so it is skipped before
					// any login attempt; the dialog then shows the shared bitmap if one is
					// present.
					if(syncRecord != null) {
						dynaCodeDialog.refreshCode(accountWebService, syncRecord.getAuthResult().sessionId);
					}
					if(AccountWebService.checkCodeBitmap != null) {
						dynaCodeDialog.setQrBitmap(AccountWebService.checkCodeBitmap);
					}
				}
			});
			dynaCodeDialog.show();
		}
	}

	
	/**
	 * The keyboard is hidden only when the input method manager reports itself active.
	 */
	private void hideSoftInput(View view) {
		InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(INPUT_METHOD_SERVICE);  
		if (manager.isActive()) {
		  manager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);  
		} 
	}
	/**
	 * Handles the forgot-password text by touch: press hides the keyboard and changes the text
	 * color, release opens the recovery menu, and cancel restores the link color; returning true
	 * consumes every event.
	 */
	private class ForgetPwdTouchListener implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            TextView btnView = (TextView) v;
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                LogHelper.logDebug(TAG, "ACTION_DOWN");
                hideKeyboard();
                btnView.setTextColor(getResources()
                        .getColor(R.color.forwardpwd_btn_colors));
                break;
            case MotionEvent.ACTION_UP:
                // The menu dialog is created on the first release and reused on later ones.
                if (loginMenuDialog == null) {
                    loginMenuDialog = new LoginSettingMenuDialog(
                            LoginMiriliaIdActivity.this,
                            new RecoveryChoiceListener());
                }
                loginMenuDialog.show();
                break;
            case MotionEvent.ACTION_CANCEL:
                LogHelper.logDebug(TAG, "ACTION_CANCEL");
                btnView.setTextColor(getResources().getColor(
                        R.color.link_color));
                break;
            }
            return true;
        }
    }

	/**
	 * Closes the recovery menu if it is showing, then opens the chosen recovery screen and
	 * finishes this one; any other button id only closes the menu.
	 */
	class RecoveryChoiceListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (loginMenuDialog != null && loginMenuDialog.isShowing()) {
				loginMenuDialog.dismiss();
			}
			switch (v.getId()) {
			case R.id.via_passfeedid_btn:
				final Intent intentToAddEmail = new Intent();
                intentToAddEmail.setClass(LoginMiriliaIdActivity.this,
                        ForgetPasswordMiriliaIDActivity.class);
                startActivity(intentToAddEmail);
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.via_sms_btn:
				Intent intentToAddPhone = new Intent();
				intentToAddPhone
						.setClass(LoginMiriliaIdActivity.this,
								LoginVerificationCodeActivity.class);
				startActivity(intentToAddPhone);
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			default:
				break;
			}

		}
	}
	
	/**
	 * Opens the mobile-number login screen with request code 1, keeping this activity on the
	 * stack.
	 */
	class MobileLoginClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(LoginMiriliaIdActivity.this,
					LoginMobileNubmerActivity.class);
			startActivityForResult(intent, 1);
		}
    }
    
	/**
	 * A first Back press closes the screen with the same slide-down animation as the cancel text;
	 * repeated Back events from a held key and all other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean r = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
				finish();
				overridePendingTransition(R.anim.hold, R.anim.push_bottom_out);
				r = true;
		} else {
			r = super.onKeyDown(keyCode, event);
		}
		return r;
	}
	
}
