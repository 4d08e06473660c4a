/*
 * Binds a list of goods into product cells that show a title, a picture and a sale price. When an
 * original price is present, a cell also shows that price struck through and a discount label.
 * Pictures load through the Universal Image Loader singleton, and when a load completes a stored
 * preference decides whether the image is stretched to fill the view. setGoods replaces the list
 * and rebinds all rows, and row clicks report the holder's layout position to the
 * OnItemClickListener.
 */
package com.mirilia.views.adapters.mall;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.mirilia.activity.R;
import com.mirilia.model.shop.GoodsBean;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.utils.text.SharedPrefs;

import java.text.DecimalFormat;
import java.util.List;

public class GoodsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = GoodsAdapter.class.getSimpleName();
    private List<GoodsBean> goods;
    private Context context;
    private OnItemClickListener listener;

    public GoodsAdapter(List<GoodsBean> goods) {
        this.goods = goods;
    }

    public List<GoodsBean> getGoods() {
        return goods;
    }

    /**
     * Replaces the backing list reference and rebinds every row.
     */
    public void setGoods(List<GoodsBean> goods) {
        this.goods = goods;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Kept for the preference read and the colour lookup during bind.
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_mall_special_item, parent, false);
        return new GoodsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GoodsViewHolder goodsHolder = (GoodsViewHolder) holder;

        if (goods.size() % 2 == 0 || position != goods.size()) {
            if (!TextUtils.isEmpty(goods.get(position).getTitle())) {
                goodsHolder.title.setText(goods.get(position).getTitle());
            } else {
                goodsHolder.title.setText("");
            }

            if (!TextUtils.isEmpty(goods.get(position).getMain_pic())) {
                // Builds the URL from main_pic through ImageDisplayUtils.buildImageUrl with the
                // single argument 2. The listener below then places the loaded bitmap itself.
                ImageLoader.getInstance().displayImage(
                        ImageDisplayUtils.buildImageUrl(goods.get(position).getMain_pic(), new Integer[]{2}),
                        goodsHolder.image,
                        ImageDisplayUtils.squareLoadingOptions,
                        new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                // Reads an int preference that defaults to 0 when missing. When
                                // the value is 0 the image is set to FIT_XY; otherwise the scale
                                // type from the layout or an earlier bind stays.
                                if (SharedPrefs.readIntFromFile(context, "MallHomeImageLoadOrg", 0, "App_Mall") == 0) {
                                    goodsHolder.image.setScaleType(ImageView.ScaleType.FIT_XY);
                                }
                                // Uses the holder from this bind, not the view passed in by the
                                // loader.
                                goodsHolder.image.setImageBitmap(loadedImage);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {

                            }
                        });
            } else {
                // With no picture, any pending load for this recycled ImageView is cancelled so
                // that an earlier request cannot fill it, and the image is cleared.
                ImageLoader.getInstance().cancelDisplayTask(goodsHolder.image);
                goodsHolder.image.setImageDrawable(null);
            }

            if (!TextUtils.isEmpty(goods.get(position).getOrg_price()) && Float.parseFloat(goods.get(position).getOrg_price()) > 0) {
                goodsHolder.orgCurrency.setText(goods.get(position).getShow_currency());
                goodsHolder.orgPrice.setText(goods.get(position).getOrg_price() + "");
                goodsHolder.orgCurrency.setVisibility(View.VISIBLE);
                goodsHolder.orgPrice.setVisibility(View.VISIBLE);
                goodsHolder.offText.setVisibility(View.VISIBLE);
                DecimalFormat decimalFormat = new DecimalFormat( "0.0" );
                // Example: a sale price of 45 and an original price of 60 give 0.75, so the label
                // reads "25%" above "OFF".
                float df = Float.parseFloat(goods.get(position).getAct_price()) / Float.parseFloat(goods.get(position).getOrg_price());
                goodsHolder.offText.setText((100-Math.round((df*100)))+"%\nOFF");
                // The strike-through flag is added to the paint's existing flags.
                goodsHolder.orgPrice.getPaint().setFlags(goodsHolder.orgPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                goodsHolder.orgCurrency.getPaint().setFlags(goodsHolder.orgCurrency.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                // Without a valid original price, both original-price fields and the label are
                // hidden. A strike-through flag set on a recycled holder's paint stays on.
                goodsHolder.orgCurrency.setVisibility(View.GONE);
                goodsHolder.orgPrice.setVisibility(View.GONE);
                goodsHolder.offText.setVisibility(View.GONE);
            }
            goodsHolder.currency.setText(goods.get(position).getShow_currency());
            goodsHolder.price.setText(goods.get(position).getAct_price() + "");

            // Rows bound while no listener is set get no click handler.
            if (listener != null) {
                bindItemClick(goodsHolder);
            }
        } else {
            // Blank filler cell for an odd item count
            goodsHolder.image.setImageDrawable(null);
            // The filler cell takes the grey background resource, and its title and prices keep
            // whatever the holder showed before.
            goodsHolder.background.setBackgroundColor(context.getResources().getColor(R.color.c_bg_dcdcdc));
        }
    }

    @Override
    public int getItemCount() {
        return (goods != null && goods.size() > 0) ? goods.size() : 0;
    }

    class GoodsViewHolder extends RecyclerView.ViewHolder{
        private TextView title;
        private ImageView image;
        private TextView price;
        private TextView orgPrice;
        private TextView orgCurrency;
        private View background;
        private TextView currency;
        private TextView offText;

        public GoodsViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.tv_adapter_mall_like_name);
            image = (ImageView) view.findViewById(R.id.iv_adapter_mall_like_photo);
            price = (TextView) view.findViewById(R.id.tv_adapter_mall_like_price);
            orgPrice = (TextView) view.findViewById(R.id.tv_adapter_mall_like_org_price);
            orgCurrency = (TextView) view.findViewById(R.id.tv_adapter_mall_like_org_currency);
            background = view.findViewById(R.id.layout_adapter_mall_like_bg);
            currency = (TextView) view.findViewById(R.id.tv_adapter_mall_like_currency);
            offText = (TextView) view.findViewById(R.id.off_tv);
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int pos);
    }

    public void setOnItemClickListener (OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Reads the layout position at click time rather than capturing the bind position.
     */
    private void bindItemClick(final RecyclerView.ViewHolder holder) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getLayoutPosition();
                listener.onItemClick(holder.itemView, pos);
            }
        });
    }
}
