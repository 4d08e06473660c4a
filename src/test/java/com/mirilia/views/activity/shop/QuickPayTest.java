package com.mirilia.views.activity.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.widget.CheckBox;
import android.widget.ListView;

import com.mirilia.activity.R;
import com.mirilia.model.shop.UseCoupon;

import org.junit.Test;

public class QuickPayTest extends ShopTestBase {

    @Test
    public void quickPayAtAShopOffersItsDiscountAndTheUsersCouponsAndWantsAnAmount() throws Exception {
        FragmentActivity main = startHome();
        click(main, "Hudson Coffee Bar");
        Activity shop = bringUp(asks(YelpDetailActivity.class));
        waitForText(shop, "Espresso, pour-over and pastries.");
        shop.findViewById(R.id.quick_title).performClick();
        Activity pay = bringUp(asks(CheepParchasActivity.class));
        waitForText(pay, "Hudson Coffee Bar");

        // nothing entered yet
        pay.findViewById(R.id.bt_commit).performClick();
        assertEquals("Enter the amount to pay", toast());

        // the coupons: none fits a bill of nothing, so none is chosen
        pay.findViewById(R.id.rl_coupon).performClick();
        Activity choose = bringUp(asks(UseCouponListActivity.class));
        ListView coupons = choose.findViewById(R.id.lv_coupon);
        waitFor(() -> coupons.getCount() == 2, 10000);
        assertEquals("$5 off a shop bill of $20 or more", ((UseCoupon) coupons.getItemAtPosition(1)).getTitle());
        assertTrue(((CheckBox) choose.findViewById(R.id.cb_ocupon_use_not)).isChecked());
        choose.findViewById(R.id.tv_comfirm_usecoupon).performClick();
        resultTo(pay, choose);
        assertNull(shadowOf(choose).getResultIntent().getSerializableExtra("useCoupon"));
    }
}
