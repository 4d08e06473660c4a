/*
 * Empty FragmentActivity subclass that adds nothing of its own.
 */
package com.mirilia.views.activity.base;

import android.support.v4.app.FragmentActivity;

public class CommonBaseFragmentActivity extends FragmentActivity {

}
