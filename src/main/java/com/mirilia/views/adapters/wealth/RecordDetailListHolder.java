/*
 * Holds an outer row of NestedFundingAdapter whose rc_common RecyclerView receives a
 * RecordDetailAdapter at bind time.
 */
package com.mirilia.views.adapters.wealth;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mirilia.activity.R;
import com.mirilia.utils.view.TopDividerDecoration;

public class RecordDetailListHolder extends RecyclerView.ViewHolder {

    public RecordDetailListHolder(Context context, View view) {
        super(view);
        recyclerView = (RecyclerView) view.findViewById(R.id.rc_common);
        // Added in the constructor so each holder gets exactly one divider; adding it on bind
        // would stack another each time the row is reused.
        recyclerView.addItemDecoration(new TopDividerDecoration(context, R.color.c_divider_line_f2f2f2, R.dimen.d_dp_10));
    }

    private RecyclerView recyclerView;

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }
}
