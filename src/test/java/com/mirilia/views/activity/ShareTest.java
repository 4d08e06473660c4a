/*
 * Tests the refer-a-friend screen opened from the home tab's share icon: the invite code and texts
 * the server returns, the SMS, email and share-app intents carrying the invite link, and the rules
 * web page. A second test stores a last chosen city where the server gives no code and checks that
 * the screen then has nothing to share.
 */
package com.mirilia.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.mirilia.activity.R;
import com.mirilia.constant.SharedConstant;
import com.mirilia.utils.text.SharedPrefs;
import com.mirilia.views.activity.share.ShareDetailActivity;

import org.junit.Test;

/** Refer a friend from the home tab */
public class ShareTest extends SettingsTestBase {

    /**
     * Starts on the home tab and taps its share icon; shows returns the refer screen it opens.
     */
    private Activity referFriend() throws Exception {
        FragmentActivity main = startHome();
        main.findViewById(R.id.iv_btn_home_fragment_share).performClick();
        return shows(main);
    }

    @Test
    public void aFriendIsInvitedBySmsOrEmailWithTheUsersCode() throws Exception {
        Activity refer = referFriend();
        // The code comes from the server, so the test waits until it is shown.
        waitForText(refer, "M8800001");
        assertTrue(texts(refer).contains("Invite your friends in New York: a friend who signs up with your code gets a coupon, and so do you."));
        assertTrue(texts(refer).contains("You both get a coupon"));
        // The invite link is the server's base URL plus the user's code; the SMS and email bodies
        // both end with it.
        String link = server.baseUrl() + "web_app.php?m=App&a=invite&code=M8800001";

        click(refer, "SMS");
        // Robolectric returns started intents in order, so this is the one started by the SMS tap.
        Intent sms = shadowOf(refer).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("Join me on Mirilia and get a coupon: " + link, sms.getStringExtra("sms_body"));
        click(refer, "Email");
        // The email tap starts a chooser; the mail intent itself sits in the chooser's
        // EXTRA_INTENT.
        Intent mail = shadowOf(refer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("An invitation to Mirilia", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Join me on Mirilia and get a coupon: " + link, mail.getStringExtra(Intent.EXTRA_TEXT));
        // no share app is installed on the phone
        click(refer.findViewById(R.id.share_list), "Facebook");
        // The toast is shown asynchronously, so it is polled for up to 5 s.
        waitFor(() -> toast() != null, 5000);
        assertEquals("Facebook is not installed", toast());

        click(refer, "How inviting works");
        Activity rules = next(refer);
        assertEquals(ShareDetailActivity.class, rules.getClass());
        // The rules screen is a WebView page; only its loaded URL is checked.
        assertEquals(server.baseUrl() + "web_app.php?m=App&a=inviteRules",
                shadowOf((WebView) rules.findViewById(R.id.share_detail_webview)).getLastLoadedUrl());
    }

    @Test
    public void inACityWithoutTheEventNoCodeIsGiven() throws Exception {
        // the city the user chose last
        SharedPrefs.putString(app, SharedConstant.KEY_LAST_TIME_USER_LOCATION_COUNTRY, "France");
        // These stored keys decide the city the refer screen asks about; they must be set before
        // the screen opens.
        SharedPrefs.putString(app, SharedConstant.KEY_LAST_TIME_USER_LOCATION_CITY, "Paris");
        Activity refer = referFriend();
        // With no code the code field is empty, and More starts no activity.
        assertEquals("", text(refer, R.id.code_text));
        click(refer, "More");
        assertEquals(null, shadowOf(refer).getNextStartedActivity());
    }
}
