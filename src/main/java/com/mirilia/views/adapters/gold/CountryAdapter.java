/*
 * Shows country names in a RecyclerView, one text row per CountryBean, and colours the row whose
 * name equals the country given at construction differently from the rest. onCreateViewHolder
 * inflates the row layout into a CountryViewHolder. onBindViewHolder fills it from the bean at
 * that position and, for named rows, attaches a click handler that passes the position to the
 * listener registered through setOnItemClickListener.
 */
package com.mirilia.views.adapters.gold;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.gold.CountryBean;

import java.util.List;

public class CountryAdapter extends RecyclerView.Adapter {

    /**
     * May stay null, in which case taps on rows do nothing.
     */
    private OnCountryClickListener itemClickListener;
    /**
     * Used only to resolve the two text colours while binding.
     */
    private Activity activity;
    private Context context;
    /**
     * Matched with equals against each item's name, so a null value highlights no row.
     */
    private String selectedCountry;
    /**
     * Must be non-null, because getItemCount calls size on it without a check.
     */
    private List<CountryBean> countries;

    public CountryAdapter(Activity activity, List<CountryBean> datas,String country) {
        this.countries = datas;
        this.activity = activity;
        this.selectedCountry = country;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        // Passing the parent with attach false gives the row the parent's layout params, while
        // RecyclerView itself adds the view.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_gold_item_country, parent, false);
        RecyclerView.ViewHolder viewHolder = new CountryViewHolder(view);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        int count = countries.size();
        return count;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // The element may be null; the check below handles that case.
        CountryBean item = countries.get(position);
        CountryViewHolder holder = (CountryViewHolder) viewHolder;

        // Null items and items with no name get an empty text and no click listener.
        if (item != null && !TextUtils.isEmpty(item.getCountry())) {
            holder.name.setText(item.getCountry());
            // highlight the currently selected country
            if (item.getCountry().equals(selectedCountry)) {
                holder.name.setTextColor(activity.getResources().getColor(R.color.c_f02832));
            } else {
                holder.name.setTextColor(activity.getResources().getColor(R.color.order_505050));
            }
            // The handler captures the position of this bind and looks up the listener only when
            // tapped, so a listener set after binding still gets clicks.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getOnItemClickListener() != null) {
                        itemClickListener.onItemClick(position);
                    }
                }
            });
        } else {
            holder.name.setText("");
            // Removing the handler keeps a reused row from reporting taps for the item it showed
            // before.
            viewHolder.itemView.setOnClickListener(null);
        }

    }

    public OnCountryClickListener getOnItemClickListener() {
        return itemClickListener;
    }

    public void setOnItemClickListener(OnCountryClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * ViewHolder
     */
    class CountryViewHolder extends RecyclerView.ViewHolder {
        private TextView name;

        public CountryViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.tv_name);
        }
    }

    /**
     * The host gets only the index and must look up the bean in its own list.
     */
    public interface OnCountryClickListener {
        /**
         * position从0开始
         *
         * @param position
         */
        void onItemClick(int position);
    }

}
