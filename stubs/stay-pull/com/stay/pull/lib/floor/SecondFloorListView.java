/*
 * Stand-in for the pull-to-refresh library com.stay.pull.lib (floor.SecondFloorListView), which no registry
 * here serves: a SecondFloorBase around a ListView.
 */
package com.stay.pull.lib.floor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class SecondFloorListView extends SecondFloorBase<ListView> {

    public SecondFloorListView(Context context) {
        super(context);
    }

    public SecondFloorListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        return new ListView(context, attrs);
    }
}
