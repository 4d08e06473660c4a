package com.mirilia.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.mirilia.standin.Exchange.refuse;
import static com.mirilia.standin.Exchange.result;
import static com.mirilia.standin.Exchange.text;

/**
 * Stand-in for the backend commands of food ordering. The restaurants with their
 * merchant, tax rate and tables, and their menus (categories of dishes, each dish with its options
 * and their prices) are the catalogue (restaurants.json); the orders placed are the state.
 * <ul>
 * <li>a restaurant's detail (RMSSHOPDETAIL): where it is, how soon an order is ready, and its first
 * table without an unpaid order;</li>
 * <li>its menu (RMSHOME, by restaurant and merchant): the tax rate in percent and the dishes by
 * category with how many were sold; a dish with its options (RMSGOODDETAIL);</li>
 * <li>an order from the restaurants tab (RMSORDER), paid at once with its tip behind the pay evidence: by card
 * ("UnionPay" and the card's customer_id) or on pay-later ("Paylater": a purchase of
 * {@link WalletCommands} within the open account's credit left); it is cooked, then waits to be
 * picked up, as the restaurant's ready time tells;</li>
 * <li>an order at a table (RMSQRCODEORDER), paid after the meal (RMSQRCODEPAY, with the tip): a
 * second round at the same table joins the unpaid order;</li>
 * <li>an order's detail (RMSORDERDETAIL); the caller's orders ({@link #list}: newest first, ten a
 * page) and a tip for a paid dine-in order ({@link #payTips}), which the orders screen
 * (ShopCommands) asks for.</li>
 * </ul>
 * Each line's unit price must be the dish's price plus its options' and the tax the rate of the
 * lines' sum; the total is the lines, the tax (in cents) and the tip. A paid order becomes an order
 * of {@link HomeCommands#shopping}, so the Orders tab lists it. A refusal answers Result 0 with the
 * Message the app shows.
 */
public class FoodCommands implements CommandHandlers {

    static final int PAGE = 10;
    /** The tips offered for a paid order, in percent of its dishes */
    static final int[] TIP_RATES = {0, 15, 20, 30};

    /** One order: its lines as the detail lists them and its sums */
    static class Order {
        String id;
        String recordId;
        int uid;
        JsonObject shop;
        /** "00" for an order from the restaurants tab, else the table's number */
        String table;
        String tableId;
        String type;
        String note;
        boolean paid;
        long placed;
        BigDecimal dishes = BigDecimal.ZERO;
        BigDecimal tax = BigDecimal.ZERO;
        BigDecimal tips = BigDecimal.ZERO;
        boolean tipped;
        final JsonArray items = new JsonArray();

        /** Adds the line (a round more at the table): its dishes and their tax, the dishes sold */
        void add(Orders orders, JsonObject line) {
            items.add(line);
            BigDecimal total = line.get("total").getAsBigDecimal();
            dishes = dishes.add(total);
            tax = tax(shop, dishes);
            orders.sold.merge(text(line, "good_id"), line.get("num").getAsInt(), Integer::sum);
        }
    }

    /** The part's state: the orders by id, in the order placed (seeded from restaurants.json), and the dishes sold */
    public static class Orders {
        final Map<String, Order> byId = new LinkedHashMap<>();
        final Map<String, Integer> sold = new HashMap<>();
        int next = 1001;

        Orders(ServerState state) {
            for (JsonElement s : HomeCommands.array(catalogue(), "orders")) {
                JsonObject seed = s.getAsJsonObject();
                Order order = newOrder(this, seed.get("uid").getAsInt(), shop(text(seed, "shop_id")), table(shop(text(seed, "shop_id")),
                        text(seed, "resttableid")), text(seed, "type"), text(seed, "note"));
                order.placed -= seed.get("minutesAgo").getAsLong() * 60000;
                for (JsonElement l : seed.getAsJsonArray("items")) {
                    JsonObject line = l.getAsJsonObject();
                    order.add(this, line(order.shop, text(line, "good_id"), line.get("num").getAsInt(), order.type, line.getAsJsonArray("options")));
                }
                order.paid = seed.has("paid");
                if (order.paid) {
                    listInOrdersTab(state, order);
                }
            }
        }
    }

    @Override
    public void register(Registry registry) {
        registry.command("RMSSHOPDETAIL", FoodCommands::shopDetail);
        registry.command("RMSHOME", FoodCommands::menu);
        registry.command("RMSGOODDETAIL", FoodCommands::dish);
        registry.command("RMSORDER", (exchange, params) -> place(exchange, params, false));
        registry.command("RMSQRCODEORDER", (exchange, params) -> place(exchange, params, true));
        registry.command("RMSQRCODEPAY", FoodCommands::payAtTable);
        registry.command("RMSORDERDETAIL", FoodCommands::detail);
    }

    static Orders orders(ServerState state) {
        return state.part(Orders.class, () -> new Orders(state));
    }

    static JsonObject catalogue() {
        return ServerState.data("restaurants.json").getAsJsonObject();
    }

    static JsonObject shop(String id) {
        for (JsonElement shop : catalogue().getAsJsonArray("shops")) {
            if (text(shop.getAsJsonObject(), "shop_id").equals(id)) {
                return shop.getAsJsonObject();
            }
        }
        return null;
    }

    /** The restaurant's menu: its categories */
    static JsonArray menuOf(JsonObject shop) {
        JsonObject menus = catalogue().getAsJsonObject("menus");
        return menus.has(text(shop, "shop_id")) ? menus.getAsJsonArray(text(shop, "shop_id")) : new JsonArray();
    }

    /** The dish of the restaurant's menu (of any restaurant when shop is null), or null */
    static JsonObject dishOf(JsonObject shop, String goodId) {
        for (JsonElement s : catalogue().getAsJsonArray("shops")) {
            if (shop != null && !text(s.getAsJsonObject(), "shop_id").equals(text(shop, "shop_id"))) {
                continue;
            }
            for (JsonElement category : menuOf(s.getAsJsonObject())) {
                for (JsonElement dish : category.getAsJsonObject().getAsJsonArray("goods")) {
                    if (text(dish.getAsJsonObject(), "good_id").equals(goodId)) {
                        return dish.getAsJsonObject();
                    }
                }
            }
        }
        return null;
    }

    // ---- the restaurant and its menu ----------------------------------------------------------

    /** RMSSHOPDETAIL: where the restaurant is, its ready time in minutes and a free table */
    static JsonObject shopDetail(Exchange exchange, JsonObject params) {
        JsonObject shop = shop(text(params, "id"));
        if (shop == null) {
            return refuse(0, "No such restaurant.");
        }
        JsonObject data = new JsonObject();
        for (String key : new String[]{"shop_id", "merchant_id", "name", "city", "phone"}) {
            data.addProperty(key, text(shop, key));
        }
        data.addProperty("ready_in", readyMinutes(shop));
        JsonObject location = new JsonObject();
        location.addProperty("latitude", text(shop, "lat"));
        location.addProperty("longitude", text(shop, "lng"));
        data.add("location", location);
        JsonObject free = null;
        Orders orders = orders(exchange.state());
        synchronized (orders) {
            for (JsonElement table : shop.getAsJsonArray("tables")) {
                if (free == null && openOrderAt(orders, text(table.getAsJsonObject(), "resttableid"), 0) == null) {
                    free = table.getAsJsonObject();
                }
            }
        }
        data.addProperty("tableno", free == null ? "" : text(free, "tableno"));
        data.addProperty("resttableid", free == null ? "" : text(free, "resttableid"));
        JsonObject reply = result(1);
        reply.add("data", data);
        return reply;
    }

    static int readyMinutes(JsonObject shop) {
        return Integer.parseInt(text(shop, "ready_in").replaceAll("[^0-9]", ""));
    }

    /** RMSHOME: the restaurant's name, logo and tax rate (percent), its dishes by category with how many were sold */
    static JsonObject menu(Exchange exchange, JsonObject params) {
        JsonObject shop = shop(text(params, "rid"));
        if (shop == null || !text(shop, "merchant_id").equals(text(params, "mid"))) {
            return refuse(0, "No such restaurant.");
        }
        JsonObject about = new JsonObject();
        about.addProperty("name", text(shop, "name"));
        about.addProperty("logo", text(shop, "logo"));
        about.addProperty("tax", new BigDecimal(text(shop, "tax")));
        JsonArray categories = new JsonArray();
        Orders orders = orders(exchange.state());
        for (JsonElement c : menuOf(shop)) {
            JsonObject category = new JsonObject();
            category.addProperty("cid", text(c.getAsJsonObject(), "cid"));
            category.addProperty("name", text(c.getAsJsonObject(), "name"));
            JsonArray goods = new JsonArray();
            for (JsonElement d : c.getAsJsonObject().getAsJsonArray("goods")) {
                JsonObject dish = new JsonObject();
                for (String key : new String[]{"good_id", "name", "image", "price"}) {
                    dish.addProperty(key, text(d.getAsJsonObject(), key));
                }
                synchronized (orders) {
                    dish.addProperty("sale_num", String.valueOf(orders.sold.getOrDefault(text(dish, "good_id"), 0)));
                }
                goods.add(dish);
            }
            category.add("goods", goods);
            categories.add(category);
        }
        JsonObject reply = result(1);
        reply.add("shop", about);
        reply.add("category", categories);
        return reply;
    }

    /** RMSGOODDETAIL: a dish with its description and options */
    static JsonObject dish(Exchange exchange, JsonObject params) {
        JsonObject dish = dishOf(null, text(params, "id"));
        if (dish == null) {
            return refuse(0, "This dish is no longer served.");
        }
        JsonObject reply = result(1);
        reply.add("data", dish.deepCopy());
        return reply;
    }

    // ---- placing and paying -------------------------------------------------------------------

    /**
     * RMSORDER (paid at once) and RMSQRCODEORDER (at a table, paid after the meal): the lines
     * priced from the menu, the tax from the restaurant's rate.
     */
    static JsonObject place(Exchange exchange, JsonObject params, boolean atTable) {
        int uid = exchange.requireUid();
        if (uid == 0) {
            return refuse(0, "Please log in again.");
        }
        JsonObject shop = shop(text(params, "rid"));
        if (shop == null || !text(shop, "merchant_id").equals(text(params, "mid"))) {
            return refuse(0, "No such restaurant.");
        }
        JsonObject table = table(shop, text(params, "tableId"));
        if (atTable && table == null) {
            return refuse(0, "Please scan the code on your table again.");
        }
        JsonArray lines = HomeCommands.array(params, "items");
        if (lines.size() == 0) {
            return refuse(0, "Your order is empty.");
        }
        JsonArray items = new JsonArray();
        BigDecimal dishes = BigDecimal.ZERO;
        for (JsonElement l : lines) {
            JsonObject sent = l.getAsJsonObject();
            int qty = (int) HomeCommands.number(text(sent, "Qty"));
            JsonObject item = line(shop, text(sent, "Item_Name"), qty, text(sent, "Order_Type"), HomeCommands.array(sent, "AttributeJson"));
            if (item == null || qty < 1) {
                return refuse(0, text(sent, "Good_Name") + " cannot be ordered so.");
            }
            BigDecimal unit = item.get("total").getAsBigDecimal().divide(BigDecimal.valueOf(qty));
            if (cents(text(sent, "Price")) != unit.movePointRight(2).longValue()) {
                return refuse(0, "The price of " + text(item, "name") + " is $" + unit.setScale(2) + " now.");
            }
            items.add(item);
            dishes = dishes.add(item.get("total").getAsBigDecimal());
        }
        BigDecimal tax = tax(shop, dishes);
        if (cents(text(params, "tax")) != tax.movePointRight(2).longValue()) {
            return refuse(0, "The tax is $" + tax + " at " + text(shop, "tax") + "%.");
        }
        BigDecimal tips = atTable || text(params, "tips").isEmpty() ? BigDecimal.ZERO : new BigDecimal(text(params, "tips"));
        Orders orders = orders(exchange.state());
        synchronized (orders) {
            Order order = atTable ? openOrderAt(orders, text(table, "resttableid"), uid) : null;
            if (order == null) {
                if (!atTable) {
                    JsonObject declined = pay(exchange, params, dishes.add(tax).add(tips), "F" + orders.next, text(shop, "name"));
                    if (declined != null) {
                        return declined;
                    }
                }
                order = newOrder(orders, uid, shop, table, text(params, "type"), text(params, "remark"));
                order.paid = !atTable;
                order.tips = tips.setScale(2, RoundingMode.HALF_UP);
                order.tipped = tips.signum() > 0;
            } else if (!text(params, "remark").isEmpty()) {
                order.note = order.note.isEmpty() ? text(params, "remark") : order.note + "; " + text(params, "remark");
            }
            for (JsonElement item : items) {
                order.add(orders, item.getAsJsonObject());
            }
            if (order.paid) {
                listInOrdersTab(exchange.state(), order);
            }
            JsonObject data = new JsonObject();
            data.addProperty("orderNumber", order.id);
            data.addProperty("time", time(order.placed));
            JsonArray placed = new JsonArray();
            for (JsonElement i : items) {
                JsonObject item = i.getAsJsonObject();
                JsonObject line = new JsonObject();
                line.addProperty("Good_Name", text(item, "name"));
                line.addProperty("Item_Name", text(item, "good_id"));
                line.addProperty("Order_Type", text(item, "type"));
                line.addProperty("Qty", item.get("num").getAsInt());
                line.addProperty("Price", item.get("total").getAsBigDecimal());
                line.addProperty("Attribute", optionsText(item.getAsJsonArray("attribute")));
                placed.add(line);
            }
            data.add("items", placed);
            JsonObject reply = result(1);
            reply.add("data", data);
            return reply;
        }
    }

    /** The tax on the dishes at the restaurant's rate (percent), to the cent */
    static BigDecimal tax(JsonObject shop, BigDecimal dishes) {
        return dishes.multiply(new BigDecimal(text(shop, "tax"))).movePointLeft(2).setScale(2, RoundingMode.HALF_UP);
    }

    /** The restaurant's table of this id, or null */
    static JsonObject table(JsonObject shop, String tableId) {
        for (JsonElement table : shop.getAsJsonArray("tables")) {
            if (text(table.getAsJsonObject(), "resttableid").equals(tableId)) {
                return table.getAsJsonObject();
            }
        }
        return null;
    }

    /** A new order of the user at the restaurant's table (null: from the restaurants tab, table "00"), placed now */
    static Order newOrder(Orders orders, int uid, JsonObject shop, JsonObject table, String type, String note) {
        Order order = new Order();
        order.recordId = String.valueOf(orders.next++);
        order.id = "F" + order.recordId;
        order.uid = uid;
        order.shop = shop;
        order.table = table == null ? "00" : text(table, "tableno");
        order.tableId = table == null ? "" : text(table, "resttableid");
        order.type = type;
        order.note = note;
        order.placed = System.currentTimeMillis();
        orders.byId.put(order.id, order);
        return order;
    }

    /**
     * A line as the order's detail lists it (the dish, its base price, how many, the chosen options
     * and the line's total: the dish's price and its options' times how many), or null when the
     * dish or a choice is not on the restaurant's menu
     */
    static JsonObject line(JsonObject shop, String goodId, int num, String type, JsonArray options) {
        JsonObject dish = dishOf(shop, goodId);
        if (dish == null) {
            return null;
        }
        BigDecimal unit = new BigDecimal(text(dish, "price"));
        for (JsonElement option : options) {
            BigDecimal price = optionPrice(dish, option.getAsJsonObject());
            if (price == null) {
                return null;
            }
            unit = unit.add(price);
        }
        JsonObject item = new JsonObject();
        item.addProperty("good_id", goodId);
        item.addProperty("name", text(dish, "name"));
        item.addProperty("image", text(dish, "image"));
        item.addProperty("type", type);
        item.addProperty("num", num);
        item.addProperty("price", new BigDecimal(text(dish, "price")));
        item.addProperty("total", unit.multiply(BigDecimal.valueOf(num)));
        item.add("attribute", options.deepCopy());
        return item;
    }

    /** The price of a chosen option (title: the option's name, value: the choice), or null when the dish has no such choice */
    static BigDecimal optionPrice(JsonObject dish, JsonObject option) {
        for (JsonElement a : HomeCommands.array(dish, "attribute")) {
            if (!text(a.getAsJsonObject(), "name").equals(text(option, "title"))) {
                continue;
            }
            for (JsonElement v : a.getAsJsonObject().getAsJsonArray("value")) {
                if (text(v.getAsJsonObject(), "text").equals(text(option, "value"))) {
                    return new BigDecimal(text(v.getAsJsonObject(), "price"));
                }
            }
        }
        return null;
    }

    static String optionsText(JsonArray options) {
        List<String> parts = new ArrayList<>();
        for (JsonElement option : options) {
            parts.add(text(option.getAsJsonObject(), "title") + ":" + text(option.getAsJsonObject(), "value"));
        }
        return String.join(",", parts);
    }

    /** The unpaid order at the table (of the user, or of anyone when uid is 0), or null */
    static Order openOrderAt(Orders orders, String tableId, int uid) {
        for (Order order : orders.byId.values()) {
            if (!order.paid && order.tableId.equals(tableId) && (uid == 0 || order.uid == uid)) {
                return order;
            }
        }
        return null;
    }

    /**
     * Pays the amount by the request's payWay (the card customer_id, or pay-later) behind its
     * payEvidence; returns null when paid, else the refusal (with the decline code of a card).
     */
    static JsonObject pay(Exchange exchange, JsonObject params, BigDecimal amount, String orderId, String remark) {
        int uid = exchange.uid();
        String declined;
        if ("Paylater".equals(text(params, "payWay"))) {
            declined = PayCommands.evidenceValid(exchange.state(), uid, text(params, "payEvidence")) ? null : PayCommands.WRONG_EVIDENCE;
            WalletCommands.PayLater account = WalletCommands.payLater(exchange.state(), uid);
            synchronized (account) {
                if (declined == null && (account.ssnState != 7 || WalletCommands.limitLeft(account).compareTo(amount) < 0)) {
                    return refuse(0, "Your pay-later credit left is $" + WalletCommands.limitLeft(account) + ".");
                }
                if (declined == null) {
                    WalletCommands.purchase(account, orderId, remark, amount, System.currentTimeMillis() / 1000);
                }
            }
        } else if ("UnionPay".equals(text(params, "payWay"))) {
            declined = PayCommands.pay(exchange.state(), uid, text(params, "payEvidence"), BigDecimal.ZERO, amount, text(params, "customer_id"));
        } else {
            return refuse(0, "Please pay by card or pay later.");
        }
        if (declined == null) {
            return null;
        }
        JsonObject reply = refuse(0, PayCommands.WRONG_EVIDENCE.equals(declined) ? "Please enter your payment PIN again."
                : "Please choose one of your cards.");
        reply.addProperty("DeclineCode", declined);
        return reply;
    }

    /** RMSQRCODEPAY: the caller pays the table's order (amount: its total before the tip) and the tip */
    static JsonObject payAtTable(Exchange exchange, JsonObject params) {
        Orders orders = orders(exchange.state());
        synchronized (orders) {
            Order order = null;
            for (Order o : orders.byId.values()) {
                if (o.recordId.equals(text(params, "orderId")) && o.uid == exchange.uid()) {
                    order = o;
                }
            }
            if (order == null || order.paid) {
                return refuse(0, order == null ? "No such order." : "This order is paid already.");
            }
            BigDecimal tips = text(params, "tips").isEmpty() ? BigDecimal.ZERO : new BigDecimal(text(params, "tips"));
            if (cents(text(params, "amount")) != order.dishes.add(order.tax).movePointRight(2).longValue() || tips.signum() < 0) {
                return refuse(0, "The order's total is $" + order.dishes.add(order.tax) + ".");
            }
            JsonObject declined = pay(exchange, params, order.dishes.add(order.tax).add(tips), order.id, text(order.shop, "name"));
            if (declined != null) {
                return declined;
            }
            order.paid = true;
            order.tips = tips.setScale(2, RoundingMode.HALF_UP);
            order.tipped = true;
            listInOrdersTab(exchange.state(), order);
            return result(1);
        }
    }

    /** The paid order becomes a payment at the restaurant in the Orders tab, one line a dish */
    static void listInOrdersTab(ServerState state, Order order) {
        JsonObject record = PayCommands.order(order.id, "shanhui", 7, PayCommands.WALLET_SYMBOL, "", text(order.shop, "shop_id"),
                text(order.shop, "name"), "", "", 0, BigDecimal.ZERO);
        JsonArray lines = new JsonArray();
        for (JsonElement i : order.items) {
            JsonObject line = new JsonObject();
            line.addProperty("goods_id", text(i.getAsJsonObject(), "good_id"));
            line.addProperty("goods_name", text(i.getAsJsonObject(), "name"));
            line.addProperty("goods_num", i.getAsJsonObject().get("num").getAsInt());
            line.addProperty("total_price", i.getAsJsonObject().get("total").getAsBigDecimal());
            lines.add(line);
        }
        record.add("Goods", lines);
        HomeCommands.shopping(state).orders(order.uid).add(record);
    }

    // ---- following an order -------------------------------------------------------------------

    /** RMSORDERDETAIL: the caller's order with its lines, sums, state and (from the restaurants tab) its progress */
    static JsonObject detail(Exchange exchange, JsonObject params) {
        Orders orders = orders(exchange.state());
        synchronized (orders) {
            Order order = orders.byId.get(text(params, "id"));
            if (order == null || order.uid != exchange.uid()) {
                return refuse(0, "No such order.");
            }
            JsonObject data = new JsonObject();
            data.addProperty("order_id", order.id);
            data.addProperty("record_id", order.recordId);
            data.addProperty("type", order.type);
            data.addProperty("tableNumber", order.table);
            data.addProperty("status", order.paid ? "Paid" : "Unpaid");
            long ready = order.placed + readyMinutes(order.shop) * 60000L;
            data.addProperty("position", System.currentTimeMillis() < ready ? "2" : "3");
            data.addProperty("position_time", "Ready at " + new SimpleDateFormat("h:mm a", Locale.US).format(new Date(ready)));
            data.addProperty("total", total(order));
            data.addProperty("goodTotal", order.dishes);
            data.addProperty("tax", order.tax);
            data.addProperty("tips", order.tips);
            data.addProperty("note", order.note);
            data.addProperty("time", time(order.placed));
            data.add("items", order.items.deepCopy());
            JsonObject reply = result(1);
            reply.add("data", data);
            return reply;
        }
    }

    /**
     * RMSORDERLIST: a page of the caller's orders, newest first, each with the restaurant, the
     * pictures of its dishes and, for a paid dine-in order, the tips it can still get (show_tips
     * 1, 2 once tipped)
     */
    static JsonObject list(Exchange exchange, JsonObject params) {
        int page = Math.max(1, (int) HomeCommands.number(text(params, "page")));
        List<Order> mine = new ArrayList<>();
        Orders orders = orders(exchange.state());
        JsonArray data = new JsonArray();
        synchronized (orders) {
            for (Order order : orders.byId.values()) {
                if (order.uid == exchange.uid()) {
                    mine.add(0, order);
                }
            }
            for (Order order : mine.subList(Math.min(mine.size(), (page - 1) * PAGE), Math.min(mine.size(), page * PAGE))) {
                JsonObject item = new JsonObject();
                item.addProperty("order_id", order.id);
                item.addProperty("shop", text(order.shop, "name"));
                item.addProperty("tableNumber", order.table);
                item.addProperty("time", time(order.placed));
                item.addProperty("total", total(order));
                item.addProperty("status", order.paid ? "Paid" : "Unpaid");
                item.addProperty("show_tips", !order.paid || "Pick up".equals(order.type) ? 0 : order.tipped ? 2 : 1);
                JsonArray tips = new JsonArray();
                for (int rate : TIP_RATES) {
                    JsonObject tip = new JsonObject();
                    tip.addProperty("rates", rate + "%");
                    tip.addProperty("tips", tip(order, rate));
                    tips.add(tip);
                }
                item.add("tips_items", tips);
                JsonArray pictures = new JsonArray();
                for (JsonElement line : order.items) {
                    JsonObject picture = new JsonObject();
                    picture.addProperty("image", text(line.getAsJsonObject(), "image"));
                    pictures.add(picture);
                }
                item.add("items", pictures);
                data.add(item);
            }
        }
        JsonObject reply = result(1);
        reply.add("data", data);
        return reply;
    }

    /** The tip of rate percent of the order's dishes, to the cent */
    static BigDecimal tip(Order order, int rate) {
        return order.dishes.multiply(BigDecimal.valueOf(rate)).movePointLeft(2).setScale(2, RoundingMode.HALF_UP);
    }

    /** RMSPAYTIPS: the caller tips a paid dine-in order one of the tips offered, paid by the pay way */
    static JsonObject payTips(Exchange exchange, JsonObject params) {
        Orders orders = orders(exchange.state());
        synchronized (orders) {
            Order order = orders.byId.get(text(params, "orderId"));
            if (order == null || order.uid != exchange.uid() || !order.paid || order.tipped || "Pick up".equals(order.type)) {
                return refuse(0, "This order cannot be tipped.");
            }
            BigDecimal amount = null;
            for (int rate : TIP_RATES) {
                if (tip(order, rate).movePointRight(2).longValue() == cents(text(params, "amount"))) {
                    amount = tip(order, rate);
                }
            }
            if (amount == null) {
                return refuse(0, "Please choose one of the tips offered.");
            }
            JsonObject declined = amount.signum() == 0 ? null : pay(exchange, params, amount, order.id, text(order.shop, "name"));
            if (declined != null) {
                return declined;
            }
            order.tips = amount;
            order.tipped = true;
            return result(1);
        }
    }

    static String total(Order order) {
        return order.dishes.add(order.tax).add(order.tips).toPlainString();
    }

    static String time(long millis) {
        return new SimpleDateFormat("MMM d, yyyy HH:mm:ss", Locale.US).format(new Date(millis));
    }

    /** Dollars as the app sends them ("12.5", "0.9872") in whole cents, -1 when not a number */
    static long cents(String dollars) {
        try {
            return new BigDecimal(dollars.trim()).movePointRight(2).setScale(0, RoundingMode.HALF_UP).longValue();
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
