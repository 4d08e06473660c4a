/*
 * Shows GetWealthHomeBean items as rows with a logo, a title and a subtitle, loading the logo
 * through ImageDisplayUtils. Tapping any row opens WealthProductWebActivity with that item's web
 * URL, using the Context saved when the rows were created.
 */
package com.mirilia.views.adapters.wealth;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.wealth.GetWealthHomeBean;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.views.web.wealth.WealthProductWebActivity;

import java.util.List;

public class WealthModel4Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = WealthModel4Adapter.class.getSimpleName();
    private List<GetWealthHomeBean> items;
    /**
     * Saved in onCreateViewHolder and read only by the row click listener.
     */
    private Context context;

    public WealthModel4Adapter(List<GetWealthHomeBean> items) {
        this.items = items;
    }

    class WealthModel4ViewHolder extends RecyclerView.ViewHolder {


        private ImageView image;
        private TextView title;
        private TextView subtitle;

        public WealthModel4ViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.tv_ad_welth_model_4_item_title);
            subtitle = (TextView) view.findViewById(R.id.tv_ad_welth_model_4_item_subtitle);
            image = (ImageView) view.findViewById(R.id.iv_ad_welth_model_4_item_title_page);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        RecyclerView.ViewHolder viewHolder = null;
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_wealth_model_4_item, parent, false);
        viewHolder = new WealthModel4ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        WealthModel4ViewHolder mHolder = (WealthModel4ViewHolder) holder;
        ImageDisplayUtils.display(items.get(position).getLogo(), mHolder.image, new Integer[0]);
        mHolder.title.setText(items.get(position).getTitle());
        mHolder.subtitle.setText(items.get(position).getSub_title());
        // Unlike the adapters that check the type, every tap here goes straight to the web page.
        mHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null URL becomes the text "null" through the + "".
                WealthProductWebActivity.startActivity(context, 1, items.get(position).getWeburl() + "");
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items != null && items.size() > 0 ? items.size() : 0;
    }

}
