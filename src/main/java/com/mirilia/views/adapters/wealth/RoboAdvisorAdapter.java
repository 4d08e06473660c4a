/*
 * Binds a list of GetWealthHomeBean items to RecyclerView rows, inflating one layout per row.
 * onCreateViewHolder saves the parent's Context in a field. The click listeners attached in
 * onBindViewHolder later use that Context to start screens. Each bound row shows a title built
 * from name and title, an annualized rate with a smaller percent sign, two note texts, and a
 * hidden arrow. Tapping a row whose type is "robo_adviso" opens WealthDetailActivity, any other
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
import android.widget.ImageView;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.wealth.GetWealthHomeBean;
import com.mirilia.views.activity.wealth.WealthDetailActivity;
import com.mirilia.views.web.wealth.WealthProductWebActivity;

import java.util.List;

public class RoboAdvisorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = RoboAdvisorAdapter.class.getSimpleName();
    /**
     * Kept as the caller's list object, so its current contents are what each bind and click
     * reads.
     */
    private List<GetWealthHomeBean> items;
    /**
     * Overwritten from the parent on each onCreateViewHolder and null before the first row is
     * created; onClick casts it to Activity when it starts WealthDetailActivity.
     */
    private Context context;

    public RoboAdvisorAdapter(List<GetWealthHomeBean> items) {
        this.items = items;
    }

    /**
     * Looks each child view up once per inflated row so that rebinding a recycled row only sets
     * text.
     */
    class RoboAdvisorViewHolder extends RecyclerView.ViewHolder {


        private TextView title;
        private TextView titleBox;
        private TextView annualizedRate;
        private TextView annualizedRateTitle;
        private TextView day;
        private TextView dayTitle;
        private ImageView arrow;

        public RoboAdvisorViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.tv_wealth_robo_adviso_title);
            titleBox = (TextView) view.findViewById(R.id.tv_wealth_robo_adviso_title_box);
            annualizedRate = (TextView) view.findViewById(R.id.tv_wealth_robo_adviso_annualized_rate);
            annualizedRateTitle = (TextView) view.findViewById(R.id.tv_wealth_robo_adviso_annualized_rate_title);
            day = (TextView) view.findViewById(R.id.tv_ad_welth_robo_adviso_day);
            arrow = (ImageView) view.findViewById(R.id.iv_ad_welth_robo_adviso_arrow);
            dayTitle = (TextView) view.findViewById(R.id.tv_ad_welth_robo_adviso_day_title);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The click handlers need this Context, so it must be an Activity for the cast in onClick
        // to succeed.
        context = parent.getContext();
        RecyclerView.ViewHolder viewHolder = null;
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_wealth_model_3_item, parent, false);
        viewHolder = new RoboAdvisorViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        RoboAdvisorViewHolder mHolder = (RoboAdvisorViewHolder) holder;
        // A non-empty title gives "name | title", for example name "A" and title "B" show "A | B";
        // a null or empty title shows the name alone.
        if (!TextUtils.isEmpty(items.get(position).getTitle())) {
            mHolder.title.setText(items.get(position).getName() + " | " +
                    items.get(position).getTitle());
        } else {
            mHolder.title.setText(items.get(position).getName());
        }

        // For example rate "4.5" gives "4.5%", so start is 3 and end is 4; "4.5" gets the 23dip
        // span and "%" the 13dip span. A null rate shows as "null%".
        SpannableString string = new SpannableString(
                items.get(position).getYear_annualized_rate() + "%");
        int start = string.length() - 1;
        int end = string.length();

        // 设置字体大小（true表示前面的字体大小단위是dip）
        AbsoluteSizeSpan baseSizeSpan = new AbsoluteSizeSpan(23, true);
        string.setSpan(baseSizeSpan, 0, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        AbsoluteSizeSpan symbolSizeSpan = new AbsoluteSizeSpan(13, true);
        string.setSpan(symbolSizeSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        mHolder.annualizedRate.setText(string);
        // Prefixing "" turns a null field into the text "null" rather than handing null to
        // setText.
        mHolder.annualizedRateTitle.setText("" + this.items.get(position).getSeven_note());

        mHolder.day.setText(
                "" + items.get(position).getNote());
        // The dayTitle view actually displays the minimum purchase amount, not a day value.
        mHolder.dayTitle.setText("" + items.get(position).getPur_amount_min());//最小申购金额
        // The arrow is hidden on every row, including recycled ones.
        mHolder.arrow.setVisibility(View.GONE);
        // The position is captured when the row is bound, and the item is looked up again from the
        // list when the row is tapped.
        mHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null or empty type makes the tap a no-op.
                if (!TextUtils.isEmpty(items.get(position).getType())) {
                    if ("robo_adviso".equals(items.get(position).getType())) {
                        WealthDetailActivity.start((Activity) context,
                                items.get(position).getName(), "type",
                                items.get(position).getType(), items.get(position).getGid());
                    } else {
                        // The + "" turns a null URL into the text "null".
                        WealthProductWebActivity.startActivity(context, 1,
                                items.get(position).getWeburl() + "");
                    }
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before any data is set.
        return items != null && items.size() > 0 ? items.size() : 0;
    }

}
