/*
 * Two callbacks, each receiving the View that was attached or detached.
 */
package com.mirilia.utils;

import android.view.View;

public interface ViewLifecycleListener {
    void onViewAttached(View view);

    void onViewDetached(View view);
}
