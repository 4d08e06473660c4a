package com.mirilia.views.activity.contacts;

import android.app.Activity;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.views.fragments.home.TabTestBase;

/**
 * What the contacts and chat tests (part P4) share: the app started by a logged-in user on its
 * home tab, the screens it opens from there, typing into a field.
 */
public abstract class ContactsTestBase extends TabTestBase {

    /** The user starts the app and opens the Me tab */
    protected android.support.v4.app.FragmentActivity meTab(int uid) throws Exception {
        android.support.v4.app.FragmentActivity main = startHome(uid);
        openTab(main, R.id.main_tab_me);
        return main;
    }

    /** Taps the view of the screen that starts another, and brings that one up */
    protected Activity open(Activity from, int viewId) throws Exception {
        from.findViewById(viewId).performClick();
        return shows(from);
    }

    protected static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }
}
