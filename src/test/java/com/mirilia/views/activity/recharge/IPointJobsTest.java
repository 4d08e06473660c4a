/*
 * Tests the iPoints screen that user 10002 opens from the Me tab. One test redeems a gift card
 * code, checks the result and the new balance, sees the same code refused a second time, and finds
 * the top-up in the history. The other checks that three amounts to buy appear.
 */
package com.mirilia.views.activity.recharge;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.AdapterView;

import com.mirilia.activity.R;

import org.junit.Test;

/** iPoints: the me tab's iPoints topped up with a gift card's code, once, and their history */
public class IPointJobsTest extends RechargeTestBase {

    @Test
    public void aGiftCardTopsUpTheIpointsOnce() throws Exception {
        Activity ipoints = fromMeTab(10002, "iPoints");
        waitForText(ipoints, "Use a gift card");
        click(ipoints, "Use a gift card");
        type(ipoints, R.id.edt_recharge_num, "GIFT12345678");
        click(ipoints, "Top up");
        Activity result = shows(ipoints);
        assertTrue(texts(result).toString(), texts(result).contains("25"));
        // $25 at 100 iPoints a dollar
        waitForText(ipoints, "2500");
        // The same code is typed again to check that a used gift card is refused with the
        // invalid-code toast.
        type(ipoints, R.id.edt_recharge_num, "GIFT12345678");
        click(ipoints, "Top up");
        waitFor(() -> app.getString(R.string.invalide_code).equals(toast()), 10000);
        click(ipoints, "History");
        Activity history = shows(ipoints);
        waitForText(history, "Gift card");
        assertTrue(texts(history).toString(), texts(history).contains("+25 iPoints"));
    }

    @Test
    public void theCountrysAmountsAreOfferedToBuy() throws Exception {
        Activity ipoints = fromMeTab(10002, "iPoints");
        AdapterView<?> amounts = ipoints.findViewById(R.id.gv_recharge_typs);
        // The amounts load later, so the test waits until the grid holds exactly three before
        // checking that it is shown.
        waitFor(() -> amounts.getCount() == 3, 10000);
        assertTrue(amounts.isShown());
    }
}
