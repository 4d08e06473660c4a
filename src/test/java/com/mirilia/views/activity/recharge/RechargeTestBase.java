package com.mirilia.views.activity.recharge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.views.activity.pay.PayTestBase;

import org.apache.commons.io.IOUtils;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** What the recharge, gold and wealth tests (P11) share: an entry of the me tab opened, fields typed and read. */
public abstract class RechargeTestBase extends PayTestBase {

    /** The user starts the app, opens the me tab and taps one of its entries: the screen it opens */
    protected Activity fromMe(int uid, String entry) throws Exception {
        FragmentActivity main = startHome(uid);
        openTab(main, R.id.main_tab_me);
        click(main, entry);
        return shows(main);
    }

    /** Types the text into the screen's field */
    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Scrolls the screen's list to the row, as a finger does, and lets it lay the row out */
    protected void scroll(Activity screen, int listId, int position) {
        ((RecyclerView) screen.findViewById(listId)).scrollToPosition(position);
        waitFor(() -> !screen.findViewById(listId).isLayoutRequested(), 5000);
    }

    /** The web page the screen's web view loaded, as the stand-in serves it */
    protected static String loadedPage(Activity screen, int webViewId) throws Exception {
        String url = shadowOf((WebView) screen.findViewById(webViewId)).getLastLoadedUrl();
        try (InputStream in = new URL(url).openStream()) {
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        }
    }

    /** The object the screen's web view hands its page's script under the name */
    protected static Object bridge(Activity screen, int webViewId, String name) {
        return shadowOf((WebView) screen.findViewById(webViewId)).getJavascriptInterface(name);
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
