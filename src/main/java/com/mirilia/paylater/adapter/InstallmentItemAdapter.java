/*
 * Builds one row per string in items, using the same row layout as the bill installment list.
 * Binding does nothing, so rows show the layout's own content. Tapping a row adds or removes a
 * nested list of five empty detail rows inside the row's linear layout, and the layout's tag
 * records which of the two states the row is in.
 */
package com.mirilia.paylater.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirilia.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * PayLater - 订单分期
 */
public class InstallmentItemAdapter extends RecyclerView.Adapter<InstallmentItemAdapter.InstallmentViewHolder> {
    private Context context;
    /**
     * The constructor argument replaces this initial list, so items may be null, and getItemCount
     * then returns 0.
     */
    private List<String> items = new ArrayList<>();

    public InstallmentItemAdapter(List<String> items, Context context) {
        this.context = context;
        this.items = items;
    }

    @Override
    public InstallmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bill_install_item_layout, parent, false);
        InstallmentViewHolder holder = new InstallmentViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(InstallmentViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    class InstallmentViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;
        private CheckBox checkBox;
        private RecyclerView recyclerView;

        public InstallmentViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.fenqi_tv);
            // The listener is attached once, when the holder is created, rather than on each bind.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.item_bill_linearlayout);
                    // A new nested list and adapter are built on every tap, including taps that
                    // close the row, where they are not used.
                    RecyclerView recyclerView = new RecyclerView(view.getContext());
                    DetailAdapter adapter = new DetailAdapter();
                    recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
                    recyclerView.setAdapter(adapter);

                    // A missing tag counts as 1, meaning closed. For example, the first tap finds
                    // no tag, adds the list tagged 101 and sets the layout to 2; the second tap
                    // finds 2, removes the view tagged 101 and resets to 1.
                    int state = linearLayout.getTag() != null ? (int)linearLayout.getTag() : 1;
                    if (state == 1) {
                        linearLayout.addView(recyclerView);
                        recyclerView.setTag(101);
                        linearLayout.setTag(2);
                        // Rebinding all rows does not touch the added nested view, because binding
                        // sets nothing.
                        notifyDataSetChanged();
                    } else {
                        // findViewWithTag searches the tapped view and its descendants for the
                        // nested list added when the row was opened.
                        linearLayout.removeView(view.findViewWithTag(101));
                        linearLayout.setTag(1);
                    }
                }
            });
        }
    }

    private class DetailAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DetailViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recylcer_bill_detail, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        }

        @Override
        public int getItemCount() {
            // The row count is fixed at five and not taken from any data.
            return 5;
        }

        private class DetailViewHolder extends RecyclerView.ViewHolder {

            private DetailViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
