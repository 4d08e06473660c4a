/*
 * Covers the account screens of a logged-in user against the server's recorded state: binding an
 * email at launch, changing the password, setting a first password when a phone sign-up logs out,
 * and a session taken over by another device. Account screens are reached either by starting their
 * intents from the main screen or by launching with a stored account, and each screen is then
 * followed through the activities it starts with next. Successful changes end logged out, which
 * assertLoggedOut checks as main screen, then guide screen, then no stored account. Failed changes
 * are checked to leave the stored password and the screen in place, and a dropped connection is
 * simulated by pointing the active domain at a port nothing listens on.
 */
package com.mirilia.views.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.mirilia.account.CardManager;
import com.mirilia.activity.R;
import com.mirilia.model.Domain;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.text.SharedPrefs;
import com.mirilia.views.activity.MainActivity;

import org.junit.Test;

import java.net.ServerSocket;
import java.util.Collections;

/**
 * The account of a logged-in user: binding an email, changing the password, replacing the initial
 * password of a phone sign-up, and being logged in on another device.
 */
public class AccountSecurityTest extends LoginTestBase {

    /** The password screen, opened by its action as a link in the app does */
    private Activity passwordScreen(int uid) throws Exception {
        // The account is stored before launch so that the app starts logged in as uid.
        storeAccount(uid);
        Activity main = next(launch());
        main.startActivity(new Intent(PassWordSettingActivity.UPDATE_PASSWORD_ACTION));
        // The password screen is the activity the main screen started for that action.
        return next(main);
    }

    private static void changeFromTo(Activity screen, String old, String password) {
        type(screen, R.id.oldPassword_edit, old);
        type(screen, R.id.password_edit, password);
        // The new password goes into both the new and the confirm fields, so a mismatch is never
        // what the test trips over.
        type(screen, R.id.cpassword_edit, password);
    }

    /** Logged out: the main screen hands over to the login chooser */
    private void assertLoggedOut(Activity from) throws Exception {
        // After a logout the screen hands over to MainActivity, which in turn starts the guide.
        Activity main = next(from);
        assertEquals(MainActivity.class, main.getClass());
        assertEquals(GuideActivity.class, next(main).getClass());
        assertNull(AppUtils.loadAccount(app));
    }

    @Test
    public void anAccountWithoutEmailBindsOneWhenTheAppOpens() throws Exception {
        // User 10003 already has an email on the server; the local flag alone makes the app ask
        // for one.
        storeAccount(10003);
        // as a Facebook login without an email leaves it
        SharedPrefs.putString(app, "isHaveEmail", "false");
        // Launch leads to the main screen, and the main screen starts the email screen.
        Activity bind = next(next(launch()));
        assertEquals(AddEmailActivity.class, bind.getClass());
        type(bind, R.id.email_edittext, "carol.reed@mail.example");
        click(bind, "Continue");
        waitFor(bind::isFinishing, 10000);
        // Binding replaces the email the server held.
        assertEquals("carol.reed@mail.example", server.state().user(10003).email);
        // The flag is switched back, so the next launch does not ask again.
        assertEquals("true", SharedPrefs.getString2(app, "isHaveEmail"));
    }

    @Test
    public void changingThePasswordLogsOutAndTheNewOneHolds() throws Exception {
        Activity screen = passwordScreen(10002);
        assertTrue(texts(screen).contains("Change your password"));
        changeFromTo(screen, "bob-pass", "bob-pass-2");
        click(screen, "Done");
        assertLoggedOut(screen);
        // The server stores the new password in the form sent(...) gives for it.
        assertEquals(sent("bob-pass-2"), server.state().user(10002).password);
    }

    @Test
    public void aPhoneSignUpSetsItsFirstPasswordWhenLoggingOut() throws Exception {
        storePhoneAccount("5550199");
        Activity main = next(launch());
        click(main, "Me");
        // Drains the activities the home tab started, so that next(main) below yields the settings
        // screen.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the home tab opened on the way
        }
        main.findViewById(R.id.set_iv).performClick();
        Activity settings = next(main);
        settings.findViewById(R.id.quitMirilia_lay).performClick();
        // The logout button sits in the dialog's window, not in the settings screen.
        click(dialog().getWindow().getDecorView(), "Logout");
        // A phone sign-up without its own password is sent to set one before the logout completes.
        Activity first = next(settings);
        assertEquals(SetPasswordInitialActivity.class, first.getClass());
        type(first, R.id.pwd_edit, "phone-pass1");
        type(first, R.id.pwd_rep_edit, "phone-pass1");
        click(first, "Done");
        assertLoggedOut(first);
        // The account is looked up by phone number, since it has no fixed uid here.
        assertEquals(sent("phone-pass1"), server.state().findByPhone("5550199").password);
    }

    @Test
    public void aPasswordNotSavedAfterItsScreenWasLeftIsOnlyToldInAToast() throws Exception {
        Activity screen = passwordScreen(10002);
        changeFromTo(screen, "bob-pass", "bob-pass-2");
        doneAndLeaveAsTheConnectionDrops(screen);
    }

    @Test
    public void aFirstPasswordNotSavedAfterItsScreenWasLeftIsOnlyToldInAToast() throws Exception {
        storePhoneAccount("5550199");
        Activity main = next(launch());
        // The first-password screen is started directly, not through logout.
        main.startActivity(new Intent(main, SetPasswordInitialActivity.class));
        Activity first = next(main);
        type(first, R.id.pwd_edit, "phone-pass1");
        type(first, R.id.pwd_rep_edit, "phone-pass1");
        doneAndLeaveAsTheConnectionDrops(first);
    }

    /**
     * Done is tapped and the screen left as the connection drops (nothing answers at the server's
     * address any more): a toast says the password was not saved, no dialog asks on that screen
     */
    private void doneAndLeaveAsTheConnectionDrops(Activity screen) throws Exception {
        // A copy of the server's domain whose port is changed below.
        Domain unreachable = serverDomain();
        // Port 0 lets the system pick a free port; the socket closes at the end of the block, so
        // connections to that port are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            unreachable.setPort(String.valueOf(closed.getLocalPort()));
        }
        // From here on, app requests go to the unreachable port.
        DomainCache.setActiveDomain(unreachable);
        screen.findViewById(R.id.done_btn).performClick();
        // Back is pressed right after Done, before the request fails, so the failure arrives after
        // the screen was left.
        screen.findViewById(R.id.back_btn).performClick();
        waitFor(() -> "The password was not saved.".equals(toast()), 10000);
        // With the screen gone, the failure is reported only through the toast.
        assertFalse(dialog().isShowing());
    }

    @Test
    public void aLoginOnAnotherDeviceEndsTheSessionHere() throws Exception {
        Activity screen = passwordScreen(10002);
        // the start's card pull answered before the session ends (a refused pull throws in CardManager)
        waitFor(CardManager.getInstance()::hasPassword, 10000);
        // The server opens a new session for user 10002, so the app's existing session no longer
        // holds.
        server.state().openSession(10002);
        // the phone's task list: the password screen on top
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = screen.getComponentName();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
        changeFromTo(screen, "bob-pass", "bob-pass-2");
        click(screen, "Done");

        Activity notice = next(screen);
        // The notice screen's class name is used as it is spelled.
        assertEquals(OthrerLoingDialogActivity.class, notice.getClass());
        assertTrue(texts(notice).contains("Your account was logged in on another device, so you were logged out here."));
        click(notice, "Exit");
        assertLoggedOut(notice);
        // The password stays unchanged, because the request was refused as coming from the ended
        // session.
        assertEquals(sent("bob-pass"), server.state().user(10002).password);
    }

    @Test
    public void aWrongCurrentPasswordChangesNothing() throws Exception {
        Activity screen = passwordScreen(10002);
        changeFromTo(screen, "not-bob", "bob-pass-2");
        click(screen, "Done");
        waitForDialog("The current password is wrong.");
        // A wrong current password leaves the screen open and the user logged in.
        assertFalse(screen.isFinishing());
        assertEquals(sent("bob-pass"), server.state().user(10002).password);
        assertEquals(10002, AppUtils.loadAccount(app).getAccountId());
    }

    @Test
    public void aPasswordTheServerRefusesForAnotherReasonIsNotSaved() throws Exception {
        Activity screen = passwordScreen(10002);
        // The new password equals the old one; the server refuses it, and the screen only toasts.
        changeFromTo(screen, "bob-pass", "bob-pass");
        click(screen, "Done");
        waitFor(() -> "The password was not saved.".equals(toast()), 10000);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void anInvalidOrTakenEmailIsNotBound() throws Exception {
        storeAccount(10003);
        SharedPrefs.putString(app, "isHaveEmail", "false");
        Activity bind = next(next(launch()));
        type(bind, R.id.email_edittext, "carol at mail");
        click(bind, "Continue");
        // A malformed email is caught on the screen before any request is made.
        assertEquals(View.VISIBLE, bind.findViewById(R.id.email_error_tv).getVisibility());

        // This email belongs to another user, so the server refuses it.
        type(bind, R.id.email_edittext, "bob@mail.example");
        click(bind, "Continue");
        waitFor(() -> texts(bind).contains("Another account uses the e-mail bob@mail.example."), 10000);
        // The email user 10003 had before stays on the server.
        assertEquals("carol@mail.example", server.state().user(10003).email);
        assertFalse(bind.isFinishing());
    }
}
