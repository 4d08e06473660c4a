/*
 * Locks the payment PIN with five wrong entries on the card-removal check, then resets it through
 * the card page's "wx" JavaScript bridge, which the test calls directly. card builds the JSON that
 * page passes, varying only the last four digits and the expiry. The reset succeeds only for a
 * card that matches a saved one. Removing the saved card with the new PIN then proves the reset.
 */
package com.mirilia.views.activity.pay;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.mirilia.activity.R;
import com.mirilia.standin.PayCommands;
import com.mirilia.views.activity.pay.credit.CreditCardForgetActivity;

import org.junit.Test;

/** Payment PIN: five wrong PINs lock it; a saved card resets it, another card does not */
public class ResetPinTest extends PayTestBase {

    /** What the card-binding page hands the app once the gateway took the card */
    static String card(String last4, String expiry) {
        // The token and the masked number both take the last four digits, so cards differ only by
        // them and the expiry.
        return "{\"CardType\":\"credit\",\"FirstName\":\"Bob\",\"LastName\":\"Stone\",\"Num\":\"**** " + last4
                + "\",\"ExpiryDate\":\"" + expiry + "\",\"platform\":\"Stripe\",\"Brand\":\"Visa\",\"token\":\"tok_" + last4 + "\"}";
    }

    @Test
    public void aLockedPinIsResetWithASavedCard() throws Exception {
        Activity detail = follow(myCards(10002), "**** 4242");
        Activity check = follow(detail, "Remove this card");
        for (int i = 1; i < 5; i++) {
            typePin(check, R.id.v_activity_pay_pwd, "000000");
            // For i from 1 to 4 the dialog counts 5 - i tries left (4, 3, 2, then 1); the fifth
            // wrong entry below locks the PIN.
            String left = "Wrong payment password. " + (5 - i) + " tries left.";
            waitFor(() -> dialogTexts().contains(left), 10000);
            answer("Try again");
        }
        typePin(check, R.id.v_activity_pay_pwd, "000000");
        waitFor(() -> dialogTexts().contains("Too many wrong payment passwords. Reset it with one of your cards."), 10000);
        answer("Forgot payment PIN");
        Activity forget = next(check);
        WebView page = forget.findViewById(R.id.webview);
        CreditCardForgetActivity.JsBridge bridge = (CreditCardForgetActivity.JsBridge) shadowOf(page).getJavascriptInterface("wx");

        // a card that is not saved resets nothing
        bridge.actionFromJsWithParam(card("1111", "1/30"));
        // Each bridge call opens a fresh PIN screen over the forget screen, so next is read again
        // after every call.
        Activity pin = next(forget);
        setPin(pin, "246802");
        waitFor(() -> dialogTexts().contains("This card is none of your saved cards."), 10000);
        answer("OK");
        // The unmatched card closes its PIN screen but leaves the forget page open for another
        // card.
        assertTrue(pin.isFinishing());

        // Last four 4242 with expiry 12/29 match the card saved for this user.
        bridge.actionFromJsWithParam(card("4242", "12/29"));
        pin = next(forget);
        setPin(pin, "246802");
        waitFor(forget::isFinishing, 10000);
        back(forget, detail);
        check = follow(detail, "Remove this card");
        typePin(check, R.id.v_activity_pay_pwd, "246802");
        resultTo(detail, check);
        waitFor(detail::isFinishing, 10000);
        assertNull(PayCommands.card(server.state(), 10002, "cus_1"));
    }

    /** Types a new PIN twice and confirms it */
    private void setPin(Activity pin, String digits) {
        // The same digits are typed twice before Confirm, as the new-PIN entry and its repeat.
        typePin(pin, R.id.v_activity_pay_pwd, digits);
        typePin(pin, R.id.v_activity_pay_pwd, digits);
        click(pin, "Confirm");
    }
}
