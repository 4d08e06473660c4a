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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.food.OrderDetailAttributeBean;
import com.mirilia.utils.device.ScreenUtils;
import com.mirilia.utils.text.DecimalUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Adapter for displaying a detailed list of items within an order.</p>
 * <p>Each order item shows its name, quantity, optional attributes/variations
 * (with extra-cost attributes displayed inline), and the calculated line total.</p>
 *
 * @see OrderDetailAttributeBean
 */
public class OrderDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** The list of order items to display. */
    private List<OrderDetailAttributeBean> items;

    /** Context used for inflating views and accessing resources. */
    private Context context;

    /**
     * Temporary counter used to assign unique view IDs for attribute rows.
     */
    private int attachIdCounter = 1000;

    /**
     * Constructs an OrderDetailAdapter.
     *
     * @param context the context for inflating views
     * @param items   the list of order detail items to display
     */
    public OrderDetailAdapter(Context context, List<OrderDetailAttributeBean> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Returns the current list of order detail items.
     */
    public List<OrderDetailAttributeBean> getItems() {
        return items;
    }

    /**
     * Updates the list of items and notifies the adapter.
     */
    public void setItems(List<OrderDetailAttributeBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.food_order_detail_item_layout, parent, false);
        return new OrderDetailViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        OrderDetailViewHolder viewHolder = (OrderDetailViewHolder) holder;
        OrderDetailAttributeBean bean = items.get(position);

        // Name with quantity, styled: bold name + larger quantity text
        String nameWithQty = bean.getName() + " (×" + bean.getNum() + ")";
        // The last "(" marks where the bold name ends and the quantity begins.
        int parenIdx = nameWithQty.lastIndexOf("(");
        SpannableString spannable = new SpannableString(nameWithQty);
        // AbsoluteSizeSpan(35) is 35 pixels, not dp. For "Rice (×2)", "Rice " is bold and "(×2)"
        // is drawn at 35 px.
        spannable.setSpan(new AbsoluteSizeSpan(35), parenIdx, nameWithQty.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, parenIdx,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        viewHolder.nameText.setText(spannable);

        // Base price multiplied by quantity
        double totalPrice = DecimalUtils.add4(0.0, bean.getPrice() * bean.getNum());

        // Attribute rows and the summary line are built only when the item has attributes.
        // getAttribute() must not be null, because it is also read by the total loop below.
        for (View oldView : viewHolder.attributeViews) {
            viewHolder.attributeContainer.removeView(oldView);
        }
        viewHolder.attributeViews.clear();
        if (bean.getAttribute().size() > 0) {
            // This resets the id chain, so the first row added for this item gets 1000 and is
            // anchored under the name rather than under an earlier row.
            attachIdCounter = 1000;
            String summary = "";

            // Collect zero-cost attributes into a summary line
            for (int j = 0; j < bean.getAttribute().size(); j++) {
                // Type 1 values always go into the summary. Other types go into it only at price
                // 0. A paid value whose type is neither 1 nor 2 gets no row, but its price still
                // counts in the total.
                if (bean.getAttribute().get(j).getType() == 1) {
                    // Type 1: always listed in the summary
                    summary = summary + bean.getAttribute().get(j).getValue() + ",";
                } else {
                    // Other types: listed only when free
                    if (bean.getAttribute().get(j).getPrice() == 0.0) {
                        summary = summary + bean.getAttribute().get(j).getValue() + ",";
                    }
                }
            }

            // Display the summary line (strip trailing comma)
            String displaySummary = summary.endsWith(",")
                    ? summary.substring(0, summary.length() - 1) : summary;
            // The summary row is always added first, even when the summary is empty, so it takes
            // id 1000 and the paid rows chain below it.
            addAttributeView(true, displaySummary, 0.0, viewHolder);

            // Display paid attributes with individual prices
            for (int k = 0; k < bean.getAttribute().size(); k++) {
                // Only type 2 values with a non-zero price get their own row, showing "+$" and the
                // unit price (not multiplied by quantity).
                if (bean.getAttribute().get(k).getType() == 2 && bean.getAttribute().get(k).getPrice() != 0.0) {
                    addAttributeView(false,
                            bean.getAttribute().get(k).getValue(),
                            bean.getAttribute().get(k).getPrice(),
                            viewHolder);
                }
            }
        }

        // Add all attribute prices * quantity to the total
        for (int j = 0; j < bean.getAttribute().size(); j++) {
            // Every attribute price is multiplied by quantity and added, including type 1 values
            // shown only in the summary. Example: base 3.5, quantity 2, one 0.5 attribute gives
            // 7.0 + 1.0 = 8.0.
            totalPrice = DecimalUtils.add4(totalPrice,
                    bean.getAttribute().get(j).getPrice() * bean.getNum());
        }
        // Double concatenation prints no fixed decimals, so 8.0 shows as "$8.0".
        viewHolder.totalPriceText.setText("$" + totalPrice);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        return (items != null && items.size() > 0) ? items.size() : 0;
    }

    /**
     * <p>Adds a dynamic attribute row inside the items container.</p>
     * <p>Zero-cost attributes show only the value; paid attributes show value + price.</p>
     *
     * @param isZeroCost whether this attribute has zero additional cost
     * @param value      the display value of the attribute
     * @param price      the price of the attribute (for paid attributes)
     * @param holder     the view holder containing the attribute container
     */
    private void addAttributeView(boolean isZeroCost, String value, double price,
                                  OrderDetailViewHolder holder) {
        // The view is inflated without a parent, so it has no layout params until addView below
        // supplies them.
        View attributeView = LayoutInflater.from(context).inflate(R.layout.food_con_add_layout1, null);
        TextView valueText = (TextView) attributeView.findViewById(R.id.value_tv);
        TextView priceText = (TextView) attributeView.findViewById(R.id.price_tv);
        // The row's id is what the next row's BELOW rule points at.
        attributeView.setId(attachIdCounter);

        if (isZeroCost) {
            // Zero-cost attribute: show only value, hide price
            valueText.setText(value);
            // INVISIBLE rather than GONE keeps the price column's space, so free rows line up with
            // paid rows.
            priceText.setVisibility(View.INVISIBLE);
        } else {
            // Paid attribute: show value with price
            valueText.setText(value);
            priceText.setVisibility(View.VISIBLE);
            priceText.setText("+$" + price);
        }

        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Counter value 1000 means this is the first row since the reset in onBindViewHolder.
        // Later rows are placed below id counter-1; ids 1000, 1001 and 1002 stack in that order.
        if (attachIdCounter == 1000) {
            // First row: attach under the name TextView
            layoutParams.addRule(RelativeLayout.BELOW, R.id.confirm_food_name);
            layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.confirm_food_iv);
            layoutParams.topMargin = (int) ScreenUtils.dpToPx(context, 5.0F);
        } else {
            // Subsequent rows: chain below the previous attribute row
            layoutParams.addRule(RelativeLayout.BELOW, attachIdCounter - 1);
            layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.confirm_food_iv);
        }
        // The increment comes after the rules, because the next row finds this one by subtracting
        // 1.
        attachIdCounter++;
        holder.attributeContainer.addView(attributeView, layoutParams);
        holder.attributeViews.add(attributeView);
    }

    /**
     * <p>ViewHolder for order detail items.</p>
     * <p>Holds references to the food name, total price, and the container
     * that holds dynamically added attribute rows.</p>
     */
    class OrderDetailViewHolder extends RecyclerView.ViewHolder {
        /** Food item name with quantity. */
        private TextView nameText;
        /** Calculated total price for this line item. */
        private TextView totalPriceText;
        /** Container for dynamically added attribute rows. */
        private RelativeLayout attributeContainer;
        /** Attribute rows added to the container for the current binding. */
        private final List<View> attributeViews = new ArrayList<View>();

        /**
         * Constructs an OrderDetailViewHolder.
         *
         * @param view the root item view
         */
        public OrderDetailViewHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.confirm_food_name);
            totalPriceText = (TextView) view.findViewById(R.id.confirm_food_total_price_tv);
            attributeContainer = (RelativeLayout) view.findViewById(R.id.confirm_layout);
        }
    }
}
