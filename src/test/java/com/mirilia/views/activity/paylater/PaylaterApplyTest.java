/*
 * Drives the pay-later application form through its screens as a user would. detailsForm starts
 * from the Me tab for user 10001 and calls the offer page's JavaScript bridge with "apply". It
 * returns the LinkBankAccountActivity that follows. fillIn fills that form with one person's
 * details, picks the state from a dialog and ticks the checkbox. The tests then tap Next and check
 * either the card screen that follows or the toast that keeps the user on the form.
 */
package com.mirilia.views.activity.paylater;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.mirilia.activity.R;
import com.mirilia.views.activity.LinkBankAccountActivity;
import com.mirilia.views.activity.LinkBankAccountTwoActivity;
import com.mirilia.views.activity.pay.credit.CreditCardAddActivity;
import com.mirilia.views.activity.wallet.WalletTestBase;
import com.mirilia.views.web.PayLaterWebViewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Applying for pay-later: the details, the bank account and its deposits, the review */
public class PaylaterApplyTest extends WalletTestBase {

    /** The Me tab's PayLater entry of a user who never applied: the offer page, then the details form */
    private Activity detailsForm() throws Exception {
        // The class check right after this call makes the test fail here if user 10001 is routed
        // to a screen other than the offer page.
        Activity offer = fromMeTab(10001, "PayLater");
        assertEquals(PayLaterWebViewActivity.class, offer.getClass());
        // the offer page's button calls the app's bridge
        WebView page = offer.findViewById(R.id.webview_activity_webview);
        ((PayLaterWebViewActivity.JsBridge) shadowOf(page).getJavascriptInterface("wx")).actionFromJsWithParam("apply", "");
        // the form fills in the default address of the user's address book before the user types
        Activity form = shows(offer);
        // Every test built on detailsForm depends on this check: the field ids used by fillIn
        // belong to LinkBankAccountActivity's layout.
        assertEquals(LinkBankAccountActivity.class, form.getClass());
        return form;
    }

    private void fillIn(Activity form, String ssn, String birth) {
        // fields and values are parallel arrays. Index i of one goes with index i of the other, so
        // they must keep the same order. The loop runs to fields.length, so a shorter values array
        // would throw ArrayIndexOutOfBoundsException.
        int[] fields = {R.id.first_name_edittext, R.id.last_name_edittext, R.id.ssn_number_edittext, R.id.date_edittext,
                R.id.telephone_edittext, R.id.address_edittext, R.id.city_edittext, R.id.zip_code_edittext};
        String[] values = {"Alice", "Walker", ssn, birth, "5550100", "20 Park Pl", "Newark", "07102"};
        for (int i = 0; i < fields.length; i++) {
            type(form, fields[i], values[i]);
        }
        // The state is picked, not typed. getLatestDialog takes the most recently shown dialog, so
        // no other dialog may open between this tap and the lookup.
        tap(form, R.id.state_edittext);
        Dialog states = ShadowDialog.getLatestDialog();
        RecyclerView list = states.findViewById(R.id.recyclerview);
        // The list in the dialog fills later. Clicking before any row exists would find no "New
        // Jersey" to click.
        waitFor(() -> list.getChildCount() > 0, 10000);
        // The click searches the dialog's own decor view because the dialog's rows are not in the
        // form's view hierarchy.
        click(states.getWindow().getDecorView(), "New Jersey");
        ((CheckBox) form.findViewById(R.id.sel_checkbox)).setChecked(true);
    }

    @Test
    public void theDetailsOfAnAdultAreApprovedAndACardIsAskedFor() throws Exception {
        Activity form = detailsForm();
        fillIn(form, "212-55-4321", "04/12/1990");
        click(form, "Next");
        Activity card = next(form);
        assertEquals(CreditCardAddActivity.class, card.getClass());
        // getIntExtra defaults to 0, so a card screen started without the "paylater" extra fails
        // this check.
        assertEquals(1, card.getIntent().getIntExtra("paylater", 0));
    }

    @Test
    public void aMinorIsRefusedAndAWrongSsnNeverLeavesThePhone() throws Exception {
        Activity form = detailsForm();
        // "212-55" holds five digits instead of nine. The toast is read right after the click,
        // with no waitFor, so this refusal must come before any asynchronous step.
        fillIn(form, "212-55", "04/12/1990");
        click(form, "Next");
        assertEquals("Please enter a valid SSN.", toast());
        // fillIn runs again on the same form and overwrites every field. The SSN is now valid, and
        // only the 2015 birth date is left to refuse.
        fillIn(form, "212-55-4321", "04/12/2015");
        click(form, "Next");
        // This refusal is waited for rather than read at once, unlike the SSN toast above.
        waitFor(() -> "You must be 18 or older to use PayLater.".equals(toast()), 10000);
        assertEquals(false, form.isFinishing());
    }

    @Test
    public void aBirthDayPastThirtyOneLosesOnlyItsLastDigit() throws Exception {
        Activity form = detailsForm();
        // Typing "04/35" is cut to "04/3" because day 35 cannot exist. The kept 3 still allows 30
        // or 31.
        type(form, R.id.date_edittext, "04/35");
        assertEquals("04/3", text(form, R.id.date_edittext));
    }

    @Test
    public void theDetailsGivenAgainAreVerifiedOnTheSecondForm() throws Exception {
        Activity main = startHome(10001);
        // nothing in the app opens the second form: it opens with the details, as its starter gives them
        LinkBankAccountTwoActivity.start3(main, "Alice", "", "Walker", "212-55-4321", "04/12/1990", "+1 (555) 010-0000",
                "20 Park Pl", "", "Newark", "New Jersey", "07102", 0, 0);
        Activity form = shows(main);
        ((CheckBox) form.findViewById(R.id.sel_checkbox)).setChecked(true);
        click(form, "Next");
        assertEquals(CreditCardAddActivity.class, next(form).getClass());
    }
}
