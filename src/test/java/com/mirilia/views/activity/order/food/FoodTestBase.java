package com.mirilia.views.activity.order.food;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mirilia.activity.R;
import com.mirilia.views.activity.login.FeedLoginAnim;
import com.mirilia.views.activity.pay.PayTestBase;

import org.robolectric.shadows.ShadowDialog;

/** What the food tests share: a restaurant's menu, a dish put in the cart */
public abstract class FoodTestBase extends PayTestBase {

    /** The user starts the app and opens the restaurant of the Food tab: its menu */
    protected Activity menuOf(int uid, String restaurant) throws Exception {
        Activity main = startHome(uid);
        openTab(main, R.id.main_tab_restaurant);
        waitForText(main, restaurant);
        click(main, restaurant);
        Activity menu = shows(main);
        waitFor(() -> ((RecyclerView) menu.findViewById(R.id.store_food_recyclerview)).getChildCount() > 0, 10000);
        return menu;
    }

    /** The user opens the app from a table's QR code: the splash, the main screen, the table's menu */
    protected Activity atTable(int uid, String link) throws Exception {
        storeAccount(uid);
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setComponent(new ComponentName(app, FeedLoginAnim.class));
        Activity menu = next(next(bringUp(open)));
        waitFor(() -> ((RecyclerView) menu.findViewById(R.id.store_food_recyclerview)).getChildCount() > 0, 10000);
        return menu;
    }

    /** Taps the dish's Add, picks the choices, taps + (more - 1) times and adds it to the cart */
    protected void addDish(Activity menu, String dish, int more, String... choices) {
        RecyclerView goods = menu.findViewById(R.id.store_food_recyclerview);
        ShadowDialog.reset();
        for (int i = 0; i < goods.getChildCount(); i++) {
            if (texts(goods.getChildAt(i)).contains(dish)) {
                goods.getChildAt(i).findViewById(R.id.add_button).performClick();
            }
        }
        waitFor(() -> ShadowDialog.getLatestDialog() != null, 10000);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        for (String choice : choices) {
            click(dialog, choice);
        }
        for (int i = 1; i < more; i++) {
            dialog.findViewById(R.id.add_iv).performClick();
        }
        click(dialog, "Add to cart");
    }

    /** Waits until the menu (loaded afresh after an order) counts so many of the dish sold */
    protected void waitForSold(Activity menu, String dish, int sold) {
        RecyclerView goods = menu.findViewById(R.id.store_food_recyclerview);
        waitFor(() -> {
            for (int i = 0; i < goods.getChildCount(); i++) {
                if (texts(goods.getChildAt(i)).containsAll(java.util.Arrays.asList(dish, sold + " sold"))) {
                    return true;
                }
            }
            return false;
        }, 10000);
    }
}
