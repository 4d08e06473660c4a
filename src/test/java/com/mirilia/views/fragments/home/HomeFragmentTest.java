package com.mirilia.views.fragments.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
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
import com.mirilia.views.activity.city.SetCityActivity;
import com.mirilia.views.activity.mall.CategoriesAllActivity;
import com.mirilia.views.activity.mall.CategoriesSecondActivity;
import com.mirilia.views.activity.mall.FlashSpecialActivity;
import com.mirilia.views.activity.shop.LimitBuyActivity;
import com.mirilia.views.activity.mall.ProductDetailActivity;
import com.mirilia.views.activity.mall.ProductSearchActivity;
import com.mirilia.views.activity.ota.HotelDetailActivity;
import com.mirilia.views.activity.ota.HotelMainActivity;
import com.mirilia.views.activity.ota.HotelSearchActivity;
import com.mirilia.views.activity.pay.QRPayActivity;
import com.mirilia.views.activity.share.ShareReferFriendActivity;
import com.mirilia.views.activity.shop.ExploreCategoryActivity;
import com.mirilia.views.activity.shop.FoodExploreCategoryActivity;
import com.mirilia.views.activity.shop.YelpDetailActivity;
import com.mirilia.views.web.mall.ProductListWebActivity;
import com.youth.banner.Banner;

import org.junit.Test;

public class HomeFragmentTest extends TabTestBase {

    @Test
    public void eachHomeEntryOpensItsScreen() throws Exception {
        FragmentActivity main = startHome();
        View home = tab(main, HomeFragment.class).getView();

        ViewGroup bannerPages = (ViewGroup) ((Banner) home.findViewById(R.id.banner)).getChildAt(0);
        bannerPages.getChildAt(0).performClick();
        opens(LimitBuyActivity.class);
        bannerPages.getChildAt(1).performClick();
        assertEquals("101", asks(ProductDetailActivity.class).getStringExtra("goodsId"));

        AdapterView<?> entrances = home.findViewById(R.id.gv_oto_types);
        tapItem(entrances, 0);
        opens(HotelMainActivity.class);
        tapItem(entrances, 1);
        asks(FoodExploreCategoryActivity.class);
        tapItem(entrances, 2);
        opens(CategoriesAllActivity.class);
        tapItem(entrances, 3);
        opens(CategoriesSecondActivity.class);
        tapItem(entrances, 4);
        opens(ExploreCategoryActivity.class);

        ((RecyclerView) home.findViewById(R.id.recyclerview_home_categories)).getChildAt(0).performClick();
        opens(ProductListWebActivity.class);
        ((RecyclerView) home.findViewById(R.id.recyclerview_new_flash_sales)).getChildAt(0).findViewById(R.id.mall_pic_iv).performClick();
        assertEquals("101", asks(ProductDetailActivity.class).getStringExtra("goodsId"));
        home.findViewById(R.id.new_flash_banner_layout).performClick();
        opens(FlashSpecialActivity.class);

        click(main, "Toronto");
        asks(HotelSearchActivity.class);
        click(main, "Midtown Grand Hotel");
        assertEquals(7001, asks(HotelDetailActivity.class).getIntExtra("hotelId", 0));
        ListView shops = (ListView) ((com.stay.pull.lib.floor.SecondFloorListView) home.findViewById(R.id.lv_fragment_home1)).getRefreshableView();
        shops.performItemClick(null, shops.getHeaderViewsCount(), 0);
        assertEquals("Hudson Coffee Bar", ((Business) asks(YelpDetailActivity.class).getSerializableExtra("yelp")).getName());

        home.findViewById(R.id.ll_to_search).performClick();
        opens(ProductSearchActivity.class);
        click(main, "New York");
        opens(SetCityActivity.class);
        home.findViewById(R.id.iv_btn_home_fragment_share).performClick();
        opens(ShareReferFriendActivity.class);

        home.findViewById(R.id.home_fragment_scan_btn).performClick();
        PopupWindow codes = shadowOf(app).getLatestPopupWindow();
        codes.getContentView().findViewById(R.id.home_code_pop_payment_code).performClick();
        opens(QRPayActivity.class);
        home.findViewById(R.id.home_fragment_scan_btn).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.home_code_pop_scan).performClick();
        opens(CaptureActivity.class);
    }

    /** The screen started next is of this class and comes up */
    private void opens(Class<?> screen) throws Exception {
        Activity opened = bringUp(asks(screen));
        assertTrue(screen.getSimpleName() + " came up", !opened.isFinishing());
    }

    /**
     * The screen started next is of this class (its screen does not come up under the test yet,
     * for a reason in that screen)
     */
    private Intent asks(Class<?> screen) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = started();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
