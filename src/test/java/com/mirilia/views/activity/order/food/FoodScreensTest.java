package com.mirilia.views.activity.order.food;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.mirilia.activity.R;
import com.mirilia.model.food.FoodShopShowBean;
import com.mirilia.views.fragments.home.TabTestBase;

import org.junit.Test;

import java.util.ArrayList;

/** P8: the food-ordering screens start as the Food tab and the order list start them */
public class FoodScreensTest extends TabTestBase {

    @Test
    public void restaurantMenuAddressAndOrderScreensStart() throws Exception {
        // the splash locates the phone (New York), whose restaurants the Food tab lists
        Activity main = startHome();
        click(main, "Food");
        waitFor(() -> texts(main).contains("Tsukiji Counter"), 10000);
        click(main, "Tsukiji Counter");
        assertTrue(texts(shows(main)).contains("10:00-22:00"));
        main.findViewById(R.id.location_layout).performClick();
        shows(main);
        ArrayList<FoodShopShowBean> items = new ArrayList<>();
        items.add(new Gson().fromJson("{good_id:'11',name:'Salmon roll',basePrice:9.5,count:2,foodPriceBean:[]}", FoodShopShowBean.class));
        main.startActivity(new Intent(main, ConfirmOrderActivity.class).putExtra("list", items).putExtra("sumprice", 19.0)
                .putExtra("tax", 0.08).putExtra("table", "00").putExtra("type", true).putExtra("name", "Tsukiji Counter").putExtra("from", 1));
        assertTrue(texts(shows(main)).contains("Tsukiji Counter"));
        main.startActivity(new Intent(main, FoodOrderDetailActivity.class).putExtra("id", "F1001"));
        shows(main);
    }
}
