package com.mirilia.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import static com.mirilia.standin.Exchange.refuse;
import static com.mirilia.standin.Exchange.result;
import static com.mirilia.standin.Exchange.text;

/**
 * Stand-in for the backend commands of settings, share and the web pages: the
 * refer-a-friend event of the caller's city (GETREFERFRIENDEVENT, home.json's "refer": the caller's
 * invitation code and link, the how-it-works steps and the share platforms), the new-user event
 * (GETEVENTINFO, coupons.json's "newUser": an account that signed up within its "days" is given its
 * coupons once, valid for "validDays" from then, with their count and total in the title; anyone
 * else, or the same account again, gets none) and the package of the version that the update check
 * offers ({@link #updatePackage}). The update check itself
 * (APPUPDATE) and the pages of pages.json are {@link StartCommands}'.
 */
public class SettingsCommands implements CommandHandlers {

    /** Where the update check's ApkURL points: GET /apk/&lt;version name&gt;.apk */
    static final String PACKAGE_PATH = "/apk/";

    @Override
    public void register(Registry registry) {
        registry.command("GETREFERFRIENDEVENT", SettingsCommands::referFriendEvent);
        registry.command("GETEVENTINFO", SettingsCommands::newUserEvent);
    }

    /** The uids that the new-user event has given its coupons */
    static class NewUserEvent {
        final Set<Integer> given = new HashSet<>();
    }

    static JsonObject newUserEvent(Exchange exchange, JsonObject params) {
        ServerState.User user = exchange.state().user(exchange.requireUid());
        if (user == null) {
            return refuse(0, "log in first");
        }
        JsonObject event = ServerState.data("coupons.json").getAsJsonObject().getAsJsonObject("newUser");
        long now = System.currentTimeMillis() / 1000;
        boolean recent = user.registeredAt > 0 && now - user.registeredAt / 1000 <= event.get("days").getAsLong() * 86400;
        NewUserEvent given = exchange.state().part(NewUserEvent.class, NewUserEvent::new);
        JsonArray coupons = new JsonArray();
        BigDecimal total = BigDecimal.ZERO;
        synchronized (given) {
            if (recent && given.given.add(user.uid)) {
                for (JsonElement item : event.getAsJsonArray("coupons")) {
                    JsonObject coupon = item.getAsJsonObject().deepCopy();
                    coupon.addProperty("uid", String.valueOf(user.uid));
                    coupon.addProperty("stm", now);
                    coupon.addProperty("etm", now + event.get("validDays").getAsLong() * 86400);
                    coupons.add(coupon);
                    total = total.add(coupon.get("price").getAsBigDecimal());
                }
            }
        }
        String currency = coupons.size() > 0 ? text(coupons.get(0).getAsJsonObject(), "currency") : "";
        JsonObject reply = result(1);
        reply.addProperty("Title", String.format(text(event, "title"), coupons.size(), currency, total.toPlainString()));
        reply.addProperty("TotalMoney", total.toPlainString());
        reply.addProperty("TotalNum", coupons.size());
        reply.add("CouponList", coupons);
        return reply;
    }

    /**
     * The event runs in the cities of cities.json; the caller's code is the letter M and their
     * Mirilia ID, and the link to share is the invitation page with that code.
     */
    static JsonObject referFriendEvent(Exchange exchange, JsonObject params) {
        ServerState.User user = exchange.state().user(exchange.requireUid());
        if (user == null) {
            return refuse(0, "log in first");
        }
        String city = text(params, "City");
        if (!knownCity(city, text(params, "Country"))) {
            return refuse(0, "no invitation event in " + city);
        }
        JsonObject refer = ServerState.data("home.json").getAsJsonObject().getAsJsonObject("refer").deepCopy();
        String code = "M" + user.miriliaId;
        String page = exchange.server().baseUrl() + "web_app.php?m=App&a=";
        refer.addProperty("desc", String.format(text(refer, "desc"), city));
        refer.addProperty("code", code);
        refer.addProperty("url", page + "invite&code=" + code);
        refer.addProperty("rules_url", page + "inviteRules");
        JsonObject reply = result(1);
        reply.add("Event", refer);
        return reply;
    }

    private static boolean knownCity(String city, String country) {
        JsonObject known = HotelCommands.cityNamed(city);
        return known != null && text(known, "country").equalsIgnoreCase(country);
    }

    /**
     * The package of the version offered (ServerState.latestVersionName), by its file name; null
     * for any other. The package is the app's own build (the resource APK that the host loads).
     */
    static byte[] updatePackage(ServerState state, String name) {
        if (!name.equals(state.latestVersionName() + ".apk")) {
            return null;
        }
        Properties config = new Properties();
        try (InputStream in = SettingsCommands.class.getClassLoader().getResourceAsStream("com/android/tools/test_config.properties")) {
            config.load(in);
            return Files.readAllBytes(Paths.get(config.getProperty("android_resource_apk")));
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("no built package to offer", e);
        }
    }
}
