/*
 * Holds the six face-page indicator image views, found in a given root view, in a fixed array
 * where slot i comes from facepage{i}_select.
 */
package com.mirilia.views.custom_views;

import android.view.View;
import android.widget.ImageView;

import com.mirilia.activity.R;

public class FaceIndicatorHolder {
    private ImageView[] indicators = new ImageView[6];

    public ImageView[] getIndicators() {
        return indicators;
    }

    /**
     * Replaces the whole array reference, and the new array may be of any length.
     */
    public void setIndicators(ImageView[] indicators) {
        this.indicators = indicators;
    }

    private View rootView;

    public FaceIndicatorHolder(View rootView){
        // findViewById returns null for an id that is absent from rootView's hierarchy, so any
        // slot may end up null.
        indicators[0] = (ImageView) rootView.findViewById(R.id.facepage0_select);
        indicators[1] = (ImageView) rootView.findViewById(R.id.facepage1_select);
        indicators[2] = (ImageView) rootView.findViewById(R.id.facepage2_select);
        indicators[3] = (ImageView) rootView.findViewById(R.id.facepage3_select);
        indicators[4] = (ImageView) rootView.findViewById(R.id.facepage4_select);
        indicators[5] = (ImageView) rootView.findViewById(R.id.facepage5_select);
    }
}
