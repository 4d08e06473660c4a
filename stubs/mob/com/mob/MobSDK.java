package com.mob;

import android.content.Context;

/**
 * Stand-in for the Mob SDK entry point (MobSDK, not served). init keeps the application context
 * for the other Mob stand-ins and contacts no server.
 */
public class MobSDK {

    private static Context context;

    public static void init(Context context) {
        MobSDK.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
