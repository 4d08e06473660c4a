/*
 * An activity that only runs MangerActivity's setup in onCreate and adds no layout or handling of
 * its own.
 */
package com.mirilia.views.activity;

import android.os.Bundle;

import com.mirilia.views.activity.base.MangerActivity;

public class ReceiveDeepLinkDataActivity extends MangerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
