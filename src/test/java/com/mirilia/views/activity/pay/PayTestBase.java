package com.mirilia.views.activity.pay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;

import com.mirilia.views.fragments.home.TabTestBase;

import org.robolectric.shadows.ShadowDialog;

/** What the payment tests share: typing a PIN and answering the dialog on top. */
public abstract class PayTestBase extends TabTestBase {

    /** Types the digits into the screen's PIN grid, as the keyboard does */
    protected void typePin(Activity screen, int gridId, String pin) {
        screen.findViewById(gridId).onCreateInputConnection(new EditorInfo()).commitText(pin, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the button with this text on the dialog on top */
    protected void answer(String button) {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.getWindow().getDecorView(), button);
    }
}
