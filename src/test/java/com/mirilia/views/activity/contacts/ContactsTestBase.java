package com.mirilia.views.activity.contacts;

import android.app.Activity;

import com.mirilia.activity.R;
import com.mirilia.views.fragments.home.TabTestBase;

/**
 * What the contacts and chat tests share: the app started by a logged-in user on its
 * home tab, the screens it opens from there, a photo picked in the gallery.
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

    /** The gallery that the screen opened for a result, handing back a photo of the phone */
    protected void pickPhoto(Activity screen) throws java.io.IOException {
        org.robolectric.shadows.ShadowActivity.IntentForResult asked;
        do {
            asked = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivityForResult();
        } while (!android.content.Intent.ACTION_GET_CONTENT.equals(asked.intent.getAction()));
        // what the screen started before is behind the user now
        while (org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity() != null) {
            continue;
        }
        org.robolectric.Shadows.shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, galleryPhoto());
    }

    /** A photo in the phone's gallery, as the gallery hands it back */
    private android.content.Intent galleryPhoto() throws java.io.IOException {
        java.io.File photo = new java.io.File(app.getExternalFilesDir(null), "beach.png");
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return new android.content.Intent().setData(android.net.Uri.fromFile(photo));
    }
}
