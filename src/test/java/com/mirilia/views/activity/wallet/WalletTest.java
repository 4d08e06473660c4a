package com.mirilia.views.activity.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.mirilia.activity.R;

import org.junit.Test;

/** The wallet: its balance, its records, money received by QR code */
public class WalletTest extends WalletTestBase {

    @Test
    public void theWalletShowsTheBalanceAndItsRecords() throws Exception {
        sendFromPhone(10002, "135790", "MRC8800001", "20");
        Activity main = startHome(10001);
        // nothing in the app starts the wallet screen: it opens as its intent names it
        Activity wallet = open(main, new Intent(main, MyWalletActivity.class));
        waitForText(wallet, "520.0");
        assertTrue(texts(wallet).contains("Account balance ($)"));
        click(wallet, "Balance details");
        String records = page(next(wallet));
        assertTrue(records, records.contains("<td>Transfer from Bob Stone</td><td>+20.00</td><td>520.00</td>"));
    }

    @Test
    public void moneyPaidToTheQrCodeShowsUpWhereTheCodeIsShown() throws Exception {
        Activity payCode = fromMeTab(10001, "Pay code");
        tap(payCode, R.id.ll_collection_tab);
        Activity collection = next(payCode);
        // Bob scans the code that the screen shows and pays
        sendFromPhone(10002, "135790", "MRC8800001", "12.50");
        waitForText(collection, "Bob Stone");
        assertTrue(texts(collection).contains("$12.5"));
        assertNotNull(((ImageView) collection.findViewById(R.id.img_qr)).getDrawable());
        assertEquals("512.50", server.state().user(10001).balance.toPlainString());
    }
}
