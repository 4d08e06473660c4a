/*
 * Binds a list of order records to order-card rows in a RecyclerView. Each row shows shop, table
 * number, payment time, total and a status whose text color depends on the status string, plus a
 * horizontal strip of square product thumbnails built fresh on every bind. Callers swap data
 * through setItems or updateItemAt. Row taps and tip-button taps are forwarded by position to
 * optional listeners that can be set at any time, since they are read only when a click happens.
 */
package com.mirilia.views.activity.order.food;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.mirilia.activity.R;
import com.mirilia.model.food.OrderListBean;
import com.mirilia.utils.device.ScreenUtils;
import com.mirilia.views.adapters.list.CouponOrderAdapter2;
import com.mirilia.views.common.util.RoundedCornersTransform;

import java.util.List;

public class OrderListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<OrderListBean> items;
    /**
     * Row clicks go through the listener interface declared by CouponOrderAdapter2, not through
     * the OnItemClickListener declared in this class.
     */
    private CouponOrderAdapter2.OnItemClickListener itemListener;
    private OnTipClickListener tipsListener;

    public interface OnTipClickListener{ void onTipClick(int position);}

    public interface OnItemClickListener{ void onItemClick(int position);}

    public OnTipClickListener getTipsListener() {
        return tipsListener;
    }

    public void setTipsListener(OnTipClickListener tipsListener) {
        this.tipsListener = tipsListener;
    }

    public CouponOrderAdapter2.OnItemClickListener getItemListener() {
        return itemListener;
    }

    public void setItemListener(CouponOrderAdapter2.OnItemClickListener itemListener) {
        this.itemListener = itemListener;
    }

    public List<OrderListBean> getItems() {
        return items;
    }

    /**
     * Replaces the whole list but refreshes only one row, so the caller should pass a list that
     * matches the current one everywhere except at position; other changed rows would stay stale
     * until they are rebound.
     */
    public void updateItemAt(List<OrderListBean> items,int position) {
        this.items = items;
        notifyItemChanged(position);
    }


    /**
     * Redraws every visible row, so a null or empty list simply shows nothing, because
     * getItemCount returns 0.
     */
    public void setItems(List<OrderListBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public OrderListAdapter(Context context, List<OrderListBean> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_list_item_layout, parent, false);
        return new OrderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        OrderViewHolder viewHolder = (OrderViewHolder) holder;

        OrderListBean bean = items.get(position);

        //判断是否是第1个item,如果是则显示离顶部的线条
        if (position == 0) {
            viewHolder.topView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.topView.setVisibility(View.GONE);
        }

        viewHolder.nameText.setText(bean.getShop());
        viewHolder.tableNumberText.setText("Table number: " + bean.getTableNumber());
        viewHolder.timeText.setText("Time of payment: " + bean.getTime());
        viewHolder.priceText.setText("$" + bean.getTotal());

        // The raw status string is shown as is; the switch below then picks a color for the five
        // known values, and any other value keeps whatever color the recycled view last had.
        viewHolder.statusText.setText(bean.getStatus());

        float mScreenWidth = ScreenUtils.getScreenWidth(context);//屏幕的宽度
        ScreenUtils.px2dip(context, mScreenWidth);
        //每个图片的宽度:减去左右边距和3个图片间距后平分为4份
        float mImageWidth = (mScreenWidth - (ScreenUtils.dip2px(context, 56.0F) + 108.0F)) / 4.0F;

        //需要清掉子控件从新添加
        viewHolder.menuLayout.removeAllViews();
        for (int i = 0; i < bean.getItems().size(); i ++) {
            ImageView imageView = new ImageView(context);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // For example, with a screen width of 1080 and dip2px returning 168, the width is
            // (1080 − (168 + 108)) / 4 = 201, truncated by the int cast. The 108 equals three of
            // the 36-pixel right margins set below, so four thumbnails and three gaps fill the
            // row.
            layoutParams.width = (int) mImageWidth;
            layoutParams.height = (int) mImageWidth;
            // Only the last thumbnail has no right margin, so the gaps sit between images and not
            // after the final one.
            if (i != bean.getItems().size() - 1) {
                layoutParams.rightMargin = 36;
            }
            imageView.setLayoutParams(layoutParams);
            // Placeholder and error both use the product logo, so a missing or failed image URL
            // still leaves a tile of the same size; center-crop runs before the rounded-corner
            // transform so the corners are cut from the already cropped square.
            Glide.with(context).load(bean.getItems().get(i).getImage()).asBitmap().placeholder(R.drawable.p_logo_product).error(R.drawable.p_logo_product)
                    .transform(new BitmapTransformation[]{new CenterCrop(context), new RoundedCornersTransform(context, 7)}).into(imageView);
            viewHolder.menuLayout.addView(imageView);
        }

        switch (bean.getStatus()) {//订单状态
            case "Paid":
                viewHolder.statusText.setTextColor(Color.parseColor("#F2A908"));
                break;
            case "Complete":
                viewHolder.statusText.setTextColor(Color.parseColor("#53983D"));
                break;
            case "Refunded":
                viewHolder.statusText.setTextColor(Color.parseColor("#CCCCCC"));
                break;
            case "Canceled":
                viewHolder.statusText.setTextColor(Color.parseColor("#333333"));
                break;
            case "Unpaid":
                viewHolder.statusText.setTextColor(Color.parseColor("#E44445"));
                break;
        }

        // 0 hides the tip area, 1 shows an enabled tip button and 2 shows a disabled one with a
        // different background; any other value leaves the visibility the recycled holder had.
        switch (bean.getShow_tips()) {
            case 0:
                viewHolder.tipsLayout.setVisibility(View.GONE);
                break;
            case 1:
                viewHolder.tipsLayout.setVisibility(View.VISIBLE);
                viewHolder.tipsText.setBackground(context.getResources().getDrawable(R.drawable.tip_enable_bgc));
                viewHolder.tipsText.setEnabled(true);
                break;
            case 2:
                viewHolder.tipsLayout.setVisibility(View.VISIBLE);
                viewHolder.tipsText.setBackground(context.getResources().getDrawable(R.drawable.tip_not_enable_bgc));
                viewHolder.tipsText.setEnabled(false);
                break;
        }

        // Both listeners are set again on every bind and capture the bound position; a disabled
        // tipsText does not dispatch clicks, so for show_tips 2 the tip callback does not run.
        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onItemClick(position);
                }
            }
        });

        viewHolder.tipsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tipsListener != null) {
                    tipsListener.onTipClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null or empty list, so onBindViewHolder is never asked for an index in a
        // missing list.
        return (items != null && items.size() > 0) ? items.size() : 0;
    }

    /**
     * Looks up each row's views once when the row is inflated, so binding only sets values;
     * menuLayout is the container that receives the generated thumbnails.
     */
    class OrderViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout menuLayout;
        private RelativeLayout itemLayout;
        private View topView;
        private TextView nameText;
        private TextView tableNumberText;
        private TextView statusText;
        private TextView timeText;
        private TextView priceText;
        private RelativeLayout tipsLayout;
        private TextView tipsText;
        private ImageView productOne;
        private ImageView productTwo;
        private ImageView productThree;
        private ImageView productFour;


        public OrderViewHolder(View itemView) {
            super(itemView);
            menuLayout = (LinearLayout) itemView.findViewById(R.id.order_menu_listview);
            topView = itemView.findViewById(R.id.order_top_view);
            nameText = (TextView) itemView.findViewById(R.id.order_name_tv);
            tableNumberText = (TextView) itemView.findViewById(R.id.order_table_number_tv);
            statusText = (TextView) itemView.findViewById(R.id.order_status_tv);
            timeText = (TextView) itemView.findViewById(R.id.order_time_tv);
            priceText = (TextView) itemView.findViewById(R.id.order_price_tv);
            productOne = (ImageView) itemView.findViewById(R.id.product_one);
            productTwo = (ImageView) itemView.findViewById(R.id.product_two);
            productThree = (ImageView) itemView.findViewById(R.id.product_three);
            productFour = (ImageView) itemView.findViewById(R.id.product_four);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.order_item_layout);
            tipsText = (TextView) itemView.findViewById(R.id.tips_tv);
            tipsLayout = (RelativeLayout) itemView.findViewById(R.id.tips_layout);
        }
    }
}
