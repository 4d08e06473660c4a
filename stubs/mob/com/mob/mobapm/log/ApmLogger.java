package com.mob.mobapm.log;

import android.util.Log;

/**
 * Stand-in for MobAPM's ApmLogger (not served): writes to the Android log under "MobAPM".
 */
public class ApmLogger {

    private static final ApmLogger INSTANCE = new ApmLogger();

    public static ApmLogger getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        Log.d("MobAPM", message);
    }
}
