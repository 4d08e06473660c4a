/*
 * Binds each wealth item to a card cell that shows its logo, name and money value, plus a marker
 * view whose look depends on the item's type and money. The context is taken from the parent in
 * onCreateViewHolder. It is then used to load the animated marker from assets, and it is cast to
 * Activity to start a detail screen when a card is tapped. Items of type "robo_adviso" open
 * WealthDetailActivity with their gid; every other type opens WealthOtherDetailActivity.
 */
package com.mirilia.views.adapters.wealth;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.wealth.GetWealthHomeBean;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.views.activity.wealth.WealthDetailActivity;
import com.mirilia.views.activity.wealth.WealthOtherDetailActivity;

import java.io.IOException;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class WealthCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = WealthCardAdapter.class.getSimpleName();
    /**
     * Set from the parent view in onCreateViewHolder, so it is null until the first holder is
     * created; onBindViewHolder relies on that order.
     */
    private Context context;
    private List<GetWealthHomeBean> items;

    public WealthCardAdapter(List<GetWealthHomeBean> items) {
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_wealth_model_1_item, parent, false);
        return new WealthCardHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only ever returns WealthCardHolder.
        WealthCardHolder adapterHolder = (WealthCardHolder) holder;
        // 网络资源图片
        ImageDisplayUtils.display(items.get(position).getLogo(), adapterHolder.iconView);
        // 标题
        adapterHolder.titleView.setText(items.get(position).getName());
        // 1 年化率
        adapterHolder.valueView.setText(items.get(position).getMoney());
        // Reset to visible first because holders are recycled: a holder hidden with GONE for an
        // earlier item would otherwise stay hidden for a robo_adviso item.
        adapterHolder.pointView.setVisibility(View.VISIBLE);
        // A non-empty money string must parse as a number, since parseDouble throws otherwise, and
        // the type must be non-null for equals. Example: "2.5" with type "robo_adviso" shows the
        // animated GIF. "0" or an empty string with that type shows the static red point
        // background. Any other type hides the marker in both branches.
        if (!TextUtils.isEmpty(items.get(position).getMoney()) && Double.parseDouble(items.get(position).getMoney()) > 0) {
            if (items.get(position).getType().equals("robo_adviso")) {
                // 加载动态资源
                try {
                    GifDrawable gifDrawable = new GifDrawable(context.getAssets(), "gif_wealth_greed.gif");
                    adapterHolder.pointView.setImageDrawable(gifDrawable);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                adapterHolder.pointView.setVisibility(View.GONE);
            }
        } else {
            if (items.get(position).getType().equals("robo_adviso")) {
                adapterHolder.pointView.setBackground(context.getResources().getDrawable(R.drawable.sp_wealth_point_ff5155));
            } else {
                adapterHolder.pointView.setVisibility(View.GONE);
            }
        }

        adapterHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (items.get(position).getType().equals("robo_adviso")) {
                    WealthDetailActivity.start((Activity) context,
                            items.get(position).getName(),
                            "type",
                            items.get(position).getType(),
                            items.get(position).getGid());
                } else {
                    WealthOtherDetailActivity.start((Activity) context,
                            items.get(position).getName(),
                            items.get(position).getType());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items != null && items.size() > 0 ? items.size() : 0;
    }

    class WealthCardHolder extends RecyclerView.ViewHolder {
        private GifImageView pointView;
        private ImageView iconView;
        private TextView titleView;
        private TextView valueView;

        public WealthCardHolder(View itemView) {
            super(itemView);

            iconView = itemView.findViewById(R.id.iv_wealth_model_1_item_icon);
            titleView = itemView.findViewById(R.id.iv_wealth_model_1_item_title);
            valueView = itemView.findViewById(R.id.iv_wealth_model_1_item_value);
            pointView = itemView.findViewById(R.id.iv_wealth_model_1_item_point);

        }
    }
}
