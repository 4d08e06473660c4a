package com.mirilia.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import static com.mirilia.standin.Exchange.result;
import static com.mirilia.standin.Exchange.text;

/**
 * Stand-in for the backend commands of hotel booking (part P9) that its screens need to show: the
 * hotel list of a city (GETJLHOTELDATA) from the catalogue (hotels.json, their cities in
 * cities.json), filtered by name, star rating and price, sorted by price or star rating when the
 * order names them, one page of Rows at a time from the offset in Code (the next offset comes back
 * in Code), with the currencies the hotels are priced in.
 */
public class HotelCommands implements CommandHandlers {

    @Override
    public void register(Registry registry) {
        registry.command("GETJLHOTELDATA", HotelCommands::hotelList);
    }

    static JsonObject hotelList(Exchange exchange, JsonObject params) {
        String city = text(params, "CityId");
        String name = text(params, "HotelName").toLowerCase(Locale.ROOT);
        List<String> stars = text(params, "Star").isEmpty() || "0".equals(text(params, "Star"))
                ? null : Arrays.asList(text(params, "Star").split(","));
        int min = number(text(params, "min_price"), 0);
        int max = number(text(params, "max_price"), 0);
        List<JsonObject> found = new ArrayList<>();
        JsonArray currencies = new JsonArray();
        for (JsonElement element : ServerState.data("hotels.json").getAsJsonArray()) {
            JsonObject hotel = element.getAsJsonObject();
            JsonObject itsCity = cityNamed(text(hotel, "city"));
            int price = number(text(hotel, "min_price"), 0);
            if (itsCity != null && (city.isEmpty() || city.equals(text(itsCity, "id")))
                    && (name.isEmpty() || text(hotel, "nameeng").toLowerCase(Locale.ROOT).contains(name))
                    && (stars == null || stars.contains(text(hotel, "star")))
                    && price >= min && (max <= 0 || price <= max)) {
                // as the app reads a hotel: the country by its number, the city by its id
                JsonObject item = hotel.deepCopy();
                item.addProperty("country", text(itsCity, "countryId"));
                item.addProperty("cityid", text(itsCity, "id"));
                item.addProperty("zone_name", text(hotel, "city"));
                found.add(item);
                JsonObject currency = new JsonObject();
                currency.addProperty("code", text(hotel, "currency"));
                if (!currencies.contains(currency)) {
                    currencies.add(currency);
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

    /** The city of cities.json with this name (any case), or null */
    static JsonObject cityNamed(String name) {
        for (JsonElement c : ServerState.data("cities.json").getAsJsonArray()) {
            if (name.equalsIgnoreCase(text(c.getAsJsonObject(), "city"))) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    private static int number(String value, int otherwise) {
        try {
            return value.isEmpty() ? otherwise : (int) Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
