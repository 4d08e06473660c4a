/*
 * Shows LikeBean products as cards in a RecyclerView and adds one blank filler card when the list
 * length is odd; getItemCount adds the filler and onBindViewHolder spots it at index likes.size().
 * Pictures load through Universal Image Loader, and a completion callback picks the image's scale
 * type from a value in shared preferences. The context captured in onCreateViewHolder is used both
 * while binding and inside that callback. Taps reach OnItemClickListener only for cards bound
 * while a listener is set.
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

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mirilia.activity.R;
import com.mirilia.model.mall.LikeBean;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.utils.text.SharedPrefs;

import java.util.List;

public class MallLikeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = MallLikeAdapter.class.getSimpleName();

    private Context context;
    private List<LikeBean> likes;
    private OnItemClickListener listener;

    public List<LikeBean> getLikes() {
        return likes;
    }

    /**
     * Replaces the list without notifying the RecyclerView; the caller must trigger a notify call
     * for the view to refresh.
     */
    public void setLikes(List<LikeBean> likes) {
        this.likes = likes;
    }

    public MallLikeAdapter(List<LikeBean> likes) {
        this.likes = likes;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Binding and the image-loading callback both read this context; RecyclerView creates a
        // holder before binding it, so it is set by then.
        this.context = parent.getContext();
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_mall_like_product, parent, false);
        MallLikeViewHolder holder = new MallLikeViewHolder(v);

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Declared final so the loading callback below can reach this holder's views.
        final MallLikeViewHolder likeViewHolder = (MallLikeViewHolder)holder;

        // True for every real item. Example: 3 likes give 4 items; positions 0 to 2 show products
        // and position 3, equal to likes.size(), is the filler.
        if (likes.size() % 2 == 0 || position != likes.size()) {
            if (!TextUtils.isEmpty(likes.get(position).getTitle())) {
                likeViewHolder.nameText.setText(likes.get(position).getTitle());
            } else {
                likeViewHolder.nameText.setText("");
            }

            // Nothing is loaded for an empty picture, and the recycled view is cleared.
            if (!TextUtils.isEmpty(likes.get(position).getMain_pic())) {
                // The loader fetches the built URL into photoImage with squareLoadingOptions; only
                // the completion callback does any work, and the other three are empty.
                ImageLoader.getInstance().displayImage(ImageDisplayUtils.buildImageUrl(likes.get(position).getMain_pic(), 2), likeViewHolder.photoImage, ImageDisplayUtils.squareLoadingOptions, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        // Read at each completion from the App_Mall preferences under
                        // MallHomeImageLoadOrg, defaulting to 0; 0 stretches the bitmap with
                        // FIT_XY, and any other value leaves the current scale type as it is.
                        int resolutionType =  SharedPrefs.readIntFromFile(context, "MallHomeImageLoadOrg", 0, "App_Mall");
                        if (resolutionType == 0) {
                            likeViewHolder.photoImage.setScaleType(ImageView.ScaleType.FIT_XY);
                        }

                        // Set after the scale type is chosen, so the bitmap is drawn with that
                        // mode.
                        likeViewHolder.photoImage.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
            } else {
                // Cancelling the pending task keeps an earlier load for this recycled view from
                // replacing the cleared image.
                ImageLoader.getInstance().cancelDisplayTask(likeViewHolder.photoImage);
                likeViewHolder.photoImage.setImageDrawable(null);
            }

            // The struck-through original price appears only when the string parses above zero;
            // "0" hides both views, and a non-numeric value makes Float.parseFloat throw
            // NumberFormatException.
            if (!TextUtils.isEmpty(likes.get(position).getOrg_price()) && Float.parseFloat(likes.get(position).getOrg_price()) > 0) {
                likeViewHolder.originalCurrencyText.setText(likes.get(position).getShow_currency());
                likeViewHolder.originalPriceText.setText(likes.get(position).getOrg_price() + "");
                likeViewHolder.originalCurrencyText.setVisibility(View.VISIBLE);
                likeViewHolder.originalPriceText.setVisibility(View.VISIBLE);
                // Sets flags on the TextView's Paint object in place, adding strike-through to
                // those already set.
                likeViewHolder.originalPriceText.getPaint().setFlags(likeViewHolder.originalPriceText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                likeViewHolder.originalCurrencyText.getPaint().setFlags(likeViewHolder.originalCurrencyText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                likeViewHolder.originalCurrencyText.setVisibility(View.GONE);
                likeViewHolder.originalPriceText.setVisibility(View.GONE);
            }

            likeViewHolder.currencyText.setText(likes.get(position).getShow_currency());
            // Appending an empty string turns the price into a String, so setText takes the
            // CharSequence overload rather than one for a resource id.
            likeViewHolder.priceText.setText(likes.get(position).getAct_price() + "");

            // A listener set after an item is bound reaches only items bound after that.
            if (listener != null) {
                bindItemClick(likeViewHolder);
            }
        } else {
            // Filler cell that pads an odd list to a full row
            likeViewHolder.photoImage.setImageDrawable(null);
            // Filler cells get a fixed background color from resources in place of product
            // content.
            likeViewHolder.backgroundView.setBackgroundColor(context.getResources().getColor(R.color.c_mall_txt_product_detail_item_enable));
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list yields 0, so not even a filler card is shown.
        int itemCount = (likes != null && likes.size() > 0) ? likes.size() : 0;

        // Odd counts get one extra filler item
        return itemCount % 2 == 0 ? itemCount : itemCount + 1;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    class MallLikeViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private TextView priceText;
        private TextView currencyText;
        private TextView originalPriceText;
        private TextView originalCurrencyText;
        private ImageView photoImage;
        private View backgroundView;

        public MallLikeViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView)itemView.findViewById(R.id.tv_adapter_mall_like_name);
            photoImage = (ImageView)itemView.findViewById(R.id.iv_adapter_mall_like_photo);
            priceText = (TextView)itemView.findViewById(R.id.tv_adapter_mall_like_price);
            originalPriceText = (TextView)itemView.findViewById(R.id.tv_adapter_mall_like_org_price);
            originalCurrencyText = (TextView)itemView.findViewById(R.id.tv_adapter_mall_like_org_currency);
            backgroundView = itemView.findViewById(R.id.layout_adapter_mall_like_bg);
            currencyText = (TextView)itemView.findViewById(R.id.tv_adapter_mall_like_currency);
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    private void bindItemClick(final RecyclerView.ViewHolder holder) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, so it reflects the current layout
                // rather than the index at bind time.
                int pos = holder.getLayoutPosition();
                listener.onItemClick(holder.itemView, pos);
            }
        });
    }
}
