/*
 * Runs the second login step: verifies the SMS code for the phoneNumber and telCode held by
 * SendCodeActivity, then sets up the signed-in user locally. onCreate registers three callbacks
 * before super.onCreate. Code entry starts VerifyCodeTask, a resend request shows a
 * go-back-or-wait dialog, and the CodeProvider asks the server for a dynamic code. VerifyCodeTask
 * logs in and stores loginResult, which PostLoginTask then reads. PostLoginTask initialises the
 * address book, saves token, contact, timestamps and message configs, and opens MainActivity or
 * RegisterSetPassword.
 */
package com.mirilia.views.activity.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;

import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.constant.CSConstants;
import com.mirilia.model.jsonentity.ContactSyncRecord;
import com.mirilia.provider.ContactDbService;
import com.mirilia.provider.DBContact;
import com.mirilia.provider.DBMessageConfig;
import com.mirilia.provider.DBServicePushTimesTamp;
import com.mirilia.provider.MessageConfig;
import com.mirilia.provider.MessageConfigDao;
import com.mirilia.provider.ServicePushTimesTampDBService;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.ContactNameHelper;
import com.mirilia.utils.KeyboardUtils;
import com.mirilia.utils.ModelSwitchUtils;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.MainActivity;
import com.mirilia.views.common.dialog.ConfirmDialog2;
import com.mirilia.views.common.dialog.MessageDialog;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.webservice.AccountWebService;
import com.mirilia.webservice.ContactWebService;
import com.mirilia.webservice.task.AddressBookDoc;

import java.util.List;

public class LoginMobileNumberSendCodeActivity extends SendCodeActivity{

	/**
	 * Placed under the "return" key of the bundle built by getResultBundle.
	 */
	public static final int SEND_CODE_MODE = 2;// 登录短信
	private ConfirmDialog2 confirmDialog;
	private ContactSyncRecord loginResult;
	private final int MSG_NO_AUTH = 1;
	private LoginInitializer loginHelper;
	private AddressBookDoc currentUser;
	private int startTime = (int) (System.currentTimeMillis() / 1000);

	/**
	 * MSG_SAVE_INFO and MSG_GET_APK each make messageHandler3 show a progress dialog with their
	 * own text; MSG_NO_AUTH shows the no-authentication dialog.
	 */
	private final int MSG_SAVE_INFO = 3;
	private final int MSG_GET_APK = 6;

	private MessageDialog errorDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		setVerifyCallback(new VerifyCallback() {
			@Override
			public void onCodeInputComplete() {
				// When retryCount is not 1, a toast says no code was sent and the input clears.
				// Otherwise a non-empty code starts VerifyCodeTask, and an empty one shows
				// sms_error and clears.
				if (retryCount != 1) {
					int height = (int) getResources().getDimension(
							R.dimen.bottom_toast_h);
					ToastUtils.showToastAt(LoginMobileNumberSendCodeActivity.this,
							getString(R.string.no_verification_code),
							Gravity.BOTTOM,
							0, height);
					codeView.clear();
				} else if (code != null && !("".equals(code))) {
					new VerifyCodeTask().execute();
				} else {
					ToastUtils.showToastAt(LoginMobileNumberSendCodeActivity.this,
							getString(R.string.sms_error), Gravity.CENTER,
							0, 90);
					codeView.clear();
				}
			}
		});

		setResendCallback(new ResendCallback() {
			@Override
			public void onResendRequested() {

				// Offers two choices: go back to the number screen with the current number and
				// country name, or wait for the code.
				confirmDialog = new ConfirmDialog2(
					LoginMobileNumberSendCodeActivity.this, "",
					getResources().getString(
							R.string.verificcation_code_confirm), false, false,
							new KeyBlocker());
				confirmDialog.setCancelButton(
					getResources().getString(R.string.str_common_back),
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							// These extras are read by LoginMobileNubmerActivity.onCreate to
							// refill the number and country name.
							intent.putExtra("phoneNumber", phoneNumber);
							intent.putExtra("countryName", countryName);
							intent.setClass(
									LoginMobileNumberSendCodeActivity.this,
									LoginMobileNubmerActivity.class);
							startActivity(intent);
							finish();
							overridePendingTransition(R.anim.push_right_in,
									R.anim.push_right_out);
							confirmDialog.dismiss();
						}
					});
					confirmDialog.setOkButton(getResources().getString(
							R.string.wait), new OnClickListener() {
						@Override
						public void onClick(View v) {
							confirmDialog.dismiss();
						}
					});
			}
		});

		setCodeProvider(new CodeProvider() {
			// Holds the last server answer from getAttemptCount. isSuccess and getResultBundle
			// only read it, so getAttemptCount must be called first.
			private int attemptCount;

			@Override
			public int getAttemptCount() {
				attemptCount = accountWebService.requestDynamicCode(phoneNumber, telCode);	
				return attemptCount;
			}

			@Override
			public boolean isSuccess() {
				return attemptCount == 1;
			}

			@Override
			public Bundle getResultBundle() {				
				String error = "";
				// Any value other than 1 sets msg to connection_time_out. For example, 0 gives the
				// timeout text and 1 gives an empty string.
				if (attemptCount != 1) {
					error = getResources().getString(
							R.string.connection_time_out);
				}
				Bundle bundle = new Bundle();
				bundle.putInt("return", SEND_CODE_MODE);
				bundle.putString("msg", error);
				return bundle;
			}

		});

		super.onCreate(savedInstanceState);
	}

	/**
	 * Returning false consumes no key, so the dialog's normal key handling still applies.
	 */
	private class KeyBlocker implements DialogInterface.OnKeyListener {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			return false;
		}
	}

	/**
	 * 发送验证码请求
	 */
	private class VerifyCodeTask extends
	AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AppUtils.showProgressDialog("", getResources()
					.getString(R.string.verifying),
					LoginMobileNumberSendCodeActivity.this);
		}

		@Override
		protected String doInBackground(String... code) {
			AccountWebService.AccountData accountData = new AccountWebService.AccountData();
			accountData.userId = phoneNumber;
			// The SMS code the user entered is sent in the deviceId field, and the phone number
			// serves as both user id and nickname.
			accountData.deviceId = LoginMobileNumberSendCodeActivity.this.code;
			// 以手机号作为真实姓名
			accountData.nickname = phoneNumber;
			// The response is kept in loginResult because PostLoginTask reads its token, contact,
			// timestamps, config and type.
			loginResult = accountWebService.login(accountData,
					7, null,
					getApplicationContext());
			return loginResult.getLabel();
		}

		@Override
		protected void onPostExecute(String result) {
			// On "1" the progress dialog is left open; PostLoginTask closes it on both its success
			// and failure paths.
			if ("1".equals(result)) {
				new PostLoginTask().execute();
			} else if (result != null
					&& result.equals(AccountWebService.RESULT_PENDING)) {
				AppUtils.dismissDialog();
				codeView.clear();
			} else {

				AppUtils.dismissDialog();
				codeView.clear();
				ToastUtils.showToastAt(LoginMobileNumberSendCodeActivity.this,
						getString(R.string.sms_error), Gravity.CENTER, 0, 90);

			}

		}
	}

	private class PostLoginTask extends
	AsyncTask<String, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Address-book setup runs on the background thread; its boolean result picks the
			// success or no-authentication branch.
			loginHelper = new LoginInitializer(
					LoginMobileNumberSendCodeActivity.this);
			return loginHelper.initAddressBook(false, true);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				// Stores the login token through ModelSwitchUtils before any user data is saved.
				ModelSwitchUtils.saveFlag(
						LoginMobileNumberSendCodeActivity.this,
						loginResult.getToken());
				currentUser = AppApplication
						.getInstance(
								LoginMobileNumberSendCodeActivity.this)
						.getAddressBookDoc();
				currentUser.setCurrentContact(loginResult.getContact());
				currentUser.setReady(true);
				CSConstants.contact = loginResult.getContact();
				ContactDbService _contactService = ContactDbService
						.getInstance(
								currentUser.getCurrentUid(),
								AppApplication
								.getInstance(LoginMobileNumberSendCodeActivity.this));
				// The display name is computed before saveSelfContact so the stored self row
				// includes it.
				currentUser
				.getCurrentContact()
				.setFinalName(
						ContactNameHelper.getDisplayName(
								currentUser.getCurrentContact(),
								false));

				_contactService.saveSelfContact(new DBContact(0,
						currentUser.getCurrentContact()));
				currentUser.notifyDataChanged();
				// The member timestamp from the login response is copied into the friend
				// timestamps and saved right away.
				currentUser.getFriendTimesTamp().setMemberCTime(
						loginResult.getTimestamp());
				ServicePushTimesTampDBService
				.getInstance(
						currentUser.getCurrentUid(),
						AppApplication
						.getInstance(LoginMobileNumberSendCodeActivity.this))
						.savePushTimes(
								new DBServicePushTimesTamp(0,
										currentUser
										.getFriendTimesTamp()));
				currentUser.setEnabled(true);
				// Each config is deleted by id and then inserted, replacing the old row. For
				// example, ids 3 and 9 both get fresh rows, then the config timestamp is saved as
				// well.
				if (loginResult.getConfig() != null
						&& loginResult.getConfig().getConfigList().size() != 0) {
					MessageConfigDao configDao = MessageConfigDao
							.getInstance(
									currentUser.getCurrentUid(),
									AppApplication
											.getInstance(LoginMobileNumberSendCodeActivity.this));
					List<MessageConfig> list = loginResult.getConfig()
							.getConfigList();
					for (int i = 0; i < list.size(); i++) {
						configDao.deleteById(list.get(i).getId().intValue());
						configDao.insert(new DBMessageConfig(list
								.get(i).getId(), list.get(i)));
					}
					currentUser.getFriendTimesTamp().setConfigCTime(
							loginResult.getConfig().getTimestamp());
					ServicePushTimesTampDBService
							.getInstance(
									currentUser.getCurrentUid(),
									AppApplication
											.getInstance(LoginMobileNumberSendCodeActivity.this))
							.savePushTimes(
									new DBServicePushTimesTamp(0,
											currentUser
													.getFriendTimesTamp()));
				}
				MessageConfigDao configDao = MessageConfigDao
						.getInstance(
								currentUser.getCurrentUid(),
								AppApplication
										.getInstance(LoginMobileNumberSendCodeActivity.this));
				// If a config row with id 9 exists, its content is passed to
				// ContactWebService.parseWeiboInfo.
				DBMessageConfig messageConfig = configDao
						.getById(9);
				if (messageConfig != null) {
					ContactWebService.parseWeiboInfo(messageConfig
							.getConfig().getContent());
				}

				AppUtils.dismissDialog();

				if (StringUtils.isEmpty(currentUser.getCurrentContact()
						.getHeadPic())
						|| StringUtils.isEmpty(currentUser.getCurrentContact()
								.getFinalName())
								|| currentUser.getCurrentContact()
								.getBirthDate() == null
								|| -1 == currentUser.getCurrentContact()
								.getGender()
								|| -1 != currentUser.getCurrentContact()
								.getEmployment()) {
					// 资料不完整时暂不处理
				}

				Intent intent = new Intent(
						LoginMobileNumberSendCodeActivity.this,
						MainActivity.class);
				// A number that has just signed up finishes its sign-up with a password.
				if (loginResult.getType() == 1) {
					intent = new Intent(LoginMobileNumberSendCodeActivity.this,
							RegisterSetPassword.class);
					// Carries every incoming extra, such as phoneNumber and telcode, to the
					// password screen, plus the verified code as "DynamicCode".
					intent.putExtras(getIntent());
					intent.putExtra("DynamicCode", code);
				}
				// NEW_TASK with CLEAR_TASK empties the back stack, so back from the next screen
				// cannot reach the login screens.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				KeyboardUtils.hideKeyboard(codeView.getInputView(),
						LoginMobileNumberSendCodeActivity.this);
				finish();

			} else {
				AppUtils.dismissDialog();
				// The failure dialog is shown through messageHandler3 as MSG_NO_AUTH.
				messageHandler3.sendEmptyMessage(MSG_NO_AUTH);
			}
		}
	}

	private Handler messageHandler3 = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			switch (msg.what) {
			// 未通过认证
			case MSG_NO_AUTH:
				errorDialog = new MessageDialog(
						LoginMobileNumberSendCodeActivity.this,
						getResources().getString(
								R.string.no_authentication_title),
						getResources().getString(
								R.string.no_authentication_text));
				break;
			// 保存信息
			case MSG_SAVE_INFO:
				AppUtils.showProgressDialog("", getString(R.string.saveinfo),
						LoginMobileNumberSendCodeActivity.this);
				break;
			// 获取APK信息
			case MSG_GET_APK:
				AppUtils.showProgressDialog("",
						getString(R.string.getapkinfo),
						LoginMobileNumberSendCodeActivity.this);
				break;

			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is never called, so back never closes this screen directly. It shows
		// the same go-back-or-wait dialog as a resend request.
		confirmDialog = new ConfirmDialog2(this, "", getResources().getString(
				R.string.verificcation_code_confirm), false, false,
				new KeyBlocker());
		confirmDialog.setCancelButton(getResources().getString(R.string.str_common_back),
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("phoneNumber", phoneNumber);
						intent.putExtra("countryName", countryName);
						intent.setClass(LoginMobileNumberSendCodeActivity.this,
								LoginMobileNubmerActivity.class);
						startActivity(intent);
						finish();
						overridePendingTransition(R.anim.push_right_in,
								R.anim.push_right_out);
						confirmDialog.dismiss();
					}
				});
		confirmDialog.setOkButton(getResources().getString(R.string.wait),
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						confirmDialog.dismiss();
					}
				});

	}

	@Override
	protected void onDestroy() {
		errorDialog = null;
		super.onDestroy();
	}
}
