/*
 * Buys a shop's deal from the home as user 10002, whose balance starts at 120.00 as the wrong-PIN
 * test shows. dealOrder opens the shop, presses the visible buy button and returns the order
 * screen at one voucher for $10.0. Each test then changes the quantity or the balance option and
 * pays through a PIN screen, checking the balance and orders the server holds.
 */
package com.mirilia.views.activity.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.mirilia.activity.R;
import com.mirilia.standin.HomeCommands;

import org.junit.Test;

import java.math.BigDecimal;
import java.util.List;

/** Buying a deal of a shop: vouchers paid from the balance behind the payment PIN, and their codes */
public class DealPurchaseTest extends PayTestBase {

    @Test
    public void twoVouchersArePaidFromTheBalance() throws Exception {
        Activity order = dealOrder();
        // The plus raises the quantity to two vouchers, so the total becomes $20.0.
        click(order, "+");
        // the user taps the balance row: it pays all
        tap(order, R.id.balance_buy_lyt);
        // The balance covers the full $20.0, so the cash due drops to $0.0 and a -$20.0 discount
        // line appears.
        waitForText(order, "$0.0 Pay");
        assertTrue(texts(order).contains("-$20.0"));
        Activity pay = follow(order, "$0.0 Pay");
        typePin(pay, R.id.gpv_password, "135790");
        resultTo(order, pay);
        Activity result = next(order);
        // Two vouchers at 10.00 leave 120.00 - 20.00 = 100.00.
        assertEquals(new BigDecimal("100.00"), server.state().user(10002).balance);
        JsonObject bought = last(HomeCommands.shopping(server.state()).orders(10002));
        assertEquals(2, bought.getAsJsonArray("coupons").size());
        String code = bought.getAsJsonArray("coupons").get(0).getAsJsonObject().get("coupon_code").getAsString();
        // The result screen groups each code in fours: the regex puts a space after every four
        // digits that another digit follows, so 12345678 shows as 1234 5678.
        waitFor(() -> texts(result).contains(code.replaceAll("(\\d{4})(?=\\d)", "$1 ")), 10000);
    }

    @Test
    public void theBalanceBoxItselfTakesTheBalance() throws Exception {
        Activity order = dealOrder();
        // the user taps the box, not its row
        tap(order, R.id.balance_buy_balance_chk);
        waitForText(order, "$0.0 Pay");
    }

    @Test
    public void aWrongPinPaysNothing() throws Exception {
        Activity order = dealOrder();
        Activity pay = follow(order, "$10.0 Pay");
        typePin(pay, R.id.gpv_password, "000000");
        resultTo(order, pay);
        waitFor(() -> dialogTexts().contains("Wrong payment password. 4 tries left."), 10000);
        // The refused PIN leaves the starting 120.00 unchanged.
        assertEquals(new BigDecimal("120.00"), server.state().user(10002).balance);
    }

    /** Bob opens the coffee bar of the home and buys its deal */
    private Activity dealOrder() throws Exception {
        Activity shop = follow(startHome(10002), "Hudson Coffee Bar");
        waitForText(shop, "Coffee for two");
        buyButton(shop.getWindow().getDecorView()).performClick();
        Activity order = next(shop);
        waitForText(order, "$10.0");
        return order;
    }

    private static JsonObject last(List<JsonObject> orders) {
        // At least one order must exist; an empty list throws IndexOutOfBoundsException.
        return orders.get(orders.size() - 1);
    }

    /** The deal row's buy button */
    private static View buyButton(View view) {
        // Only a shown buy_btn counts, so hidden copies are skipped; the method returns null when
        // no visible one exists.
        if (view.getId() == R.id.buy_btn && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = buyButton(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
