package com.mirilia.views.custom_views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.mirilia.activity.R;

/**
 * The local shop types section of the home header, laid out as the home page lays out that section (home_model_oto_types).
 */
public class HomeOtoTypesView extends LinearLayout {

    public HomeOtoTypesView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.home_model_oto_types, this, true);
    }
}
