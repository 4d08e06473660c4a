/*
 * Renders a paylater order's installments as cards, enlarging and highlighting one selected
 * installment and styling the others by whether they come before or after it.
 * selectCurrentInstallment scans the pay_status codes to set selectedIndex, and onBindViewHolder
 * reads that index for every row. Selecting does not refresh the view, so callers must select
 * before the rows bind or notify the adapter afterwards. Rows above the selection show a paid
 * amount, the selected row shows a tappable remaining amount that reports its position to the
 * listener, and rows below show an unpaid amount.
 */
package com.mirilia.views.adapters.payment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.paylater.PaylaterListBean;
import com.mirilia.utils.device.ScreenUtils;

import java.util.List;

public class InstallmentAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<PaylaterListBean.InstallmentBean> installments;
    private OnInstallmentClickListener listener;
    /**
     * -1 means no installment is selected, and onBindViewHolder then colours each row by its own
     * pay_status. The value survives setInstallments, so it must be recomputed whenever the list
     * changes.
     */
    private int selectedIndex = -1;

    public InstallmentAdapter2(Context context, List<PaylaterListBean.InstallmentBean> installments) {
        this.context = context;
        this.installments = installments;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Example: statuses 1,1,3,3 select index 2, statuses 1,4,3,3 select index 1, and 1,1,1,1 leave
     * -1. Every pay_status must be non-null, since equals is called on it. This method does not
     * notify the adapter, so visible rows change only when they next bind.
     */
    public void selectCurrentInstallment() {
        selectedIndex = -1;
        for (int i = 0; i < installments.size(); i++) {
            if (installments.get(i).getPay_status().equals("2") || installments.get(i).getPay_status().equals("4")) {
                selectedIndex = i;
                break;
            }
        }
        if (selectedIndex == -1) {// 沒有狀態 2 或 4 的分期時，改選第一個狀態 3 的分期
            for (int i = 0; i < installments.size(); i++) {
                if (installments.get(i).getPay_status().equals("3")) {
                    selectedIndex = i;
                    break;
                }
            }
        }
    }

    public OnInstallmentClickListener getListener() {
        return listener;
    }

    public void setListener(OnInstallmentClickListener listener) {
        this.listener = listener;
    }

    public List<PaylaterListBean.InstallmentBean> getInstallments() {
        return installments;
    }

    /**
     * Redraws every row but keeps selectedIndex, so call selectCurrentInstallment first if the
     * selection should follow the new list.
     */
    public void setInstallments(List<PaylaterListBean.InstallmentBean> installments) {
        this.installments = installments;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.paylater_fenqi_item_layout, parent, false);
        return new InstallmentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final InstallmentViewHolder holder1 = (InstallmentViewHolder) holder;
        PaylaterListBean.InstallmentBean bean = installments.get(position);
        // The params object is edited in place and then set back, so the new size takes effect.
        // Both branches set width and height because a recycled holder keeps the previous row's
        // values.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder1.fenqiTotalLayout.getLayoutParams();
        // The selected card is 343 by 72 dp on the big background, and every other card is 314 by
        // 74 dp on the small one.
        if (position == selectedIndex) {
            params.width = (int) ScreenUtils.dpToPx(context, 343);
            params.height = (int) ScreenUtils.dpToPx(context, 72);
            holder1.fenqiTotalLayout.setBackground(context.getResources().getDrawable(R.drawable.big_paylater));
        } else {
            params.width = (int) ScreenUtils.dpToPx(context, 314);
            params.height = (int) ScreenUtils.dpToPx(context, 74);
            holder1.fenqiTotalLayout.setBackground(context.getResources().getDrawable(R.drawable.small_paylater));
        }
        holder1.fenqiTotalLayout.setLayoutParams(params);
        holder1.statusText.setText(bean.getPeriodTxt());
        // With no selection, each row is styled from its own status alone: "1" rows look paid, and
        // every other status looks unpaid and due.
        if (selectedIndex == -1) {
            if (bean.getPay_status().equals("1")) {
                holder1.statusView.setBackgroundColor(Color.parseColor("#00F5D4"));
                holder1.dateText.setText(bean.getMonth() + " " + bean.getDay() + " " + bean.getYear());
                holder1.dateText.setTextColor(Color.parseColor("#999999"));
                holder1.statusText.setTextSize(12);
                holder1.statusText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                holder1.paidPriceLayout.setVisibility(View.VISIBLE);
                holder1.remainLayout.setVisibility(View.GONE);
                holder1.paidPriceText.setText("$" + bean.getAmount());
                holder1.noPayText.setVisibility(View.GONE);
            } else {
                holder1.statusView.setBackgroundColor(Color.parseColor("#999999"));
                holder1.dateText.setText("Due " + bean.getMonth() + " " + bean.getDay() + " " + bean.getYear());
                holder1.dateText.setTextColor(Color.parseColor("#999999"));
                holder1.statusText.setTextSize(12);
                holder1.statusText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                holder1.paidPriceLayout.setVisibility(View.GONE);
                holder1.remainLayout.setVisibility(View.GONE);
                holder1.noPayText.setVisibility(View.VISIBLE);
                holder1.noPayText.setText("$" + bean.getAmount());
            }
        } else {
            // With a selection, only the position decides the style, not the row's own status.
            // Each branch sets all three amount views' visibility, so a reused holder never keeps
            // an earlier row's layout.
            if (position < selectedIndex) {
                holder1.statusView.setBackgroundColor(Color.parseColor("#00F5D4"));
                holder1.dateText.setText(bean.getMonth() + " " + bean.getDay() + " " + bean.getYear());
                holder1.dateText.setTextColor(Color.parseColor("#999999"));
                holder1.statusText.setTextSize(12);
                holder1.statusText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                holder1.paidPriceLayout.setVisibility(View.VISIBLE);
                holder1.remainLayout.setVisibility(View.GONE);
                holder1.paidPriceText.setText("$" + bean.getAmount());
                holder1.noPayText.setVisibility(View.GONE);
            } else if (position == selectedIndex) {
                // The selected row is the only one drawn dark, bold and at 14sp, with its amount
                // in the remaining area.
                holder1.statusView.setBackgroundColor(Color.parseColor("#333333"));
                holder1.dateText.setText("Due " + bean.getMonth() + " " + bean.getDay() + " " + bean.getYear());
                holder1.dateText.setTextColor(Color.parseColor("#333333"));
                holder1.statusText.setTextSize(14);
                holder1.statusText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                holder1.paidPriceLayout.setVisibility(View.GONE);
                holder1.remainLayout.setVisibility(View.VISIBLE);
                holder1.remainText.setText("$" + bean.getAmount());
                holder1.noPayText.setVisibility(View.GONE);
            } else if (position > selectedIndex) {
                holder1.statusView.setBackgroundColor(Color.parseColor("#999999"));
                holder1.dateText.setText("Due " + bean.getMonth() + " " + bean.getDay() + " " + bean.getYear());
                holder1.dateText.setTextColor(Color.parseColor("#999999"));
                holder1.statusText.setTextSize(12);
                holder1.statusText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                holder1.paidPriceLayout.setVisibility(View.GONE);
                holder1.remainLayout.setVisibility(View.GONE);
                holder1.noPayText.setVisibility(View.VISIBLE);
                holder1.noPayText.setText("$" + bean.getAmount());
            }
        }
        // The handler is attached on every bind, but remainLayout is visible only on the selected
        // row, so only that row can report a tap. The position is the one captured at bind time.
        holder1.remainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if (listener != null) {
                   listener.onInstallmentClick(position);
               }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both give zero rows, so the adapter can be built before
        // data arrives.
        if (installments != null && installments.size() > 0) {
            return installments.size();
        } else {
            return 0;
        }
    }

    /**
     * Receives the adapter position of the tapped selected installment.
     */
    public interface OnInstallmentClickListener {
        void onInstallmentClick(int index);
    }

    /**
     * Looks up each row's views once when the holder is created, so binding does no lookups.
     */
    class InstallmentViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout fenqiTotalLayout;
        private View statusView;
        private TextView statusText;
        private TextView dateText;
        private TextView paidPriceText;
        private RelativeLayout paidPriceLayout;
        private RelativeLayout remainLayout;
        private TextView remainText;
        private TextView noPayText;

        public InstallmentViewHolder(View itemView) {
            super(itemView);
            noPayText = (TextView)itemView.findViewById(R.id.no_pay_tv);
            fenqiTotalLayout = (RelativeLayout)itemView.findViewById(R.id.fenqi_total_layout);
            paidPriceLayout = (RelativeLayout)itemView.findViewById(R.id.paid_price_layout);
            remainLayout = (RelativeLayout)itemView.findViewById(R.id.remain_layout);
            statusView = itemView.findViewById(R.id.status_view);
            statusText = (TextView)itemView.findViewById(R.id.status_tv);
            dateText = (TextView)itemView.findViewById(R.id.date_tv);
            paidPriceText = (TextView)itemView.findViewById(R.id.paid_price_tv);
            remainText = (TextView)itemView.findViewById(R.id.remain_tv);
        }
    }
}
