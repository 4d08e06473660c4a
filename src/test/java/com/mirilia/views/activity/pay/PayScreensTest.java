package com.mirilia.views.activity.pay;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.mirilia.AppTestBase;
import com.mirilia.views.activity.MainActivity;
import com.mirilia.views.activity.pay.payment.PayDialogActivity;
import com.mirilia.views.activity.pay.payment.SelectPaymentDialogActivity;

import org.junit.Test;

/** P7: the checkout, payment and card screens start as their starters start them, for a signed-in user */
public class PayScreensTest extends AppTestBase {

    @Test
    public void paymentAndCardScreensStart() throws Exception {
        storeAccount(10001);
        Activity main = bringUp(new Intent(app, MainActivity.class));
        SelectPaymentDialogActivity.startPayment(main, 1413, "$", "USD", 30, false, new int[]{5}, false, null, "temporary");
        shows(main);
        PayDialogActivity.startPayDialog(main, 1, "$", "USD", 12.5, 1);
        assertTrue(texts(shows(main)).contains("$12.50"));
    }
}
