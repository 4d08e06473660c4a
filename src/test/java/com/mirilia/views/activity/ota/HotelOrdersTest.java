/*
 * Checks what follows a hotel booking: the order list reached from the hotel entrance, an order's
 * detail with its price popup and phone call, the taxi card, and the list when it is empty or
 * refused. Robolectric's shadows catch the started intents and the latest popup, so their contents
 * are read without leaving the app.
 */
package com.mirilia.views.activity.ota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;

import com.mirilia.activity.R;

import org.junit.Test;

import java.util.Arrays;

/** After a hotel booking: my hotel orders, an order's detail, the taxi card of a hotel */
public class HotelOrdersTest extends HotelTestBase {

    @Test
    public void aUserSeesTheirHotelOrdersAndAnOrdersDetail() throws Exception {
        Activity search = hotelEntrance(10001);
        search.findViewById(R.id.btn_ota_order).performClick();
        Activity orders = shows(search);
        assertTrue(texts(orders).containsAll(Arrays.asList("Midtown Grand Hotel", "Confirmed",
                "Stay: 06.20.2024~06.21.2024", "Quantity: 1", "Total: USD189.00")));
        // Tapping the first row of the list opens that order's detail.
        tapItem((AdapterView<?>) orders.findViewById(R.id.lv_to_use), 0);
        Activity order = shows(orders);
        assertTrue(texts(order).toString(), texts(order).containsAll(Arrays.asList("Paid: USD189.00", "Midtown Grand Hotel",
                "250 West 44th Street, New York", "Deluxe King", "H20240002", "Email: alice@mail.example", "Guest 1:Alice Walker")));

        click(order, "Price details");
        // The popup lists each night's rate times the room count: here one night and one room.
        assertTrue(texts(shadowOf(app).getLatestPopupWindow().getContentView()).containsAll(Arrays.asList("20.06.2024", "USD189*1")));
        click(order, "Call the hotel");
        Intent call = shadowOf(order).getNextStartedActivity();
        // Call the hotel opens the dialer with the number instead of placing the call.
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:+1 212 555 0101", call.getDataString());
    }

    @Test
    public void theTaxiCardShowsTheHotelAndCallsIt() throws Exception {
        Activity detail = hotelRooms(cityHotels(10001, "Toronto"), 0);
        click(detail, "Taxi card");
        Activity taxi = shows(detail);
        assertTrue(texts(taxi).containsAll(Arrays.asList("Lakeshore Suites", "10 Queens Quay, Toronto", "+1 416 555 0104")));
        click(taxi, "+1 416 555 0104");
        assertEquals("tel:+1 416 555 0104", shadowOf(taxi).getNextStartedActivity().getDataString());
        taxi.findViewById(R.id.img_map).performClick();
        // The map screen gets the hotel's latitude as an extra; a missing extra would read as 0
        // and fail the 0.0001 tolerance.
        assertEquals(43.6406, shows(taxi).getIntent().getDoubleExtra("latitude", 0), 0.0001);
    }

    @Test
    public void aUserWithoutHotelOrdersIsToldSo() throws Exception {
        // User 10003 has no hotel orders on the server.
        Activity search = hotelEntrance(10003);
        search.findViewById(R.id.btn_ota_order).performClick();
        Activity orders = shows(search);
        assertTrue(texts(orders).contains("No orders yet"));
    }

    @Test
    public void aRefusedOrderListIsToldSo() throws Exception {
        Activity search = hotelEntrance(10001);
        // a login on another device ends this one's session: the server refuses the list
        server.state().openSession(10001);
        search.findViewById(R.id.btn_ota_order).performClick();
        // The refused list shows the same message as a network failure.
        assertTrue(texts(shows(search)).contains("The network is not available. Try again."));
    }
}
