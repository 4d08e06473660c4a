package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK's set-up class (FacebookSdk, not served): keeps the application
 * context and the debug flag. It contacts nothing.
 */
public final class FacebookSdk {

    private static Context applicationContext;
    private static boolean debugEnabled;

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static void setIsDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }
}
