package com.mirilia.handler;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread Handler for a screen that holds the screen only weakly, so queued messages don't
 * keep a closed screen in memory. Messages that arrive after the screen was destroyed are dropped;
 * subclasses override handleMessage as usual.
 */
public class ActivityWeakHandler extends Handler {

    private final WeakReference<Activity> activityRef;
    private final boolean forScreen;

    /** A handler made without a screen (null) delivers every message */
    public ActivityWeakHandler(Activity activity) {
        activityRef = new WeakReference<Activity>(activity);
        forScreen = activity != null;
    }

    @Override
    public void dispatchMessage(Message msg) {
        Activity activity = activityRef.get();
        if (forScreen && (activity == null || activity.isDestroyed())) {
            return;
        }
        super.dispatchMessage(msg);
    }
}
