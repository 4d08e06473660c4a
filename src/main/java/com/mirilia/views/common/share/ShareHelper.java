package com.mirilia.views.common.share;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.view.FloatingButtonManager;

import java.lang.ref.WeakReference;

/**
 * Decides when the floating "refer a friend" button (FloatingButtonManager) is on screen. It shows
 * only while the server's switch is on (showFloatWindow/hideFloatWindow), the current screen
 * allows it (screens such as sign-in turn it off with setShareActive while they are shown), and
 * no loading dialog covers the screen.
 */
public class ShareHelper {

    private static final String TAG = ShareHelper.class.getSimpleName();

    private static ShareHelper instance;
    private static boolean screenAllows = true;
    private static boolean dialogShowing;

    private boolean switchedOn;
    private boolean shown;
    private WeakReference<Activity> currentActivity = new WeakReference<Activity>(null);

    private ShareHelper() {
    }

    public static synchronized ShareHelper getInstance() {
        if (instance == null) {
            instance = new ShareHelper();
        }
        return instance;
    }

    /**
     * Follows the app's screens so the button is shown on the one in front; switchedOn is the
     * starting state of the switch.
     */
    public static void init(Context context, boolean switchedOn) {
        final ShareHelper helper = getInstance();
        helper.switchedOn = switchedOn;
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(
                new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    }

                    @Override
                    public void onActivityStarted(Activity activity) {
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                        helper.currentActivity = new WeakReference<Activity>(activity);
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                        if (helper.currentActivity.get() == activity) {
                            helper.release();
                        }
                    }
                });
    }

    /**
     * Whether the screen now in front allows the button.
     */
    public static void setShareActive(Context context, boolean active) {
        screenAllows = active;
    }

    /**
     * A loading dialog was closed (true) or opened (false); the button stays away while one shows.
     */
    public static void setDialogDismissed(Context context, boolean dismissed) {
        dialogShowing = !dismissed;
    }

    /**
     * Shows the button when everything allows it, removes it otherwise.
     */
    public synchronized void resume() {
        Activity activity = currentActivity.get();
        if (!switchedOn || !screenAllows || dialogShowing || activity == null || activity.isFinishing()) {
            release();
            return;
        }
        if (!shown) {
            try {
                FloatingButtonManager.getInstance(activity).show();
                shown = true;
            } catch (RuntimeException e) {
                // The system may refuse the floating window (no overlay permission).
                LogHelper.logDebug(TAG, "float button not shown: " + e.getMessage());
            }
        }
    }

    /**
     * Removes the button from the screen.
     */
    public synchronized void release() {
        if (shown) {
            Activity activity = currentActivity.get();
            try {
                FloatingButtonManager.getInstance(activity).destroyAll();
            } catch (RuntimeException e) {
                LogHelper.logDebug(TAG, "float button not removed: " + e.getMessage());
            }
            shown = false;
        }
    }

    /**
     * The server's switch is on: the button shows where allowed.
     */
    public void showFloatWindow() {
        switchedOn = true;
        resume();
    }

    /**
     * The switch is off, or the app went to the background.
     */
    public void hideFloatWindow() {
        switchedOn = false;
        release();
    }
}
