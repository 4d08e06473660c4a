/*
 * Shows a list of CommonDataBean entries as rows of a title and a body text, one inflated
 * adapter_wealth_disclaimer row per entry. RecyclerView asks getItemCount for the row count,
 * creates holders that look up the two text views once, and binds each position by copying that
 * entry's title and subtitle into them.
 */
package com.mirilia.views.adapters.wealth;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.common.CommonDataBean;

import java.util.List;

public class DisclaimerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = DisclaimerAdapter.class.getSimpleName();
    private Context context;
    private List<CommonDataBean> items;

    public DisclaimerAdapter(List<CommonDataBean> items) {
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_wealth_disclaimer, parent, false);
        return new DisclaimerHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DisclaimerHolder disclaimerHolder = (DisclaimerHolder) holder;
        // Appending "" turns any value into a String, so a null title or subtitle shows as the
        // text null and a numeric value is never read as a resource id.
        disclaimerHolder.title.setText(items.get(position).getTitle() + "");
        disclaimerHolder.content.setText(items.get(position).getSubtitle() + "");
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of a NullPointerException.
        return items != null && items.size() > 0 ? items.size() : 0;
    }

    class DisclaimerHolder extends RecyclerView.ViewHolder {
        private TextView title, content;

        public DisclaimerHolder(View itemView) {
            super(itemView);
            content = (TextView) itemView.findViewById(R.id.tv_adapter_wealth_disclaimer_content);
            title = (TextView) itemView.findViewById(R.id.tv_adapter_wealth_disclaimer_title);
        }
    }
}
