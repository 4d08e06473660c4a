/*
 * Shows order pictures as a RecyclerView of image rows, one per entry, loading each entry's image
 * with Glide; the rows have no click handling.
 */
package com.mirilia.views.food.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.mirilia.activity.R;
import com.mirilia.model.food.OrderListBean;
import com.mirilia.views.common.util.RoundedCornersTransform;

import java.util.List;

public class OrderPicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context context;
    /**
     * Held as passed in. The adapter has no setter or notify call of its own, so whoever changes
     * this list must notify the adapter.
     */
    private List<OrderListBean.orderPicBean> pics;

    public OrderPicAdapter(Context context, List<OrderListBean.orderPicBean> pics) {
        this.context = context;
        this.pics = pics;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.food_order_list_item_layout, parent, false);
        return new OrderPicHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        OrderPicHolder picHolder = (OrderPicHolder) holder;
        // The product logo shows while loading and on failure. CenterCrop runs before
        // RoundedCornersTransform with argument 7, the same as the goods rows.
        Glide.with(context).load(pics.get(position).getImage()).asBitmap().placeholder(R.drawable.p_logo_product)
                .error(R.drawable.p_logo_product).transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{
                new com.bumptech.glide.load.resource.bitmap.CenterCrop(context), new RoundedCornersTransform(context, 7)})
                .into(picHolder.imageView);
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives zero rows.
        return (pics != null && pics.size() > 0) ? pics.size() : 0;
    }

    class OrderPicHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;

        public OrderPicHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.item_iv);
        }
    }
}
