/*
 * Callback interface through which a refresh layout reports each state transition, passing itself
 * together with the previous and the new RefreshState, all non-null.
 */
package com.scwang.smartrefresh.layout.listener;

import android.support.annotation.RestrictTo;
import android.support.annotation.NonNull;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

public interface OnStateChangedListener {

    @RestrictTo(value = {RestrictTo.Scope.LIBRARY,RestrictTo.Scope.LIBRARY_GROUP,RestrictTo.Scope.SUBCLASSES})
    void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState);

}
