/*
 * Tests buying at a shop against the test server: a daily deal's voucher ordered with and without
 * a coupon, a shop's quick-pay screen with its offer, coupons and balance box, and shop codes read
 * by the home scanner. Each test walks from screen to screen, taking each new screen from the
 * intent the previous one started and waiting for text that only appears once the server has
 * answered. pickCoupon drives the coupon chooser for an order, and scan fakes a camera reading and
 * returns the screen that verifies the code.
 */
package com.mirilia.views.activity.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.mirilia.activity.R;
import com.karics.library.zxing.android.CaptureActivity;
import com.mirilia.model.shop.Business;
import com.mirilia.model.shop.BusinessTicket;
import com.mirilia.model.shop.UseCoupon;
import com.mirilia.views.activity.TagsLocationActivity;
import com.mirilia.views.activity.pay.SubmitOrderActivity;
import com.mirilia.views.web.WebViewActivity;

import org.junit.Test;

import java.net.URL;
import java.util.Arrays;

public class BuyAtAShopTest extends ShopTestBase {

    @Test
    public void aVoucherOfTodaysSaleIsOrderedWithACouponAndASoldOutOneIsNot() throws Exception {
        FragmentActivity main = startHome();
        tapBanner(main, 4);
        Activity daily = bringUp(asks(DailySpecialsActivity.class));
        waitForText(daily, "Buy now");
        // the flower shop's bouquet is sold out: its page offers no buying
        RecyclerView deals = daily.findViewById(R.id.rc_ay_shop_daily_specials);
        deals.scrollToPosition(1);
        // The list lays out later, so the view holder for position 1 stays null until that row is
        // bound; waiting for it keeps the click from landing on nothing.
        waitFor(() -> deals.findViewHolderForAdapterPosition(1) != null, 10000);
        deals.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_goods).performClick();
        Activity bouquet = bringUp(asks(BusinessTickerDetailActivity.class));
        waitForText(bouquet, "Sold out");
        assertFalse(bouquet.findViewById(R.id.btn_buynow).isEnabled());

        deals.scrollToPosition(0);
        waitForText(daily, "Buy now");
        click(daily, "Buy now");
        Activity voucher = bringUp(asks(BusinessTickerDetailActivity.class));
        waitForText(voucher, "Hudson Coffee Bar");
        assertTrue(texts(voucher).containsAll(Arrays.asList("$10.0 Coffee for two", "$12.0", "23 W 23rd St", "   - Two drinks of any size")));
        // the shop's place on the map
        voucher.findViewById(R.id.rl_shop_body).performClick();
        assertTrue(texts(bringUp(asks(TagsLocationActivity.class))).contains("\u25CF Marker (40.7411, -73.9897)"));
        voucher.findViewById(R.id.btn_buynow).performClick();
        Intent buy = asks(SubmitOrderActivity.class);
        // The order screen receives the whole Business, with the chosen voucher first in its
        // ticket list.
        assertEquals("Coffee for two", ((Business) buy.getSerializableExtra("business")).getTicketList().get(0).getTitle());

        // two vouchers make the $20 that Alice's shop coupon wants: it is taken off, and she picks it or none
        Activity order = bringUp(buy);
        // Worked numbers: one $10.0 voucher is under the coupon's $20 floor, so $10.0 is paid; the
        // + makes two vouchers, $20.0, which meets the floor, so $5 comes off and $15.0 is paid;
        // choosing no coupon gives back $20.0, and the first coupon row gives $15.0 again.
        waitForText(order, "$10.0 Pay");
        click(order, "+");
        waitForText(order, "$15.0 Pay");
        pickCoupon(order, -1);
        waitForText(order, "$20.0 Pay");
        pickCoupon(order, 0);
        waitForText(order, "$15.0 Pay");
    }

    /** Opens the order's coupons, taps the one at this row (-1: "Use no coupon") and confirms */
    private void pickCoupon(Activity order, int row) throws Exception {
        order.findViewById(R.id.rl_coupon).performClick();
        Activity choose = bringUp(asks(UseCouponListActivity.class));
        ListView coupons = choose.findViewById(R.id.lv_coupon);
        // Every call checks that row 0 holds the $5 shop coupon, so a caller's row 0 means that
        // coupon.
        assertEquals("$5 off a shop bill of $20 or more", ((UseCoupon) coupons.getItemAtPosition(0)).getTitle());
        if (row < 0) {
            choose.findViewById(R.id.cb_ocupon_use_not).performClick();
        } else {
            // getView with no recycled view builds a fresh row, and clicking it runs that row's
            // own click handler rather than the list's item click.
            coupons.getAdapter().getView(row, null, coupons).performClick();
        }
        choose.findViewById(R.id.tv_comfirm_usecoupon).performClick();
        resultTo(order, choose);
    }


    @Test
    public void quickPayAtAShopOffersItsDiscountAndTheUsersCouponsAndWantsAnAmount() throws Exception {
        FragmentActivity main = startHome();
        click(main, "Hudson Coffee Bar");
        Activity shop = bringUp(asks(YelpDetailActivity.class));
        waitForText(shop, "Espresso, pour-over and pastries.");
        shop.findViewById(R.id.quick_title).performClick();
        Activity pay = shows(shop); // with the user's coupons loaded
        assertEquals(CheepParchasActivity.class, pay.getClass());
        waitForText(pay, "Hudson Coffee Bar");
        assertTrue(texts(pay).contains("90")); // the shop's offer (pay 90%), listed though no bill is entered

        // nothing entered yet
        pay.findViewById(R.id.bt_commit).performClick();
        assertEquals("Enter the amount to pay", toast());
        // the rules of the shop's offer
        pay.findViewById(R.id.iv_rulemessage).performClick();
        // The rules are read by fetching the url the web screen was started with, straight from
        // the server, rather than by loading a web view.
        assertTrue(read(new URL(asks(WebViewActivity.class).getStringExtra("url")).openConnection())
                .contains("10% off the bill: on a bill of $10 or more, at most $20 off"));

        // the coupons: none fits a bill of nothing, so none is chosen
        pay.findViewById(R.id.rl_coupon).performClick();
        Activity choose = bringUp(asks(UseCouponListActivity.class));
        ListView coupons = choose.findViewById(R.id.lv_coupon);
        // The two coupons load later; here the shop coupon sits at row 1, while on the order
        // screen it is row 0.
        waitFor(() -> coupons.getCount() == 2, 10000);
        assertEquals("$5 off a shop bill of $20 or more", ((UseCoupon) coupons.getItemAtPosition(1)).getTitle());
        assertTrue(((CheckBox) choose.findViewById(R.id.cb_ocupon_use_not)).isChecked());
        choose.findViewById(R.id.tv_comfirm_usecoupon).performClick();
        resultTo(pay, choose);
        // With no coupon chosen, the result carries no useCoupon extra, so reading it gives null.
        assertNull(shadowOf(choose).getResultIntent().getSerializableExtra("useCoupon"));

        // the user ticks the balance box itself: it stays ticked, the pay button shows the total, and a second tap unticks it
        CheckBox balance = pay.findViewById(R.id.balance_buy_balance_chk);
        balance.performClick();
        assertTrue("the tapped balance box is ticked", balance.isChecked());
        assertTrue(texts(pay).contains("$0.00 Pay"));
        balance.performClick();
        assertFalse(balance.isChecked());
    }

    @Test
    public void aShopsScannedCodeOpensItsOnlyDeal() throws Exception {
        // the scanner reads the flower shop's code
        String code = server.baseUrl() + "web_app.php?m=App&a=business&bid=3002";
        Activity scanned = scan(code);
        WebView page = scanned.findViewById(R.id.activity_verify_scaned_business_webview);
        // The page loads the scanned address with a Uid parameter appended, so only the start of
        // the URL is compared.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(code + "&Uid=10001"));

        // the page's link opens the shop in the app: its one deal, to buy
        assertTrue(read(new URL(code).openConnection()).contains("href=\"mirilia://passfeedbusiness.com/?bid=3002\""));
        // The shop link is fed to the web view client directly, as a tap on the page's anchor
        // would send it; its bid, 3002, is the shop from the scanned code.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mirilia://passfeedbusiness.com/?bid=3002");
        Intent buy = asks(SubmitOrderActivity.class);
        assertEquals("Midtown Flowers", ((Business) buy.getSerializableExtra("business")).getName());
        assertEquals("Spring bouquet", ((BusinessTicket) buy.getSerializableExtra("businessTicker")).getTitle());
    }

    @Test
    public void aCodeTheAppDoesNotKnowIsRefused() throws Exception {
        Activity scanned = scan("HELLO-WORLD");
        assertTrue(texts(scanned).contains("This code can't be used here."));
    }

    @Test
    public void aShopCodeOnAnotherHostIsRefused() throws Exception {
        Activity scanned = scan("https://shop.other.example/web_app.php?m=App&a=business&bid=3002");
        // A shop link on another host is refused before any page loads: the web view has never
        // loaded an address.
        assertNull(shadowOf((WebView) scanned.findViewById(R.id.activity_verify_scaned_business_webview)).getLastLoadedUrl());
        assertTrue(texts(scanned).contains("This code can't be used here."));
    }

    /** The user scans a code with the home's scanner: the screen for scanned codes */
    private Activity scan(String code) throws Exception {
        FragmentActivity main = startHome();
        main.findViewById(R.id.home_fragment_scan_btn).performClick();
        // The scan button opens a popup window, and its scan entry is found through the app's
        // latest popup window.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.home_code_pop_scan).performClick();
        Activity scanner = bringUp(asks(CaptureActivity.class));
        // No camera runs here: the capture screen is given an OK result carrying the code under
        // EXTRA_CODE and is then finished, as a real read would end.
        scanner.setResult(Activity.RESULT_OK, new Intent().putExtra(CaptureActivity.EXTRA_CODE, code));
        scanner.finish();
        resultTo(main, scanner);
        return bringUp(asks(VerifyScanedCodeActivity.class));
    }
}
