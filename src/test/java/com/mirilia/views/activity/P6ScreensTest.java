package com.mirilia.views.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.mirilia.activity.R;
import com.mirilia.model.shop.Business;
import com.mirilia.views.activity.shop.ShopSearchActivity;
import com.mirilia.views.activity.shop.YelpCouponActivity;
import com.mirilia.views.activity.shop.YelpDetailActivity;

import org.junit.Test;

/** P6: the local shops, coupons and orders screens start the way the app starts them and show */
public class P6ScreensTest extends ScreensTestBase {

    @Test
    public void shopAndOrderScreensStart() throws Exception {
        Activity main = startApp();
        click(main, "Me");
        Activity orders = open(main, R.id.ll_52);
        waitFor(() -> texts(orders).contains("Coffee for two"), 5000);
        assertEquals(YelpCouponActivity.class, open(main, R.id.coupon_recharge_layout).getClass());

        // a shop of the home list, and the shop search of the home's search bar
        Business shop = new Business();
        shop.setBusinessId("3001");
        shop.setName("Hudson Coffee Bar");
        main.startActivity(new Intent(main, YelpDetailActivity.class).putExtra("yelp", shop));
        assertEquals(YelpDetailActivity.class, shows(main).getClass());
        main.startActivity(new Intent(main, ShopSearchActivity.class));
        assertEquals(ShopSearchActivity.class, shows(main).getClass());
    }
}
