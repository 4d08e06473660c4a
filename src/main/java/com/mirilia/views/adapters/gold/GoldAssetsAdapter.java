/*
 * Shows a list of balances, each row with a logo image, a country title, an amount and a currency
 * unit from a BalanceBean. onCreateViewHolder inflates one row layout into an AssetsViewHolder,
 * and onBindViewHolder fills the four views for that position. A tap on any row passes its
 * position to the listener set through setOnItemClickListener. A null or empty list yields zero
 * rows, so binding never runs in that case.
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
import com.mirilia.model.gold.BalanceBean;
import com.mirilia.utils.ImageDisplayUtils;

import java.util.List;

public class GoldAssetsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String tag = GoldAssetsAdapter.class.getSimpleName();

    /**
     * Null until setOnItemClickListener is called; while null, taps are ignored.
     */
    private OnAssetClickListener itemClickListener;
    private Context context;

    /**
     * May be null; getItemCount counts that as zero rows.
     */
    private List<BalanceBean> balances;


    public GoldAssetsAdapter(List<BalanceBean> datas) {
        this.balances = datas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        // The row takes layout params from the parent but is not attached to it here; RecyclerView
        // attaches it.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_gold_assets_item, parent, false);
        RecyclerView.ViewHolder viewHolder = new AssetsViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        // The cast holds because onCreateViewHolder only ever creates AssetsViewHolder.
        AssetsViewHolder holder = (AssetsViewHolder) viewHolder;

        // Each field is set from its value when non-empty. An empty value clears the text or
        // image the reused view shows.
        if (!TextUtils.isEmpty(balances.get(position).getCurrency_unit()))
            holder.unit.setText(balances.get(position).getCurrency_unit());
        else
            holder.unit.setText("");
        // The logo loads through ImageDisplayUtils with the square loading options.
        if (!TextUtils.isEmpty(balances.get(position).getLogo()))
            ImageDisplayUtils.displayWithOptions(balances.get(position).getLogo(), holder.icon, ImageDisplayUtils.squareLoadingOptions);
        else
            holder.icon.setImageDrawable(null);
        if (!TextUtils.isEmpty(balances.get(position).getCountry()))
            holder.title.setText(balances.get(position).getCountry());
        else
            holder.title.setText("");
        // The amount is shown exactly as the bean's string, with no number formatting.
        if (!TextUtils.isEmpty(balances.get(position).getMoney()))
            holder.money.setText(balances.get(position).getMoney());
        else
            holder.money.setText("");

        // The listener is read when the row is tapped, not when it is bound, so one set later
        // still receives the click.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (GoldAssetsAdapter.this.itemClickListener != null) {
                    GoldAssetsAdapter.this.itemClickListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // For a null or empty list this returns 0. Otherwise it returns the size, for example 3
        // for three balances.
        if (balances == null || balances.size() <= 0)
            return 0;
        return balances.size();
    }

    /**
     * ViewHolder
     */
    class AssetsViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView title;
        private TextView money;
        private TextView unit;

        /**
         * Each view is looked up once per holder, so binding reuses these references instead of
         * searching the layout again.
         */
        public AssetsViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.iv_gold_adapter_assets_icon);
            title = (TextView) view.findViewById(R.id.tv_gold_adapter_assets_title);
            money = (TextView) view.findViewById(R.id.tv_gold_adapter_assets_money);
            unit = (TextView) view.findViewById(R.id.tv_gold_adapter_assets_unit);
        }
    }

    /**
     * Replaces any earlier listener. Passing null makes later taps do nothing.
     */
    public void setOnItemClickListener(OnAssetClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * The host gets only the index and reads the BalanceBean from its own list.
     */
    public interface OnAssetClickListener {
        /**
         * position从0开始
         *
         * @param position
         */
        void onItemClick(int position);
    }
}
