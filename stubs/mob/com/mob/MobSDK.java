package com.mob;

import android.content.Context;

/**
 * Stand-in for the Mob SDK entry point (MobSDK, not served). init contacts no server; the other
 * Mob stand-ins need nothing set up.
 */
public class MobSDK {

    public static void init(Context context) {
    }
}
