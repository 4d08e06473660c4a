/*
 * Stand-in for the android-crop fork (its log helper), which no registry here serves: writes crop errors to
 * the Android log.
 */
package com.soundcloud.android.crop;

import android.util.Log;

public class CropLog {

    private static final String TAG = "android-crop";

    public static void e(String msg, Throwable e) {
        Log.e(TAG, msg, e);
    }
}
