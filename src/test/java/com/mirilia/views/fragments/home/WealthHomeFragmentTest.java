/*
 * Robolectric tests of the wealth tab: opening it brings up a disclaimer dialog while the balances
 * and fund groups load under it. Accepting closes the dialog, and later visits make no new one.
 * Refusing means the next visit shows a fresh dialog. Start-up, tab switching and waits come from
 * TabTestBase, and each check reads a TextView straight from the activity.
 */
package com.mirilia.views.fragments.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.mirilia.activity.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class WealthHomeFragmentTest extends TabTestBase {

    private static final String DISCLAIMER = "Funds can lose value. Past returns do not promise future ones;"
            + " read each product's terms before you buy.";

    @Test
    public void theWealthTabShowsTheTotalsAndTheGroupsAfterTheDisclaimerIsAccepted() throws Exception {
        FragmentActivity main = startHome();
        openTab(main, R.id.main_tab_wealth);
        // The dialog is fetched before the totals are checked, so each value below is read while
        // the disclaimer is still up.
        Dialog disclaimer = disclaimer();
        waitForText(main, "Robo advisors");
        // 1000 units at 1.2040 and 250 at 1.0000; a day of 5.2 % and 3.1 % a year on them
        assertEquals("$ 1454.00", value(main, R.id.tv_wealth_home_total_balances_value));
        // 1000 × 1.2040 + 250 × 1.0000 = 1454.00 gives the total above; this value is the day's
        // income to two places, and trim lets spaces around the number pass.
        assertEquals("0.19", value(main, R.id.tv_wealth_home_last_day_icome_value).trim());
        assertTrue(texts(main).toString(), texts(main).containsAll(java.util.Arrays.asList("Robo advisors", "Steady Growth | Balanced")));

        disclaimer.findViewById(R.id.btn_dialog_wealth_disclaimer_accept).performClick();
        assertFalse(disclaimer.isShowing());
        openTab(main, R.id.main_tab_home);
        openTab(main, R.id.main_tab_wealth);
        // Switching tabs away and back would make a newer dialog if the disclaimer were asked
        // again, so an unchanged latest dialog proves the acceptance is remembered.
        assertEquals(disclaimer, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aRefusedDisclaimerComesBackAndAUserWithoutFundsHasNothing() throws Exception {
        FragmentActivity main = startHome(10002);
        openTab(main, R.id.main_tab_wealth);
        Dialog first = disclaimer();
        // Read with the first dialog still open: a user with nothing invested still gets a zero
        // total, not an empty view.
        assertEquals("$ 0.00", value(main, R.id.tv_wealth_home_total_balances_value));
        first.findViewById(R.id.btn_dialog_wealth_disclaimer_refuse).performClick();
        openTab(main, R.id.main_tab_home);
        openTab(main, R.id.main_tab_wealth);
        // The dialog must be a different object from the refused one and be showing, so refusing
        // is not remembered the way accepting is.
        assertTrue(ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().isShowing());
    }

    /** The disclaimer the tab shows once its data is there */
    private Dialog disclaimer() {
        // Waits until the dialog's texts hold the whole disclaimer wording, giving up after 10000
        // units of waitFor.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && dialogTexts().contains(DISCLAIMER), 10000);
        return ShadowDialog.getLatestDialog();
    }

    private static String value(FragmentActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
