/*
 * Shows InstallmentDetailBean rows in a RecyclerView, inflating one item layout per row and
 * choosing each row's colours from its state. The list is held by reference. setInstallments swaps
 * it and redraws every row, and a null list shows no rows.
 */
package com.mirilia.paylater.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.paylater.InstallmentDetailBean;

import java.util.List;

public class InstallmentDetailAdapter extends RecyclerView.Adapter<InstallmentDetailAdapter.InstallmentViewHolder> {

    private Context context;
    private List<InstallmentDetailBean> installments;

    public List<InstallmentDetailBean> getInstallments() {
        return installments;
    }

    /**
     * Replaces the list reference and rebinds every visible row through notifyDataSetChanged.
     */
    public void setInstallments(List<InstallmentDetailBean> installments) {
        this.installments = installments;
        notifyDataSetChanged();
    }

    public InstallmentDetailAdapter(Context context, List<InstallmentDetailBean> installments) {

        this.context = context;
        this.installments = installments;
    }

    /**
     * 初始化ViewHolder
     *
     * @param parent   parent
     * @param viewType viewType
     * @return viewHolder
     */
    @Override
    public InstallmentDetailAdapter.InstallmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(context)
                .inflate(R.layout.item_paylater_installment_detail, parent, false);
        InstallmentViewHolder holder = new InstallmentViewHolder(layout);
        return holder;
    }

    /**
     * 数据绑定
     *
     * @param holder   viewHolder
     * @param position position
     */
    @Override
    public void onBindViewHolder(final InstallmentViewHolder holder, final int position) {
        final InstallmentDetailBean installment = installments.get(position);
        // State 2 greys the row out, with grey text on a light grey background; every other state
        // uses dark text on white. Both branches set every colour because holders are reused, so a
        // row would otherwise keep the look of the item it showed before.
        if (installment.getState() == 2) {
            holder.typeText.setTextColor(Color.parseColor("#999999"));
            holder.refundedText.setTextColor(Color.parseColor("#999999"));
            holder.feeText.setTextColor(Color.parseColor("#999999"));
            holder.layout.setBackgroundColor(Color.parseColor("#f2f2f2"));
        } else {
            holder.typeText.setTextColor(Color.parseColor("#333333"));
            holder.refundedText.setTextColor(Color.parseColor("#333333"));
            holder.feeText.setTextColor(Color.parseColor("#333333"));
            holder.layout.setBackgroundColor(Color.parseColor("#ffffff"));
        }

        // Example: period 3 and fee 1.5 give "Phase 3" and "(including service charge $1.5)".
        // refundedText receives the amount and amountText the state text.
        holder.typeText.setText("Phase " + installment.getPeriod());
        holder.refundedText.setText(installment.getAmount());
        holder.feeText.setText("(including service charge $" + installment.getFee() + ")");
        holder.amountText.setText(installment.getStateTXT());
        holder.titleText.setText("Billing Due Date " + installment.getRepay_date());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be created before any data arrives.
        return installments == null ? 0 : installments.size();
    }


    /**
     * Caches the six views of one item layout so that binding does not have to look them up again.
     */
    class InstallmentViewHolder extends RecyclerView.ViewHolder {

        private TextView typeText;
        private TextView titleText;
        private TextView amountText;
        private RelativeLayout layout;
        private TextView refundedText;
        private TextView feeText;

        public InstallmentViewHolder(View itemView) {
            super(itemView);
            typeText = (TextView) itemView.findViewById(R.id.paylater_installment_type);
            titleText = (TextView) itemView.findViewById(R.id.paylater_title);
            amountText = (TextView) itemView.findViewById(R.id.paylater_money);
            layout = (RelativeLayout) itemView.findViewById(R.id.paylater_installment_layout);
            refundedText = (TextView) itemView.findViewById(R.id.paylater_refunded_tv);
            feeText = (TextView) itemView.findViewById(R.id.paylater_fee_tv);
        }
    }
}
