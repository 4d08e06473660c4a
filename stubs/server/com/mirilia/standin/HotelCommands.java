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
 * hotel list of a city (GETJLHOTELDATA) from the catalogue in hotels.json, filtered by zone, name,
 * star rating and price, sorted by price or star rating when the order names them, one page of Rows at
 * a time from the offset in Code (the next offset comes back in Code), with the display currencies.
 */
public class HotelCommands implements CommandHandlers {

    @Override
    public void register(Registry registry) {
        registry.command("GETJLHOTELDATA", HotelCommands::hotelList);
    }

    static JsonObject hotelList(Exchange exchange, JsonObject params) {
        JsonObject catalogue = ServerState.data("hotels.json").getAsJsonObject();
        String city = text(params, "CityId");
        String zone = text(params, "ZoneId");
        String name = text(params, "HotelName").toLowerCase(Locale.ROOT);
        List<String> stars = text(params, "Star").isEmpty() || "0".equals(text(params, "Star"))
                ? null : Arrays.asList(text(params, "Star").split(","));
        int min = number(text(params, "min_price"), 0);
        int max = number(text(params, "max_price"), 0);
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : catalogue.getAsJsonArray("hotels")) {
            JsonObject hotel = element.getAsJsonObject();
            int price = hotel.get("min_price").getAsInt();
            if ((city.isEmpty() || city.equals(text(hotel, "cityid")))
                    && (zone.isEmpty() || "0".equals(zone) || zone.equals(text(hotel, "zone")))
                    && (name.isEmpty() || text(hotel, "nameeng").toLowerCase(Locale.ROOT).contains(name))
                    && (stars == null || stars.contains(text(hotel, "star")))
                    && price >= min && (max <= 0 || price <= max)) {
                found.add(hotel);
            }
        }
        String order = text(params, "OrderBy").toLowerCase(Locale.ROOT);
        if (order.contains("price")) {
            Comparator<JsonObject> byPrice = Comparator.comparingInt(h -> h.get("min_price").getAsInt());
            found.sort(order.contains("desc") ? byPrice.reversed() : byPrice);
        } else if (order.startsWith("star")) {
            found.sort(Comparator.comparingInt((JsonObject h) -> number(text(h, "star"), 0)).reversed());
        }
        int offset = number(text(params, "Code"), 0);
        int rows = number(text(params, "Rows"), 20);
        JsonArray page = new JsonArray();
        for (int i = offset; i < found.size() && i < offset + rows; i++) {
            page.add(found.get(i).deepCopy());
        }
        JsonObject reply = result(1);
        reply.addProperty("Code", String.valueOf(offset + page.size()));
        reply.add("JlHotelList", page);
        reply.add("CurrencyList", catalogue.getAsJsonArray("currencies").deepCopy());
        return reply;
    }

    private static int number(String value, int otherwise) {
        try {
            return value.isEmpty() ? otherwise : (int) Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
