package com.mirilia.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static com.mirilia.standin.Exchange.refuse;
import static com.mirilia.standin.Exchange.result;
import static com.mirilia.standin.Exchange.text;
import static com.mirilia.standin.HomeCommands.array;
import static com.mirilia.standin.HomeCommands.number;
import static com.mirilia.standin.HomeCommands.product;
import static com.mirilia.standin.HomeCommands.shopping;

/**
 * Stand-in for the backend commands of the mall: product lists by group, keyword and
 * store with their sort types, the category trees, specials and flash specials, a product's
 * detail with its options, and adding to the cart; the shipping address book and the fees of a
 * checkout; a mall order's detail, tracking, returns, complaints and questionnaire. The catalogue
 * is products.json, the addresses and tax rates addresses.json; the cart, stock and orders are
 * {@link HomeCommands.Shopping}'s, the address book and what was asked of an order {@link Mall}'s.
 */
public class MallCommands implements CommandHandlers {

    /** Products on one page of a list */
    static final int PAGE_SIZE = 20;

    /** The sort types GETGOODSLIST and SHOP know */
    private static final String[] SORT_TYPES = {"Recommended", "Newest", "Price: low to high", "Price: high to low"};

    /** The share of a checkout's total a shared cart takes off, and the most it takes off */
    static final double MUTUAL_AID_RATE = 0.05;
    static final double MUTUAL_AID_MAX = 5;

    /** Days a cart line keeps its price */
    static final int CART_DAYS = 7;

    /** What a mall order's status (order_status) is called on its detail */
    private static final Map<Integer, String> ORDER_STATES = new LinkedHashMap<>();

    static {
        ORDER_STATES.put(2, "Ordered");
        ORDER_STATES.put(11, "Shipped");
        ORDER_STATES.put(12, "Complete");
        ORDER_STATES.put(14, "Refund");
    }

    /** Each user's shipping addresses, and the returns, complaints and answers sent about orders */
    public static class Mall {
        final Map<Integer, List<JsonObject>> addresses = new LinkedHashMap<>();
        /** "order/goods" of the lines a return or refund was asked for */
        public final List<String> services = new ArrayList<>();
        public final List<String> complained = new ArrayList<>();
        public final List<Integer> answered = new ArrayList<>();
        /** "uid/code" of the promo codes redeemed */
        final List<String> redeemed = new ArrayList<>();
        int nextAddressId = 1;

        Mall() {
            JsonObject book = ServerState.data("addresses.json").getAsJsonObject().getAsJsonObject("addresses");
            for (Map.Entry<String, JsonElement> user : book.entrySet()) {
                for (JsonElement address : user.getValue().getAsJsonArray()) {
                    JsonObject a = address.getAsJsonObject().deepCopy();
                    a.addProperty("address_id", String.valueOf(nextAddressId++));
                    addresses(Integer.parseInt(user.getKey())).add(a);
                }
            }
        }

        public synchronized List<JsonObject> addresses(int uid) {
            return addresses.computeIfAbsent(uid, k -> new ArrayList<>());
        }

        synchronized JsonObject address(int uid, String id) {
            for (JsonObject a : addresses(uid)) {
                if (text(a, "address_id").equals(id)) {
                    return a;
                }
            }
            return null;
        }

        /** The user's default address, or null */
        public synchronized JsonObject chosen(int uid) {
            for (JsonObject a : addresses(uid)) {
                if ("1".equals(text(a, "is_default"))) {
                    return a;
                }
            }
            return null;
        }
    }

    public static Mall mall(ServerState state) {
        return state.part(Mall.class, Mall::new);
    }

    @Override
    public void register(Registry registry) {
        registry.command("GETGOODSLIST", MallCommands::goodsList);
        registry.command("SHOP", MallCommands::storeGoods);
        registry.command("GETECOMMERCESORTTYPE", MallCommands::sortTypes);
        registry.command("GETGROCERYTYPESNEW", MallCommands::categoryTree);
        registry.command("GETGROCERYTYPES", MallCommands::categoryGroups);
        registry.command("GETSPECIAL", MallCommands::special);
        registry.command("BUYING", MallCommands::flashSpecials);
        registry.command("GETECOMMERCEDETAIL", MallCommands::detail);
        registry.command("ADDSHOPPINGCARTNEW", MallCommands::addToCart);
        registry.command("LISTADDR", MallCommands::addresses);
        registry.command("GETADDR", MallCommands::saveAddress);
        registry.command("SETADDR", MallCommands::chooseAddress);
        registry.command("DELADDR", MallCommands::deleteAddress);
        registry.command("GETECOMMERCEADDR", MallCommands::shippingAddress);
        registry.command("MAILFEE", MallCommands::mailFee);
        registry.command("EXTRAFEE", MallCommands::extraFee);
        registry.command("GETCARTMUTUALAID", MallCommands::mutualAid);
        registry.command("GETPROMOCODECOUPON", MallCommands::redeemPromoCode);
        registry.command("GETORDERDETAIL", MallCommands::orderDetail);
        registry.command("APPLYREFUND", MallCommands::applyRefund);
        registry.command("ORDERCOMPLAINT", MallCommands::complain);
        registry.command("QUESTIONANSWER", MallCommands::answerQuestions);
        registry.page("/web.php", MallCommands::page);
        registry.page("/server.php", MallCommands::trackingPage);
    }

    // ---- lists --------------------------------------------------------------------------------

    /**
     * One page (20) of the products in stock of the source asked for ("": all) whose category,
     * second group or sub group is the group, in the second group and sub group if given, whose
     * names hold the keyword; sorted by sorttype (1 catalogue order, 2 newest, 3 cheapest, 4
     * dearest first).
     */
    static JsonObject goodsList(Exchange exchange, JsonObject params) {
        String group = text(params, "group");
        String keyword = text(params, "keyword").trim().toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : inStock(exchange, text(params, "source"))) {
            boolean inGroup = group.isEmpty() || group.equalsIgnoreCase(text(p, "category"))
                    || group.equalsIgnoreCase(text(p, "second_group")) || group.equalsIgnoreCase(text(p, "sub_group"));
            String names = (text(p, "title") + " " + text(p, "category") + " " + text(p, "second_group") + " "
                    + text(p, "sub_group")).toLowerCase(Locale.ROOT);
            if (inGroup && names.contains(keyword) && matches(params, p, "second_group") && matches(params, p, "sub_group")) {
                found.add(p);
            }
        }
        JsonObject reply = result(1);
        reply.add("list", page(found, params));
        return reply;
    }

    /**
     * A store's products in stock (as GETGOODSLIST, by business_id), with the store's share link
     * and followers (ShopCommands keeps the follows).
     */
    static JsonObject storeGoods(Exchange exchange, JsonObject params) {
        String store = text(params, "business_id");
        String keyword = text(params, "keyword").trim().toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : inStock(exchange, text(params, "source"))) {
            if (store.equals(text(p, "business_id")) && text(p, "title").toLowerCase(Locale.ROOT).contains(keyword)) {
                found.add(p);
            }
        }
        if (found.isEmpty() && keyword.isEmpty()) {
            return refuse(0, "This store sells nothing now.");
        }
        JsonObject reply = result(1);
        reply.add("list", page(found, params));
        reply.addProperty("share_url", exchange.server().baseUrl() + "web.php?s=/auth/ecommerce/store&business_id=" + store);
        reply.addProperty("star", 0);
        Set<Integer> followers = ShopCommands.followersOf(exchange.state(), store);
        reply.addProperty("follow_count", String.valueOf(followers.size()));
        reply.addProperty("is_follow", followers.contains(exchange.uid()) ? 1 : 0);
        return reply;
    }

    /** The sort types the lists know, numbered from 1 */
    static JsonObject sortTypes(Exchange exchange, JsonObject params) {
        JsonArray data = new JsonArray();
        for (int i = 0; i < SORT_TYPES.length; i++) {
            JsonObject type = new JsonObject();
            type.addProperty("name", SORT_TYPES[i]);
            type.addProperty("type", i + 1);
            data.add(type);
        }
        JsonObject reply = result(1);
        reply.add("Data", data);
        return reply;
    }

    private static List<JsonObject> inStock(Exchange exchange, String source) {
        List<JsonObject> products = new ArrayList<>();
        for (JsonElement product : ServerState.data("products.json").getAsJsonArray()) {
            JsonObject p = product.getAsJsonObject();
            if ((source.isEmpty() || source.equals(text(p, "source"))) && shopping(exchange.state()).stock(text(p, "goods_id")) > 0) {
                products.add(p);
            }
        }
        return products;
    }

    private static boolean matches(JsonObject params, JsonObject product, String key) {
        return text(params, key).isEmpty() || text(params, key).equalsIgnoreCase(text(product, key));
    }

    /** The page asked for (from 1) of the products in the sort order asked for */
    private static JsonArray page(List<JsonObject> products, JsonObject params) {
        Comparator<JsonObject> byPrice = Comparator.comparingDouble(p -> number(p, "act_price"));
        switch ((int) number(text(params, "sorttype"))) {
            case 2:
                products.sort(Comparator.comparing((JsonObject p) -> text(p, "added")).reversed());
                break;
            case 3:
                products.sort(byPrice);
                break;
            case 4:
                products.sort(byPrice.reversed());
                break;
            default:
                break;
        }
        int first = (int) (Math.max(1, number(text(params, "page"))) - 1) * PAGE_SIZE;
        JsonArray list = new JsonArray();
        for (int i = first; i < Math.min(products.size(), first + PAGE_SIZE); i++) {
            list.add(goods(products.get(i)));
        }
        return list;
    }

    /** A product as the lists and grids show it */
    private static JsonObject goods(JsonObject p) {
        JsonObject item = new JsonObject();
        item.addProperty("id", text(p, "goods_id"));
        for (String key : new String[]{"goods_id", "title", "business_id", "source", "act_price", "org_price", "show_currency", "main_pic"}) {
            item.addProperty(key, text(p, key));
        }
        item.addProperty("subtype", text(p, "sub_group"));
        return item;
    }

    // ---- categories and specials --------------------------------------------------------------

    /**
     * The category tree of the products in stock of the source: one menu per category, its
     * second groups, and each one's sub groups.
     */
    static JsonObject categoryTree(Exchange exchange, JsonObject params) {
        Map<String, Map<String, List<String>>> tree = new LinkedHashMap<>();
        for (JsonObject p : inStock(exchange, text(params, "source"))) {
            List<String> subGroups = tree.computeIfAbsent(text(p, "category"), k -> new LinkedHashMap<>())
                    .computeIfAbsent(text(p, "second_group"), k -> new ArrayList<>());
            if (!subGroups.contains(text(p, "sub_group"))) {
                subGroups.add(text(p, "sub_group"));
            }
        }
        JsonArray menus = new JsonArray();
        for (Map.Entry<String, Map<String, List<String>>> category : tree.entrySet()) {
            JsonArray groups = new JsonArray();
            for (Map.Entry<String, List<String>> group : category.getValue().entrySet()) {
                JsonArray subtypes = new JsonArray();
                for (String sub : group.getValue()) {
                    subtypes.add(node(sub, new JsonArray()));
                }
                groups.add(node(group.getKey(), subtypes));
            }
            menus.add(node(category.getKey(), groups));
        }
        JsonObject gList = new JsonObject();
        gList.add("thirdlist", menus);
        gList.add("secondlist", new JsonArray());
        JsonObject reply = result(1);
        reply.add("gList", gList);
        return reply;
    }

    private static JsonObject node(String name, JsonArray subtypes) {
        JsonObject node = new JsonObject();
        node.addProperty("name", name);
        node.addProperty("key", name);
        node.add("subtypes", subtypes);
        return node;
    }

    /** The second groups of one category (type) among the products in stock of the source */
    static JsonObject categoryGroups(Exchange exchange, JsonObject params) {
        String type = text(params, "type");
        JsonArray list = new JsonArray();
        List<String> seen = new ArrayList<>();
        for (JsonObject p : inStock(exchange, text(params, "source"))) {
            String group = text(p, "second_group");
            if (type.equalsIgnoreCase(text(p, "category")) && !seen.contains(group)) {
                seen.add(group);
                JsonObject item = new JsonObject();
                item.addProperty("name", group);
                item.addProperty("local_name", group);
                item.addProperty("source", text(p, "source"));
                item.addProperty("subtype", text(p, "sub_group"));
                item.addProperty("pic", text(p, "main_pic"));
                list.add(item);
            }
        }
        if (list.size() == 0) {
            return refuse(0, "No such category.");
        }
        JsonObject reply = result(1);
        reply.add("gList", list);
        return reply;
    }

    /** The products in stock of the special that Action names */
    static JsonObject special(Exchange exchange, JsonObject params) {
        JsonArray goods = new JsonArray();
        for (JsonObject p : inStock(exchange, "")) {
            if (!text(p, "special").isEmpty() && text(p, "special").equals(text(params, "Action"))) {
                JsonObject item = goods(p);
                item.addProperty("num", shopping(exchange.state()).stock(text(p, "goods_id")));
                goods.add(item);
            }
        }
        JsonObject reply = result(1);
        reply.add("goods", goods);
        return reply;
    }

    /**
     * The flash specials: today's flash sale of home.json (its goods in stock with how many were
     * offered and sold; running: counting down to its end, else to its start), and how many lines
     * the caller's cart holds.
     */
    static JsonObject flashSpecials(Exchange exchange, JsonObject params) {
        JsonObject sale = ServerState.data("home.json").getAsJsonObject().getAsJsonObject("flashSale");
        JsonObject times = new JsonObject();
        JsonArray infos = HomeCommands.flashSale(exchange, sale, times);
        JsonArray list = new JsonArray();
        if (infos.size() > 0) {
            long start = Long.parseLong(text(times, "stm"));
            boolean running = System.currentTimeMillis() / 1000 >= start;
            JsonObject special = new JsonObject();
            special.addProperty("title", "Today's flash sale");
            special.addProperty("start_hour", String.format(Locale.ROOT, "%02d:00", Integer.parseInt(text(times, "start_hour"))));
            special.addProperty("count_time", running ? text(times, "etm") : String.valueOf(start));
            special.addProperty("is_member", running ? "4" : "0");
            JsonArray goods = infos.get(0).getAsJsonObject().getAsJsonArray("goods");
            for (JsonElement item : goods) {
                // how many were offered (the catalogue's stock) and how many of them are sold
                String goodsId = text(item.getAsJsonObject(), "goods_id");
                int offered = product(goodsId).get("stock").getAsInt();
                item.getAsJsonObject().addProperty("num", String.valueOf(offered));
                item.getAsJsonObject().addProperty("sales_num", String.valueOf(offered - shopping(exchange.state()).stock(goodsId)));
            }
            special.add("goods", goods);
            list.add(special);
        }
        JsonObject reply = result(1);
        reply.addProperty("cartCount", exchange.uid() == 0 ? 0 : shopping(exchange.state()).cart(exchange.uid()).size());
        reply.add("List", list);
        return reply;
    }

    // ---- a product ----------------------------------------------------------------------------

    /**
     * A product's detail: prices, store, pictures, postage, what was sold, and its options
     * (items): one per value of its option, each with the product's prices and stock.
     */
    static JsonObject detail(Exchange exchange, JsonObject params) {
        JsonObject p = product(text(params, "goods_id"));
        if (p == null) {
            return refuse(0, "No such product.");
        }
        HomeCommands.Shopping shopping = shopping(exchange.state());
        String goodsId = text(p, "goods_id");
        JsonObject data = new JsonObject();
        for (String key : new String[]{"goods_id", "source", "title", "sub_title", "main_pic", "currency", "show_currency", "min_act_pay_money"}) {
            data.addProperty(key, text(p, key));
        }
        data.addProperty("business_id", p.get("business_id").getAsInt());
        data.addProperty("goods_name", text(p, "business_name"));
        data.addProperty("pictures", text(p, "main_pic"));
        data.addProperty("org_pic", "1");
        data.addProperty("is_member", 0);
        data.addProperty("restriction", 0);
        data.addProperty("count_time", "0");
        data.addProperty("act_price", number(p, "act_price"));
        data.addProperty("org_price", number(p, "org_price"));
        data.addProperty("act_price_d", text(p, "act_price"));
        data.addProperty("org_price_d", text(p, "org_price"));
        data.addProperty("goods_flag", "");
        data.addProperty("logistics", "Ships in 2 days");
        data.addProperty("shipping_label", "Standard shipping");
        data.addProperty("buy_num", p.get("stock").getAsInt() - shopping.stock(goodsId));
        data.addProperty("ipoint", "0");
        data.addProperty("postage", number(p, "postage"));
        data.addProperty("goods_postage", number(p, "postage"));
        data.addProperty("sum_postage", 0);
        data.add("mail_rule", new JsonArray());
        data.addProperty("use_coupon", 1);
        data.addProperty("offers_time", 0);
        data.addProperty("expir_time", CART_DAYS);
        data.addProperty("no_password_pays", "0");
        data.addProperty("items", items(p, shopping.stock(goodsId)));
        JsonObject reply = result(1);
        reply.add("Data", data);
        return reply;
    }

    /**
     * {"<goods_id><n>": {"<option>": value, "ps_price": [org, act], "ps_stock": [stock]}, ...}: one
     * per value of the product's option, or one without an option
     */
    private static String items(JsonObject p, int stock) {
        JsonObject items = new JsonObject();
        JsonObject options = p.has("options") ? p.getAsJsonObject("options") : new JsonObject();
        if (options.size() == 0) {
            options.add("", new JsonArray());
            options.getAsJsonArray("").add("");
        }
        for (Map.Entry<String, JsonElement> option : options.entrySet()) {
            int n = 1;
            for (JsonElement value : option.getValue().getAsJsonArray()) {
                JsonObject sku = new JsonObject();
                if (!option.getKey().isEmpty()) {
                    sku.add(option.getKey(), value);
                }
                JsonArray price = new JsonArray();
                price.add(text(p, "org_price"));
                price.add(text(p, "act_price"));
                sku.add("ps_price", price);
                JsonArray left = new JsonArray();
                left.add(String.valueOf(stock));
                sku.add("ps_stock", left);
                items.add(text(p, "goods_id") + n++, sku);
            }
        }
        return items.toString();
    }

    /**
     * Puts the lines sent in the caller's cart: each must name a product, a count of at least 1,
     * and with what the cart holds of it no more than is in stock.
     */
    static JsonObject addToCart(Exchange exchange, JsonObject params) {
        int uid = exchange.requireUid();
        if (uid == 0) {
            return refuse(0, "Please log in.");
        }
        HomeCommands.Shopping shopping = shopping(exchange.state());
        synchronized (shopping) {
            JsonArray lines = array(params, "gList");
            for (JsonElement sent : lines) {
                String goodsId = text(sent.getAsJsonObject(), "goods_id");
                long num = number(text(sent.getAsJsonObject(), "goods_num"));
                int inCart = 0;
                for (HomeCommands.Shopping.CartLine line : shopping.cart(uid)) {
                    inCart += line.goodsId.equals(goodsId) ? line.num : 0;
                }
                if (product(goodsId) == null || num < 1 || inCart + num > shopping.stock(goodsId)) {
                    JsonObject reply = refuse(0, "Not enough of this product is left.");
                    reply.addProperty("ErrorCode", 1);
                    return reply;
                }
            }
            for (JsonElement sent : lines) {
                // the option chosen is kept for a product that has options
                JsonObject line = sent.getAsJsonObject();
                String item = product(text(line, "goods_id")).has("options") ? text(line, "item") : "";
                shopping.add(uid, text(line, "goods_id"), item, (int) number(text(line, "goods_num")));
            }
        }
        return result(1);
    }

    // ---- shipping addresses -------------------------------------------------------------------

    /** The caller's shipping addresses (the default one is_default "1", the others "2") */
    static JsonObject addresses(Exchange exchange, JsonObject params) {
        int uid = exchange.requireUid();
        if (uid == 0) {
            return refuse(0, "Please log in.");
        }
        JsonArray list = new JsonArray();
        for (JsonObject a : mall(exchange.state()).addresses(uid)) {
            list.add(a.deepCopy());
        }
        JsonObject reply = result(1);
        reply.add("List", list);
        return reply;
    }

    /**
     * Adds an address (address_id "") or changes the caller's one: names, a phone of the form
     * "+1 (212) 555-0100", an email, the street, city, state and zip code are needed. The first
     * address becomes the default.
     */
    static JsonObject saveAddress(Exchange exchange, JsonObject params) {
        int uid = exchange.requireUid();
        if (uid == 0) {
            return refuse(0, "Please log in.");
        }
        for (String key : new String[]{"first_name", "last_name", "street_addr", "city", "state", "zipcode"}) {
            if (text(params, key).trim().isEmpty()) {
                return refuse(0, "Please enter the whole address.");
            }
        }
        if (!text(params, "mobile").matches("\\+1 \\([0-9]{3}\\) [0-9]{3}-[0-9]{4}")) {
            return refuse(0, "Please enter a valid phone number.");
        }
        if (!text(params, "email").matches("[^@\\s]+@[^@\\s]+\\.[a-zA-Z]{2,}")) {
            return refuse(0, "Please enter a valid email address.");
        }
        Mall mall = mall(exchange.state());
        synchronized (mall) {
            String id = text(params, "address_id");
            JsonObject address = id.isEmpty() ? new JsonObject() : mall.address(uid, id);
            if (address == null) {
                return refuse(0, "This address is no longer in your address book.");
            }
            if (id.isEmpty()) {
                address.addProperty("address_id", String.valueOf(mall.nextAddressId++));
                address.addProperty("is_default", mall.chosen(uid) == null ? "1" : "2");
                address.addProperty("country", "United States");
                mall.addresses(uid).add(address);
            }
            for (String key : new String[]{"first_name", "last_name", "mobile", "email", "street_addr", "apt_addr", "city",
                    "state", "zipcode", "lat", "lng"}) {
                if (!text(params, key).isEmpty() || !address.has(key)) {
                    address.addProperty(key, text(params, key).trim());
                }
            }
            JsonObject reply = result(1);
            reply.add("data", shipping(uid, address));
            return reply;
        }
    }

    /** Makes the caller's address address_id the default; answers with it as checkout reads it */
    static JsonObject chooseAddress(Exchange exchange, JsonObject params) {
        int uid = exchange.requireUid();
        Mall mall = mall(exchange.state());
        synchronized (mall) {
            JsonObject address = mall.address(uid, text(params, "address_id"));
            if (address == null) {
                return refuse(0, "This address is no longer in your address book.");
            }
            for (JsonObject a : mall.addresses(uid)) {
                a.addProperty("is_default", a == address ? "1" : "2");
            }
            JsonObject reply = result(1);
            reply.add("data", shipping(uid, address));
            return reply;
        }
    }

    /** Takes the caller's address out of the book; the default one stays until another is chosen */
    static JsonObject deleteAddress(Exchange exchange, JsonObject params) {
        int uid = exchange.requireUid();
        Mall mall = mall(exchange.state());
        synchronized (mall) {
            JsonObject address = mall.address(uid, text(params, "address_id"));
            if (address == null) {
                return refuse(0, "This address is no longer in your address book.");
            }
            if ("1".equals(text(address, "is_default"))) {
                return refuse(0, "Choose another default address first.");
            }
            mall.addresses(uid).remove(address);
        }
        return result(1);
    }

    /** The caller's default address (lowercase result; no data: none) */
    static JsonObject shippingAddress(Exchange exchange, JsonObject params) {
        int uid = exchange.requireUid();
        JsonObject reply = new JsonObject();
        reply.addProperty("result", uid == 0 ? 0 : 1);
        JsonObject address = uid == 0 ? null : mall(exchange.state()).chosen(uid);
        if (address != null) {
            reply.add("data", shipping(uid, address));
        }
        return reply;
    }

    /**
     * An address as checkout keeps it: name, phone, one-line address and the state's tax rate; the
     * book serves every source (none named)
     */
    private static JsonObject shipping(int uid, JsonObject a) {
        JsonObject data = new JsonObject();
        data.addProperty("uid", uid);
        data.addProperty("address_id", Integer.parseInt(text(a, "address_id")));
        data.addProperty("name", (text(a, "first_name") + " " + text(a, "last_name")).trim());
        for (String key : new String[]{"first_name", "last_name", "email", "street_addr", "apt_addr", "city", "state", "zipcode"}) {
            data.addProperty(key, text(a, key));
        }
        data.addProperty("phone", text(a, "mobile"));
        data.addProperty("addr", oneLine(a));
        data.addProperty("source", "");
        data.addProperty("postage", 0);
        data.addProperty("tax", taxRate(text(a, "state")));
        data.addProperty("obtain", "0");
        data.addProperty("switchs", "");
        return data;
    }

    private static String oneLine(JsonObject a) {
        return text(a, "street_addr") + (text(a, "apt_addr").isEmpty() ? "" : " " + text(a, "apt_addr")) + ", "
                + text(a, "city") + ", " + text(a, "state") + " " + text(a, "zipcode");
    }

    private static double taxRate(String state) {
        JsonObject rates = ServerState.data("addresses.json").getAsJsonObject().getAsJsonObject("taxRates");
        return rates.has(state) ? rates.get(state).getAsDouble() : 0;
    }

    // ---- a checkout's fees --------------------------------------------------------------------

    /**
     * The postage of a checkout to one of the caller's addresses: each store sends one parcel,
     * whose postage is the highest of its products' (products.json's postage). The lines are the
     * cart's cartIds, or (buynow) goods_num of goods_id.
     */
    static JsonObject mailFee(Exchange exchange, JsonObject params) {
        int uid = exchange.requireUid();
        if (mall(exchange.state()).address(uid, text(params, "address_id")) == null) {
            return refuse(0, "Choose a shipping address first.");
        }
        Map<String, Double> parcels = new LinkedHashMap<>();
        for (String goodsId : checkoutGoods(exchange, uid, params)) {
            JsonObject p = product(goodsId);
            parcels.merge(text(p, "business_id"), number(p, "postage"), Math::max);
        }
        if (parcels.isEmpty()) {
            return refuse(0, "There is nothing to send.");
        }
        JsonArray data = new JsonArray();
        double fee = 0;
        for (Map.Entry<String, Double> parcel : parcels.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("business_id", parcel.getKey());
            item.addProperty("mail_fee", parcel.getValue());
            data.add(item);
            fee += parcel.getValue();
        }
        JsonObject reply = result(1);
        reply.addProperty("fee", fee);
        reply.add("data", data);
        return reply;
    }

    /** Tips and service charge of a checkout: the mall's goods carry neither */
    static JsonObject extraFee(Exchange exchange, JsonObject params) {
        if (checkoutGoods(exchange, exchange.requireUid(), params).isEmpty()) {
            return refuse(0, "There is nothing to send.");
        }
        JsonObject data = new JsonObject();
        data.addProperty("tips", "0");
        data.addProperty("serviceCharge", "0");
        JsonObject reply = result(1);
        reply.add("data", data);
        return reply;
    }

    /**
     * A shared checkout: sharing the cart takes MUTUAL_AID_RATE of the total off, at most
     * MUTUAL_AID_MAX; the caller's friends (their pictures) are whom it goes to, with the mall's link.
     */
    static JsonObject mutualAid(Exchange exchange, JsonObject params) {
        int uid = exchange.requireUid();
        if (uid == 0) {
            return refuse(0, "Please log in.");
        }
        JsonArray friends = new JsonArray();
        for (int friend : exchange.state().user(uid).friends) {
            friends.add(exchange.state().user(friend).headPic);
        }
        JsonObject data = new JsonObject();
        data.addProperty("txt", "Shop the mall with me and we both save: ");
        data.addProperty("roll_over", String.valueOf(MUTUAL_AID_RATE));
        data.addProperty("roll_money", String.format(Locale.ROOT, "%.2f", MUTUAL_AID_MAX));
        data.addProperty("currency_symbol", "$");
        data.addProperty("url", exchange.server().baseUrl() + "goods_list.php?m=App");
        data.add("friends", friends);
        JsonObject reply = result(1);
        reply.add("data", data);
        return reply;
    }

    /** A promo code of coupons.json's "promo" gives the caller its coupon, once */
    static JsonObject redeemPromoCode(Exchange exchange, JsonObject params) {
        int uid = exchange.requireUid();
        String code = text(params, "code").trim().toUpperCase(Locale.ROOT);
        JsonObject promos = ServerState.data("coupons.json").getAsJsonObject().getAsJsonObject("promo");
        JsonObject reply;
        Mall mall = mall(exchange.state());
        synchronized (mall) {
            if (uid == 0 || !promos.has(code)) {
                reply = result(0);
                reply.addProperty("Msg", "This promo code is not valid.");
            } else if (mall.redeemed.contains(uid + "/" + code)) {
                reply = result(0);
                reply.addProperty("Msg", "You have used this promo code already.");
            } else {
                mall.redeemed.add(uid + "/" + code);
                reply = result(1);
                reply.addProperty("Msg", "Added to your coupons: " + text(promos.getAsJsonObject(code), "title"));
            }
        }
        return reply;
    }

    /** The coupons the user holds: coupons.json's and those of the promo codes redeemed */
    static List<JsonObject> withPromos(ServerState state, int uid, List<JsonObject> coupons) {
        JsonObject promos = ServerState.data("coupons.json").getAsJsonObject().getAsJsonObject("promo");
        List<JsonObject> all = new ArrayList<>(coupons);
        synchronized (mall(state)) {
            for (String code : promos.keySet()) {
                if (mall(state).redeemed.contains(uid + "/" + code)) {
                    all.add(promos.getAsJsonObject(code));
                }
            }
        }
        return all;
    }

    /** The products of a checkout: the cart lines named in cartIds, or goods_id when buying at once */
    private static List<String> checkoutGoods(Exchange exchange, int uid, JsonObject params) {
        List<String> goods = new ArrayList<>();
        if ("buynow".equals(text(params, "buyType"))) {
            if (product(text(params, "goods_id")) != null) {
                goods.add(text(params, "goods_id"));
            }
            return goods;
        }
        List<String> ids = java.util.Arrays.asList(text(params, "cartIds").split(","));
        for (HomeCommands.Shopping.CartLine line : shopping(exchange.state()).cart(uid)) {
            if (ids.contains(line.cartId)) {
                goods.add(line.goodsId);
            }
        }
        return goods;
    }

    // ---- mall orders --------------------------------------------------------------------------

    /** The caller's mall order order_id, or null */
    private static JsonObject order(Exchange exchange, String orderId) {
        for (JsonObject order : shopping(exchange.state()).orders(exchange.uid())) {
            if (text(order, "order_id").equals(orderId) && "ecommerce".equals(text(order, "type"))) {
                return order;
            }
        }
        return null;
    }

    /**
     * A mall order's detail: its lines (a line a return was asked for is no longer open to one),
     * totals in cents, postage and tax, the iPoints it earned, the address it goes to (the
     * caller's default one), what its status is called, and whether a complaint (once delivered)
     * and the questionnaire are open. Other orders' detail is RechargeCommands' (top-ups) or ShopCommands'.
     */
    static JsonObject orderDetail(Exchange exchange, JsonObject params) {
        exchange.requireUid();
        JsonObject order = order(exchange, text(params, "order_id"));
        if (order == null) {
            // a top-up's detail is RechargeCommands'
            return RechargeCommands.topUpDetail(exchange, params);
        }
        Mall mall = mall(exchange.state());
        String orderId = text(order, "order_id");
        int status = order.get("order_status").getAsInt();
        JsonArray goods = new JsonArray();
        long cents = 0;
        boolean service = false;
        for (JsonElement line : array(order, "Goods")) {
            JsonObject l = line.getAsJsonObject();
            long total = Math.round(number(l, "total_price") * 100);
            boolean asked = mall.services.contains(orderId + "/" + text(l, "goods_id"));
            service |= asked;
            JsonObject item = new JsonObject();
            item.addProperty("order_id", orderId);
            item.addProperty("goods_id", text(l, "goods_id"));
            item.addProperty("goods_name", text(l, "goods_name"));
            JsonObject product = product(text(l, "goods_id"));
            JsonObject about = new JsonObject();
            for (String key : new String[]{"currency", "show_currency", "source", "main_pic"}) {
                about.addProperty(key, text(product, key));
            }
            item.addProperty("goods_detail", about.toString());
            item.addProperty("goods_num", text(l, "goods_num"));
            item.addProperty("total_price", String.valueOf(total));
            item.addProperty("is_submit_service", asked || status < 11 || status > 12 ? "1" : "0");
            goods.add(item);
            cents += total;
        }
        double mailFee = number(order, "mail_fee");
        double vatFee = number(order, "vat_fee");
        JsonObject address = mall.chosen(exchange.uid());
        JsonObject user = new JsonObject();
        if (address != null) {
            user.addProperty("name", (text(address, "first_name") + " " + text(address, "last_name")).trim());
            user.addProperty("phone", text(address, "mobile"));
            user.addProperty("addr", oneLine(address));
        }
        String state = service ? "Customer Service" : ORDER_STATES.getOrDefault(status, "Ordered");
        JsonObject detail = new JsonObject();
        detail.add("Goods", goods);
        detail.addProperty("order_id", orderId);
        detail.addProperty("order_id_str", orderId);
        detail.addProperty("order_status", status);
        detail.addProperty("desc", state);
        detail.addProperty("order_status_des", state);
        detail.addProperty("logistics", status == 2 ? "Preparing your parcel" : status == 11 ? "On its way" : "Delivered");
        detail.addProperty("order_time", order.get("order_time").getAsLong() / 1000);
        detail.addProperty("currency", text(order, "currency"));
        detail.addProperty("pay_way", text(order, "pay_way"));
        detail.addProperty("sale_price", cents);
        detail.addProperty("act_price", cents + Math.round((mailFee + vatFee) * 100));
        detail.addProperty("mail_fee", String.format(Locale.ROOT, "%.2f", mailFee));
        detail.addProperty("vat_fee", String.format(Locale.ROOT, "%.2f", vatFee));
        detail.addProperty("discount", 0);
        detail.addProperty("plat_coupon_price", 0);
        detail.addProperty("tips", "0");
        detail.addProperty("service_charge", "0");
        detail.addProperty("user", user.toString());
        // an iPoint for each whole dollar of the goods
        detail.addProperty("presentipoint", String.valueOf(cents / 100));
        detail.addProperty("presentDar", "0");
        JsonObject reply = result(1);
        reply.add("OrderList", detail);
        // complaints are open once delivered, and closed once one was sent
        reply.addProperty("complaint_status", status != 12 ? 2 : mall.complained.contains(orderId) ? 3 : 1);
        reply.addProperty("question", mall.answered.contains(exchange.uid()) ? "0" : "1");
        reply.addProperty("ipoint_rate", "1");
        return reply;
    }

    /**
     * A return or other service (stype 0, 1 or 2) for a line of a shipped or delivered order of
     * the caller: at most the line's count and total (cents), with the reason given; once a line.
     */
    static JsonObject applyRefund(Exchange exchange, JsonObject params) {
        exchange.requireUid();
        JsonObject order = order(exchange, text(params, "order_id"));
        JsonObject line = null;
        for (JsonElement l : order == null ? new JsonArray() : array(order, "Goods")) {
            line = text(l.getAsJsonObject(), "goods_id").equals(text(params, "goods_id")) ? l.getAsJsonObject() : line;
        }
        if (line == null) {
            return refuse(0, "No such order.");
        }
        int status = order.get("order_status").getAsInt();
        long num = number(text(params, "num"));
        String key = text(order, "order_id") + "/" + text(line, "goods_id");
        Mall mall = mall(exchange.state());
        synchronized (mall) {
            if (status < 11 || status > 12 || mall.services.contains(key)) {
                return refuse(0, "This item can't be returned now.");
            }
            if (text(params, "content").trim().isEmpty() || !text(params, "stype").matches("[012]")) {
                return refuse(0, "Please choose what you need and why.");
            }
            if (num < 1 || num > line.get("goods_num").getAsInt()
                    || number(text(params, "money")) > Math.round(number(line, "total_price") * 100)) {
                return refuse(0, "That is more than you bought.");
            }
            mall.services.add(key);
        }
        return result(1);
    }

    /** A complaint about a delivered order of the caller: a reason, what happened or the items' problems; once an order */
    static JsonObject complain(Exchange exchange, JsonObject params) {
        exchange.requireUid();
        JsonObject order = order(exchange, text(params, "order_id"));
        if (order == null) {
            return refuse(0, "No such order.");
        }
        if (text(params, "complaints_reason").trim().isEmpty() && text(params, "description").trim().isEmpty()
                && array(params, "item").size() == 0) {
            return refuse(0, "Please tell us what went wrong.");
        }
        Mall mall = mall(exchange.state());
        synchronized (mall) {
            if (order.get("order_status").getAsInt() != 12 || mall.complained.contains(text(order, "order_id"))) {
                return refuse(0, "This order can't take a complaint now.");
            }
            mall.complained.add(text(order, "order_id"));
        }
        return result(1);
    }

    /** The caller's answers to the questionnaire (each a question and an answer), kept once */
    static JsonObject answerQuestions(Exchange exchange, JsonObject params) {
        int uid = exchange.requireUid();
        for (JsonElement answer : array(params, "answer")) {
            if (text(answer.getAsJsonObject(), "question_id").isEmpty() || text(answer.getAsJsonObject(), "answer_id").isEmpty()) {
                return refuse(0, "Please answer every question.");
            }
        }
        Mall mall = mall(exchange.state());
        synchronized (mall) {
            if (uid == 0 || mall.answered.contains(uid)) {
                return refuse(0, "Thank you: your answers are in.");
            }
            mall.answered.add(uid);
        }
        return result(1);
    }

    /**
     * server.php?s=/auth/ecommerce/...: getaddr&uid=..., the address form with the user's default
     * address (what it sends goes to the app's bridge); tracking&order_id=..., a mall order's way,
     * step by step
     */
    static String trackingPage(StandInServer server, Map<String, String> query) {
        if ("/auth/ecommerce/getaddr".equals(query.get("s"))) {
            JsonObject chosen = mall(server.state()).chosen((int) number(String.valueOf(query.get("uid"))));
            JsonObject address = chosen == null ? new JsonObject() : shipping(0, chosen);
            StringBuilder form = new StringBuilder();
            for (String field : new String[]{"first_name", "last_name", "phone", "street_addr", "apt_addr", "city", "state", "zipcode", "email"}) {
                form.append("<p><label>").append(field.replace('_', ' ')).append(" <input name=\"").append(field)
                        .append("\" value=\"").append(text(address, field)).append("\"></label></p>");
            }
            return WalletCommands.html("Shipping address", "<form>" + form + "<button type=\"submit\">Save</button></form>");
        }
        if (!"/auth/ecommerce/tracking".equals(query.get("s"))) {
            return null;
        }
        List<JsonObject> orders = new ArrayList<>();
        for (ServerState.User user : server.state().users()) {
            orders.addAll(shopping(server.state()).orders(user.uid));
        }
        for (JsonObject order : orders) {
            if (text(order, "order_id").equals(query.get("order_id")) && "ecommerce".equals(text(order, "type"))) {
                int status = order.get("order_status").getAsInt();
                StringBuilder steps = new StringBuilder("<li>Ordered " + new java.text.SimpleDateFormat("MMM d, yyyy", Locale.US)
                        .format(new java.util.Date(order.get("order_time").getAsLong())) + "</li>");
                steps.append(status >= 11 ? "<li>Shipped by " + text(order.getAsJsonObject("Business"), "Name") + "</li>" : "");
                steps.append(status >= 12 ? "<li>Delivered</li>" : "");
                return WalletCommands.html("Order " + text(order, "order_id"), "<ul>" + steps + "</ul>");
            }
        }
        return null;
    }

    // ---- web pages ----------------------------------------------------------------------------

    /**
     * web.php?s=/auth/ecommerce/...: a product's description (goods_id), a store's products
     * (business_id); else none.
     */
    static String page(StandInServer server, Map<String, String> query) {
        String s = query.containsKey("s") ? query.get("s") : "";
        StringBuilder body = new StringBuilder();
        String title = "";
        if (s.equals("/auth/ecommerce/description") && product(String.valueOf(query.get("goods_id"))) != null) {
            JsonObject p = product(query.get("goods_id"));
            title = text(p, "title");
            body.append("<p>").append(text(p, "sub_title")).append("</p><p>").append(text(p, "selection"))
                    .append("</p><p>Sold by ").append(text(p, "business_name")).append("</p>");
        } else if (s.equals("/auth/ecommerce/store")) {
            for (JsonElement product : ServerState.data("products.json").getAsJsonArray()) {
                JsonObject p = product.getAsJsonObject();
                if (text(p, "business_id").equals(query.get("business_id"))) {
                    title = text(p, "business_name");
                    body.append("<li>").append(text(p, "title")).append(" ").append(text(p, "show_currency"))
                            .append(text(p, "act_price")).append("</li>");
                }
            }
        }
        return body.length() == 0 ? null : WalletCommands.html(title, body.toString());
    }
}
