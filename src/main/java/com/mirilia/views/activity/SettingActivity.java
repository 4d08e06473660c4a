/*
 * Builds the settings screen and handles its actions. Toggle changes are written straight to
 * preferences and read back by updateToggleStates at startup. The upgrade row runs
 * CheckUpdateTask, which may open the upgrade dialog and then UpgradeService, and other rows open
 * further screens. Logout runs as a chain: LogoutClickListener reports a log event with
 * logoutHandler, which either logs out at once or starts CheckNameAvailableThread, and
 * passwordCheckHandler then either sends the user to set a password or logs out. onResume and
 * onStop bracket each visit so onStop can report how long the screen was shown.
 */
package com.mirilia.views.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.mirilia.account.CardManager;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.constant.CSConstants;
import com.mirilia.model.Account;
import com.mirilia.model.jsonentity.ApiResult;
import com.mirilia.service.UpgradeService;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.LogoutHelper;
import com.mirilia.utils.UpdateObject;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.json.JsonCommandBuilder;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.log.LogObj;
import com.mirilia.utils.log.LogReporter;
import com.mirilia.utils.text.SharedPrefs;
import com.mirilia.views.activity.base.ActivityStack;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.activity.login.SetPasswordInitialActivity;
import com.mirilia.views.common.dialog.ConfirmDialog2;
import com.mirilia.views.common.dialog.LogoutDialog;
import com.mirilia.views.common.dialog.MessageDialog;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.views.custom_views.DrawerMenu;
import com.mirilia.webservice.task.AddressBookDoc;
import com.mirilia.webservice.task.CheckNameAvailableThread;

import java.io.IOException;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * Settings screen: sound and audio-mode toggles kept in the "mirilia" prefs file, links to about,
 * blacklist and system network settings, update check and logout.
 */
public class SettingActivity extends MangerActivity implements OnCheckedChangeListener {
	private static final String TAG = "SettingActivity";

	private LinearLayout blacklistLayout; // 黑名单
	private TextView backButton; // 返回按键
	private LinearLayout aboutLayout; // 关于
	private LinearLayout upgradeLayout; // 版本升级
	private TextView versionText; // 版本号
	private TextView userIdText; // 帐户ID
	private LinearLayout quitLayout; // 退出
	private ToggleButton audioModeToggle; // 语音模式
	private LinearLayout networkSettingLayout; // 无线网络设置
    private ToggleButton soundToggle;    //声音状态切换

	private AppApplication appApplication;
	/**
	 * Filled by CheckUpdateTask on its background thread, then read by onCheckResult and handed to
	 * UpgradeService by startUpgradeService.
	 */
	private UpdateObject updateInfo;
    private DrawerMenu dialog;
	private LogoutDialog logoutDialog;

	private final int initialState = 0;
    /**
     * Assigned in onCreate; the logout handlers and onStop read the current user and contact from
     * it.
     */
    private AddressBookDoc addressBookDoc = null;
	/**
	 * Set in onResume and used by onStop as the start of the reported visit.
	 */
	private long lastResumeTime = 0l;
    private ConfirmDialog2 upgradeDialog;
	private MessageDialog tipDialog;

    /**
     * Passed to LogReporter.report when logout is confirmed. It flushes pending logs, closes the
     * progress dialog, then picks one of three paths from the current contact and the stored
     * account.
     */
    private Handler logoutHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			//---保存日志
			LogReporter.flush(SettingActivity.this);
			Account account = AppUtils.loadAccount(AppApplication.getInstance(SettingActivity.this));
			AppUtils.dismissDialog();

			// Facebook ids are kept under key 6.
			if (addressBookDoc.getCurrentContact().getOauthApiId() != null && addressBookDoc.getCurrentContact().getOauthApiId().get(6) != null
					&& addressBookDoc.getCurrentContact().getOauthApiId().get(6) != 0L) {
				// Closes this screen and every activity in ActivityStack, then broadcasts the
				// finish action before LogoutHelper clears the session.
				finish();
				ActivityStack.getInstance().finishAll();
                Intent weIntent = new Intent();
                weIntent.setAction("android.intent.action.finish");
                sendBroadcast(weIntent);
				LogoutHelper.logout(SettingActivity.this);
			} else if (account.getLevel() == 0) {
				AppUtils.showProgressDialog("", getString(R.string.logout), SettingActivity.this);
				new CheckNameAvailableThread(addressBookDoc.getCurrentUid(), "1", passwordCheckHandler).start();
				logoutDialog.dismiss();
			} else {
				// Any other account level logs out the same way as the branch above.
				finish();
				ActivityStack.getInstance().finishAll();
                Intent weIntent = new Intent();
                weIntent.setAction("android.intent.action.finish");
                sendBroadcast(weIntent);
				LogoutHelper.logout(SettingActivity.this);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogHelper.logDebug(TAG, "onResume()");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);

		// The address book document gives the current user for the id label, the log events and
		// the logout checks.
		appApplication = (AppApplication) getApplication();
		addressBookDoc = AppApplication.getInstance(SettingActivity.this).getAddressBookDoc();

		// 公共事件监听
		SettingClickListener clickListener = new SettingClickListener();

		blacklistLayout = (LinearLayout) findViewById(R.id.blacklist_lay);
		blacklistLayout.setOnClickListener(clickListener);
		backButton = (TextView) findViewById(R.id.back_btn);
		backButton.setOnClickListener(clickListener);

		aboutLayout = (LinearLayout) findViewById(R.id.about_lay);
		aboutLayout.setOnClickListener(clickListener);
		upgradeLayout = (LinearLayout) findViewById(R.id.upgrade_lay);
		upgradeLayout.setOnClickListener(clickListener);
		versionText = (TextView) findViewById(R.id.version);

		// The version label stays as laid out if the package info cannot be read.
		String version;
		try {
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			version = pi.versionName;
			versionText.setText(version);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		userIdText = (TextView) findViewById(R.id.set_userID);
		AddressBookDoc addressBookDoc = AppApplication.getInstance(SettingActivity.this).getAddressBookDoc();
		// Appending "" turns the numeric id into text, so setText takes it as a string and not as
		// a resource id.
		userIdText.setText(addressBookDoc.getCurrentContact().getMiriliaId() + "");


		// 无线网络设置
		networkSettingLayout = (LinearLayout) findViewById(R.id.network_setting_lay);
		networkSettingLayout.setOnClickListener(clickListener);

		// 退出登录监听
		quitLayout = (LinearLayout) findViewById(R.id.quitMirilia_lay);
		quitLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (logoutDialog == null) {
					logoutDialog = new LogoutDialog(SettingActivity.this, new LogoutClickListener());
				}
				logoutDialog.show();
			}
		});

		soundToggle = (ToggleButton) findViewById(R.id.tglSound);
		soundToggle.setOnCheckedChangeListener(this);

		audioModeToggle = (ToggleButton) findViewById(R.id.audio_mode_btn);
		// Both listeners are set before updateToggleStates, so restoring a state that differs from
		// the layout default fires onCheckedChanged and writes that state back.
		audioModeToggle.setOnCheckedChangeListener(this);
		blacklistLayout = (LinearLayout) findViewById(R.id.blacklist_lay);
		blacklistLayout.setOnClickListener(clickListener);

		updateToggleStates();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Sound is kept as the string "1" or "0", both in prefs and in
		// CSConstants.SOUND_SWITCH_STATE; audio mode is kept as the int 2 when on and 0 when off.
		switch (buttonView.getId()) {
			case R.id.tglSound:
				CSConstants.SOUND_SWITCH_STATE = (isChecked ? "1" : "0");
				SharedPrefs.putStringToFile(this, "soundSwitch", CSConstants.SOUND_SWITCH_STATE, "mirilia");
				break;

			case R.id.audio_mode_btn:
				SharedPrefs.putIntToFile(this, "audio_mode", (isChecked ? 2 : 0), "mirilia");
				break;
			default:
				break;
		}
	}

    private void updateToggleStates(){
        // Sound counts as on unless "0" is stored, so on first run the empty default checks the
        // toggle. That change fires onCheckedChanged, which stores "1".
        if ("0".equals(SharedPrefs.readStringFromFile(this, "soundSwitch", "", "mirilia"))) {
            soundToggle.setChecked(false);
        } else {
            soundToggle.setChecked(true);
        }

        // Audio mode is on for any stored value other than 0, so the 2 written by onCheckedChanged
        // reads back as checked.
        if (0 == SharedPrefs.readIntFromFile(this, "audio_mode", 0, "mirilia")) {
            audioModeToggle.setChecked(false);
        } else {
            audioModeToggle.setChecked(true);
        }
    }
	
	private class SettingClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				// 返回按键
				case R.id.back_btn :
					finish();
					overridePendingTransition(R.anim.push_not_move, R.anim.push_right_out);
					break;

				// 关于
				case R.id.about_lay :
					Intent aboutIntent = new Intent(SettingActivity.this, AboutActivity.class);
					startActivity(aboutIntent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
					break;

				// 版本升级
				case R.id.upgrade_lay :
                    new CheckUpdateTask().execute();
					break;

				// 网络设置
				case R.id.network_setting_lay :
					try {
						// Above API 10 the general settings screen opens, otherwise the wireless
						// settings. If no activity handles the intent, a toast appears at the
						// bottom, raised by the bottom_toast_h dimension.
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
							startActivity(new Intent(Settings.ACTION_SETTINGS));
						} else {
							startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
						}

					} catch (Exception e) {
						e.printStackTrace();
						int offset = (int) getResources().getDimension(R.dimen.bottom_toast_h);
						ToastUtils.showToastAt(SettingActivity.this, getString(R.string.wireless_settings_error_text), Gravity.BOTTOM,
								0, offset);
					}
					break;

				// 黑名单
				case R.id.blacklist_lay :
					Intent blackListIntent = new Intent(SettingActivity.this, BlackListActivity.class);
					startActivity(blackListIntent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
					break;
			}
		}
	}

	/**
	 * 重启APP
	 */
	public void restartApp() {
		Intent i = getPackageManager().getLaunchIntentForPackage(getPackageName());
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		System.exit(0);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	// 新版本升级提示信息
	private void showUpgradeDialog(UpdateObject result) {
		String message = "";
		// The title is the download title string followed by the offered version name.
		String title = getString(R.string.down_apk_title) + result.getVersionName();
		String okButtonText = this.getResources().getString(R.string.str_common_update);
		String cancelButtonText;
		message = result.getDescription();
		// The Force value must parse as an int. With "1" the dialog gets only the update button;
		// any other number adds an ignore button.
		if (1 == Integer.parseInt(result.getForceUpdate())) {
			upgradeDialog = new ConfirmDialog2(this, title, message, true, false);
			upgradeDialog.setOkButton(okButtonText, new OnClickListener() {

				@Override
				public void onClick(View v) {
					upgradeDialog.dismiss();
					startUpgradeService();
				}
			});
		} else {
			upgradeDialog = new ConfirmDialog2(this, title, message, false, false);
			upgradeDialog.setOkButton(okButtonText, new OnClickListener() {

				@Override
				public void onClick(View v) {
					upgradeDialog.dismiss();
					startUpgradeService();
				}
			});

			cancelButtonText = this.getResources().getString(R.string.str_common_ignore);
			upgradeDialog.setCancelButton(cancelButtonText, new OnClickListener() {

				@Override
				public void onClick(View v) {
					upgradeDialog.dismiss();
				}

			});

		}
		upgradeDialog.showTitle();
	}

	/**
	 * Passes the fetched update object as "info" with upgrade_mode 1; UpgradeService does the
	 * download.
	 */
	private void startUpgradeService() {
		Intent upgradeServiceIntent = new Intent(SettingActivity.this, UpgradeService.class);
		upgradeServiceIntent.putExtra("info", updateInfo);
		upgradeServiceIntent.putExtra("upgrade_mode", 1);
		upgradeServiceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		startService(upgradeServiceIntent);
	}

	// 检查新版本
	private class CheckUpdateTask extends AsyncTask<String, Integer, Integer> {
		private static final int CHECK_OK_CODE = 0;

		private int resultCode;

		@Override
		protected Integer doInBackground(String... params) {
			return checkUpdate(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			onCheckResult(result);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			showCheckingDialog(values);
		}

		/**
		 * The returned code depends only on whether updateInfo is null after the call: 1 when an
		 * update object arrived and 0 otherwise. onCheckResult reads any value but 1 as a
		 * connection problem.
		 */
		protected Integer checkUpdate(String... params) {
			try {
				updateInfo = JsonCommandBuilder.getAppUpdate(SettingActivity.this);
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
				resultCode = 7;
			} catch (IOException e) {
				e.printStackTrace();
				resultCode = 6;
			}
			if (updateInfo == null) {
				resultCode = CHECK_OK_CODE;
			} else {
				resultCode = 1;
			}
			return resultCode;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected void showCheckingDialog(Integer... values) {
			AppUtils.showProgressDialog("", getResources().getString(R.string.str_common_checking), SettingActivity.this);
		}

		/**
		 * The isFinishing guard keeps dialogs off a screen that is closing.
		 */
		protected void onCheckResult(Integer result) {
			AppUtils.dismissDialog();
			if (!SettingActivity.this.isFinishing()) {
				if (result == 1) {
					int currentVersionCode = com.mirilia.utils.version.AppUtils.loadVersionCode(SettingActivity.this);
					// Both codes are compared as ints, e.g. a server code "42" against installed
					// 41 opens the upgrade dialog, while "41" leads to the no-update message. A
					// non-numeric code makes parseInt throw NumberFormatException.
					int updateVersionCode = Integer.parseInt(updateInfo.getVersionCode());

					if (updateVersionCode > currentVersionCode) {
						showUpgradeDialog(updateInfo);
					} else {
						if (tipDialog == null) {
							// The no-update dialog is built once and reused on later checks.
							tipDialog = new MessageDialog(SettingActivity.this, getString(R.string.down_apk_no_title),
									getString(R.string.down_apk_no_notice));
						} else {
							tipDialog.show();
						}
					}
				} else {
					NetworkUtils.checkNetworkOrToast(SettingActivity.this);
				}
			}
		}

	}

	class LogoutClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				// 退出
				case R.id.logout_button :
					// Logout is recorded as event 77 with zero duration and equal start and end
					// times. Reporting it with logoutHandler continues the logout chain, while the
					// progress dialog stays until that handler dismisses it.
					LogObj.LogDetail logDetail = new LogObj.LogDetail();
					SharedPrefs.putString(AppApplication.getInstance(), "isFaceBook", "2"); // 退出清空标识位
					SharedPrefs.putString(AppApplication.getInstance(), "userInfoPicture", ""); // 退出清空头像

					logDetail.setActid(77);
					logDetail.setTtm(0L);
					logDetail.setEtm(System.currentTimeMillis());
					logDetail.setStm(System.currentTimeMillis());
					logDetail.setUid(addressBookDoc.getCurrentUid());
					logDetail.setStatus(1);
					LogReporter.report(SettingActivity.this, logDetail, logoutHandler);
					AppUtils.showProgressDialog("", "", SettingActivity.this);
					break;

				// 取消退出
				case R.id.cancel_button :
					logoutDialog.dismiss();
					break;

				default :
					break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		lastResumeTime = System.currentTimeMillis();
		LogHelper.logDebug(TAG, "onResume()");
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		LogHelper.logInfo("jdoe", " 退出设置界面");
		long stopTime = System.currentTimeMillis();
		LogObj.LogDetail logDetail = new LogObj.LogDetail();
		logDetail.setActid(76);
		// Duration is stop time minus the last resume, e.g. resumed at 1000 ms and stopped at 6000
		// ms reports 5000 ms as event 76.
		logDetail.setTtm(stopTime - lastResumeTime);
		logDetail.setEtm(stopTime);
		logDetail.setStm(lastResumeTime);
		logDetail.setUid(addressBookDoc.getCurrentUid());
		logDetail.setStatus(1);

		LogReporter.report(this, logDetail);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
        // Dialogs still open when the activity is destroyed are dismissed so their windows are not
        // left attached to it.
        if(upgradeDialog != null) {
            upgradeDialog.dismiss();
            upgradeDialog = null;
        }
        if(tipDialog != null) {
            tipDialog.dismiss();
            tipDialog = null;
        }
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Only the first back press event finishes with the slide-out animation; returning true
		// stops the default back handling from also running. Repeats from a held key go to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			this.finish();
			overridePendingTransition(R.anim.push_not_move, R.anim.push_right_out);
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}


	private Handler closeHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			dialog.dismiss();
			AppUtils.dismissDialog();
			sendBroadcast(new Intent("android.intent.action.maintabclose"));
			finish();
			restartApp();
		}
	};

    private Handler passwordCheckHandler = new Handler() {
		// Messages 0 and 1 carry an ApiResult from CheckNameAvailableThread; for any other code
		// only the progress dialog is closed.
		ApiResult result;
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			AppUtils.dismissDialog();
			switch (msg.what) {
				case 0 :
				case 1 :
					result = (ApiResult) msg.obj;
					boolean needsPassword = false;
					// A total of 1 sends the user to SetPasswordInitialActivity and resets
					// CardManager without logging out. Any other total completes the logout as
					// logoutHandler does.
					if (result.getTotal() == 1) {
						needsPassword = true;
					}
					if (needsPassword) {
						Intent intent = new Intent(SettingActivity.this, SetPasswordInitialActivity.class);
						startActivity(intent);
						CardManager.reset();
					} else {
						logoutDialog.dismiss();
						ActivityStack.getInstance().finishAll();
                        Intent weIntent = new Intent();
                        weIntent.setAction("android.intent.action.finish");
                        sendBroadcast(weIntent);
						LogoutHelper.logout(SettingActivity.this);
					}
					break;
			}
		}
	};

}
