package com.mirilia.views.fragments.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mirilia.AppTestBase;
import com.mirilia.model.Domain;
import com.mirilia.activity.R;
import com.mirilia.constant.LocationConstant;
import com.youth.banner.Banner;

import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** What the home tabs' tests share: the app started by a logged-in user, on its home tab. */
public abstract class TabTestBase extends AppTestBase {

    /** User 10001 starts the app; the splash locates the phone (New York) and the home shows */
    protected FragmentActivity startHome() throws Exception {
        return startHome(10001);
    }

    /** The user starts the app in New York (the phone knows no place: the locator's default) */
    protected FragmentActivity startHome(int uid) throws Exception {
        storeAccount(uid);
        Activity splash = launch();
        waitFor(() -> LocationConstant.sGpsLocation != null, 10000);
        FragmentActivity main = (FragmentActivity) next(splash);
        waitForText(main, "Midtown Grand Hotel");
        return main;
    }

    /** The phone was last at this point (as its network location tells) */
    protected void phoneAt(double lat, double lng) {
        Location last = new Location(LocationManager.NETWORK_PROVIDER);
        last.setLatitude(lat);
        last.setLongitude(lng);
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, last);
    }

    /**
     * Runs the notification service that the app started, once the app's session is open (its
     * first round of syncing needs it; the next round is a minute and a half later), until it
     * has the server's change times
     */
    protected void runNotificationService() {
        waitFor(() -> !com.mirilia.constant.CSConstants.sessionId.isEmpty(), 10000);
        runStartedService(com.mirilia.service.NotificationService.class);
        waitFor(() -> com.mirilia.webservice.task.AddressBookDoc.getInstance().getPushTimesTamp() != null, 10000);
    }

    /** Taps a tab of the main screen's bar */
    protected void openTab(Activity main, int tabId) {
        main.findViewById(tabId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the screen shows the texts, in this order */
    protected void waitForText(Activity activity, String... shown) {
        try {
            waitFor(() -> inOrder(texts(activity), shown), 10000);
        } catch (AssertionError e) {
            throw new AssertionError("no " + java.util.Arrays.toString(shown) + " on " + activity.getClass().getSimpleName() + ": " + texts(activity));
        }
    }

    private static boolean inOrder(List<String> texts, String... shown) {
        int at = -1;
        for (String text : shown) {
            int next = texts.subList(at + 1, texts.size()).indexOf(text);
            if (next < 0) {
                return false;
            }
            at += next + 1;
        }
        return true;
    }

    /** The screen the app asked to start next */
    protected Intent started() {
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 10000);
        return shadowOf(app).getNextStartedActivity();
    }

    /** The screen started next is of this class and comes up */
    protected Intent opens(Class<?> screen) throws Exception {
        Intent intent = asks(screen);
        Activity opened = bringUp(intent);
        assertTrue(screen.getSimpleName() + " came up", !opened.isFinishing());
        return intent;
    }

    /**
     * The screen started next is of this class (its screen does not come up under the test yet,
     * for a reason in that screen)
     */
    protected Intent asks(Class<?> screen) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = started();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Taps the home's banner at the position, as a finger does once it has swiped there */
    protected void tapBanner(Activity main, int position) {
        ViewPager pager = (ViewPager) ((Banner) main.findViewById(R.id.banner)).getChildAt(0);
        pager.setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == position * pager.getWidth()) {
                pager.getChildAt(i).performClick();
            }
        }
    }

    /** Taps the row of a list or grid at the position, as a finger does */
    protected void tapItem(AdapterView<?> list, int position) {
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pulls a pull-to-refresh view down by one and a half times its header, and lets go */
    protected void pullDown(View view) {
        pullDown(view, 3);
    }

    /** Pulls a pull-to-refresh view down by half this many headers (the pull follows the finger at half speed) */
    protected void pullDown(View view, int headers) {
        float slop = android.view.ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        float header = 60 * view.getResources().getDisplayMetrics().density;
        long t = android.os.SystemClock.uptimeMillis();
        float[] ys = {10, 10 + slop + 2, 10 + slop + 2 + headers * header, 10 + slop + 2 + headers * header};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            MotionEvent event = MotionEvent.obtain(t, t + 10 * i, actions[i], 20, ys[i], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the dialog on top */
    protected static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? java.util.Collections.emptyList() : texts(dialog.getWindow().getDecorView());
    }

    /** The view of the dialog on top */
    protected static View dialogView() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Taps the text (an item of its list, or a button) in the dialog on top, once it shows it */
    protected void tapInDialog(String text) {
        waitFor(() -> dialogTexts().contains(text), 5000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView items = dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getListView() : null;
        for (int i = 0; items != null && i < items.getChildCount(); i++) {
            if (texts(items.getChildAt(i)).contains(text)) {
                tapItem(items, i);
                return;
            }
        }
        click(dialog.getWindow().getDecorView(), text);
    }

    /** The tab fragment of the given type */
    protected static <T extends Fragment> T tab(FragmentActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** A server address where nothing answers */
    protected static Domain unreachable() throws Exception {
        Domain domain = serverDomain();
        try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
            domain.setPort(String.valueOf(free.getLocalPort()));
        }
        return domain;
    }
}
