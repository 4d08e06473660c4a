package com.mirilia.views.activity.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.mirilia.activity.R;
import com.mirilia.model.shop.Business;
import com.mirilia.model.shop.UseCoupon;
import com.mirilia.views.activity.pay.SubmitOrderActivity;

import org.junit.Test;

import java.util.Arrays;

public class BuyAtAShopTest extends ShopTestBase {

    @Test
    public void aVoucherOfTodaysSaleIsBoughtFromItsPageAndASoldOutOneIsNot() throws Exception {
        FragmentActivity main = startHome(10002);
        tapBanner(main, 4);
        Activity daily = bringUp(asks(DailySpecialsActivity.class));
        waitForText(daily, "Buy now");
        // the flower shop's bouquet is sold out: its page offers no buying
        RecyclerView deals = daily.findViewById(R.id.rc_ay_shop_daily_specials);
        deals.scrollToPosition(1);
        waitFor(() -> deals.findViewHolderForAdapterPosition(1) != null, 10000);
        deals.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_goods).performClick();
        Activity bouquet = bringUp(asks(BusinessTickerDetailActivity.class));
        waitForText(bouquet, "Sold out");
        assertFalse(bouquet.findViewById(R.id.btn_buynow).isEnabled());

        deals.scrollToPosition(0);
        waitForText(daily, "Buy now");
        click(daily, "Buy now");
        Activity voucher = bringUp(asks(BusinessTickerDetailActivity.class));
        waitForText(voucher, "Hudson Coffee Bar");
        assertTrue(texts(voucher).containsAll(Arrays.asList("$10.0 Coffee for two", "$12.0", "23 W 23rd St", "   - Two drinks of any size")));
        voucher.findViewById(R.id.btn_buynow).performClick();
        assertEquals("Coffee for two", ((Business) asks(SubmitOrderActivity.class).getSerializableExtra("business")).getTicketList().get(0).getTitle());
    }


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
