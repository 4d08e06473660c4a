package com.mirilia.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mirilia.activity.BuildInfo;

import java.util.Map;

import static com.mirilia.standin.Exchange.refuse;
import static com.mirilia.standin.Exchange.result;
import static com.mirilia.standin.Exchange.text;

/**
 * Stand-in for the backend commands of the start: the domain list, the update check and the web
 * pages of pages.json. Logging in and signing up are {@link LoginCommands}.
 */
public class StartCommands implements CommandHandlers {

    @Override
    public void register(Registry registry) {
        registry.command("GETDOMAINLISTBETA", StartCommands::domainList);
        registry.command("APPUPDATE", StartCommands::appUpdate);
        registry.page("/web_app.php", StartCommands::webPage);
    }

    // ---- start ----------------------------------------------------------------------------

    /**
     * Every category of domains.json, for every language, names this server: its HTTPS address
     * with the category's path, and for "message" the chat socket; a language added with
     * ServerState.addDomainLanguage names this host at its own port.
     */
    static JsonObject domainList(Exchange exchange, JsonObject params) {
        JsonObject domains = ServerState.data("domains.json").getAsJsonObject();
        JsonObject list = new JsonObject();
        for (Map.Entry<String, JsonElement> category : domains.getAsJsonObject("categories").entrySet()) {
            boolean chat = "message".equals(category.getKey());
            JsonObject item = new JsonObject();
            item.addProperty("Scheme", chat ? "tcp" : "https");
            item.addProperty("Host", BuildInfo.SERVER_HOST);
            item.addProperty("Port", String.valueOf(chat ? exchange.server().chatPort() : exchange.server().port()));
            item.addProperty("Path", category.getValue().getAsString());
            JsonObject byLanguage = new JsonObject();
            for (JsonElement language : domains.getAsJsonArray("languages")) {
                JsonArray hosts = new JsonArray();
                hosts.add(item);
                byLanguage.add(language.getAsString(), hosts);
            }
            for (Map.Entry<String, Integer> other : exchange.state().domainLanguages().entrySet()) {
                JsonObject moved = item.deepCopy();
                moved.addProperty("Port", String.valueOf(other.getValue()));
                JsonArray hosts = new JsonArray();
                hosts.add(moved);
                byLanguage.add(other.getKey(), hosts);
            }
            list.add(category.getKey(), byLanguage);
        }
        JsonObject reply = result("1");
        reply.add("DomainList", list);
        return reply;
    }

    /** The version the server offers (at first the app's own, so no update); the app compares. */
    static JsonObject appUpdate(Exchange exchange, JsonObject params) {
        String packageName = text(exchange.header(), "PackageName");
        if (!packageName.isEmpty() && !BuildInfo.PACKAGE_NAME.equals(packageName)) {
            return refuse(0, "unknown app " + packageName);
        }
        ServerState state = exchange.state();
        JsonObject reply = result(1);
        reply.addProperty("AppName", BuildInfo.PACKAGE_NAME);
        reply.addProperty("ApkURL", exchange.server().baseUrl() + "apk/" + state.latestVersionName() + ".apk");
        reply.addProperty("VerName", state.latestVersionName());
        reply.addProperty("LastVersion", String.valueOf(state.latestVersionCode()));
        reply.addProperty("Force", state.forceUpdate() ? "1" : "0");
        reply.addProperty("Description", state.updateDescription());
        return reply;
    }

    /** web_app.php?a=PAGE: the pages of pages.json. */
    static String webPage(StandInServer server, Map<String, String> query) {
        JsonObject pages = ServerState.data("pages.json").getAsJsonObject();
        String name = query.containsKey("a") ? query.get("a") : "";
        if (!pages.has(name)) {
            return null;
        }
        JsonObject content = pages.getAsJsonObject(name);
        return page(text(content, "title"), text(content, "text"));
    }

    static String page(String title, String text) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + text + "</p></body></html>";
    }
}
