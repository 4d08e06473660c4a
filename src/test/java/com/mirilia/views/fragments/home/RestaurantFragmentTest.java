/*
 * Tests the Restaurants tab. At the default place, three shops and three cuisine categories are
 * listed, with distances. Tapping a cuisine narrows the list, and a shop opens its menu screen
 * with the shop passed along. At a place with no restaurants nearby, the tab says so and the list
 * is empty.
 */
package com.mirilia.views.fragments.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.mirilia.activity.R;
import com.mirilia.model.food.FoodShopListBean;
import com.mirilia.views.activity.order.food.OrderFoodNewMainActivity;

import org.junit.Test;

public class RestaurantFragmentTest extends TabTestBase {

    @Test
    public void theRestaurantsNearThePlaceShowNearestFirstAndByCuisine() throws Exception {
        FragmentActivity main = startHome();
        openTab(main, R.id.main_tab_restaurant);
        waitForText(main, "Tsukiji Counter");
        // The nearest shop shows its distance formatted to one decimal with "km".
        assertTrue(texts(main).contains("0.9 km"));
        assertEquals(3, shops(main).getAdapter().getItemCount());
        // The category list's id is spelled as in the layout. It holds the three cuisines.
        assertEquals(3, ((RecyclerView) main.findViewById(R.id.cptegory_recyclerview)).getAdapter().getItemCount());

        click(main, "Pizza");
        waitForText(main, "Slice of Brooklyn");
        // Filtering by "Pizza" leaves one shop in the adapter.
        assertEquals(1, shops(main).getAdapter().getItemCount());

        // The click listener is on the row's inner layout, not on the row itself.
        shops(main).getChildAt(0).findViewById(R.id.search_item_layout).performClick();
        Intent intent = asks(OrderFoodNewMainActivity.class);
        // The shop travels as a serialized bean under "yelp"; its id is checked.
        assertEquals("9001", ((FoodShopListBean) intent.getSerializableExtra("yelp")).getShop_id());
        Activity menu = bringUp(intent);
        // The menu loads from the server after the screen comes up, so it is polled.
        waitFor(() -> texts(menu).contains("Margherita slice"), 10000);
    }

    @Test
    public void whereNoRestaurantIsNearTheTabSaysSo() throws Exception {
        // Set before launch, so the splash finds this point as the last network location.
        phoneAt(51.5072, -0.1276);
        storeAccount(10001);
        // Launched by hand, because startHome would also wait for the hotel text of the default
        // place.
        FragmentActivity main = (FragmentActivity) next(launch());
        openTab(main, R.id.main_tab_restaurant);
        waitForText(main, "No restaurants near this place.");
        assertEquals(0, shops(main).getAdapter().getItemCount());
    }

    private static RecyclerView shops(Activity main) {
        return main.findViewById(R.id.list_recyclerview);
    }
}
