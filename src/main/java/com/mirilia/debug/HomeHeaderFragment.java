/*
 * Builds a home header by inflating an AutoLinearLayout and appending a fixed series of custom
 * section views to it, each created with the fragment's context. The required refreshPlayState
 * hook is left empty.
 */
package com.mirilia.debug;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirilia.activity.R;
import com.mirilia.views.custom_views.HomeBannerView;
import com.mirilia.views.custom_views.HomeBusinessDistrictView;
import com.mirilia.views.custom_views.HomeCaipuView;
import com.mirilia.views.custom_views.HomeCenterView;
import com.mirilia.views.custom_views.HomeEditorsPickHotelView;
import com.mirilia.views.custom_views.HomeEditorsPickShopView;
import com.mirilia.views.custom_views.HomeHotelView;
import com.mirilia.views.custom_views.HomeNearByView;
import com.mirilia.views.custom_views.HomeOtoTypesView;
import com.mirilia.views.fragments.BasePlayFragment;
import com.zhy.autolayout.AutoLinearLayout;

public class HomeHeaderFragment extends BasePlayFragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it to the container.
        AutoLinearLayout headView= (AutoLinearLayout) inflater.inflate(R.layout.home_headview_with_auto,container,false);
        // The sections appear in the order they are added: banner first, nearby last.
        headView.addView(new HomeBannerView(getContext()));
        headView.addView(new HomeOtoTypesView(getContext()));
        headView.addView(new HomeHotelView(getContext()));
        headView.addView(new HomeBusinessDistrictView(getContext()));
        headView.addView(new HomeCaipuView(getContext()));
        headView.addView(new HomeEditorsPickHotelView(getContext()));
        headView.addView(new HomeEditorsPickShopView(getContext()));
        headView.addView(new HomeCenterView(getContext()));
        headView.addView(new HomeNearByView(getContext()));
        return headView;
    }

    /**
     * Empty, so play-state refresh requests have no effect on this header.
     */
    @Override
    public void refreshPlayState() {

    }
}
