/*
 * Books hotels through the screens reached with cityHotels and hotelRooms: a room detail, the
 * guest form, the payment screen and the result, then checks the user's balance on the server.
 * Some tests change the server's bookings with HotelCommands midway, so the screens show rooms
 * that are scarce or meet rooms that are gone. bookForBob is the shared path from a room detail
 * through a filled guest form to the payment screen.
 */
package com.mirilia.views.activity.ota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.widget.CheckBox;

import com.mirilia.account.UserLevelManager;
import com.mirilia.activity.R;
import com.mirilia.standin.HotelCommands;

import org.junit.Test;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

/** Hotel booking: a hotel's rooms and rates, the guests and rooms, paying, the result */
public class HotelBookingTest extends HotelTestBase {

    @Test
    public void aUserBooksARoomWithACouponTheBalanceAndAMemberCard() throws Exception {
        Activity detail = hotelRooms(cityHotels(10002, "London"), 2);
        assertTrue(texts(detail).containsAll(Arrays.asList("Oxford Rooms", "Double Room", "$104", "Only 3 left")));
        Activity confirm = bookForBob(detail);

        // the coupon takes $10 off the $104, the member card adds $20, the $120 balance pays the rest
        waitFor(() -> texts(confirm).contains("Pay $0.00"), 10000);
        // The coupon takes $10 off the $104 room, leaving $94; the member card adds $20, making
        // $114, all of it taken from the $120 balance, so $6.00 is left and nothing more is paid.
        assertTrue(texts(confirm).containsAll(Arrays.asList("-$10.0", "-$114.00", "$6.00 left")));
        // The member card box starts checked.
        assertTrue(((CheckBox) confirm.findViewById(R.id.cb_ay_common_buy_member_common)).isChecked());
        confirm.findViewById(R.id.btn_ota_confirm_order).performClick();
        pin(confirm, "135790");
        Activity result = shows(confirm);
        assertTrue(texts(result).containsAll(Arrays.asList("Your room is booked", "Oxford Rooms", "1 night(s)")));
        // $120 - $114 leaves the server balance at $6.00.
        assertEquals(new BigDecimal("6.00"), server.state().user(10002).balance);
        // After the booking the user level manager holds a level.
        assertNotNull(UserLevelManager.getInstance().getUserLevel());
    }

    @Test
    public void aHotelOfTheHomeShowsItsRoomsAndPrices() throws Exception {
        FragmentActivity main = startHome();
        // of the two nights from tomorrow that the screen takes, the second has a breakfast room booked
        HotelCommands.bookings(server.state()).take("7001/700101/Bed and breakfast", HotelCommands.nights(day(2), day(3)), 1);
        click(main, "Midtown Grand Hotel");
        Activity detail = shows(main);
        waitFor(() -> texts(detail).contains("Deluxe King"), 10000);
        // The texts are the failure message, so a failed check prints what the screen showed.
        assertTrue(texts(detail).toString(), texts(detail).containsAll(Arrays.asList("Midtown Grand Hotel", "2 night(s)",
                "Room only", "$189", "Bed and breakfast", "$219", "Only 1 left", "Twin Room", "$199")));

        // in euros, at the stand-in's 0.9 euro a dollar
        detail.findViewById(R.id.img_currency).performClick();
        Activity currencies = shows(detail);
        click(currencies, "Euro - EUR");
        // resultTo hands the picked currency back to the detail, which then shows every price in
        // euros: $189, $219 and $199 at 0.9 become €170, €197 and €179.
        resultTo(detail, currencies);
        assertTrue(texts(detail).toString(), texts(detail).containsAll(Arrays.asList("€170", "€197", "€179")));
    }

    @Test
    public void theGuestFormWantsNamesAndAValidEmailAndAGuestForEachRoom() throws Exception {
        Activity detail = hotelRooms(cityHotels(10001, "London"), 0);
        click(detail, "Book");
        Activity form = shows(detail);
        form.findViewById(R.id.tv_submit).performClick();
        // An empty form gets a single toast naming all the fields.
        assertEquals("Fill in each guest's name and nationality, the phone and the email", toast());
        guest(form, 0, "Alice", "Walker");
        type(form, R.id.et_phone, "5550100");
        type(form, R.id.et_email, "alice@mail");
        form.findViewById(R.id.tv_submit).performClick();
        // The names and the phone pass, but this email address is refused.
        assertEquals("Enter a valid email address", toast());

        // a room more is a guest more and twice the price; no more rooms than are left (3)
        form.findViewById(R.id.bt_add).performClick();
        assertEquals(2, ((android.view.ViewGroup) form.findViewById(R.id.ll_The_guest)).getChildCount());
        // Two rooms at $180.00 put one room of this hotel at $90.
        assertEquals("$180.00", text(form, R.id.tv_Total));
        form.findViewById(R.id.bt_add).performClick();
        form.findViewById(R.id.bt_add).performClick();
        // Of the two further taps only the first counts: the count stops at 3, the rooms left.
        assertEquals("3", text(form, R.id.tv_numvervalue));
        form.findViewById(R.id.bt_sub).performClick();
        // One room less brings the total back to two rooms.
        assertEquals("$180.00", text(form, R.id.tv_Total));
    }

    @Test
    public void roomsThatAreGoneCannotBeBooked() throws Exception {
        Activity results = cityHotels(10002, "London");
        Activity soldOut = hotelRooms(results, 4);
        click(soldOut, "Sold out");
        // Tapping Sold out starts no screen.
        assertEquals(null, org.robolectric.Shadows.shadowOf(soldOut).peekNextStartedActivity());
        soldOut.findViewById(R.id.back).performClick();
        back(soldOut, results);

        Activity detail = hotelRooms(results, 1);
        Activity confirm = bookForBob(detail);
        ((CheckBox) confirm.findViewById(R.id.cb_ay_common_buy_member_common)).setChecked(false);
        // meanwhile other guests book the three rooms of the night
        HotelCommands.bookings(server.state()).take("7302/730201/Room only", HotelCommands.nights(day(1), day(2)), 3);
        // With the member card off, only the room is paid for; by then the server has no room left
        // for that night.
        confirm.findViewById(R.id.btn_ota_confirm_order).performClick();
        pin(confirm, "135790");
        waitFor(() -> dialogTexts().contains("Not enough rooms are free for these dates"), 10000);
        // The refused booking leaves the $120 balance untouched.
        assertEquals(new BigDecimal("120.00"), server.state().user(10002).balance);
    }

    /** Bob books the room of the detail for himself, as the guest form asks: the payment screen */
    private Activity bookForBob(Activity detail) throws Exception {
        click(detail, "Book");
        Activity form = shows(detail);
        guest(form, 0, "Bob", "Stone");
        type(form, R.id.et_phone, "5550101");
        type(form, R.id.et_email, "bob@mail.example");
        // With every field filled and a valid email, the form opens the payment screen, which
        // shows returns.
        form.findViewById(R.id.tv_submit).performClick();
        return shows(form);
    }
}
