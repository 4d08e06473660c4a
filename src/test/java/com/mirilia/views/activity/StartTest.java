package com.mirilia.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.mirilia.AppTestBase;
import com.mirilia.activity.BuildInfo;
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

import java.time.Duration;

public class StartTest extends AppTestBase {

    @Test
    public void aFreshInstallGoesFromTheSplashToTheLoginChooser() throws Exception {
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
        runUpdateCheck();
        Activity dialog = next(splash);
        assertEquals(PfDailogActivity.class, dialog.getClass());
        assertTrue(texts(dialog).contains("This version is required."));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void withAStoredAccountTheAppStartsOnTheHomeTabAndEachTabOpens() throws Exception {
        storeAccount(10001);
        FragmentActivity main = (FragmentActivity) next(launch());
        assertEquals(MainActivity.class, main.getClass());
        assertEquals(HomeFragment.class, shownTab(main).getClass());
        String[] labels = {"Food", "Cart", "Messages", "Orders", "Wealth", "Me", "Home"};
        Class<?>[] tabs = {RestaurantFragment.class, ShopCartFragment.class, MessageFragment.class,
                OrderListFragment.class, WealthHomeFragment.class, MeFragment.class, HomeFragment.class};
        for (int i = 0; i < labels.length; i++) {
            click(main, labels[i]);
            waitFor(() -> shownTab(main).isResumed(), 5000);
            assertEquals(tabs[i], shownTab(main).getClass());
            if (tabs[i] == MeFragment.class) {
                assertTrue(texts(main).contains("Alice Walker"));
            }
        }
    }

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
