/*
 * Opens pay-later screens that mostly display data and checks what they show. User 10001 reaches
 * the score screen from the Me tab. User 10002, whose pay-later screen shows $36.24 due, is used
 * to open the limits and the card list. The remaining screens open directly over the main screen,
 * either by an intent or by the screen's static starter. Each gets one check on its text, a button
 * or a loaded URL. The last loop checks only that each screen opens.
 */
package com.mirilia.views.activity.paylater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.mirilia.activity.R;
import com.mirilia.model.paylater.CodePasswordRefillBean;
import com.mirilia.views.activity.AccountLimitActivity;
import com.mirilia.views.activity.FlicoActivity;
import com.mirilia.views.activity.LinkBankAccountDoneActivity;
import com.mirilia.views.activity.pay.credit.CreditCardsActivity;
import com.mirilia.views.activity.shop.YelpCouponActivity;
import com.mirilia.views.activity.wallet.CouponRechargeActivity;
import com.mirilia.views.activity.wallet.WalletTestBase;

import org.junit.Test;

/** The score, the limits, the card that pay-later repays from, and the pages that only show */
public class PaylaterPagesTest extends WalletTestBase {

    @Test
    public void theScoreShowsFromTheMeTab() throws Exception {
        Activity score = fromMeTab(10001, "FICO");
        assertEquals(FlicoActivity.class, score.getClass());
        // 712 is the score the screen shows for user 10001.
        assertTrue(texts(score).contains("712"));
    }

    @Test
    public void theLimitsShowAndACardChosenForPaylaterIsTaken() throws Exception {
        Activity paylater = fromMeTab(10002, "PayLater");
        waitForText(paylater, "$36.24");
        // nothing in the app opens the limits: they open over the pay-later screen
        paylater.startActivity(new Intent(paylater, AccountLimitActivity.class));
        Activity limits = next(paylater);
        // The first argument prints the screen's whole text list if the check fails. $1880.03 is
        // the $2000.00 limit less the $119.97 of unpaid installments. It appears here without a
        // thousands separator.
        assertTrue(texts(limits).toString(), texts(limits).contains("$1880.03"));
        assertTrue(texts(limits).contains("$2000.00"));
        // the card list as the pay-later routing opens it
        paylater.startActivity(new Intent(paylater, CreditCardsActivity.class).putExtra("paylater", 1));
        Activity cards = next(paylater);
        // The card list loads later, so the test waits for the masked number before tapping it.
        waitForText(cards, "**** 4242");
        click(cards, "**** 4242");
        assertEquals(PaylaterSuccessActivity.class, next(cards).getClass());
    }

    @Test
    public void theHubTheQuestionsTheDetailsAndTheWebPagesOpen() throws Exception {
        // nothing in the app opens these screens: each opens over the main screen as its intent names it
        Activity main = startHome(10001);
        Activity hub = open(main, new Intent(main, CouponRechargeActivity.class));
        click(hub, "Vouchers");
        assertEquals(YelpCouponActivity.class, next(hub).getClass());

        // The bean is built by hand with its setters. Only the transaction number is checked on
        // the screen; the amount, balance and unit just give the screen values to show.
        CodePasswordRefillBean refill = new CodePasswordRefillBean();
        refill.setTransaction_no("TX1001");
        refill.setAmount("25.00");
        refill.setBalance("125.00");
        refill.setUnit("$DR");
        TransactionDetailsActivity.start(main, refill);
        // shows(main) returns the screen started from main by TransactionDetailsActivity.start.
        assertTrue(texts(shows(main)).contains("TX1001"));

        Activity done = open(main, new Intent(main, LinkBankAccountDoneActivity.class));
        // The same digits go into the routing, account and confirm fields, so the confirm number
        // matches the account number before the Next button's state is checked.
        int[] numbers = {R.id.routing_number_edittext, R.id.account_number_edittext, R.id.confirm_number_edittext};
        for (int field : numbers) {
            type(done, field, "021000021");
        }
        assertTrue(done.findViewById(R.id.next_button).isEnabled());

        Activity how = open(main, new Intent(main, HowWorksActivity.class));
        // This page's URL is fixed and not built from server.baseUrl. The check compares the exact
        // string that getLastLoadedUrl reports.
        assertEquals("http://e.shopmate.example/web_app.php?m=App&a=refill", shadowOf((WebView) how.findViewById(R.id.webview)).getLastLoadedUrl());
        ServiceDetailActivity.start(main, server.baseUrl() + "web_app.php?m=App&a=terms", "Terms of Service");
        assertTrue(texts(shows(main)).contains("Terms of Service"));
        PaylaterDetailActivity.launch(main, server.baseUrl() + "web_app.php?m=App&a=privacy_policy_app", "Privacy Policy");
        assertTrue(texts(shows(main)).contains("Privacy Policy"));

        // No content is checked for these four screens. open must only succeed for each one.
        for (Class<?> screen : new Class<?>[]{QuestionActivity.class, ContactActivity.class, PaylaterLoadingActivity.class, LeakActivity.class}) {
            open(main, new Intent(main, screen));
        }
    }
}
