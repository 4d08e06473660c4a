/*
 * A static payments screen built on MangerActivity, whose only behavior is a back image that
 * finishes the activity and returns to the previous screen.
 */
package com.mirilia.views.activity.about;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.mirilia.activity.R;
import com.mirilia.views.activity.base.MangerActivity;

public class PaymentsActivity extends MangerActivity {

    private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before back_iv can be found and given its listener.
        setContentView(R.layout.activity_payments);
        backButton = (ImageView) findViewById(R.id.back_iv);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
