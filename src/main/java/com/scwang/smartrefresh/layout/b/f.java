package com.scwang.smartrefresh.layout.b;

import android.support.annotation.RestrictTo;
import android.support.annotation.NonNull;

import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.constant.RefreshState;

/**
 * Reports each state change with both the previous and the new RefreshState, so listeners can
 * react to specific transitions.
 */
public interface f {

    @RestrictTo(value = {RestrictTo.Scope.LIBRARY,RestrictTo.Scope.LIBRARY_GROUP,RestrictTo.Scope.SUBCLASSES})
    void a(@NonNull j refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState);

}
