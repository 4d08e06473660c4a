/*
 * Covers the email flows reached from the login chooser: signing up with an emailed code, logging
 * in with a password, resetting a forgotten password, and the ways each can be refused. Codes are
 * not typed from a message; they are read from the server state through issuedCode, and an unsent
 * code reads as null. Successful flows end with afterLogin, which waits for the top screen to
 * finish, returns to the chooser and takes the screen it starts next, which is expected to be the
 * main screen. Results are checked in the server's user records and in the account the app stores.
 */
package com.mirilia.views.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.mirilia.activity.R;
import com.mirilia.standin.ServerState;
import com.mirilia.utils.AppUtils;
import com.mirilia.views.activity.MainActivity;

import org.junit.Test;

/** Signing up, logging in and resetting the password by email, from the login chooser */
public class EmailAccountTest extends LoginTestBase {

    private Activity signUpForm(Activity chooser) throws Exception {
        click(chooser, "Sign up with email");
        // The sign-up form is the activity the chooser started.
        return next(chooser);
    }

    private static void fill(Activity form, String first, String last, String email, String password) {
        type(form, R.id.first_name_edittext, first);
        type(form, R.id.name_edittext, last);
        type(form, R.id.email_edittext, email);
        type(form, R.id.password_edittext, password);
    }

    /** From the sign-up form to the email login, where the email and password are typed and sent */
    private Activity logIn(Activity chooser, String email, String password) throws Exception {
        // The login link sits on the sign-up form, but the login screen is taken from the
        // chooser's started activities.
        click(signUpForm(chooser), "Log in");
        Activity login = next(chooser);
        type(login, R.id.usr, email);
        type(login, R.id.pwd, password);
        click(login, "Log in");
        return login;
    }

    /** Leaves the screens above the chooser; the chooser then hands a logged-in user on */
    private Activity afterLogin(Activity chooser, Activity top) throws Exception {
        // Up to 20 seconds for the flow to finish before returning to the chooser.
        waitFor(top::isFinishing, 20000);
        // The chooser then starts the main screen for the logged-in user.
        return next(back(top, chooser));
    }

    @Test
    public void signingUpByEmailWithTheEmailedCodeEndsLoggedIn() throws Exception {
        Activity chooser = chooser();
        Activity form = signUpForm(chooser);
        fill(form, "Dan", "Miller", "dan@mail.example", "dan-pass1");
        click(form, "Verify email");
        Activity otp = next(form);
        assertTrue(texts(otp).contains("We sent a code to dan@mail.example. Enter it below."));
        // The code the server issued for this address.
        type(otp, R.id.otp_edittext, server.state().issuedCode("dan@mail.example"));
        click(otp, "Continue");

        Activity main = afterLogin(chooser, otp);
        assertEquals(MainActivity.class, main.getClass());
        // The sign-up form closes as well once the account is made.
        assertTrue(form.isFinishing());
        ServerState.User dan = server.state().findByEmail("dan@mail.example");
        assertEquals("Dan Miller", dan.firstName + " " + dan.lastName);
        // The password is stored in the form sent(...) gives for it.
        assertEquals(sent("dan-pass1"), dan.password);
        assertEquals(dan.uid, AppUtils.loadAccount(app).getAccountId());
    }

    @Test
    public void loggingInByEmailAndPasswordOpensTheMainScreen() throws Exception {
        Activity chooser = chooser();
        Activity login = logIn(chooser, "alice@mail.example", "alice-pass");
        assertEquals(MainActivity.class, afterLogin(chooser, login).getClass());
        assertEquals(10001, AppUtils.loadAccount(app).getAccountId());
    }

    @Test
    public void aForgottenPasswordIsResetWithTheEmailedCodeAndLogsIn() throws Exception {
        Activity chooser = chooser();
        click(signUpForm(chooser), "Log in");
        Activity login = next(chooser);
        click(login, "Forgot Password");
        Activity ask = next(login);
        type(ask, R.id.email_edittext, "bob@mail.example");
        click(ask, "Continue");
        Activity code = next(ask);
        type(code, R.id.otp_edittext, server.state().issuedCode("bob@mail.example"));
        click(code, "Continue");
        Activity reset = next(code);
        type(reset, R.id.password_edittext, "bob-new-pass");
        type(reset, R.id.re_password_edittext, "bob-new-pass");
        click(reset, "Save");
        waitFor(() -> texts(reset).contains("Your password was changed."), 10000);
        assertEquals(sent("bob-new-pass"), server.state().user(10002).password);

        click(reset, "Log in with the new password");
        Activity main = afterLogin(chooser, reset);
        // Both the login screen and the forgot-password screen close once the reset user is logged
        // in.
        assertTrue(login.isFinishing() && ask.isFinishing());
        assertEquals(MainActivity.class, main.getClass());
        assertEquals(10002, AppUtils.loadAccount(app).getAccountId());
    }

    @Test
    public void theSignUpFormChecksItsFieldsInOrderBeforeAskingTheServer() throws Exception {
        Activity form = signUpForm(chooser());
        // A first name that is a single space counts as empty.
        fill(form, " ", "Miller", "dan@mail.example", "dan-pass1");
        click(form, "Verify email");
        assertEquals(View.VISIBLE, form.findViewById(R.id.first_name_error_tv).getVisibility());

        fill(form, "Dan", "Miller", "dan@mail", "dan-pass1");
        click(form, "Verify email");
        // Each press hides the earlier field's error once that field passes.
        assertEquals(View.GONE, form.findViewById(R.id.first_name_error_tv).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.email_error_tv).getVisibility());

        fill(form, "Dan", "Miller", "dan@mail.example", "a b c");
        click(form, "Verify email");
        assertEquals(View.VISIBLE, form.findViewById(R.id.password_error_tv).getVisibility());
        // No code was issued, so the invalid form never reached the server.
        assertNull(server.state().issuedCode("dan@mail.example"));
    }

    @Test
    public void anEmailThatHasAnAccountCannotSignUpAgain() throws Exception {
        Activity form = signUpForm(chooser());
        // The mixed-case address still matches the existing lowercase one.
        fill(form, "Alice", "Walker", "Alice@Mail.example", "other-pass");
        click(form, "Verify email");
        waitFor(() -> texts(form).contains("This email has an account"), 10000);
        // The message keeps the address exactly as it was typed.
        assertTrue(texts(form).contains("You indicated you are a new customer, but an account already exists with the e-mail Alice@Mail.example"));
        // The lookup uses lowercase, and no code was issued under that address.
        assertNull(server.state().issuedCode("alice@mail.example"));
    }

    @Test
    public void aWrongEmailedCodeIsShownAndMakesNoAccount() throws Exception {
        Activity form = signUpForm(chooser());
        fill(form, "Dan", "Miller", "dan@mail.example", "dan-pass1");
        click(form, "Verify email");
        Activity otp = next(form);
        String code = server.state().issuedCode("dan@mail.example");
        // Chooses a code that cannot equal the issued one: 111111 if the issued code is 000000,
        // otherwise 000000.
        type(otp, R.id.otp_edittext, code.equals("000000") ? "111111" : "000000");
        click(otp, "Continue");
        waitFor(() -> texts(otp).contains("The code is wrong."), 10000);
        assertFalse(otp.isFinishing());
        // A wrong code creates no user.
        assertNull(server.state().findByEmail("dan@mail.example"));
    }

    @Test
    public void aWrongPasswordDoesNotLogIn() throws Exception {
        Activity login = logIn(chooser(), "alice@mail.example", "not-her-pass");
        waitForDialog("Logging in failed. Check your ID and password and try again.");
        assertFalse(login.isFinishing());
        // No account is stored after a failed login.
        assertNull(AppUtils.loadAccount(app));
    }
}
