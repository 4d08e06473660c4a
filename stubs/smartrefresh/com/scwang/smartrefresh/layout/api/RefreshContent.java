/*
 * Stand-in for SmartRefreshLayout 1.x (the refresh content, in the project's shrunk name a.e), which no
 * registry here serves: the scrolling view that a SmartRefreshLayout wraps.
 */
package com.scwang.smartrefresh.layout.api;

import android.support.annotation.NonNull;
import android.view.View;

public interface RefreshContent {

    /** The content view. */
    @NonNull
    View getView();
}
