package com.mirilia.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static com.mirilia.standin.Exchange.result;
import static com.mirilia.standin.Exchange.text;
import static com.mirilia.standin.HomeCommands.number;
import static com.mirilia.standin.PayCommands.cents;

/**
 * Stand-in for the backend commands of hotel booking. Hotels with their zones, rooms and
 * rates are the catalogue (hotels.json, their cities and countries in cities.json, the currencies
 * and their rates to the US dollar in rates.json); each rate has a number of rooms a night, and
 * the bookings made take from it for each night they hold.
 * <ul>
 * <li>the destinations (GETDESTINATIONCITY): countries, one state a country, cities, hot cities;</li>
 * <li>a city's zones (GETJLZONEDATA), the currencies (GETHOTELEXCHANGERATE);</li>
 * <li>a city's hotels (GETJLHOTELDATA), filtered by zone, name, star rating and price, sorted by
 * price or star rating when the order names them, one page of Rows at a time from the offset in
 * Code (the next offset comes back in Code), prices in the asked currency;</li>
 * <li>a hotel's rooms and rates for the dates (GETROOMINFO): the price a night in the asked
 * currency and how many rooms are left for every night of the stay;</li>
 * <li>a hotel's detail (GETJLHOTELDETAIL): the hotel as the city's list shows it, with its rooms and
 * rates for the dates as GETROOMINFO gives them;</li>
 * <li>what the booking's payment offers: promotions (GETSOMEPRODUCTSMOVENT: the catalogue has
 * none), the member card (GETUSERMEMBERCONFIG: its levels and fees in config.json's membership, and
 * the caller's card; ADDUSERMEMBER buys one) and the caller's coupons (GETUSERCOLLECTCOUPON: those
 * of coupons.json not used yet and not ended, with Type "history" those used or ended); the wallet balance is PayCommands' GETUSERALLCHARGEBALANCE;</li>
 * <li>a booking (ADDHOETLORDER): its price must be the rate's price a night times the nights and
 * the rooms, its discount the coupon it names, and the rooms must be left for every night; it is
 * paid through {@link PayCommands#pay} (the balance part and a wallet payment from the wallet, the
 * rest by card), takes the rooms and becomes an order of {@link HomeCommands#shopping} (so the
 * Orders tab lists it), which the hotel orders (GETHISTORYHOTELORDER, GETHOTELORDERDETAIL) show
 * with the hotel, the room and the price of each night (Result 0 to a caller not logged in).</li>
 * </ul>
 * A refused booking answers Result 2 (rooms not left), 3 with the DeclineCode of the payment, 4
 * (data missing) or 5 (price or discount not as computed).
 */
public class HotelCommands implements CommandHandlers {

    /** The dates as the app sends them */
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("MM-dd-yyyy");

    /** The bookings' state: rooms taken per rate ("hotel/roomtype/ratetype") and night, coupons used, member cards */
    public static class Bookings {
        final Map<String, Map<LocalDate, Integer>> taken = new HashMap<>();
        final Set<String> usedCoupons = new HashSet<>();
        final Map<Integer, JsonObject> members = new HashMap<>();

        synchronized int left(String rate, int stock, List<LocalDate> nights) {
            int most = 0;
            for (LocalDate night : nights) {
                most = Math.max(most, taken.getOrDefault(rate, new HashMap<>()).getOrDefault(night, 0));
            }
            return stock - most;
        }

        public synchronized void take(String rate, List<LocalDate> nights, int rooms) {
            for (LocalDate night : nights) {
                taken.computeIfAbsent(rate, k -> new HashMap<>()).merge(night, rooms, Integer::sum);
            }
        }
    }

    public static Bookings bookings(ServerState state) {
        return state.part(Bookings.class, Bookings::new);
    }

    @Override
    public void register(Registry registry) {
        registry.command("GETDESTINATIONCITY", HotelCommands::destinations);
        registry.command("GETJLZONEDATA", HotelCommands::zones);
        registry.command("GETHOTELEXCHANGERATE", HotelCommands::exchangeRates);
        registry.command("GETJLHOTELDATA", HotelCommands::hotelList);
        registry.command("GETROOMINFO", HotelCommands::roomInfo);
        registry.command("GETJLHOTELDETAIL", HotelCommands::hotelDetail);
        registry.command("GETSOMEPRODUCTSMOVENT", HotelCommands::promotions);
        registry.command("GETUSERMEMBERCONFIG", HotelCommands::memberConfig);
        registry.command("GETUSERCOLLECTCOUPON", HotelCommands::coupons);
        registry.command("ADDUSERMEMBER", HotelCommands::addMember);
        registry.command("ADDHOETLORDER", HotelCommands::addOrder);
        registry.command("GETHISTORYHOTELORDER", HotelCommands::orders);
        registry.command("GETHOTELORDERDETAIL", HotelCommands::orderDetail);
    }

    static JsonObject destinations(Exchange exchange, JsonObject params) {
        JsonArray countries = new JsonArray();
        JsonArray states = new JsonArray();
        JsonArray cities = new JsonArray();
        JsonArray hot = new JsonArray();
        for (JsonElement element : ServerState.data("cities.json").getAsJsonArray()) {
            JsonObject city = element.getAsJsonObject();
            JsonObject country = new JsonObject();
            country.addProperty("countryid", city.get("countryId").getAsInt());
            country.addProperty("country_name", text(city, "country"));
            if (!countries.contains(country)) {
                countries.add(country);
                // one state a country, numbered as the country
                JsonObject state = new JsonObject();
                state.addProperty("countryid", city.get("countryId").getAsInt());
                state.addProperty("stateid", city.get("countryId").getAsInt());
                states.add(state);
            }
            JsonObject item = new JsonObject();
            item.addProperty("cityid", city.get("id").getAsInt());
            item.addProperty("city_name", text(city, "city"));
            item.addProperty("stateid", city.get("countryId").getAsInt());
            cities.add(item);
            if (city.get("hot").getAsBoolean()) {
                hot.add(item);
            }
        }
        JsonObject reply = result(1);
        reply.add("CountryList", countries);
        reply.add("StateList", states);
        reply.add("CityList", cities);
        reply.add("HotCityList", hot);
        return reply;
    }

    static JsonObject zones(Exchange exchange, JsonObject params) {
        JsonArray zones = new JsonArray();
        for (JsonObject hotel : hotels()) {
            JsonObject city = cityNamed(text(hotel, "city"));
            if (city != null && text(city, "id").equals(text(params, "CityId"))) {
                JsonObject zone = new JsonObject();
                zone.addProperty("cityid", city.get("id").getAsInt());
                zone.addProperty("city_name", text(city, "city"));
                zone.addProperty("zoneid", Integer.parseInt(text(hotel, "zone")));
                zone.addProperty("zone_name", text(hotel, "zone_name"));
                if (!zones.contains(zone)) {
                    zones.add(zone);
                }
            }
        }
        JsonObject reply = result(1);
        reply.add("ZoneList", zones);
        return reply;
    }

    static JsonObject exchangeRates(Exchange exchange, JsonObject params) {
        JsonObject reply = result(1);
        reply.add("RateInfoList", ServerState.data("rates.json"));
        return reply;
    }

    static JsonObject hotelList(Exchange exchange, JsonObject params) {
        String city = text(params, "CityId");
        String zone = text(params, "ZoneId");
        String name = text(params, "HotelName").toLowerCase(Locale.ROOT);
        List<String> stars = text(params, "Star").isEmpty() || "0".equals(text(params, "Star"))
                ? null : Arrays.asList(text(params, "Star").split(","));
        String currency = currency(params, "Currency");
        long min = number(text(params, "min_price"));
        long max = number(text(params, "max_price"));
        List<JsonObject> found = new ArrayList<>();
        JsonArray currencies = new JsonArray();
        for (JsonObject hotel : hotels()) {
            JsonObject itsCity = cityNamed(text(hotel, "city"));
            int price = convert(new BigDecimal(text(hotel, "min_price")), text(hotel, "currency"), currency);
            if (itsCity != null && (city.isEmpty() || city.equals(text(itsCity, "id")))
                    && (zone.isEmpty() || "0".equals(zone) || zone.equals(text(hotel, "zone")))
                    && (name.isEmpty() || text(hotel, "nameeng").toLowerCase(Locale.ROOT).contains(name))
                    && (stars == null || stars.contains(text(hotel, "star")))
                    && price >= min && (max <= 0 || price <= max)) {
                found.add(listed(hotel, itsCity, price, currency));
                JsonObject code = new JsonObject();
                code.addProperty("code", text(hotel, "currency"));
                if (!currencies.contains(code)) {
                    currencies.add(code);
                }
            }
        }
        String order = text(params, "OrderBy").toLowerCase(Locale.ROOT);
        if (order.contains("price")) {
            Comparator<JsonObject> byPrice = Comparator.comparingLong(h -> number(text(h, "min_price")));
            found.sort(order.contains("desc") ? byPrice.reversed() : byPrice);
        } else if (order.startsWith("star")) {
            found.sort(Comparator.comparingLong((JsonObject h) -> number(text(h, "star"))).reversed());
        }
        int offset = (int) number(text(params, "Code"));
        int rows = text(params, "Rows").isEmpty() ? 20 : (int) number(text(params, "Rows"));
        JsonArray page = new JsonArray();
        for (int i = offset; i < found.size() && i < offset + rows; i++) {
            page.add(found.get(i));
        }
        JsonObject reply = result(1);
        reply.addProperty("Code", String.valueOf(offset + page.size()));
        reply.add("JlHotelList", page);
        reply.add("CurrencyList", currencies);
        return reply;
    }

    /** The hotel as the app reads one: the country by its number, the city by its id, the price in the currency */
    static JsonObject listed(JsonObject hotel, JsonObject itsCity, int price, String currency) {
        JsonObject item = hotel.deepCopy();
        item.remove("rooms");
        item.addProperty("min_price", price);
        item.addProperty("currency", currency);
        item.addProperty("country", text(itsCity, "countryId"));
        item.addProperty("cityid", text(itsCity, "id"));
        return item;
    }

    static JsonObject roomInfo(Exchange exchange, JsonObject params) {
        return rooms(exchange, params, currency(params, "Currency"), "JlHotelInfoList");
    }

    static JsonObject hotelDetail(Exchange exchange, JsonObject params) {
        String currency = currency(params, "RateCode");
        JsonObject reply = rooms(exchange, params, currency, "RoomInfo");
        JsonObject hotel = hotel(text(params, "HotelId"));
        if (reply.has("RoomInfo")) {
            reply.add("JlHotelInfo", listed(hotel, cityNamed(text(hotel, "city")),
                    convert(new BigDecimal(text(hotel, "min_price")), text(hotel, "currency"), currency), currency));
        }
        return reply;
    }

    /**
     * The hotel's rooms of the request (HotelId) with their rates for its dates under roomsKey: the
     * price a night in the currency and the rooms left for every night; Result 0 for no such hotel
     * or no nights
     */
    static JsonObject rooms(Exchange exchange, JsonObject params, String currency, String roomsKey) {
        JsonObject hotel = hotel(text(params, "HotelId"));
        List<LocalDate> nights = nights(text(params, "StartDate"), text(params, "EndDate"));
        if (hotel == null || nights.isEmpty()) {
            return result(0);
        }
        JsonArray rooms = new JsonArray();
        for (JsonElement r : hotel.getAsJsonArray("rooms")) {
            JsonObject room = r.getAsJsonObject().deepCopy();
            JsonArray prices = new JsonArray();
            for (JsonElement rate : room.getAsJsonArray("rates")) {
                JsonObject price = new JsonObject();
                price.addProperty("ratetype", text(rate.getAsJsonObject(), "ratetype"));
                price.addProperty("includebreakfastqty2", text(rate.getAsJsonObject(), "breakfast"));
                price.addProperty("currency", currency);
                price.addProperty("sale_price", String.valueOf(
                        convert(rate.getAsJsonObject().get("price").getAsBigDecimal(), text(hotel, "currency"), currency)));
                price.addProperty("qtyable", String.valueOf(bookings(exchange.state()).left(rateKey(hotel, room, text(rate.getAsJsonObject(), "ratetype")),
                        rate.getAsJsonObject().get("stock").getAsInt(), nights)));
                price.addProperty("supplierid", text(hotel, "hotelid"));
                prices.add(price);
            }
            room.remove("rates");
            room.addProperty("hotelid", text(hotel, "hotelid"));
            room.add("RoomPriceList", prices);
            rooms.add(room);
        }
        JsonObject reply = result(1);
        reply.add("NoteList", new JsonArray());
        reply.add(roomsKey, rooms);
        return reply;
    }

    // ---- paying for a booking -------------------------------------------------------------

    static JsonObject promotions(Exchange exchange, JsonObject params) {
        JsonObject reply = result(1);
        reply.add("List", new JsonArray());
        return reply;
    }

    static JsonObject memberConfig(Exchange exchange, JsonObject params) {
        JsonObject reply = result(1);
        reply.add("Config", exchange.state().config().get("membership"));
        Bookings bookings = bookings(exchange.state());
        synchronized (bookings) {
            if (bookings.members.containsKey(exchange.uid())) {
                reply.add("Data", bookings.members.get(exchange.uid()));
            }
        }
        return reply;
    }

    /** The caller's coupons not used and not ended; with Type "history" those used (status 1) or ended (2) */
    static JsonObject coupons(Exchange exchange, JsonObject params) {
        int uid = exchange.requireUid();
        boolean history = "history".equals(text(params, "Type"));
        long now = System.currentTimeMillis() / 1000;
        JsonArray list = new JsonArray();
        for (JsonObject coupon : MallCommands.withPromos(exchange.state(), uid, couponsOf(uid))) {
            boolean used = bookings(exchange.state()).usedCoupons.contains(uid + "/" + text(coupon, "id"));
            boolean ended = coupon.get("etm").getAsLong() < now;
            if (history == (used || ended)) {
                JsonObject item = coupon.deepCopy();
                item.addProperty("status", used ? 1 : ended ? 2 : 0);
                list.add(item);
            }
        }
        JsonObject reply = result(1);
        reply.add("CouponList", list);
        return reply;
    }

    /** Buys the member card of the level for its fee (cents), paid as the request splits it */
    static JsonObject addMember(Exchange exchange, JsonObject params) {
        int uid = exchange.requireUid();
        JsonObject config = exchange.state().config().getAsJsonObject("membership");
        JsonObject level = null;
        for (JsonElement l : config.getAsJsonArray("levels")) {
            if (text(l.getAsJsonObject(), "level").equals(text(params, "level"))) {
                level = l.getAsJsonObject();
            }
        }
        if (uid == 0 || level == null || cents(params, "fee") != Math.round(level.get("fee").getAsDouble() * 100)
                || cents(params, "pay_money") + cents(params, "balance_price") != cents(params, "fee")) {
            return result(0);
        }
        if (pay(exchange, params, text(config, "currency"), "pay_evidence") != null) {
            return result(0);
        }
        long now = System.currentTimeMillis() / 1000;
        JsonObject member = new JsonObject();
        member.addProperty("uid", uid);
        member.addProperty("member_id", "M" + uid);
        member.addProperty("level", level.get("level").getAsInt());
        member.addProperty("status", 1);
        member.addProperty("create_tm", now);
        member.addProperty("start_tm", now);
        member.addProperty("end_tm", now + 365L * 24 * 3600);
        member.addProperty("plan_name", text(level, "title"));
        Bookings bookings = bookings(exchange.state());
        synchronized (bookings) {
            bookings.members.put(uid, member);
        }
        JsonObject reply = result(1);
        reply.add("Data", member);
        reply.addProperty("IsShowConfig", true);
        return reply;
    }

    static JsonObject addOrder(Exchange exchange, JsonObject params) {
        int uid = exchange.requireUid();
        JsonArray orders = params.has("order") ? params.getAsJsonArray("order") : new JsonArray();
        if (uid == 0 || orders.size() == 0) {
            return result(4);
        }
        JsonObject order = orders.get(0).getAsJsonObject();
        JsonObject goods = order.getAsJsonObject("Detail").getAsJsonArray("Goods").get(0).getAsJsonObject();
        JsonObject detail = goods.getAsJsonObject("goods_detail");
        JsonObject hotel = hotel(text(order, "hotel_id"));
        JsonObject room = hotel == null ? null : room(hotel, text(goods, "goods_id"));
        JsonObject rate = room == null ? null : rate(room, text(order, "ratetype"));
        List<LocalDate> nights = nights(text(detail, "check_in"), text(detail, "check_out"));
        JsonArray guests = new com.google.gson.JsonParser().parse(text(detail, "user_info")).getAsJsonArray();
        int rooms = (int) number(text(goods, "goods_num"));
        if (rate == null || nights.isEmpty() || rooms <= 0 || guests.size() != rooms) {
            return result(4);
        }
        String currency = currency(order, "ratecode");
        long sale = 100L * convert(rate.get("price").getAsBigDecimal(), text(hotel, "currency"), currency) * nights.size() * rooms;
        JsonObject coupon = null;
        for (JsonObject c : couponsOf(uid)) {
            if (text(c, "id").equals(text(order, "plat_coupon_id")) && !bookings(exchange.state()).usedCoupons.contains(uid + "/" + text(c, "id"))) {
                coupon = c;
            }
        }
        long discount = coupon == null ? 0 : Math.round(coupon.get("price").getAsDouble() * 100);
        if (cents(order, "sale_price") != sale || (coupon == null) != text(order, "plat_coupon_id").isEmpty()
                || cents(order, "reduce_price") != discount
                || cents(order, "pay_money") + cents(order, "balance_price") + discount != sale) {
            return result(5);
        }
        Bookings bookings = bookings(exchange.state());
        String key = rateKey(hotel, room, text(rate, "ratetype"));
        synchronized (bookings) {
            if (bookings.left(key, rate.get("stock").getAsInt(), nights) < rooms) {
                return result(2);
            }
            String declined = pay(exchange, order, currency, "payEvidence");
            if (declined != null) {
                JsonObject reply = result(3);
                reply.addProperty("DeclineCode", declined);
                return reply;
            }
            bookings.take(key, nights, rooms);
            if (coupon != null) {
                bookings.usedCoupons.add(uid + "/" + text(coupon, "id"));
            }
        }
        JsonObject record = PayCommands.order(text(order, "order_id"), "hotel", 9, text(rateOf(currency), "symbols"),
                text(order, "pay_way"), text(hotel, "hotelid"), text(hotel, "nameeng"), text(room, "roomtypeid"),
                text(hotel, "nameeng"), rooms, BigDecimal.valueOf(sale - discount, 2));
        record.addProperty("ratecode", currency);
        record.addProperty("sale_price", sale);
        record.addProperty("act_price", sale - discount);
        record.addProperty("customer_id", text(order, "customer_id"));
        JsonObject card = PayCommands.card(exchange.state(), uid, text(order, "customer_id"));
        record.addProperty("credit_last4", card == null ? "" : text(card, "last4"));
        JsonObject stay = detail.deepCopy();
        stay.add("user_info", guests);
        stay.addProperty("roomtypeid", text(room, "roomtypeid"));
        stay.addProperty("ratetype", text(rate, "ratetype"));
        record.add("goods_detail", stay);
        HomeCommands.shopping(exchange.state()).orders(uid).add(record);
        JsonObject reply = result(1);
        reply.addProperty("order_id", text(order, "order_id"));
        return reply;
    }

    /**
     * Pays what the request splits into balance_price and pay_money (cents of the currency): the
     * balance part, and pay_money too for the wallet, from the wallet; pay_money by card otherwise.
     * Returns null when paid, else the decline code.
     */
    private static String pay(Exchange exchange, JsonObject request, String currency, String evidenceKey) {
        boolean wallet = "Wallet".equals(text(request, "pay_way"));
        BigDecimal balance = BigDecimal.valueOf(cents(request, "balance_price") + (wallet ? cents(request, "pay_money") : 0), 2);
        BigDecimal card = BigDecimal.valueOf(wallet ? 0 : cents(request, "pay_money"), 2);
        return PayCommands.pay(exchange.state(), exchange.uid(), text(request, evidenceKey),
                exchange(balance, currency, PayCommands.WALLET_CURRENCY), card, text(request, "customer_id"));
    }

    // ---- the hotel orders -----------------------------------------------------------------

    static JsonObject orders(Exchange exchange, JsonObject params) {
        int uid = exchange.requireUid();
        if (uid == 0) {
            return result(0);
        }
        List<JsonObject> mine = new ArrayList<>(HomeCommands.shopping(exchange.state()).orders(uid));
        mine.sort((a, b) -> Long.compare(b.get("order_time").getAsLong(), a.get("order_time").getAsLong()));
        JsonArray list = new JsonArray();
        for (JsonObject order : mine) {
            if ("hotel".equals(text(order, "type"))) {
                list.add(hotelOrder(order));
            }
        }
        JsonObject reply = result(1);
        reply.add("OrderList", list);
        return reply;
    }

    static JsonObject orderDetail(Exchange exchange, JsonObject params) {
        int uid = exchange.requireUid();
        for (JsonObject order : HomeCommands.shopping(exchange.state()).orders(uid)) {
            if ("hotel".equals(text(order, "type")) && text(order, "order_id").equals(text(params, "order_id"))) {
                JsonObject reply = result(1);
                JsonArray list = new JsonArray();
                list.add(hotelOrder(order));
                reply.add("OrderList", list);
                return reply;
            }
        }
        return result(0);
    }

    /** An order as the hotel screens read it: its stay as JSON text, with the hotel, the room and each night's price */
    private static JsonObject hotelOrder(JsonObject order) {
        JsonObject item = order.deepCopy();
        JsonObject stay = item.remove("goods_detail").getAsJsonObject();
        JsonObject goods = item.remove("Goods").getAsJsonArray().get(0).getAsJsonObject();
        JsonObject hotel = hotel(text(item.remove("Business").getAsJsonObject(), "BusinessId"));
        JsonObject room = room(hotel, text(stay, "roomtypeid"));
        JsonObject rate = rate(room, text(stay, "ratetype"));
        item.addProperty("goods_name", text(hotel, "nameeng"));
        item.addProperty("goods_num", text(goods, "goods_num"));
        item.addProperty("picnames", text(hotel, "picnames"));
        stay.addProperty("user_info", stay.get("user_info").toString());
        stay.add("hotelinfo", hotel.deepCopy());
        stay.getAsJsonObject("hotelinfo").remove("rooms");
        JsonObject roomInfo = new JsonObject();
        roomInfo.addProperty("nameeng", text(room, "nameeng"));
        roomInfo.addProperty("bedtype", text(room, "bedtype"));
        roomInfo.addProperty("includebreakfastqty2", text(rate, "breakfast"));
        stay.add("roominfo", roomInfo);
        JsonArray prices = new JsonArray();
        for (LocalDate night : nights(text(stay, "check_in"), text(stay, "check_out"))) {
            JsonObject price = new JsonObject();
            price.addProperty("night", night.toString());
            price.addProperty("sale_price", String.valueOf(convert(rate.get("price").getAsBigDecimal(), text(hotel, "currency"), currency(item, "ratecode"))));
            price.addProperty("num", text(goods, "goods_num"));
            prices.add(price);
        }
        stay.add("priceinfo", prices);
        item.addProperty("goods_detail", stay.toString());
        return item;
    }

    // ---- catalogue ------------------------------------------------------------------------

    static List<JsonObject> hotels() {
        List<JsonObject> hotels = new ArrayList<>();
        for (JsonElement element : ServerState.data("hotels.json").getAsJsonArray()) {
            hotels.add(element.getAsJsonObject());
        }
        return hotels;
    }

    /** The hotel with this id, or null */
    static JsonObject hotel(String id) {
        for (JsonObject hotel : hotels()) {
            if (text(hotel, "hotelid").equals(id)) {
                return hotel;
            }
        }
        return null;
    }

    /** The city of cities.json with this name (any case), or null */
    static JsonObject cityNamed(String name) {
        for (JsonElement c : ServerState.data("cities.json").getAsJsonArray()) {
            if (name.equalsIgnoreCase(text(c.getAsJsonObject(), "city"))) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonObject room(JsonObject hotel, String roomTypeId) {
        for (JsonElement room : hotel.getAsJsonArray("rooms")) {
            if (text(room.getAsJsonObject(), "roomtypeid").equals(roomTypeId)) {
                return room.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonObject rate(JsonObject room, String ratetype) {
        for (JsonElement rate : room.getAsJsonArray("rates")) {
            if (text(rate.getAsJsonObject(), "ratetype").equals(ratetype)) {
                return rate.getAsJsonObject();
            }
        }
        return null;
    }

    /** The user's coupons of coupons.json, used or not */
    static List<JsonObject> couponsOf(int uid) {
        List<JsonObject> coupons = new ArrayList<>();
        JsonObject all = ServerState.data("coupons.json").getAsJsonObject();
        if (all.has(String.valueOf(uid))) {
            for (JsonElement coupon : all.getAsJsonArray(String.valueOf(uid))) {
                coupons.add(coupon.getAsJsonObject());
            }
        }
        return coupons;
    }

    static String rateKey(JsonObject hotel, JsonObject room, String ratetype) {
        return text(hotel, "hotelid") + "/" + text(room, "roomtypeid") + "/" + ratetype;
    }

    /** The nights from check-in up to check-out; none when the dates are no dates or in the wrong order */
    public static List<LocalDate> nights(String checkIn, String checkOut) {
        List<LocalDate> nights = new ArrayList<>();
        try {
            for (LocalDate night = LocalDate.parse(checkIn, DATE); night.isBefore(LocalDate.parse(checkOut, DATE)); night = night.plusDays(1)) {
                nights.add(night);
            }
        } catch (DateTimeParseException e) {
            nights.clear();
        }
        return nights;
    }

    /** The currency code asked for, US dollars when it is none of rates.json */
    static String currency(JsonObject params, String key) {
        return rateOf(text(params, key)) == null ? "USD" : text(params, key);
    }

    /** The currency of rates.json with this code, or null */
    private static JsonObject rateOf(String code) {
        for (JsonElement rate : ServerState.data("rates.json").getAsJsonArray()) {
            if (text(rate.getAsJsonObject(), "code").equals(code)) {
                return rate.getAsJsonObject();
            }
        }
        return null;
    }

    /** An amount of one currency in another, in whole units as the app reads prices */
    static int convert(BigDecimal amount, String from, String to) {
        return exchange(amount, from, to).setScale(0, RoundingMode.HALF_UP).intValue();
    }

    /** An amount of one currency in another, to the cent */
    static BigDecimal exchange(BigDecimal amount, String from, String to) {
        return amount.multiply(rateOf(to).get("rate").getAsBigDecimal())
                .divide(rateOf(from).get("rate").getAsBigDecimal(), 2, RoundingMode.HALF_UP);
    }
}
