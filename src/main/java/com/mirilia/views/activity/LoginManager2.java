package com.mirilia.views.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.mirilia.views.activity.login.EmailLoginActivity;
import com.mirilia.webservice.task.AddressBookDoc;

/**
 * Sign-in on demand: a screen that needs a signed-in user checks hasAddressBook, and when there is
 * none calls startLogin; the sign-in screens tell the waiting screen through getListener once the
 * user is signed in.
 */
public class LoginManager2 {

    private static LoginManager2 instance;

    /** Told when nobody is waiting for the sign-in. */
    private static final LoginCallback NOBODY_WAITING = new LoginCallback() {
        @Override
        public void loginSuccess(boolean success) {
        }
    };

    private LoginCallback listener;

    private LoginManager2() {
    }

    public static synchronized LoginManager2 getInstance() {
        if (instance == null) {
            instance = new LoginManager2();
        }
        return instance;
    }

    /**
     * True while a user is signed in, i.e. the address book of that user is loaded.
     */
    public boolean hasAddressBook(Context context) {
        AddressBookDoc addressBook = AddressBookDoc.getInstance();
        return addressBook != null && addressBook.getCurrentUid() > 0;
    }

    /**
     * Opens the sign-in screen; callback hears of the sign-in when it succeeded.
     */
    public void startLogin(Context context, LoginCallback callback) {
        listener = callback;
        Intent intent = new Intent(context, EmailLoginActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The screen waiting for the sign-in; a callback that does nothing when none is.
     */
    public LoginCallback getListener() {
        final LoginCallback waiting = listener;
        if (waiting == null || waiting instanceof Activity && ((Activity) waiting).isFinishing()) {
            listener = null;
            return NOBODY_WAITING;
        }
        return new LoginCallback() {
            @Override
            public void loginSuccess(boolean success) {
                if (success && listener == waiting) {
                    listener = null;
                }
                waiting.loginSuccess(success);
            }
        };
    }
}
