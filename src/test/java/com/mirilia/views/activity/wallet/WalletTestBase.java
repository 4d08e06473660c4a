package com.mirilia.views.activity.wallet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.mirilia.activity.R;
import com.mirilia.standin.WalletCommands;
import com.mirilia.views.activity.MainActivity;
import com.mirilia.views.fragments.home.TabTestBase;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/** What the wallet and pay-later tests (part P10) share: the user's main screen, other users' payments, web pages */
public abstract class WalletTestBase extends TabTestBase {

    /** The user logged in before and the main screen is up (for screens that nothing in the app starts) */
    protected Activity mainOf(int uid) throws Exception {
        storeAccount(uid);
        return bringUp(new Intent(app, MainActivity.class));
    }

    /** Another user pays money from their wallet to a receipt code (on their own phone) */
    protected void payByCode(int from, String receiptCode, String money) {
        JsonObject request = new JsonObject();
        request.addProperty("Money", money);
        request.addProperty("Receiptcode", receiptCode);
        request.addProperty("Country", "United States");
        request.addProperty("PayWay", "Wallet");
        request.addProperty("PayEvidence", "verified on the payer's phone");
        request.addProperty("ChargeId", from + "" + System.nanoTime());
        WalletCommands.transfer(server.state(), from, request);
    }

    /** The page the screen's web view loaded, fetched as the web view does (with the app's cookies) */
    protected String page(Activity screen) throws Exception {
        String url = shadowOf((WebView) screen.findViewById(R.id.webview_activity_webview)).getLastLoadedUrl();
        URLConnection connection = new URL(url).openConnection();
        connection.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url));
        try (InputStream in = connection.getInputStream(); Scanner all = new Scanner(in, StandardCharsets.UTF_8.name())) {
            return all.useDelimiter("\\A").next();
        }
    }
}
