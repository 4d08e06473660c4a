/*
 * Wraps an inflated row holding an inner RecyclerView (rc_common) so NestedFundingAdapter can give
 * it a layout manager and a ForexDetailAdapter when binding.
 */
package com.mirilia.views.adapters.wealth;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mirilia.activity.R;
import com.mirilia.utils.view.TopDividerDecoration;

public class ForexDetailListHolder extends RecyclerView.ViewHolder {

    public ForexDetailListHolder(Context context, View view) {
        super(view);
        recyclerView = (RecyclerView) view.findViewById(R.id.rc_common);
        // Added once here rather than at bind time, so reusing the holder never stacks dividers.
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
