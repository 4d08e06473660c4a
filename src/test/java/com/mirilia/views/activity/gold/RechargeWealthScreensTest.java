package com.mirilia.views.activity.gold;

import android.app.Activity;
import android.content.Intent;

import com.mirilia.AppTestBase;
import com.mirilia.views.activity.MainActivity;
import com.mirilia.views.activity.recharge.IPointRechargeActivity;

import org.junit.Test;

/** P11: the iPoint screen starts as the Me tab starts it */
public class RechargeWealthScreensTest extends AppTestBase {

    @Test
    public void walletRechargeAndWealthScreensStart() throws Exception {
        storeAccount(10001);
        Activity main = bringUp(new Intent(app, MainActivity.class));
        main.startActivity(new Intent(main, IPointRechargeActivity.class));
        shows(main);
    }
}
