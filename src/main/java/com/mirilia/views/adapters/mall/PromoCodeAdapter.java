/*
 * Shows promo code search entries as tappable text chips and hands the tapped CodeInfoBean to an
 * OnPromoClickListener. The first entry gets its own text colour and background drawable, and
 * every other entry gets the standard pair. onCreateViewHolder stores the parent's context, which
 * bindPromo needs to load the drawables.
 */
package com.mirilia.views.adapters.mall;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.paylater.CodeInfoBean;

import java.util.List;

public class PromoCodeAdapter extends RecyclerView.Adapter{

    private static final String TAG = PromoCodeAdapter.class.getSimpleName();

    private List<CodeInfoBean> promoCodes;
    private Context context;

    private OnPromoClickListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        bindPromo((PromoViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPromoViewHolder(parent, viewType);
    }

    public PromoCodeAdapter(List<CodeInfoBean> promoCodes) {

        this.promoCodes = promoCodes;
    }

    public PromoViewHolder createPromoViewHolder(ViewGroup parent, int viewType) {

        context = parent.getContext();
        View view =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_promo, parent, false);
        return new PromoViewHolder(view);
    }

    public void bindPromo(final PromoViewHolder holder, final int position) {

        holder.codeText.setText(this.promoCodes.get(position).getSearch_data());
        // Both branches set colour and background, because a recycled holder can move between
        // position 0 and other positions.
        if (position == 0) {
            holder.codeText.setTextColor(Color.parseColor("#e44445"));
            holder.codeText.setBackground(
                    context.getResources().getDrawable(R.drawable.item_promo_red_bgc));
        } else {
            holder.codeText.setTextColor(Color.parseColor("#333333"));
            holder.codeText.setBackground(context.getResources().getDrawable(R.drawable.item_promo_bgc));
        }

        // The position is fixed at bind time. The tapped entry is read from promoCodes when
        // tapped, and nothing happens if no listener is set.
        holder.codeText.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onPromoClick(promoCodes.get(position));
                        }
                    }
                });
    }

    @Override
    public int getItemCount() {

        // A null or empty list gives zero rows.
        return this.promoCodes != null && this.promoCodes.size() > 0 ? this.promoCodes.size() : 0;
    }

    public void setOnPromoClickListener(OnPromoClickListener listener) {

        this.listener = listener;
    }

    class PromoViewHolder extends RecyclerView.ViewHolder{

        private TextView codeText;

        public PromoViewHolder(View itemView) {

            super(itemView);
            this.codeText = (TextView) itemView.findViewById(R.id.code_tv);
        }
    }

    /**
     * Receives the entry of the tapped chip.
     */
    public interface OnPromoClickListener {

        void onPromoClick(CodeInfoBean codeInfoBean);
    }
}
