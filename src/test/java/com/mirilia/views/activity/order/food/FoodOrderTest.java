package com.mirilia.views.activity.order.food;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;
import com.mirilia.activity.R;
import com.mirilia.standin.HomeCommands;
import com.mirilia.webservice.ProducerWebService;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

/** Ordering food: the menu, the cart, confirming with a tip and paying; an order at a table */
public class FoodOrderTest extends FoodTestBase {

    @Test
    public void anOrderOfTheRestaurantsTabIsPaidByCard() throws Exception {
        Activity menu = menuOf(10002, "Tsukiji Counter");
        // a salmon roll on brown rice with avocado ($9.50 + $1.00 + $1.50) and a green tea ($2.50)
        addDish(menu, "Salmon roll", 1, "Brown", "Avocado");
        addDish(menu, "Green tea", 1);
        assertTrue(texts(menu).contains("$14.5"));
        click(menu, "Check out");
        Activity confirm = shows(menu);
        // tax 8.875% of $14.50
        assertTrue(texts(confirm).containsAll(Arrays.asList("Tsukiji Counter", "Brown", "Avocado", "+$1.5", "$14.5", "$1.29", "$15.79")));
        tap(confirm, R.id.place_order_button);
        Activity done = next(pin(confirm, "135790"));
        waitFor(() -> texts(done).contains("Green tea (×1)"), 5000);
        assertTrue(texts(done).containsAll(Arrays.asList("Your order is paid.", "Order number: F1003", "Order items(2)", "Salmon roll (×1)", "$12.0")));
        // by the saved card: the balance stays; the Orders tab lists the order
        assertEquals(new BigDecimal("120.00"), server.state().user(10002).balance);
        List<JsonObject> orders = HomeCommands.shopping(server.state()).orders(10002);
        assertEquals("F1003", orders.get(orders.size() - 1).get("order_id").getAsString());
        // the menu starts afresh and counts the dishes sold
        waitForSold(menu, "Green tea", 2);
    }

    @Test
    public void aLargerOrderIsPaidOnPayLater() throws Exception {
        Activity menu = menuOf(10002, "Tsukiji Counter");
        addDish(menu, "Tuna roll", 3);
        click(menu, "Check out");
        Activity confirm = shows(menu);
        click(confirm, "15%");
        // $31.50, tax $2.80, a tip of $4.72: above $25 pay later is offered
        assertTrue(texts(confirm).containsAll(Arrays.asList("$31.5", "$2.8", "$4.72", "$39.02")));
        tap(confirm, R.id.place_order_button);
        answer("Open pay later");
        waitFor(() -> dialogTexts().contains("Continue"), 10000);
        answer("Continue");
        Activity done = next(pin(confirm, "135790"));
        assertTrue(texts(done).containsAll(Arrays.asList("Your order is paid.", "Order items(3)")));
        // the dishes, the tax and the tip are bought on pay later: $1,880.03 of credit was left
        assertEquals("1841.01", ProducerWebService.checkSsnState(app).optString("Quota"));
        waitForSold(menu, "Tuna roll", 5);
    }

    @Test
    public void aTableOrdersFromItsQrCodeAndAddsARound() throws Exception {
        Activity menu = atTable(10001, "mirilia://order?merchantid=5003&restaurantid=9003&resttableid=900301&tableno=7");
        assertTrue(texts(menu).containsAll(Arrays.asList("Union Burger", "7", "Classic burger", "Fries")));
        addDish(menu, "Fries", 2);
        tap(menu, R.id.check_out_tv);
        Activity confirm = shows(menu);
        assertTrue(texts(confirm).containsAll(Arrays.asList("7", "Fries (×2)", "$8.0", "$0.71", "$8.71")));
        // at a table the order is placed now and paid after the meal
        tap(confirm, R.id.place_order_button);
        Activity done = next(confirm);
        waitFor(() -> texts(done).contains("Fries (×2)"), 5000);
        assertTrue(texts(done).containsAll(Arrays.asList("Your order has been successfully placed.", "Order number: F1003", "7")));
        // a second round joins the table's open order
        click(done, "Add more");
        Activity more = next(done);
        waitFor(() -> texts(more).contains("Classic burger"), 10000);
        addDish(more, "Classic burger", 1, "Well done");
        tap(more, R.id.check_out_tv);
        Activity second = shows(more);
        tap(second, R.id.place_order_button);
        Activity again = next(second);
        assertTrue(texts(again).containsAll(Arrays.asList("Order number: F1003", "Order items(1)")));
        assertEquals(new BigDecimal("500.00"), server.state().user(10001).balance);
        waitForSold(menu, "Classic burger", 1);
        waitForSold(more, "Classic burger", 1);
    }

    /** Taps the dish's Add and, before its detail has come, the back arrow; the detail comes then */
    private void tapDishAndLeave(Activity menu, String dish) {
        RecyclerView goods = menu.findViewById(R.id.store_food_recyclerview);
        ShadowDialog.reset();
        for (int i = 0; i < goods.getChildCount(); i++) {
            if (texts(goods.getChildAt(i)).contains(dish)) {
                goods.getChildAt(i).findViewById(R.id.add_button).performClick();
            }
        }
        tap(menu, R.id.back_iv);
        assertTrue(menu.isFinishing());
        // the spinner goes when the detail's answer is handled
        waitFor(() -> menu.findViewById(R.id.progress_image).getVisibility() != View.VISIBLE, 10000);
    }

    @Test
    public void aDishTappedJustBeforeLeavingATablesMenuOpensNoDetail() throws Exception {
        Activity menu = atTable(10001, "mirilia://order?merchantid=5003&restaurantid=9003&resttableid=900301&tableno=7");
        tapDishAndLeave(menu, "Fries");
        assertNull(((OrderFoodMainActivity) menu).detailDialog);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aDishTappedJustBeforeLeavingTheMenuOpensNoDetail() throws Exception {
        Activity menu = menuOf(10002, "Tsukiji Counter");
        tapDishAndLeave(menu, "Green tea");
        assertNull(((OrderFoodNewMainActivity) menu).foodDetailDialog);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
