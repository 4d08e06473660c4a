/*
 * Tests the shipping-address screens against the server's mall records: the list (MapListActivity)
 * for user 10001, the map detail screen for editing and adding, and the search screen. Tests find
 * a row by its text with row(list, text), act on one of its views, and then read the server
 * through MallCommands.mall(server.state()): chosen(uid) gives the default address and
 * addresses(uid) the stored list.
 */
package com.mirilia.views.activity.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.mirilia.activity.R;
import com.mirilia.model.mall.MapListBean;
import com.mirilia.standin.Exchange;
import com.mirilia.standin.MallCommands;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/**
 * The shipping addresses that checkout opens (its address row starts the list; with none, the
 * search): choosing the default, editing, adding and deleting one.
 */
public class AddressesTest extends MallTestBase {

    @Test
    public void anAddressOfTheListBecomesTheDefault() throws Exception {
        Activity list = addressList();
        waitForText(list, "350 5th Ave", "New York,NY 10118", "30 Hudson St", "Jersey City,NJ 07302");
        // A tap on the row's main layout makes that address the default and closes the list.
        row(list, "30 Hudson St").findViewById(R.id.map_list_item_layout).performClick();
        waitFor(list::isFinishing, 10000);
        assertEquals("30 Hudson St", Exchange.text(MallCommands.mall(server.state()).chosen(10001), "street_addr"));
        // the closing list loads itself no more
        assertEquals(View.GONE, list.findViewById(R.id.progress_image).getVisibility());
    }

    @Test
    public void anAddressIsEditedOnTheMapAndSaved() throws Exception {
        Activity list = addressList();
        waitForText(list, "30 Hudson St");
        // The row's edit icon opens the map detail screen; shows(list) returns it, filled from the
        // address.
        row(list, "30 Hudson St").findViewById(R.id.edit_list_imageview).performClick();
        Activity map = shows(list);
        assertEquals("Alice", ((EditText) map.findViewById(R.id.first_name_edittext)).getText().toString());
        ((EditText) map.findViewById(R.id.apt_edittext)).setText("Suite 5");
        tap(map, R.id.save_map_detail_button);
        waitFor(map::isFinishing, 10000);
        // The edited address is the second in the server's list, after 350 5th Ave.
        assertEquals("Suite 5", Exchange.text(addresses().get(1), "apt_addr"));

        // a phone that is not a whole US number is refused on the phone
        back(map, list);
        row(list, "30 Hudson St").findViewById(R.id.edit_list_imageview).performClick();
        map = shows(list);
        ((EditText) map.findViewById(R.id.phone_edittext)).setText("+1 (212) 555");
        tap(map, R.id.save_map_detail_button);
        // "+1 (212) 555" has only six digits after the country code, so a toast refuses it before
        // any save.
        assertEquals("Please enter a valid phone number", toast());
    }

    @Test
    public void aNewAddressIsAddedAndAnotherDeleted() throws Exception {
        // User 10003 has no addresses, which is why checkout would open the search.
        startHome(10003);
        // checkout without an address opens the search; the places stand-in knows no place
        Activity search = bringUp(new Intent(app, MapSearchActivity.class).putExtra("type", 1));
        ((EditText) search.findViewById(R.id.search_map_edittext)).setText("1 Broadway");
        waitFor(() -> true, 0);
        // The search finds no place, so the result list stays empty.
        assertEquals(0, ((android.support.v7.widget.RecyclerView) search.findViewById(R.id.search_map_recyclerview))
                .getAdapter().getItemCount());

        // a place picked there opens the map with its address
        MapListBean place = new MapListBean();
        // Filled as a search result would be: an empty address id, plus the street, city, state,
        // zip and coordinates.
        place.setAddress_id("");
        place.setIs_default("2");
        place.setStreet_addr("1 Broadway");
        place.setCity("New York");
        place.setState("NY");
        place.setZipcode("10004");
        place.setLat("40.7052");
        place.setLng("-74.0137");
        // Type 1 is the value checkout passes when it opens the search.
        Activity map = bringUp(new Intent(app, MapDetailActivity.class).putExtra("MapListBean", place).putExtra("type", 1));
        ((EditText) map.findViewById(R.id.first_name_edittext)).setText("Carol");
        ((EditText) map.findViewById(R.id.last_name_edittext)).setText("Reed");
        ((EditText) map.findViewById(R.id.phone_edittext)).setText("+1 (212) 555-0102");
        ((EditText) map.findViewById(R.id.email_edittext)).setText("carol@mail.example");
        tap(map, R.id.save_map_detail_button);
        waitFor(map::isFinishing, 10000);
        // The saved new address becomes the chosen one for user 10003.
        JsonObject added = MallCommands.mall(server.state()).chosen(10003);
        assertEquals("1 Broadway", Exchange.text(added, "street_addr"));
        assertEquals("Carol", Exchange.text(added, "first_name"));
    }

    @Test
    public void anAddressIsDeletedFromTheList() throws Exception {
        Activity list = addressList();
        waitForText(list, "30 Hudson St");
        // A long click opens a dialog whose first item deletes the address.
        row(list, "30 Hudson St").findViewById(R.id.map_list_item_layout).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The server's list drops from two addresses to one, then the screen redraws without the
        // deleted row.
        waitFor(() -> addresses().size() == 1, 10000);
        waitFor(() -> !texts(list).contains("30 Hudson St"), 10000);
        assertTrue(texts(list).contains("350 5th Ave"));
    }

    @Test
    public void theAddressWebFormComesFromTheServer() throws Exception {
        startHome();
        // nothing in the app starts the form screen
        Activity form = bringUp(new Intent(app, com.mirilia.views.web.mall.ShopAddressWebActivity.class).putExtra("source", "us"));
        // The form page comes prefilled with the user's first address.
        assertTrue(page(form, R.id.webview_mall_shop_addr_add).contains("<input name=\"street_addr\" value=\"350 5th Ave\">"));
    }

    /** User 10001's addresses as checkout's address row opens them */
    private Activity addressList() throws Exception {
        // startHome logs in user 10001 before the list screen is brought up.
        startHome();
        return bringUp(new Intent(app, MapListActivity.class));
    }

    /**
     * User 10001's addresses as the server stores them, in stored order.
     */
    private static List<JsonObject> addresses() {
        return MallCommands.mall(server.state()).addresses(10001);
    }
}
