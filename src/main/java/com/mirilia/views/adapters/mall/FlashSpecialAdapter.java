/*
 * Binds flash-sale goods into cards whose layout depends on a type string fixed at construction.
 * Type "4" shows the progress bar, sold count and add-to-cart button, and any other type shows the
 * upcoming-sale texts instead. Each bind fills in the title, currency and sale price, derives a
 * discount label and a struck-through original price, sizes the progress bar from the stock and
 * sales counts, and loads the main picture. Clicks go to an OnGoodsClickListener: the cart button
 * reports the goods item, and the whole card reports the item, the type and the position.
 */
package com.mirilia.views.adapters.mall;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.mall.FlashSpecialBean;
import com.mirilia.utils.ImageDisplayUtils;

import java.util.List;

public class FlashSpecialAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = FlashSpecialAdapter.class.getSimpleName();

    private List<FlashSpecialBean.Goods> goods;
    /**
     * Compared with "4" on every bind. The constructor always replaces this default, and a null
     * type makes equals throw a NullPointerException during bind.
     */
    private String type = "5";
    private Context context;
    private OnGoodsClickListener listener;

    public FlashSpecialAdapter(List<FlashSpecialBean.Goods> goods, String type) {
        this.goods = goods;
        this.type = type;
    }

    public OnGoodsClickListener getListener() {
        return listener;
    }

    public void setListener(OnGoodsClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        context = viewGroup.getContext();
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.adapter_special_item, viewGroup, false);
        return new FlashViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        FlashViewHolder flashHolder = (FlashViewHolder) holder;
        // Captured as final so that both click handlers report this item.
        final FlashSpecialBean.Goods goodsItem = goods.get(position);

        if (type.equals("4")) {
            flashHolder.comeSoonText.setVisibility(View.GONE);
            flashHolder.nextSoldText.setVisibility(View.GONE);
            flashHolder.progress.setVisibility(View.VISIBLE);
            flashHolder.addToCartButton.setVisibility(View.VISIBLE);
            flashHolder.soldText.setVisibility(View.VISIBLE);
        } else {
            flashHolder.comeSoonText.setVisibility(View.VISIBLE);
            flashHolder.nextSoldText.setVisibility(View.VISIBLE);
            flashHolder.progress.setVisibility(View.GONE);
            flashHolder.addToCartButton.setVisibility(View.GONE);
            flashHolder.soldText.setVisibility(View.GONE);
        }
        flashHolder.title.setText(goodsItem.getTitle());
        flashHolder.currency.setText(goodsItem.getShow_currency());
        flashHolder.price.setText(goodsItem.getAct_price());

        // The check that the original price is non-empty and positive keeps the divisor below
        // non-zero. A non-numeric price makes parseFloat throw a NumberFormatException.
        if (!TextUtils.isEmpty(goodsItem.getOrg_price()) && Float.parseFloat(goods.get(position).getOrg_price()) > 0) {
            flashHolder.totalPrice.setText(goodsItem.getShow_currency() + goodsItem.getOrg_price());

            // The discount is 100 minus the rounded ratio of sale price to original price, in
            // percent. Example: a sale price of 30 and an original price of 40 give 0.75, which
            // rounds to 75 and is shown as "-25%".
            float df = Float.parseFloat(goods.get(position).getAct_price()) / Float.parseFloat(goods.get(position).getOrg_price());
            flashHolder.offText.setText("-" + (100-Math.round(df*100)) + "%");
            flashHolder.offText.setVisibility(View.VISIBLE);
        } else {
            flashHolder.totalPrice.setText("");
            flashHolder.offText.setVisibility(View.GONE);
        }

        // Applied on every bind, whether or not an original price is shown. The strike-through
        // flag is added to the paint's existing flags.
        flashHolder.totalPrice.getPaint().setFlags(flashHolder.totalPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // The bar uses the stock count as max and the sales count as progress. Both strings must
        // parse as integers, or parseInt throws.
        flashHolder.progress.setMax(Integer.parseInt(goodsItem.getNum()));
        flashHolder.progress.setProgress(Integer.parseInt(goodsItem.getSales_num()));
        // The sales share as a double. Example: 5 sold of 200 gives 0.025, which is 2.5 percent
        // and below the floor, so the bar is reset to 4 of 100. A value of 0 of 0 gives NaN, and
        // the raw values stay.
        double tempPro = (Double.parseDouble(goodsItem.getSales_num())) / Double.parseDouble(goodsItem.getNum());
        // Keep a minimum visible progress of 4%
        if (!Double.isNaN(tempPro) && tempPro*100 < 4) {
            flashHolder.progress.setMax(100);
            flashHolder.progress.setProgress(4);
        }
        flashHolder.soldText.setText(goodsItem.getSales_num() + " sold");
        ImageDisplayUtils.displayWithOptions(goodsItem.getMain_pic(), flashHolder.image,
                ImageDisplayUtils.squareLoadingOptions, 0);

        // Both handlers are set on every bind, including types where the cart button is hidden,
        // and they do nothing while no listener is set.
        flashHolder.addToCartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onGoodsClick(goodsItem);
                }
            }
        });

        flashHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    // Passes the position captured at bind time together with this adapter's type.
                    listener.onBuyClick(goodsItem,type, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return (goods != null && goods.size() > 0) ? goods.size() : 0;
    }

    class FlashViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout itemLayout;
        private ImageView image;
        private TextView offText;
        private TextView title;
        private TextView currency;
        private TextView price;
        private TextView totalPrice;
        private ProgressBar progress;
        private TextView soldText;
        private ImageView addToCartButton;
        private TextView nextSoldText;
        private TextView comeSoonText;

        public FlashViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.special_good_iv);
            offText = (TextView) view.findViewById(R.id.special_off_tv);
            title = (TextView) view.findViewById(R.id.special_good_title_tv);
            currency = (TextView) view.findViewById(R.id.speical_ecommeney_tv);
            price = (TextView) view.findViewById(R.id.special_trice_tv);
            totalPrice = (TextView) view.findViewById(R.id.special_total_trice_tv);
            soldText = (TextView) view.findViewById(R.id.special_sold_tv);
            addToCartButton = (ImageView) view.findViewById(R.id.special_add_shop_iv);
            progress = (ProgressBar) view.findViewById(R.id.progressbar2);
            nextSoldText = (TextView) view.findViewById(R.id.next_sold_tv);
            comeSoonText = (TextView) view.findViewById(R.id.come_soon_tv);
            itemLayout = (RelativeLayout) view.findViewById(R.id.special_item_layout);
        }
    }

    /**
     * onGoodsClick fires from the cart button, and onBuyClick fires from the whole card.
     */
    public interface OnGoodsClickListener {

        void onGoodsClick(FlashSpecialBean.Goods goods);

        void onBuyClick(FlashSpecialBean.Goods goods, String type,int position);
    }
}
