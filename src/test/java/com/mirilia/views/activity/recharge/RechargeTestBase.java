package com.mirilia.views.activity.recharge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.AdapterView;

import com.mirilia.activity.R;
import com.mirilia.constant.SharedConstant;
import com.mirilia.utils.text.SharedPrefs;
import com.mirilia.views.activity.wallet.WalletTestBase;

/** What the recharge, gold and wealth tests share: fields typed and read, lists scrolled, web bridges. */
public abstract class RechargeTestBase extends WalletTestBase {

    /**
     * The user starts the app in New York and picks Shanghai as the city (mobile and fuel-card
     * top-ups are open in China): the main screen
     */
    protected FragmentActivity inShanghai(int uid) throws Exception {
        FragmentActivity main = startHome(uid);
        click(main, "New York");
        Activity cities = next(main);
        click(cities, "Search for a city");
        Activity search = next(cities);
        // the box asks a second after typing
        Thread.sleep(1100);
        type(search, R.id.et_search_city, "Shanghai");
        waitForText(search, "Shanghai, China");
        tapItem((AdapterView<?>) search.findViewById(R.id.lv_search), 0);
        shadowOf(cities).receiveResult(search.getIntent(), Activity.RESULT_OK, shadowOf(search).getResultIntent());
        back(search, cities);
        back(cities, main);
        waitFor(() -> SharedPrefs.getInt2(app, SharedConstant.KEY_RECHARGE_SWITCH) == 1, 10000);
        return main;
    }

    /** Scrolls the screen's list to the row, as a finger does, and lets it lay the row out */
    protected void scroll(Activity screen, int listId, int position) {
        ((RecyclerView) screen.findViewById(listId)).scrollToPosition(position);
        waitFor(() -> !screen.findViewById(listId).isLayoutRequested(), 5000);
    }

    /** The object the screen's web view hands its page's script under the name */
    protected static Object bridge(Activity screen, int webViewId, String name) {
        return shadowOf((WebView) screen.findViewById(webViewId)).getJavascriptInterface(name);
    }
}
