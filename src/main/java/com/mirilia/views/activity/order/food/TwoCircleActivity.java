/*
 * A plain AppCompatActivity that only shows the activity_two_circle layout; it wires no views,
 * listeners or data.
 */
package com.mirilia.views.activity.order.food;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.mirilia.activity.R;

public class TwoCircleActivity  extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_two_circle);
    }
}
