package com.mirilia.utils.app;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Tells whether the user is looking at this app right now.
 */
public class AppStateUtils {

    private AppStateUtils() {
        throw new AssertionError();
    }

    /**
     * True while one of the app's activities is in front (its process has foreground importance).
     */
    public static boolean isAppOnTop(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (packageName.equals(process.processName)) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    public static boolean isTopActivityOfApp(Context context) {
        return isAppOnTop(context);
    }
}
