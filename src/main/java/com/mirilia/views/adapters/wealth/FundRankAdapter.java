/*
 * Shows fund rank entries in a RecyclerView, one row per entry, with the entry's name, annualized
 * rate and net worth as text. onCreateViewHolder inflates a row and keeps the parent's Context.
 * The click listener set in onBindViewHolder later uses that Context to open the entry's web URL
 * in WealthProductWebActivity. The list is held by reference, so a caller that changes it must
 * also call the adapter's notify methods.
 */
package com.mirilia.views.adapters.wealth;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.wealth.FundRankBean;
import com.mirilia.views.web.wealth.WealthProductWebActivity;

import java.util.List;

public class FundRankAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = FundRankAdapter.class.getSimpleName();

    /**
     * Same list object passed to the constructor; null is allowed and counts as zero items.
     */
    private List<FundRankBean> funds;
    private Context context;

    public FundRankAdapter(List<FundRankBean> list) {
        funds = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Saved for the click listener in onBindViewHolder; RecyclerView always creates a holder
        // before binding one, so it is set by then.
        context = parent.getContext();

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_wealth_sort, parent, false);
        return new FundRankHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        FundRankHolder fundRankHolder = (FundRankHolder) holder;

        // The "" + prefix makes any value a String; a null name shows as the text "null".
        fundRankHolder.titleView.setText("" + funds.get(position).getName());
        fundRankHolder.annualizedRateView.setText("" + funds.get(position).getYear_annualized_rate());
        fundRankHolder.netValueView.setText("" + funds.get(position).getRes_worth());

        // The listener reads funds.get(position) only when tapped, so it uses whatever entry sits
        // at that index at click time.
        fundRankHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WealthProductWebActivity.startActivity(context, 4, funds.get(position).getWeburl());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both report 0 rows.
        return (funds != null && funds.size() > 0) ? funds.size() : 0;
    }

    /**
     * Looks up the three text views once per inflated row, so binding needs no further
     * findViewById calls.
     */
    class FundRankHolder extends RecyclerView.ViewHolder {

        private TextView titleView, annualizedRateView, netValueView;

        public FundRankHolder(View itemView) {
            super(itemView);

            netValueView = (TextView) itemView.findViewById(R.id.tv_wealth_sort_net_value);
            annualizedRateView = (TextView) itemView.findViewById(R.id.tv_wealth_sort_annualized_rate);
            titleView = (TextView) itemView.findViewById(R.id.tv_wealth_sort_title);
        }
    }

}
