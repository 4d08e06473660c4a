/*
 * Lists the installments of one pay-later order, one row each. Each row has a period icon, a text
 * line with the period label and amount plus any late fee, and separator lines. PaylaterAdapter
 * builds one of these for each order row it binds and nests it in that row. Every row uses the
 * same layout and holder, so there is a single view type.
 */
package com.mirilia.views.adapters.payment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.paylater.PaylaterListBean;

import java.util.List;

public class InstallmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<PaylaterListBean.InstallmentBean> installments;

    /**
     * The list is stored as given and may be null; getItemCount then reports zero rows.
     */
    public InstallmentAdapter(Context context, List<PaylaterListBean.InstallmentBean> installments) {
        super();
        this.context = context;
        this.installments = installments;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_item_layout, parent, false);
        RecyclerView.ViewHolder holder = new InstallmentViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        InstallmentViewHolder holder = (InstallmentViewHolder) viewHolder;
        PaylaterListBean.InstallmentBean bean = this.installments.get(position);
        // The last installment shows the bottom line in place of the inner separator; with four
        // installments, only position 3 does. Both lines are set in each branch, so recycled rows
        // do not keep their old state.
        if (position == installments.size()-1) {
            holder.lineView.setVisibility(View.GONE);
            holder.bottomLineView.setVisibility(View.VISIBLE);
        }else {
            holder.lineView.setVisibility(View.VISIBLE);
            holder.bottomLineView.setVisibility(View.GONE);
        }
        // Periods "1" to "4" each pick their own icon. Any other period clears the background.
        switch (bean.getPeriod()) {
            case "1":
                holder.qiImage.setBackground(context.getResources().getDrawable(R.drawable.history_11));
                break;
            case "2":
                holder.qiImage.setBackground(context.getResources().getDrawable(R.drawable.history_12));
                break;
            case "3":
                holder.qiImage.setBackground(context.getResources().getDrawable(R.drawable.history_13));
                break;
            case "4":
                holder.qiImage.setBackground(context.getResources().getDrawable(R.drawable.history_14));
                break;
            default:
                holder.qiImage.setBackground(null);
                break;
        }
        // A zero fee leaves out the late-fee part. A fee of 1.5 appends " (late fee: $1.5)" after
        // the label and amount. The check compares exactly against zero.
        if (bean.getFee() == 0.00f) {
            holder.titleText.setText(bean.getPeriodTxt()+": $"+bean.getAmount());
        }else {
            holder.titleText.setText(bean.getPeriodTxt()+": $"+bean.getAmount()+" (late fee: $"+bean.getFee()+")");
        }
    }

    @Override
    public int getItemCount() {
        // Null and empty lists both give zero rows.
        return installments != null && installments.size() > 0?installments.size():0;
    }

    /**
     * Looks up the row's views once, when the row is inflated.
     */
    class InstallmentViewHolder extends RecyclerView.ViewHolder {

        private TextView titleText;
        private View lineView;
        private View bottomLineView;
        private ImageView qiImage;

        public InstallmentViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.title_tv);
            lineView = itemView.findViewById(R.id.item_line_view);
            bottomLineView = itemView.findViewById(R.id.item_line_bottom_view);
            qiImage = (ImageView) itemView.findViewById(R.id.qi_iv);
        }
    }
}
