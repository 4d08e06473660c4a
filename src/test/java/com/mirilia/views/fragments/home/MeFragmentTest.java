/*
 * Checks the Me tab for user 10001 against the test server: the profile name and ID, the badge of
 * orders to use, and that each entry opens its own screen.
 */
package com.mirilia.views.fragments.home;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.views.activity.SettingActivity;
import com.mirilia.views.activity.WealthActivity;
import com.mirilia.views.activity.contacts.FollowersActivity;
import com.mirilia.views.activity.contacts.FollowingActivity;
import com.mirilia.views.activity.feed.FriendCycleFeedsActivity;
import com.mirilia.views.activity.gold.AssetsActivity;
import com.mirilia.views.activity.gold.WalletActivity;
import com.mirilia.views.activity.order.CouponOrderListActivity;
import com.mirilia.views.activity.pay.QRPayActivity;
import com.mirilia.views.activity.shop.YelpCouponActivity;
import com.mirilia.views.web.WebViewActivity;

import org.junit.Test;

public class MeFragmentTest extends TabTestBase {

    @Test
    public void theMeTabShowsTheProfileAndOpensEachEntry() throws Exception {
        // startHome logs in user 10001 and returns only once the home shows its hotel text, so the
        // tab bar can be tapped.
        FragmentActivity main = startHome();
        openTab(main, R.id.main_tab_me);
        waitForText(main, "Alice Walker", "Acme ID:8800001");
        // one order waits to be used
        TextView toUse = main.findViewById(R.id.order_number);
        // The badge fills in after a server call, so this polls until it is visible and reads
        // exactly "1".
        waitFor(() -> toUse.getVisibility() == View.VISIBLE && "1".contentEquals(toUse.getText()), 10000);

        // entries and screens are parallel arrays. Tapping entries[i] must start screens[i], so an
        // entry added to one array needs its screen at the same index in the other.
        String[] entries = {"Pay code", "Wallet", "Moments", "Following", "Followers", "Coupons", "$DR", "Wealth"};
        Class<?>[] screens = {QRPayActivity.class, WalletActivity.class, FriendCycleFeedsActivity.class, FollowingActivity.class,
                FollowersActivity.class, YelpCouponActivity.class, AssetsActivity.class, WealthActivity.class};
        for (int i = 0; i < entries.length; i++) {
            click(main, entries[i]);
            // opens pops the next started intent, checks its class and that the screen comes up.
            // The next tap's intent is then the next one in the queue.
            opens(screens[i]);
        }
        click(main, "My orders");
        opens(CouponOrderListActivity.class);
        // The settings icon has no text, so it is tapped by id, not by click.
        main.findViewById(R.id.set_iv).performClick();
        opens(SettingActivity.class);
        waitFor(() -> main.findViewById(R.id.img_me_invitation).getVisibility() == View.VISIBLE, 10000);
        main.findViewById(R.id.img_me_invitation).performClick();
        // asks checks only the intent's class. The screen is brought up afterwards by bringUp,
        // once the url has been checked.
        Intent invitation = asks(WebViewActivity.class);
        assertTrue(invitation.getStringExtra("url").contains("a=invite"));
        bringUp(invitation);
    }
}
