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

    /**
     * Runs the notification service that the app started, once the app's session is open (its
     * first round of syncing needs it; the next round is a minute and a half later)
     */
    protected void runNotificationService() {
        waitFor(() -> !com.mirilia.constant.CSConstants.sessionId.isEmpty(), 10000);
        runStartedService(com.mirilia.service.NotificationService.class);
    }

    /** Taps the view of the screen that starts another, and brings that one up */
    protected Activity open(Activity from, int viewId) throws Exception {
        from.findViewById(viewId).performClick();
        return shows(from);
    }

    /** Taps the text (an item of its list, or a button) in the dialog on top, once it shows it */
    protected void tapInDialog(String text) {
        waitFor(() -> dialogTexts().contains(text), 5000);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.ListView items = dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getListView() : null;
        for (int i = 0; items != null && i < items.getChildCount(); i++) {
            if (texts(items.getChildAt(i)).contains(text)) {
                tapItem(items, i);
                return;
            }
        }
        click(dialog.getWindow().getDecorView(), text);
    }

    protected static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }
}
