/*
 * Renders TradeRecord entries as rows of a trade list and reports row taps to an optional
 * OnTradeClickListener. onBindViewHolder picks one of two layouts per record. Installment trades
 * (type "10") show a phase title, and other trades show their type text, remark, creation time and
 * a refunded mark. The amount passes through formatAmount, which inserts thousands separators into
 * the integer part. setRecords swaps the list and redraws all rows.
 */
package com.mirilia.paylater.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.paylater.TradeRecord;

import java.util.List;

public class PayDetailAdapter extends RecyclerView.Adapter<PayDetailAdapter.PayDetailViewHolder> {

    private Context context;
    private List<TradeRecord> records;
    /**
     * Optional; while it is null, taps on rows do nothing.
     */
    OnTradeClickListener listener;

    public OnTradeClickListener getListener() {
        return listener;
    }

    public void setListener(OnTradeClickListener listener) {
        this.listener = listener;
    }

    public PayDetailAdapter(Context context, List<TradeRecord> records) {

        this.context = context;
        this.records = records;
    }

    /**
     * 初始化ViewHolder
     *
     * @param parent   parent
     * @param viewType viewType
     * @return viewHolder
     */
    @Override
    public PayDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(context)
                .inflate(R.layout.item_pay_detail, parent, false);
        PayDetailViewHolder holder = new PayDetailViewHolder(layout);
        return holder;
    }

    /**
     * 数据绑定
     *
     * @param holder   viewHolder
     * @param position position
     */
    @Override
    public void onBindViewHolder(final PayDetailViewHolder holder, final int position) {
        final TradeRecord record = records.get(position);
        //处理最后一条数据后面的分割线
        if (position == records.size() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        // The trade type must be non-null. Type "10" is an installment whose title is built from
        // orderby and the record's year and month, e.g. orderby "2" gives " 2/4 installment
        // [year/month.]".
        if (record.getTrade_type().equals("10")) {
            holder.refundedText.setVisibility(View.GONE);
            holder.dateText.setVisibility(View.GONE);
            holder.typeText.setText("Installment");
            holder.installmentView.setVisibility(View.VISIBLE);
            switch (record.getOrderby()) {
                case "1":
                    holder.titleText.setText(" 1/4 installment [" + record.getYear() + "/" + record.getMonth() + ".]");
                    break;
                case "2":
                    holder.titleText.setText(" 2/4 installment [" + record.getYear() + "/" + record.getMonth() + ".]");
                    break;
                case "3":
                    holder.titleText.setText(" 3/4 installment [" + record.getYear() + "/" + record.getMonth() + ".]");
                    break;
                case "4":
                    holder.titleText.setText(" 4/4 installment [" + record.getYear() + "/" + record.getMonth() + ".]");
                    break;
            }
        } else {
            // Every visibility is set again here because the holder may last have shown an
            // installment row.
            holder.dateText.setVisibility(View.VISIBLE);
            holder.installmentView.setVisibility(View.GONE);
            holder.typeText.setText(record.getTrade_type_text());
            holder.titleText.setText(record.getRemark());
            holder.dateText.setText(record.getCreated_at());
            // State 3 shows the refunded label; any other state hides it.
            if (record.getState() == 3) {
                holder.refundedText.setVisibility(View.VISIBLE);
            } else {
                holder.refundedText.setVisibility(View.GONE);
            }
        }

        // The amount string must parse as a float or binding throws. A zero value such as "0.00"
        // shows as "$0". Otherwise the integer part is grouped and any fraction is appended
        // unchanged, so "1234.5" becomes "$1,234.5".
        int am = Float.compare(Float.parseFloat(record.getAmount()), 0);
        if (am != 0) {
            if (record.getAmount().contains(".")) {
                String[] money = record.getAmount().split("\\.");
                holder.amountText.setText("$" + formatAmount(money[0]) + "." + money[1]);
            } else {
                holder.amountText.setText("$" + formatAmount(record.getAmount()));
            }
        } else {
            holder.amountText.setText("$0");
        }

        // The click looks up the record at the position captured during binding, so it reports
        // whatever the current list holds at that index.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(records.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return records == null ? 0 : records.size();
    }

    /**
     * Replaces the list reference and rebinds all rows, which also moves the hidden divider to the
     * new last row.
     */
    public void setRecords(List<TradeRecord> records) {
        this.records = records;
        notifyDataSetChanged();
    }

    /**
     * Adds commas every three digits from the right, one group of three per pass. For "1234567",
     * pass 0 takes "567" and leaves "1234", pass 1 prepends "234," and pass 2 prepends "1,", which
     * gives "1,234,567". Strings of three characters or fewer come back unchanged.
     */
    private String formatAmount(String data) {
        if (data.length() > 3) { //超过1000
            String a = "";
            String h = "";
            // The group count is the length divided by three and rounded up, so 7 digits give 3
            // groups and 6 digits give 2.
            int group = (data.length() % 3 == 0) ? (data.length() / 3) : (data.length() / 3 + 1);// 分组
            for (int i = 0; i < group; i++) {
                int start = data.length() - i * 3;
                if (start <= 0) {
                    a = h + "," + a;
                    break;
                } else {
                    if (i == 0) {
                        a = a + data.substring(data.length() - 3, data.length());
                        h = data.substring(0, data.length() - 3);
                    } else if (i >= 1) {
                        a = data.substring(start - 3 >= 0 ? start - 3 : 0, start) + "," + a;
                        h = start - 3 <= 0 ? data.substring(0, start) : data.substring(0, start - 3);
                    }
                }
            }
            return a;
        } else {
            return data;
        }
    }


    /**
     * Holds a row's views, including the divider and the installment title view that are shown or
     * hidden per record.
     */
    class PayDetailViewHolder extends RecyclerView.ViewHolder {

        private TextView typeText;
        private TextView titleText;
        private TextView dateText;
        private TextView amountText;
        private RelativeLayout layout;
        private TextView refundedText;
        private View divider;
        private TextView installmentView;

        public PayDetailViewHolder(View itemView) {
            super(itemView);
            divider = itemView.findViewById(R.id.view_line);
            installmentView = (TextView) itemView.findViewById(R.id.paylater_title1);
            typeText = (TextView) itemView.findViewById(R.id.paylater_type);
            titleText = (TextView) itemView.findViewById(R.id.paylater_title);
            dateText = (TextView) itemView.findViewById(R.id.paylater_date);
            amountText = (TextView) itemView.findViewById(R.id.paylater_money);
            layout = (RelativeLayout) itemView.findViewById(R.id.paylater_layout);
            refundedText = (TextView) itemView.findViewById(R.id.paylater_refunded_tv);
        }
    }

    /**
     * Receives the TradeRecord of the tapped row.
     */
    public interface OnTradeClickListener {
        void onItemClick(TradeRecord record);
    }
}
