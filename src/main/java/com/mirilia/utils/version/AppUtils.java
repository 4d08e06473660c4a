/*
 * Static helpers over the Android framework. They check whether this app is in front, using the
 * running-task or running-process lists of ActivityManager. They also read the version code,
 * version name, package name and app name from the package manager and resources, open the dialer,
 * and decide from the stored GPS location whether the user is in Hong Kong. loadVersionCode also
 * writes into the shared CSConstants.versionCode field. The class cannot be instantiated.
 */
package com.mirilia.utils.version;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.mob.guard.R;
import com.mirilia.constant.CSConstants;
import com.mirilia.provider.LocationDbService;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.ObjectUtils;

import java.util.List;

/**
 * 程序相关帮助类。
 *
 */
public class AppUtils {

	/**
	 * 隐藏默认构造函数，防止new出实例对象
	 */
	private AppUtils() {
		// Throws even when the constructor is reached by reflection.
		throw new AssertionError();
	}

	/**
	 * 应用程序运行在前台还是后台。
	 */
	public static boolean isAppOnTop(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the most recent task is requested. The app counts as on top when that task's top
		// activity belongs to this package.
		List<ActivityManager.RunningTaskInfo> appTaskInfos = activityManager.getRunningTasks(1);
		if (appTaskInfos != null && appTaskInfos.size() > 0) {
			return context.getApplicationContext().getPackageName().equals(appTaskInfos.get(0).topActivity.getPackageName());
		}
		return false;
	}

	/**
	 * 判断当前进程是否为指定名称的进程；无法获取进程列表时返回true。
	 *
	 * @param context
	 * @param processName
	 * @return
	 */
	public static boolean isProcessRunning(Context context, String processName) {
		//判断Context对象是否为空
		if (context != null) {
			//获得当前运行进程ID
			int processID = android.os.Process.myPid();
			//活得进程管理
			ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			//获得运行进程信息
			if (mActivityManager.getRunningAppProcesses() != null) {
				// Only the entry whose pid equals this process's pid is compared with processName,
				// using ObjectUtils.isEqual.
				for (ActivityManager.RunningAppProcessInfo rpi : mActivityManager.getRunningAppProcesses()) {
					if (rpi.pid == processID) {
						if (ObjectUtils.isEqual(processName, rpi.processName)) {
							return true;
						}
					}
				}
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * 应用程序是否已在前台运行。
	 */
	public static boolean isTopActivityOfApp(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
		if (runningTaskInfos != null && !runningTaskInfos.isEmpty()) {
			ComponentName componentName = runningTaskInfos.get(0).topActivity;
			// A null top activity means the app is treated as not on top.
			if (componentName != null) {
				if (componentName.getPackageName().equals(context.getPackageName())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 应用程序在前台或后台。
	 */
	public static boolean isAppInForeground(Activity activity) {
		ActivityManager activityManager = (ActivityManager) activity.getApplicationContext().getSystemService(
				Context.ACTIVITY_SERVICE);
		String packageName = activity.getApplicationContext().getPackageName();
		List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();
		if (processInfos != null) {
			for (ActivityManager.RunningAppProcessInfo info : processInfos) {
				// Only a process named exactly like the package counts, and its importance must be
				// IMPORTANCE_FOREGROUND. Processes of the app with other names are not considered.
				if (info.processName.equals(packageName) &&
				// 如果应用程序进程在前台。
				info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 读取 versionCode 并保存到 CSConstants。
	 */
	public static int loadVersionCode(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// On failure the field keeps its earlier value, and that value is what the method
			// returns.
			CSConstants.versionCode = packageInfo.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return CSConstants.versionCode;
	}

	/**
	 * 获取 versionName，失败时返回空字符串。
	 */
	public static String getVersionName(Context context) {
		String versionName = "";
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * 方法描述：获取应用名称
	 *
	 * @param context:上下文
	 *
	 * @return String
	 *
	 */
	public static String getAppName(Context context) {
		// app_name is read from the com.mob.guard R class, not from com.mirilia.activity.R.
		return context.getResources().getText(R.string.app_name).toString();
	}

	/**
	 * 拨打电话功能
	 *
	 * @param activity 上下文
	 * @param phone    手机号码
	 */
	public static void dialPhone(Activity activity, String phone) {
		if (activity == null || TextUtils.isEmpty(phone)) {
			return;
		}
		Intent dialIntent = new Intent(Intent.ACTION_DIAL);
		// ACTION_DIAL only opens the dialer with the number filled in; the user still has to place
		// the call.
		dialIntent.setData(Uri.parse("tel:" + phone));
		activity.startActivity(dialIntent);
	}

	/**
	 * 判断是否为香港用户
	 *
	 * @param pContext
	 * @return
	 */
	public static boolean isHongKongUser(Context pContext) {
		boolean lres = false;
		LocationDbService lLocationDbService = LocationDbService.getInstance(pContext);
		if (lLocationDbService.getGpsLocation() != null) {
			String lCountry = lLocationDbService.getGpsLocation().getCountry();
			if (lCountry != null) {
				// The English name is matched as a substring, and the other two names as whole
				// strings ignoring case. All three come from com.mirilia.activity.R string
				// resources.
				if (lCountry.contains(pContext.getResources().getString(com.mirilia.activity.R.string.hongkong_en))
						|| lCountry.equalsIgnoreCase(pContext.getResources().getString(com.mirilia.activity.R.string.hongkong_en))
						|| lCountry.equalsIgnoreCase(pContext.getResources().getString(com.mirilia.activity.R.string.hongkong_cn_sm))
						|| lCountry.equalsIgnoreCase(pContext.getResources().getString(com.mirilia.activity.R.string.hongkong_cn))) {
					lres = true;
				}
			}
		}
		return lres;
	}

	/**
	 * 获取应用包名，失败时返回空字符串。
	 *
	 * @param context
	 *            上下文
	 *
	 * @return
	 */
	public static String getPackageName2(Context context) {
		String lReturn = "";
		try {
			PackageInfo lPackageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// When the lookup succeeds, this is the same name passed in from
			// context.getPackageName().
			lReturn = lPackageInfo.packageName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lReturn;
	}

	/**
	 * 不会抛出异常，返回 versionName，失败时返回 null。
	 */
	public static String getVersionNameSafe(Context context) {
		String versionName = null;
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (Exception e) {
			// Unlike getVersionName, a failure is also sent to LogHelper.logCrash, and the
			// fallback is null rather than an empty string.
			LogHelper.logCrash(e.getMessage());
			e.printStackTrace();
		}
		return versionName;
	}

}
