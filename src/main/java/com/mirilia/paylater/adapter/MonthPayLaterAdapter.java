/*
 * Shows a list of MonthPayLaterBean entries, where each entry's type picks either a year header or
 * a month row. Month rows show the month name, a dollar amount with commas every three digits from
 * formatAmount, and a state label whose colour, background, icon and margin depend on whether the
 * state is 1, 2 or another value. A tap on a month row or its pay area goes to the
 * OnMonthClickListener, if one is set. setMonths replaces the list and rebinds.
 */
package com.mirilia.paylater.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.paylater.MonthPayLaterBean;
import com.mirilia.utils.device.ScreenUtils;

import java.util.List;

public class MonthPayLaterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * getItemViewType returns the bean's type as it is, and onCreateViewHolder builds a month row
     * for any value other than TYPE_TOP.
     */
    public static final int TYPE_ITEM = 0x01;
    public static final int TYPE_TOP = 0x02;

    private Context context;
    private List<MonthPayLaterBean> months;
    private OnMonthClickListener listener;

    public List<MonthPayLaterBean> getMonths() {
        return months;
    }

    public void setMonths(List<MonthPayLaterBean> months) {
        this.months = months;
        notifyDataSetChanged();
    }

    public OnMonthClickListener getListener() {
        return listener;
    }

    public void setListener(OnMonthClickListener listener) {
        this.listener = listener;
    }

    public MonthPayLaterAdapter(Context context, List<MonthPayLaterBean> months) {
        this.context = context;
        this.months = months;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // The holder's class, not the view type number, later decides how onBindViewHolder fills
        // the row.
        if (viewType == TYPE_TOP) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_month_paylater_top, parent, false);
            holder = new YearViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_month_paylater, parent, false);
            holder = new MonthViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MonthPayLaterBean month = months.get(position);
        if (holder instanceof YearViewHolder) {
            ((YearViewHolder) holder).yearText.setText(month.getYear());
        } else {
            MonthViewHolder v = (MonthViewHolder) holder;
            v.monthText.setText(month.getMonth_en());
            // Commas are stripped before parsing, so "1,234.50" becomes 1234.5; a value equal to
            // zero shows "$0", and text Float.parseFloat cannot read throws.
            if (Float.compare(Float.parseFloat(month.getAmount().replaceAll(",", "")), 0) != 0) {
                if (month.getAmount().contains(".")) {
                    // The dot is escaped because split takes a regex. "1234.50" splits into "1234"
                    // and "50", and the row shows "$1,234.50", with the fraction kept as written.
                    String[] amount = month.getAmount().replaceAll(",", "").split("\\.");
                    v.amountText.setText("$" + formatAmount(amount[0]) + "." + amount[1]);
                } else {
                    v.amountText.setText("$" + formatAmount(month.getAmount().replaceAll(",", "")));
                }
            } else {
                v.amountText.setText("$0");
            }

            // The cast requires the state label to sit in a LinearLayout; each branch below sets
            // rightMargin and then reapplies the params.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) v.stateText.getLayoutParams();
            // Each branch sets the text colour, background, icon visibility and margin, so a
            // reused holder never keeps another state's look.
            if (month.getState() == 1) {
                v.stateText.setTextColor(Color.parseColor("#ffffff"));
                v.stateText.setBackground(context.getResources().getDrawable(R.drawable.item_month_paylater_state_bgc));
                v.stateIcon.setVisibility(View.GONE);
                v.stateText.setText(month.getState_text());
                layoutParams.rightMargin = 0;
                v.stateText.setLayoutParams(layoutParams);
            } else if (month.getState() == 2) {
                // State 2 shows the icon and gives the label a 14dp right margin, converted to
                // pixels for this screen.
                v.stateText.setTextColor(Color.parseColor("#333333"));
                v.stateText.setBackground(null);
                v.stateIcon.setVisibility(View.VISIBLE);
                layoutParams.rightMargin = (int)ScreenUtils.dpToPx(context, 14);
                v.stateText.setLayoutParams(layoutParams);
                v.stateText.setText(month.getState_text());
            } else {
                // Any state other than 1 or 2 gets grey text, no background, no icon and no
                // margin.
                v.stateIcon.setVisibility(View.GONE);
                v.stateText.setBackground(null);
                v.stateText.setTextColor(Color.parseColor("#999999"));
                v.stateText.setText(month.getState_text());
                layoutParams.rightMargin = 0;
                v.stateText.setLayoutParams(layoutParams);
            }

            // a tap on the month's row selects it (its bill or its repayment)
            v.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onMonthSelected(month);
                    }
                }
            });
            // Only the pay area sends onPayNow; the pay button field is looked up, but no listener
            // is attached to it here.
            v.payLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                    listener.onPayNow(month);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // With a null list there are no rows, so onBindViewHolder and getItemViewType are not
        // asked for positions.
        return months == null ? 0 : months.size();
    }

    public interface OnMonthClickListener {
        void onMonthSelected(MonthPayLaterBean month);
        void onPayNow(MonthPayLaterBean month);
    }

    class MonthViewHolder extends RecyclerView.ViewHolder {
        private Button payNowButton;
        private ImageView stateIcon;
        private TextView monthText, amountText, stateText;
        private RelativeLayout payLayout;

        public MonthViewHolder(View itemView) {
            super(itemView);
            payNowButton = (Button) itemView.findViewById(R.id.pay_now_button);
            stateIcon = (ImageView) itemView.findViewById(R.id.month_iv);
            stateText = (TextView) itemView.findViewById(R.id.month_state_tv);
            amountText = (TextView) itemView.findViewById(R.id.month_money_tv);
            monthText = (TextView) itemView.findViewById(R.id.month_tv);
            payLayout = (RelativeLayout) itemView.findViewById(R.id.month_pay_layout);
        }
    }

    class YearViewHolder extends RecyclerView.ViewHolder {
        private TextView yearText;

        public YearViewHolder(View itemView) {
            super(itemView);
            yearText = (TextView) itemView.findViewById(R.id.year_tv);
        }
    }

    /**
     * Inserts a comma before every group of three digits, counting from the right; it takes only
     * the integer part, as onBindViewHolder passes it.
     */
    private String formatAmount(String amount) {
        // Strings of up to three characters have no group to separate and come back unchanged.
        if (amount.length() <= 3)
            return amount;

        String temp1 = "";
        String temp2 = "";
        // Counts three-digit groups, rounding up; for "1234567" that is 3.
        int count = amount.length() % 3 == 0 ? amount.length() / 3 : amount.length() / 3 + 1;
        for (int i = 0; i < count; i++) {
            int end = amount.length() - i * 3;
            if (end <= 0) {
                amount = temp2 + "," + temp1;
                return amount;
            }
            if (i == 0) {
                // The first pass takes the last three digits, for example "567" from "1234567",
                // and keeps the rest in temp2.
                temp1 += amount.substring(amount.length() - 3, amount.length());
                temp2 = amount.substring(0, amount.length() - 3);
            } else if (i >= 1) {
                // Each later pass puts the three digits ending at end, or the shorter leading
                // part, in front of temp1. For "1234567", pass 1 gives "234,567" and pass 2 gives
                // "1,234,567".
                temp1 = amount.substring(end - 3 >= 0 ? end - 3 : 0, end) + "," + temp1;
                temp2 = end - 3 <= 0 ? amount.substring(0, end) : amount.substring(0, end - 3);
            }
        }
        return temp1;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type comes straight from the bean, so header entries must carry TYPE_TOP and
        // month entries another value.
        return months.get(position).getType();
    }
}
