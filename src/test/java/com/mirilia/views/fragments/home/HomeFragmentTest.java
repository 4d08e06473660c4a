/*
 * Tests the home tab of the main screen: what it shows for the city, reloading it by pulling down,
 * keeping its content when the server or the network is gone, and the screen each of its entries
 * starts. Each test begins at startHome. The tests read the tab's texts, its views, or the shop
 * rows that sit between the list's header and footer views. The entry test clicks one view after
 * another on the same home view and, after each click, checks with opens which activity it
 * started.
 */
package com.mirilia.views.fragments.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.karics.library.zxing.android.CaptureActivity;
import com.mirilia.activity.R;
import com.mirilia.model.shop.Business;
import com.mirilia.standin.HomeCommands;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.views.activity.MainActivity;
import com.mirilia.views.activity.city.SetCityActivity;
import com.mirilia.views.activity.mall.CategoriesAllActivity;
import com.mirilia.views.activity.mall.CategoriesSecondActivity;
import com.mirilia.views.activity.mall.FlashSpecialActivity;
import com.mirilia.views.activity.shop.LimitBuyActivity;
import com.mirilia.views.activity.mall.ProductDetailActivity;
import com.mirilia.views.activity.mall.ProductSearchActivity;
import com.mirilia.views.activity.ota.HotelMainActivity;
import com.mirilia.views.activity.ota.HotelSearchActivity;
import com.mirilia.views.activity.pay.QRPayActivity;
import com.mirilia.views.activity.share.ShareReferFriendActivity;
import com.mirilia.views.activity.shop.ExploreCategoryActivity;
import com.mirilia.views.activity.shop.FoodExploreCategoryActivity;
import com.mirilia.views.activity.shop.YelpDetailActivity;
import com.mirilia.views.web.mall.ProductListWebActivity;
import com.stay.pull.lib.floor.SecondFloorListView;
import com.youth.banner.Banner;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HomeFragmentTest extends TabTestBase {

    @Test
    public void theHomeShowsItsSectionsAndTheShopsAndHotelsOfTheCity() throws Exception {
        FragmentActivity main = startHome();
        List<String> shown = texts(main);
        // The city name is the first text on the screen.
        assertEquals("New York", shown.get(0));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Hotels", "Dining", "Groceries", "Electronics", "Beauty",
                "Flash sale", "$39.00", "Toronto", "London", "Midtown Grand Hotel", "Harbor View Inn")));
        assertFalse(shown.contains("Golden Gate Lodge"));
        // Only rows after the list's header views are counted, so the banner and the sections
        // above the shops are left out.
        assertEquals(Arrays.asList("Hudson Coffee Bar", "Midtown Flowers"), shopNames(main));
    }

    @Test
    public void pullingTheHomeDownLoadsItAgain() throws Exception {
        FragmentActivity main = startHome();
        // meanwhile the earbuds sell out
        HomeCommands.shopping(server.state()).sell("101", 40);
        // Pulling the list down reloads the home from the server, which now has the changed stock.
        pullDown(main.findViewById(R.id.lv_fragment_home1));
        // The earbuds' $39.00 disappears once the reload has been shown; the wait allows up to 10
        // s.
        waitFor(() -> !texts(main).contains("$39.00"), 10000);
        assertTrue(texts(main).contains("$12.50"));
    }

    @Test
    public void aRefreshTheServerDoesNotAnswerKeepsWhatIsShown() throws Exception {
        FragmentActivity main = startHome();
        // The active domain now points where nothing answers, so the refresh fails.
        DomainCache.setActiveDomain(unreachable());
        pullDown(main.findViewById(R.id.lv_fragment_home1));
        waitFor(() -> "The server did not answer. Try again.".equals(toast()), 10000);
        // After the failure, the hotel loaded earlier is still shown.
        assertTrue(texts(main).contains("Midtown Grand Hotel"));
    }

    @Test
    public void withoutNetworkTheHomeShowsWhatItShowedLastTime() throws Exception {
        FragmentActivity main = startHome();
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both mobile and Wi-Fi are set to disconnected, and the active network is cleared below,
        // so the app sees no connection at all.
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(network).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        shadowOf(network).setActiveNetworkInfo(null);
        // A new main screen is started with no network, so whatever it shows comes from the
        // earlier load.
        Activity again = bringUp(new Intent(app, MainActivity.class));
        waitForText(again, "Midtown Grand Hotel");
        assertEquals("No network connection.", toast());
    }

    @Test
    public void eachHomeEntryOpensItsScreen() throws Exception {
        FragmentActivity main = startHome();
        View home = tab(main, HomeFragment.class).getView();

        // The banner's first child holds the page views, one per banner image.
        ViewGroup bannerPages = (ViewGroup) ((Banner) home.findViewById(R.id.banner)).getChildAt(0);
        bannerPages.getChildAt(0).performClick();
        opens(LimitBuyActivity.class);
        bannerPages.getChildAt(1).performClick();
        // The second banner page opens the product detail for goods id 101.
        assertEquals("101", opens(ProductDetailActivity.class).getStringExtra("goodsId"));

        AdapterView<?> entrances = home.findViewById(R.id.gv_oto_types);
        // The five grid entries open, in order: hotels, food, all categories, a second-level
        // category and explore.
        tapItem(entrances, 0);
        opens(HotelMainActivity.class);
        tapItem(entrances, 1);
        opens(FoodExploreCategoryActivity.class);
        tapItem(entrances, 2);
        opens(CategoriesAllActivity.class);
        tapItem(entrances, 3);
        opens(CategoriesSecondActivity.class);
        tapItem(entrances, 4);
        opens(ExploreCategoryActivity.class);

        ((RecyclerView) home.findViewById(R.id.recyclerview_home_categories)).getChildAt(0).performClick();
        opens(ProductListWebActivity.class);
        ((RecyclerView) home.findViewById(R.id.recyclerview_new_flash_sales)).getChildAt(0).findViewById(R.id.mall_pic_iv).performClick();
        assertEquals("101", opens(ProductDetailActivity.class).getStringExtra("goodsId"));
        home.findViewById(R.id.new_flash_banner_layout).performClick();
        opens(FlashSpecialActivity.class);

        click(main, "Toronto");
        opens(HotelSearchActivity.class);
        ListView shops = ((SecondFloorListView) home.findViewById(R.id.lv_fragment_home1)).getRefreshableView();
        // The click position skips the header views, so it lands on the first shop row; no view is
        // passed and the id is 0.
        shops.performItemClick(null, shops.getHeaderViewsCount(), 0);
        // The shop is handed to the detail screen under the extra "yelp" as a Business.
        assertEquals("Hudson Coffee Bar", ((Business) opens(YelpDetailActivity.class).getSerializableExtra("yelp")).getName());

        home.findViewById(R.id.ll_to_search).performClick();
        opens(ProductSearchActivity.class);
        click(main, "New York");
        opens(SetCityActivity.class);
        home.findViewById(R.id.iv_btn_home_fragment_share).performClick();
        opens(ShareReferFriendActivity.class);

        home.findViewById(R.id.home_fragment_scan_btn).performClick();
        // The scan button opens a popup with a payment-code entry and a scan entry.
        PopupWindow codes = shadowOf(app).getLatestPopupWindow();
        codes.getContentView().findViewById(R.id.home_code_pop_payment_code).performClick();
        opens(QRPayActivity.class);
        // The popup is opened again, and the latest one is looked up once more, before the scan
        // entry is tapped.
        home.findViewById(R.id.home_fragment_scan_btn).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.home_code_pop_scan).performClick();
        opens(CaptureActivity.class);
    }

    /**
     * Reads the shop names of the home list, unlike the list-based shopNames, which takes any
     * ListView.
     */
    private static List<String> shopNames(FragmentActivity main) {
        ListView list = ((SecondFloorListView) main.findViewById(R.id.lv_fragment_home1)).getRefreshableView();
        List<String> names = new ArrayList<>();
        // The range runs from the last header row to before the first footer row, and every item
        // in it is cast to Business, so any other row there would throw.
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            names.add(((Business) list.getItemAtPosition(i)).getName());
        }
        return names;
    }
}
