/*
 * Shows a list of share targets, each row taking an icon resource and a title from a ShareBean.
 * Taps are passed on as the row position to an optional OnShareClickListener.
 */
package com.mirilia.views.adapters.share;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.share.ShareBean;

import java.util.List;

public class ShareAdapter extends RecyclerView.Adapter {

    private List<ShareBean> shares;
    private OnShareClickListener listener;

    public interface OnShareClickListener {
        public void onShareClick(int position);
    }

    public void setListener(OnShareClickListener listener) {
        this.listener = listener;
    }

    public ShareAdapter(List<ShareBean> shares) {
        this.shares = shares;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_mall_share_mutual_aid, parent, false);
        return new ShareViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        ShareViewHolder shareHolder = (ShareViewHolder) holder;
        // getDrawable supplies a drawable resource id, which is set directly without any image
        // loading.
        shareHolder.iconView.setImageResource(shares.get(position).getDrawable());
        shareHolder.titleView.setText(shares.get(position).getTitle());
        // The position is fixed when the row is bound, so a row that moves without a rebind
        // reports its old index.
        shareHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When no listener is set, taps are ignored.
                if (listener != null)
                    listener.onShareClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows rather than throwing.
        return (null != shares ? shares.size() : 0);
    }

    class ShareViewHolder extends RecyclerView.ViewHolder {

        private ImageView iconView;
        private TextView titleView;

        public ShareViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_adapter_mall_mutual_aid_icon);
            titleView = (TextView) itemView.findViewById(R.id.iv_adapter_mall_mutual_aid_title);
        }
    }
}
