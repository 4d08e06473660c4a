/*
 * Renders a list of FundingBean records as rows with a type label, an amount, a money_after value
 * and a formatted creation date. onCreateViewHolder keeps the parent's Context for resource
 * lookups, and onBindViewHolder fills each row, colouring the amount from the record's color field
 * and choosing the date pattern from isincome. NestedFundingAdapter uses it for any non-empty
 * group whose first entry lacks a gid.
 */
package com.mirilia.views.adapters.wealth;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.wealth.FundingBean;
import com.mirilia.utils.text.DateUtils;

import java.util.List;

public class RecordDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = RecordDetailAdapter.class.getSimpleName();
    /**
     * Saved in onCreateViewHolder and read during binding to load the fallback text colour.
     */
    private Context context;
    private List<FundingBean> records;

    public RecordDetailAdapter(List<FundingBean> records) {
        this.records = records;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_wealth_detail_record, parent, false);
        return new RecordDetailHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecordDetailHolder recordDetailHolder = (RecordDetailHolder) holder;
        recordDetailHolder.title.setText(records.get(position).getType() + "");
        recordDetailHolder.money.setText(records.get(position).getMoney() + "");
        // color holds hex digits without the leading "#"; for example, "ff0000" becomes "#ff0000".
        // A value Color.parseColor cannot read gets the default colour, like an empty one.
        if (!TextUtils.isEmpty(records.get(position).getColor())) {
            try {
                recordDetailHolder.money.setTextColor(Color.parseColor("#" + records.get(position).getColor()));
            } catch (IllegalArgumentException e) {
                recordDetailHolder.money.setTextColor(context.getResources().getColor(R.color.c_txt_2b2b2b));
            }
        } else {
            // Every branch sets a colour, since a recycled row would otherwise keep the colour of
            // the record it showed before.
            recordDetailHolder.money.setTextColor(context.getResources().getColor(R.color.c_txt_2b2b2b));
        }

        recordDetailHolder.value.setText(records.get(position).getMoney_after() + "");
        // A non-empty create_time must parse as a long, because it goes through Long.parseLong
        // before DateUtils.formatSeconds formats it with the chosen pattern.
        if (!TextUtils.isEmpty(records.get(position).getCreate_time())) {
            // Income records show only the date, others include the time
            if (records.get(position).getIsincome() == 1) {
                recordDetailHolder.date.setText(DateUtils.formatSeconds("MM-dd-yyyy", Long.parseLong(records.get(position).getCreate_time())) + "");
            } else {
                recordDetailHolder.date.setText(DateUtils.formatSeconds("MM-dd-yyyy HH:mm:ss", Long.parseLong(records.get(position).getCreate_time())) + "");
            }
        } else {
            // Clearing the text keeps a reused row from showing the previous record's date.
            recordDetailHolder.date.setText("");
        }

        recordDetailHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return records != null && records.size() > 0 ? records.size() : 0;
    }

    /**
     * Looks up the four text views and the arrow image once per inflated row, so binding does no
     * view searches.
     */
    class RecordDetailHolder extends RecyclerView.ViewHolder {
        private TextView title, money, value, date;
        private ImageView arrow;

        public RecordDetailHolder(View itemView) {
            super(itemView);
            arrow = (ImageView) itemView.findViewById(R.id.iv_wealth_detail_record_arrow);
            value = (TextView) itemView.findViewById(R.id.tv_wealth_detail_record_value);
            money = (TextView) itemView.findViewById(R.id.tv_wealth_detail_record_money);
            date = (TextView) itemView.findViewById(R.id.tv_wealth_detail_record_date);
            title = (TextView) itemView.findViewById(R.id.tv_wealth_detail_record_title);
        }
    }
}
