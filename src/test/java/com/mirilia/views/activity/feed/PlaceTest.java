package com.mirilia.views.activity.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;

import com.mirilia.activity.R;
import com.mirilia.views.activity.TagsLocationActivity;
import com.mirilia.views.activity.shop.YelpDetailActivity;

import org.junit.Test;

import java.util.Arrays;

public class PlaceTest extends FeedTestBase {

    /** The user opens the coffee bar the home recommends */
    private Activity coffeeBar() throws Exception {
        startAs(10001);
        waitForText(main, "Hudson Coffee Bar");
        click(main, "Hudson Coffee Bar");
        Activity shop = bringUp(asks(YelpDetailActivity.class));
        waitForText(shop, "23 W 23rd St");
        return shop;
    }

    @Test
    public void aShopsPlaceShowsOnTheMapAndItsAddressIsCopied() throws Exception {
        Activity shop = coffeeBar();
        shop.findViewById(R.id.ll_map).performClick();
        Activity place = bringUp(asks(TagsLocationActivity.class));
        // the maps stand-in draws the map as text: the shop's point with its marker
        assertTrue(texts(place).containsAll(Arrays.asList("Hudson Coffee Bar", "23 W 23rd St",
                "Map at 40.7411, -73.9897 (zoom 17.0)", "\u25CF Marker (40.7411, -73.9897)")));
        place.findViewById(R.id.ll_copy).performClick();
        assertEquals("Copied", toast());
        assertEquals("23 W 23rd St", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());
    }
}
