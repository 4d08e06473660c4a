/*
 * Declares an activity that inherits all behaviour from MangerActivity unchanged.
 */
package com.mirilia.views.activity.paylater;

import com.mirilia.views.activity.base.MangerActivity;

public class PaylaterLoadingActivity extends MangerActivity {
}
