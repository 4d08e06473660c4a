package com.mirilia.views.activity;

import android.app.Activity;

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
        return shows(from);
    }
}
