/*
 * Shows a wallet history that mixes two row kinds in one list: header rows with a date and body
 * rows with a logo, a name, a title and a coloured amount. Each WalletDetailBean's getViewType
 * decides its kind. getItemViewType returns that value, onCreateViewHolder inflates the matching
 * layout and holder, and onBindViewHolder fills the holder by its type. Headers and bodies share
 * one list, so the order the caller builds is the order in which dates and entries appear.
 */
package com.mirilia.views.adapters.gold;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.gold.WalletDetailBean;
import com.mirilia.utils.ImageDisplayUtils;

import java.util.List;

public class GoldRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String tag = GoldRecordAdapter.class.getSimpleName();
    /**
     * Set when a holder is created and read for colours when body rows are bound. RecyclerView
     * always creates a holder before binding one.
     */
    private Context context;
    /**
     * These values must match what WalletDetailBean.getViewType returns, or the row gets no
     * matching layout.
     */
    public static final int TYPE_HEAD = 0;
    public static final int TYPE_BODY = 1;
    /**
     * May be null; getItemCount counts that as zero rows.
     */
    private List<WalletDetailBean> records;

    public GoldRecordAdapter(List<WalletDetailBean> records) {
        this.records = records;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        context = parent.getContext();
        // The viewType passed here is the value getItemViewType returned for the bean at that
        // position.
        switch (viewType) {
            case TYPE_HEAD:
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.adapter_gold_record_item_head, parent, false);
                viewHolder = new HeadViewHolder(view);
                break;
            case TYPE_BODY:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.adapter_gold_record_item_body, parent, false);
                viewHolder = new RecordViewHolder(view);
                break;
            default:
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        // The holder's own type selects the branch; it was created for the same type the bean
        // reported.
        switch (viewHolder.getItemViewType()) {
            case TYPE_HEAD:
                HeadViewHolder holder = (HeadViewHolder) viewHolder;
                // Header rows show only create_time. An empty time clears the earlier date on a
                // reused header.
                if (!TextUtils.isEmpty(records.get(position).getCreate_time()))
                    holder.date.setText(records.get(position).getCreate_time());
                else
                    holder.date.setText("");

                break;
            case TYPE_BODY:
                 RecordViewHolder holder2 = (RecordViewHolder) viewHolder;
                // Clearing the handler leaves body rows with no click action.
                holder2.itemView.setOnClickListener(null);
                // The logo goes to ImageDisplayUtils without an empty check, unlike the header
                // date.
                ImageDisplayUtils.displayWithOptions(records.get(position).getLogo(), holder2.icon, ImageDisplayUtils.squareLoadingOptions);
                // The bean's another_name is the text shown in the hash view.
                holder2.hash.setText(records.get(position).getAnother_name());
                holder2.title.setText(records.get(position).getTitle());
                // Amount colour is set only when the amount is non-empty; an empty amount clears
                // the text. For example,
                // "+0.5" gets the highlight colour and "-0.5" gets the dark colour.
                if (!TextUtils.isEmpty(records.get(position).getMoney())) {
                    // incoming amounts ("+") get a highlight color
                    if (records.get(position).getMoney().indexOf("+") != -1) {
                        // indexOf finds a "+" anywhere in the string, not only at the start.
                        holder2.value.setTextColor(context.getResources().getColor(R.color.c_txt_ecb01d));
                    } else {
                        holder2.value.setTextColor(context.getResources().getColor(R.color.c_txt_313131));
                    }
                    holder2.value.setText(records.get(position).getMoney());
                } else {
                    holder2.value.setText("");
                }

                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null or empty list, else the size, counting header and body rows alike.
        if (records == null || records.size() <= 0)
            return 0;
        return records.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Reads the bean at this position, so every position below getItemCount must hold a bean.
        return records.get(position).getViewType();
    }

    /**
     * Holds the single date view of a header row.
     */
    class HeadViewHolder extends RecyclerView.ViewHolder {
        private TextView date;

        public HeadViewHolder(View view) {
            super(view);
            date = (TextView) view.findViewById(R.id.tv_gold_adapter_record_date);
        }
    }

    /**
     * Views for one history entry, found once and reused on every bind.
     */
    class RecordViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView title;
        private TextView hash;
        private TextView value;

        public RecordViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.iv_gold_adapter_record_icon);
            title = (TextView) view.findViewById(R.id.tv_gold_adapter_record_title);
            hash = (TextView) view.findViewById(R.id.tv_gold_adapter_record_hash);
            value = (TextView) view.findViewById(R.id.tv_gold_adapter_record_value);
        }
    }
}
