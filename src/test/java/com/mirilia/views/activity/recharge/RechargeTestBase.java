package com.mirilia.views.activity.recharge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.mirilia.views.activity.wallet.WalletTestBase;

/** What the recharge, gold and wealth tests (P11) share: fields typed and read, lists scrolled, web bridges. */
public abstract class RechargeTestBase extends WalletTestBase {

    /** Types the text into the screen's field */
    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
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

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
