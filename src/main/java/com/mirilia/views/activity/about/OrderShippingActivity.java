/*
 * A static order and shipping screen whose only behavior is a back image that finishes the
 * activity; unlike its neighbours it extends AppCompatActivity directly instead of MangerActivity.
 */
package com.mirilia.views.activity.about;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.mirilia.activity.R;

public class OrderShippingActivity extends AppCompatActivity {
    private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_shipping);
        // Looked up after setContentView, since findViewById searches the layout that call
        // inflated.
        backButton = (ImageView) findViewById(R.id.back_iv);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
