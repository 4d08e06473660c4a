package com.mirilia.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.mirilia.standin.Exchange.refuse;
import static com.mirilia.standin.Exchange.result;
import static com.mirilia.standin.Exchange.text;

/**
 * Stand-in for the backend commands of the home tabs: the home page (GETNEWHOME) for
 * the chosen city, the city lists and the city of a point (GETGEO), the restaurants near a point
 * (RMSSHOPLIST), the mall cart and its edits, the order history and its to-use count, the
 * invitation event, the messages tab's notices (GETSERVER's times, GETNOTIFICTIONLIST), visitors
 * and online times, and the wealth totals
 * (GETWEALTHHOME); for the promotions the home looks up, the businesses the user has paid
 * (GETUSERORDERSIMPLE) and the level promotions (GETUSERLEVELREDUCEDATA: the catalogue has none). The catalogue comes from the data files (home.json, cities.json, shops.json,
 * hotels.json, products.json, restaurants.json, funds.json); each user's cart and orders start
 * from carts.json and orders.json and live in {@link Shopping}, fund holdings in {@link RechargeCommands}.
 */
public class HomeCommands implements CommandHandlers {

    static final String WEALTH_DISCLAIMER = "Funds can lose value. Past returns do not promise future ones;"
            + " read each product's terms before you buy.";

    /** How far (km) a restaurant may be from the chosen point to be listed */
    static final double RESTAURANT_RANGE_KM = 30;

    /** How far (km) a point may be from a city of cities.json to lie in it */
    static final double CITY_RANGE_KM = 50;

    /** Each user's cart, orders, fund holdings and profile visitors, seeded from the data files. */
    public static class Shopping {

        /** One cart line: a product, the option chosen (its item JSON, "" for none) and how many of it */
        public static class CartLine {
            public final String cartId;
            public final String goodsId;
            public final String item;
            public int num;

            CartLine(String cartId, String goodsId, String item, int num) {
                this.cartId = cartId;
                this.goodsId = goodsId;
                this.item = item;
                this.num = num;
            }
        }

        private final Map<Integer, List<CartLine>> carts = new LinkedHashMap<>();
        private final Map<Integer, List<JsonObject>> orders = new LinkedHashMap<>();
        private final Map<Integer, List<long[]>> visits = new LinkedHashMap<>();
        private final Map<String, Integer> stock = new LinkedHashMap<>();
        private final Map<Integer, List<String>> noticesSent = new LinkedHashMap<>();
        private int nextCartId = 1;

        Shopping() {
            for (JsonElement product : ServerState.data("products.json").getAsJsonArray()) {
                stock.put(text(product.getAsJsonObject(), "goods_id"), product.getAsJsonObject().get("stock").getAsInt());
            }
            for (Map.Entry<String, JsonElement> user : ServerState.data("carts.json").getAsJsonObject().entrySet()) {
                for (JsonElement line : user.getValue().getAsJsonArray()) {
                    add(Integer.parseInt(user.getKey()), text(line.getAsJsonObject(), "goods_id"),
                            line.getAsJsonObject().get("goods_num").getAsInt());
                }
            }
            for (Map.Entry<String, JsonElement> user : ServerState.data("orders.json").getAsJsonObject().entrySet()) {
                for (JsonElement order : user.getValue().getAsJsonArray()) {
                    orders(Integer.parseInt(user.getKey())).add(order.getAsJsonObject());
                }
            }
        }

        public synchronized List<CartLine> cart(int uid) {
            return carts.computeIfAbsent(uid, k -> new ArrayList<>());
        }

        /** Puts a product in the user's cart: one more line, or more of the same product */
        public synchronized CartLine add(int uid, String goodsId, int num) {
            return add(uid, goodsId, "", num);
        }

        /** Puts a product with the option chosen in the cart: one more line, or more of the same */
        public synchronized CartLine add(int uid, String goodsId, String item, int num) {
            for (CartLine line : cart(uid)) {
                if (line.goodsId.equals(goodsId) && sku(line.item).equals(sku(item))) {
                    line.num += num;
                    return line;
                }
            }
            CartLine line = new CartLine(String.valueOf(nextCartId++), goodsId, item, num);
            cart(uid).add(line);
            return line;
        }

        /** The option's id (the key of its item JSON), "" for none */
        private static String sku(String item) {
            return item.isEmpty() ? "" : new com.google.gson.JsonParser().parse(item).getAsJsonObject().keySet().toString();
        }

        /** How many of the product are left */
        public synchronized int stock(String goodsId) {
            return stock.containsKey(goodsId) ? stock.get(goodsId) : 0;
        }

        /** Takes what was bought out of the stock */
        public synchronized void sell(String goodsId, int num) {
            stock.put(goodsId, Math.max(0, stock(goodsId) - num));
        }

        /** The user's orders, oldest first */
        public synchronized List<JsonObject> orders(int uid) {
            return orders.computeIfAbsent(uid, k -> new ArrayList<>());
        }

        /** Notes that visitor looked at host's profile now */
        public synchronized void recordVisit(int host, int visitor) {
            visits.computeIfAbsent(host, k -> new ArrayList<>()).add(new long[]{visitor, System.currentTimeMillis() / 1000});
        }

        /** Notes that the notice went to the user; true the first time */
        synchronized boolean sendNotice(int uid, String id) {
            List<String> sent = noticesSent.computeIfAbsent(uid, k -> new ArrayList<>());
            return !sent.contains(id) && sent.add(id);
        }

        synchronized List<long[]> visits(int host) {
            return new ArrayList<>(visits.computeIfAbsent(host, k -> new ArrayList<>()));
        }
    }

    public static Shopping shopping(ServerState state) {
        return state.part(Shopping.class, Shopping::new);
    }

    @Override
    public void register(Registry registry) {
        registry.command("GETNEWHOME", HomeCommands::newHome);
        registry.command("GETBUSINESSHOTCITY", HomeCommands::hotCities);
        registry.command("GETBUSINESSSEARCHCITY", HomeCommands::searchCities);
        registry.command("GETGEO", HomeCommands::geocode);
        registry.command("RMSSHOPLIST", HomeCommands::restaurants);
        registry.command("GETSHOPPINGCARTNEW", HomeCommands::cart);
        registry.command("FLASHSHOPPINGCARTNEW", HomeCommands::updateCart);
        registry.command("DELSHOPPINGCARTNEW", HomeCommands::deleteFromCart);
        registry.command("GETORDERSHISTORY", HomeCommands::orderHistory);
        registry.command("GETTOBEUSEDORDERNUM", HomeCommands::toBeUsedCount);
        registry.command("GETINVITATIONEVENT", HomeCommands::invitationEvent);
        registry.command("GETLASTVISITERS", HomeCommands::lastVisitors);
        registry.command("GETSERVER", HomeCommands::syncTimes);
        registry.command("GETNOTIFICTIONLIST", HomeCommands::notices);
        registry.command("GETUSERACTTM", HomeCommands::activeTimes);
        registry.command("GETWEALTHHOME", HomeCommands::wealthHome);
        registry.command("GETUSERORDERSIMPLE", HomeCommands::paidBusinesses);
        registry.command("GETUSERLEVELREDUCEDATA", HomeCommands::levelPromotions);
        registry.page("/goods_list.php", HomeCommands::goodsListPage);
    }

    // ---- home -----------------------------------------------------------------------------

    /**
     * The home page's modules in home.json's order. Local shops and hotels are those of the city
     * the user chose (SetCity), else of the GPS city (City); a module with nothing to show is left
     * out.
     */
    static JsonObject newHome(Exchange exchange, JsonObject params) {
        JsonObject home = ServerState.data("home.json").getAsJsonObject();
        String city = text(exchange.header(), "SetCity");
        if (city.isEmpty()) {
            city = text(exchange.header(), "City");
        }
        JsonArray list = new JsonArray();
        int id = 1;
        for (JsonElement module : home.getAsJsonArray("modules")) {
            String type = module.getAsString();
            JsonArray info = new JsonArray();
            JsonObject entry = new JsonObject();
            switch (type) {
                case "new_banner":
                    info = home.getAsJsonArray("banners");
                    break;
                case "new_mini_square_entrance":
                    info = home.getAsJsonArray("entrances");
                    break;
                case "middle_banner":
                    info = home.getAsJsonArray("middleBanners");
                    break;
                case "ec_group":
                    info = categories(exchange);
                    break;
                case "new_limit_sale":
                    info = flashSale(exchange, home.getAsJsonObject("flashSale"), entry);
                    break;
                case "all_city":
                    for (JsonElement c : ServerState.data("cities.json").getAsJsonArray()) {
                        JsonObject cityData = c.getAsJsonObject();
                        if (cityData.get("hot").getAsBoolean()) {
                            JsonObject item = new JsonObject();
                            item.addProperty("cityid", text(cityData, "id"));
                            item.addProperty("city", text(cityData, "city"));
                            item.addProperty("countryid", text(cityData, "countryId"));
                            item.addProperty("picnames", text(cityData, "pic"));
                            info.add(item);
                        }
                    }
                    break;
                case "all_hotel":
                    for (JsonElement hotel : inCity("hotels.json", "city", city)) {
                        JsonObject item = hotel.getAsJsonObject().deepCopy();
                        item.addProperty("city_name", text(item, "city"));
                        item.addProperty("country_name", text(item, "country"));
                        info.add(item);
                    }
                    break;
                case "hk_business":
                    info = inCity("shops.json", "City", city);
                    break;
                default:
                    // a module whose items are plain data of home.json (districts, rankings, recommendations)
                    info = home.has(type) ? home.getAsJsonArray(type) : info;
                    break;
            }
            if (info.size() > 0) {
                entry.addProperty("id", String.valueOf(id));
                entry.addProperty("type", type);
                entry.addProperty("subtype", String.valueOf(id));
                entry.addProperty("info", info.toString());
                list.add(entry);
            }
            id++;
        }
        JsonObject reply = result(1);
        reply.addProperty("SearchType", 3);
        reply.addProperty("referflag", 0);
        reply.addProperty("rechargeCount", RechargeCommands.rechargeOpen(city) ? 1 : 0);
        // the page behind the home's second floor (pulled far down)
        reply.addProperty("top_url", exchange.server().baseUrl() + "web_app.php?m=App&a=" + text(home, "secondFloor"));
        reply.add("List", list);
        return reply;
    }

    /** The mall's groups (product categories) with the page that lists each */
    private static JsonArray categories(Exchange exchange) {
        Map<String, String> groups = new LinkedHashMap<>();
        for (JsonElement product : ServerState.data("products.json").getAsJsonArray()) {
            JsonObject p = product.getAsJsonObject();
            if (shopping(exchange.state()).stock(text(p, "goods_id")) > 0) {
                groups.putIfAbsent(text(p, "category"), text(p, "source"));
            }
        }
        JsonArray data = new JsonArray();
        for (Map.Entry<String, String> group : groups.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("name", group.getKey());
            item.addProperty("source", group.getValue());
            data.add(item);
        }
        JsonObject info = new JsonObject();
        info.add("data", data);
        info.addProperty("url", exchange.server().baseUrl() + "goods_list.php?m=App");
        JsonArray infos = new JsonArray();
        if (data.size() > 0) {
            infos.add(info);
        }
        return infos;
    }

    /**
     * Today's flash sale: the products marked flash_sale that are in stock, from startHour to
     * endHour (server time); after endHour, tomorrow's. The entry carries its start and end (stm,
     * etm, in seconds).
     */
    static JsonArray flashSale(Exchange exchange, JsonObject sale, JsonObject entry) {
        Calendar day = Calendar.getInstance();
        int startHour = sale.get("startHour").getAsInt();
        int endHour = sale.get("endHour").getAsInt();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long now = System.currentTimeMillis() / 1000;
        long start = day.getTimeInMillis() / 1000 + startHour * 3600L;
        long end = day.getTimeInMillis() / 1000 + endHour * 3600L;
        if (now >= end) {
            start += 24 * 3600L;
            end += 24 * 3600L;
        }
        JsonArray goods = new JsonArray();
        for (JsonElement product : ServerState.data("products.json").getAsJsonArray()) {
            JsonObject p = product.getAsJsonObject();
            if (p.get("flash_sale").getAsBoolean() && shopping(exchange.state()).stock(text(p, "goods_id")) > 0) {
                JsonObject item = new JsonObject();
                for (String key : new String[]{"goods_id", "title", "act_price", "org_price", "main_pic", "source", "show_currency"}) {
                    item.addProperty(key, text(p, key));
                }
                goods.add(item);
            }
        }
        entry.addProperty("stm", String.valueOf(start));
        entry.addProperty("etm", String.valueOf(end));
        entry.addProperty("start_hour", String.valueOf(startHour));
        entry.addProperty("end_hour", String.valueOf(endHour));
        JsonArray infos = new JsonArray();
        if (goods.size() > 0) {
            JsonObject info = new JsonObject();
            info.add("goods", goods);
            info.addProperty("PicNames", text(sale, "PicNames"));
            info.addProperty("TextColor", text(sale, "textColor"));
            info.addProperty("BackgroundColor", text(sale, "backgroundColor"));
            infos.add(info);
        }
        return infos;
    }

    /** The entries of a data file whose field names the city (any case) */
    private static JsonArray inCity(String file, String field, String city) {
        JsonArray found = new JsonArray();
        for (JsonElement item : ServerState.data(file).getAsJsonArray()) {
            if (!city.isEmpty() && city.equalsIgnoreCase(text(item.getAsJsonObject(), field))) {
                found.add(item);
            }
        }
        return found;
    }

    /** A product page listing one group's products (goods_list.php?group=...&source=...) */
    static String goodsListPage(StandInServer server, Map<String, String> query) {
        String group = query.containsKey("group") ? query.get("group") : "";
        StringBuilder items = new StringBuilder();
        for (JsonElement product : ServerState.data("products.json").getAsJsonArray()) {
            JsonObject p = product.getAsJsonObject();
            if (text(p, "category").equalsIgnoreCase(group) && (!query.containsKey("source")
                    || text(p, "source").equals(query.get("source")))) {
                items.append("<li>").append(text(p, "title")).append(" ").append(text(p, "show_currency"))
                        .append(text(p, "act_price")).append("</li>");
            }
        }
        if (items.length() == 0) {
            return null;
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + group + "</title></head><body><h1>"
                + group + "</h1><ul>" + items + "</ul></body></html>";
    }

    // ---- cities -----------------------------------------------------------------------------

    /** The hot cities, at most Rows of them */
    static JsonObject hotCities(Exchange exchange, JsonObject params) {
        JsonArray list = new JsonArray();
        int rows = rows(params);
        for (JsonElement c : ServerState.data("cities.json").getAsJsonArray()) {
            if (c.getAsJsonObject().get("hot").getAsBoolean() && list.size() < rows) {
                list.add(cityItem(c.getAsJsonObject()));
            }
        }
        JsonObject reply = result(1);
        reply.add("CityList", list);
        return reply;
    }

    /** The cities whose name starts a word with the text (any case), at most Rows of them */
    static JsonObject searchCities(Exchange exchange, JsonObject params) {
        String query = text(params, "City").trim().toLowerCase(Locale.ROOT);
        if (query.isEmpty()) {
            return refuse(0, "No city name given.");
        }
        JsonArray list = new JsonArray();
        int rows = rows(params);
        for (JsonElement c : ServerState.data("cities.json").getAsJsonArray()) {
            String name = text(c.getAsJsonObject(), "city").toLowerCase(Locale.ROOT);
            if ((name.startsWith(query) || name.contains(" " + query)) && list.size() < rows) {
                list.add(cityItem(c.getAsJsonObject()));
            }
        }
        JsonObject reply = result(1);
        reply.add("CityList", list);
        return reply;
    }

    /**
     * The address of a point (lng, lat), as a geocoder's results: the city of cities.json nearest
     * to it, when it is within CITY_RANGE_KM; else no results.
     */
    static JsonObject geocode(Exchange exchange, JsonObject params) {
        double lat = decimal(text(params, "lat"));
        double lng = decimal(text(params, "lng"));
        if (Double.isNaN(lat) || Double.isNaN(lng)) {
            return refuse(0, "No location given.");
        }
        JsonObject nearest = null;
        double nearestKm = CITY_RANGE_KM;
        for (JsonElement c : ServerState.data("cities.json").getAsJsonArray()) {
            JsonObject city = c.getAsJsonObject();
            double km = distanceKm(lat, lng, decimal(text(city, "lat")), decimal(text(city, "lng")));
            if (km <= nearestKm) {
                nearest = city;
                nearestKm = km;
            }
        }
        JsonArray results = new JsonArray();
        if (nearest != null) {
            JsonObject locality = component(text(nearest, "city"), "locality");
            JsonObject country = component(text(nearest, "country"), "country");
            JsonArray components = new JsonArray();
            components.add(locality);
            components.add(country);
            results.add(geocodeResult(components, "locality"));
            JsonArray countryOnly = new JsonArray();
            countryOnly.add(country);
            results.add(geocodeResult(countryOnly, "country"));
        }
        JsonObject reply = result(1);
        reply.add("results", results);
        return reply;
    }

    private static JsonObject component(String name, String type) {
        JsonObject component = new JsonObject();
        component.addProperty("long_name", name);
        component.addProperty("short_name", name);
        JsonArray types = new JsonArray();
        types.add(type);
        types.add("political");
        component.add("types", types);
        return component;
    }

    private static JsonObject geocodeResult(JsonArray components, String type) {
        JsonObject result = new JsonObject();
        result.add("address_components", components);
        result.add("types", components.get(0).getAsJsonObject().get("types"));
        StringBuilder address = new StringBuilder();
        for (JsonElement component : components) {
            address.append(address.length() > 0 ? ", " : "").append(text(component.getAsJsonObject(), "long_name"));
        }
        result.addProperty("formatted_address", address.toString());
        return result;
    }

    private static int rows(JsonObject params) {
        int rows = (int) number(text(params, "Rows"));
        return rows > 0 ? rows : Integer.MAX_VALUE;
    }

    private static JsonObject cityItem(JsonObject city) {
        JsonObject item = new JsonObject();
        item.addProperty("CityEn", text(city, "city"));
        item.addProperty("CountryEn", text(city, "country"));
        item.addProperty("ShowCityShortName", text(city, "city"));
        item.addProperty("ShowCityLongName", text(city, "name"));
        item.addProperty("Picname", text(city, "pic"));
        item.addProperty("Lat", text(city, "lat"));
        item.addProperty("Lng", text(city, "lng"));
        return item;
    }

    // ---- restaurants --------------------------------------------------------------------------

    /**
     * The restaurants within RESTAURANT_RANGE_KM of the chosen point (SetLat/SetLng, else the phone's Lat/Lng), of the
     * cuisine asked for ("" or "0": all) and whose name or label holds the search text; nearest
     * first (sort "1": lowest spend first, "2": highest first). The cuisines offered are those of the
     * restaurants near the point.
     */
    static JsonObject restaurants(Exchange exchange, JsonObject params) {
        // the place chosen (SetLat, SetLng), else where the phone is (Lat, Lng)
        String from = exchange.header().has("SetLat") ? "Set" : "";
        double lat = decimal(text(exchange.header(), from + "Lat"));
        double lng = decimal(text(exchange.header(), from + "Lng"));
        if (Double.isNaN(lat) || Double.isNaN(lng)) {
            return refuse(0, "No location given.");
        }
        JsonObject data = ServerState.data("restaurants.json").getAsJsonObject();
        String cuisine = text(params, "cuisine_id");
        String search = text(params, "search").trim().toLowerCase(Locale.ROOT);
        List<JsonObject> near = new ArrayList<>();
        List<String> cuisinesNear = new ArrayList<>();
        for (JsonElement s : data.getAsJsonArray("shops")) {
            JsonObject shop = s.getAsJsonObject();
            double km = distanceKm(lat, lng, decimal(text(shop, "lat")), decimal(text(shop, "lng")));
            if (km > RESTAURANT_RANGE_KM) {
                continue;
            }
            cuisinesNear.add(text(shop, "cuisine_id"));
            boolean ofCuisine = cuisine.isEmpty() || "0".equals(cuisine) || cuisine.equals(text(shop, "cuisine_id"));
            boolean found = search.isEmpty() || text(shop, "name").toLowerCase(Locale.ROOT).contains(search)
                    || text(shop, "label").toLowerCase(Locale.ROOT).contains(search);
            if (ofCuisine && found) {
                JsonObject item = shop.deepCopy();
                item.addProperty("distance", String.format(Locale.ROOT, "%.1f km", km));
                item.addProperty("km", km);
                near.add(item);
            }
        }
        String sort = text(params, "sort");
        String by = "1".equals(sort) || "2".equals(sort) ? "min_consumption" : "km";
        int way = "2".equals(sort) ? -1 : 1;
        near.sort((a, b) -> way * Double.compare(decimal(text(a, by)), decimal(text(b, by))));
        JsonArray shops = new JsonArray();
        for (JsonObject shop : near) {
            shop.remove("km");
            shops.add(shop);
        }
        JsonArray cuisines = new JsonArray();
        for (JsonElement c : data.getAsJsonArray("cuisines")) {
            if (cuisinesNear.contains(text(c.getAsJsonObject(), "cuisine_id"))) {
                cuisines.add(c);
            }
        }
        JsonObject reply = result(1);
        reply.add("data", shops);
        reply.add("cuisine", cuisines);
        return reply;
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ---- cart ---------------------------------------------------------------------------------

    /** The caller's cart lines of the source asked for ("": all), as ShopCartBean reads them */
    static JsonObject cart(Exchange exchange, JsonObject params) {
        int uid = exchange.requireUid();
        if (uid == 0) {
            return refuse(0, "Please log in.");
        }
        JsonObject reply = result(1);
        reply.add("gList", cartList(exchange.state(), uid, text(params, "source")));
        return reply;
    }

    /**
     * Sets the counts of the lines sent (by cart_id): at least 1, at most what is in stock. Answers
     * with the whole cart as it is then.
     */
    static JsonObject updateCart(Exchange exchange, JsonObject params) {
        int uid = exchange.requireUid();
        if (uid == 0) {
            return refuse(0, "Please log in.");
        }
        Shopping shopping = shopping(exchange.state());
        synchronized (shopping) {
            for (JsonElement sent : array(params, "gList")) {
                Shopping.CartLine line = line(shopping, uid, text(sent.getAsJsonObject(), "cart_id"));
                if (line == null) {
                    return refuse(0, "This product is no longer in your cart.");
                }
                int stock = shopping.stock(line.goodsId);
                line.num = (int) Math.max(1, Math.min(stock, number(text(sent.getAsJsonObject(), "goods_num"))));
            }
        }
        JsonObject reply = result(1);
        reply.add("gList", cartList(exchange.state(), uid, text(params, "source")));
        return reply;
    }

    /** Takes the lines sent (by cart_id) out of the caller's cart */
    static JsonObject deleteFromCart(Exchange exchange, JsonObject params) {
        int uid = exchange.requireUid();
        if (uid == 0) {
            return refuse(0, "Please log in.");
        }
        Shopping shopping = shopping(exchange.state());
        synchronized (shopping) {
            JsonArray sent = array(params, "gList");
            for (JsonElement item : sent) {
                if (line(shopping, uid, text(item.getAsJsonObject(), "cart_id")) == null) {
                    return refuse(0, "This product is no longer in your cart.");
                }
            }
            for (JsonElement item : sent) {
                shopping.cart(uid).remove(line(shopping, uid, text(item.getAsJsonObject(), "cart_id")));
            }
        }
        return result(1);
    }

    private static Shopping.CartLine line(Shopping shopping, int uid, String cartId) {
        for (Shopping.CartLine line : shopping.cart(uid)) {
            if (line.cartId.equals(cartId)) {
                return line;
            }
        }
        return null;
    }

    private static JsonArray cartList(ServerState state, int uid, String source) {
        JsonArray list = new JsonArray();
        Shopping shopping = shopping(state);
        synchronized (shopping) {
            for (Shopping.CartLine line : shopping.cart(uid)) {
                JsonObject p = product(line.goodsId);
                if (!source.isEmpty() && !source.equals(text(p, "source"))) {
                    continue;
                }
                JsonObject item = new JsonObject();
                item.addProperty("cart_id", line.cartId);
                item.addProperty("goods_id", line.goodsId);
                item.addProperty("goods_num", line.num);
                item.addProperty("goods_name", text(p, "title"));
                item.addProperty("goods_pic", text(p, "main_pic"));
                item.addProperty("org_price", number(p, "org_price"));
                item.addProperty("act_price", number(p, "act_price"));
                item.addProperty("selection", selection(p, line.item));
                JsonObject sku = new JsonObject();
                sku.addProperty("spec", text(p, "selection"));
                sku.addProperty("ps_stock", shopping.stock(line.goodsId));
                JsonObject itemJson = new JsonObject();
                itemJson.add(line.goodsId, sku);
                item.addProperty("item", line.item.isEmpty() ? itemJson.toString() : line.item);
                item.addProperty("business_id", p.get("business_id").getAsInt());
                item.addProperty("business_name", text(p, "business_name"));
                item.addProperty("currency", text(p, "currency"));
                item.addProperty("show_currency", text(p, "show_currency"));
                item.addProperty("source", text(p, "source"));
                item.addProperty("min_act_pay_money", text(p, "min_act_pay_money"));
                list.add(item);
            }
        }
        return list;
    }

    /** What the line's option says ("Size:M"; keys other than ps_...), else the product's selection */
    static String selection(JsonObject product, String item) {
        StringBuilder text = new StringBuilder();
        if (!item.isEmpty()) {
            for (Map.Entry<String, JsonElement> sku : new com.google.gson.JsonParser().parse(item).getAsJsonObject().entrySet()) {
                for (Map.Entry<String, JsonElement> field : sku.getValue().getAsJsonObject().entrySet()) {
                    if (!field.getKey().startsWith("ps_")) {
                        text.append(text.length() > 0 ? ", " : "").append(field.getKey()).append(":").append(field.getValue().getAsString());
                    }
                }
            }
        }
        return text.length() > 0 ? text.toString() : text(product, "selection");
    }

    /** The product of products.json, or null */
    static JsonObject product(String goodsId) {
        for (JsonElement product : ServerState.data("products.json").getAsJsonArray()) {
            if (goodsId.equals(text(product.getAsJsonObject(), "goods_id"))) {
                return product.getAsJsonObject();
            }
        }
        return null;
    }

    // ---- orders -------------------------------------------------------------------------------

    /**
     * The caller's orders, newest first; each order's paid and sale price (in cents, as the list
     * reads them) is the sum of its goods' totals.
     */
    static JsonObject orderHistory(Exchange exchange, JsonObject params) {
        if ("new_order".equals(text(params, "Type"))) {
            return PayCommands.newOrder(exchange, params);
        }
        int uid = exchange.requireUid();
        if (uid == 0) {
            return refuse(0, "Please log in.");
        }
        List<JsonObject> orders = new ArrayList<>(shopping(exchange.state()).orders(uid));
        orders.sort((a, b) -> Long.compare(b.get("order_time").getAsLong(), a.get("order_time").getAsLong()));
        JsonArray list = new JsonArray();
        for (JsonObject order : orders) {
            list.add(listedOrder(order));
        }
        JsonObject reply = result(1);
        reply.add("OrderList", list);
        return reply;
    }

    /** An order as the app reads it: paid and sale price (cents) the sum of its goods, its vouchers' codes under Coupon */
    static JsonObject listedOrder(JsonObject order) {
        JsonObject item = order.deepCopy();
        long cents = 0;
        for (JsonElement goods : array(order, "Goods")) {
            cents += Math.round(goods.getAsJsonObject().get("total_price").getAsDouble() * 100);
        }
        item.addProperty("act_price", cents);
        item.addProperty("sale_price", cents);
        if (order.has("coupons")) {
            item.add("Coupon", order.get("coupons").deepCopy());
        }
        return item;
    }

    /** The businesses the caller has orders of */
    static JsonObject paidBusinesses(Exchange exchange, JsonObject params) {
        JsonArray ids = new JsonArray();
        for (JsonObject order : shopping(exchange.state()).orders(exchange.requireUid())) {
            JsonElement id = order.getAsJsonObject("Business").get("BusinessId");
            if (!ids.contains(id)) {
                ids.add(id);
            }
        }
        JsonObject reply = result(1);
        reply.add("Businessids", ids);
        return reply;
    }

    static JsonObject levelPromotions(Exchange exchange, JsonObject params) {
        JsonObject reply = result(1);
        reply.add("List", new JsonArray());
        return reply;
    }

    /** How many of the caller's orders wait to be used (state 3); no iPoints or new coupons */
    static JsonObject toBeUsedCount(Exchange exchange, JsonObject params) {
        int uid = exchange.requireUid();
        if (uid == 0) {
            return refuse(0, "Please log in.");
        }
        int count = 0;
        for (JsonObject order : shopping(exchange.state()).orders(uid)) {
            if (order.get("order_status").getAsInt() == 3) {
                count++;
            }
        }
        JsonObject reply = result(1);
        reply.addProperty("Count", count);
        reply.addProperty("ipointCount", 0);
        reply.addProperty("couponCount", 0);
        return reply;
    }

    // ---- me and messages ----------------------------------------------------------------------

    /** The running invitation event (home.json), whose page is served by web_app.php */
    static JsonObject invitationEvent(Exchange exchange, JsonObject params) {
        JsonObject event = ServerState.data("home.json").getAsJsonObject().getAsJsonObject("invitation");
        JsonObject item = new JsonObject();
        item.addProperty("id", text(event, "id"));
        item.addProperty("type", text(event, "type"));
        item.addProperty("main_pic", text(event, "main_pic"));
        item.addProperty("url", exchange.server().baseUrl() + "web_app.php?m=App&a=" + text(event, "page"));
        JsonObject reply = result(1);
        reply.add("Event", item);
        return reply;
    }

    /**
     * When each kind of the caller's data last changed, as the notification service compares
     * them: the notices (the newest order's or notice's time), the message settings (config.json), the app
     * version offered; nothing else changed.
     */
    static JsonObject syncTimes(Exchange exchange, JsonObject params) {
        int uid = exchange.requireUid();
        if (uid == 0) {
            return refuse("0", "Please log in.");
        }
        long newest = 0;
        for (JsonObject order : shopping(exchange.state()).orders(uid)) {
            newest = Math.max(newest, order.get("order_time").getAsLong() / 1000);
        }
        JsonObject times = new JsonObject();
        times.addProperty("NotificaitonCTime", Math.max(newest, ContactCommands.noticeTime(exchange.state(), uid)));
        times.addProperty("ConfigCTime", exchange.state().config().getAsJsonObject("messageConfig").get("time").getAsLong());
        times.addProperty("CurrentTime", System.currentTimeMillis() / 1000);
        times.addProperty("Version", exchange.state().latestVersionName());
        times.addProperty("Force", exchange.state().forceUpdate() ? 1 : 0);
        JsonObject reply = result("1");
        reply.add("Server", times);
        return reply;
    }

    /**
     * The caller's notices not sent before: one "order" notice for each of their orders, its note
     * the order's shop, state, price and time (the messages tab sums them up as order messages),
     * then the notices of ContactCommands (friend requests, FeedCommands' comments and reactions)
     * and the coupons of ShopCommands.
     */
    static JsonObject notices(Exchange exchange, JsonObject params) {
        int uid = exchange.requireUid();
        if (uid == 0) {
            return refuse("0", "Please log in.");
        }
        Shopping shopping = shopping(exchange.state());
        JsonArray notices = new JsonArray();
        for (JsonObject order : shopping.orders(uid)) {
            String id = text(order, "order_id");
            if (shopping.sendNotice(uid, id)) {
                long time = order.get("order_time").getAsLong() / 1000;
                JsonObject notice = new JsonObject();
                notice.addProperty("Type", "order");
                notice.addProperty("ToUid", String.valueOf(uid));
                notice.addProperty("FromUid", "0");
                // what the order messages screen reads (OrderNotice): its shop, state, price and time
                JsonObject note = new JsonObject();
                note.addProperty("title", text(order.getAsJsonObject("Business"), "Name"));
                note.add("status", order.get("order_status"));
                note.addProperty("order_id", id);
                note.addProperty("type", text(order, "type"));
                note.addProperty("time", time);
                double total = 0;
                for (JsonElement goods : array(order, "Goods")) {
                    total += goods.getAsJsonObject().get("total_price").getAsDouble();
                }
                note.addProperty("price", text(order, "currency") + String.format(Locale.ROOT, "%.2f", total));
                notice.addProperty("Note", note.toString());
                notice.addProperty("DateLine", String.valueOf(time));
                notice.addProperty("ChangeTime", String.valueOf(time));
                notices.add(notice);
            }
        }
        ContactCommands.notices(exchange.state(), uid).forEach(notices::add);
        ShopCommands.couponNotices(exchange.state(), uid).forEach(notices::add);
        JsonObject reply = result("1");
        reply.add("Notice", notices);
        return reply;
    }

    /** Who looked at the caller's profile after Time (seconds), newest first, at most Len */
    static JsonObject lastVisitors(Exchange exchange, JsonObject params) {
        int uid = exchange.requireUid();
        if (uid == 0) {
            return refuse(0, "Please log in.");
        }
        long after = number(text(params, "Time"));
        long len = number(text(params, "Len"));
        List<long[]> visits = shopping(exchange.state()).visits(uid);
        JsonArray users = new JsonArray();
        long latest = after;
        for (int i = visits.size() - 1; i >= 0 && (len <= 0 || users.size() < len); i--) {
            long[] visit = visits.get(i);
            ServerState.User visitor = exchange.state().user((int) visit[0]);
            if (visit[1] > after && visitor != null) {
                JsonObject user = new JsonObject();
                user.addProperty("Uid", visitor.uid);
                user.addProperty("HeadPic", visitor.headPic);
                user.addProperty("NickName", (visitor.firstName + " " + visitor.lastName).trim());
                user.addProperty("Time", visit[1]);
                users.add(user);
                latest = Math.max(latest, visit[1]);
            }
        }
        JsonObject reply = result(1);
        reply.addProperty("Time", latest);
        reply.add("Users", users);
        return reply;
    }

    /** For the uids asked about that are on the chat socket now: uid and the time (seconds) */
    static JsonObject activeTimes(Exchange exchange, JsonObject params) {
        JsonArray data = new JsonArray();
        for (JsonElement uid : array(params, "uids")) {
            int id = (int) number(uid.isJsonNull() ? "" : uid.getAsString());
            if (id != 0 && exchange.server().chat().isOnline(id)) {
                JsonObject item = new JsonObject();
                item.addProperty("uid", id);
                item.addProperty("time", System.currentTimeMillis() / 1000);
                data.add(item);
            }
        }
        JsonObject reply = result(1);
        reply.add("data", data);
        return reply;
    }

    // ---- wealth -------------------------------------------------------------------------------

    /**
     * The wealth tab: the caller's total (units times net worth of each fund held), yesterday's
     * income (a day of each fund's yearly rate on that value), the product groups of funds.json,
     * and the disclaimer the tab shows once.
     */
    static JsonObject wealthHome(Exchange exchange, JsonObject params) {
        JsonObject data = ServerState.data("funds.json").getAsJsonObject();
        Map<String, JsonObject> funds = new LinkedHashMap<>();
        for (JsonElement fund : data.getAsJsonArray("funds")) {
            funds.put(text(fund.getAsJsonObject(), "gid"), fund.getAsJsonObject());
        }
        double total = 0;
        double income = 0;
        for (Map.Entry<String, java.math.BigDecimal> held : RechargeCommands.holdings(exchange.state(), exchange.uid()).entrySet()) {
            JsonObject fund = funds.get(held.getKey());
            double value = held.getValue().doubleValue() * number(fund, "networth");
            total += value;
            income += value * number(fund, "year_annualized_rate") / 100 / 365;
        }
        JsonObject top = new JsonObject();
        top.addProperty("symbols", text(data, "symbols"));
        top.addProperty("total_balance", String.format(Locale.ROOT, "%.2f", total));
        top.addProperty("lastday_income", String.format(Locale.ROOT, "%.2f", income));
        JsonArray groups = new JsonArray();
        for (JsonElement g : data.getAsJsonArray("groups")) {
            JsonObject group = g.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.addProperty("type", text(group, "type"));
            item.addProperty("title", text(group, "title"));
            item.addProperty("category", text(group, "category"));
            JsonArray info = new JsonArray();
            for (JsonElement gid : group.getAsJsonArray("funds")) {
                info.add(RechargeCommands.listed(exchange, funds.get(gid.getAsString())));
            }
            item.add("info", info);
            item.add("growthtypes", group.has("growthtypes") ? group.getAsJsonArray("growthtypes") : new JsonArray());
            groups.add(item);
        }
        JsonObject disclaimer = new JsonObject();
        disclaimer.addProperty("Content", WEALTH_DISCLAIMER);
        disclaimer.add("Data", new JsonArray());
        JsonObject reply = result(1);
        reply.add("Top", top);
        reply.add("List", groups);
        reply.add("Respons", disclaimer);
        return reply;
    }

    // ---- helpers ------------------------------------------------------------------------------

    static JsonArray array(JsonObject object, String key) {
        return object.has(key) && object.get(key).isJsonArray() ? object.getAsJsonArray(key) : new JsonArray();
    }

    static double number(JsonObject object, String key) {
        double value = decimal(text(object, key));
        return Double.isNaN(value) ? 0 : value;
    }

    static double decimal(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    static long number(String text) {
        double value = decimal(text);
        return Double.isNaN(value) ? 0 : (long) value;
    }
}
