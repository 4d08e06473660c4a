/*
 * Offers three sign-in entries: two open other login screens, and the third runs a server login
 * and then sets up local account data. A click posts to uiHandler, which shows a progress dialog
 * and starts LoginRequestTask. Its result starts LoginSyncTask directly or first uploads a pending
 * contact through SaveContactTask, whose reply on AuthMessageHandler starts it. LoginSyncTask
 * stores the contact, push timestamps and message configs, then posts a message whose handler
 * opens the profile form or the main screen. The tasks share loginResult, pendingContact and
 * addressBook as fields, so the order of these steps matters.
 */
package com.mirilia.views.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.constant.CSConstants;
import com.mirilia.model.contacts.Contact;
import com.mirilia.model.contacts.RegisterFacebookInfo;
import com.mirilia.model.jsonentity.ColorRgb;
import com.mirilia.model.jsonentity.ContactSyncRecord;
import com.mirilia.provider.AccountDBService;
import com.mirilia.provider.ContactDbService;
import com.mirilia.provider.DBContact;
import com.mirilia.provider.DBMessageConfig;
import com.mirilia.provider.DBServicePushTimesTamp;
import com.mirilia.provider.FeedSyncApiDbService;
import com.mirilia.provider.MessageConfig;
import com.mirilia.provider.MessageConfigDao;
import com.mirilia.provider.ServicePushTimesTampDBService;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.ContactNameHelper;
import com.mirilia.utils.ModelSwitchUtils;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.MainActivity;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.common.dialog.MessageDialog;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.webservice.AccountWebService;
import com.mirilia.webservice.ContactWebService;
import com.mirilia.webservice.task.AddressBookDoc;
import com.mirilia.webservice.task.SaveContactTask;

import java.util.HashMap;
import java.util.List;

public class LoginActivity extends MangerActivity implements View.OnClickListener {

	private static final String TAG = LoginActivity.class.getSimpleName();
	private LinearLayout registerLayout, loginLayout;
	private RelativeLayout facebookLayout;
	public final int stateNone = 0x00000000;
	// Initializes the address book
	private LoginInitializer facebookAuth;
	// The web service for retrieving resource on Backend
	private AccountWebService webService;
	// Account information storage
	private AccountDBService userDb;
	// Sync flag storage
	private FeedSyncApiDbService contactDb;
	// Fetched address book information
	private AddressBookDoc addressBook;
	/**
	 * Read by key; a missing key yields null, which is stored or passed on as is.
	 */
	private HashMap<String, Object> facebookProfile = new HashMap<String, Object>();
	/**
	 * Non-null only after the server reported an uninitialized contact; LoginSyncTask then copies
	 * its fields onto the current contact, and MSG_SYNC_DONE sends the user to the profile form.
	 */
	private Contact pendingContact;
	private MessageDialog alertDialog;
	/**
	 * Written on the worker thread by LoginRequestTask and read later by
	 * LoginSyncTask.onPostExecute, which needs it already set.
	 */
	private ContactSyncRecord loginResult;

	private AccountWebService.AccountData requestParams = new AccountWebService.AccountData();

	/**
	 * Codes for uiHandler only, separate from the 0 and 1 codes AuthMessageHandler receives.
	 */
	private final int MSG_FETCH_PROFILE = 0x0001;
	private final int MSG_NO_AUTH = 0x0002;
	private final int MSG_LOGIN_REQUEST = 0x0003;
	private final int MSG_SYNC_DONE = 0x0004;
	private final int MSG_NETWORK_ERROR = 0x0005;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogHelper.logDebug(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		facebookLayout = (RelativeLayout) findViewById(R.id.facebook_lay);
		registerLayout = (LinearLayout) findViewById(R.id.register_lay);
		loginLayout = (LinearLayout) findViewById(R.id.login_lay);
		facebookLayout.setOnClickListener(this);
		registerLayout.setOnClickListener(this);
		loginLayout.setOnClickListener(this);
		userDb = AccountDBService.getInstance(getApplicationContext());
		webService = new AccountWebService();
		webService.setAccountProvider(userDb);
	}

	@SuppressWarnings("unchecked")
	private void OnMessageReceived(Message msg) {
		LogHelper.logDebug(TAG, "msg.what=" + msg.what);
		switch (msg.what) {

			// No action: reached after SaveContactTask reports code 0 and the progress dialog is
			// already closed.
			case MSG_FETCH_PROFILE:
				break;
			case MSG_NO_AUTH :
				// Only the constructor is called here; the reference stays in alertDialog until
				// onDestroy clears it.
				alertDialog = new MessageDialog(this, getResources().getString(R.string.no_authentication_title), getResources()
						.getString(R.string.no_authentication_text));
				break;
			case MSG_LOGIN_REQUEST :
				// This progress dialog stays up until a LoginRequestTask failure branch,
				// AuthMessageHandler code 0 or LoginSyncTask.onPostExecute dismisses it.
				AppUtils.showProgressDialog("", getResources().getString(R.string.str_common_loading), LoginActivity.this);
				LoginRequestTask loginTask = new LoginRequestTask();
				loginTask.execute();
				break;
			case MSG_SYNC_DONE :
				// addressBook was set by LoginSyncTask before it posted this message, so it is
				// non-null here.
				contactDb = FeedSyncApiDbService.getInstance(addressBook.getCurrentUid(), AppApplication.getInstance(AppApplication.getInstance(LoginActivity.this)));
				contactDb.saveSyncFlag(3, 1);
				// A null pendingContact means the server contact was already initialized, and the
				// route depends on the fields below. Example: a contact with head picture and name
				// but gender -1 still goes to RegisterInfoActivity.
				if (pendingContact == null) {
					// Dismiss the current page
					Intent myIntent = null;

					// An incomplete profile has to be filled in first
					if (StringUtils.isEmpty(addressBook.getCurrentContact().getHeadPic()) || StringUtils.isEmpty(addressBook.getCurrentContact().getFinalName())
							|| addressBook.getCurrentContact().getBirthDate() == null || -1 == addressBook.getCurrentContact().getGender()
							|| -1 == addressBook.getCurrentContact().getEmployment()) {
						myIntent = new Intent(LoginActivity.this, RegisterInfoActivity.class);
					} else {
						myIntent = new Intent(LoginActivity.this, MainActivity.class);
					}
					startActivity(myIntent);
					finish();
				} else {
					// Dismiss the current page and go to info page
					Intent myIntent = new Intent(LoginActivity.this, RegisterInfoActivity.class);
					// Null when the profile map has no avatar_hd entry.
					String weiboHeadPic = (String) facebookProfile.get("avatar_hd");
					myIntent.putExtra("weiboHeadPic", weiboHeadPic);
					startActivity(myIntent);
					finish();
				}
				break;
			case MSG_NETWORK_ERROR :
				NetworkUtils.checkNetworkOrToast(this);
				break;
			default :
				break;

		}
	}

	/**
	 * Built during field initialization on the thread that creates the activity, so messages are
	 * handled on the main looper, where views can be touched and tasks started.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			OnMessageReceived(msg);
		}
	};

	/*
	 * Handles the messages sent by SaveContactTask
	 */
	private class AuthMessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				// Code 0 closes the progress dialog and ends at the no-op MSG_FETCH_PROFILE, so no
				// sync runs.
				case 0 :
					AppUtils.dismissDialog();
					uiHandler.sendEmptyMessage(MSG_FETCH_PROFILE);
					break;
				case 1 :
					// Code 1 carries a ColorRgb whose blue value becomes LoginSyncTask's member
					// time.
					ColorRgb rgb = (ColorRgb) msg.obj;
					new LoginSyncTask(rgb.getBlue()).execute();
					break;
				default :
					break;
			}

		}
	}

	/*
	 * Task to initialize the address book and store the login result locally.
	 */
	private class LoginSyncTask extends AsyncTask<String, Void, Boolean> {
		/**
		 * Stored as the member time of the friend timestamps; it comes from the login result
		 * timestamp or, on the pending-contact path, from the ColorRgb blue value.
		 */
		private long memberTime;

		public LoginSyncTask(long memberTime) {
			this.memberTime = memberTime;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... arg0) {
			// Initialize address book
			facebookAuth = new LoginInitializer(LoginActivity.this);

			boolean ret = facebookAuth.initAddressBook(false, true);
			// The address book is read back from the application object, so the overlay below
			// edits that shared instance before onPostExecute reads it again.
			addressBook = AppApplication.getInstance(LoginActivity.this).getAddressBookDoc();

			// Carries the values gathered for an uninitialized account onto the current contact
			// and marks it initialized, so the saved self contact includes them.
			if (pendingContact != null) {
				addressBook.getCurrentContact().setFinalName(pendingContact.getFinalName());
				addressBook.getCurrentContact().setGender(pendingContact.getGender());
				addressBook.getCurrentContact().setDescription(pendingContact.getDescription());
				addressBook.getCurrentContact().setInitialization(1);
			}

			return ret;
		}

		@Override
		protected void onPostExecute(Boolean rs) {
			AppUtils.dismissDialog();

			// A false result ends in MSG_NO_AUTH.
			if (rs) {
				addressBook = AppApplication.getInstance(LoginActivity.this).getAddressBookDoc();

				// Set current Contact with the result from login request
				if (loginResult.getContact().getInitialization() == 1) {
					addressBook.setCurrentContact(loginResult.getContact());
					CSConstants.contact = loginResult.getContact();
				} else {
					CSConstants.contact = addressBook.getCurrentContact();
				}

				addressBook.setReady(true);

				// update the name
				ContactDbService contactDbService = ContactDbService.getInstance(addressBook.getCurrentUid(), (AppApplication.getInstance(LoginActivity.this)));

				// The display name is recomputed before the self contact is saved, so the stored
				// row holds the same name.
				addressBook.getCurrentContact().setFinalName(ContactNameHelper.getDisplayName(addressBook.getCurrentContact(), false));

				DBContact dbContact = new DBContact(0, addressBook.getCurrentContact());
				contactDbService.saveSelfContact(dbContact);

				addressBook.notifyDataChanged();

				// init memberMcTime and savemcTimes
				addressBook.getFriendTimesTamp().setMemberCTime(memberTime);
				ServicePushTimesTampDBService timesTampDb = ServicePushTimesTampDBService.getInstance(addressBook.getCurrentUid(),
						(AppApplication.getInstance(LoginActivity.this)));
				DBServicePushTimesTamp dbTimesTamp = new DBServicePushTimesTamp(0, addressBook.getFriendTimesTamp());
				timesTampDb.savePushTimes(dbTimesTamp);

				addressBook.setEnabled(true);
				// save the message configs
				if (loginResult.getConfig() != null && loginResult.getConfig().getConfigs().size() != 0) {
					MessageConfigDao configDb = MessageConfigDao.getInstance(addressBook.getCurrentUid(), (AppApplication.getInstance(LoginActivity.this)));
					List<MessageConfig> messageConfigs = loginResult.getConfig().getConfigs();
					for (int i = 0; i < messageConfigs.size(); i++) {
						// Delete then insert replaces each config by id; if the list repeats an
						// id, its later entry is the one kept.
						configDb.deleteById(messageConfigs.get(i).getId().intValue());
						configDb.insert(new DBMessageConfig(messageConfigs.get(i).getId(), messageConfigs.get(i)));
					}
					addressBook.getFriendTimesTamp().setConfigCTime(loginResult.getConfig().getTimestamp());
					ServicePushTimesTampDBService dbServicePushTimes = ServicePushTimesTampDBService.getInstance(addressBook.getCurrentUid(),
							(AppApplication.getInstance(LoginActivity.this)));
					DBServicePushTimesTamp pushTimes = new DBServicePushTimesTamp(0, addressBook.getFriendTimesTamp());
					dbServicePushTimes.savePushTimes(pushTimes);
				}

				MessageConfigDao messconfig = MessageConfigDao.getInstance(addressBook.getCurrentUid(), (AppApplication.getInstance(LoginActivity.this)));
				// Looks up the stored config with id 9, whether it came from this login or an
				// earlier one, and parses its content only when present.
				DBMessageConfig weiboConfig = messconfig.getById(9);
				if (weiboConfig != null) {
					ContactWebService.parseWeiboInfo(weiboConfig.getConfig().getContent());
				}

				// Posted last, so the MSG_SYNC_DONE handler sees everything above already saved.
				uiHandler.sendEmptyMessage(MSG_SYNC_DONE);
			} else {
				uiHandler.sendEmptyMessage(MSG_NO_AUTH);
			}
		}
	}

	/*
	 * Task to send login request to the Mirilia server
	 */
	private class LoginRequestTask extends AsyncTask<String, Void, String> {
		public LoginRequestTask() {
			super();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... args) {
			TelephonyManager telephonyManager = (TelephonyManager) LoginActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
			// The subscriber ID from the telephony service is sent as the user name in the shared
			// requestParams object.
			String userName = telephonyManager.getSubscriberId();

			requestParams.userName = userName;

			loginResult = webService.loginWithFacebook(requestParams, 6, "facebook", new RegisterFacebookInfo(),
					getApplicationContext());

			// Blocking network call on the worker thread; its label picks the onPostExecute
			// branch, and a null label falls to the generic failure dialog.
			return loginResult.getLabel();
		}

		@Override
		protected void onPostExecute(String result) {
			// This method is executed after the login request has been
			// processed
			// If the login status is 1, the user is successfully logged on
			if (result != null && result.equals("1")) {
				// The token is saved before any sync; the progress dialog stays up into
				// LoginSyncTask or, on the pending-contact path, until AuthMessageHandler answers.
				ModelSwitchUtils.saveFlag(LoginActivity.this, loginResult.getToken());

				userDb.updateHeadPic(loginResult.getContact().getUid(), (String) facebookProfile.get("avatar_hd"));

				if (loginResult.getContact().getInitialization() == 1) {
					new LoginSyncTask(loginResult.getTimestamp()).execute();
				} else {
					// Save the temporary contact information. This information will be completed later in
					// next page.
					pendingContact = new Contact();
					pendingContact.setUid(loginResult.getContact().getUid());
					pendingContact.setFinalName((String) facebookProfile.get("name"));
					pendingContact.setDescription((String) facebookProfile.get("description"));
					// Case-insensitive: "m" maps to 0 and "f" to 1; any other value, including
					// null, leaves gender unset.
					if ("m".equalsIgnoreCase((String) facebookProfile.get("gender"))) {
						pendingContact.setGender(0);
					} else if ("f".equalsIgnoreCase((String) facebookProfile.get("gender"))) {
						pendingContact.setGender(1);
					}

					userDb.updateName(loginResult.getContact().getUid(), (String) facebookProfile.get("name"));

					// Send the created contact to server to keep the data up to
					// date
					AuthMessageHandler msgHandler = new AuthMessageHandler();
					// msgHandler was created here on the main thread, so SaveContactTask's reply
					// is handled there and can start LoginSyncTask.
					SaveContactTask saveContactTask = new SaveContactTask(pendingContact, msgHandler);
					saveContactTask.start();
				}
			} else if (result != null && result.equals("0")) {
				AppUtils.dismissDialog();
				alertDialog = new MessageDialog(LoginActivity.this, getResources().getString(R.string.LogOnManager_login_failed),
						getResources().getString(R.string.LogOnManagerNoUser));
			} else if (result != null && "socketTimeOutError".equals(result)) {
				AppUtils.dismissDialog();
				// The toast is offset from the bottom edge by the bottom_toast_h dimension.
				int marginBottom = (int) LoginActivity.this.getResources().getDimension(R.dimen.bottom_toast_h);
				ToastUtils.showToastAt(LoginActivity.this, LoginActivity.this.getString(R.string.connection_time_out), Gravity.BOTTOM, 0, marginBottom);
			} else if (result != null && result.equals("socketError")) {
				AppUtils.dismissDialog();
				NetworkUtils.checkNetworkOrToast(LoginActivity.this);
			} else {
				AppUtils.dismissDialog();
				alertDialog = new MessageDialog(LoginActivity.this, getResources().getString(R.string.LogOnManagerlogin),
						getResources().getString(R.string.LogOnManagerLoginFail));
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent myIntent;
		switch (v.getId()) {
			case R.id.register_lay :
				// This activity is not finished, so it stays below the screen opened with the
				// push-up animation.
				myIntent = new Intent(this, LoginMobileNubmerActivity.class);
				startActivity(myIntent);
				overridePendingTransition(R.anim.push_up_in, R.anim.hold);
				break;
			case R.id.login_lay :
				myIntent = new Intent(this, LoginMiriliaIdActivity.class);
				startActivity(myIntent);
				overridePendingTransition(R.anim.push_up_in, R.anim.hold);
				break;
			case R.id.facebook_lay :
				// Posted rather than run inline, so the request starts from uiHandler after this
				// click returns.
				uiHandler.sendEmptyMessage(MSG_LOGIN_REQUEST);
				break;

			default :
				break;
		}
	}

	public void restartApp() {
		Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		// System.exit(0) ends the whole process right after the relaunch intent is handed to
		// startActivity.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		System.exit(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Only drops the reference; dismiss is not called on it here.
		alertDialog = null;
		super.onDestroy();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean isConsumed = true;

		// Every back event except key-up opens the home screen instead of finishing, so the
		// activity stays in its task; back key-up and all other keys use the default dispatch.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() != KeyEvent.ACTION_UP)) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
		} else {
			isConsumed = super.dispatchKeyEvent(event);
		}

		return isConsumed;
	}
}
