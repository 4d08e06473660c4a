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
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.mirilia.standin.Exchange.result;
import static com.mirilia.standin.Exchange.text;

/**
 * Stand-in for the backend commands of hotel booking (part P9). Hotels with their zones, rooms and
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
 * currency and how many rooms are left for every night of the stay.</li>
 * </ul>
 */
public class HotelCommands implements CommandHandlers {

    /** The dates as the app sends them */
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("MM-dd-yyyy");

    /** The bookings: rooms taken per rate ("hotel/roomtype/ratetype") and night */
    static class Bookings {
        final Map<String, Map<LocalDate, Integer>> taken = new HashMap<>();

        synchronized int left(String rate, int stock, List<LocalDate> nights) {
            int most = 0;
            for (LocalDate night : nights) {
                most = Math.max(most, taken.getOrDefault(rate, new HashMap<>()).getOrDefault(night, 0));
            }
            return stock - most;
        }

        synchronized void take(String rate, List<LocalDate> nights, int rooms) {
            for (LocalDate night : nights) {
                taken.computeIfAbsent(rate, k -> new HashMap<>()).merge(night, rooms, Integer::sum);
            }
        }
    }

    static Bookings bookings(ServerState state) {
        return state.part(Bookings.class, Bookings::new);
    }

    @Override
    public void register(Registry registry) {
        registry.command("GETDESTINATIONCITY", HotelCommands::destinations);
        registry.command("GETJLZONEDATA", HotelCommands::zones);
        registry.command("GETHOTELEXCHANGERATE", HotelCommands::exchangeRates);
        registry.command("GETJLHOTELDATA", HotelCommands::hotelList);
        registry.command("GETROOMINFO", HotelCommands::roomInfo);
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
        int min = number(text(params, "min_price"), 0);
        int max = number(text(params, "max_price"), 0);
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
                // as the app reads a hotel: the country by its number, the city by its id
                JsonObject item = hotel.deepCopy();
                item.remove("rooms");
                item.addProperty("min_price", price);
                item.addProperty("currency", currency);
                item.addProperty("country", text(itsCity, "countryId"));
                item.addProperty("cityid", text(itsCity, "id"));
                found.add(item);
                JsonObject code = new JsonObject();
                code.addProperty("code", text(hotel, "currency"));
                if (!currencies.contains(code)) {
                    currencies.add(code);
                }
            }
        }
        String order = text(params, "OrderBy").toLowerCase(Locale.ROOT);
        if (order.contains("price")) {
            Comparator<JsonObject> byPrice = Comparator.comparingInt(h -> number(text(h, "min_price"), 0));
            found.sort(order.contains("desc") ? byPrice.reversed() : byPrice);
        } else if (order.startsWith("star")) {
            found.sort(Comparator.comparingInt((JsonObject h) -> number(text(h, "star"), 0)).reversed());
        }
        int offset = number(text(params, "Code"), 0);
        int rows = number(text(params, "Rows"), 20);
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

    static JsonObject roomInfo(Exchange exchange, JsonObject params) {
        JsonObject hotel = hotel(text(params, "HotelId"));
        List<LocalDate> nights = nights(text(params, "StartDate"), text(params, "EndDate"));
        if (hotel == null || nights.isEmpty()) {
            return result(0);
        }
        String currency = currency(params, "Currency");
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
        reply.add("JlHotelInfoList", rooms);
        return reply;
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

    static String rateKey(JsonObject hotel, JsonObject room, String ratetype) {
        return text(hotel, "hotelid") + "/" + text(room, "roomtypeid") + "/" + ratetype;
    }

    /** The nights from check-in up to check-out; none when the dates are no dates or in the wrong order */
    static List<LocalDate> nights(String checkIn, String checkOut) {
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
        return rate(text(params, key)) == null ? "USD" : text(params, key);
    }

    private static BigDecimal rate(String code) {
        for (JsonElement rate : ServerState.data("rates.json").getAsJsonArray()) {
            if (text(rate.getAsJsonObject(), "code").equals(code)) {
                return rate.getAsJsonObject().get("rate").getAsBigDecimal();
            }
        }
        return null;
    }

    /** An amount of one currency in another, in whole units as the app reads prices */
    static int convert(BigDecimal amount, String from, String to) {
        return amount.multiply(rate(to)).divide(rate(from), 0, RoundingMode.HALF_UP).intValue();
    }

    private static int number(String value, int otherwise) {
        try {
            return value.isEmpty() ? otherwise : (int) Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
