/*
 * Adapts a list of strings to RecyclerView rows whose layout holds a check box, a title, a detail
 * and an annualized rate. Only view type 0 gets a holder. Since getItemViewType is not overridden,
 * every row has type 0. Binding casts the holder and sets none of its views, so rows show whatever
 * the layout itself defines.
 */
package com.mirilia.views.adapters.wealth;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mirilia.activity.R;

import java.util.List;

public class WealthSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = WealthSelectAdapter.class.getSimpleName();
    /**
     * Only the size of this list is used, to count rows.
     */
    private List<String> items;
    private Context context;

    public WealthSelectAdapter(List<String> items) {
        this.items = items;

    }

    class WealthSelectViewHolder extends RecyclerView.ViewHolder {
        private CheckBox checkBox;
        private TextView title;
        private TextView titleDetail;
        private TextView annualizedRate;
        private TextView annualizedRateTitle;

        public WealthSelectViewHolder(View view) {
            super(view);
            checkBox = (CheckBox) view.findViewById(R.id.ck_wealth_select);
            title = (TextView) view.findViewById(R.id.tv_wealth_select_title);
            annualizedRate = (TextView) view.findViewById(R.id.tv_wealth_select_annualized_rate);
            titleDetail = (TextView) view.findViewById(R.id.tv_wealth_select_title_detail);
            annualizedRateTitle = (TextView) view.findViewById(R.id
                    .tv_wealth_select_annualized_rate_title);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        context = parent.getContext();
        RecyclerView.ViewHolder viewHolder = null;

        // Type 0 inflates the row; any other type leaves viewHolder null.
        switch (type) {
            case 0:
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.adapter_wealth_select, parent, false);
                viewHolder = new WealthSelectViewHolder(view);
                break;

            default:
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The holder's view type picks the cast, matching the switch in onCreateViewHolder.
        switch (holder.getItemViewType()) {
            case 0:
                WealthSelectViewHolder mHolder = (WealthSelectViewHolder) holder;


                break;

            default:
                break;
        }


    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items != null && items.size() > 0 ? items.size() : 0;
    }

}
