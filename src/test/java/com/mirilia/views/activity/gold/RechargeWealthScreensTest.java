package com.mirilia.views.activity.gold;

import android.app.Activity;
import android.content.Intent;

import com.mirilia.AppTestBase;
import com.mirilia.views.activity.MainActivity;
import com.mirilia.views.activity.recharge.IPointRechargeActivity;
import com.mirilia.views.activity.recharge.MobileReChargeActivity;
import com.mirilia.views.activity.recharge.PetroReChargeActivity;

import org.junit.Test;

/** P11: the recharge screens start as the Me tab starts them */
public class RechargeWealthScreensTest extends AppTestBase {

    @Test
    public void walletRechargeAndWealthScreensStart() throws Exception {
        storeAccount(10001);
        Activity main = bringUp(new Intent(app, MainActivity.class));
        for (Class<?> screen : new Class<?>[]{IPointRechargeActivity.class,
                MobileReChargeActivity.class, PetroReChargeActivity.class}) {
            main.startActivity(new Intent(main, screen));
            shows(main);
        }
    }
}
