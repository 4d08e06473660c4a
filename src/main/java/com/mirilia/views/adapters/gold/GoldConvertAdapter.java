/*
 * Shows convertible wallets, each row with a logo image, a country title and a line joining the
 * balance and currency unit from a ConvertBean. onCreateViewHolder inflates one row layout into a
 * ConvertViewHolder, and onBindViewHolder fills the three views for that position. A tap on any
 * row passes its position to the listener set through setOnItemClickListener. A null or empty list
 * yields zero rows, so no binding takes place then.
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
import com.mirilia.model.gold.ConvertBean;
import com.mirilia.utils.ImageDisplayUtils;

import java.util.List;

public class GoldConvertAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String tag = GoldConvertAdapter.class.getSimpleName();

    /**
     * Null until setOnItemClickListener is called; while null, taps are ignored.
     */
    private OnConvertClickListener itemClickListener;
    private Context context;
    /**
     * May be null; getItemCount counts that as zero rows.
     */
    private List<ConvertBean> convertBeans;

    public GoldConvertAdapter(List<ConvertBean> datas) {
        this.convertBeans = datas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        // Attach is false because RecyclerView adds the row itself; the parent only supplies
        // layout params.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_gold_convert_wallet, parent, false);
        RecyclerView.ViewHolder viewHolder = new ConvertViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        // The cast holds because onCreateViewHolder creates only ConvertViewHolder instances.
        ConvertViewHolder holder = (ConvertViewHolder) viewHolder;

        // The unit line is written only when a currency unit exists, else it is cleared. The balance is joined in
        // front with one space, so balance 12.5 and unit "XYZ" show as "12.5 XYZ".
        if (!TextUtils.isEmpty(convertBeans.get(position).getCurrency_unit())) {
            // The balance is only written together with a unit, so a row with a balance but no
            // unit shows an empty line.
            holder.unit.setText(convertBeans.get(position).getBanlance() + " " + convertBeans.get(position).getCurrency_unit());
        } else {
            holder.unit.setText("");
        }
        // Logo and country are set only when non-empty. Otherwise the reused view is cleared.
        if (!TextUtils.isEmpty(convertBeans.get(position).getLogo()))
            ImageDisplayUtils.displayWithOptions(convertBeans.get(position).getLogo(), holder.icon, ImageDisplayUtils.squareLoadingOptions);
        else
            holder.icon.setImageDrawable(null);
        if (!TextUtils.isEmpty(convertBeans.get(position).getCountry()))
            holder.title.setText(convertBeans.get(position).getCountry());
        else
            holder.title.setText("");

        // The listener field is read at tap time, so replacing it after binding changes who
        // receives later clicks without rebinding.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (GoldConvertAdapter.this.itemClickListener != null) {
                    GoldConvertAdapter.this.itemClickListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null or empty list. Otherwise it returns the size, for example 2 for two
        // wallets.
        if (convertBeans == null || convertBeans.size() <= 0)
            return 0;
        return convertBeans.size();
    }

    /**
     * ViewHolder
     */
    class ConvertViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView title;
        private TextView unit;

        /**
         * The three views are found once here and reused on every bind of this holder.
         */
        public ConvertViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.iv_gold_adapter_convert_icon);
            title = (TextView) view.findViewById(R.id.tv_gold_adapter_convert_title);
            unit = (TextView) view.findViewById(R.id.tv_gold_adapter_convert_unit);
        }
    }

    /**
     * Replaces any earlier listener. Null turns row taps into no-ops.
     */
    public void setOnItemClickListener(OnConvertClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * The host gets only the index and must read the ConvertBean from its own list.
     */
    public interface OnConvertClickListener {
        /**
         * position从0开始
         *
         * @param position
         */
        void onItemClick(int position);
    }
}
