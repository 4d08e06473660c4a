/*
 * Shows LikeBean products as cards in a RecyclerView and adds one blank filler card when the list
 * length is odd. getItemCount adds the filler and onBindViewHolder recognises it at the index
 * equal to likes.size(). The context used while binding is captured from the parent in
 * onCreateViewHolder. Pictures load through Glide from URLs built by ImageDisplayUtils, and taps
 * reach OnItemClickListener only for cards bound while a listener is set.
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
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.mall.LikeBean;
import com.mirilia.utils.ImageDisplayUtils;

import java.util.List;

public class MallHomeLikeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = MallHomeLikeAdapter.class.getSimpleName();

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

    public MallHomeLikeAdapter(List<LikeBean> likes) {
        this.likes = likes;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Binding reads this context for Glide and for resources; RecyclerView creates a holder
        // before binding it, so it is set by then.
        this.context = parent.getContext();
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_mall_home_like_product, parent, false);
        MallHomeLikeViewHolder holder = new MallHomeLikeViewHolder(v);

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        MallHomeLikeViewHolder likeViewHolder = (MallHomeLikeViewHolder)holder;

        // True for every real item: an even size has no filler, and with an odd size only position
        // == likes.size() is the filler. Example: 5 likes give 6 items, and position 5 takes the
        // else branch.
        if (likes.size() % 2 == 0 || position != likes.size()) {
            // An empty title or picture clears the recycled view's previous content.
            if (!TextUtils.isEmpty(likes.get(position).getTitle())) {
                likeViewHolder.nameText.setText(likes.get(position).getTitle());
            } else {
                likeViewHolder.nameText.setText("");
            }

            // Stores the goods id as the root view's tag, so code that holds only the view can
            // read which product it shows.
            likeViewHolder.rootView.setTag(likes.get(position).getGoods_id());

            if (!TextUtils.isEmpty(likes.get(position).getMain_pic())) {
                com.bumptech.glide.Glide.with(context)
                        .load(ImageDisplayUtils.buildImageUrl(likes.get(position).getMain_pic(), 2)).asBitmap()
                        .placeholder(R.drawable.img_public_def_load_square)
                        .error(R.drawable.img_public_def_load_square)
                        .into(likeViewHolder.photoImage);
            } else {
                // Clearing the Glide request stops an earlier load for this recycled view from
                // arriving after the image is set to null.
                com.bumptech.glide.Glide.clear(likeViewHolder.photoImage);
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
                // The strike-through flag is added to the paint's existing flags.
                likeViewHolder.originalPriceText.setPaintFlags(likeViewHolder.originalPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                likeViewHolder.originalCurrencyText.setPaintFlags(likeViewHolder.originalCurrencyText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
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

    class MallHomeLikeViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private TextView priceText;
        private TextView currencyText;
        private TextView originalPriceText;
        private TextView originalCurrencyText;
        private ImageView photoImage;
        private View backgroundView;
        private View rootView;

        public MallHomeLikeViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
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
        public void onItemClick4(View view, int position);
    }

    private void bindItemClick(final RecyclerView.ViewHolder holder) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, so it reflects the current layout
                // rather than the index at bind time; for a real item it indexes likes directly.
                int pos = holder.getLayoutPosition();
                listener.onItemClick4(holder.itemView, pos);
            }
        });
    }
}
