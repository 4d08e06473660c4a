package com.mirilia.views.activity.gold;

import android.app.Activity;
import android.content.Intent;

import com.mirilia.AppTestBase;
import com.mirilia.views.activity.MainActivity;
import com.mirilia.views.activity.recharge.IPointRechargeActivity;
import com.mirilia.views.activity.recharge.MobileReChargeActivity;
import com.mirilia.views.activity.recharge.PetroReChargeActivity;
import com.mirilia.views.activity.wealth.WealthDetailActivity;
import com.mirilia.views.activity.wealth.WealthSortActivity;

import org.junit.Test;

/** P11: the wallet, recharge and wealth screens start as the Me and Wealth tabs start them */
public class RechargeWealthScreensTest extends AppTestBase {

    @Test
    public void walletRechargeAndWealthScreensStart() throws Exception {
        storeAccount(10001);
        Activity main = bringUp(new Intent(app, MainActivity.class));
        for (Class<?> screen : new Class<?>[]{WalletActivity.class, IPointRechargeActivity.class,
                MobileReChargeActivity.class, PetroReChargeActivity.class}) {
            main.startActivity(new Intent(main, screen));
            shows(main);
        }
        AssetsActivity.start(main, "United States", "USD");
        shows(main);
        WealthSortActivity.start(main, "Funds");
        shows(main);
        WealthDetailActivity.start(main, "Robo advisor", "type", "robo_adviso", "G1");
        shows(main);
    }
}
