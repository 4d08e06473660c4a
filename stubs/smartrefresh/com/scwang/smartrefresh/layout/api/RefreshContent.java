/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.api.RefreshContent), which no registry
 * here serves: the scrolling view that a SmartRefreshLayout wraps.
 */
package com.scwang.smartrefresh.layout.api;

import android.support.annotation.NonNull;
import android.view.View;

public interface RefreshContent {

    /** The content view. */
    @NonNull
    View getView();
}
