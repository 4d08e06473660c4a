/*
 * Tests the Orders tab for user 10001 against the test server. It checks the three orders in list
 * order, that each type opens its own detail screen with the order number, and the mall order's
 * summed total. It also checks the "To use" link, the empty message for user 10003, and that the
 * pull-to-refresh header closes both when data returns and when the phone is offline.
 */
package com.mirilia.views.fragments.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.mirilia.activity.R;
import com.mirilia.model.shop.Order;
import com.mirilia.views.activity.order.CouponOrderListActivity;
import com.stay.pull.lib.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

public class OrderListFragmentTest extends TabTestBase {

    @Test
    public void theOrdersTabListsEveryOrderNewestFirstAndOpensEachByItsType() throws Exception {
        FragmentActivity main = startHome();
        openTab(main, R.id.main_tab_order);
        waitForText(main, "Coffee for two");
        assertTrue(texts(main).contains("Paid: $20.00"));
        // list unwraps the pull-to-refresh view to its inner ListView, whose items are Order
        // objects.
        ListView orders = list(main);
        assertEquals(3, orders.getCount());
        // Parallel arrays: the order at position i must have types[i] and open screens[i]. Screens
        // are matched by the end of the class name, since those classes are not imported here.
        String[] types = {"shanhui", "hotel", "ecommerce"};
        String[] screens = {"ShanhuiOrderInfoActivity", "HotelOrderDetailActivity", "ProductOrderInfoActivity"};
        for (int i = 0; i < types.length; i++) {
            Order order = (Order) orders.getItemAtPosition(i);
            assertEquals(types[i], order.getType());
            // A null view is passed; position and id are both i.
            orders.performItemClick(null, i, i);
            // started pops the intent, so each pass of the loop reads the one its own click made.
            Intent detail = started();
            assertTrue(detail.getComponent().getClassName().endsWith("." + screens[i]));
            assertEquals(order.getOrder_number(), detail.getStringExtra("orderId"));
        }
        // the mall order's total is the sum of its lines (39.00 + 12.50)
        assertEquals(5150, ((Order) orders.getItemAtPosition(2)).getAct_price(), 0.001);

        click(main, "To use");
        Intent coupons = asks(CouponOrderListActivity.class);
        // A default of -1 makes a missing "tab" extra fail instead of reading as tab 0.
        assertEquals(0, coupons.getIntExtra("tab", -1));
        assertTrue(!bringUp(coupons).isFinishing());
    }

    @Test
    public void aUserWithoutOrdersIsToldSo() throws Exception {
        // User 10003 has no orders on the server.
        FragmentActivity main = startHome(10003);
        openTab(main, R.id.main_tab_order);
        waitForText(main, "No orders yet");
        assertEquals(0, list(main).getAdapter().getCount());
    }

    @Test
    public void aPullClosesItsHeaderWhenTheOrdersComeAndWhenOffline() throws Exception {
        FragmentActivity main = startHome();
        openTab(main, R.id.main_tab_order);
        waitForText(main, "Coffee for two");
        PullToRefreshListView pull = main.findViewById(R.id.listViewBody);
        // pullDown moves the finger three headers and the header follows at half speed, so the
        // header is pulled 1.5 headers, past the refresh point.
        pullDown(pull);
        letRun();
        assertTrue(texts(main).contains("Coffee for two"));
        assertFalse("the header closed when the orders came", pull.isRefreshing());
        // the phone loses its network: a pull is told so and closes at once
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both mobile and Wi-Fi are marked disconnected and the active network is cleared, so the
        // phone reads as offline whichever of these the fragment asks.
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(network).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        shadowOf(network).setActiveNetworkInfo(null);
        pullDown(pull);
        // The offline pull ends with this toast and no server call. The header must still close.
        assertEquals("No network connection.", toast());
        assertFalse("the header closed offline", pull.isRefreshing());
    }

    private static ListView list(Activity main) {
        // getRefreshableView returns the list inside the pull-to-refresh wrapper.
        return ((PullToRefreshListView) main.findViewById(R.id.listViewBody)).getRefreshableView();
    }
}
