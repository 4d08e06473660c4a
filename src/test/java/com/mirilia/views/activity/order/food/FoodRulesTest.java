/*
 * Checks food rules through the screens: the cart merges lines of the same dish and choice, a
 * wrong PIN places no order, a table code naming another restaurant's table is refused, and two
 * layout-only screens open. The menu tests reach their menu through menuOf or atTable and fill the
 * cart with addDish, then read the cart dialog, the confirm screen, a toast or the server's
 * orders.
 */
package com.mirilia.views.activity.order.food;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mirilia.activity.R;
import com.mirilia.standin.HomeCommands;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The rules the food jobs rest on: the cart, a wrong PIN, a table's code of another restaurant; the layout-only screens */
public class FoodRulesTest extends FoodTestBase {

    /**
     * A salmon roll on the default rice is $9.50, so 1 + 2 make one line of 3 at $28.50; brown
     * rice starts its own line of $10.50, and the eel nigiri is $7.50, giving 5 items and $46.50.
     */
    @Test
    public void theCartKeepsOneLineADishAndChoiceAndCountsFromOneUp() throws Exception {
        Activity menu = menuOf(10002, "Tsukiji Counter");
        addDish(menu, "Salmon roll", 1);
        addDish(menu, "Salmon roll", 2);
        addDish(menu, "Salmon roll", 1, "Brown");
        addDish(menu, "Eel nigiri", 1);
        // the same dish and choice is one line of 3; another choice another line
        assertTrue(texts(menu).containsAll(Arrays.asList("5", "$46.5")));
        tap(menu, R.id.shop_left_layout);
        View cart = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Comparing the whole list also pins the order: the header, then the lines in the order
        // they were first added, then Check out.
        assertEquals(Arrays.asList("Cart", "5", "$46.5", "Close", "Salmon roll", "White", "$28.5", "3", "Salmon roll", "Brown", "$10.5", "1",
                "Eel nigiri", "$7.5", "1", "Check out"), texts(cart));
        // one less of a single one takes its line away; one more adds one
        RecyclerView lines = cart.findViewById(R.id.shop_dialog_list);
        // Child 1 is the brown rice line with a count of one, so minus removes it; the eel line
        // then moves up to child 1 and plus takes it to 2: $46.50 - $10.50 + $7.50 = $43.50, still
        // 5 items.
        lines.getChildAt(1).findViewById(R.id.reduce_iv).performClick();
        lines.getChildAt(1).findViewById(R.id.add_iv).performClick();
        waitFor(() -> texts(cart).contains("$43.5"), 5000);
        assertEquals(Arrays.asList("Cart", "5", "$43.5", "Close", "Salmon roll", "White", "$28.5", "3", "Eel nigiri", "$15.0", "2", "Check out"), texts(cart));
        click(cart, "Check out");
        Activity confirm = shows(menu);
        // Tax at 8.875% of $43.50 is $3.86, for $47.36.
        assertTrue(texts(confirm).containsAll(Arrays.asList("Salmon roll (×3)", "Eel nigiri (×2)", "$43.5", "$3.86", "$47.36")));
    }

    @Test
    public void aWrongPinPlacesNoOrderUntilTheRightOneIsTyped() throws Exception {
        Activity menu = menuOf(10002, "Tsukiji Counter");
        addDish(menu, "Eel nigiri", 1);
        click(menu, "Check out");
        Activity confirm = shows(menu);
        tap(confirm, R.id.place_order_button);
        pin(confirm, "000000");
        waitFor(() -> dialogTexts().contains("Wrong payment password. 4 tries left."), 10000);
        // F1003 is the number the next new order gets, so its absence shows that the wrong PIN
        // placed nothing.
        assertTrue(HomeCommands.shopping(server.state()).orders(10002).stream().noneMatch(o -> o.get("order_id").getAsString().equals("F1003")));
        answer("Try again");
        Activity done = next(pin(confirm, "135790"));
        assertTrue(texts(done).containsAll(Arrays.asList("Your order is paid.", "Order number: F1003")));
        waitForSold(menu, "Eel nigiri", 1);
    }

    @Test
    public void theCodeOfAnotherRestaurantsTableOrdersNothing() throws Exception {
        // Union Burger's menu, but a table of Tsukiji Counter
        Activity menu = atTable(10001, "mirilia://order?merchantid=5003&restaurantid=9003&resttableid=900201&tableno=A1");
        addDish(menu, "Fries", 1);
        tap(menu, R.id.check_out_tv);
        Activity confirm = shows(menu);
        // The mismatched table shows only when the order is placed; the menu and the cart work as
        // usual.
        tap(confirm, R.id.place_order_button);
        waitFor(() -> "Please scan the code on your table again.".equals(toast()), 10000);
        assertFalse(confirm.isFinishing());
    }

    @Test
    public void theLayoutOnlyScreensOpen() throws Exception {
        // bringUp starts each screen by its class once the account is stored; not finishing means
        // the screen stayed open.
        storeAccount(10001);
        assertFalse(bringUp(new Intent(app, OrderFoodSelectDetailActivity.class)).isFinishing());
        assertFalse(bringUp(new Intent(app, TwoCircleActivity.class)).isFinishing());
    }
}
