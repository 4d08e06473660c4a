package com.mirilia.views.activity.mall;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.mirilia.activity.R;

import org.junit.Test;

public class CheckoutTest extends MallTestBase {

    @Test
    public void explore() throws Exception {
        FragmentActivity main = startHome();
        openTab(main, R.id.main_tab_cart);
        waitForText(main, "Phone Charger");
        click(main, "Select all");
        click(main, "Check out");
        try {
            Activity cashier = shows(main);
            System.out.println("DBG " + texts(cashier));
        } catch (Throwable e) {
            e.printStackTrace(System.out);
        }
    }
}
