/*
 * Ends the signed-in session in one of two ways. logout persists a logout flag, cancels
 * notifications, stops the message services and address book work, deletes the account and
 * resource rows, resets settings and static session state in CSConstants, then brings MainActivity
 * forward and finishes the stacked activities. deleteAllAndRestart instead deletes the per-user
 * database files, image caches and photos, then relaunches the app's launch activity and exits the
 * process. Both read CSConstants.account before setting it to null, and both release the address
 * book document only after disabling it and clearing the tables.
 */
package com.mirilia.utils;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mirilia.account.CardManager;
import com.mirilia.application.AppApplication;
import com.mirilia.constant.CSConstants;
import com.mirilia.provider.AccountDBService;
import com.mirilia.provider.FeedPhotoProvider;
import com.mirilia.provider.ResourceDBService;
import com.mirilia.service.MessageService;
import com.mirilia.service.NotificationService;
import com.mirilia.views.activity.MainActivity;
import com.mirilia.views.activity.base.ActivityStack;
import com.mirilia.views.activity.feed.FeedActivity;
import com.mirilia.webservice.task.AddressBookDoc;

public class LogoutHelper {

    public static void logout(Context context) {
        // commit writes synchronously, so the flag is saved before the teardown below begins.
        SharedPreferences sp = context.getSharedPreferences("mirilia_logout", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isLogout", true);
        editor.commit();
        context.sendBroadcast(new Intent("android.intent.action.outroom"));
        //标记用户已主动登出
        CSConstants.exitSystem = true;
        FeedActivity.isFirstEmptyCheck = true;
        //取消所有的通知
        cancelNotifications(context);
        //关闭消息服务
        Intent messageServiceStopIntent = new Intent(context,
                NotificationService.class);
        context.stopService(messageServiceStopIntent);
        Intent messageServiceStopIntent2 = new Intent(context,
                MessageService.class);
        context.stopService(messageServiceStopIntent2);
        //停止addressbook的任务
        AddressBookDoc doc = AppApplication.getInstance(null).getAddressBookDoc();
        if (doc != null) {
            doc.setEnabled(false);
            doc.stopServices();
        }
        //delete account information and resource information
        if (CSConstants.account != null) {
            AccountDBService.getInstance(AppApplication.getInstance(null))
                    .deleteAccount(CSConstants.account.getUid());
        }

        ResourceDBService
                .getInstance(AppApplication.getInstance(null))
                .deleteAllResources();

        //重置 resourceChangeTime
        SharedPreferences spDisplaySetting = context.getSharedPreferences("mirilia", Context.MODE_PRIVATE);
        // The in-memory value and the saved "resource_change_time" are both reset to -1 so they
        // agree; "gender" is reset to -1 in the same commit.
        CSConstants.RESOURCE_CHANGE_TIME = -1;
        SharedPreferences.Editor setting = spDisplaySetting.edit();
        setting.putLong("resource_change_time", -1);
        setting.putInt("gender", -1);
        setting.commit();

        CSConstants.account = null;
        CSConstants.contact = null;

        DataResetUtils.clearAllTables();
        // Release comes after clearAllTables; the document was disabled and its services stopped
        // near the start.
        if (doc != null) {
            doc.release();
        }
        AppApplication.getInstance(null).setAddressBookDoc(null);
        AppApplication.getInstance(null).clearApplication();
        CardManager.reset();
        Intent intentMainActivity = new Intent("com.mirilia.activity.MainActivity");
        // CLEAR_TOP brings an existing MainActivity forward and drops the activities above it;
        // closeBaseActivities then finishes whatever the stack still holds.
        intentMainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intentMainActivity);

        closeBaseActivities(context);
    }

    /**
     * Unlike logout, this writes no logout flag and stops NotificationService but not
     * MessageService.
     */
    public static void deleteAllAndRestart(Context context) {
        FeedActivity.isFirstEmptyCheck = true;
        cancelNotifications(context);
        AddressBookDoc doc = AppApplication.getInstance(null).getAddressBookDoc();
        if (doc != null) {
            doc.setEnabled(false);
        }
        CSConstants.exitSystem = true;
        //关闭消息服务
        Intent messageServiceStopIntent = new Intent(context,
                NotificationService.class);
        context.stopService(messageServiceStopIntent);

        // Per-user database files are prefixed with this UID, e.g. UID 42 gives "42contact.db";
        // "mirilia.db" has no prefix.
        final int currentUid = doc != null ? doc.getCurrentUid() : AppUtils.loadAccount(context).getUid();
        context.deleteDatabase(currentUid + "contact.db");
        context.deleteDatabase(currentUid + "message.db");
        context.deleteDatabase("mirilia.db");
        context.deleteDatabase(currentUid + "feed.db");
        // Both caches are cleared before destroy shuts the loader down.
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
        ImageLoader.getInstance().destroy();
        // No null check here, unlike logout: CSConstants.account must be set when this runs.
        AccountDBService.getInstance(AppApplication.getInstance(null))
                .deleteAccount(CSConstants.account.getUid());
        // The stored account is loaded again to get the uid whose photos are deleted.
        int uid = AppUtils.loadAccount(context).getUid();
        new FeedPhotoProvider(context).deletePicsByUid(String.valueOf(uid));

        CSConstants.account = null;
        CSConstants.contact = null;

        DataResetUtils.clearAllTables();
        if (doc != null) {
            doc.release();
        }
        AppApplication.getInstance(null).setAddressBookDoc(null);
        AppApplication.getInstance(null).clearApplication();

        // Uses the package's own launcher intent rather than an action string, then exit(0) ends
        // the current process once startActivity has been called.
        Intent intentMainActivity = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

        intentMainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intentMainActivity);
        System.exit(0);
    }

    private static void cancelNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels the nine ids from 1000000 through 1000008.
        for (int j = 1000000; j <= 1000008; j++) {
            notificationManager.cancel(j);
        }

        // Cancelling an id with no posted notification has no effect, so listing 116 twice is
        // harmless.
        notificationManager.cancel(12);
        notificationManager.cancel(10);
        notificationManager.cancel(14);

        notificationManager.cancel(10000011);
        notificationManager.cancel(1000009);
        notificationManager.cancel(1000001);
        notificationManager.cancel(116);
        notificationManager.cancel(18);
        notificationManager.cancel(19);
        notificationManager.cancel(11);
        notificationManager.cancel(10000012);
        notificationManager.cancel(1000011);
        notificationManager.cancel(20);
        notificationManager.cancel(116);
    }

    /**
     * Schedules MainActivity to start one second from now through an RTC alarm, then kills the
     * current process, leaving the alarm to reopen the app.
     */
    private void restartApp(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        PendingIntent restartIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static void closeBaseActivities(Context context) {
        try {
            // Any exception from finishAll is swallowed, so logout still finishes after the main
            // screen has been started.
            ActivityStack.getInstance().finishAll();
        } catch (Exception e) {

        }
    }
}
