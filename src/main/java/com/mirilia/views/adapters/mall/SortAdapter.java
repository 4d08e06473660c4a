/*
 * Shows sort options as rows with a checkbox and keeps at most one checked: the row at
 * selectedPosition. Tapping a row records its position and rebinds all rows, so the box that was
 * checked before clears. Callers can read or preset the choice through the getter and setter.
 */
package com.mirilia.views.adapters.mall;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.mall.SortBean;

import java.util.List;

/**
 * 排序适配器
 */
public class SortAdapter extends RecyclerView.Adapter{

    private static final String TAG = SortAdapter.class.getSimpleName();
    private Context context;
    private List<SortBean> sortList;

    /**
     * A value of -1 means nothing is selected, so no box is checked at first.
     */
    private int selectedPosition =- 1;

    public SortAdapter(List<SortBean> sortList) {

        this.sortList = sortList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        context = parent.getContext();
        View view =
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.adapter_mall_product_search_sort, parent, false);

        return new SortViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        SortViewHolder viewHolder = (SortViewHolder) holder;
        if (!TextUtils.isEmpty(this.sortList.get(position).getName()))
            viewHolder.nameText.setText(this.sortList.get(position).getName());

        // Both branches set the checked state, because holders are reused across positions.
        if(position == selectedPosition) {

            viewHolder.checkBox.setChecked(true);

        }else{

            viewHolder.checkBox.setChecked(false);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Uses the position captured at bind time. The full refresh is what unchecks the
                // old row.
                selectedPosition = position;
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {

        return this.sortList != null && this.sortList.size() > 0 ? this.sortList.size() : 0;
    }


    class SortViewHolder extends RecyclerView.ViewHolder {

        private CheckBox checkBox;
        private TextView nameText;

        public SortViewHolder(View itemView) {

            super(itemView);

            this.checkBox = (CheckBox) itemView.findViewById(R.id.cb_adapter_mall_product_search_sort);
            this.nameText = (TextView) itemView.findViewById(R.id.tv_adapter_mall_product_search_sort);
        }
    }

    public int getSelectedPosition() {

        return selectedPosition;
    }

    /**
     * Does not refresh the list, so the boxes follow the new value only on the next bind.
     */
    public void setSelectedPosition(int selectedPosition) {

        this.selectedPosition = selectedPosition;
    }
}
