/*
 * Drives the hotel screens end to end under Robolectric by clicking views by id or by text. Each
 * activity a click starts is collected with shows, and a picker's result is handed back to the
 * screen that opened it with resultTo before that screen's visible texts are checked. Most tests
 * start from the home as user 10001. The expected hotel names, counts and prices hold only for the
 * data the server serves. Asynchronous loads are polled with waitFor for up to ten seconds rather
 * than asserted at once.
 */
package com.mirilia.views.activity.ota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mirilia.activity.R;
import com.mirilia.model.ota.Hotel;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.views.custom_views.calendar.adapter.CalendarAdapter;
import com.mirilia.views.custom_views.calendar.month.MyCalendar;

import org.junit.Test;

import java.util.List;

/** Searching hotels: from the home's hotel entrance or a city of the home to the results */
public class HotelSearchTest extends HotelTestBase {

    @Test
    public void aUserSearchesByCityDatesAreaStarsAndCurrency() throws Exception {
        // The returned screen is the search form, whose rows each open a picker activity that must
        // report back before the form shows the choice.
        Activity search = hotelEntrance(10001);

        search.findViewById(R.id.destination_layout).performClick();
        Activity cities = shows(search);
        tapItem((AdapterView<?>) cities.findViewById(R.id.lvExp1), 1);
        // New York is one of the hot cities, shown above the countries
        tapItem((AdapterView<?>) cities.findViewById(R.id.hot_city), 0);
        // resultTo hands the city picker's result to the form; without it the form would never
        // show the chosen city.
        resultTo(search, cities);
        search.findViewById(R.id.time_layout).performClick();
        Activity dates = shows(search);
        // Check-in is three days from today and check-out six, so the form reports 6 - 3 = 3
        // night(s).
        pickDay(dates, 3);
        pickDay(dates, 6);
        resultTo(search, dates);
        search.findViewById(R.id.area_layout).performClick();
        Activity areas = shows(search);
        click(areas, "Midtown");
        resultTo(search, areas);
        search.findViewById(R.id.star_layout).performClick();
        Activity stars = shows(search);
        stars.findViewById(R.id.star_4).performClick();
        stars.findViewById(R.id.confirm).performClick();
        resultTo(search, stars);
        List<String> shown = texts(search);
        // The message carries the whole text list so a failure shows what the form did display;
        // day(3) and day(6) are written as MM-dd-yyyy.
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("New York", day(3), day(6), "3 night(s)", "Midtown", "4 stars")));

        search.findViewById(R.id.select_btn).performClick();
        Activity results = shows(search);
        assertTrue(texts(results).containsAll(java.util.Arrays.asList("Midtown Grand Hotel", "$189")));
        // The adapter count includes the pull-to-refresh footer rows, so subtracting
        // getFooterViewsCount leaves only hotel rows, and exactly one hotel matches this city,
        // area and star filter.
        assertEquals(1, hotelList(results).getAdapter().getCount() - hotelList(results).getFooterViewsCount());

        results.findViewById(R.id.rl_currency).performClick();
        Activity currencies = shows(results);
        click(currencies, "Euro - EUR");
        resultTo(results, currencies);
        // Changing the currency reloads the prices asynchronously, so the converted price is
        // polled for instead of asserted right after the result.
        waitFor(() -> texts(results).contains("€170"), 10000);
    }

    @Test
    public void theResultsSortByPriceAndLoadTheNextPageAtTheirEnd() throws Exception {
        Activity results = cityHotels(10001, "London");
        ListView list = hotelList(results);
        assertEquals("Baker Rooms", ((Hotel) list.getItemAtPosition(0)).getName());
        // Once the footer rows are excluded, the first page holds 20 hotels.
        assertEquals(20, list.getCount() - list.getFooterViewsCount());

        results.findViewById(R.id.rl_sort).performClick();
        // The sort menu is a popup window, not an activity, so its option is reached through
        // Robolectric's latest popup.
        org.robolectric.Shadows.shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.sort_max).performClick();
        waitFor(() -> "Mayfair Rooms".equals(((Hotel) list.getItemAtPosition(0)).getName()), 10000);
        // Flicking to the end loads the next page, which grows the list from 20 to 22 hotels. The
        // hotel that led the default order now sits last, at index 21, under the sort_max order.
        flickUp(list);
        waitFor(() -> list.getCount() - list.getFooterViewsCount() == 22, 10000);
        assertEquals("Baker Rooms", ((Hotel) list.getItemAtPosition(21)).getName());
    }

    @Test
    public void aNameSearchSuggestsHotelsAndRemembersThePickedOne() throws Exception {
        Activity results = cityHotels(10001, "London");
        results.findViewById(R.id.et_search).performClick();
        Activity names = shows(results);
        type(names, R.id.et_search, "bak");
        waitFor(() -> texts(names).contains("Baker Rooms"), 10000);
        // Picking the suggestion narrows the results to that single hotel, which the next wait
        // checks as a count of 1.
        tapItem((AdapterView<?>) names.findViewById(R.id.lv_search), 0);
        resultTo(results, names);
        waitFor(() -> hotelList(results).getCount() - hotelList(results).getFooterViewsCount() == 1, 10000);
        assertEquals("Baker Rooms", ((Hotel) hotelList(results).getItemAtPosition(0)).getName());

        // Reopening the name search must list the picked hotel under Recently viewed, which shows
        // that the pick was stored.
        results.findViewById(R.id.et_search).performClick();
        Activity again = shows(results);
        assertTrue(texts(again).toString(), texts(again).containsAll(java.util.Arrays.asList("Recently viewed", "Baker Rooms")));
    }

    @Test
    public void aCheckOutBeforeTheCheckInIsRefused() throws Exception {
        Activity search = hotelEntrance(10001);
        search.findViewById(R.id.time_layout).performClick();
        Activity dates = shows(search);
        pickDay(dates, 5);
        // The second tap falls two days before the first, so the picker refuses it with a toast
        // and stays open instead of finishing.
        pickDay(dates, 3);
        assertEquals("The check-out day must come after the check-in day", toast());
        assertFalse(dates.isFinishing());
    }

    @Test
    public void aMonthWithoutTheCheckInRestylesNoCellOfAnotherMonth() throws Exception {
        // The picker is opened directly with a check-in of 01-20-2030 and an empty check-out.
        Activity dates = bringUp(new android.content.Intent(app, SelectDateActivity.class).putExtra("sp_inday", "01-20-2030")
                .putExtra("sp_outday", "").putExtra("start_date", "01-15-2030"));
        letRun();
        ViewGroup months = dates.findViewById(R.id.ll);
        ((MyCalendar) months.getChildAt(1)).setCheckInStyle(Color.RED, Color.RED);
        assertNotEquals(Color.RED, ((ColorDrawable) CalendarAdapter.checkInView.getBackground()).getColor());
    }

    @Test
    public void resultsThatCannotBeHadOrMatchNothingAreSaidSo() throws Exception {
        FragmentActivity main = startHome();
        // With the active domain unreachable, the city's hotel request fails and the results
        // screen shows the network message instead of a list.
        DomainCache.setActiveDomain(unreachable());
        click(main, "London");
        Activity results = shows(main);
        assertTrue(texts(results).contains("The network is not available. Try again."));

        // The working domain is restored before the second city, so only the star filter decides
        // the empty result.
        DomainCache.setActiveDomain(serverDomain());
        click(main, "Toronto");
        Activity toronto = shows(main);
        toronto.findViewById(R.id.rl_filter).performClick();
        Activity stars = shows(toronto);
        stars.findViewById(R.id.star_3).performClick();
        stars.findViewById(R.id.confirm).performClick();
        resultTo(toronto, stars);
        // Toronto with the three-star filter matches no hotel, so the empty-state text appears
        // once the reload ends.
        waitFor(() -> texts(toronto).contains("No hotels match the search"), 10000);
    }
}
