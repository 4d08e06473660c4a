/*
 * Screen that only inflates the activity_order_food_select_detail layout on the shared
 * MangerActivity base, with no data binding or listeners.
 */
package com.mirilia.views.activity.order.food;

import android.os.Bundle;

import com.mirilia.activity.R;
import com.mirilia.views.activity.base.MangerActivity;

public class OrderFoodSelectDetailActivity extends MangerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_food_select_detail);
    }
}
