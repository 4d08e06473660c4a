/*
 * Opens the cart from the earbuds' product screen, reached from the home's flash sale, and checks
 * counts, selection totals, deleting, checkout, and a delete made while a reload is pending.
 * Changes are checked both in the screen's settlement amount and in the server's cart for user
 * 10001. The reload test polls the activity's messageHandler for queued message codes without
 * running the main looper, so the answers stay queued until a later wait handles them.
 */
package com.mirilia.views.activity.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.mirilia.activity.R;
import com.mirilia.views.fragments.home.HomeFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** The cart a product's screen opens: counts, selection, deleting, checking out */
public class ShopCartActivityTest extends MallTestBase {

    @Test
    public void countsSelectionAndDeletingChangeTheCartThatGoesToCheckout() throws Exception {
        Activity cart = cartOfAProduct();
        // The total checkbox selects every line, so the amount covers all three.
        tap(cart, R.id.cb_activity_mall_shop_cart_total);
        // 1 x 39.00 + 2 x 12.50 + 1 x 9.90
        waitFor(() -> text(cart, R.id.tv_activity_mall_shop_cart_settlement_amount).contains("73.9"), 10000);

        // The earbuds go from 1 to 2, which adds one more 39.00: 73.9 + 39.00 = 112.9.
        row(cart, "Wireless Earbuds").findViewById(R.id.btn_ic_mall_add).performClick();
        waitFor(() -> cart().get(0).num == 2, 10000);
        waitFor(() -> text(cart, R.id.tv_activity_mall_shop_cart_settlement_amount).contains("112.9"), 10000);

        row(cart, "Cotton T-Shirt").performLongClick();
        // A long click brings up an alert list, and its first item deletes the row.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(() -> cart().size() == 2, 10000);
        // what stays selected: 2 x 39.00 + 2 x 12.50
        waitFor(() -> text(cart, R.id.tv_activity_mall_shop_cart_settlement_amount).contains("103.0"), 10000);
        assertFalse(texts(cart).contains("Cotton T-Shirt"));

        tap(cart, R.id.tv_activity_mall_shop_cart_btn_submit);
        Intent checkout = asks(CashierActivity.class);
        assertEquals("cart", checkout.getStringExtra("buyType"));
        // Only the two lines left, both selected, go to checkout with the "cart" buy type.
        assertEquals(2, ((List<?>) checkout.getSerializableExtra("list")).size());
    }

    @Test
    public void checkingOutWithNothingSelectedAsksToChooseFirst() throws Exception {
        Activity cart = cartOfAProduct();
        tap(cart, R.id.tv_activity_mall_shop_cart_btn_submit);
        assertEquals(app.getString(R.string.str_mall_unselect_goods), toast());
        // With nothing selected, checkout shows the toast and starts no activity.
        assertFalse(shadowOf(cart).peekNextStartedActivity() != null);
    }

    @Test
    public void aRowDeletedWhileTheCartReloadsIsTheRowThatGoes() throws Exception {
        ShopCartActivity cart = (ShopCartActivity) cartOfAProduct();
        // The shirt's row view is kept before the reload, so the long click below acts on the list
        // as it was first shown.
        View shirt = row(cart, "Cotton T-Shirt");
        // the other shop's goods leave the cart elsewhere; back in front, the screen reloads it
        cart().removeIf(line -> !"201".equals(line.goodsId));
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(cart);
        // answered waits for message 1 to be queued without handling it, so the old list is still
        // on screen.
        answered(cart, 1);
        // the shirt is deleted before the reloaded list is shown
        shirt.performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Message 5 is waited for in the same way; both queued answers are handled by the waitFor
        // that follows.
        answered(cart, 5);
        waitFor(() -> cart.findViewById(R.id.layout_mall_ay_shop_cart_none).getVisibility() == View.VISIBLE, 10000);
        // The delete must remove the shirt itself, which leaves the server's cart empty and shows
        // the empty layout.
        assertTrue(cart().isEmpty());
        assertFalse(texts(cart).contains("Cotton T-Shirt"));
    }

    /** Waits, the main thread held, till the answer (message what) is queued for the cart */
    private static void answered(ShopCartActivity cart, int what) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // The loop only sleeps and never runs the looper, so the message stays queued; it gives up
        // after 10 s and checks every 10 ms.
        while (!cart.messageHandler.hasMessages(what)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no answer " + what);
            }
            Thread.sleep(10);
        }
    }

    /** The earbuds' screen (from the home's flash sale) opens the cart */
    private Activity cartOfAProduct() throws Exception {
        FragmentActivity main = startHome();
        ((RecyclerView) tab(main, HomeFragment.class).getView().findViewById(R.id.recyclerview_new_flash_sales))
                .getChildAt(0).findViewById(R.id.mall_pic_iv).performClick();
        Activity detail = shows(main);
        // The toolbar's right button on the product screen opens the cart.
        tap(detail, R.id.layout_ic_public_toolbar_right);
        Activity cart = shows(detail);
        waitForText(cart, "Wireless Earbuds", "Phone Charger");
        return cart;
    }
}
