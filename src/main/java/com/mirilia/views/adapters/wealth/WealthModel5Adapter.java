/*
 * Binds GetWealthHomeBean items to rows that show a category line, a slogan pair, a bold title and
 * an annualized rate. The rate is shown large, followed by its unit and symbols in a smaller size.
 * The Context saved in onCreateViewHolder serves the click listeners. A tapped "robo_adviso" item
 * opens WealthDetailActivity, any other non-empty type opens WealthProductWebActivity with its web
 * URL, and an empty type does nothing.
 */
package com.mirilia.views.adapters.wealth;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.wealth.GetWealthHomeBean;
import com.mirilia.views.activity.wealth.WealthDetailActivity;
import com.mirilia.views.web.wealth.WealthProductWebActivity;

import java.util.List;

public class WealthModel5Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = WealthModel5Adapter.class.getSimpleName();
    private List<GetWealthHomeBean> items;
    /**
     * Overwritten from the parent on each onCreateViewHolder; onClick casts it to Activity for
     * WealthDetailActivity.start.
     */
    private Context context;

    public WealthModel5Adapter(List<GetWealthHomeBean> items) {
        this.items = items;
    }

    class WealthModel5ViewHolder extends RecyclerView.ViewHolder {


        private TextView subtitleBold;
        private TextView subtitle;
        private TextView annualRateTitle;
        private TextView annualRate;
        private TextView title;
        private TextView annualRateDate;

        public WealthModel5ViewHolder(View view) {
            super(view);
            subtitleBold = (TextView) view.findViewById(R.id.tv_wealth_model_5_item_subtitle_bold);
            subtitle = (TextView) view.findViewById(R.id.tv_wealth_model_5_item_subtitle);
            annualRateTitle = (TextView) view.findViewById(R.id.tv_wealth_model_5_item_annual_rate_title);
            annualRate = (TextView) view.findViewById(R.id.tv_wealth_model_5_item_annual_rate);
            title = (TextView) view.findViewById(R.id.tv_wealth_model_5_item_title);
            annualRateDate = (TextView) view.findViewById(R.id.tv_wealth_model_5_item_annual_rate_date);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        RecyclerView.ViewHolder viewHolder = null;
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_wealth_model_5_item, parent, false);
        viewHolder = new WealthModel5ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        WealthModel5ViewHolder mHolder = (WealthModel5ViewHolder) holder;

        // Only a null shareclass falls back to the category alone; an empty one still shows
        // "category | ".
        if (items.get(position).getShareclass() != null) {
            mHolder.title.setText(items.get(position).getCategory() + " | " + items.get(position).getShareclass());
        } else {
            // A null category shows as "null".
            mHolder.title.setText("" + items.get(position).getCategory());
        }

        // The "" + turns a null slogan or sub-slogan into the text "null".
        mHolder.annualRateTitle.setText("" +items.get(position).getSlogan());
        mHolder.annualRateDate.setText("" +items.get(position).getSub_slogan());

        mHolder.subtitleBold.setText(""+items.get(position).getTitle());

        // For example rate "6.2", unit "%" and symbols "" give "6.2%"; the suffix length is 1, so
        // start is 3.
        SpannableString string = new SpannableString(
                items.get(position).getYear_annualized_rate() + items.get(position).getUnit() + items.get(position).getSymbols());
        // start is where the unit and symbols begin. A null unit or null symbols adds "null" to
        // both the text and the suffix length, so the two stay in step.
        int start = string.length() - (items.get(position).getUnit() + items.get(position)
                .getSymbols()).length();
        int end = string.length();

        // 设置字体大小（true表示前面的字体大小단위是dip）
        AbsoluteSizeSpan baseSizeSpan = new AbsoluteSizeSpan(23, true);
        // The number part, characters 0 to start, gets 23dip.
        string.setSpan(baseSizeSpan, 0, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        AbsoluteSizeSpan symbolSizeSpan = new AbsoluteSizeSpan(13, true);
        // The unit and symbols suffix gets 13dip.
        string.setSpan(symbolSizeSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        mHolder.annualRate.setText(string);
        mHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null or empty type ignores the tap, and "robo_adviso" goes to the native
                // detail screen with name, the "type" key, type and gid.
                if (!TextUtils.isEmpty(items.get(position).getType())) {
                    if ("robo_adviso".equals(items.get(position).getType())) {
                        WealthDetailActivity.start((Activity) context,
                                items.get(position).getName(), "type",
                                items.get(position).getType(), items.get(position).getGid());
                    } else {

                        // A null URL is passed as the text "null".
                        WealthProductWebActivity.startActivity(context, 1,
                                items.get(position).getWeburl() + "");

                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items != null && items.size() > 0 ? items.size() : 0;
    }

}
