package com.mirilia.views.food.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.mirilia.activity.R;
import com.mirilia.model.food.FoodShopShowBean;
import com.mirilia.utils.device.ScreenUtils;
import com.mirilia.utils.text.DecimalUtils;
import com.mirilia.views.common.util.RoundedCornersTransform;

import java.util.List;

/**
 * <p>Adapter for displaying a shopping cart of food shop items.</p>
 * <p>Each item shows the food image, name, selected attributes, computed price,
 * and quantity controls (add / reduce). Quantity changes trigger a
 * {@link OnCartChangedListener} callback so the parent can update totals.</p>
 *
 * @see FoodShopShowBean
 */
public class FoodShopAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** The list of cart items displayed in this adapter. */
    private List<FoodShopShowBean> foods;

    /** Context used for inflating views and loading images. */
    private Context context;

    /** Image loading display options. */
    private DisplayImageOptions displayOptions;

    /** Listener notified when cart contents change (add or remove). */
    private OnCartChangedListener listener;

    /**
     * <p>Callback interface for cart content changes.</p>
     * <p>Implementations should recalculate and refresh cart totals.</p>
     */
    public interface OnCartChangedListener {
        /**
         * Called when the cart contents have been modified.
         * Parents typically re-calculate the total price and update the UI.
         */
        void onCartChanged();
    }

    /**
     * Returns the registered cart-change listener.
     */
    public OnCartChangedListener getListener() {
        return listener;
    }

    /**
     * Sets the listener to be notified when cart contents change.
     *
     * @param listener the cart-change callback
     */
    public void setListener(OnCartChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Constructs a FoodShopAdapter with the given context and food items.
     *
     * @param context the context for inflating views and loading images
     * @param foods   the list of shop items to display
     */
    public FoodShopAdapter(Context context, List<FoodShopShowBean> foods) {
        this.context = context;
        this.foods = foods;
        // Build display options for food images
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer((int) ScreenUtils.dpToPx(context, 6.0F)))
                .build();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.food_shop_item_layout, parent, false);
        return new FoodShopViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FoodShopViewHolder viewHolder = (FoodShopViewHolder) holder;
        FoodShopShowBean data = foods.get(position);

        // Food image with rounded corners
        Glide.with(context)
                .load(data.getImage())
                .asBitmap()
                .placeholder(R.drawable.p_logo_product)
                .error(R.drawable.p_logo_product)
                .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{
                        new com.bumptech.glide.load.resource.bitmap.CenterCrop(context),
                        new RoundedCornersTransform(context, 7)
                })
                .into(viewHolder.imageView);

        viewHolder.nameText.setText(data.getName());

        // Build the summary of selected attributes for display
        String summary = "";
        // The comma is added only when attribute values will follow. Take Away with "Large" and
        // "Spicy" gives "Take Away,Large,Spicy", and Take Away alone gives "Take Away".
        if (data.isTakeAway() && data.getFoodPriceBean().size() > 0) {
            summary = "Take Away,";
        } else if (data.isTakeAway()) {
            summary = "Take Away";
        }

        // Start with the base price multiplied by quantity
        double price = DecimalUtils.add4(data.getBasePrice() * data.getCount(), 0.0);
        // Price is base × count plus each attribute price × count. Example: base 1.2, one 0.6
        // attribute and count 1 give 1.8, shown as "$1.8". The last value gets no trailing comma.
        for (int j = 0; j < data.getFoodPriceBean().size(); j++) {
            // Add each attribute price multiplied by quantity
            price = DecimalUtils.add4(price,
                    data.getFoodPriceBean().get(j).getPrice() * data.getCount());
            if (j == data.getFoodPriceBean().size() - 1) {
                summary = summary + data.getFoodPriceBean().get(j).getValue();
            } else {
                summary = summary + data.getFoodPriceBean().get(j).getValue() + ",";
            }
        }
        viewHolder.soldText.setText(summary);
        viewHolder.priceText.setText("$" + price);
        // Counts above 99 display as "99". The add button also stops at 99.
        viewHolder.countText.setText(data.getCount() > 99 ? "99" : data.getCount() + "");

        // Set click listener for the reduce button
        viewHolder.reduceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // data and position are the values from this bind. Both listeners are replaced on
                // every rebind, so they stay current only because each change rebinds all rows.
                final int count = data.getCount();
                // A count of 1 removes the item instead of dropping to 0, so no row ever shows a
                // zero count.
                if (count > 1) {
                    // Decrease quantity
                    foods.get(position).setCount(count - 1);
                } else {
                    // Remove item entirely when quantity reaches zero
                    foods.remove(position);
                }
                // A full refresh instead of an item-level notify makes every row rebind, so rows
                // after a removed one pick up their shifted positions in new listeners.
                notifyDataSetChanged();
                // Notify parent that cart contents changed
                if (listener != null) listener.onCartChanged();
            }
        });

        // Set click listener for the add button
        viewHolder.addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int count = data.getCount();
                // At 99 the tap does nothing: the count, the UI and the listener are all left
                // alone.
                if (count < 99) {
                    // Increase quantity up to maximum of 99
                    foods.get(position).setCount(count + 1);
                    notifyDataSetChanged();
                    if (listener != null) listener.onCartChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        return (foods != null && foods.size() > 0) ? foods.size() : 0;
    }

    /**
     * <p>ViewHolder for shop cart items.</p>
     * <p>Holds references to the food image, name, attribute summary,
     * price, quantity text, and add/reduce control buttons.</p>
     */
    class FoodShopViewHolder extends RecyclerView.ViewHolder {
        /** Food image view. */
        private ImageView imageView;
        /** Food name text. */
        private TextView nameText;
        /** Attribute summary text (e.g. "Take Away,Large,Spicy"). */
        private TextView soldText;
        /** Calculated price text (e.g. "$1.80"). */
        private TextView priceText;
        /** Quantity display text. */
        private TextView countText;
        /** Reduce (−) button. */
        private ImageView reduceView;
        /** Add (+) button. */
        private ImageView addView;

        /**
         * Constructs a FoodShopViewHolder and binds references to the item view.
         *
         * @param view the root item view
         */
        public FoodShopViewHolder(View view) {
            super(view);
            soldText = (TextView) view.findViewById(R.id.food_sold_tv);
            nameText = (TextView) view.findViewById(R.id.food_name_tv);
            imageView = (ImageView) view.findViewById(R.id.food_iv);
            countText = (TextView) view.findViewById(R.id.goods_count_tv);
            priceText = (TextView) view.findViewById(R.id.food_shop_price_tv);
            reduceView = (ImageView) view.findViewById(R.id.reduce_iv);
            addView = (ImageView) view.findViewById(R.id.add_iv);
        }
    }
}
