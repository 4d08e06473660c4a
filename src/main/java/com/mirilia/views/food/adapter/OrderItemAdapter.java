package com.mirilia.views.food.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.food.FoodItemsBean;

import java.util.List;

/**
 * <p>Adapter for displaying individual order line items with names and prices.</p>
 * <p>Used within order detail views to show a compact list of items purchased.</p>
 *
 * @see FoodItemsBean
 */
public class OrderItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** The list of order line items to display. */
    private List<FoodItemsBean> items;

    /** Context used for inflating views. */
    private Context context;

    /**
     * Constructs an OrderItemAdapter.
     *
     * @param context the context for inflating views
     * @param items   the list of food items in the order
     */
    public OrderItemAdapter(Context context, List<FoodItemsBean> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.order_item_layout, parent, false);
        return new OrderItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        OrderItemViewHolder viewHolder = (OrderItemViewHolder) holder;
        FoodItemsBean item = items.get(position);

        // The price is shown as returned, not multiplied by the quantity.
        viewHolder.priceText.setText("$" + item.getPrice());

        // Append quantity with styled text (bold name + larger quantity)
        String nameWithQty = item.getGood_Name() + " (×" + item.getQty() + ")";
        // The last "(" splits the name from the quantity. For "Burger (×2)", "Burger " is bold
        // and "(×2)" gets the size span.
        int parenIdx = nameWithQty.lastIndexOf("(");
        SpannableString spannable = new SpannableString(nameWithQty);
        // The size is 35 pixels, not dp, so it renders larger or smaller depending on screen
        // density.
        spannable.setSpan(new AbsoluteSizeSpan(35), parenIdx, nameWithQty.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, parenIdx,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        viewHolder.nameText.setText(spannable);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        return (items != null && items.size() > 0) ? items.size() : 0;
    }

    /**
     * <p>ViewHolder for order line items.</p>
     * <p>Displays the item name with quantity and its price.</p>
     */
    class OrderItemViewHolder extends RecyclerView.ViewHolder {
        /** Item name with quantity (e.g. "Burger (×2)"). */
        private TextView nameText;
        /** Item price text (e.g. "$8.00"). */
        private TextView priceText;

        /**
         * Constructs an OrderItemViewHolder.
         *
         * @param view the root item view
         */
        public OrderItemViewHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.order_name_tv);
            priceText = (TextView) view.findViewById(R.id.order_price_tv);
        }
    }
}
