package com.scwang.smartrefresh.layout.listener;

import android.support.annotation.NonNull;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * Single-callback listener; SimpleMultiPurposeListener implements it together with OnLoadMoreListener
 * and OnStateChangedListener.
 */
public interface OnRefreshListener {

    void onRefresh(@NonNull RefreshLayout refreshLayout);

}
