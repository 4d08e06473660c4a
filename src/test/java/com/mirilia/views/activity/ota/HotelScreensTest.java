package com.mirilia.views.activity.ota;

import android.app.Activity;
import android.content.Intent;

import com.mirilia.AppTestBase;
import com.mirilia.activity.R;
import com.mirilia.views.activity.MainActivity;

import org.junit.Test;

/** P9: the hotel search entry and the screens it opens start, for a signed-in user */
public class HotelScreensTest extends AppTestBase {

    @Test
    public void hotelSearchAndItsPickersStart() throws Exception {
        storeAccount(10001);
        Activity main = bringUp(new Intent(app, MainActivity.class));
        main.startActivity(new Intent(main, HotelMainActivity.class));
        Activity search = shows(main);
        for (int id : new int[]{R.id.select_btn, R.id.destination_layout, R.id.area_layout, R.id.time_layout, R.id.star_layout}) {
            search.findViewById(id).performClick();
            shows(search);
        }
        main.startActivity(new Intent(main, HotelOrderListActivity.class));
        shows(main);
    }
}
