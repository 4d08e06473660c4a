/*
 * Tests the city chooser opened by tapping the home's city name: picking a hot city, the offer to
 * switch when the phone's location differs from the chosen city, the search by name, and the note
 * shown when nothing matches. Hot cities are picked by their position in gv_hot_cities, and the
 * home is then checked by its first text and the hotels it lists. searchFor types a name with the
 * clocks moved past the search box's one-second wait.
 */
package com.mirilia.views.activity.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.views.activity.MainActivity;
import com.mirilia.views.fragments.home.TabTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class SetCityActivityTest extends TabTestBase {

    @Test
    public void choosingAHotCityMakesTheHomeFollowIt() throws Exception {
        FragmentActivity main = startHome();
        // Tapping the current city's name on the home opens the chooser.
        click(main, "New York");
        Activity cities = next(main);
        waitForText(cities, "London");
        // The location line fills in only once the phone's city is found, so it is waited for up
        // to 20 s.
        waitFor(() -> "New York".equals(((TextView) cities.findViewById(R.id.tv_city_location)).getText().toString()), 20000);
        // Position 2 of the hot cities; the home then shows Toronto first and lists its hotels,
        // not New York's.
        tapItem((AdapterView<?>) cities.findViewById(R.id.gv_hot_cities), 2);
        back(cities, main);
        waitForText(main, "Lakeshore Suites");
        assertEquals("Toronto", texts(main).get(0));
        assertFalse(texts(main).contains("Midtown Grand Hotel"));
    }

    @Test
    public void whereThePhoneIsNotInTheChosenCityTheHomeOffersToSwitch() throws Exception {
        FragmentActivity main = startHome();
        click(main, "New York");
        Activity cities = next(main);
        waitForText(cities, "London");
        // Position 3 of the hot cities, which the home then shows as London.
        tapItem((AdapterView<?>) cities.findViewById(R.id.gv_hot_cities), 3);
        back(cities, main);
        waitForText(main, "London");
        // the next start: the phone is still in New York
        Activity again = bringUp(new Intent(app, MainActivity.class));
        waitFor(() -> dialogTexts().contains("You are in New York. Switch to it?"), 10000);
        // The switch offer is a dialog, so the button is found in its window's decor view.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Switch");
        waitForText(again, "Midtown Grand Hotel");
        assertEquals("New York", texts(again).get(0));
    }

    @Test
    public void aCityFoundByNameBecomesTheCurrentAndARecentCity() throws Exception {
        FragmentActivity main = startHome();
        click(main, "New York");
        Activity cities = next(main);
        click(cities, "Search for a city");
        Activity search = next(cities);
        Activity found = searchFor(search, "san");
        waitForText(found, "San Francisco, CA, United States");
        tapItem((AdapterView<?>) found.findViewById(R.id.lv_search), 0);
        // Selecting a search result sets RESULT_OK on the search screen before it closes.
        assertEquals(Activity.RESULT_OK, shadowOf(found).getResultCode());
        // The result is handed to the chooser by hand with receiveResult, so its result handling
        // gets the picked city.
        shadowOf(cities).receiveResult(found.getIntent(), Activity.RESULT_OK, shadowOf(found).getResultIntent());
        back(found, cities);
        back(cities, main);
        waitForText(main, "Golden Gate Lodge");

        click(main, "San Francisco");
        Activity again = next(main);
        // The reopened chooser shows the searched city as the current one and as the first visited
        // city.
        assertEquals("San Francisco", ((TextView) again.findViewById(R.id.tv_current_city)).getText().toString());
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_cities_visited_body).getVisibility());
        assertEquals("San Francisco", ((TextView) again.findViewById(R.id.tv_cities_visited01)).getText().toString());
    }

    @Test
    public void aNameNoCityHasShowsTheNoCityNote() throws Exception {
        FragmentActivity main = startHome();
        click(main, "New York");
        Activity cities = next(main);
        click(cities, "Search for a city");
        Activity search = searchFor(next(cities), "lon");
        waitForText(search, "London, United Kingdom");
        // Searching on the same screen replaces the earlier results, so London is gone once the
        // note appears.
        searchFor(search, "atlantis");
        waitForText(search, "No city has this name.");
        assertFalse(texts(search).contains("London, United Kingdom"));
    }

    /** Types the name, as the box asks a second after typing */
    private Activity searchFor(Activity search, String name) throws InterruptedException {
        // Both the real clock (sleep) and the main looper's clock (idleFor) move 1.1 s, just over
        // the box's one second, one before the text is set and one after.
        Thread.sleep(1100);
        ((EditText) search.findViewById(R.id.et_search_city)).setText(name);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        return search;
    }
}
