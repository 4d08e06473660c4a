package com.mirilia.views.custom_views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.mirilia.activity.R;

/**
 * The dishes (caipu) section of the home header, laid out as the home page lays out that section (home_model_caipu).
 */
public class HomeCaipuView extends LinearLayout {

    public HomeCaipuView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.home_model_caipu, this, true);
    }
}
