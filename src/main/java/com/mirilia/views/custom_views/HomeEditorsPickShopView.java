package com.mirilia.views.custom_views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.mirilia.activity.R;

/**
 * The editors' pick shops section of the home header, laid out as the home page lays out that section (home_model_editors_hotel_shop).
 */
public class HomeEditorsPickShopView extends LinearLayout {

    public HomeEditorsPickShopView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.home_model_editors_hotel_shop, this, true);
    }
}
