package com.mirilia.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

import static com.mirilia.standin.Exchange.refuse;
import static com.mirilia.standin.Exchange.result;
import static com.mirilia.standin.Exchange.text;

/**
 * Stand-in for the backend commands of settings, share and the web pages (part P12): the
 * refer-a-friend event of the caller's city (GETREFERFRIENDEVENT, home.json's "refer": the caller's
 * invitation code and link, the how-it-works steps and the share platforms) and the package of the
 * version that the update check offers ({@link #updatePackage}). The update check itself
 * (APPUPDATE) and the pages of pages.json are {@link StartCommands}'.
 */
public class SettingsCommands implements CommandHandlers {

    /** Where the update check's ApkURL points: GET /apk/&lt;version name&gt;.apk */
    static final String PACKAGE_PATH = "/apk/";

    @Override
    public void register(Registry registry) {
        registry.command("GETREFERFRIENDEVENT", SettingsCommands::referFriendEvent);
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
        for (JsonElement known : ServerState.data("cities.json").getAsJsonArray()) {
            JsonObject item = known.getAsJsonObject();
            if (text(item, "city").equalsIgnoreCase(city) && text(item, "country").equalsIgnoreCase(country)) {
                return true;
            }
        }
        return false;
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
