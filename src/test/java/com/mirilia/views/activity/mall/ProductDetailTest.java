/*
 * Opens the cotton T-shirt from the summer banner's grid and checks its detail screen: an option
 * and count go into the cart or straight to checkout, and its store lists its products. Both
 * buying flows open the options screen, pick a label, confirm, and hand the result back with
 * resultTo. The cart is then read from the server's cart for user 10001, and checkout from the
 * intent sent to CashierActivity.
 */
package com.mirilia.views.activity.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.mirilia.activity.R;
import com.mirilia.model.mall.ShopCartBean;
import com.mirilia.standin.HomeCommands;

import org.junit.Test;

import java.util.List;

/** A product's detail: its options and count, into the cart, bought at once, its store */
public class ProductDetailTest extends MallTestBase {

    @Test
    public void anOptionAndCountGoIntoTheCartOrStraightToCheckout() throws Exception {
        Activity detail = tShirt();
        waitForText(detail, "Cotton T-Shirt", "Soft cotton, regular fit");

        tap(detail, R.id.ordinary_add_shop_submit);
        Activity select = shows(detail);
        pick(select, "L");
        // The count starts at 1, so one tap of add makes it 2.
        tap(select, R.id.btn_ic_mall_add);
        tap(select, R.id.layout_popup_mall_product_detail_add_to_shopping_cart);
        resultTo(detail, select);
        waitFor(() -> cart().size() == 4, 10000);
        // The three lines already in the cart come first, so the new line is at index 3.
        HomeCommands.Shopping.CartLine line = cart().get(3);
        assertEquals("201", line.goodsId);
        assertEquals(2, line.num);
        // The chosen size is kept as a JSON pair in the line's item.
        assertTrue(line.item.contains("\"Size\":\"L\""));

        tap(detail, R.id.ordinary_buy_now_submit);
        select = shows(detail);
        pick(select, "M");
        // Buy now confirms with the same button as add to cart; the buy type alone sends it to
        // checkout.
        tap(select, R.id.layout_popup_mall_product_detail_add_to_shopping_cart);
        resultTo(detail, select);
        Intent checkout = asks(CashierActivity.class);
        assertEquals("buynow", checkout.getStringExtra("buyType"));
        // The checkout takes a Serializable list of ShopCartBean, holding only the one product
        // bought.
        ShopCartBean bought = (ShopCartBean) ((List<?>) checkout.getSerializableExtra("list")).get(0);
        assertEquals("201", bought.getGoods_id());
        assertEquals(1, bought.getGoods_num());
        // The selection is sent as "name:value" text, not JSON as in the cart.
        assertEquals("Size:M", bought.getSelection());
        assertEquals(9.9f, bought.getAct_price(), 0.001);
    }

    @Test
    public void theStoreListsItsProducts() throws Exception {
        Activity detail = tShirt();
        tap(detail, R.id.layout_activity_mall_product_detail_store);
        Activity store = shows(detail);
        waitForText(store, "EVERYDAY WEAR", "Cotton T-Shirt");
    }

    /** Taps the option's label (its row: the label's text takes taps only once one is chosen) */
    private void pick(Activity select, String option) {
        // The first row of the label list holds a nested list, and its children are the option
        // labels.
        RecyclerView labels = ((ViewGroup) select.findViewById(R.id.recyclerview_popup_mall_product_detail_lable))
                .getChildAt(0).findViewById(R.id.recyclerView_adapter_popup_mall_product_detail_select);
        for (int i = 0; i < labels.getChildCount(); i++) {
            // Labels are padded with three spaces on each side, so matching is done on the padded
            // text.
            if (texts(labels.getChildAt(i)).contains("   " + option + "   ")) {
                labels.getChildAt(i).performClick();
                waitFor(() -> true, 0);
            }
        }
    }

    /** The T-shirt, opened from the summer banner's grid */
    private Activity tShirt() throws Exception {
        Activity grid = summerBanner(startHome());
        waitForText(grid, "Cotton T-Shirt");
        click(grid, "Cotton T-Shirt");
        return shows(grid);
    }
}
