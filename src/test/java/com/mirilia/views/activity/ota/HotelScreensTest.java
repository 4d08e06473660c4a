package com.mirilia.views.activity.ota;

import android.app.Activity;
import android.content.Intent;

import com.mirilia.AppTestBase;
import com.mirilia.activity.R;
import com.mirilia.views.activity.MainActivity;

import org.junit.Test;

/** P9: the hotel order list starts from the hotel search entry, for a signed-in user */
public class HotelScreensTest extends AppTestBase {

    @Test
    public void hotelOrderListStarts() throws Exception {
        storeAccount(10001);
        Activity main = bringUp(new Intent(app, MainActivity.class));
        main.startActivity(new Intent(main, HotelMainActivity.class));
        Activity search = shows(main);
        search.findViewById(R.id.btn_ota_order).performClick();
        shows(search);
    }
}
