/*
 * Binds GetWealthHomeBean items to rows showing name, net worth, a rate title and the rate with
 * its unit. Three hex color fields from each item tint the rate text, the rate background and a
 * marker view. The Context saved in onCreateViewHolder serves the click listeners. "robo_adviso"
 * items open WealthDetailActivity, other non-empty types open WealthProductWebActivity, and an
 * empty type does nothing. The divider line is hidden only on the last row.
 */
package com.mirilia.views.adapters.wealth;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.wealth.GetWealthHomeBean;
import com.mirilia.views.activity.wealth.WealthDetailActivity;
import com.mirilia.views.web.wealth.WealthProductWebActivity;

import java.util.List;

public class WealthModel6Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = WealthModel6Adapter.class.getSimpleName();
    private List<GetWealthHomeBean> items;
    /**
     * Overwritten from the parent on each onCreateViewHolder; onClick casts it to Activity when it
     * opens WealthDetailActivity.
     */
    private Context context;

    public WealthModel6Adapter(List<GetWealthHomeBean> items) {
        this.items = items;
    }

    class WealthModel6ViewHolder extends RecyclerView.ViewHolder {

        private TextView percentage;
        private TextView tip;
        private View sign;
        private TextView name;
        private TextView price;
        private View line;

        public WealthModel6ViewHolder(View view) {
            super(view);
            percentage = (TextView) view.findViewById(R.id.tv_wealth_model_6_item_percentage);
            tip = (TextView) view.findViewById(R.id.tv_wealth_model_6_item_tip);
            sign = view.findViewById(R.id.v_wealth_model_6_item_sign);
            name = (TextView) view.findViewById(R.id.tv_wealth_model_6_item_name);
            price = (TextView) view.findViewById(R.id.tv_wealth_model_6_item_price);
            line = view.findViewById(R.id.v_wealth_model_6_item_line);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        RecyclerView.ViewHolder viewHolder = null;
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_wealth_model_6_item, parent, false);
        viewHolder = new WealthModel6ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        WealthModel6ViewHolder mHolder = (WealthModel6ViewHolder) holder;
        // Each "" + turns a null field into the text "null".
        mHolder.name.setText(""+items.get(position).getName());
        mHolder.price.setText(""+items.get(position).getNetworth());
        mHolder.tip.setText(""+items.get(position).getRatetitle());
        // For example rate "3.1" and unit "%" show "3.1%".
        mHolder.percentage.setText(items.get(position).getYear_annualized_rate()+items.get(position).getUnit());
        // Color fields hold hex digits without "#", such as "FF0000" becoming "#FF0000". A null
        // field gives "#null", and that parse failure is an IllegalArgumentException. The three
        // colors are applied in order, so a failure leaves the earlier ones set. mutate() gives
        // this view its own background state so recoloring does not affect other views that share
        // the drawable. The backgrounds must be GradientDrawable shapes for the casts to hold.
        try {
            mHolder.percentage.setTextColor(Color.parseColor("#"+items.get(position).getRatergb()));
            ((GradientDrawable)mHolder.percentage.getBackground().mutate()).setColor(Color.parseColor("#"
                    +items.get(position).getRatergb_bg()));
            ((GradientDrawable)mHolder.sign.getBackground().mutate()).setColor(Color.parseColor("#"
                    +items.get(position).getTitlergb()));
        } catch (IllegalArgumentException e) {
            // A row with an unparsable color keeps the colors it already has.
        }
        mHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null or empty type ignores the tap.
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
        // Both branches are needed because holders are recycled; with 5 items only position 4
        // hides the line, and a reused holder gets it back.
        if(position==items.size()-1){
            mHolder.line.setVisibility(View.GONE);
        }else{
            mHolder.line.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items != null && items.size() > 0 ? items.size() : 0;
    }

}
