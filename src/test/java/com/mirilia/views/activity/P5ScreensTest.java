package com.mirilia.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.mirilia.activity.R;
import com.mirilia.views.activity.mall.BusinessListActivity;
import com.mirilia.views.activity.mall.ProductDetailActivity;
import com.mirilia.views.activity.mall.ProductSearchActivity;
import com.mirilia.views.activity.mall.ShopCartActivity;

import org.junit.Test;

/** P5: the mall screens start the way the app starts them and show */
public class P5ScreensTest extends ScreensTestBase {

    @Test
    public void mallScreensStart() throws Exception {
        Activity main = startApp();
        ProductDetailActivity.start5(main, "101", "us");
        Activity product = shows(main);
        assertEquals(ProductDetailActivity.class, product.getClass());
        // the product's cart button opens the cart
        Activity cart = open(product, R.id.layout_ic_public_toolbar_right);
        assertEquals(ShopCartActivity.class, cart.getClass());

        BusinessListActivity.start(main, "501", "us", "Gadget Corner");
        assertTrue(texts(shows(main)).contains("GADGET CORNER"));
        ProductSearchActivity.start(main);
        assertEquals(ProductSearchActivity.class, shows(main).getClass());
    }
}
