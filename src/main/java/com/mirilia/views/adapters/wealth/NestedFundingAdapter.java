/*
 * Shows a list of FundingBean groups, each group as one outer row holding its own inner list.
 * getItemViewType picks the row type from the group's content, onCreateViewHolder inflates the
 * shared adapter_common_rc layout into the matching holder, and onBindViewHolder gives that
 * holder's inner RecyclerView a new LinearLayoutManager and a ForexDetailAdapter or
 * RecordDetailAdapter over the same group. The Context saved in onCreateViewHolder is reused by
 * onBindViewHolder to build the layout managers.
 */
package com.mirilia.views.adapters.wealth;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirilia.activity.R;
import com.mirilia.model.wealth.FundingBean;

import java.util.List;

public class NestedFundingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = NestedFundingAdapter.class.getSimpleName();

    private Context context;
    private static final int TYPE_FOREX_DETAIL = 0;
    private static final int TYPE_RECORD_DETAIL = 1;
    private List<List<FundingBean>> groups;

    public NestedFundingAdapter(List<List<FundingBean>> groups) {
        this.groups = groups;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        context = parent.getContext();
        switch (viewType) {
            case TYPE_FOREX_DETAIL:
                holder = new ForexDetailListHolder(context, LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_common_rc, parent, false));
                break;
            case TYPE_RECORD_DETAIL:
                holder = new RecordDetailListHolder(context, LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_common_rc, parent, false));
                break;
            default:
                // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass over a blank
                // View serves as the row for null or empty groups, which getItemViewType reports
                // as -1.
                holder = new RecyclerView.ViewHolder(new View(context)) {
                };
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case TYPE_FOREX_DETAIL:
                ForexDetailListHolder forexHolder = (ForexDetailListHolder) holder;
                // A fresh layout manager and adapter are set on every bind, so a recycled holder
                // shows the group at its new position instead of the one it held before.
                LinearLayoutManager forexLayoutManager = new LinearLayoutManager(context);
                forexHolder.getRecyclerView().setLayoutManager(forexLayoutManager);
                forexHolder.getRecyclerView().setAdapter(new ForexDetailAdapter(groups.get(position)));
                break;
            case TYPE_RECORD_DETAIL:
                RecordDetailListHolder recordHolder = (RecordDetailListHolder) holder;
                LinearLayoutManager recordLayoutManager = new LinearLayoutManager(context);
                recordHolder.getRecyclerView().setLayoutManager(recordLayoutManager);
                recordHolder.getRecyclerView().setAdapter(new RecordDetailAdapter(groups.get(position)));
                break;
            default:
                break;
        }
    }

    // A group whose first entry has a gid lists funds; any other non-empty group lists records.
    @Override
    public int getItemViewType(int position) {
        if (groups.get(position) == null
                || groups.get(position).size() <= 0) {
            // -1 matches neither row type, so onCreateViewHolder takes its default branch and
            // onBindViewHolder does nothing for that row.
            return -1;
        }
        if (!TextUtils.isEmpty(groups.get(position).get(0).getGid())) {
            return TYPE_FOREX_DETAIL;
        } else {
            return TYPE_RECORD_DETAIL;
        }
    }

    @Override
    public int getItemCount() {
        return groups != null && groups.size() > 0 ? groups.size() : 0;
    }
}
