/*
 * Confirmation screen for PayLater that records analytics event 3005 when it is created and offers
 * two ways out, the next button and the back arrow, which both just finish the activity.
 */
package com.mirilia.views.activity.paylater;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.utils.AnalyticsLogger;
import com.mirilia.views.activity.base.MangerActivity;

public class PaylaterSuccessActivity extends MangerActivity {
    private ImageView backIv;
    private TextView nextTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paylater_success);
        // The event is logged on every onCreate, so recreating the activity logs it again.
        AnalyticsLogger.logRawEvent(this, 3005);
        nextTv = (TextView) findViewById(R.id.next_tv);
        nextTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        backIv = (ImageView) findViewById(R.id.back_iv);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
