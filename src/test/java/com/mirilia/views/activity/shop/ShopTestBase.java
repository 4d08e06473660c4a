package com.mirilia.views.activity.shop;

import android.widget.ListView;

import com.mirilia.model.shop.Business;
import com.mirilia.views.fragments.home.TabTestBase;

import java.util.ArrayList;
import java.util.List;

/** What the local shops' tests share: the shops a list holds. */
abstract class ShopTestBase extends TabTestBase {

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
