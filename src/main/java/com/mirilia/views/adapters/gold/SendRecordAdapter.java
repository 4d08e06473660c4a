/*
 * Lists recent send addresses, each row showing an avatar image and an address from an
 * EtherHistoryBean. onCreateViewHolder inflates one row layout into a SendViewHolder, and
 * onBindViewHolder fills both views for that position. A tap on a row passes its position to the
 * listener set through setOnItemClickListener. A null or empty list gives zero rows.
 */
package com.mirilia.views.adapters.gold;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.gold.EtherHistoryBean;
import com.mirilia.utils.ImageDisplayUtils;

import java.util.List;

public class SendRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String tag = SendRecordAdapter.class.getSimpleName();

    /**
     * Null until setOnItemClickListener is called; while null, taps are ignored.
     */
    private OnSendClickListener itemClickListener;
    private Context context;

    /**
     * May be null; getItemCount counts that as zero rows.
     */
    private List<EtherHistoryBean> addresses;

    public SendRecordAdapter(List<EtherHistoryBean> datas) {
        this.addresses = datas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_gold_send_record, parent, false);
        RecyclerView.ViewHolder viewHolder = new SendViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        SendViewHolder holder = (SendViewHolder) viewHolder;
        // Concatenating with "" turns the value into text; by Java string rules a null address
        // shows as "null".
        holder.address.setText("" + addresses.get(position).getAddress());
        // The logo is passed on with no empty check, so whatever getLogo returns goes to
        // ImageDisplayUtils.
        ImageDisplayUtils.displayWithOptions(addresses.get(position).getLogo(), holder.avatar, ImageDisplayUtils.squareLoadingOptions);

        // The listener is looked up at tap time, so one set after binding still gets clicks.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SendRecordAdapter.this.itemClickListener != null) {
                    SendRecordAdapter.this.itemClickListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null or empty list, else the size.
        if (addresses == null || addresses.size() <= 0)
            return 0;
        return addresses.size();
    }

    /**
     * ViewHolder
     */
    class SendViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatar;
        private TextView address;

        /**
         * Both views are found once here and reused on every bind.
         */
        public SendViewHolder(View view) {
            super(view);
            avatar = (ImageView) view.findViewById(R.id.iv_gold_ad_recent_contacts);
            address = (TextView) view.findViewById(R.id.tv_gold_ad_recent_contacts);
        }
    }

    /**
     * Replaces any earlier listener; null makes taps do nothing.
     */
    public void setOnItemClickListener(OnSendClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * The host gets only the index and reads the address from its own list.
     */
    public interface OnSendClickListener {
        /**
         * position从0开始
         *
         * @param position
         */
        void onItemClick(int position);
    }
}
