/*
 * Displays one text view. Clicking it starts a background thread that loops forever, sleeping one
 * second, then writing an error-level log line tagged with the package name and the current time.
 */
package com.mirilia.views.activity.paylater;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.mirilia.activity.R;

public class LeakActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leak);
        startThreadText = (TextView) findViewById(R.id.start_thread_tv);
        startThreadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start(v);
            }
        });
    }

    TextView startThreadText;

    // Starts a never-ending thread that holds a reference to this activity
    public void start(View view) {
        new Thread() {
            // The anonymous Thread is an inner class, so getPackageName resolves to this
            // activity's method. Each click starts one more such thread, and any exception,
            // including an interrupt, is caught, after which the loop carries on.
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(1000);
                        Log.e(getPackageName(), "LeakCanary ----->>>>> " + System.currentTimeMillis());
                    } catch (Exception e) {

                    }
                }
            }
        }.start();
    }

}
