/*
 * Renders a list of FundingBean entries as cards showing the name, the getYearyield7 value with a
 * large number and a small percent sign, its seven_note label, the note and the pur_amount_min
 * value. onCreateViewHolder saves the parent's Context and inflates the card, and onBindViewHolder
 * fills the card and attaches a click handler that uses that saved Context to open
 * WealthFundDetailActivity with the entry's gid. NestedFundingAdapter creates one of these for
 * each group whose first entry has a gid.
 */
package com.mirilia.views.adapters.wealth;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.wealth.FundingBean;
import com.mirilia.views.activity.wealth.WealthFundDetailActivity;

import java.util.List;

public class ForexDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = ForexDetailAdapter.class.getSimpleName();
    /**
     * Set in onCreateViewHolder, which runs before any holder is bound, so the click handler reads
     * a non-null value.
     */
    private Context context;
    private List<FundingBean> fundings;

    public ForexDetailAdapter(List<FundingBean> fundings) {
        this.fundings = fundings;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_wealth_detail_forex, parent, false);
        return new ForexDetailHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ForexDetailHolder forexDetailHolder = (ForexDetailHolder) holder;
        SpannableString spannableString = new SpannableString(fundings.get(position).getYearyield7() + "%");
        // For a value of 3.25 the text is "3.25%", length 5, so lastIndex is 4: characters 0 to 3
        // get the large size and index 4, the percent sign, gets the small one.
        final int lastIndex = spannableString.length() - 1;
        final int length = spannableString.length();
        // Number in 23dp, trailing "%" in 13dp
        spannableString.setSpan(new AbsoluteSizeSpan(23, true), 0, lastIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(13, true), lastIndex, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        forexDetailHolder.annualRate.setText(spannableString);
        forexDetailHolder.annualRateTitle.setText(fundings.get(position).getSeven_note() + "");
        forexDetailHolder.subtitle.setText(fundings.get(position).getNote() + "");
        forexDetailHolder.subtitleBold.setText(fundings.get(position).getPur_amount_min() + "");
        forexDetailHolder.title.setText(fundings.get(position).getName() + "");
        // The handler casts the saved Context to Activity, so the list must be shown in a view
        // whose context is an Activity.
        forexDetailHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WealthFundDetailActivity.start((Activity) context, fundings.get(position).getGid());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero cards.
        return fundings != null && fundings.size() > 0 ? fundings.size() : 0;
    }

    class ForexDetailHolder extends RecyclerView.ViewHolder {
        private TextView title, annualRate, annualRateTitle, subtitle, subtitleBold;

        public ForexDetailHolder(View itemView) {
            super(itemView);
            subtitleBold = (TextView) itemView.findViewById(R.id.tv_wealth_model_5_item_subtitle_bold);
            subtitle = (TextView) itemView.findViewById(R.id.tv_wealth_model_5_item_subtitle);
            annualRateTitle = (TextView) itemView.findViewById(R.id.tv_wealth_model_5_item_annual_rate_title);
            annualRate = (TextView) itemView.findViewById(R.id.tv_wealth_model_5_item_annual_rate);
            title = (TextView) itemView.findViewById(R.id.tv_wealth_model_5_item_title);
        }
    }
}
