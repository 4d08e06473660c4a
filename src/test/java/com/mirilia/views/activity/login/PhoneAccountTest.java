/*
 * Walks the phone-number screens: entering the number, the SMS code, setting or resetting a
 * password, and completing a profile. The private helpers chain: numberScreen and forgotPassword
 * reach a number screen, codeScreen types a number and presses Next, and afterCode also types the
 * code the server issued (through typeSmsCode) and returns the screen that follows. Tests then
 * check the server's user records (findByPhone, user(uid)) and the account stored on the phone.
 */
package com.mirilia.views.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;

import com.mirilia.activity.R;
import com.mirilia.standin.ServerState;
import com.mirilia.utils.AppUtils;
import com.mirilia.views.activity.MainActivity;
import com.mirilia.views.activity.PfNewUserRewardsDailogActivity;
import com.mirilia.views.activity.login.view.SideBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** Signing up and logging in by phone number and SMS code, the password by SMS, the profile */
public class PhoneAccountTest extends LoginTestBase {

    /**
     * The phone sign-up screen, opened from the older chooser.
     */
    private Activity numberScreen() throws Exception {
        Activity chooser = olderChooser();
        click(chooser, "Sign up with phone number");
        return next(chooser);
    }

    /** ID login, "Forgot password?", then the way chosen in the menu */
    private Activity forgotPassword(String way) throws Exception {
        Activity chooser = olderChooser();
        click(chooser, "Log in with your ID and password");
        Activity login = next(chooser);
        // The link gets a finger down and up through touch(), the helper for views that react to
        // touches; the menu it opens is the dialog shown last.
        touch(login.findViewById(R.id.ForgetPwd));
        click(dialog().getWindow().getDecorView(), way);
        return next(login);
    }

    /** Types the number, Next: the screen for the SMS code */
    private Activity codeScreen(Activity number, int field, String phone) throws Exception {
        // The field id depends on the screen: phoneNumber_edit on sign-up, passfeedid_edit on the
        // forgot-password screen.
        type(number, field, phone);
        click(number, "Next");
        return next(number);
    }

    /** The code screen with the code typed in: the screen it opens */
    private Activity afterCode(Activity number, int field, String phone) throws Exception {
        Activity code = codeScreen(number, field, phone);
        // typeSmsCode waits until the code screen has sent a code (retry count not zero) before
        // typing the code the server issued for this phone.
        typeSmsCode(code, phone);
        return next(code);
    }

    @Test
    public void signingUpByPhoneTakesTheCountryCodeTheSmsCodeAndThenAPassword() throws Exception {
        Activity number = numberScreen();
        click(number, "+1");
        Activity countries = next(number);
        SideBar letters = countries.findViewById(R.id.sideBar);
        // Waits for a real height first, because a touch placed at a fraction of zero height would
        // land at the top.
        waitFor(() -> letters.getHeight() > 0, 5000);
        // Touches at 20.5/27 of the bar's height, the middle of band 21 of 27 equal bands; with a
        // height of 540 that is y = 410. The test then waits for the list to show United Kingdom.
        touch(letters, letters.getHeight() * 20.5f / 27);
        waitFor(() -> texts(countries).contains("United Kingdom"), 5000);
        click(countries, "United Kingdom");
        // Hands the country screen's result back to the number screen, which then shows the chosen
        // country's code.
        resultTo(number, countries);
        assertTrue(texts(number).contains("+44"));
        Activity code = codeScreen(number, R.id.phoneNumber_edit, "7700900123");
        // The code screen shows the whole international number, country code first.
        assertTrue(texts(code).contains("+447700900123"));
        typeSmsCode(code, "7700900123");

        Activity password = next(code);
        assertEquals(RegisterSetPassword.class, password.getClass());
        // Before the password step, the server already holds the user under this phone, with the
        // number as last name and an empty password.
        ServerState.User user = server.state().findByPhone("7700900123");
        assertEquals("7700900123", user.lastName);
        assertEquals("", user.password);
        type(password, R.id.password_edit, "phone-pass1");
        type(password, R.id.password_rep_edit, "phone-pass1");
        click(password, "Done");
        // Waits because the password reaches the server some time after Done; the stored value is
        // the encoded form that sent() gives.
        waitFor(() -> !user.password.isEmpty(), 10000);
        assertEquals(sent("phone-pass1"), user.password);
        assertEquals(user.uid, AppUtils.loadAccount(app).getAccountId());
        // the password screen stays; the app opened again shows the new account's rewards
        Activity rewards = next(next(launch()));
        assertEquals(PfNewUserRewardsDailogActivity.class, rewards.getClass());
        assertTrue(texts(rewards).containsAll(Arrays.asList("Welcome! 2 coupons worth $15 are yours", "$5 off any order", "For all items")));
    }

    @Test
    public void aForgottenPasswordIsResetBySmsAndTheNewOneLogsIn() throws Exception {
        // Reset by ID for phone 5550101: after the code, the screen is the one for the new
        // password.
        Activity reset = afterCode(forgotPassword("With my ID"), R.id.passfeedid_edit, "5550101");
        type(reset, R.id.password_edit, "bob-new-pass");
        type(reset, R.id.password_rep_edit, "bob-new-pass");
        click(reset, "Done");
        click(waitForDialog("The password was changed.").getWindow().getDecorView(), "OK");

        // The screen started after OK is the ID login, where the new password logs ID 8800002 into
        // account 10002.
        assertEquals(MainActivity.class, logInWithId(next(reset), "8800002", "bob-new-pass").getClass());
        assertEquals(10002, AppUtils.loadAccount(app).getAccountId());
    }

    @Test
    public void anSmsLoginWithAnIncompleteProfileCompletesItFirst() throws Exception {
        // An SMS login for 5550102, whose profile is incomplete, lands on the profile screen
        // instead of the main screen.
        Activity profile = afterCode(forgotPassword("With a code by SMS"), R.id.passfeedid_edit, "5550102");
        assertEquals(RegisterInfoActivity.class, profile.getClass());
        assertTrue(texts(profile).contains("Carol Reed"));

        // the picture: from the gallery, then framed
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        profile.findViewById(R.id.pic_imageView).performClick();
        click(dialog().getWindow().getDecorView(), "From gallery");
        // The gallery request is caught as the next started intent and answered with RESULT_OK and
        // the picture's URI.
        Intent pick = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture()));
        Activity crop = next(profile);
        click(crop, "OK");
        resultTo(profile, crop);
        // The placeholder text is gone once the cropped picture is set.
        assertFalse(texts(profile).contains("Add a photo"));
        // the gender, the occupation
        click(profile, "Gender");
        // The gender dialog is found by its text; item 0 is stored as sex 0 below.
        shadowOf((AlertDialog) dialogSaying("Choose your gender")).clickOnItem(0);
        click(profile, "Occupation");
        Activity occupations = next(profile);
        ((ListView) occupations.findViewById(R.id.industry_listview)).performItemClick(null, 2, 2);
        click(occupations, "Finish");
        resultTo(profile, occupations);
        click(profile, "Done");

        assertEquals(MainActivity.class, next(profile).getClass());
        // The choices made above must reach the server: item 0 as sex 0, list position 2 mapped
        // through mapSourceToCode(2), and a picture name ending in .jpg although the source file
        // is a PNG.
        ServerState.User carol = server.state().user(10003);
        assertEquals(0, carol.sex);
        assertEquals(AppUtils.mapSourceToCode(2), carol.job);
        assertTrue(carol.headPic.endsWith(".jpg"));
    }

    /** A picture in the phone's gallery */
    private Uri picture() throws Exception {
        // Writes a 64 by 64 PNG of one colour into the cache directory and returns its file URI.
        File file = new File(app.getCacheDir(), "face.png");
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void aNumberWithAnAccountLogsInBySmsToTheMainScreen() throws Exception {
        // 5550100 already belongs to account 10001, so the code leads straight to the main screen.
        assertEquals(MainActivity.class, afterCode(numberScreen(), R.id.phoneNumber_edit, "5550100").getClass());
        assertEquals(10001, AppUtils.loadAccount(app).getAccountId());
    }

    @Test
    public void aCodeScreenOpenedOfflineSendsTheCodeWhenResendIsTappedOnline() throws Exception {
        Activity number = numberScreen();
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // A null active network makes the phone offline while the code screen opens; the saved
        // network info is put back before resend is tapped.
        shadowOf(network).setActiveNetworkInfo(null);
        Activity code = codeScreen(number, R.id.phoneNumber_edit, "5550100");
        shadowOf(network).setActiveNetworkInfo(online);
        click(code, "Send the code again");
        // The code typed here is the one issued after the resend, since the server only sees
        // requests made while online.
        typeSmsCode(code, "5550100");
        assertEquals(MainActivity.class, next(code).getClass());
    }

    @Test
    public void aWrongSmsCodeIsRefusedAndTheBoxEmptied() throws Exception {
        Activity code = codeScreen(numberScreen(), R.id.phoneNumber_edit, "5550100");
        waitFor(() -> ((SendCodeActivity) code).getRetryCount() != 0, 10000);
        String right = server.state().issuedCode("5550100");
        ((SendCodeActivity) code).codeView.getInputView().setText(right.equals("0000") ? "1111" : "0000");
        waitFor(() -> "The code is wrong. Try again.".equals(toast()), 10000);
        // After the refusal the code box has been emptied.
        assertEquals("", ((SendCodeActivity) code).getCode());
        assertNull(AppUtils.loadAccount(app));
    }

    @Test
    public void anEmptyNumberAndUnequalPasswordsAreCaughtOnThePhone() throws Exception {
        Activity number = forgotPassword("With my ID");
        // Next with the number field empty shows a dialog, and no code is issued for 5550101.
        click(number, "Next");
        waitForDialog("Enter your ID.");
        assertNull(server.state().issuedCode("5550101"));

        Activity reset = afterCode(number, R.id.passfeedid_edit, "5550101");
        type(reset, R.id.password_edit, "bob-new-pass");
        // The two passwords differ only in the case of the last letter, so the check on the phone
        // compares case-sensitively.
        type(reset, R.id.password_rep_edit, "bob-new-pasS");
        click(reset, "Done");
        assertTrue(texts(reset).contains("Enter the same password in both fields."));
        // The server keeps the old encoded password, and the screen stays open.
        assertEquals(sent("bob-pass"), server.state().user(10002).password);
        assertFalse(reset.isFinishing());
    }
}
