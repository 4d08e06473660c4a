/*
 * Stand-in for Android-PickerView (com.bigkoo.pickerview.listener.OnOptionsSelectListener), which no
 * registry here serves: told which options were picked when the picker is confirmed.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {

    /** options1 is the picked item; options2 and options3 (second and third levels) are 0 here. */
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
