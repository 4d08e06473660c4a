/*
 * Binds food goods to RecyclerView rows. Each row shows a count badge, a rounded image, the name,
 * the price and the sales count, with a spacer above the first row and a footer below the last.
 * setGoods swaps the list and redraws all rows. Tapping either the row body or its add button
 * hands that row's bean to the listener, if one is set.
 */
package com.mirilia.views.food.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.mirilia.activity.R;
import com.mirilia.model.food.FoodGoodsBean;
import com.mirilia.utils.device.ScreenUtils;
import com.mirilia.views.common.util.RoundedCornersTransform;

import java.util.List;

public class GoodsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context context;
    private List<FoodGoodsBean> goods;
    private GoodsAdapterListener listener;
    private DisplayImageOptions displayOptions;

    public GoodsAdapterListener getListener() {
        return listener;
    }

    public void setListener(GoodsAdapterListener listener) {
        this.listener = listener;
    }

    public List<FoodGoodsBean> getGoods() {
        return goods;
    }

    /**
     * The list is kept as given, so later changes to it are not shown until notifyDataSetChanged
     * or another setGoods call.
     */
    public void setGoods(List<FoodGoodsBean> goods) {
        this.goods = goods;
        this.notifyDataSetChanged();
    }

    public GoodsAdapter(Context context) {
        this.context = context;
        displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisc(true).bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer((int) ScreenUtils.dpToPx(this.context,6)))
                .build();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.food_item_layout, parent, false);
        return new GoodsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        GoodsViewHolder goodsViewHolder = (GoodsViewHolder) holder;
        // Final so that the click listeners set below can refer to this row's bean.
        final FoodGoodsBean food = goods.get(position);

        // The badge caps at 99 and hides for zero or negative counts: 5 shows "5", 150 shows "99",
        // and 0 hides it. Every branch sets visibility because a recycled holder keeps whatever
        // the previous row set.
        if (food.getCount() > 0 && food.getCount() <= 99) {
            goodsViewHolder.countTv.setText("" + food.getCount());
            goodsViewHolder.countTv.setVisibility(View.VISIBLE);
        } else if (food.getCount() > 99) {
            goodsViewHolder.countTv.setText("99");
            goodsViewHolder.countTv.setVisibility(View.VISIBLE);
        } else {
            goodsViewHolder.countTv.setVisibility(View.GONE);
        }

        // Glide shows the product logo while loading and when loading fails. It applies CenterCrop
        // before RoundedCornersTransform with argument 7, so the corners are cut from the cropped
        // image.
        Glide.with(context).load(food.getImage()).asBitmap()
                .placeholder(R.drawable.p_logo_product)
                .error(R.drawable.p_logo_product)
                .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(context),
                new RoundedCornersTransform(context, 7)})
                .into(goodsViewHolder.imageView);
        goodsViewHolder.nameTv.setText(food.getName());
        goodsViewHolder.priceTv.setText("$" + food.getPrice());
        goodsViewHolder.soldTv.setText(food.getSale_num() + " sold");
        // Only adapter position 0 shows the top spacer and only the last position shows the
        // footer; with a single item, both show.
        if (position != 0) {
            goodsViewHolder.topView.setVisibility(View.GONE);
        } else {
            goodsViewHolder.topView.setVisibility(View.VISIBLE);
        }

        if (position == goods.size() - 1) {
            goodsViewHolder.footerView.setVisibility(View.VISIBLE);
        } else {
            goodsViewHolder.footerView.setVisibility(View.GONE);
        }

        // The body and the add button both call onGoodsClick with the same bean. The listener is
        // read at tap time, so one set after binding still receives taps, and a null listener
        // makes taps do nothing.
        goodsViewHolder.mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (GoodsAdapter.this.listener != null) {
                    GoodsAdapter.this.listener.onGoodsClick(food);
                }
            }
        });

        goodsViewHolder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (GoodsAdapter.this.listener != null) {
                    GoodsAdapter.this.listener.onGoodsClick(food);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives zero rows.
        return (goods != null && goods.size() > 0) ? goods.size() : 0;
    }

    public interface GoodsAdapterListener{
        void onGoodsClick(FoodGoodsBean bean);
    }

    /**
     * Looks up all row views once, when the holder is created, so each bind only sets values.
     */
    class GoodsViewHolder extends RecyclerView.ViewHolder {

        private Button addButton;
        private TextView priceTv;
        private TextView soldTv;
        private TextView nameTv;
        private ImageView imageView;
        private TextView countTv;
        private View topView;
        private View footerView;
        private RelativeLayout mainView;

        public GoodsViewHolder(View itemView) {
            super(itemView);
            addButton = (Button) itemView.findViewById(R.id.add_button);
            priceTv = (TextView) itemView.findViewById(R.id.food_price_tv);
            soldTv = (TextView) itemView.findViewById(R.id.food_sold_tv);
            nameTv = (TextView) itemView.findViewById(R.id.food_name_tv);
            imageView = (ImageView) itemView.findViewById(R.id.food_iv);
            countTv = (TextView) itemView.findViewById(R.id.food_count_tv);
            topView = itemView.findViewById(R.id.food_top_view);
            footerView = itemView.findViewById(R.id.footer_view);
            mainView = (RelativeLayout) itemView.findViewById(R.id.food_main_view);
        }
    }
}
