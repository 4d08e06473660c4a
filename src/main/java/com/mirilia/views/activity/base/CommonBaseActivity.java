/*
 * Plain Activity subclass whose onCreate only calls super, leaving behavior to subclasses.
 */
package com.mirilia.views.activity.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;

public class CommonBaseActivity extends Activity {


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
