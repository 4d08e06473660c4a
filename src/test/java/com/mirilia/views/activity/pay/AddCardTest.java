package com.mirilia.views.activity.pay;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.mirilia.activity.R;
import com.mirilia.standin.PayCommands;
import com.mirilia.views.activity.pay.credit.CreditCardAddActivity;

import org.junit.Test;

/**
 * Adding a card: the card-binding page hands the card the gateway tokenized to the app, and a
 * user's first card sets the payment PIN
 */
public class AddCardTest extends PayTestBase {

    /** What the card-binding page hands the app through its "wx" bridge once the gateway took the card */
    static final String BOUND_CARD = "{\"CardType\":\"debit\",\"FirstName\":\"Alice\",\"LastName\":\"Walker\","
            + "\"Num\":\"**** 5556\",\"ExpiryDate\":\"4/28\",\"platform\":\"Stripe\",\"Brand\":\"Visa\","
            + "\"Email\":\"alice@mail.example\",\"BillingAddress\":\"2 Park Ave||New York|NY|10016|United States\","
            + "\"token\":\"tok_5556\"}";

    @Test
    public void theFirstCardSetsThePaymentPin() throws Exception {
        Activity cards = myCards(10001);
        Activity add = follow(cards, "+ Add a new card");
        // module "2": the bind page alone, no native card field
        assertFalse(add.findViewById(R.id.cardedit).isShown());
        WebView page = add.findViewById(R.id.webview);
        ((CreditCardAddActivity.JsBridge) shadowOf(page).getJavascriptInterface("wx")).actionFromJsWithParam(BOUND_CARD);
        Activity pin = next(add);
        typePin(pin, R.id.v_activity_pay_pwd, "112233");
        typePin(pin, R.id.v_activity_pay_pwd, "112233");
        click(pin, "Confirm");
        waitFor(pin::isFinishing, 10000);
        assertTrue(add.isFinishing());
        assertTrue(PayCommands.hasPassword(server.state(), 10001));
        back(pin, cards);
        waitForText(cards, "**** 5556");
    }
}
