/*
 * Shows one rating row per purchased item, with its image, name, quantity, unit price and store.
 * The star value the user picks is recorded in a map keyed by the item's order goods id. The map
 * outlives row recycling: each bind restores the bar from it, and getRatings exposes it so callers
 * can read the ratings collected. Ratings are stored as the float's string form, and items rated 0
 * are absent from the map.
 */
package com.mirilia.views.adapters.mall;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.mall.HomeQuestionBean;
import com.mirilia.views.common.util.RoundedCornersTransform;

import java.util.HashMap;
import java.util.List;

/**
 * 评价列表适配器
 */
public class ProductRatingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context context;
    private List<HomeQuestionBean> questions;

    /**
     * Maps an order goods id to rating text, such as "4.0" for four stars. Only non-zero ratings
     * are kept.
     */
    private HashMap<String, String> ratings = new HashMap<>();

    public ProductRatingAdapter(Context context, List<HomeQuestionBean> questions) {

        this.context = context;
        this.questions = questions;
    }

    public HashMap<String, String> getRatings() {
        return ratings;
    }

    /**
     * Replaces the map. Rows already on screen keep their bars until they are rebound.
     */
    public void setRatings(HashMap<String, String> ratings) {
        this.ratings = ratings;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rating_item_layout, parent, false);
        return new RatingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        RatingViewHolder viewHolder = (RatingViewHolder) holder;
        final HomeQuestionBean question = questions.get(position);

        viewHolder.productNameText.setText(question.getName());
        viewHolder.quantityText.setText("Quantity: " + question.getQuantity());
        viewHolder.priceText.setText("Unit Price: $" + question.getPrice());

        // Glide loads the image as a bitmap, center-crops it, then applies RoundedCornersTransform
        // with 7. The product logo shows while loading and on error.
        com.bumptech.glide.Glide.with(this.context)
                .load(question.getImage())
                .asBitmap()
                .placeholder(R.drawable.p_logo_product)
                .error(R.drawable.p_logo_product)
                .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{
                        new com.bumptech.glide.load.resource.bitmap.CenterCrop(context),
                        new RoundedCornersTransform(context, 7)})
                .into(viewHolder.productImage);

        // The old listener is removed before setRating. Otherwise, restoring a recycled bar would
        // fire the previous row's listener and write this value under the previous item's id.
        viewHolder.ratingBar.setOnRatingBarChangeListener(null);
        String storedRating = ratings.get(question.getOrder_good_id());
        // An item with no stored rating shows 0 stars. A stored value must parse as a float.
        viewHolder.ratingBar.setRating(storedRating == null ? 0 : Float.parseFloat(storedRating));

        viewHolder.ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

                // A rating of 0 removes the entry rather than storing "0.0", so the map holds only
                // rated items.
                if (rating == 0) {
                    if (ratings.containsKey(question.getOrder_good_id())) {
                        ratings.remove(question.getOrder_good_id());
                    }
                } else {
                    ratings.put(question.getOrder_good_id(), "" + rating);
                }

            }
        });

        viewHolder.storeNameText.setText(question.getStore_name());

        // The last row hides its divider. Both branches set visibility because holders are reused.
        if (position == questions.size() - 1) {
            viewHolder.divider.setVisibility(View.GONE);
        } else {
            viewHolder.divider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {

        // The list must be non-null.
        return this.questions.size();
    }

    class RatingViewHolder extends RecyclerView.ViewHolder{

        private ImageView productImage;
        private TextView productNameText, priceText, quantityText, storeNameText;
        private View divider;
        private RatingBar ratingBar;

        public RatingViewHolder(View itemView) {

            super(itemView);

            productImage = (ImageView) itemView.findViewById(R.id.product_iv);
            productNameText = (TextView) itemView.findViewById(R.id.product_na_tv);
            priceText = (TextView) itemView.findViewById(R.id.product_price_tv);
            quantityText = (TextView) itemView.findViewById(R.id.product_quantity_tv);
            ratingBar = (RatingBar) itemView.findViewById(R.id.rating_bar);
            storeNameText = (TextView) itemView.findViewById(R.id.product_name_tv);
            divider = itemView.findViewById(R.id.rating_line);
        }
    }
}
