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

import static com.mirilia.standin.Exchange.refuse;
import static com.mirilia.standin.Exchange.result;
import static com.mirilia.standin.Exchange.text;
import static com.mirilia.standin.HomeCommands.array;
import static com.mirilia.standin.HomeCommands.number;
import static com.mirilia.standin.HomeCommands.shopping;

/**
 * Stand-in for the backend commands of the mall (part P5): product lists by group, keyword and
 * store with their sort types, the category trees, specials and flash specials, a product's
 * detail with its options, and adding to the cart. The catalogue is products.json; the cart and
 * stock are {@link HomeCommands.Shopping}'s.
 */
public class MallCommands implements CommandHandlers {

    /** Products on one page of a list */
    static final int PAGE_SIZE = 20;

    /** The sort types GETGOODSLIST and SHOP know */
    private static final String[] SORT_TYPES = {"Recommended", "Newest", "Price: low to high", "Price: high to low"};

    /** Days a cart line keeps its price */
    static final int CART_DAYS = 7;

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
        registry.page("/web.php", MallCommands::page);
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
     * and followers (none: the stand-in keeps no follows).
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
        reply.addProperty("follow_count", "0");
        reply.addProperty("is_follow", 0);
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
                int offered = find(goodsId).get("stock").getAsInt();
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
        JsonObject p = find(text(params, "goods_id"));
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
                if (find(goodsId) == null || num < 1 || inCart + num > shopping.stock(goodsId)) {
                    JsonObject reply = refuse(0, "Not enough of this product is left.");
                    reply.addProperty("ErrorCode", 1);
                    return reply;
                }
            }
            for (JsonElement sent : lines) {
                // the option chosen is kept for a product that has options
                JsonObject line = sent.getAsJsonObject();
                String item = find(text(line, "goods_id")).has("options") ? text(line, "item") : "";
                shopping.add(uid, text(line, "goods_id"), item, (int) number(text(line, "goods_num")));
            }
        }
        return result(1);
    }

    static JsonObject find(String goodsId) {
        for (JsonElement product : ServerState.data("products.json").getAsJsonArray()) {
            if (goodsId.equals(text(product.getAsJsonObject(), "goods_id"))) {
                return product.getAsJsonObject();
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
        if (s.equals("/auth/ecommerce/description") && find(String.valueOf(query.get("goods_id"))) != null) {
            JsonObject p = find(query.get("goods_id"));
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
        if (body.length() == 0) {
            return null;
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
    }
}
