/*
 * Lists a bill's installment plans as rows. Each row has a title, a check image, a subtitle and a
 * nested list of monthly amounts. While expanded is false, rows show only placeholder titles.
 * setBill stores the bill, turns on expanded mode and rebinds every row. In expanded mode, the row
 * at selectedIndex shows its nested list and subtitle. A tap on another row's check image or
 * layout moves the selection and rebinds all rows, so the previously open row collapses. Row count
 * comes from the bill's installment list, while titles and nested lists read installment_detail at
 * the same position, so the two lists must line up.
 */
package com.mirilia.paylater.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.paylater.BillInstallmentBean;
import com.mirilia.model.paylater.StageBean;
import com.mirilia.model.paylater.StageDetailBean;
import com.mirilia.model.paylater.StateMonthBean;

import java.util.List;

/**
 * PayLater - 订单分期
 */
public class BillInstallmentAdapter extends RecyclerView.Adapter<BillInstallmentAdapter.StageViewHolder> {
    private Context context;
    private BillInstallmentBean bill;
    /**
     * Starts at 2, so the third row is the one shown open the first time rows are bound in
     * expanded mode.
     */
    private int selectedIndex = 2;
    /**
     * Turned on by setExpanded(true) or setBill; while false, binding fills in only a placeholder
     * title and returns.
     */
    private boolean expanded = false;

    public BillInstallmentAdapter(Context context, BillInstallmentBean bill) {
        this.context = context;
        this.bill = bill;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Does not call notifyDataSetChanged, so rows already on screen keep their open or closed look
     * until the next rebind.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        notifyDataSetChanged();
    }

    public BillInstallmentBean getBill() {
        return bill;
    }

    /**
     * Also forces expanded mode, so the bill needs an installment_detail entry for every
     * installment position, and each entry needs at least two months because the title reads month
     * index 1.
     */
    public void setBill(BillInstallmentBean bill) {
        this.bill = bill;
        this.expanded = true;
        notifyDataSetChanged();
    }

    @Override
    public StageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bill_install_item_layout, parent, false);
        StageViewHolder holder = new StageViewHolder(view);
        // With recycling off, a holder is never reused for another position, so the open or closed
        // tag on its detail list stays with that row.
        holder.setIsRecyclable(false);
        return holder;
    }

    @Override
    public void onBindViewHolder(StageViewHolder holder, int position) {
        // In placeholder mode only positions 0 to 2 get a title, for 3, 6 and 12 months with
        // "--,--" in place of the amount; any further position is left blank.
        if (!expanded) {
            switch (position) {
                case 0:
                    holder.titleText.setText(String.format(context.getResources().getString(R.string.str_stage_title_string), "3", "--,--"));
                    break;
                case 1:
                    holder.titleText.setText(String.format(context.getResources().getString(R.string.str_stage_title_string), "6", "--,--"));
                    break;
                case 2:
                    holder.titleText.setText(String.format(context.getResources().getString(R.string.str_stage_title_string), "12", "--,--"));
                    break;
            }
            return;
        }

        // A new nested adapter and layout manager are attached on every bind, built from this
        // position's detail entry.
        StageDetailAdapter adapter = new StageDetailAdapter(bill.getInstallment_detail().get(position));
        holder.detailList.setLayoutManager(new LinearLayoutManager(context));
        holder.detailList.setAdapter(adapter);

        List<StageBean> installments = bill.getInstallment();
        // The title combines the installment's type with the amount of the second month of the
        // matching detail; for example, position 0 uses installment 0's type and
        // installment_detail[0].month[1].amount.
        holder.titleText.setText(String.format(context.getResources().getString(R.string.str_stage_title_string), installments.get(position).getType(), bill.getInstallment_detail().get(position).getMonth().get(1).getAmount()));
        // The rate and month count in the subtitle are fixed per position and do not come from the
        // bill; positions past 2 keep whatever subtitle the layout had.
        switch (position) {
            case 0:
                holder.subTitleText.setText(String.format(context.getResources().getString(R.string.str_stage_sub_title_string), "2.5%", "3"));
                break;
            case 1:
                holder.subTitleText.setText(String.format(context.getResources().getString(R.string.str_stage_sub_title_string), "4.5%", "6"));
                break;
            case 2:
                holder.subTitleText.setText(String.format(context.getResources().getString(R.string.str_stage_sub_title_string), "8.8%", "12"));
                break;
        }
        // The selected row opens only if its tag is unset or already 101; if it carries the
        // collapsed tag 1, this bind leaves its views as they were.
        if (position == selectedIndex) {
            // tag 101 marks an expanded detail list, 1 a collapsed one
            if (holder.detailList.getTag() == null || ((int)holder.detailList.getTag()) == 101) {
                selectedIndex = position;
                holder.detailList.setTag(101);
                holder.detailList.setVisibility(View.VISIBLE);
                holder.subTitleLayout.setVisibility(View.VISIBLE);
                holder.checkBox.setBackground(context.getResources().getDrawable(R.drawable.payment_check));
            }
        } else {
            // Every row other than the selected one is collapsed and tagged 1, which is the state
            // the click handlers check before opening a row.
            holder.detailList.setVisibility(View.GONE);
            holder.detailList.setTag(1);
            holder.checkBox.setBackground(context.getResources().getDrawable(R.drawable.payment_no_check));
            holder.subTitleLayout.setVisibility(View.GONE);
        }

        // A tap on the already selected row does nothing. On a collapsed row, the tap moves
        // selectedIndex there, opens the row and calls notifyDataSetChanged, so the rebind
        // collapses the old selection.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (position != selectedIndex) {
                    int state = holder.detailList.getTag() != null ? (int)holder.detailList.getTag() : 1;
                    if (state == 1) {
                        selectedIndex = position;
                        holder.detailList.setTag(101);
                        holder.detailList.setVisibility(View.VISIBLE);
                        holder.subTitleLayout.setVisibility(View.VISIBLE);
                        holder.checkBox.setBackground(context.getResources().getDrawable(R.drawable.payment_check));
                        notifyDataSetChanged();
                    } else {
                        holder.detailList.setVisibility(View.GONE);
                        holder.detailList.setTag(1);
                        holder.checkBox.setBackground(context.getResources().getDrawable(R.drawable.payment_no_check));
                        holder.subTitleLayout.setVisibility(View.GONE);
                    }
                }
            }
        });

        // The whole row layout uses the same toggle logic as the check image, so tapping either
        // gives the same result.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (position != selectedIndex) {
                    int state = holder.detailList.getTag() != null ? (int)holder.detailList.getTag() : 1;
                    if (state == 1) {
                        selectedIndex = position;
                        holder.detailList.setTag(101);
                        holder.detailList.setVisibility(View.VISIBLE);
                        holder.subTitleLayout.setVisibility(View.VISIBLE);
                        holder.checkBox.setBackground(context.getResources().getDrawable(R.drawable.payment_check));
                        notifyDataSetChanged();
                    } else {
                        holder.detailList.setVisibility(View.GONE);
                        holder.detailList.setTag(1);
                        holder.checkBox.setBackground(context.getResources().getDrawable(R.drawable.payment_no_check));
                        holder.subTitleLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // With no bill there are no rows, so binding never reads a null bill.
        return bill == null ? 0 : bill.getInstallment().size();
    }

    /**
     * Looks up the row's views once, when the holder is created, so each bind only sets text,
     * visibility and backgrounds.
     */
    class StageViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText, subTitleText;
        private ImageView checkBox;
        private LinearLayout itemLayout;
        private RelativeLayout subTitleLayout;
        private RecyclerView detailList;

        public StageViewHolder(View itemView) {
            super(itemView);
            detailList = (RecyclerView) itemView.findViewById(R.id.bill_detail_item_recyclerview);
            subTitleLayout = (RelativeLayout) itemView.findViewById(R.id.sub_title_layout);
            subTitleText = (TextView) itemView.findViewById(R.id.sub_title_tv);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.item_bill_linearlayout);
            checkBox = (ImageView) itemView.findViewById(R.id.fenqi_checkbox);
            titleText = (TextView) itemView.findViewById(R.id.fenqi_tv);
        }
    }

    /**
     * Shows one row per month of a single detail entry, and uses the outer adapter's context to
     * load the string templates.
     */
    private class StageDetailAdapter extends RecyclerView.Adapter {
        private StageDetailBean detail;

        public StageDetailAdapter(StageDetailBean detail) {
            this.detail = detail;
        }

        @Override
        public DetailItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DetailItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recylcer_bill_detail, parent, false));
        }

        /**
         * Each row puts the month's amount and date into one template and its fee into another,
         * all read from detail.getMonth() at this row's position.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((DetailItemViewHolder)holder).amountText.setText(String.format(context.getResources().getString(R.string.str_state_detail_string), detail.getMonth().get(position).getAmount(), detail.getMonth().get(position).getDate()));
            ((DetailItemViewHolder)holder).feeText.setText(String.format(context.getResources().getString(R.string.str_stage_detail_installment), detail.getMonth().get(position).getFee()));
        }

        @Override
        public int getItemCount() {
            // Treats a null detail as an empty list; a non-null detail must have a non-null month
            // list.
            return detail == null ? 0 : detail.getMonth().size();
        }

        private class DetailItemViewHolder extends RecyclerView.ViewHolder {

            private TextView amountText, feeText;

            private DetailItemViewHolder(View itemView) {
                super(itemView);
                amountText = (TextView) itemView.findViewById(R.id.item_title_tv);
                feeText = (TextView) itemView.findViewById(R.id.item_title_installment_tv);
            }
        }
    }
}
