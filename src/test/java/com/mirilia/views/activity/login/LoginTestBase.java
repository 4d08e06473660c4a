package com.mirilia.views.activity.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.mirilia.AppTestBase;
import com.mirilia.activity.R;
import com.mirilia.constant.CSConstants;
import com.mirilia.provider.AccountDBService;
import com.mirilia.standin.ServerState;
import com.mirilia.utils.crypto.PasswordEncoder;
import com.mirilia.views.activity.login.view.VerificationCodeView;
import com.mirilia.webservice.AccountWebService;

import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * What the login and sign-up tests share: the two login choosers, typing into a screen, the SMS
 * code the stand-in sent, the dialog on the screen, and a phone account made before.
 */
public abstract class LoginTestBase extends AppTestBase {

    /** The login chooser a fresh install opens on (GuideActivity) */
    protected Activity chooser() throws Exception {
        return next(next(launch()));
    }

    /** The older login chooser with the phone and ID ways in; nothing in the app starts it */
    protected Activity olderChooser() throws Exception {
        return bringUp(new Intent(app, LoginActivity.class));
    }

    /** Logs in on the ID login screen: the screen it opens */
    protected Activity logInWithId(Activity login, String id, String password) throws Exception {
        type(login, R.id.usr, id);
        type(login, R.id.pwd, password);
        click(login, "Log in");
        return next(login);
    }

    /** Types the code the SMS would have brought, once the screen has asked for it */
    protected void typeSmsCode(Activity screen, String phone) {
        waitFor(() -> ((SendCodeActivity) screen).getRetryCount() != 0, 10000);
        VerificationCodeView code = screen.findViewById(R.id.view_login_ay_code);
        code.getInputView().setText(server.state().issuedCode(phone));
    }

    /** A finger down and up on a view that reacts to touches */
    protected static void touch(View view) {
        touch(view, 1);
    }

    /** A finger down and up at this height of the view */
    protected static void touch(View view, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, y, 0));
    }

    /** The dialog shown last */
    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The dialog on the screen that says this, or null */
    protected static Dialog dialogSaying(String text) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            if (dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(text)) {
                return dialog;
            }
        }
        return null;
    }

    /** Waits until the screen shows a dialog that says this; returns it */
    protected Dialog waitForDialog(String text) {
        waitFor(() -> dialogSaying(text) != null, 10000);
        return dialogSaying(text);
    }

    /**
     * A number that signed up by SMS on this phone before, with no password yet: the app's own
     * SMS login stores the account.
     */
    protected void storePhoneAccount(String phone) {
        server.state().issueCode(phone, ServerState.SMS_LOGIN);
        AccountWebService service = new AccountWebService();
        service.setAccountProvider(AccountDBService.getInstance(app));
        AccountWebService.AccountData data = new AccountWebService.AccountData();
        data.userId = phone;
        data.deviceId = server.state().issuedCode(phone);
        String label = service.login(data, 7, null, app).getLabel();
        if (!AccountWebService.RESULT_SUCCESS.equals(label)) {
            throw new AssertionError("SMS login of " + phone + ": " + label);
        }
        CSConstants.account = null;
    }

    /** The password as the app sends it and the server keeps it */
    protected static String sent(String password) {
        return PasswordEncoder.encode(password);
    }
}
