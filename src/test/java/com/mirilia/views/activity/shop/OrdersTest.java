package com.mirilia.views.activity.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.views.activity.SharePayResultDialogActivity;
import com.mirilia.views.activity.order.CouponOrderListActivity;
import com.mirilia.standin.ShopCommands;
import com.mirilia.utils.config.DomainCache;
import com.stay.pull.lib.PullToRefreshListView;

import org.junit.Test;

import java.math.BigDecimal;
import java.util.Arrays;

public class OrdersTest extends ShopTestBase {

    /** The user opens their order at this place of the Orders tab (newest first), on the screen of its type */
    private Activity fromOrdersTab(FragmentActivity main, int position, Class<?> screen) throws Exception {
        openTab(main, R.id.main_tab_order);
        waitForText(main, "Coffee for two");
        ((PullToRefreshListView) main.findViewById(R.id.listViewBody)).getRefreshableView().performItemClick(null, position, position);
        return bringUp(asks(screen));
    }

    /** Bob opens his voucher order from the Orders tab */
    private Activity voucherOrder(FragmentActivity main) throws Exception {
        Activity order = fromOrdersTab(main, 0, OrderInfoActivity.class);
        waitForText(order, "482913650271");
        return order;
    }

    /** The user opens my orders from the me tab */
    private Activity myOrders(FragmentActivity main) throws Exception {
        openTab(main, R.id.main_tab_me);
        main.findViewById(R.id.ll_52).performClick();
        return bringUp(asks(CouponOrderListActivity.class));
    }

    @Test
    public void aRefundOfAVoucherCodeIsAskedForReviewedAndPaidBack() throws Exception {
        FragmentActivity main = startHome(10002);
        Activity order = voucherOrder(main);
        assertTrue(texts(order).containsAll(Arrays.asList("B20240004", "Hudson Coffee Bar", "482913650272", "To use")));
        order.findViewById(R.id.tv_refund).performClick();
        Activity refund = bringUp(asks(OrderRefundActivity.class));
        // no reason chosen yet
        refund.findViewById(R.id.btn_submit).performClick();
        assertEquals("Choose a reason for the refund", toast());
        refund.findViewById(R.id.rl_because_01).performClick();
        click(refund, "482913650272"); // only the first code
        assertTrue(texts(refund).contains("$10.0"));
        refund.findViewById(R.id.btn_submit).performClick();
        Activity review = bringUp(asks(OrderRefundResultActivity.class));
        waitForText(review, "Under review");
        assertTrue(texts(review).contains("482913650271") && !texts(review).contains("482913650272"));

        // the platform approves: the code is refunded to the wallet it was paid from
        ShopCommands.approveRefunds(server.state(), 10002, "B20240004");
        assertEquals(new BigDecimal("130.00"), server.state().user(10002).balance);
        Activity again = voucherOrder(main);
        assertTrue(texts(again).contains("Refunded"));
        again.findViewById(R.id.tv_refund).performClick();
        waitForText(bringUp(asks(OrderRefundResultActivity.class)), "Refund sent");
    }

    @Test
    public void aRefundWaitingForReviewIsTakenBackAndMyOrdersListItByTab() throws Exception {
        FragmentActivity main = startHome(10002);
        Activity order = voucherOrder(main);
        order.findViewById(R.id.tv_refund).performClick();
        Activity refund = bringUp(asks(OrderRefundActivity.class));
        ((EditText) refund.findViewById(R.id.edt_other)).setText("No time this week");
        refund.findViewById(R.id.btn_submit).performClick();
        waitForText(bringUp(asks(OrderRefundResultActivity.class)), "Under review");

        // my orders list it among the refunds
        Activity mine = myOrders(main);
        mine.findViewById(R.id.rl_refund).performClick();
        RecyclerView refunds = ((ViewPager) mine.findViewById(R.id.main_viewpager)).getChildAt(1).findViewById(R.id.lv);
        waitFor(() -> refunds.getAdapter().getItemCount() == 1, 10000);

        // back on the order, the user takes the refund back: both codes can be used again
        Activity again = voucherOrder(main);
        assertTrue(texts(again).contains("Under review"));
        again.findViewById(R.id.tv_refund).performClick();
        answer("OK");
        waitFor(() -> !texts(again).contains("Under review"), 10000);
        assertEquals(2, texts(again).stream().filter("To use"::equals).count());
    }

    @Test
    public void aQuickPayToUseIsRefundedFromItsDetail() throws Exception {
        Activity order = fromOrdersTab(startHome(10001), 0, ShanhuiOrderInfoActivity.class);
        waitForText(order, "736104295518");
        click(order, "Refund");
        Activity refund = next(order);
        // its one code unticked, there is nothing to refund
        click(refund, "736104295518");
        tap(refund, R.id.btn_submit);
        assertEquals("Choose what to refund", toast());
        click(refund, "736104295518");
        tap(refund, R.id.rl_because_02);
        tap(refund, R.id.btn_submit);
        waitForText(bringUp(asks(OrderRefundResultActivity.class)), "Under review");
        // back on the order, the refund under review can be taken back
        back(refund, order);
        TextView button = order.findViewById(R.id.tv_refund);
        waitFor(() -> "Cancel".equals(button.getText().toString()), 10000);
    }

    @Test
    public void aQuickPayWhoseDetailCannotLoadShowsTheOrderListed() throws Exception {
        FragmentActivity main = startHome(10001);
        openTab(main, R.id.main_tab_order);
        waitForText(main, "Coffee for two");
        // the network fails as the user opens the order
        DomainCache.setActiveDomain(unreachable());
        ((PullToRefreshListView) main.findViewById(R.id.listViewBody)).getRefreshableView().performItemClick(null, 0, 0);
        waitForText(bringUp(asks(ShanhuiOrderInfoActivity.class)), "S20240003");
    }

    @Test
    public void aVoucherOrderWhoseCodesAreAllUsedOffersItsShare() throws Exception {
        // the third newest: a bouquet whose one code is used
        Activity order = fromOrdersTab(startHome(10002), 2, OrderInfoActivity.class);
        waitForText(order, "590318274406");
        waitFor(() -> order.findViewById(R.id.order_detail_share_btn).isShown(), 10000);
        assertTrue(texts(order).containsAll(Arrays.asList("Used", "Midtown Flowers")));
        tap(order, R.id.order_detail_share_btn);
        assertEquals("B20240008", asks(SharePayResultDialogActivity.class).getStringExtra("orderId"));
    }

    @Test
    public void aUsedQuickPayIsSharedForAReward() throws Exception {
        // my orders list all of Bob's orders, the oldest a quick pay
        Activity mine = myOrders(startHome(10002));
        RecyclerView all = ((ViewPager) mine.findViewById(R.id.main_viewpager)).getChildAt(0).findViewById(R.id.lv);
        waitFor(() -> all.getAdapter().getItemCount() >= 5, 10000);
        int oldest = all.getAdapter().getItemCount() - 1;
        all.scrollToPosition(oldest);
        shadowOf(Looper.getMainLooper()).idle();
        all.findViewHolderForAdapterPosition(oldest).itemView.performClick();
        Activity order = bringUp(asks(ShanhuiOrderInfoActivity.class));
        // a used quick pay at the coffee bar offers the shop's share event
        waitForText(order, "S20240007");
        waitFor(() -> order.findViewById(R.id.order_detail_share_btn).isShown(), 10000);
        assertTrue(texts(order).containsAll(Arrays.asList("Used", "Hudson Coffee Bar", "$15.00")));
        tap(order, R.id.order_detail_share_btn);
        Activity share = bringUp(asks(SharePayResultDialogActivity.class));
        assertTrue(texts(share).containsAll(Arrays.asList("Share and earn/Hudson Coffee Bar", "1.00", "$")));
        // the Facebook stand-in shares nothing (no Facebook app here): no reward is asked for
        tap(share, R.id.share_shop_facebook_button);
        assertTrue(!share.isFinishing() && toast() == null);
    }
}
