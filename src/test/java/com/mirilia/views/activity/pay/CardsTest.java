/*
 * Follows a saved card from the me tab's list to its detail and removes it after the correct
 * payment PIN, then checks both the server state and the list's empty message.
 */
package com.mirilia.views.activity.pay;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.mirilia.activity.R;
import com.mirilia.standin.PayCommands;

import org.junit.Test;

/** Cards: the saved cards of the me tab, a card's detail and its removal behind the payment PIN */
public class CardsTest extends PayTestBase {

    @Test
    public void aSavedCardIsRemovedAfterTheRightPin() throws Exception {
        Activity cards = myCards(10002);
        Activity detail = follow(cards, "**** 4242");
        assertTrue(texts(detail).toString(), texts(detail).contains("Valid thru 12/29"));
        Activity check = follow(detail, "Remove this card");
        typePin(check, R.id.v_activity_pay_pwd, "135790");
        resultTo(detail, check);
        waitFor(detail::isFinishing, 10000);
        // The card is looked up by user 10002 and customer id cus_1; null means the server no
        // longer holds it.
        assertNull(PayCommands.card(server.state(), 10002, "cus_1"));
        // The list gets the detail's result only after the detail has finished, and it then
        // reloads to show the empty message.
        resultTo(cards, detail);
        waitForText(cards, "No saved cards yet");
    }
}
