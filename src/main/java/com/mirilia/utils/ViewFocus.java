/*
 * Makes a view focusable, then asks for focus both normally and in touch mode.
 */
package com.mirilia.utils;

import android.view.View;

/**
 * 让 View 获取焦点。
 */
public class ViewFocus {
	public static void focusView(View view) {
		view.setFocusable(true);
		view.requestFocus();
		view.requestFocusFromTouch();
	}
}
