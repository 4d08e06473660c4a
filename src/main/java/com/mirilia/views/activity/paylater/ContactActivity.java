/*
 * Shows the activity_contact layout and does nothing else; it has no fields, listeners or data of
 * its own.
 */
package com.mirilia.views.activity.paylater;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.mirilia.activity.R;

public class ContactActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
    }

}
