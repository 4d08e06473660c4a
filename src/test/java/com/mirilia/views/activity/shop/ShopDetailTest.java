/*
 * Tests a shop's detail screen and what it opens: deals, hours, photos, reviews, website,
 * bookmark, star rating behind the camera permission, error report, map and address copy. It also
 * covers followed mall stores, a shop with no similar shops, an empty review list, and a screen
 * opened with no one logged in. Three tests reach the coffee bar through openCoffeeBar, which
 * waits for its description so the detail has loaded. drawn reads which drawable resource an
 * ImageView shows, so star and bookmark states are compared by resource id.
 */
package com.mirilia.views.activity.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.model.feed.Feed;
import com.mirilia.views.activity.TagsLocationActivity;
import com.mirilia.views.activity.feed.ADActivity;
import com.stay.pull.lib.PullToRefreshListView;
import com.mirilia.service.NotificationService;
import com.mirilia.views.activity.FollowStoreActivity;
import com.mirilia.views.activity.mall.BusinessListActivity;
import com.mirilia.views.activity.mall.ProductDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

public class ShopDetailTest extends ShopTestBase {

    /** The user opens the coffee bar the home recommends */
    private Activity openCoffeeBar(FragmentActivity main) throws Exception {
        click(main, "Hudson Coffee Bar");
        Activity shop = bringUp(asks(YelpDetailActivity.class));
        waitForText(shop, "Espresso, pour-over and pastries.");
        return shop;
    }

    @Test
    public void aShopShowsItsDealsHoursPhotosReviewsAndWebsite() throws Exception {
        FragmentActivity main = startHome();
        // the app's notification service has synced the times (a read feed moves them on)
        runStartedService(NotificationService.class);
        // The shop is opened only once the address book holds a push timestamp, so the sync has
        // finished first.
        waitFor(() -> AppApplication.getInstance(app).getAddressBookDoc().getPushTimesTamp() != null, 10000);
        Activity shop = openCoffeeBar(main);
        // its deal, and its two newest reviews of three
        ListView newest = shop.findViewById(R.id.lv_yelp_comments);
        waitFor(() -> newest.getCount() == 2, 10000);
        // Of the three reviews only two are listed, newest first, and feed 5003 leads.
        assertEquals(5003, ((Feed) newest.getItemAtPosition(0)).getFeedId());
        // "3Reviews" is a single text, with the count and the word joined without a space.
        assertTrue(texts(shop).containsAll(Arrays.asList("3Reviews", "Coffee for two", "$10.0", "$12.0", "23 W 23rd St")));

        shop.findViewById(R.id.ll_time).performClick();
        List<String> hours = texts(bringUp(asks(HoursActivity.class)));
        assertTrue(hours.toString(), hours.containsAll(Arrays.asList("Hudson Coffee Bar", "Monday", "07:00-19:00", "Saturday")));

        shop.findViewById(R.id.yelp_detail_photo_lyt).performClick();
        // The extra is compared to a List, which works because List equality goes by elements and
        // order, whatever list class the extra is.
        assertEquals(Arrays.asList("shop/3001.png", "shop/3001-bar.png"),
                bringUp(asks(YelpPhotoActivity.class)).getIntent().getSerializableExtra("imgUrls"));

        shop.findViewById(R.id.ll_to_more).performClick();
        ListView all = ((PullToRefreshListView) bringUp(asks(YelpCommentAcitivity.class)).findViewById(R.id.lv_topics_body)).getRefreshableView();
        // The full review list needs its adapter set before counting; a count of three or more
        // means all the reviews have loaded.
        waitFor(() -> all.getAdapter() != null && all.getCount() >= 3, 10000);

        // its website opens in the app; a shop without one shows no row for it
        shop.findViewById(R.id.ll_visit_web).performClick();
        Activity site = bringUp(asks(ADActivity.class));
        // The website is the server's business page for shop 3001, passed to the screen as ad_url.
        assertEquals(server.baseUrl() + "web_app.php?m=App&a=business&bid=3001", site.getIntent().getStringExtra("ad_url"));
        assertTrue(page(site, R.id.wv_ad).contains("Hudson Coffee Bar"));
        click(shop, "Midtown Flowers");
        Activity flowers = bringUp(asks(YelpDetailActivity.class));
        waitForText(flowers, "Bouquets made to order.");
        // GONE rather than INVISIBLE: for a shop with no website the row takes no room at all.
        assertEquals(View.GONE, flowers.findViewById(R.id.ll_visit_web).getVisibility());
    }

    @Test
    public void aShopAloneInItsCityShowsWithNoShopsLikeIt() throws Exception {
        // The detail is started directly with a BusinessId extra, given as a string, without going
        // through the home screen.
        Activity shop = bringUp(new Intent(startHome(), YelpDetailActivity.class).putExtra("BusinessId", "3101"));
        waitForText(shop, "Tune-ups while you wait.");
        assertEquals(View.GONE, shop.findViewById(R.id.ll_may_like).getVisibility());
    }

    @Test
    public void aShopIsBookmarkedRatedAndReported() throws Exception {
        FragmentActivity main = startHome();
        Activity shop = openCoffeeBar(main);
        shop.findViewById(R.id.yelp_collection).performClick();
        waitFor(() -> "Saved to your bookmarks".equals(toast()), 10000);
        // the camera is not allowed yet: the phone asks, and once allowed the review screen opens once
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        shop.findViewById(R.id.img_submit_star3).performClick();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The test delivers the grant itself with request code 123; the review screen is looked
        // for only after this result.
        shop.onRequestPermissionsResult(123, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        // the stars given, the review screen opens for the shop
        Activity review = bringUp(asks(PublishYelpCommentActivity.class));
        // besides it, only the phone's question was started
        shadowOf(Looper.getMainLooper()).idle();
        // After the review, the next started activity is the permission request and then none
        // remain, which shows nothing else was started.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(app).getNextStartedActivity().getAction());
        assertNull(shadowOf(app).getNextStartedActivity());
        waitForText(review, "#HudsonCoffeeBar");
        // the user begins a review: the screen looks for tags in it and counts the letters left
        type(review, R.id.messageEditText, "Great espresso");
        assertEquals("+110", text(review, R.id.remnants_textview));

        // opened again, the shop is bookmarked and shows the four stars the user gave
        Activity again = openCoffeeBar(main);
        // The bookmark state comes back from the server, so it is polled; the stars are then read
        // at once.
        waitFor(() -> drawn(again, R.id.yelp_collection) == R.drawable.ic_like_red_graybg_ic, 10000);
        assertEquals(R.drawable.ic_yelp_star_yellow, drawn(again, R.id.img_submit_star3));
        // star3 yellow and star4 gray mark where the given rating ends.
        assertEquals(R.drawable.ic_yelp_star_gray, drawn(again, R.id.img_submit_star4));

        // the bookmarks (a screen nothing in the app starts) list it, and it is taken off them
        Activity saved = bringUp(new Intent(main, ShopCollectionActivity.class));
        ListView bookmarks = saved.findViewById(R.id.lv_shop);
        waitFor(() -> shopNames(bookmarks).equals(Arrays.asList("Hudson Coffee Bar")), 10000);
        // The editor button turns on selection, a row is then chosen, and the delete button
        // removes it.
        saved.findViewById(R.id.tv_editor).performClick();
        // getView with no recycled view builds a fresh row, and clicking it runs that row's own
        // handler rather than the list's item click.
        bookmarks.getAdapter().getView(0, null, bookmarks).performClick();
        saved.findViewById(R.id.btn_del).performClick();
        waitFor(() -> bookmarks.getCount() == 0, 10000);

        again.findViewById(R.id.yelp_error_report).performClick();
        Activity report = bringUp(asks(YelpErrorReportWebActivity.class));
        String page = shadowOf((WebView) report.findViewById(R.id.activity_yelp_error_report_web_webview)).getLastLoadedUrl();
        // The report page's URL is checked by parts: the action and shop id 3001.
        assertTrue(page, page.contains("a=businessObjection") && page.contains("&BusinessId=3001"));
        assertTrue(page(report, R.id.activity_yelp_error_report_web_webview).contains("Report wrong information"));
        // a link to a shop in the page opens that shop
        WebView web = report.findViewById(R.id.activity_yelp_error_report_web_webview);
        // A true return from shouldOverrideUrlLoading means the web view does not load the link
        // itself; the app opens the shop instead, passing BusinessId "3002" as a string.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mirilia://passfeedbusiness.com/?bid=3002"));
        assertEquals("3002", asks(YelpDetailActivity.class).getStringExtra("BusinessId"));
    }

    @Test
    public void aShopOpenedWithNoOneLoggedInClosesCleanly() throws Exception {
        // no one is logged in on the phone: the shop's screen closes while it is created, and the
        // system destroys it at once (it is never started)
        ActivityController<YelpDetailActivity> shop = Robolectric.buildActivity(YelpDetailActivity.class,
                new Intent(app, YelpDetailActivity.class).putExtra("BusinessId", "3001")).create();
        // Only create is run: the screen finishes inside onCreate, so start and resume are never
        // called and the test destroys it directly.
        assertTrue(shop.get().isFinishing());
        shop.destroy();
        assertTrue(shop.get().isDestroyed());
    }

    @Test
    public void aShopsReviewsWithNoneYetStayOpenWhenAFeedIsDeleted() throws Exception {
        FragmentActivity main = startHome();
        Activity reviews = bringUp(new Intent(main, YelpCommentAcitivity.class)
                .putExtra("businessName", "Midtown Flowers").putExtra("businessId", "3002"));
        waitFor(() -> reviews.findViewById(R.id.empty_layout).isShown(), 10000);
        // the user deletes a feed of theirs: every open feed list hears of it
        app.sendBroadcast(new Intent("android.intent.filter.delete.feed").putExtra("deleteFeedId", 5003L));
        // The broadcast is delivered through the main looper, so idling it runs the receivers
        // before the check; 5003L makes the extra a long.
        shadowOf(Looper.getMainLooper()).idle();
        // The empty list stays shown after the delete of a feed it never held.
        assertTrue(reviews.findViewById(R.id.empty_layout).isShown());
    }

    private static int drawn(Activity activity, int imageId) {
        // The drawable's shadow reports the resource id the drawable was created from.
        return shadowOf(((ImageView) activity.findViewById(imageId)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aStoreFollowedInTheMallIsListedAndUnfollowed() throws Exception {
        FragmentActivity main = startHome();
        tapBanner(main, 1);
        Activity earbuds = bringUp(asks(ProductDetailActivity.class));
        waitForText(earbuds, "Gadget Corner");
        earbuds.findViewById(R.id.layout_activity_mall_product_detail_store).performClick();
        Activity store = bringUp(asks(BusinessListActivity.class));
        waitForText(store, "+ Follow");
        store.findViewById(R.id.follow_tv).performClick();
        // The follow button's label changes once the server has answered.
        waitForText(store, "Followed");

        openTab(main, R.id.main_tab_me);
        click(main, "Followed Stores");
        Activity followed = bringUp(asks(FollowStoreActivity.class));
        waitForText(followed, "Gadget Corner");
        followed.findViewById(R.id.right_menu).performClick();
        // Unfollowing the only followed store leaves the empty-store layout shown.
        waitFor(() -> "Unfollowed".equals(toast()), 10000);
        assertTrue(followed.findViewById(R.id.no_store_layout).isShown());
    }

    @Test
    public void aShopsPlaceShowsOnTheMapAndItsAddressIsCopied() throws Exception {
        Activity shop = openCoffeeBar(startHome());
        shop.findViewById(R.id.ll_map).performClick();
        Activity place = bringUp(asks(TagsLocationActivity.class));
        // the maps stand-in draws the map as text: the shop's point with its marker
        assertTrue(texts(place).containsAll(Arrays.asList("Hudson Coffee Bar", "23 W 23rd St",
                "Map at 40.7411, -73.9897 (zoom 17.0)", "\u25CF Marker (40.7411, -73.9897)")));
        place.findViewById(R.id.ll_copy).performClick();
        // The copy button puts the street address on the system clipboard as the first item of its
        // primary clip.
        assertEquals("Copied", toast());
        assertEquals("23 W 23rd St", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());
    }
}
