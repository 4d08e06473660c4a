/*
 * Same structure as ForexDetailListHolder, but built on BaseViewHolder from the BaseQuickAdapter
 * library so a BaseQuickAdapter can use it as a row holding the rc_common inner list.
 */
package com.mirilia.views.adapters.wealth;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;
import com.mirilia.activity.R;
import com.mirilia.utils.view.TopDividerDecoration;

public class ViewHolderForexRcs extends BaseViewHolder {

    public ViewHolderForexRcs(Context context, View view) {
        super(view);
        recyclerView = (RecyclerView) view.findViewById(R.id.rc_common);
        recyclerView.addItemDecoration(new TopDividerDecoration(context, R.color.c_divider_line_f2f2f2, R.dimen.d_dp_10));
    }

    private RecyclerView recyclerView;

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Replacing the reference does not move the divider added in the constructor; it stays on the
     * original list.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }
}
