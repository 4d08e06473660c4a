/*
 * Shows flash sale goods, one cell per goods item with its picture, sale price and original price,
 * followed by one extra "more" cell after the last item. getItemCount adds that extra cell, and
 * bindViewHolder tells the two kinds apart by comparing the position with the goods count,
 * switching which views are visible. A factor set through setScale enlarges the arrow in the
 * "more" cell on its next bind and is then reset to 1. Picture taps report the goods item and its
 * position to the listener, and taps on the more area call onMoreClick.
 */
package com.mirilia.views.adapters.mall;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.mall.FlashSalesBean;
import com.mirilia.model.mall.NewFlashSalesInfoBean;
import com.mirilia.utils.ImageDisplayUtils;

public class FlashSalesAdapter extends RecyclerView.Adapter{

    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_SPECIAL = 2;

    private static final String TAG = "PoundShopAdapter";

    private String header;
    private String title;
    private String subtitle;
    private Context context;
    private OnFlashSalesClickListener listener;
    /**
     * getItemViewType returns this one value for every position, so all cells share one holder
     * type.
     */
    public int viewType = TYPE_NORMAL;
    /**
     * Factor applied to the 34dp arrow size in the "more" cell; setScale sets it, and binding that
     * cell resets it.
     */
    public float scale = 1;
    private NewFlashSalesInfoBean flashSales;

    public NewFlashSalesInfoBean getFlashSales() {
        return flashSales;
    }

    public void setFlashSales(NewFlashSalesInfoBean flashSales) {
        // Replaces the data without a refresh, so the caller has to notify the adapter for the new
        // goods to appear.
        this.flashSales = flashSales;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public FlashSalesAdapter(NewFlashSalesInfoBean flashSales) {
        this.flashSales = flashSales;
    }

    public OnFlashSalesClickListener getListener() {
        return listener;
    }

    public void setListener(OnFlashSalesClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((FlashSalesViewHolder) holder, position);
    }

    public FlashSalesViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_new_flash_layout, parent, false);
        return new FlashSalesViewHolder(itemView);
    }

    public void bindViewHolder(final FlashSalesViewHolder holder, final int position) {

        // The cell after the last goods item is the "more" entry
        if (position!=flashSales.getGoods().size()){
            // Visibility and background are set in both branches because holders are recycled
            // between goods cells and the more cell.
            holder.moreLayout.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.VISIBLE);
            holder.itemLayout.setBackgroundColor(Color.parseColor("#ffffff"));

            FlashSalesBean flashSalesBean = flashSales.getGoods().get(position);
            holder.rootView.setTag(flashSalesBean.getGoods_id());
            ImageDisplayUtils.displayWithOptions(
                    flashSalesBean.getMain_pic(),
                    holder.imageView,
                    ImageDisplayUtils.squareLoadingOptions,
                    2);

            holder.price.setVisibility(View.VISIBLE);
            holder.originalPrice.setVisibility(View.VISIBLE);
            // The currency text goes directly before the amount, so a currency of $ and a price of
            // 9.9 give $9.9.
            holder.price.setText(flashSalesBean.getShow_currency() + flashSalesBean.getAct_price());
            if (!TextUtils.isEmpty(flashSalesBean.getOrg_price_d())) {
                holder.originalPrice.setText(flashSalesBean.getShow_currency() + flashSalesBean.getOrg_price_d());
                // The strike-through flag is added to the paint's existing flags.
                holder.originalPrice.getPaint().setFlags(holder.originalPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                // Clearing the text stops a recycled holder from showing the previous item's
                // original price.
                holder.originalPrice.setText("");
            }
        }else {
            holder.moreLayout.setVisibility(View.VISIBLE);
            holder.itemLayout.setBackgroundColor(Color.parseColor("#f7f7f7"));
            holder.imageView.setVisibility(View.GONE);

            holder.price.setVisibility(View.GONE);
            holder.originalPrice.setVisibility(View.GONE);
        }

        holder.moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onMoreClick();
                }
            }
        });

        // The handler is set on every cell, but the picture is hidden in the more cell, so a tap
        // can only come from a goods cell, where position indexes the goods list.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null){
                    listener.onItemClick6(flashSales.getGoods().get(position),position);
                }
            }
        });

        // At density 2, 34dp gives 68px, so a scale of 1.5 makes the arrow 102px square. After the
        // reset to 1, the next bind without a new setScale brings it back to 34dp.
        if (scale>=1&&position==flashSales.getGoods().size()){
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.arrowLayout.getLayoutParams();
            int i = dpToPx(context, 34);
            int i1 = dpToPx(context, 34);
            params.width = (int) (i*scale);
            params.height = (int) (i1*scale);
            holder.arrowLayout.setLayoutParams(params);
            scale = 1;
        }

    }

    @Override
    public int getItemCount() {
        // With 3 goods this returns 4, with position 3 as the more cell; an empty goods list gives
        // 0, so there is no more cell either.
        return flashSales != null && flashSales.getGoods().size() > 0 ?
                flashSales.getGoods().size()+1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    public static int dpToPx(Context context, float dp) {
        final float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel, so 34dp at density 2.75 is 93.5
        // and gives 94.
        return (int) (dp * density + 0.5f);
    }

    class FlashSalesViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private ImageView arrowIcon;
        private TextView price;
        private TextView originalPrice;
        private RelativeLayout moreLayout;
        private RelativeLayout arrowLayout;
        private LinearLayout itemLayout;
        private View rootView;

        public FlashSalesViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            imageView = (ImageView) itemView.findViewById(R.id.mall_pic_iv);
            price = (TextView) itemView.findViewById(R.id.price1);
            originalPrice = (TextView) itemView.findViewById(R.id.price2);
            moreLayout = (RelativeLayout) itemView.findViewById(R.id.right_more_layout);
            arrowIcon = (ImageView) itemView.findViewById(R.id.right_arrow_iv);
            arrowLayout = (RelativeLayout) itemView.findViewById(R.id.right_arrow_layout);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.flash_item_layout);
        }
    }

    // Converts a drag distance into a zoom factor for the "more" arrow
    public void setScale(float scale) {
        // The value is rounded, made positive and divided by 100, so -250.4 gives 2.5 and a scale
        // of 3.5; the result is always at least 1.
        float zoom =Float.parseFloat( ""+Math.abs(Math.round(scale)) ) / 100;
        this.scale = zoom+1;
        // Refreshing every cell rebinds the more cell, which applies the new scale and then resets
        // it.
        notifyDataSetChanged();
    }

    public interface OnFlashSalesClickListener {
        void onItemClick6(FlashSalesBean item, int position);
        void onMoreClick();
    }

}
