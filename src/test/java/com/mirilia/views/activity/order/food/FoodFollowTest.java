package com.mirilia.views.activity.order.food;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.mirilia.activity.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * Following a food order: Bob's orders (seeded: an unpaid one at table A2 of Tsukiji Counter, a
 * paid one of the restaurants tab at Slice of Brooklyn), an order's status, tip and payment
 */
public class FoodFollowTest extends FoodTestBase {

    /** Bob opens his food orders from a restaurant's menu */
    private Activity orders() throws Exception {
        Activity menu = menuOf(10002, "Tsukiji Counter");
        tap(menu, R.id.profile_iv);
        Activity orders = shows(menu);
        waitFor(() -> texts(orders).containsAll(Arrays.asList("Slice of Brooklyn", "Tsukiji Counter")), 10000);
        return orders;
    }

    @Test
    public void theOrderAtATableIsPaidWithATipAfterTheMeal() throws Exception {
        Activity orders = orders();
        assertTrue(texts(orders).containsAll(Arrays.asList("Table number: A2", "Unpaid", "$25.59")));
        click(orders, "Tsukiji Counter");
        Activity detail = shows(orders);
        // two tuna rolls and an iced green tea: $23.50, tax $2.09, a tip of 15% first
        assertTrue(texts(detail).containsAll(Arrays.asList("A2", "Unpaid", "Tuna roll (×2)", "Iced", "$23.5", "$2.09",
                "Notes: No wasabi", "$3.53", "$29.12")));
        click(detail, "20%");
        assertTrue(texts(detail).containsAll(Arrays.asList("$4.7", "$30.29")));
        tap(detail, R.id.place_order_button);
        answer("No thanks, pay now");
        Activity paid = next(pin(detail, "135790"));
        waitFor(() -> texts(paid).contains("Tuna roll (×2)"), 5000);
        assertTrue(texts(paid).containsAll(Arrays.asList("Your order is paid.", "Order number: F1001")));
        paid.findViewById(R.id.back_iv).performClick();
        back(paid, orders);
        // the list hears of the payment: paid, $30.29 with the tip
        waitFor(() -> texts(orders).contains("$30.29") && !texts(orders).contains("Unpaid"), 10000);
    }

    @Test
    public void anOrderOfTheRestaurantsTabShowsItsProgressAndIsTippedFromTheList() throws Exception {
        Activity orders = orders();
        click(orders, "Slice of Brooklyn");
        Activity detail = shows(orders);
        // placed five minutes ago, ready 25 minutes after: still cooking; paid, so nothing to pay
        assertTrue(texts(detail).containsAll(Arrays.asList("Paid", "Margherita slice (×2)", "Thick", "$10.5", "$0.93", "$11.43")));
        assertTrue(texts(detail).stream().anyMatch(t -> t.startsWith("Ready at ")));
        assertFalse(texts(detail).contains("Pay"));
        detail.findViewById(R.id.back_iv).performClick();
        back(detail, orders);

        click(orders, "Tip");
        View tips = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(texts(tips).containsAll(Arrays.asList("0%", "$0.0", "15%", "$1.58", "20%", "$2.1", "30%", "$3.15")));
        click(tips, "30%");
        click(tips, "Appreciate");
        pin(orders, "135790");
        // the row's tip is given (its button off); the order's total has the tip
        waitFor(() -> !orders.findViewById(R.id.tips_tv).isEnabled(), 10000);
        click(orders, "Slice of Brooklyn");
        Activity tipped = shows(orders);
        waitFor(() -> texts(tipped).contains("$14.58"), 10000);
    }
}
