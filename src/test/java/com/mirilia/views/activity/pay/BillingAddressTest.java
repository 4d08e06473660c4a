/*
 * Starts the billing address form for a result from the main activity, passing it an empty
 * BillingAddressBean. The test waits for the form to load its country, picks a state from a
 * dialog's NumberPicker and types the street, city and zip. Saving first fails on a short street,
 * then returns the edited bean.
 */
package com.mirilia.views.activity.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.mirilia.activity.R;
import com.mirilia.model.BillingAddressBean;
import com.mirilia.views.activity.BillingAddressActivity;
import com.mirilia.views.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * A card's billing address: the country where the phone is and its states come from the
 * stand-in; a too short street is refused. Nothing in the app starts the screen.
 */
public class BillingAddressTest extends PayTestBase {

    @Test
    public void theAddressIsEditedWithAStateOfTheCountry() throws Exception {
        storeAccount(10001);
        Activity main = bringUp(new Intent(app, MainActivity.class));
        // Starting the form for a result lets its setResult be read back from its shadow after
        // Save.
        main.startActivityForResult(new Intent(main, BillingAddressActivity.class).putExtra("billingBean", new BillingAddressBean()), 7);
        Activity form = shows(main);
        waitForText(form, "United States");
        tap(form, R.id.edit_state_or_province);
        // Value 4 on the dialog's wheel selects the state that the final assertion reads back as
        // New York.
        wheel(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setValue(4);
        answer("OK");
        type(form, R.id.edit_line1, "12");
        type(form, R.id.edit_city, "New York");
        type(form, R.id.edit_zip, "10012");
        click(form, "Save");
        // A two-character street falls below the three-letter minimum, so Save only shows a toast;
        // the longer street typed next lets it through.
        assertEquals("Enter the street address (3 letters or more).", toast());
        type(form, R.id.edit_line1, "12 W 4th St");
        click(form, "Save");
        // The form replies with COUNTRY_REQUEST as its result code, not RESULT_OK, and puts the
        // address under the bean extra.
        assertEquals(BillingAddressActivity.COUNTRY_REQUEST, shadowOf(form).getResultCode());
        BillingAddressBean address = shadowOf(form).getResultIntent().getParcelableExtra("bean");
        assertEquals("New York|United States", address.getState() + "|" + address.getCountry());
    }

    /** The picker dialog's wheel */
    private static NumberPicker wheel(View view) {
        if (view instanceof NumberPicker) {
            return (NumberPicker) view;
        }
        // The search is depth-first and returns the first NumberPicker in child order, or null
        // when the subtree holds none. A view that is not a ViewGroup ends the loop at once
        // because the instanceof check fails.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            NumberPicker found = wheel(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
