package com.scwang.smartrefresh.layout.b;

import android.support.annotation.NonNull;

import com.scwang.smartrefresh.layout.a.j;

/**
 * Single-callback listener that receives the refresh layout.
 */
public interface b_2 {

    void a(@NonNull j refreshLayout);

}
