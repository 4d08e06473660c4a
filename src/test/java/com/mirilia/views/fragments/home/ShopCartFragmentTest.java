/*
 * Tests the cart tab against the server's cart for user 10001. Selecting all counts and totals the
 * lines, and checkout starts the cashier with them. The plus button and a long-press delete change
 * both the screen and the server's cart. A real held touch asks to delete and starts no screen. A
 * count above stock falls back to the stock. Checkout with nothing selected is refused with a
 * toast. row finds a product's row by scrolling the list, and line reads the server's copy of a
 * line.
 */
package com.mirilia.views.fragments.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.standin.HomeCommands;
import com.mirilia.views.activity.mall.CashierActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;

public class ShopCartFragmentTest extends TabTestBase {

    @Test
    public void selectingTheCartTotalsItAndGoesToCheckout() throws Exception {
        // cartTab waits until "Phone Charger" shows, so all rows are loaded.
        FragmentActivity main = cartTab();
        assertTrue(texts(main).containsAll(java.util.Arrays.asList("Gadget Corner", "Wireless Earbuds")));
        click(main, "Select all");
        // The count is of lines, not units: the sum below has four units over three lines.
        assertEquals("3 selected", text(main, R.id.tv_activity_mall_shop_cart_select_amount));
        // 1 x 39.00 + 2 x 12.50 + 1 x 9.90
        assertEquals("$73.9", text(main, R.id.tv_activity_mall_shop_cart_settlement_amount));

        click(main, "Check out");
        Intent checkout = started();
        assertEquals(CashierActivity.class.getName(), checkout.getComponent().getClassName());
        // The cashier gets "cart" as buyType and the three selected lines under "list".
        assertEquals("cart", checkout.getStringExtra("buyType"));
        assertEquals(3, ((List<?>) checkout.getSerializableExtra("list")).size());
    }

    @Test
    public void changingACountAndDeletingALineChangeTheCart() throws Exception {
        FragmentActivity main = cartTab();
        click(main, "Select all");
        row(main, "Wireless Earbuds").findViewById(R.id.btn_ic_mall_add).performClick();
        // One more earbud adds 39.00: 73.9 + 39.00 = 112.9, shown once the change is applied.
        waitFor(() -> "$112.9".equals(text(main, R.id.tv_activity_mall_shop_cart_settlement_amount)), 10000);
        // Checks the server's line for goods "101" too, so the change was sent and not only shown.
        waitFor(() -> line("101").num == 2, 10000);

        // performLongClick calls the listener at once. Item 0 of the dialog is the delete choice.
        row(main, "Cotton T-Shirt").performLongClick();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(choice).clickOnItem(0);
        waitFor(() -> HomeCommands.shopping(server.state()).cart(10001).size() == 2, 10000);
        // The server keeps 2 lines while the adapter settles at 3 items, so adapter items and cart
        // lines are not one to one.
        waitFor(() -> ((RecyclerView) main.findViewById(R.id.rc_activity_mall_shop_cart)).getAdapter().getItemCount() == 3, 10000);
        assertFalse(texts(main).contains("Everyday Wear"));
    }

    @Test
    public void aLongPressOnALineAsksToDeleteItAndOpensNothing() throws Exception {
        FragmentActivity main = cartTab();
        View line = row(main, "Cotton T-Shirt");
        // a finger held on the line past the long-press time, then lifted
        long down = SystemClock.uptimeMillis();
        // A real down event, so the view's own long-press timer runs, unlike performLongClick.
        line.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, line.getWidth() / 2, line.getHeight() / 2, 0));
        // Advances the main looper 200 past the long-press timeout, so the long press fires before
        // the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        line.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, line.getWidth() / 2, line.getHeight() / 2, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // No screen was started, so the lift after the long press did not also count as a tap.
        assertEquals(null, shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void aCountAboveTheStockFallsBackToTheStock() throws Exception {
        FragmentActivity main = cartTab();
        // two chargers are in the cart and three in stock
        row(main, "Phone Charger").findViewById(R.id.btn_ic_mall_add).performClick();
        waitFor(() -> line("102").num == 3, 10000);
        // A fourth charger is asked for, above the stock of three.
        row(main, "Phone Charger").findViewById(R.id.btn_ic_mall_add).performClick();
        // The row's count goes back to 3 on screen.
        waitFor(() -> "3".equals(((TextView) row(main, "Phone Charger").findViewById(R.id.tv_ic_mall_num_value)).getText().toString()), 10000);
        // The server's count also stays at the stock.
        assertEquals(3, line("102").num);
    }

    @Test
    public void checkingOutWithNothingSelectedAsksToChooseFirst() throws Exception {
        FragmentActivity main = cartTab();
        // Nothing is selected, because Select all was never tapped.
        click(main, "Check out");
        assertEquals("Choose what to buy first.", toast());
        assertEquals(null, shadowOf(app).peekNextStartedActivity());
    }

    private FragmentActivity cartTab() throws Exception {
        FragmentActivity main = startHome();
        openTab(main, R.id.main_tab_cart);
        waitForText(main, "Phone Charger");
        return main;
    }

    /** The cart's row showing the product, scrolled into sight */
    private static View row(Activity main, String name) {
        RecyclerView rows = main.findViewById(R.id.rc_activity_mall_shop_cart);
        for (int position = 0; position < rows.getAdapter().getItemCount(); position++) {
            // Each position is scrolled into sight and the looper idled so RecyclerView binds its
            // view. Only children on screen exist to search.
            rows.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < rows.getChildCount(); i++) {
                TextView goods = rows.getChildAt(i).findViewById(R.id.tv_adapter_mall_shopping_cart_product_name);
                if (goods != null && name.contentEquals(goods.getText())) {
                    return rows.getChildAt(i);
                }
            }
        }
        // Fails with the product's name when no bound row shows it.
        throw new AssertionError("no row of " + name);
    }

    /** The server's cart line of the product */
    private static HomeCommands.Shopping.CartLine line(String goodsId) {
        // Scans the server's cart of user 10001 by goods id and returns null when no line has it.
        for (HomeCommands.Shopping.CartLine line : HomeCommands.shopping(server.state()).cart(10001)) {
            if (line.goodsId.equals(goodsId)) {
                return line;
            }
        }
        return null;
    }
}
