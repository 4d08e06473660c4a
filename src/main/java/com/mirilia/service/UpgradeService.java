/*
 * Checks a server for a newer app build, asks the user through a dialog activity, and on request
 * downloads the APK, checks its signature and hands it to the system installer. onStartCommand
 * dispatches on an "upgrade_mode" extra: check mode runs VersionCheckTask, which can open the
 * dialog, and update mode starts a DownloadTask thread. That thread reports back through the
 * main-thread handler, which updates one notification, sends broadcasts and finally calls
 * installApk. The instance fields updateInfo, state, apkFile and the notification objects are
 * shared across these steps, so later steps rely on what earlier ones stored.
 */
package com.mirilia.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.FileProvider;

import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.callback.HttpUrlConnectionHelper;
import com.mirilia.utils.UpdateObject;
import com.mirilia.utils.device.StorageUtils;
import com.mirilia.utils.json.JsonCommandBuilder;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.utils.version.AppUtils;
import com.mirilia.views.activity.PfDailogActivity;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.http.conn.ConnectTimeoutException;

public class UpgradeService extends Service {
	/**
	 * Static, so it outlives a single service instance; showUpdateDialog sets it on every call and
	 * isForceUpdate exposes it.
	 */
	private static boolean forceUpdate = false;

	/**
	 * Fetches update info off the main thread into the outer updateInfo field, then on the main
	 * thread decides between showing the dialog and stopping the service.
	 */
	private class VersionCheckTask extends AsyncTask<String, Integer, Integer> {
		private static final int RESULT_NONE = 0;

		/** 结果码 */
		private int result;

		@Override
		protected Integer doInBackground(String... urls) {
			LogHelper.logDebug(LOG_TAG, "doInBackground()");
			try {
				updateInfo = JsonCommandBuilder.getAppUpdate(UpgradeService.this);
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
				result = 7;

			} catch (IOException e) {
				e.printStackTrace();
				result = 6;
			}

			// The returned code depends only on whether updateInfo is set at this point: 1 if it
			// is, RESULT_NONE otherwise.
			if (updateInfo == null) {
				result = RESULT_NONE;
			} else {
				result = 1;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			LogHelper.logDebug(LOG_TAG, "onPostExecute()");
			// Example: installed version code 12 and server "13" gives 13 > 12, so the dialog
			// opens; server "12", or a non-numeric value parsed as 0, stops the service instead.
			if (result == 1) {
				int versionCode = AppUtils.loadVersionCode(UpgradeService.this);
				int upgradeCode;
				try {
					upgradeCode = Integer.parseInt(updateInfo.getVersionCode());
				} catch (NumberFormatException e) {
					upgradeCode = 0;
					e.printStackTrace();
				}
				if (upgradeCode > versionCode) {
					showUpdateDialog(updateInfo);
				} else {
					stopSelf();
				}

			} else {
				// Any result other than 1 is only logged, and the service keeps running.
				LogHelper.logDebug(LOG_TAG, "UpgradeService  " + result);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}
	}

	// 更新模式并开始
	public static final int MODE_UPDATE = 1;
	// 版本检查
	public static final int MODE_CHECK = 2;
	// 显示更新对话框
	public static final int MODE_FORCE_UPDATE = 3;
	// 退出
	public static final int MODE_EXIT = 4;
	// 下载开始的广播action
	public static final String ACTION_DOWN_STARTED = "com.mirilia.UpgradeService.DOWN_STARTED";
	// 下载过程中的broadcast发送的action
	public static final String ACTION_DOWN_PROGRESS = "com.mirilia.UpgradeService.DOWN_PROGRESS";
	// 下载成功的广播action
	public static final String ACTION_DOWN_SUCC = "com.mirilia.UpgradeService.DOWN_SUCC";
	// 下载失败的广播action
	public static final String ACTION_DOWN_FAILED = "com.mirilia.UpgradeService.DOWN_FAILED";

	/**
	 * One id for every notify call, so start, progress and failure notices replace each other
	 * instead of stacking.
	 */
	public static final int NOTIFICATION_ID = 1000011;

	private static final String LOG_TAG = "UpgradeService";

	// 当前状态
	private int state = 0;

	/**
	 * Created once and reused by createNotification, so every progress update reconfigures the
	 * same Builder.
	 */
	Notification.Builder builder;

	private NotificationManager notificationManager;

	private Notification notification;

	private PendingIntent pendingIntent;

	/**
	 * Filled by VersionCheckTask or by the "info" extra, then read by the dialog, download and
	 * progress code.
	 */
	private UpdateObject updateInfo;

	/**
	 * The directory and file name are fixed, so every download targets the same path under the
	 * external storage root.
	 */
	private final String updateDirName = "passfeedupdate";
	private final String apkFileName = "mirilia.apk";

	private File apkFile;

	private String downloadUrl;

	private String versionName;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/* UI线程状态 */
	private static final int STATE_IDLE = 0;
	/**
	 * startDownload starts a thread only when state is not STATE_DOWNLOADING, so repeated update
	 * requests during a download start nothing new; the handler later sets FINISHED or FAILED.
	 */
	private static final int STATE_DOWNLOADING = 1;
	private static final int STATE_FAILED = 2;
	private static final int STATE_FINISHED = 3;

	private int mode = MODE_CHECK;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogHelper.logDebug(LOG_TAG, "onStartCommand()");
		if (intent != null) {
			Bundle extra = intent.getExtras();
			if (extra != null) {
				// A missing key reads as 0 and falls to the default branch, a version check; a
				// null intent or an intent without extras does nothing.
				mode = extra.getInt("upgrade_mode");
				LogHelper.logDebug(LOG_TAG, "onStartCommand() mode:" + mode);
				switch (mode) {
				case MODE_UPDATE:
					// Info kept from an earlier version check wins; the "info" extra is used only
					// when this instance holds none.
					if (updateInfo == null) {
						updateInfo = (UpdateObject) extra.getSerializable("info");
					}
					if (updateInfo != null) {
						downloadUrl = updateInfo.getDownloadUrl();
						versionName = updateInfo.getVersionName();
						startDownload(downloadUrl);
					}
					break;
				case MODE_FORCE_UPDATE:
					// The dialog is shown again only if this instance already holds update info;
					// otherwise the request is ignored.
					if (updateInfo != null) {
						downloadUrl = updateInfo.getDownloadUrl();
						versionName = updateInfo.getVersionName();
						showUpdateDialog(updateInfo);
					}
					break;
				case MODE_EXIT:
					stopSelf();
					// stopSelf is requested first; when EXTRA_IS_MUST is true the whole process
					// then ends through System.exit.
					boolean isExit = intent.getBooleanExtra(PfDailogActivity.EXTRA_IS_MUST, false);
					if(isExit ){
						System.exit(0);
					}
					break;
				case MODE_CHECK:
				default:
					new VersionCheckTask().execute();
					break;
				}
			}
		}

		// With START_STICKY the system may restart the service with a null intent, which the
		// checks above turn into a no-op.
		return START_STICKY;
	}

	private void startDownload(String requestUrl) {
		LogHelper.logDebug(LOG_TAG, "startDownloadFile()");

		// An empty URL returns before any state or notification is touched.
		if (StringUtils.isEmpty(requestUrl)) {
			return;
		}
		versionName= updateInfo.getVersionName();
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notification = new Notification();
		notification.icon = R.drawable.ic_logo_commonui_small;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		apkFile = createUpdateFile(updateDirName, apkFileName);
		// createUpdateFile returns null when no storage root is available; the service then shows
		// a failure notice, broadcasts ACTION_DOWN_FAILED and sets STATE_FAILED, so a later call
		// can try again.
		if (apkFile == null) {
			state = STATE_FAILED;
			// The PendingIntent wraps an Intent with no target, using request code 21 and
			// FLAG_UPDATE_CURRENT.
			pendingIntent = PendingIntent.getActivity(this, 21, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
			String tipStr = getString(R.string.createfile_failed);
			notification = createNotification(getString(R.string.upgrade), tipStr, pendingIntent, R.drawable.ic_logo_commonui_small, 0, true);
			notification.contentIntent = pendingIntent;
			notificationManager.notify(NOTIFICATION_ID, notification);
			Intent intent = new Intent(ACTION_DOWN_FAILED);
			sendBroadcast(intent);
			return;
		}
		if (state != STATE_DOWNLOADING) {
			state = STATE_DOWNLOADING;
			pendingIntent = PendingIntent.getActivity(this, 21, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
			// Shows "(%0)" until the first progress message arrives.
			String tipStr = getString(R.string.update_to) + " " +versionName + "    (%0)";
			notification = createNotification(getString(R.string.upgrade), tipStr, pendingIntent, R.drawable.ic_logo_commonui_small,
					0, true);
			notification.contentIntent = pendingIntent;
			notificationManager.notify(NOTIFICATION_ID, notification);
			// The worker thread reports only through handler; the started broadcast follows the
			// thread start.
			new Thread(new DownloadTask(requestUrl)).start();
			// 发一个广播出去
			Intent intent = new Intent(ACTION_DOWN_STARTED);
			sendBroadcast(intent);
		}
	}

	/**
	 * Built when the service is constructed, so its messages run on the main thread; it is passed
	 * to both DownloadTask and HttpUrlConnectionHelper.downloadFile.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LogHelper.logDebug(LOG_TAG, "handleMessage()");
			super.handleMessage(msg);
			switch (msg.what) {
			case DownloadTask.MSG_DOWNLOADED:
				state = STATE_FINISHED;
				installApk();
				break;
			case DownloadTask.MSG_DOWNLOADING:
				// arg1 is read as a percentage: for version "2.1" and arg1 45, the text ends "2.1
				// (45%)", and 45 also goes into the broadcast's "progress" extra.
				String tipStr = getString(R.string.update_to) + " " + versionName + "    (" + msg.arg1 + "%)";
				notification = createNotification(getString(R.string.upgrade), tipStr, pendingIntent, R.drawable.ic_logo_commonui_small,
						0, true);
				notificationManager.notify(NOTIFICATION_ID, notification);
				Intent intent = new Intent(ACTION_DOWN_PROGRESS);
				intent.putExtra("progress", msg.arg1);
				sendBroadcast(intent);
				break;
			case DownloadTask.MSG_DOWNLOADED_FAILED:
				state = STATE_FAILED;
				pendingIntent = PendingIntent.getActivity(UpgradeService.this, 21, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
				String tip = getString(R.string.download_failed);

				notification = createNotification(getString(R.string.upgrade), tip, pendingIntent, R.drawable.ic_logo_commonui_small, 0,
						true);
				notification.contentIntent = pendingIntent;
				notificationManager.notify(NOTIFICATION_ID, notification);
				// 发一个广播出去
				Intent failedIntent = new Intent(ACTION_DOWN_FAILED);
				sendBroadcast(failedIntent);
				break;
			default:
				// Any message code not handled above stops the service.
				UpgradeService.this.stopSelf();
				break;
			}
		}
	};

	/**
	 * 子线程下载任务
	 */
	class DownloadTask implements Runnable {
		private String url;
		public static final int MSG_DOWNLOADING = 0x5;
		public static final int MSG_DOWNLOADED = 0x6;
		public static final int MSG_DOWNLOADED_FAILED = 0x3;

		/**
		 * Obtained once when the task is built; each run sends it exactly once, on success or on
		 * any failure path.
		 */
		Message message = handler.obtainMessage();

		public DownloadTask(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			LogHelper.logDebug(LOG_TAG, "run()");
			try {
				if (!apkFile.exists()) {
					apkFile.createNewFile();
				}
				long downloadSize = HttpUrlConnectionHelper.downloadFile(url, apkFile, handler);
				// Success needs a positive byte count and a matching signature; a file that fails
				// the signature check is deleted, so installApk is never reached for it.
				if (downloadSize > 0) {
					if (hasMatchingSignature(apkFile)) {
						// 下载成功
						message.what = MSG_DOWNLOADED;
					} else {
						apkFile.delete();
						message.what = MSG_DOWNLOADED_FAILED;
					}
					handler.sendMessage(message);
				} else {
					message.what = MSG_DOWNLOADED_FAILED;
					handler.sendMessage(message);
				}
			} catch (Exception e) {
				/* 捕获异常信息 */
				e.printStackTrace();
				message.what = MSG_DOWNLOADED_FAILED;
				handler.sendMessage(message);
			}
		}
	}

	/**
	 * Compares the signer sets of the downloaded archive and of the installed app, ignoring order;
	 * both must be non-empty. Example: both signed only by certificate A gives true; an unsigned
	 * archive yields no signatures and gives false.
	 */
	private boolean hasMatchingSignature(File file) {
		PackageManager pm = getPackageManager();
		PackageInfo archiveInfo = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo installedInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (installedInfo.signatures == null || installedInfo.signatures.length == 0) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archiveInfo.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installedInfo.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Builds only on API 16 and later, through the shared builder, and returns null below that. A
	 * smallIcon of 0 falls back to the app's small icon, and the final setAutoCancel(true)
	 * overrides isFloatWindow.
	 */
	private Notification createNotification(String ticker, String contentText, PendingIntent contentIntent, int largeIcon, int smallIcon,
			boolean isFloatWindow) {
		LogHelper.logDebug(LOG_TAG, "createNotify()");

		Notification mNotification = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			if (builder == null) {
				builder = new Notification.Builder(this);

			}
			builder.setContentTitle(ticker).setContentText(contentText).setContentIntent(contentIntent).setAutoCancel(isFloatWindow);

			if (largeIcon != 0) {
				builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), largeIcon));
			}

			if (smallIcon != 0) {
				builder.setSmallIcon(smallIcon);
			} else {
				builder.setSmallIcon(R.drawable.ic_logo_commonui_small);
			}

			mNotification = builder.setAutoCancel(true).build();
		}
		return mNotification;
	}

	public static boolean isForceUpdate() {
		return forceUpdate;
	}

	public static void setForceUpdate(boolean isforce) {
		UpgradeService.forceUpdate = isforce;
	}

	/** 显示一个dialog，通知更新 */
	private void showUpdateDialog(UpdateObject update) {
		LogHelper.logDebug(LOG_TAG, "showDialog()");

		String title = getString(R.string.down_apk_title) + update.getVersionName();
		String message =  update.getDescription();

		// "1" selects a forced update and any other number an optional one; a non-numeric value
		// makes parseInt throw, and nothing in this method catches it.
		int isupg = Integer.parseInt(update.getForceUpdate());
		if (1 == isupg) {
			// 强制更新处理
			LogHelper.logDebug(LOG_TAG, "showDialog() force update");

			Intent pfIntent = new Intent(this, PfDailogActivity.class);
			// A Service has no activity task of its own, so starting an activity from here needs
			// FLAG_ACTIVITY_NEW_TASK.
			pfIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			pfIntent.putExtra(PfDailogActivity.EXTRA_DIALOG_TITLE, title);
			pfIntent.putExtra(PfDailogActivity.EXTRA_MESSAGE, message);
			pfIntent.putExtra(PfDailogActivity.EXTRA_IS_MUST, true);
			setForceUpdate(true);

			startActivity(pfIntent);
		} else {
			// 选择更新处理
			LogHelper.logDebug(LOG_TAG, "showDialog() update");

			Intent pfIntent = new Intent(this, PfDailogActivity.class);
			pfIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			pfIntent.putExtra(PfDailogActivity.EXTRA_DIALOG_TITLE, title);
			pfIntent.putExtra(PfDailogActivity.EXTRA_MESSAGE, message);
			pfIntent.putExtra(PfDailogActivity.EXTRA_IS_MUST, false);
			setForceUpdate(false);

			startActivity(pfIntent);
		}
	}

	/**
	 * 创建升级文件
	 * @param updateDirName 升级文件夹名称
	 * @param updateApkName 升级文件名称
	 * @return 升级文件，无法获取存储路径时为 null
	 */
	private File createUpdateFile(String updateDirName, String updateApkName) {
		LogHelper.logDebug(LOG_TAG, "createUpdateApk()");

		File updateApk = null;
		String storageRoot = StorageUtils.getExternalStorageRoot();
		if (storageRoot == null || "".equals(storageRoot)) {
			return updateApk;
		}
		// The root is joined without a separator, so the path is right only if the root ends with
		// one. mkdir creates just one level, and neither it nor createNewFile is checked, so a
		// non-null result may not exist yet; DownloadTask creates the file again if it is missing.
		File updateDir = new File(storageRoot + updateDirName);
		if (!updateDir.exists()) {
			updateDir.mkdir();
		}
		updateApk = new File(updateDir.getAbsoluteFile(), updateApkName);
		if (!updateApk.exists()) {
			try {
				updateApk.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return updateApk;
	}

	// 安装下载后的apk
	private void installApk() {
		// The file Uri set first is replaced by the getApkUri value below; on Android N and later
		// that is a FileProvider content Uri, which the installer reads through the read grant.
		// The same Uri string goes out as "filepath" in ACTION_DOWN_SUCC before the installer
		// starts and the service stops.
		Uri uri = Uri.fromFile(apkFile);
		Intent installIntent = new Intent(Intent.ACTION_VIEW);
		installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
		installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Intent intent = new Intent(ACTION_DOWN_SUCC);
		String uriString = getApkUri(apkFile).toString();
		intent.putExtra("filepath", uriString);
		installIntent.setDataAndType(getApkUri(apkFile), "application/vnd.android.package-archive");
		installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		sendBroadcast(intent);
		startActivity(installIntent);
		this.stopSelf();
	}

	private Uri getApkUri(File file) {
		// A null file throws at once; on Android N and later a FileProvider failure is caught and
		// null is returned, while older versions get a plain file Uri.
		if(file == null){
			throw new NullPointerException();
		}
		Uri uriForFile = null;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			//通过FileProvider创建一个content类型的Uri
			try{
				uriForFile = FileProvider.getUriForFile(AppApplication.getInstance(), "com.passlite.activity.fileprovider", file);
			} catch(Exception e){
				e.printStackTrace();
			}
		} else {
			uriForFile = Uri.fromFile(file);
		}
		return uriForFile;
	}
}
