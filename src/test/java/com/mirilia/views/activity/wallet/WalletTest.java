package com.mirilia.views.activity.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

/** The wallet: its balance, its records, money received by QR code */
public class WalletTest extends WalletTestBase {

    @Test
    public void theWalletShowsTheBalanceAndItsRecords() throws Exception {
        payByCode(10002, "MRC8800001", "20");
        Activity main = mainOf(10001);
        // nothing in the app starts the wallet screen: it opens as its intent names it
        main.startActivity(new Intent(main, MyWalletActivity.class));
        Activity wallet = shows(main);
        waitFor(() -> texts(wallet).contains("520.0"), 10000);
        assertTrue(texts(wallet).contains("Account balance ($)"));
        click(wallet, "Balance details");
        String records = page(next(wallet));
        assertTrue(records, records.contains("<td>Transfer from Bob Stone</td><td>+20.00</td><td>520.00</td>"));
    }
}
