/*
 * Builds a pound-shop block from a list of PoundShopBean rows. Position 0 is shown as a main
 * header with the adapter's label, position 1 as a second header with a subtitle, and each later
 * position as a body row with a title, a subtitle and up to two goods pictures. getItemViewType
 * picks the type from the position, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder casts the holder by that same type. Taps go to one listener with the row, the
 * tapped goods' id and source, and a running index that numbers every tappable picture across the
 * block.
 */
package com.mirilia.views.adapters.mall;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.mall.PoundShopBean;
import com.mirilia.utils.ImageDisplayUtils;

import java.util.List;

public class PoundShopAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * getItemViewType returns only these three values, so the switch in onCreateViewHolder always
     * builds a holder.
     */
    public static final int TYPE_BODY = 1;
    public static final int TYPE_HEAD_MAIN = 2;
    public static final int TYPE_HEAD_SUBGRAPH = 3;

    private static final String TAG = "PoundShopAdapter";

    private String subtitle;
    /**
     * Used by the main header only, and only when it is non-empty.
     */
    private String label;
    /**
     * Passed unchanged as the last argument of every onShopClick call.
     */
    private String extra;
    private Context context;
    private OnPoundShopClickListener listener;
    private List<PoundShopBean> shops;
    /**
     * Overwritten by getItemViewType on each call, so it holds the type of the last position asked
     * about.
     */
    public int viewType = TYPE_BODY;

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public List<PoundShopBean> getShops() {
        return shops;
    }

    public void setShops(List<PoundShopBean> shops) {
        // Replaces the list without notifying the adapter, so the caller must trigger a refresh
        // for the rows to change.
        this.shops = shops;
    }

    public String getSubtitle2() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public PoundShopAdapter(List<PoundShopBean> shops) {

        this.shops = shops;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;
        context = parent.getContext();
        switch (viewType) {
            case TYPE_BODY:
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.adapter_mall_pound_shop_body, parent, false);
                holder = new  BodyViewHolder(itemView);
                break;
            case TYPE_HEAD_MAIN:
                View itemView1 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.adapter_mall_pound_shop_head_main, parent, false);
                holder = new  HeadMainViewHolder(itemView1);
                break;
            case TYPE_HEAD_SUBGRAPH:
                View itemView2 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.adapter_mall_pound_shop_head_subgraph, parent, false);
                holder = new  HeadSubgraphViewHolder(itemView2);
                break;
        }
        // Returns the holder built for whichever of the three types was requested.
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Switching on the holder's own type keeps binding matched to the layout that was inflated
        // for it.
        switch (holder.getItemViewType()) {
            case TYPE_BODY:
                BodyViewHolder bodyViewHolder = (BodyViewHolder) holder;
                // Positions 2 and 3 are the first two body rows and get their own subtitle
                // colours; every other body row gets the colours saved from the layout, which
                // undoes the tint on a recycled holder.
                if (position==2) {
                    bodyViewHolder.subtitleView.setTextColor(Color.parseColor("#FF8468"));
                } else if (position==3) {
                    bodyViewHolder.subtitleView.setTextColor(Color.parseColor("#FFC468"));
                } else {
                    bodyViewHolder.subtitleView.setTextColor(bodyViewHolder.defaultSubtitleColors);
                }
                // The divider is hidden for positions 4 and 5 only and shown again for every other
                // body row, since a recycled holder may carry either state.
                if (position==4||position==5){
                    bodyViewHolder.lineView.setVisibility(View.GONE);
                } else {
                    bodyViewHolder.lineView.setVisibility(View.VISIBLE);
                }
                if (!TextUtils.isEmpty(shops.get(position).getTitle())) {
                    bodyViewHolder.titleView.setText("" + shops.get(position).getTitle());
                }
                if (!TextUtils.isEmpty(shops.get(position).getSubtitle())) {
                    bodyViewHolder.subtitleView.setText("" + shops.get(position).getSubtitle());
                }
                // Both pictures are cleared first, so a recycled holder shows nothing rather than
                // the previous row's goods when this row has fewer than two goods or an empty
                // picture name.
                bodyViewHolder.picture1.setImageDrawable(null);
                bodyViewHolder.picture2.setImageDrawable(null);
                if (shops.get(position).getGoods()!=null){
                    // The first goods item fills picture1 and the second fills picture2; goods
                    // past the second are not shown.
                    if (shops.get(position).getGoods().size()>0&&!TextUtils.isEmpty(shops.get(position).getGoods().get(0).getMain_pic())) {
                        ImageDisplayUtils.display(shops.get(position).getGoods().get(0).getMain_pic(),
                                bodyViewHolder.picture1,
                                2);
                    }
                    if (shops.get(position).getGoods().size()>1&&!TextUtils.isEmpty(shops.get(position).getGoods().get(1).getMain_pic())) {
                        ImageDisplayUtils.display(shops.get(position).getGoods().get(1).getMain_pic(),
                                bodyViewHolder.picture2,
                                2);
                    }
                }

                // With no listener at bind time, no click handlers are attached during this bind.
                if (listener != null) {
                    // A picture whose goods item is missing does nothing when tapped.
                    bodyViewHolder.picture1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The goods are read again at tap time, so this check uses the row's
                            // current goods.
                            if (shops.get(position).getGoods()==null||shops.get(position).getGoods().size()==0) {
                                return;
                            }
                            // Body pictures continue the numbering after the two headers: position
                            // 2 gives 3 and 4, and position 3 gives 5 and 6.
                            int index = (position-1)*2+1;
                            // The fourth argument is the goods slot within the row, 0 here and 1
                            // for picture2, while position is the adapter position.
                            listener.onShopClick(
                                    v,
                                    position,
                                    TYPE_BODY,
                                    0,
                                    shops.get(position).getGoods().get(0).getGoods_id(), shops.get(position).getGoods().get(0).getSource(),
                                    shops.get(position),index,extra);
                        }
                    });
                    bodyViewHolder.picture2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // picture2 needs at least two goods, since it reports the second one.
                            if (shops.get(position).getGoods()==null||shops.get(position).getGoods().size()<2) {
                                return;
                            }
                            int index = (position-1)*2+2;
                            listener.onShopClick(
                                    v,
                                    position,
                                    TYPE_BODY,
                                    1,
                                    shops.get(position).getGoods().get(1).getGoods_id(), shops.get(position).getGoods().get(1).getSource(),
                                    shops.get(position),index,extra);
                        }
                    });
                }
                break;
            case TYPE_HEAD_MAIN:
                HeadMainViewHolder headMainViewHolder = (HeadMainViewHolder) holder;
                // The label comes from the adapter, not from the row's bean.
                if (!TextUtils.isEmpty(label)) {
                    headMainViewHolder.labelView.setText(label);
                }
                if (!TextUtils.isEmpty(shops.get(position).getTitle())) {
                    headMainViewHolder.titleView.setText("" + shops.get(position).getTitle());
                }
                if (shops.get(position).getGoods()!=null&&shops.get(position).getGoods().size()>0&&!TextUtils.isEmpty(shops.get(position).getGoods().get(0).getMain_pic())) {
                    ImageDisplayUtils.display(shops.get(position).getGoods().get(0).getMain_pic(),
                            headMainViewHolder.pictureView,
                            2);
                }

                if (listener != null) {
                    // The whole header row is tappable, not just its picture, and it reports the
                    // row's first goods item.
                    headMainViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A header whose row has no goods ignores taps, because there is no
                            // goods id to report.
                            if (shops.get(position).getGoods()==null||shops.get(position).getGoods().size()==0) {
                                return;
                            }
                            // Headers are numbered as position plus one, so the main header is 1.
                            int index = position+1;
                            listener.onShopClick(
                                    v,
                                    position,
                                    TYPE_HEAD_MAIN,
                                    0,
                                    shops.get(position).getGoods().get(0).getGoods_id(), shops.get(position).getGoods().get(0).getSource(),
                                    shops.get(position),index,extra);
                        }
                    });
                }
                break;
            case TYPE_HEAD_SUBGRAPH:
                HeadSubgraphViewHolder headSubgraphViewHolder = (HeadSubgraphViewHolder) holder;
                // Unlike the main header, this one also shows the row's subtitle and has no label.
                if (!TextUtils.isEmpty(shops.get(position).getTitle())) {
                    headSubgraphViewHolder.titleView.setText("" + shops.get(position).getTitle());
                }
                if (!TextUtils.isEmpty(shops.get(position).getSubtitle())) {
                    headSubgraphViewHolder.subtitleView.setText("" + shops.get(position).getSubtitle());
                }
                if (shops.get(position).getGoods()!=null&&shops.get(position).getGoods().size()>0&&!TextUtils.isEmpty(shops.get(position).getGoods().get(0).getMain_pic())) {
                    ImageDisplayUtils.display(shops.get(position).getGoods().get(0).getMain_pic(),
                            headSubgraphViewHolder.pictureView,
                            2);
                }

                if (listener != null) {
                    headSubgraphViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (shops.get(position).getGoods()==null||shops.get(position).getGoods().size()==0) {
                                return;
                            }
                            // This header gets index 2, which is why body rows start from 3.
                            int index = position+1;
                            listener.onShopClick(
                                    v,
                                    position,
                                    TYPE_HEAD_SUBGRAPH,
                                    0,
                                    shops.get(position).getGoods().get(0).getGoods_id(), shops.get(position).getGoods().get(0).getSource(),
                                    shops.get(position),index,extra);
                        }
                    });
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives zero rows, so neither header is shown.
        return shops != null && shops.size() > 0 ? shops.size() : 0;
    }

    // First item is the main header, second the subgraph header, the rest body rows
    @Override
    public int getItemViewType(int position) {
        if (position==0){
            // With only one row, just the main header shows; with two rows, both headers show and
            // there is no body.
            viewType=TYPE_HEAD_MAIN;
        }else if (position==1){
            viewType=TYPE_HEAD_SUBGRAPH;
        }else {
            viewType=TYPE_BODY;
        }
        return viewType;
    }

    /**
     * Replacing one listener with another takes effect at once, since the attached handlers read
     * this field when tapped.
     */
    public void setListener(OnPoundShopClickListener listener) {
        this.listener = listener;
    }

    /**
     * Holds one body row: title, subtitle, two goods pictures and a divider.
     */
    class BodyViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView subtitleView;
        private ImageView picture1;
        private ImageView picture2;
        private View lineView;
        private ColorStateList defaultSubtitleColors;

        public BodyViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_adapter_mall_pound_shop_body_title);
            subtitleView = (TextView) itemView.findViewById(R.id.tv_adapter_mall_pound_shop_body_msg);
            // Captured before any binding changes the colour, so it holds the layout's own
            // colours.
            defaultSubtitleColors = subtitleView.getTextColors();
            picture1 = (ImageView) itemView.findViewById(R.id.tv_adapter_mall_pound_shop_body_picture_1);
            picture2 = (ImageView) itemView.findViewById(R.id.tv_adapter_mall_pound_shop_body_picture_2);
            lineView = itemView.findViewById(R.id.line_view);
        }

    }

    private static class HeadSubgraphViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView subtitleView;
        private ImageView pictureView;

        public HeadSubgraphViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_adapter_mall_pound_shop_head_subgraph_title);
            subtitleView = (TextView) itemView.findViewById(R.id.tv_adapter_mall_pound_shop_head_subgraph_msg);
            pictureView = (ImageView) itemView.findViewById(R.id.tv_adapter_mall_pound_shop_head_subgraph_picture);
        }
    }

    private static class HeadMainViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView labelView;
        private ImageView pictureView;

        public HeadMainViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_adapter_mall_pound_shop_head_main_title);
            labelView = (TextView) itemView.findViewById(R.id.tv_adapter_mall_pound_shop_head_label);
            pictureView = (ImageView) itemView.findViewById(R.id.iv_adapter_mall_pound_shop_head_main_picture);
        }
    }

    public interface OnPoundShopClickListener {
        /**
         * type is one of the three view type constants, index is the goods slot in the row (0 or
         * 1), and index2 is the running number across the block.
         */
        void onShopClick(View view, int position, int type, int index, String goodsId, String source, PoundShopBean shops,int index2,String extra);
    }

}
