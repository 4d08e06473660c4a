package com.mirilia.views.activity.wallet;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.mirilia.activity.R;
import com.google.gson.JsonParser;
import com.mirilia.standin.Exchange;
import com.mirilia.utils.crypto.PasswordEncoder;
import com.mirilia.views.activity.pay.PayTestBase;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** What the wallet and pay-later tests share: the user's main screen, other users' payments, web pages */
public abstract class WalletTestBase extends PayTestBase {

    /** The user starts the app, opens the Me tab and taps one of its entries: the screen that this opens */
    protected Activity fromMeTab(int uid, String entry) throws Exception {
        FragmentActivity main = startHome(uid);
        openTab(main, R.id.main_tab_me);
        waitForText(main, server.state().user(uid).firstName + " " + server.state().user(uid).lastName);
        click(main, entry);
        return next(main);
    }

    /**
     * Another user, on their own phone, sends money from their wallet (their PIN unlocks the
     * payment) to a contact's uid or to a receipt code that they scanned; returns the charge id
     */
    protected String sendFromPhone(int from, String pin, String payee, String money) throws Exception {
        JsonObject login = new JsonObject();
        login.addProperty("UserId", Exchange.encoded(String.valueOf(server.state().user(from).miriliaId)));
        login.addProperty("Password", PasswordEncoder.encode(passwordOf(from)));
        String session = send("", "LOGIN", login).get("SessionId").getAsString();
        JsonObject pwd = new JsonObject();
        pwd.addProperty("Pwd", PasswordEncoder.encode(pin));
        pwd.addProperty("PayEvidenceType", "temporary");
        JsonObject request = new JsonObject();
        request.addProperty("Money", money);
        request.addProperty(payee.matches("[0-9]+") ? "ToUid" : "Receiptcode", payee);
        request.addProperty("Country", "United States");
        request.addProperty("PayWay", "Wallet");
        request.addProperty("PayEvidence", reply(send(session, "VERIFYUSERPWD", pwd), "VERIFYUSERPWD").get("PayEvidence").getAsString());
        request.addProperty("ChargeId", from + "" + System.currentTimeMillis());
        assertEquals(1, reply(send(session, "USERTANSFERSEND", request), "USERTANSFERSEND").get("Result").getAsInt());
        return request.get("ChargeId").getAsString();
    }

    /** The envelope of one command that another phone sends to the server in its session, and the server's reply */
    protected static JsonObject send(String session, String command, JsonObject params) throws Exception {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("SessionId", session);
        envelope.add("Command", new JsonObject());
        envelope.getAsJsonObject("Command").add(command, params);
        HttpURLConnection post = (HttpURLConnection) new URL(server.baseUrl() + "server.php").openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(envelope.toString().getBytes(StandardCharsets.UTF_8));
        return new JsonParser().parse(read(post)).getAsJsonObject();
    }

    protected static JsonObject reply(JsonObject envelope, String command) {
        return envelope.getAsJsonObject("Command").getAsJsonObject(command);
    }

    /** The page the screen's web view loaded, fetched as the web view does (with the app's cookies) */
    protected String page(Activity screen) throws Exception {
        return page(screen, R.id.webview_activity_webview);
    }
}
