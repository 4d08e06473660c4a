/*
 * Holder for adapter_common_rc rows that finds the nested RecyclerView rc_common once in its
 * constructor and exposes it through a getter and a setter that can replace it.
 */
package com.mirilia.views.adapters.common;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mirilia.activity.R;

public class CommonViewHolder extends RecyclerView.ViewHolder {

    private RecyclerView recyclerView;

    public CommonViewHolder(Context context, View itemView) {
        super(itemView);
        recyclerView = (RecyclerView) itemView.findViewById(R.id.rc_common);
    }


    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }
}
