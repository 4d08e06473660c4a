package com.mirilia.views.activity;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.mirilia.AppTestBase;

/**
 * What the parts' screen tests share: the app started by a logged-in user (MainActivity up), and
 * the screens the app starts from there brought up.
 */
abstract class ScreensTestBase extends AppTestBase {

    /** User 10001 starts the app, which opens on MainActivity */
    protected Activity startApp() throws Exception {
        storeAccount(10001);
        return next(launch());
    }

    /** Taps the view of the screen that starts another, and brings that one up */
    protected Activity open(Activity from, int viewId) throws Exception {
        from.findViewById(viewId).performClick();
        return opened(from);
    }

    /** Brings up the screen the app asked to start, which stays up (does not finish at once) */
    protected Activity opened(Activity from) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        Activity screen = bringUp(intent);
        // the screen's first requests come back
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end, 5000);
        assertFalse(screen.getClass().getSimpleName() + " finished at once", screen.isFinishing());
        return screen;
    }
}
