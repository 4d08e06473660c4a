package com.mirilia.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static com.mirilia.standin.Exchange.refuse;
import static com.mirilia.standin.Exchange.result;
import static com.mirilia.standin.Exchange.text;

/**
 * Stand-in for the backend commands of local shops, deals, coupons and their orders.
 * The shops of the catalogue (shops.json: each with its deals under Coupon and its quick-pay
 * offers under Shanhui) are found by kind, search, district, ranking and topic (home.json names
 * the kinds, districts, rankings and topics); a deal shows what is left of it (PayCommands sells
 * them). The state holds each shop's reviews (seeded from shops.json), bookmarks and the star each
 * user gave. The orders (HomeCommands.shopping) show their detail, and their voucher codes are
 * refunded after the platform's review; an order offers its shop's share event (home.json);
 * coupons are HotelCommands' (coupons.json), announced once.
 */
public class ShopCommands implements CommandHandlers {

    /** How far (km) from a point a shop may be to be in its district, when the request names no range */
    static final double CIRCLE_RANGE_KM = 20;

    /** The part's state */
    static class Shops {
        final Map<Integer, Set<String>> bookmarks = new LinkedHashMap<>();
        final Map<String, Map<Integer, Integer>> stars = new LinkedHashMap<>();
        /** Each mall store's followers */
        final Map<String, Set<Integer>> followers = new LinkedHashMap<>();
        /** Each shop's reviews (feeds, as the app reads them), newest last */
        final Map<String, List<JsonObject>> reviews = new LinkedHashMap<>();

        Shops() {
            for (JsonObject shop : catalogue()) {
                for (JsonElement review : shop.has("Reviews") ? shop.getAsJsonArray("Reviews") : new JsonArray()) {
                    reviews(text(shop, "BusinessId")).add(review.getAsJsonObject());
                }
            }
        }

        synchronized List<JsonObject> reviews(String businessId) {
            return reviews.computeIfAbsent(businessId, k -> new ArrayList<>());
        }

        synchronized Set<String> bookmarks(int uid) {
            return bookmarks.computeIfAbsent(uid, k -> new LinkedHashSet<>());
        }
    }

    @Override
    public void register(Registry registry) {
        registry.command("GETBUSINESSINFO", ShopCommands::businessInfo);
        registry.command("GETBUSINESSCIRCLE", ShopCommands::businessCircle);
        registry.command("GETBUSINESSTOPDATA", ShopCommands::businessTop);
        registry.command("DIMENSIONALGETEXPANDBUSINESS", ShopCommands::searchSuggestions);
        registry.command("GETSEARCHBUSINESSINFO", ShopCommands::searchBusiness);
        registry.command("DIMENSIONALGETSEARCHBUSINESS", ShopCommands::searchBusiness);
        registry.command("GETTOPICBUSINESS", ShopCommands::topic);
        registry.command("GETDAYSALE", ShopCommands::daySale);
        registry.command("GETFLASHSALE", ShopCommands::flashSale);
        registry.command("GETBUSINESSDETAIL", ShopCommands::businessDetail);
        registry.command("CHECKBUSINESSISBOOKMARK", ShopCommands::isBookmarked);
        registry.command("BOOKMARKBUSINESSSHOP", ShopCommands::bookmark);
        registry.command("CANCLEBOOKMARKBUSINESSSHOP", ShopCommands::cancelBookmarks);
        registry.command("GERUSERBOOKMARKBUSINESSSHOPLIST", ShopCommands::bookmarks);
        registry.command("RATINGSTAR", ShopCommands::ratingStar);
        registry.command("GETBUSINESSCOUPONINFO", ShopCommands::dealInfo);
        registry.command("GETBUSINESSFEED", ShopCommands::reviews);
        registry.page("/web_app.php", ShopCommands::businessCodePage);
        registry.page("/server.php", ShopCommands::quickPayRulesPage);
        registry.command("FOLLOW", ShopCommands::follow);
        registry.command("FOLLOWSHOP", ShopCommands::followedStores);
        registry.command("ADDREFUND", ShopCommands::applyRefund);
        registry.command("DELREFUND", ShopCommands::cancelRefund);
        registry.command("GETREFUNDETAIL", ShopCommands::refundDetail);
        registry.command("GETSHAREEVENTINFO", ShopCommands::shareEventInfo);
        // the orders screen's food orders and their tips, kept by the food part
        registry.command("RMSORDERLIST", FoodCommands::list);
        registry.command("RMSPAYTIPS", FoodCommands::payTips);
    }

    static Shops shops(Exchange exchange) {
        return exchange.state().part(Shops.class, Shops::new);
    }

    // ---- finding shops ------------------------------------------------------------------------

    /** The shops of the city asked about (SetCity, else the phone's City), of the kind (PfType; "", "0": all) */
    static List<JsonObject> shopsOf(Exchange exchange, String kind) {
        String city = text(exchange.header(), "SetCity");
        if (city.isEmpty()) {
            city = text(exchange.header(), "City");
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject shop : catalogue()) {
            if (city.equalsIgnoreCase(text(shop, "City")) && ofKind(shop, kind)) {
                found.add(listed(exchange, shop));
            }
        }
        return found;
    }

    private static boolean ofKind(JsonObject shop, String kind) {
        return kind.isEmpty() || "0".equals(kind) || "null".equals(kind) || kind.equals(text(shop, "PfType"));
    }

    static List<JsonObject> catalogue() {
        List<JsonObject> shops = new ArrayList<>();
        for (JsonElement shop : ServerState.data("shops.json").getAsJsonArray()) {
            shops.add(shop.getAsJsonObject());
        }
        return shops;
    }

    static JsonObject shop(String businessId) {
        for (JsonObject shop : catalogue()) {
            if (text(shop, "BusinessId").equals(businessId)) {
                return shop;
            }
        }
        return null;
    }

    /** A shop as the lists show it: its deals with what is left of them, its reviews counted, its website (Net) a page here */
    static JsonObject listed(Exchange exchange, JsonObject shop) {
        JsonObject item = shop.deepCopy();
        item.remove("Reviews");
        if (item.has("Net")) {
            item.addProperty("Net", exchange.server().baseUrl() + text(shop, "Net"));
        }
        item.addProperty("FeedNum", String.valueOf(shops(exchange).reviews(text(shop, "BusinessId")).size()));
        if (item.has("Coupon")) {
            JsonArray deals = new JsonArray();
            for (JsonElement deal : item.getAsJsonArray("Coupon")) {
                deals.add(deal(exchange, deal.getAsJsonObject()));
            }
            item.add("Coupon", deals);
        }
        return item;
    }

    /** A deal with what is left of it (num) and how many were bought (buy_num; PayCommands sells them) */
    static JsonObject deal(Exchange exchange, JsonObject deal) {
        JsonObject item = deal.deepCopy();
        PayCommands.Cards cards = PayCommands.cards(exchange.state());
        int sold;
        synchronized (cards) {
            sold = cards.sold.getOrDefault(text(deal, "id"), 0);
        }
        item.addProperty("num", Math.max(0, deal.get("num").getAsInt() - sold));
        item.addProperty("buy_num", deal.get("buy_num").getAsInt() + sold);
        return item;
    }

    /**
     * Sorts by the request's order ("Field ASC|DESC", the field's text length for
     * "length(Field)"; numbers as numbers) and answers one page of Rows from the offset in Code,
     * the next offset in Code.
     */
    static JsonObject page(List<JsonObject> shops, JsonObject params, String listKey) {
        String[] order = text(params, "OrderBy").trim().split("\\s+");
        if (!order[0].isEmpty()) {
            boolean byLength = order[0].startsWith("length(");
            String field = byLength ? order[0].substring(7, order[0].length() - 1) : order[0];
            Comparator<JsonObject> by = Comparator.comparingDouble(s -> byLength ? text(s, field).length() : number(text(s, field)));
            shops.sort(order.length > 1 && "DESC".equalsIgnoreCase(order[1]) ? by.reversed() : by);
        }
        int offset = (int) number(text(params, "Code"));
        int rows = params.has("Rows") ? params.get("Rows").getAsInt() : 20;
        JsonArray page = new JsonArray();
        for (int i = Math.max(0, offset); i < shops.size() && i < offset + rows; i++) {
            page.add(shops.get(i));
        }
        JsonObject reply = result(1);
        reply.addProperty("Code", String.valueOf(offset + page.size()));
        reply.add(listKey, page);
        return reply;
    }

    /** The shops of one kind (PfType), as a category lists them */
    static JsonObject businessInfo(Exchange exchange, JsonObject params) {
        return page(shopsOf(exchange, text(params, "PfType")), params, "BusinessList");
    }

    /**
     * The shops of a kind within range (ShowDistance, metres) of the district's point, each with
     * its distance; the kinds of the shops in range.
     */
    static JsonObject businessCircle(Exchange exchange, JsonObject params) {
        double lat = number(text(params, "Lat"));
        double lng = number(text(params, "Lng"));
        double range = params.has("ShowDistance") && number(text(params, "ShowDistance")) > 0
                ? number(text(params, "ShowDistance")) / 1000 : CIRCLE_RANGE_KM;
        List<JsonObject> near = new ArrayList<>();
        Set<String> kindsNear = new LinkedHashSet<>();
        for (JsonObject shop : catalogue()) {
            double km = HomeCommands.distanceKm(lat, lng, number(text(shop, "Lat")), number(text(shop, "Lng")));
            if (km <= range) {
                kindsNear.add(text(shop, "PfType"));
                if (ofKind(shop, text(params, "PfType"))) {
                    JsonObject item = listed(exchange, shop);
                    item.addProperty("ShowDistance", String.format(Locale.ROOT, "%.1f", km));
                    near.add(item);
                }
            }
        }
        JsonObject reply = page(near, params, "List");
        reply.add("BusinessTypes", kinds(kindsNear));
        return reply;
    }

    /** "All" and the kinds of home.json that are among those given */
    private static JsonArray kinds(Set<String> present) {
        JsonArray kinds = new JsonArray();
        JsonObject all = new JsonObject();
        all.addProperty("PfType", "0");
        all.addProperty("Name", "All");
        kinds.add(all);
        for (JsonElement kind : home().getAsJsonArray("kinds")) {
            if (present.contains(text(kind.getAsJsonObject(), "PfType"))) {
                kinds.add(kind);
            }
        }
        return kinds;
    }

    /** The ranking of a kind (Param: its PfType) in the city, best ranked first */
    static JsonObject businessTop(Exchange exchange, JsonObject params) {
        params.addProperty("OrderBy", "Ranking ASC");
        return page(shopsOf(exchange, text(params, "Param")), params, "BusinessList");
    }

    private static boolean holds(String text, String word) {
        return !word.isEmpty() && text.toLowerCase(Locale.ROOT).contains(word.toLowerCase(Locale.ROOT));
    }

    /**
     * Suggestions while typing: for an address (Area) the districts and streets of the city that
     * hold it, for a dish or name (SearchWord) the kinds of shop (Tag) and the shops that hold it.
     */
    static JsonObject searchSuggestions(Exchange exchange, JsonObject params) {
        String area = text(params, "Area").trim();
        String word = text(params, "SearchWord").trim();
        Set<String> circles = new LinkedHashSet<>();
        Set<String> streets = new LinkedHashSet<>();
        Set<String> dishes = new LinkedHashSet<>();
        JsonArray businesses = new JsonArray();
        for (JsonObject shop : shopsOf(exchange, "")) {
            if (holds(text(shop, "BusinessArea"), area)) {
                circles.add(text(shop, "BusinessArea"));
            }
            if (holds(text(shop, "Location"), area)) {
                streets.add(text(shop, "Location"));
            }
            if (holds(text(shop, "Tag"), word)) {
                dishes.add(text(shop, "Tag"));
            }
            if (holds(text(shop, "Name"), word)) {
                businesses.add(shop);
            }
        }
        JsonObject reply = result(1);
        reply.add("CircleList", strings(circles));
        reply.add("StreetList", strings(streets));
        reply.add("DishesList", strings(dishes));
        reply.add("BusinessList", businesses);
        return reply;
    }

    private static JsonArray strings(Set<String> values) {
        JsonArray array = new JsonArray();
        values.forEach(array::add);
        return array;
    }

    /**
     * The shops of the city of a kind whose name, kind (Tag) or description holds the search word
     * and, when Area is given, whose district or street holds it; the kinds found.
     */
    static JsonObject searchBusiness(Exchange exchange, JsonObject params) {
        String word = text(params, "SearchWord").trim();
        String area = text(params, "Area").trim();
        List<JsonObject> found = new ArrayList<>();
        Set<String> kindsFound = new LinkedHashSet<>();
        for (JsonObject shop : shopsOf(exchange, "")) {
            boolean named = word.isEmpty() || holds(text(shop, "Name"), word) || holds(text(shop, "Tag"), word)
                    || holds(text(shop, "Info"), word);
            boolean there = area.isEmpty() || holds(text(shop, "BusinessArea"), area) || holds(text(shop, "Location"), area);
            if (named && there) {
                kindsFound.add(text(shop, "PfType"));
                if (ofKind(shop, text(params, "PfType"))) {
                    found.add(shop);
                }
            }
        }
        JsonObject reply = page(found, params, "BusinessList");
        reply.add("BusinessPfTypes", kinds(kindsFound));
        return reply;
    }

    static JsonObject home() {
        return ServerState.data("home.json").getAsJsonObject();
    }

    /** A topic of home.json (Param: its id) with its shops */
    static JsonObject topic(Exchange exchange, JsonObject params) {
        for (JsonElement t : home().getAsJsonArray("topics")) {
            JsonObject topic = t.getAsJsonObject();
            if (text(topic, "id").equals(text(params, "Param"))) {
                JsonObject list = topic.deepCopy();
                JsonArray shops = new JsonArray();
                for (JsonElement id : topic.getAsJsonArray("TopicBusiness")) {
                    shops.add(listed(exchange, shop(id.getAsString())));
                }
                list.add("TopicBusiness", shops);
                JsonObject reply = result(1);
                reply.add("list", list);
                return reply;
            }
        }
        return refuse(0, "No such topic.");
    }

    // ---- sales --------------------------------------------------------------------------------

    /** The deals of the shops of the country and city asked for (any, when not given) */
    static List<JsonObject> deals(Exchange exchange, String country, String city) {
        List<JsonObject> deals = new ArrayList<>();
        for (JsonObject shop : catalogue()) {
            if ((country.isEmpty() || country.equalsIgnoreCase(text(shop, "Country")))
                    && (city.isEmpty() || city.equalsIgnoreCase(text(shop, "City"))) && shop.has("Coupon")) {
                for (JsonElement d : shop.getAsJsonArray("Coupon")) {
                    JsonObject deal = deal(exchange, d.getAsJsonObject());
                    deal.addProperty("BusinessId", text(shop, "BusinessId"));
                    deal.addProperty("good_name", text(deal, "title"));
                    deal.addProperty("good_store", text(shop, "Name"));
                    deal.addProperty("BusinessArea", text(shop, "BusinessArea"));
                    deal.addProperty("PicNames", text(deal, "pic"));
                    deals.add(deal);
                }
            }
        }
        return deals;
    }

    /** Today's sale: the deals of the country and city of the banner's Param */
    static JsonObject daySale(Exchange exchange, JsonObject params) {
        JsonObject where = params.has("Param") ? params.getAsJsonObject("Param") : new JsonObject();
        JsonArray list = new JsonArray();
        for (JsonObject deal : deals(exchange, text(where, "sel_country"), text(where, "sel_city"))) {
            deal.addProperty("content", text(deal, "validity_period_note"));
            list.add(deal);
        }
        JsonObject reply = result(list.size() > 0 ? 1 : 0);
        reply.add("List", list);
        return reply;
    }

    /**
     * The limited-time sale (home.json's flashSale hours, today, and its next session at those
     * hours tomorrow) of the deals of the city in Param (any, when not given) that have a sale
     * price: left (limit_num) and sold.
     */
    static JsonObject flashSale(Exchange exchange, JsonObject params) {
        JsonObject sale = home().getAsJsonObject("flashSale");
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.set(java.util.Calendar.HOUR_OF_DAY, 0);
        day.set(java.util.Calendar.MINUTE, 0);
        day.set(java.util.Calendar.SECOND, 0);
        long midnight = day.getTimeInMillis() / 1000;
        JsonObject tab = new JsonObject();
        tab.addProperty("stm", String.valueOf(midnight + sale.get("startHour").getAsInt() * 3600L));
        tab.addProperty("etm", String.valueOf(midnight + sale.get("endHour").getAsInt() * 3600L));
        JsonArray goods = new JsonArray();
        for (JsonObject deal : deals(exchange, "", text(params, "Param"))) {
            if (deal.has("limit_price")) {
                deal.addProperty("limit_num", Math.min(deal.get("limit_num").getAsInt(), deal.get("num").getAsInt()));
                deal.addProperty("limit_stm", tab.get("stm").getAsString());
                deal.addProperty("limit_etm", tab.get("etm").getAsString());
                goods.add(deal);
            }
        }
        tab.add("Goods", goods);
        JsonArray tabs = new JsonArray();
        tabs.add(tab);
        JsonObject next = tab.deepCopy();
        next.addProperty("stm", String.valueOf(tab.get("stm").getAsLong() + 86400));
        next.addProperty("etm", String.valueOf(tab.get("etm").getAsLong() + 86400));
        for (JsonElement deal : next.getAsJsonArray("Goods")) {
            deal.getAsJsonObject().add("limit_stm", next.get("stm"));
            deal.getAsJsonObject().add("limit_etm", next.get("etm"));
        }
        tabs.add(next);
        JsonObject data = new JsonObject();
        data.addProperty("Name", "Flash sale");
        data.addProperty("PicNames", text(sale, "PicNames"));
        data.addProperty("server_time", String.valueOf(System.currentTimeMillis() / 1000));
        data.add("MoventList", tabs);
        JsonObject reply = result(1);
        reply.add("Data", data);
        return reply;
    }

    // ---- a shop -------------------------------------------------------------------------------

    /** A shop with its deals, photos and hours, the star the caller gave (UserRate, 0: none), and the other shops of its city (none when it is alone in its own) */
    static JsonObject businessDetail(Exchange exchange, JsonObject params) {
        JsonObject shop = shop(text(params, "BusinessId"));
        if (shop == null) {
            JsonObject reply = new JsonObject();
            reply.addProperty("result", 0);
            return reply;
        }
        JsonObject item = listed(exchange, shop);
        Shops shops = shops(exchange);
        synchronized (shops) {
            Integer star = shops.stars.getOrDefault(text(shop, "BusinessId"), new LinkedHashMap<>()).get(exchange.uid());
            item.addProperty("UserRate", star == null ? 0 : star);
        }
        JsonArray similar = new JsonArray();
        for (JsonObject other : catalogue()) {
            if (text(other, "City").equals(text(shop, "City")) && !text(other, "BusinessId").equals(text(shop, "BusinessId"))) {
                similar.add(listed(exchange, other));
            }
        }
        item.add("Similardata", similar);
        JsonObject reply = new JsonObject();
        reply.addProperty("result", 1);
        reply.add("List", item);
        return reply;
    }

    /** Result 1 when the caller bookmarked the shop */
    static JsonObject isBookmarked(Exchange exchange, JsonObject params) {
        return result(shops(exchange).bookmarks(exchange.uid()).contains(text(params, "BusinessId")) ? 1 : 0);
    }

    static JsonObject bookmark(Exchange exchange, JsonObject params) {
        int uid = exchange.requireUid();
        if (uid == 0 || shop(text(params, "BusinessId")) == null) {
            return refuse(0, "No such shop.");
        }
        shops(exchange).bookmarks(uid).add(text(params, "BusinessId"));
        return result(1);
    }

    /** Takes the shops (BusinessIds, comma separated) out of the caller's bookmarks */
    static JsonObject cancelBookmarks(Exchange exchange, JsonObject params) {
        int uid = exchange.requireUid();
        if (uid == 0) {
            return result(0);
        }
        Set<String> bookmarks = shops(exchange).bookmarks(uid);
        for (String id : text(params, "BusinessIds").split(",")) {
            bookmarks.remove(id.trim());
        }
        return result(1);
    }

    /** The caller's bookmarked shops, one page of Rows from the offset in Code */
    static JsonObject bookmarks(Exchange exchange, JsonObject params) {
        int uid = exchange.requireUid();
        if (uid == 0) {
            return result(0);
        }
        List<JsonObject> marked = new ArrayList<>();
        for (String id : new ArrayList<>(shops(exchange).bookmarks(uid))) {
            marked.add(listed(exchange, shop(id)));
        }
        return page(marked, params, "List");
    }

    /** The caller's star (1 to 5) for a shop */
    static JsonObject ratingStar(Exchange exchange, JsonObject params) {
        JsonObject rating = params.getAsJsonObject("Rating");
        int uid = exchange.requireUid();
        int star = rating.get("Star").getAsInt();
        if (uid == 0 || shop(text(rating, "BusinessId")) == null || star < 1 || star > 5) {
            return result(0);
        }
        Shops shops = shops(exchange);
        synchronized (shops) {
            shops.stars.computeIfAbsent(text(rating, "BusinessId"), k -> new LinkedHashMap<>()).put(uid, star);
        }
        return result(1);
    }

    /**
     * A shop's reviews, newest first, one page of Rows after the review whose FeedId is in Code
     * ("": from the newest), with their writers' profiles.
     */
    static JsonObject reviews(Exchange exchange, JsonObject params) {
        List<JsonObject> reviews = new ArrayList<>(shops(exchange).reviews(text(params, "BusinessId")));
        java.util.Collections.reverse(reviews);
        String after = text(params, "Code");
        int rows = params.has("Rows") ? params.get("Rows").getAsInt() : 20;
        JsonArray list = new JsonArray();
        JsonArray users = new JsonArray();
        boolean started = after.isEmpty() || "0".equals(after);
        for (JsonObject review : reviews) {
            if (started && list.size() < rows) {
                ServerState.User writer = exchange.state().user(review.get("Uid").getAsInt());
                JsonObject item = review.deepCopy();
                item.addProperty("UserId", Exchange.encoded(writer.phone));
                list.add(item);
                users.add(LoginCommands.userInfo(writer));
            }
            started |= text(review, "FeedId").equals(after);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("result", 1);
        reply.addProperty("Code", list.size() < rows ? "" : text(list.get(list.size() - 1).getAsJsonObject(), "FeedId"));
        reply.add("FeedList", list);
        reply.add("Users", users);
        return reply;
    }

    /** A deal (CouponId) inside its shop, as the deal's page reads it */
    static JsonObject dealInfo(Exchange exchange, JsonObject params) {
        for (JsonObject shop : catalogue()) {
            for (JsonElement d : shop.has("Coupon") ? shop.getAsJsonArray("Coupon") : new JsonArray()) {
                if (d.getAsJsonObject().get("id").getAsInt() == params.get("CouponId").getAsInt()) {
                    JsonObject item = listed(exchange, shop);
                    JsonArray one = new JsonArray();
                    one.add(deal(exchange, d.getAsJsonObject()));
                    item.add("Coupon", one);
                    JsonObject reply = new JsonObject();
                    reply.addProperty("result", 1);
                    reply.add("List", item);
                    return reply;
                }
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("result", 0);
        return reply;
    }

    /**
     * The page of a shop's code (web_app.php?a=business&bid=ID, what its QR code holds): the shop,
     * and the link that opens it in the app.
     */
    static String businessCodePage(StandInServer server, Map<String, String> query) {
        JsonObject shop = "business".equals(query.get("a")) ? shop(String.valueOf(query.get("bid"))) : null;
        if (shop == null) {
            return null;
        }
        return StartCommands.page(text(shop, "Name"), text(shop, "Location") + "</p><p><a href=\"mirilia://passfeedbusiness.com/?bid="
                + text(shop, "BusinessId") + "\">Open in the app</a>");
    }

    /** The rules of a shop's quick-pay offers (server.php&Type=shanhui&BusinessId=ID, the quick pay's rule button) */
    static String quickPayRulesPage(StandInServer server, Map<String, String> query) {
        JsonObject shop = "shanhui".equals(query.get("Type")) ? shop(String.valueOf(query.get("BusinessId"))) : null;
        if (shop == null) {
            return null;
        }
        StringBuilder rules = new StringBuilder();
        for (JsonElement offer : shop.has("Shanhui") ? shop.getAsJsonArray("Shanhui") : new JsonArray()) {
            JsonObject o = offer.getAsJsonObject();
            rules.append("<br>").append(text(o, "title")).append(": on a bill of ").append(text(shop, "currency_symbols"))
                    .append(text(o, "use_min_price")).append(" or more, at most ").append(text(shop, "currency_symbols"))
                    .append(text(o, "reduce_max_price")).append(" off");
        }
        return StartCommands.page(text(shop, "Name"), rules.length() == 0 ? "No offers" : rules.substring(4));
    }

    // ---- followed stores ----------------------------------------------------------------------

    /** The caller follows (status 1) or stops following (2) a mall store (products.json's business_id) */
    static JsonObject follow(Exchange exchange, JsonObject params) {
        int uid = exchange.requireUid();
        String store = text(params, "business_id");
        if (uid == 0 || storeGoods(store).isEmpty()) {
            return refuse(0, "No such store.");
        }
        Shops shops = shops(exchange);
        synchronized (shops) {
            Set<Integer> followers = shops.followers.computeIfAbsent(store, k -> new LinkedHashSet<>());
            if ("1".equals(text(params, "status"))) {
                followers.add(uid);
            } else {
                followers.remove(uid);
            }
        }
        return result(1);
    }

    /** The stores the caller follows: name, followers and goods */
    static JsonObject followedStores(Exchange exchange, JsonObject params) {
        int uid = exchange.requireUid();
        JsonArray data = new JsonArray();
        Shops shops = shops(exchange);
        synchronized (shops) {
            for (Map.Entry<String, Set<Integer>> store : shops.followers.entrySet()) {
                if (store.getValue().contains(uid)) {
                    List<JsonObject> goods = storeGoods(store.getKey());
                    JsonObject item = new JsonObject();
                    item.addProperty("business_id", store.getKey());
                    item.addProperty("name", text(goods.get(0), "business_name"));
                    item.addProperty("count", String.valueOf(store.getValue().size()));
                    item.addProperty("star", "0");
                    JsonArray list = new JsonArray();
                    goods.forEach(list::add);
                    item.add("goods", list);
                    data.add(item);
                }
            }
        }
        JsonObject reply = result(1);
        reply.add("data", data);
        return reply;
    }

    /** Who follow the store */
    static Set<Integer> followersOf(ServerState state, String store) {
        Shops shops = state.part(Shops.class, Shops::new);
        synchronized (shops) {
            return new LinkedHashSet<>(shops.followers.getOrDefault(store, new LinkedHashSet<>()));
        }
    }

    private static List<JsonObject> storeGoods(String store) {
        List<JsonObject> goods = new ArrayList<>();
        for (JsonElement product : ServerState.data("products.json").getAsJsonArray()) {
            if (text(product.getAsJsonObject(), "business_id").equals(store)) {
                goods.add(product.getAsJsonObject());
            }
        }
        return goods;
    }

    // ---- coupons ------------------------------------------------------------------------------

    /** A "coupon" notice (collectcoupon, its amount) for each coupon of the user not ended, once */
    static JsonArray couponNotices(ServerState state, int uid) {
        JsonArray notices = new JsonArray();
        for (JsonObject coupon : HotelCommands.couponsOf(uid)) {
            if (coupon.get("etm").getAsLong() * 1000 > System.currentTimeMillis()
                    && HomeCommands.shopping(state).sendNotice(uid, "coupon/" + text(coupon, "id"))) {
                JsonObject note = new JsonObject();
                note.addProperty("type", "collectcoupon");
                note.addProperty("money", text(coupon, "currency") + text(coupon, "price"));
                JsonObject notice = new JsonObject();
                notice.addProperty("Type", "coupon");
                notice.addProperty("ToUid", String.valueOf(uid));
                notice.addProperty("FromUid", "0");
                notice.addProperty("Note", note.toString());
                notice.addProperty("DateLine", text(coupon, "stm"));
                notice.addProperty("ChangeTime", text(coupon, "stm"));
                notices.add(notice);
            }
        }
        return notices;
    }

    // ---- orders -------------------------------------------------------------------------------

    /** The caller's order (order_id) of the Orders tab, its shop's address and phone from the catalogue (GETORDERDETAIL, MallCommands' for mall orders) */
    static JsonObject orderDetail(Exchange exchange, JsonObject params) {
        JsonObject order = order(exchange, text(params, "order_id"));
        if (order == null) {
            return refuse(0, "No such order.");
        }
        JsonObject item = HomeCommands.listedOrder(order);
        JsonObject shop = shop(text(order.getAsJsonObject("Business"), "BusinessId"));
        if (shop != null) {
            for (String key : new String[]{"Location", "Tel", "Lat", "Lng", "City", "Country", "currency_symbols"}) {
                item.getAsJsonObject("Business").addProperty(key, text(shop, key));
            }
        }
        JsonObject reply = result(1);
        reply.add("OrderList", item);
        return reply;
    }

    /** A voucher code whose refund waits for review */
    static final int CODE_REFUND_REVIEWED = 8;
    /** A voucher code refunded */
    static final int CODE_REFUNDED = 4;

    /**
     * Asks for the refund of the caller's unused voucher codes (CouponCodes) of an order: they wait
     * for review (code status 8, the order 4). Result 0 with a msg when a code is not the order's
     * or not unused.
     */
    static JsonObject applyRefund(Exchange exchange, JsonObject params) {
        JsonObject order = order(exchange, text(params, "order_id"));
        List<JsonObject> codes = codes(order, text(params, "CouponCodes"), 0);
        if (codes == null) {
            return refuse(0, "These codes cannot be refunded.");
        }
        synchronized (order) {
            for (JsonObject code : codes) {
                code.addProperty("status", CODE_REFUND_REVIEWED);
                code.addProperty("refund_apply", System.currentTimeMillis() / 1000);
            }
            order.addProperty("order_status", 4);
        }
        return result(1);
    }

    /** Takes back the refund of codes still waiting for review: they can be used again */
    static JsonObject cancelRefund(Exchange exchange, JsonObject params) {
        JsonObject order = order(exchange, text(params, "order_id"));
        List<JsonObject> codes = codes(order, text(params, "CouponCodes"), CODE_REFUND_REVIEWED);
        if (codes == null) {
            return refuse(0, "No refund to cancel.");
        }
        synchronized (order) {
            for (JsonObject code : codes) {
                code.addProperty("status", 0);
                code.remove("refund_apply");
            }
            order.addProperty("order_status", 3);
        }
        return result(1);
    }

    /**
     * The platform reviews the refunds of an order: each code waiting is refunded, its price back
     * to the wallet balance of a balance or wallet payment (a card payment goes back to the card).
     */
    public static void approveRefunds(ServerState state, int uid, String orderId) {
        for (JsonObject order : HomeCommands.shopping(state).orders(uid)) {
            if (text(order, "order_id").equals(orderId)) {
                synchronized (order) {
                    for (JsonElement c : order.getAsJsonArray("coupons")) {
                        JsonObject code = c.getAsJsonObject();
                        if (code.get("status").getAsInt() == CODE_REFUND_REVIEWED) {
                            code.addProperty("status", CODE_REFUNDED);
                            code.addProperty("refund_review", System.currentTimeMillis() / 1000);
                            if (!"UnionPay".equals(text(order, "pay_way"))) {
                                ServerState.User user = state.user(uid);
                                user.balance = user.balance.add(java.math.BigDecimal.valueOf(code.get("act_price").getAsLong(), 2));
                            }
                        }
                    }
                    order.addProperty("order_status", 5);
                }
            }
        }
    }

    /** The codes of an order asked for refund (coupon_code: that one), waiting (order 4) or refunded (5) */
    static JsonObject refundDetail(Exchange exchange, JsonObject params) {
        JsonObject order = order(exchange, text(params, "order_id"));
        if (order == null) {
            return refuse(0, "No such order.");
        }
        JsonObject refund = HomeCommands.listedOrder(order);
        JsonArray codes = new JsonArray();
        for (JsonElement c : refund.has("Coupon") ? refund.getAsJsonArray("Coupon") : new JsonArray()) {
            int status = c.getAsJsonObject().get("status").getAsInt();
            if ((status == CODE_REFUND_REVIEWED || status == CODE_REFUNDED) && (text(params, "coupon_code").isEmpty()
                    || text(params, "coupon_code").equals(text(c.getAsJsonObject(), "coupon_code")))) {
                codes.add(c);
            }
        }
        refund.add("Coupon", codes);
        JsonObject reply = result(1);
        reply.add("Refund", refund);
        return reply;
    }

    /**
     * The share-for-a-reward event of the caller's order (OrderId) at its shop (BusinessId):
     * home.json's "sharePay", titled with the shop's name, its share link web_app.php?a=PAGE, the reward
     * (Money) in the order's currency. Result 0 for an order that is not the caller's at that shop.
     */
    static JsonObject shareEventInfo(Exchange exchange, JsonObject params) {
        JsonObject order = order(exchange, text(params, "OrderId"));
        JsonObject shop = order == null ? null : order.getAsJsonObject("Business");
        if (shop == null || !text(shop, "BusinessId").equals(text(params, "BusinessId"))) {
            return refuse(0, "No such order.");
        }
        JsonObject event = home().getAsJsonObject("sharePay");
        JsonObject item = new JsonObject();
        for (String key : new String[]{"id", "main_pic", "title"}) {
            item.addProperty(key, text(event, key));
        }
        item.addProperty("title_lo", text(shop, "Name"));
        item.addProperty("share_title", String.format(text(event, "share_title"), text(shop, "Name")));
        item.addProperty("url", exchange.server().baseUrl() + "web_app.php?m=App&a=" + text(event, "page"));
        item.addProperty("currency", text(order, "currency"));
        JsonObject reply = result(1);
        reply.add("Event", item);
        reply.addProperty("Money", text(event, "reward"));
        return reply;
    }

    /** The codes of the order named in the JSON list, each in the status given; null when one is not */
    private static List<JsonObject> codes(JsonObject order, String list, int status) {
        if (order == null || !order.has("coupons")) {
            return null;
        }
        List<JsonObject> codes = new ArrayList<>();
        for (JsonElement wanted : new com.google.gson.JsonParser().parse(list.isEmpty() ? "[]" : list).getAsJsonArray()) {
            JsonObject found = null;
            for (JsonElement c : order.getAsJsonArray("coupons")) {
                if (text(c.getAsJsonObject(), "coupon_code").equals(wanted.getAsString())
                        && c.getAsJsonObject().get("status").getAsInt() == status) {
                    found = c.getAsJsonObject();
                }
            }
            if (found == null) {
                return null;
            }
            codes.add(found);
        }
        return codes.isEmpty() ? null : codes;
    }

    /** The caller's order of the Orders tab with this id, or null */
    static JsonObject order(Exchange exchange, String orderId) {
        for (JsonObject order : HomeCommands.shopping(exchange.state()).orders(exchange.requireUid())) {
            if (text(order, "order_id").equals(orderId)) {
                return order;
            }
        }
        return null;
    }

    static double number(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
