/*
 * Checks the coupon lists reached from the me tab and the coupon notice on the messages tab. Two
 * static helpers read list rows: titles casts each row to UseCoupon and collects the titles in
 * order, and couponRow returns the first row holding a PsMessage of message type 6, or -1 when
 * there is none.
 */
package com.mirilia.views.activity.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.mirilia.activity.R;
import com.mirilia.model.message.PsMessage;
import com.mirilia.model.shop.UseCoupon;
import com.mirilia.service.NotificationService;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CouponsTest extends ShopTestBase {

    @Test
    public void myCouponsListThoseToUseAndThePastOnes() throws Exception {
        FragmentActivity main = startHome();
        openTab(main, R.id.main_tab_me);
        main.findViewById(R.id.coupon_recharge_layout).performClick();
        Activity coupons = bringUp(asks(YelpCouponActivity.class));
        ListView toUse = coupons.findViewById(R.id.lv_couponlist);
        waitFor(() -> toUse.getCount() > 0, 10000);
        // Only coupons still usable are listed here, in this order; the $3 coffee coupon shows up
        // only in the history.
        assertEquals(Arrays.asList("$10 off a stay of $100 or more", "$5 off a shop bill of $20 or more"), titles(toUse));

        coupons.findViewById(R.id.tv_history).performClick();
        Activity past = bringUp(asks(YelpHistoryActivity.class));
        waitForText(past, "$3 off coffee");
        assertEquals(Arrays.asList("$3 off coffee"), titles((ListView) past.findViewById(R.id.lv_couponlist)));
    }

    @Test
    public void aCouponReceivedIsAnnouncedOnTheMessagesTab() throws Exception {
        FragmentActivity main = startHome();
        openTab(main, R.id.main_tab_message);
        // The notification service is run so that the message list gets its messages; the row
        // index is looked up again after the wait, because the list can change while it is polled.
        runStartedService(NotificationService.class);
        ListView messages = main.findViewById(R.id.ListViewBody);
        waitFor(() -> couponRow(messages) >= 0, 10000);
        tapItem(messages, couponRow(messages));
        Activity notices = bringUp(asks(CouponEventNoticeActivity.class));
        // one notice a coupon not ended: the stay's and the shop's
        assertEquals(2, ((ListView) notices.findViewById(R.id.order_listview)).getCount());
        assertTrue(texts(notices).containsAll(Arrays.asList("Coupon news", "You got a coupon")));
    }

    private static List<String> titles(ListView coupons) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < coupons.getCount(); i++) {
            titles.add(((UseCoupon) coupons.getItemAtPosition(i)).getTitle());
        }
        return titles;
    }

    private static int couponRow(ListView messages) {
        for (int i = 0; i < messages.getCount(); i++) {
            // The instanceof test skips rows of other types before the cast.
            if (messages.getItemAtPosition(i) instanceof PsMessage && ((PsMessage) messages.getItemAtPosition(i)).getMsgType() == 6) {
                return i;
            }
        }
        return -1;
    }
}
