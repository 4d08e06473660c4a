package com.mirilia.views.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.mirilia.activity.R;
import com.mirilia.views.activity.pay.PayTestBase;

/** What the tests of settings, help, share and the web pages share: the me tab's screens */
public abstract class SettingsTestBase extends PayTestBase {

    /** The me tab shows Alice's profile (user 10001) */
    protected void meTab(FragmentActivity main) {
        meTab(main, "Alice Walker");
    }

    /** The me tab shows the user's profile; what the tabs opened on the way is left alone */
    protected void meTab(FragmentActivity main, String name) {
        openTab(main, R.id.main_tab_me);
        waitForText(main, name);
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the tabs opened on the way
        }
    }

    /** The me tab's settings icon: the settings screen comes up */
    protected Activity settings(FragmentActivity main) throws Exception {
        meTab(main);
        main.findViewById(R.id.set_iv).performClick();
        return next(main);
    }
}
