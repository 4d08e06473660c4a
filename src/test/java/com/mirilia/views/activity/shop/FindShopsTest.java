/*
 * Tests the ways shops are found: through the home category grid, by district with its sort and
 * kind filters, by search with history and suggestions, and through rankings, topics, daily deals
 * and the flash sale. Each screen loads from the test server, so every check first polls with
 * waitFor or waitForText before reading a list. shopNames turns a list's rows into shop names in
 * order.
 */
package com.mirilia.views.activity.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.support.v7.widget.RecyclerView;

import com.mirilia.activity.R;
import com.mirilia.model.shop.Jash_Sale;
import com.stay.pull.lib.PullToRefreshListView;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class FindShopsTest extends ShopTestBase {

    @Test
    public void aCategoryAndADistrictListTheirShopsInTheOrderChosen() throws Exception {
        FragmentActivity main = startHome();
        tapItem((AdapterView<?>) main.findViewById(R.id.gv_oto_types), 4);
        Activity beauty = bringUp(asks(ExploreCategoryActivity.class));
        waitForText(beauty, "Midtown Flowers");
        assertEquals(Collections.singletonList("Midtown Flowers"),
                shopNames(((PullToRefreshListView) beauty.findViewById(R.id.prl_listview)).getRefreshableView()));

        // dining: the restaurants near the place the food tab shows
        openTab(main, R.id.main_tab_restaurant);
        waitForText(main, "Tsukiji Counter");
        openTab(main, R.id.main_tab_home);
        tapItem((AdapterView<?>) main.findViewById(R.id.gv_oto_types), 1);
        waitForText(bringUp(asks(FoodExploreCategoryActivity.class)), "Tsukiji Counter");

        click(main, "Flatiron");
        Activity district = bringUp(asks(BusiCircleListActivity.class));
        ListView shops = district.findViewById(R.id.explore_listview);
        // Waiting for both rows first keeps the order check from running on a half-filled list.
        waitFor(() -> shopNames(shops).size() == 2, 10000);
        assertEquals(Arrays.asList("Hudson Coffee Bar", "Midtown Flowers"), shopNames(shops));
        // best rated first, then only the district's flower shops
        tapItem((AdapterView<?>) district.findViewById(R.id.lv_other), 3);
        // After the sort only the first name is polled; the flower shop reaching row 0 shows the
        // new order has arrived.
        waitFor(() -> "Midtown Flowers".equals(shopNames(shops).get(0)), 10000);
        AdapterView<?> kinds = district.findViewById(R.id.lv_kind);
        // Row 2 of the kind list is checked by its label before the tap, so a shifted list fails
        // here rather than in the filter result.
        assertEquals("Flowers & beauty", kinds.getItemAtPosition(2));
        tapItem(kinds, 2);
        waitFor(() -> shopNames(shops).size() == 1, 10000);
        assertEquals("Midtown Flowers", shopNames(shops).get(0));
    }

    @Test
    public void aSearchSuggestsKindsAndShopsAndListsWhatHoldsTheWord() throws Exception {
        FragmentActivity main = startHome();
        tapItem((AdapterView<?>) main.findViewById(R.id.gv_oto_types), 4);
        Activity beauty = bringUp(asks(ExploreCategoryActivity.class));
        beauty.findViewById(R.id.ic_ay_mall_oto_search).performClick();
        Activity search = bringUp(asks(ShopSearchActivity.class));
        EditText what = search.findViewById(R.id.et_search_food);
        // a word no shop holds finds nothing
        shadowOf(search).setCurrentFocus(what); // the keyboard types into it
        what.setText("pizza");
        // Firing the search action on the field runs the search as the keyboard's search key
        // would, with no button involved.
        what.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Activity none = bringUp(asks(SearchBusinessResultActivity.class));
        // No result rows are read: the empty layout being shown is the sign that nothing matched.
        waitFor(() -> none.findViewById(R.id.empty_layout).isShown(), 10000);
        // the emptied field offers the words searched before
        what.setText("");
        waitForText(search, "pizza");
        assertTrue(texts(search).contains("Clear search history"));

        Thread.sleep(1100); // the screen suggests from a second after the last suggestion
        what.setText("cof");
        waitForText(search, "Hudson Coffee Bar");
        tapItem((AdapterView<?>) search.findViewById(R.id.lv_search), 1); // the kind "Coffee"
        Activity found = bringUp(asks(SearchBusinessResultActivity.class));
        waitForText(found, "Hudson Coffee Bar");
        // Choosing the kind lists only the coffee bar, not the flower shop.
        assertEquals(Collections.singletonList("Hudson Coffee Bar"), shopNames(
                ((PullToRefreshListView) found.findViewById(R.id.explore_listview)).getRefreshableView()));
    }

    @Test
    public void rankingsTopicsAndSalesListTheirShopsAndDeals() throws Exception {
        FragmentActivity main = startHome();
        click(main, "Top shops");
        Activity ranking = bringUp(asks(RankingListActivity.class));
        ListView ranked = ranking.findViewById(R.id.lv_shops);
        waitFor(() -> shopNames(ranked).size() == 2, 10000);
        assertEquals(Arrays.asList("Hudson Coffee Bar", "Midtown Flowers"), shopNames(ranked));

        tapBanner(main, 3);
        Activity topic = bringUp(asks(SpecialListActivity.class));
        waitForText(topic, "A morning in Midtown");
        assertEquals(Arrays.asList("Hudson Coffee Bar", "Midtown Flowers"), shopNames((ListView) topic.findViewById(R.id.explore_listview)));

        // today's deals in New York, each opening its voucher
        tapBanner(main, 4);
        Activity daily = bringUp(asks(DailySpecialsActivity.class));
        RecyclerView deals = daily.findViewById(R.id.rc_ay_shop_daily_specials);
        // The adapter is null until the deals arrive, so it is checked before its count is read.
        waitFor(() -> deals.getAdapter() != null && deals.getAdapter().getItemCount() == 2, 10000);
        // The remaining and bought counts form a single text with two spaces between them.
        assertTrue(texts(daily).containsAll(Arrays.asList("$10.0", "$12.0", "Left 5  Bought 8")));
        click(daily, "Buy now");
        // The default of 0 makes this check fail if the voucher id extra is missing.
        assertEquals(30011, asks(BusinessTickerDetailActivity.class).getIntExtra("businessTicker_id", 0));

        // the flash sale: the deals with a sale price, the sold-out one with none left
        tapBanner(main, 0);
        Activity flash = bringUp(asks(LimitBuyActivity.class));
        ListView sale = flash.findViewById(R.id.explore_listview);
        waitFor(() -> sale.getAdapter() != null && sale.getCount() == 3, 10000);
        // Row 2, the third sale, is the bouquet; its price and count come as strings, so they are
        // compared as "25" and "0".
        Jash_Sale bouquet = (Jash_Sale) sale.getItemAtPosition(2);
        assertEquals("Spring bouquet", bouquet.getGood_name());
        assertEquals("25", bouquet.getLimit_price());
        assertEquals("0", bouquet.getLimit_num());
        // the next session, tomorrow at the same hours, shows when it starts
        assertTrue(text(flash, R.id.tv_will_sale_time).endsWith(", 00:00"));
    }
}
