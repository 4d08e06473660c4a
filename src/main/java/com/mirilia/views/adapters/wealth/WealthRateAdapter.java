/*
 * Binds each wealth item to a card in a horizontal list. The card shows the item's name, a
 * seven-day note, a tip note and its annualized rate, with the number drawn larger than the
 * percent sign. Tapping a card with type "robo_adviso" opens WealthDetailActivity. Any other
 * non-empty type opens WealthProductWebActivity with the item's web URL, and an empty type does
 * nothing.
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

public class WealthRateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = WealthRateAdapter.class.getSimpleName();
    /**
     * Taken from the parent in onCreateViewHolder; the click handler casts it to Activity for the
     * detail screen.
     */
    private Context context;
    private List<GetWealthHomeBean> items;

    public WealthRateAdapter(List<GetWealthHomeBean> items) {
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_wealth_model_2_item, parent, false);
        return new WealthRateHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        WealthRateHolder adapterHolder = (WealthRateHolder) holder;
        // 标题
        adapterHolder.titleView.setText(items.get(position).getName() + "");
        adapterHolder.sevenNoteView.setText(items.get(position).getSeven_note() + "");
        // 年华率率(显示大像素)
        SpannableString spannableString = new SpannableString(items.get(position).getYear_annualized_rate() + "%");
        // end marks where the "%" suffix starts. Example: rate "4.5" gives "4.5%", length 4, end
        // 3, so "4.5" gets the 23dp span and "%" the 13dp one; the true flag makes both sizes dip
        // rather than pixels.
        int end = spannableString.length() - "%".length();

        spannableString.setSpan(new AbsoluteSizeSpan(23, true), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(13, true), end, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        adapterHolder.rateView.setText(spannableString);

        adapterHolder.noteView.setText(items.get(position).getNote() + "");

        // 点击事件
        adapterHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty type ignores the tap, so such cards open neither screen.
                if (!TextUtils.isEmpty(items.get(position).getType())) {
                    if ("robo_adviso".equals(items.get(position).getType())) {
                        WealthDetailActivity.start((Activity) context, items.get(position).getName(), "type", items.get(position).getType(), items.get(position).getGid());
                    } else {
                        // A null web URL is passed as the string "null" because of the appended
                        // "".
                        WealthProductWebActivity.startActivity(context, 1, items.get(position).getWeburl() + "");
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null list as well as an empty one.
        return items != null && items.size() > 0 ? items.size() : 0;
    }

    class WealthRateHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView rateView;
        private TextView sevenNoteView;
        private TextView noteView;

        public WealthRateHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.tv_wealth_model_2_item_title);
            rateView = itemView.findViewById(R.id.tv_wealth_model_2_item_annualized_rate_value);
            sevenNoteView = itemView.findViewById(R.id.tv_wealth_model_2_item_annualized_rate);
            noteView = itemView.findViewById(R.id.tv_wealth_model_2_item_tips);
        }
    }
}
