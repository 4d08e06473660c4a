/*
 * Drives the mall's product search, sorting, banner and category pages, flash specials and
 * specials through the app's own screens under Robolectric. Each test starts from the home tab and
 * walks from screen to screen, taking the activity each tap starts with shows. A screen that
 * returns a choice hands it back with resultTo. Checks read the visible texts, list adapters' item
 * counts and dialogs, and the test server's cart for user 10001 through cart(). The helpers at the
 * end open the search screen, submit a query through the keyboard's search action, and wait for a
 * product's options dialog.
 */
package com.mirilia.views.activity.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.mirilia.activity.R;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.views.fragments.home.HomeFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Finding products: search, sort, banners, categories, a store, specials and flash specials */
public class FindProductsTest extends MallTestBase {

    @Test
    public void aSearchListsWhatMatchesIsKeptInTheHistoryAndSorts() throws Exception {
        Activity search = searchScreen();
        // The query goes in through the search key of the field, the path searchFor drives.
        searchFor(search, "electronics");
        Activity results = shows(search);
        waitForText(results, "Wireless Earbuds", "Phone Charger");
        // Green Tea belongs to Groceries, as the category test shows, so its absence shows the
        // results are limited to the query.
        assertTrue(!texts(results).contains("Green Tea"));

        tap(results, R.id.iv_activity_mall_product_search_result_sort);
        Activity sort = shows(results);
        // The sort screen must offer all four orders before one is picked.
        waitForText(sort, "Recommended", "Newest", "Price: low to high", "Price: high to low");
        click(sort, "Price: low to high");
        tap(sort, R.id.btn_activity_mall_product_search_sort);
        resultTo(results, sort);
        // With price low to high, the charger ($12.50) is expected ahead of the earbuds ($39.00),
        // the reverse of the order first checked.
        waitForText(results, "Phone Charger", "Wireless Earbuds");

        tap(results, R.id.iv_activity_mall_product_search_result_back);
        // Back from the results returns to the search screen, whose history is expected to keep
        // the last query.
        back(results, search);
        assertTrue(texts(search).contains("electronics"));
    }

    @Test
    public void theSortScreenClosesWithoutASortWhenItsListCannotLoad() throws Exception {
        Activity search = searchScreen();
        searchFor(search, "electronics");
        Activity results = shows(search);
        // The domain is switched only after the results have loaded, so it is the sort screen's
        // own list request that fails.
        DomainCache.setActiveDomain(unreachable());
        tap(results, R.id.iv_activity_mall_product_search_result_sort);
        Activity sort = shows(results);
        // With no list loaded, confirming cannot apply a sort; the screen must finish with
        // RESULT_CANCELED so the results stay as they were.
        tap(sort, R.id.btn_activity_mall_product_search_sort);
        assertTrue(sort.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(sort).getResultCode());
    }

    @Test
    public void aSearchThatFindsNothingShowsTheEmptyView() throws Exception {
        Activity search = searchScreen();
        // a blank search opens nothing
        searchFor(search, "   ");
        // A query of only spaces must start no results screen, so nothing is queued to start.
        assertEquals(null, shadowOf(search).peekNextStartedActivity());
        searchFor(search, "umbrella");
        Activity results = shows(search);
        // "umbrella" matches no product, so the results screen swaps its list for
        // no_product_layout.
        assertEquals(View.VISIBLE, results.findViewById(R.id.no_product_layout).getVisibility());
    }

    @Test
    public void aBannerAndTheCategoriesListTheirProducts() throws Exception {
        FragmentActivity main = startHome();
        // summerBanner taps the home's third banner (index 2) and returns the grid it opens.
        Activity banner = summerBanner(main);
        waitForText(banner, "Cotton T-Shirt");
        assertEquals(1, ((RecyclerView) banner.findViewById(R.id.recycleview_mall_product_list)).getAdapter().getItemCount());

        View home = tab(main, HomeFragment.class).getView();
        // row scrolls the categories list until the Groceries row is laid out before it is
        // clicked.
        row(home.findViewById(R.id.recyclerview_home_categories), "Groceries").performClick();
        Activity groceries = shows(main);
        waitForText(groceries, "Green Tea");
        assertEquals(1, ((RecyclerView) groceries.findViewById(R.id.recycleview_mall_product_list)).getAdapter().getItemCount());

        // The grid of entrances is kept and reused: item 2 opens every category, and item 3 opens
        // the Electronics subcategories.
        AdapterView<?> entrances = home.findViewById(R.id.gv_oto_types);
        tapItem(entrances, 2);
        Activity all = shows(main);
        waitForText(all, "Electronics", "Clothing", "Groceries");
        click(all, "Groceries");
        click(all, "Tea");
        Activity teas = shows(all);
        waitForText(teas, "Green Tea");
        assertEquals(1, ((RecyclerView) teas.findViewById(R.id.recycleview_mall_product_list)).getAdapter().getItemCount());

        tapItem(entrances, 3);
        Activity electronics = shows(main);
        waitForText(electronics, "Audio", "Power");
        click(electronics, "Power");
        Activity power = shows(electronics);
        waitForText(power, "Phone Charger");
        // The Power subcategory must list only its own goods: the charger appears but the earbuds
        // do not.
        assertTrue(!texts(power).contains("Wireless Earbuds"));
    }

    @Test
    public void theFlashSpecialsPutTheirGoodsInTheCartWhileStockLasts() throws Exception {
        FragmentActivity main = startHome();
        tab(main, HomeFragment.class).getView().findViewById(R.id.new_flash_banner_layout).performClick();
        Activity flash = shows(main);
        waitForText(flash, "00:00", "Selling", "Wireless Earbuds", "Phone Charger");
        // The cart badge starts at 3, the three lines already in user 10001's cart.
        assertEquals("3", text(flash, R.id.shop_cart_count_tv));

        // two chargers are in the cart and three in stock: one more goes in, with the cable chosen
        row(flash, "Phone Charger").findViewById(R.id.special_add_shop_iv).performClick();
        View options = waitForDialog();
        // Option labels are padded with three spaces on each side, so the row is found by the
        // padded text.
        row(options, "   2 m   ").performClick();
        options.findViewById(R.id.layout_popup_mall_product_detail_add_to_shopping_cart).performClick();
        // The new line is appended after the three existing ones, which puts it at index 3.
        waitFor(() -> cart().size() == 4, 10000);
        assertEquals("102", cart().get(3).goodsId);
        // The chosen option is stored in the line's item as a JSON pair of option name and value.
        assertTrue(cart().get(3).item.contains("\"Cable\":\"2 m\""));
        // The badge moves from 3 to 4 once the line is added.
        waitForText(flash, "4");
        // the note that it went in closes itself two seconds later, before the next tap (its timer
        // would close the next note)
        String added = app.getString(R.string.str_mall_remind_add_shop_card_complete);
        // Waiting for the note to appear and then to go keeps its two-second timer from closing
        // the failure note the next tap brings up.
        waitFor(() -> dialogTexts().contains(added), 10000);
        waitFor(() -> !dialogTexts().contains(added), 10000);

        row(flash, "Phone Charger").findViewById(R.id.special_add_shop_iv).performClick();
        options = waitForDialog();
        row(options, "   1 m   ").performClick();
        options.findViewById(R.id.layout_popup_mall_product_detail_add_to_shopping_cart).performClick();
        // Two chargers were in the cart and one was added, so all three in stock are taken and a
        // further one must be refused.
        waitFor(() -> dialogTexts().contains(app.getString(R.string.str_mall_remind_add_shop_card_failure)), 10000);
        // A refused add leaves the cart at four lines.
        assertEquals(4, cart().size());
    }

    @Test
    public void aSpecialListsItsProducts() throws Exception {
        FragmentActivity main = startHome();
        RecyclerView middle = tab(main, HomeFragment.class).getView().findViewById(R.id.recyclerview_home_pound_shop);
        // Only the first special's banner is tapped; it opens the Summer specials list.
        middle.getChildAt(0).findViewById(R.id.banner_iv).performClick();
        Activity special = shows(main);
        waitForText(special, "Summer specials", "Cotton T-Shirt", "Green Tea");
        click(special, "Green Tea");
        // asks returns the intent for ProductDetailActivity, and its goodsId must be the tapped
        // product's, 301 for Green Tea.
        assertEquals("301", asks(ProductDetailActivity.class).getStringExtra("goodsId"));
    }

    @Test
    public void aTodaysOfferRowWithOneProductOpensItFromItsOnePicture() throws Exception {
        FragmentActivity main = startHome();
        View tees = row(tab(main, HomeFragment.class).getView(), "Tees");
        // The Tees row has one product, so its second picture must start nothing.
        tees.findViewById(R.id.tv_adapter_mall_pound_shop_body_picture_2).performClick();
        assertEquals(null, shadowOf(main).peekNextStartedActivity());
        tees.findViewById(R.id.tv_adapter_mall_pound_shop_body_picture_1).performClick();
        assertEquals("201", asks(ProductDetailActivity.class).getStringExtra("goodsId"));
    }

    /** The home's search bar opens the search */
    private Activity searchScreen() throws Exception {
        FragmentActivity main = startHome();
        tab(main, HomeFragment.class).getView().findViewById(R.id.ll_to_search).performClick();
        return shows(main);
    }

    /** Types the words and presses the keyboard's search key */
    private static void searchFor(Activity search, String words) {
        EditText field = search.findViewById(R.id.edit_activity_mall_product_search);
        field.setText(words);
        // onEditorAction with IME_ACTION_SEARCH runs the same handler as the keyboard's search
        // key, with no keyboard needed.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** The options dialog that came up */
    private View waitForDialog() {
        // All three conditions are checked, so an earlier dialog, or a note without the
        // add-to-cart button, is not taken for the options dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.layout_popup_mall_product_detail_add_to_shopping_cart) != null, 10000);
        // The decor view is returned so row and findViewById search the whole dialog.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }
}
