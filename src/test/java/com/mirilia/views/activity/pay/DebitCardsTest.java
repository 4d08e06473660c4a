package com.mirilia.views.activity.pay;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.mirilia.views.activity.MainActivity;
import com.mirilia.views.activity.wallet.MyWalletActivity;

import org.junit.Test;

/** Debit cards for receiving money: the wallet's bank cards, by their last four digits */
public class DebitCardsTest extends PayTestBase {

    @Test
    public void theWalletListsTheBankCardsThatReceiveMoney() throws Exception {
        storeAccount(10002);
        Activity main = bringUp(new Intent(app, MainActivity.class));
        // nothing in the app starts the wallet screen: it opens as its intent names it
        Activity cards = follow(open(main, new Intent(main, MyWalletActivity.class)), "Bank cards");
        waitForText(cards, "**** 6789");
        assertTrue(texts(cards).contains("First City Bank"));
    }
}
