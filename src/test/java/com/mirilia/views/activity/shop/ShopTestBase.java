package com.mirilia.views.activity.shop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.mirilia.activity.R;
import com.mirilia.model.shop.Business;
import com.mirilia.views.fragments.home.TabTestBase;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.List;

/** What the local shops' tests share: the home's banners, and the shops a list holds. */
abstract class ShopTestBase extends TabTestBase {

    /** Taps the home's banner at the position, as a finger does once it has swiped there */
    protected void tapBanner(Activity main, int position) {
        ViewPager pager = (ViewPager) ((Banner) main.findViewById(R.id.banner)).getChildAt(0);
        pager.setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                pager.getChildAt(i).performClick();
            }
        }
    }

    /** The names of the shops a list holds, top to bottom (the screen shows those that fit) */
    protected static List<String> shopNames(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof Business) {
                names.add(((Business) list.getItemAtPosition(i)).getName());
            }
        }
        return names;
    }
}
