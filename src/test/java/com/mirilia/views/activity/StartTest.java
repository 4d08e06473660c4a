/*
 * Covers the app's start: the splash leading to the login chooser or to the home tab, a forced
 * update that holds the splash, the speed test that picks the active domain, the bottom tabs, and
 * the session time reported when the app goes to the background. Tests start through launch and
 * follow each started activity with next. The session test reaches the application's private
 * background-check Runnable by reflection and sets the process importance the ActivityManager
 * shadow reports before each run. shownTab is a package-visible helper that finds the tab fragment
 * now shown.
 */
package com.mirilia.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.mirilia.AppTestBase;
import com.mirilia.activity.BuildInfo;
import com.mirilia.application.AppApplication;
import com.mirilia.utils.DataCache;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.log.LogObj;
import com.mirilia.views.activity.login.FeedLoginAnim;
import com.mirilia.views.activity.login.GuideActivity;
import com.mirilia.views.fragments.home.HomeFragment;
import com.mirilia.views.fragments.home.MeFragment;
import com.mirilia.views.fragments.home.MessageFragment;
import com.mirilia.views.fragments.home.OrderListFragment;
import com.mirilia.views.fragments.home.RestaurantFragment;
import com.mirilia.views.fragments.home.ShopCartFragment;
import com.mirilia.views.fragments.home.WealthHomeFragment;

import org.junit.Test;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

public class StartTest extends AppTestBase {

    @Test
    public void aFreshInstallGoesFromTheSplashToTheLoginChooser() throws Exception {
        // With no stored account the splash goes to MainActivity, which starts the login chooser.
        Activity splash = launch();
        assertEquals(FeedLoginAnim.class, splash.getClass());
        Activity main = next(splash);
        assertEquals(MainActivity.class, main.getClass());
        Activity chooser = next(main);
        assertEquals(GuideActivity.class, chooser.getClass());
        assertTrue(texts(chooser).contains("Sign up with email"));
    }

    @Test
    public void aForcedUpdateHoldsTheSplashAtTheUpdateDialog() throws Exception {
        server.state().setLatestVersion(BuildInfo.VERSION_CODE + 1, "3.3.4", true, "This version is required.");
        Activity splash = launch();
        // Runs the splash's update check at once, so the dialog appears before the splash's
        // forward comes due.
        runUpdateCheck();
        Activity dialog = next(splash);
        assertEquals(PfDailogActivity.class, dialog.getClass());
        assertTrue(texts(dialog).contains("This version is required."));
        // Five seconds of main-looper time pass, and the splash starts nothing more while the
        // forced dialog is up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void anAddressOfTheDomainListWhereNothingAnswersIsNotPickedAsTheFastest() throws Exception {
        // the list also names, for a second language, a port of the server's host where nothing listens
        try (ServerSocket closed = new ServerSocket(0)) {
            server.state().addDomainLanguage("zh", closed.getLocalPort());
        }
        launch();
        // the speed test of the listed addresses picks the active one
        waitFor(() -> !"default".equals(DomainCache.getActiveDomain().getLanguage()), 20000);
        // Only the "en" address answers, so it is picked.
        assertEquals("en", DomainCache.getActiveDomain().getLanguage());
    }

    @Test
    public void withAStoredAccountTheAppStartsOnTheHomeTabAndEachTabOpens() throws Exception {
        // With a stored account the splash leads to MainActivity on the home tab instead of to the
        // chooser.
        storeAccount(10001);
        FragmentActivity main = (FragmentActivity) next(launch());
        assertEquals(MainActivity.class, main.getClass());
        assertEquals(HomeFragment.class, shownTab(main).getClass());
        // Labels and fragment classes are paired by index: for example i = 0 taps "Food" and
        // expects RestaurantFragment; Home last returns to the first tab.
        String[] labels = {"Food", "Cart", "Messages", "Orders", "Wealth", "Me", "Home"};
        Class<?>[] tabs = {RestaurantFragment.class, ShopCartFragment.class, MessageFragment.class,
                OrderListFragment.class, WealthHomeFragment.class, MeFragment.class, HomeFragment.class};
        for (int i = 0; i < labels.length; i++) {
            click(main, labels[i]);
            // A tab switch may not be resumed at once, so the new fragment is waited for before
            // its class is checked.
            waitFor(() -> shownTab(main).isResumed(), 5000);
            assertEquals(tabs[i], shownTab(main).getClass());
            // Only the me tab is checked for the profile name.
            if (tabs[i] == MeFragment.class) {
                assertTrue(texts(main).contains("Alice Walker"));
            }
        }
    }

    @Test
    public void eachStayInTheAppIsReportedWhenItGoesToTheBackground() throws Exception {
        // the check the splash schedules every 30 seconds (startScheduleBackgroundTask's timer)
        Field field = AppApplication.class.getDeclaredField("isBackgroundTask");
        // The field is private, so access must be allowed before reading it.
        field.setAccessible(true);
        // The test runs the scheduled check directly, once per state, instead of waiting for its
        // timer.
        Runnable sessionCheck = (Runnable) field.get(app);
        // the user leaves the app, comes back and leaves it again
        appIs(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        sessionCheck.run();
        appIs(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        sessionCheck.run();
        appIs(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        sessionCheck.run();
        // one session time (action 40) for each stay, kept for the usage log's next upload
        @SuppressWarnings("unchecked")
        List<LogObj.LogDetail> kept = (List<LogObj.LogDetail>) DataCache.getInstance(app).get("LogReporter_details");
        // The check runs in the background, in front, then in the background again; the test
        // expects exactly two records with action 40 in the kept details.
        assertEquals(2, kept.stream().filter(d -> d.getActid() == 40).count());
    }

    /** The phone ranks the app's process as in front or in the background */
    private void appIs(int importance) {
        // The shadow reports just this one process, named after the app's package, with the given
        // importance.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        process.importance = importance;
        shadowOf((ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    /**
     * Returns the first fragment that is not hidden and whose tag begins with "tab"; null when
     * none matches.
     */
    static Fragment shownTab(FragmentActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // the tabs (not the image loader's headless fragment)
            if (!f.isHidden() && f.getTag() != null && f.getTag().startsWith("tab")) {
                return f;
            }
        }
        return null;
    }
}
