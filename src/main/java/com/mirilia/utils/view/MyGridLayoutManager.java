package com.mirilia.utils.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * A grid whose own scrolling can be switched off, for grids inside a scrolling page that show all
 * their items.
 */
public class MyGridLayoutManager extends GridLayoutManager {

    private boolean scrollEnabled = true;

    public MyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    @Override
    public boolean canScrollVertically() {
        return scrollEnabled && super.canScrollVertically();
    }
}
