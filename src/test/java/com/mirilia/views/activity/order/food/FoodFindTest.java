package com.mirilia.views.activity.order.food;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.mirilia.activity.R;
import com.mirilia.constant.DataCacheConstant;
import com.mirilia.model.food.FoodShopListBean;
import com.mirilia.model.mall.MapListBean;
import com.mirilia.utils.DataCache;
import com.stay.pull.lib.PullToRefreshListView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

/** Finding a restaurant: by the place (the phone's or one searched before), from the home's dining entry */
public class FoodFindTest extends FoodTestBase {

    @Test
    public void theRestaurantsOfAPlaceSearchedBeforeAreListed() throws Exception {
        // an earlier search of a place left it in the history of places
        MapListBean ferry = new MapListBean();
        ferry.setStreet_addr("1 Ferry Building");
        ferry.setCity("San Francisco");
        ferry.setState("California");
        ferry.setLat("37.7955");
        ferry.setLng("-122.3937");
        DataCache.getInstance(app).putObject(DataCacheConstant.KEY_HISTORY_RMS_CITYS, new ArrayList<>(Arrays.asList(ferry)));
        FragmentActivity main = startHome(10002);
        openTab(main, R.id.main_tab_restaurant);
        waitForText(main, "Tsukiji Counter");
        tap(main, R.id.location_layout);
        Activity places = shows(main);
        // the phone's place (New York) first, then the history
        assertTrue(texts(places).containsAll(Arrays.asList("New York, ", "1 Ferry Building", "San Francisco,California ")));
        // searching another place: the map search takes the words (the places stand-in knows no place)
        tap(places, R.id.search_layout);
        Activity search = shows(places);
        ((EditText) search.findViewById(R.id.search_map_edittext)).setText("Union Square");
        assertEquals(0, ((RecyclerView) search.findViewById(R.id.search_map_recyclerview)).getAdapter().getItemCount());
        tap(search, R.id.back_iv);
        back(search, places);

        click(places, "1 Ferry Building");
        waitFor(places::isFinishing, 5000);
        waitForText(main, "Fog City Pizza");
        assertTrue(texts(main).contains("1 Ferry Building"));
        assertTrue(!texts(main).contains("Tsukiji Counter"));
    }

    @Test
    public void aRestaurantOfTheDiningEntryShowsItsDetailAndOrdersAtItsTable() throws Exception {
        FragmentActivity main = startHome(10002);
        tapItem((AdapterView<?>) main.findViewById(R.id.gv_oto_types), 1);
        Activity dining = shows(main);
        ListView shops = ((PullToRefreshListView) dining.findViewById(R.id.prl_listview)).getRefreshableView();
        waitForText(dining, "Tsukiji Counter");
        shops.getChildAt(shops.getHeaderViewsCount()).findViewById(R.id.search_item_layout).performClick();
        Activity detail = shows(dining);
        assertTrue(texts(detail).containsAll(Arrays.asList("Tsukiji Counter", "$20-60", "Sushi | Japanese", "10:00-22:00", "New York")));
        // the restaurant's free table is A1 (A2 has an open order)
        click(detail, "Order");
        Activity table = shows(detail);
        waitFor(() -> texts(table).contains("Salmon roll"), 10000);
        assertTrue(texts(table).containsAll(Arrays.asList("Tsukiji Counter", "A1", "Rolls", "Nigiri", "Drinks")));
        // the dining list by lowest spend: Union Burger ($8-25) above Tsukiji Counter ($20-60)
        tap(dining, R.id.tv_orderby_low_price);
        waitFor(() -> "Union Burger".equals(((FoodShopListBean) shops.getItemAtPosition(shops.getHeaderViewsCount())).getName()), 10000);
    }
}
