package com.mirilia.views.activity.paylater;

import android.app.Activity;
import android.content.Intent;

import com.mirilia.AppTestBase;
import com.mirilia.model.contacts.Contact;
import com.mirilia.views.activity.FlicoActivity;
import com.mirilia.views.activity.LinkBankAccountActivity;
import com.mirilia.views.activity.MainActivity;
import com.mirilia.views.activity.wallet.CollectionActivity;
import com.mirilia.views.activity.wallet.TransferAccountsActivity;
import com.mirilia.views.web.PayLaterWebViewActivity;

import org.junit.Test;

/** P10: the wallet, transfer and pay-later screens start as their starters start them */
public class PaylaterWalletScreensTest extends AppTestBase {

    @Test
    public void walletTransferAndPaylaterScreensStart() throws Exception {
        storeAccount(10001);
        Activity main = bringUp(new Intent(app, MainActivity.class));
        main.startActivity(new Intent(main, PaylaterServiceAddActivity.class));
        shows(main);
        main.startActivity(new Intent(main, LinkBankAccountActivity.class));
        shows(main);
        FlicoActivity.start(main, 720, "2026-12-01");
        shows(main);
        main.startActivity(new Intent(main, CollectionActivity.class));
        shows(main);
        Contact friend = new Contact();
        friend.setUid(10002);
        friend.setFinalName("Bob Stone");
        TransferAccountsActivity.start(main, friend, null, 1);
        shows(main);
        PayLaterWebViewActivity.startActivity(main, server.baseUrl() + "web_app.php?m=App&a=payLaterConfirm", "Paylater");
        shows(main);
    }
}
