/*
 * Drives the settings screen reached from the me tab, checking the sound switch, its sub-pages,
 * logout, and the update check and download done by UpgradeService. Each test starts the app
 * through the base class helpers, taps views by text or id, and waits on dialog texts or on
 * broadcasts recorded by Robolectric. The update tests set the server's latest version to one
 * above BuildInfo.VERSION_CODE, so the check finds a newer build, and the forced flag decides
 * whether the dialog can be put off. updateDialog keeps the splash and the running check service
 * in fields, which the later steps of the start-time tests use.
 */
package com.mirilia.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;

import com.mirilia.activity.BuildInfo;
import com.mirilia.activity.R;
import com.mirilia.service.UpgradeService;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.text.SharedPrefs;
import com.mirilia.views.activity.login.GuideActivity;

import org.junit.Test;

import java.io.File;
import java.time.Duration;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The settings screen, from the me tab */
public class SettingsTest extends SettingsTestBase {

    @Test
    public void settingsKeepTheSoundOpenTheirPagesAndLogOut() throws Exception {
        // settings opens the me tab, taps its settings icon and returns the activity started next,
        // so this is the settings screen.
        Activity settings = settings(startHome());
        settings.findViewById(R.id.tglSound).performClick();
        // the start stored it off: the tap turns it on
        assertEquals("1", SharedPrefs.readStringFromFile(app, "soundSwitch", "", "mirilia"));

        // Each sub-page is checked only by the activity it starts, or by its texts, taken with
        // next.
        click(settings, "Blocked users");
        opens(BlackListActivity.class);
        click(settings, "About");
        assertTrue(texts(next(settings)).contains("Mirilia (version 3.3.3)"));

        click(settings, "Check for updates");
        // Nothing in this test raises the server's latest version, so the check reports the
        // current build as the latest; the dialog text is polled for up to 10 s.
        waitFor(() -> dialogTexts().contains("You have the latest version."), 10000);

        // Logout needs a confirm in the dialog; afterwards the settings screen starts
        // MainActivity, which goes on to the login chooser, and no account is stored any more.
        click(settings, "Log out");
        click(dialogView(), "Logout");
        Activity main = next(settings);
        assertEquals(MainActivity.class, main.getClass());
        assertEquals(GuideActivity.class, next(main).getClass());
        assertNull(AppUtils.loadAccount(app));
    }

    @Test
    public void aNewerVersionIsDownloadedFromTheServer() throws Exception {
        // The upgrade service needs mounted external storage to write the package; the last
        // assertion checks that no package file is left there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FragmentActivity main = startHome();
        // An optional version one build above the installed one: for an installed code N, the
        // server offers N+1, named 3.3.4.
        server.state().setLatestVersion(BuildInfo.VERSION_CODE + 1, "3.3.4", false, "Faster checkout.");
        Activity settings = settings(main);
        // Empties Robolectric's queue of started services, so the services the start ran are not
        // taken for the upgrade service started below.
        while (shadowOf(app).getNextStartedService() != null) {
            // the services the start ran
        }
        click(settings, "Check for updates");
        waitFor(() -> dialogTexts().contains("Faster checkout."), 10000);
        assertTrue(dialogTexts().toString(), dialogTexts().contains("New version 3.3.4"));
        click(dialogView(), "Update");
        // Runs the UpgradeService that the dialog's Update button queued.
        runStartedService(UpgradeService.class);
        // the package arrives from the server; the host can't read a package's signature, so the
        // check that it is signed as the app is fails, and the package is not installed
        waitFor(() -> broadcast(UpgradeService.ACTION_DOWN_FAILED), 20000);
        // A progress broadcast as well as the failure shows that the download ran before the check
        // rejected it.
        assertTrue(broadcast(UpgradeService.ACTION_DOWN_PROGRESS));
        NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The failure is reported in the service's notification under NOTIFICATION_ID, not only by
        // broadcast.
        assertEquals("Download failed", shadowOf(shadowOf(notices).getNotification(UpgradeService.NOTIFICATION_ID)).getContentText());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "passfeedupdate/mirilia.apk").exists());
    }

    @Test
    public void aForcedUpdateFoundInTheSettingsStaysThroughTheBackKey() throws Exception {
        FragmentActivity main = startHome();
        // Forced flag true: the dialog must not be closable.
        server.state().setLatestVersion(BuildInfo.VERSION_CODE + 1, "3.3.4", true, "This version is required.");
        Activity settings = settings(main);
        click(settings, "Check for updates");
        waitFor(() -> dialogTexts().contains("This version is required."), 10000);
        ShadowDialog.getLatestDialog().onBackPressed();
        // The back key leaves a forced update dialog on screen.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anOptionalUpdateAtTheStartCanWaitAndTheAppGoesOn() throws Exception {
        server.state().setLatestVersion(BuildInfo.VERSION_CODE + 1, "3.3.4", false, "Faster checkout.");
        // A stored account makes the splash go on to MainActivity once the dialog is put off.
        storeAccount(10001);
        Activity dialog = updateDialog(launch());
        assertTrue(texts(dialog).contains("Faster checkout."));
        // the user reads it a while (the splash's forward comes due and waits for the dialog)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        click(dialog, "Later");
        // Later closes the dialog and returns to the splash it came from, which then starts
        // MainActivity.
        Activity splash = back(dialog, startedFrom);
        assertEquals(MainActivity.class, next(splash).getClass());
    }

    @Test
    public void aForcedUpdateDownloadsThePackageAndOffersItAgainWhenItFails() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server.state().setLatestVersion(BuildInfo.VERSION_CODE + 1, "3.3.4", true, "This version is required.");
        Activity dialog = updateDialog(launch());
        // A forced update has no Later button, only Update now.
        assertFalse(texts(dialog).contains("Later"));
        click(dialog, "Update now");
        // the running update service gets the dialog's request
        checker.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        waitFor(() -> broadcast(UpgradeService.ACTION_DOWN_FAILED), 20000);
        assertTrue(broadcast(UpgradeService.ACTION_DOWN_PROGRESS));
        // After the failure the dialog offers Update now again, and its progress bar is hidden.
        assertTrue(texts(dialog).contains("Update now"));
        assertEquals(View.GONE, dialog.findViewById(R.id.activity_pf_dialog_progress).getVisibility());
    }

    /**
     * The splash given to the last updateDialog, so a test can return to it with back.
     */
    private Activity startedFrom;
    /**
     * The update check service that runUpdateCheck ran; the forced test passes it the dialog's
     * request.
     */
    private Service checker;

    /** The splash's update check finds the newer version before the splash moves on: its dialog shows */
    private Activity updateDialog(Activity splash) throws Exception {
        startedFrom = splash;
        // Runs the splash's update check before the splash moves on, so the next activity it
        // starts is the update dialog.
        checker = runUpdateCheck();
        Activity dialog = next(splash);
        assertEquals(PfDailogActivity.class, dialog.getClass());
        return dialog;
    }

    /**
     * True if any intent broadcast since the test began has the action; order and count are not
     * checked.
     */
    private boolean broadcast(String action) {
        return shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> action.equals(i.getAction()));
    }
}
