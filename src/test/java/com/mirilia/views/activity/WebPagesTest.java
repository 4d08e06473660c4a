package com.mirilia.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;

import com.mirilia.activity.R;
import com.mirilia.views.activity.share.ShareReferFriendActivity;
import com.mirilia.views.web.WebViewActivity;
import com.mirilia.views.web.common.UniversalWebActivity;

import org.junit.Test;

/** The app's web pages and what they hand the app through their "wx" bridge */
public class WebPagesTest extends SettingsTestBase {

    private WebViewActivity.JsBridge bridge(Activity page) {
        WebView view = page.findViewById(R.id.webview_activity_webview);
        return (WebViewActivity.JsBridge) shadowOf(view).getJavascriptInterface("wx");
    }

    private Activity membershipPage(int uid, String name) throws Exception {
        FragmentActivity main = startHome(uid);
        meTab(main, name);
        main.findViewById(R.id.ll_member_card).performClick();
        return next(main);
    }

    private void chooseLevel(Activity page) throws Exception {
        bridge(page).actionFromJsWithParam(null, "{\"currency\":\"USD\",\"country\":\"United States\",\"currency_symbols\":\"$\","
                + "\"price\":20,\"level\":1,\"language\":\"en\"}");
    }

    private String loaded(Activity page) {
        return shadowOf((WebView) page.findViewById(R.id.webview_activity_webview)).getLastLoadedUrl();
    }

    @Test
    public void theInvitationPageSharesItsLinkToWhatsApp() throws Exception {
        // WhatsApp is installed on the phone
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsapp);
        FragmentActivity main = startHome();
        meTab(main);
        waitFor(() -> main.findViewById(R.id.img_me_invitation).getVisibility() == View.VISIBLE, 10000);
        main.findViewById(R.id.img_me_invitation).performClick();
        Activity page = next(main);
        String link = loaded(page);
        assertTrue(link, link.startsWith(server.baseUrl() + "web_app.php?m=App&a=invite&"));

        // the page's share button hands the app its text and link
        bridge(page).actionFromJsWithParam(link, "Invite a friend");
        shadowOf(Looper.getMainLooper()).idle();
        dialogView().findViewById(R.id.share_shop_whatsapp_button).performClick();
        Intent share = shadowOf(page).getNextStartedActivity();
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals("Invite a friend \n " + link + "&action=whatsappshare", share.getStringExtra(Intent.EXTRA_TEXT));

        // a banner page's "invite friends" action
        bridge(page).bannerFromJsWithParam("{\"ActionType\":\"3\",\"Action\":\"\",\"position\":\"1\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShareReferFriendActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theMembershipPageTakesTheFeeByThePaymentPin() throws Exception {
        // Bob has a saved card and a payment PIN
        Activity page = membershipPage(10002, "Bob Stone");
        assertTrue(loaded(page), loaded(page).startsWith(server.baseUrl() + "web_app.php?m=App&a=memberApply&Country="));

        // the page hands the app the level chosen and its fee
        chooseLevel(page);
        pin(page, "135790");
        waitFor(page::isFinishing, 20000);
        assertEquals(100, server.state().user(10002).balance.intValue());
    }

    @Test
    public void anotherAppsCardBroadcastTakesNoFee() throws Exception {
        // Bob pays the fee by his PIN: its pay evidence is kept for his next payments
        Activity page = membershipPage(10002, "Bob Stone");
        chooseLevel(page);
        pin(page, "135790");
        waitFor(page::isFinishing, 20000);
        // on the page again, while the PIN is asked, another app sends the card action
        Activity again = bringUp(page.getIntent());
        chooseLevel(again);
        cardBroadcastFromOtherApp();
        letRun();
        // a fee paid closes the page
        assertFalse(again.isFinishing());
    }

    @Test
    public void theMembershipPageFreesItselfWhenThePinIsRightButNoCardIsSaved() throws Exception {
        // Dana has a payment PIN but no saved card
        Activity page = membershipPage(10004, "Dana Park");
        chooseLevel(page);
        pin(page, "246810");
        shadowOf(Looper.getMainLooper()).idle();

        // the payment spinner goes away again and no longer takes the page's touches
        View overlay = page.findViewById(R.id.progressbar_lay);
        waitFor(() -> page.findViewById(R.id.img_pay_progress).getVisibility() == View.GONE && !overlay.isClickable(), 20000);
    }

    @Test
    public void theHomesSecondFloorOpensTheLotteryPageWhichClosesItself() throws Exception {
        FragmentActivity main = startHome();
        pullDown(main.findViewById(R.id.lv_fragment_home1), 5);
        Activity lottery = next(main);
        assertEquals(UniversalWebActivity.class, lottery.getClass());
        WebView view = lottery.findViewById(R.id.webview_activity_universal_web_view);
        String url = shadowOf(view).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.baseUrl() + "web_app.php?m=App&a=lottery&uid=10001&source="));
        // the page's close button
        ((UniversalWebActivity.JsBridge) shadowOf(view).getJavascriptInterface("wx")).actionFromJsWithParam("back", "");
        assertTrue(lottery.isFinishing());
    }
}
