package com.mirilia.views.activity.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;

import com.mirilia.activity.R;
import com.mirilia.views.activity.pay.payment.PayDialogActivity;
import com.mirilia.views.fragments.home.TabTestBase;

import org.robolectric.shadows.ShadowDialog;

/** What the payment tests share: typing a PIN and answering the dialog on top. */
public abstract class PayTestBase extends TabTestBase {

    /** The user starts the app and opens the saved cards of the me tab */
    protected Activity myCards(int uid) throws Exception {
        Activity main = startHome(uid);
        openTab(main, R.id.main_tab_me);
        return follow(main, "My cards");
    }

    /** The screen that the intent opens over this one (as a screen opens that nothing in the app starts) */
    protected Activity open(Activity main, Intent intent) throws Exception {
        main.startActivity(intent);
        return shows(main);
    }

    /** Waits for the text on the screen, taps it and returns the screen that opens */
    protected Activity follow(Activity from, String text) throws Exception {
        waitForText(from, text);
        click(from, text);
        return next(from);
    }

    /** Types the digits into the screen's PIN grid, as the keyboard does */
    protected void typePin(Activity screen, int gridId, String pin) {
        screen.findViewById(gridId).onCreateInputConnection(new EditorInfo()).commitText(pin, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the PIN on the payment dialog the screen opened; the screen goes on with it */
    protected Activity pin(Activity screen, String pin) throws Exception {
        Activity dialog = next(screen);
        assertEquals(PayDialogActivity.class, dialog.getClass());
        typePin(dialog, R.id.gpv_password, pin);
        return resultTo(screen, dialog);
    }

    /** Taps the button with this text on the dialog on top */
    protected void answer(String button) {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.getWindow().getDecorView(), button);
    }
}
