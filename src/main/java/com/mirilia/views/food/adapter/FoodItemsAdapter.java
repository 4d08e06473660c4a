/*
 * Renders each cart line of a food order as a card: a rounded image, the name with a count, option
 * rows and a total price. onBindViewHolder computes the label text and total from the item's
 * option list, and calls addAttributeView to stack option rows under the name inside the holder's
 * RelativeLayout. attachIdCounter is shared state between the two: onBindViewHolder resets it to
 * 1000, and each addAttributeView call uses it as the new row's id and then increments it, so each
 * row can anchor below the previous one.
 */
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mirilia.activity.R;
import com.mirilia.model.food.FoodShopShowBean;
import com.mirilia.utils.device.ScreenUtils;
import com.mirilia.utils.text.DecimalUtils;
import com.mirilia.views.common.util.RoundedCornersTransform;

import java.util.ArrayList;
import java.util.List;

public class FoodItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context context;
    private List<FoodShopShowBean> items;
    /**
     * Id for the next option row. It is reset to 1000 at the start of each bind that adds rows, so
     * ids 1000, 1001, … repeat across items but stay unique within one container.
     */
    private int attachIdCounter = 1000;

    public FoodItemsAdapter(Context context, List<FoodShopShowBean> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.food_confirm_item_layout, parent, false);
        return new OrderDetailHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        OrderDetailHolder olderHolder = (OrderDetailHolder) holder;
        FoodShopShowBean bean = items.get(position);
        // Recycled holders still carry rows from their previous item, so these rows are removed
        // before new ones are added; otherwise rows would pile up across binds.
        for (View attributeView : olderHolder.attributeViews) {
            olderHolder.container.removeView(attributeView);
        }
        olderHolder.attributeViews.clear();

        Glide.with(context).load(bean.getImage()).asBitmap()
                .placeholder(R.drawable.p_logo_product)
                .error(R.drawable.p_logo_product)
                .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(context),
                new RoundedCornersTransform(context, 7)})
                .into(olderHolder.imageView);
        // Name "Tea" with count 2 gives "Tea (×2)". From the last "(" on, text is 35 px; the part
        // before it is bold.
        String nameStr = bean.getName() + " (×" + bean.getCount() + ")";
        int countIndex = nameStr.lastIndexOf("(");
        SpannableString spannableString = new SpannableString(nameStr);
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(35);
        spannableString.setSpan(sizeSpan, countIndex, nameStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, countIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        olderHolder.nameTv.setText(spannableString);

        // The running total starts at basePrice × count. Option prices are added later, at the
        // same count.
        double price = DecimalUtils.add4(0, bean.getBasePrice() * bean.getCount());
        String labels = "";

        // The trailing comma only appears when options follow, so a take-away item with no options
        // shows just "Take Away".
        if (bean.isTakeAway() && bean.getFoodPriceBean().size() > 0) {
            labels = "Take Away,";
        } else if (bean.isTakeAway()) {
            labels = "Take Away";
        }

        if (bean.getFoodPriceBean().size() > 0) {
            attachIdCounter = 1000;
            // Type 1 options and free options of any type are joined into one comma-separated
            // label row. Paid type 2 options get their own rows below it.
            for (int index = 0; index < bean.getFoodPriceBean().size(); index++) {
                if (bean.getFoodPriceBean().get(index).getType() == 1) {
                    labels += (bean.getFoodPriceBean().get(index).getValue() + ",");
                } else if (bean.getFoodPriceBean().get(index).getPrice() == 0) {
                    labels += (bean.getFoodPriceBean().get(index).getValue() + ",");
                }
            }
            // Drops the comma left after the last value. For example, "Take Away,Large,Sauce,"
            // becomes "Take Away,Large,Sauce".
            if (labels.endsWith(",")) {
                labels = labels.substring(0, labels.length() - 1);
            }
            // The label row is added first, so it gets id 1000 and sits directly under the name.
            addAttributeView(true, labels, 0, olderHolder);

            // Each paid type 2 option becomes its own row that shows "+$price". Cheese at 1.5
            // gives "Cheese  +$1.5".
            for (int index = 0; index < bean.getFoodPriceBean().size(); index++) {
                if (bean.getFoodPriceBean().get(index).getType() == 2) {
                    if (bean.getFoodPriceBean().get(index).getPrice() != 0) {
                        addAttributeView(false, bean.getFoodPriceBean().get(index).getValue(),
                                bean.getFoodPriceBean().get(index).getPrice(), olderHolder);
                    }
                }
            }
        } else if (labels.length() > 0) {
            // With no options, only the "Take Away" label row is shown.
            attachIdCounter = 1000;
            addAttributeView(true, labels, 0, olderHolder);
        }

        // All options count toward the total, including those shown in the label row. For example,
        // base 10, count 2, options 2, 1.5 and 0 gives 20 + 4 + 3 + 0 = 27, shown as "$27.0".
        for (int index = 0; index < bean.getFoodPriceBean().size(); index++) {
            price = DecimalUtils.add4(price, bean.getFoodPriceBean().get(index).getPrice() * bean.getCount());
        }
        olderHolder.priceTv.setText("$" + price);
    }

    @Override
    public int getItemCount() {
        return (items != null && items.size() > 0) ? items.size() : 0;
    }

    /**
     * Builds one option row. When label is true it shows only text and hides the price, keeping
     * its space (INVISIBLE). Otherwise it shows "+$price".
     */
    private void addAttributeView(boolean label, String labes, double price, OrderDetailHolder olderHolder) {
        View view = LayoutInflater.from(context).inflate(R.layout.food_con_add_layout, null);
        TextView labesTv = (TextView) view.findViewById(R.id.value_tv);
        TextView priceTv = (TextView) view.findViewById(R.id.price_tv);
        view.setId(attachIdCounter);

        if (label) {
            labesTv.setText(labes);
            priceTv.setVisibility(View.INVISIBLE);
        } else {
            labesTv.setText(labes);
            priceTv.setVisibility(View.VISIBLE);
            priceTv.setText("+$" + price);
        }

        RelativeLayout.LayoutParams confirmAddParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The first row (id 1000) anchors below the name and right of the image, with a 5 dp gap.
        // Later rows anchor below the row whose id is one lower.
        if (attachIdCounter == 1000) {
            confirmAddParams.addRule(RelativeLayout.BELOW, R.id.confirm_food_name);
            confirmAddParams.addRule(RelativeLayout.RIGHT_OF, R.id.confirm_food_iv);
            confirmAddParams.topMargin = (int) ScreenUtils.dpToPx(context, 5);
        } else {
            confirmAddParams.addRule(RelativeLayout.BELOW, attachIdCounter - 1);
            confirmAddParams.addRule(RelativeLayout.RIGHT_OF, R.id.confirm_food_iv);
        }
        // The increment must come after the id and rules are set, because the next row refers to
        // this id minus one.
        attachIdCounter++;
        olderHolder.container.addView(view, confirmAddParams);
        olderHolder.attributeViews.add(view);
    }

    class OrderDetailHolder extends RecyclerView.ViewHolder {

        private TextView nameTv;
        private ImageView imageView;
        private TextView priceTv;
        private RelativeLayout container;
        /**
         * Rows added by addAttributeView for the current item. onBindViewHolder uses this list to
         * remove them on the next bind.
         */
        private List<View> attributeViews = new ArrayList<>();

        public OrderDetailHolder(View itemView) {
            super(itemView);
            nameTv = (TextView) itemView.findViewById(R.id.confirm_food_name);
            imageView = (ImageView) itemView.findViewById(R.id.confirm_food_iv);
            priceTv = (TextView) itemView.findViewById(R.id.confirm_food_total_price_tv);
            container = (RelativeLayout) itemView.findViewById(R.id.confirm_layout);
        }
    }
}
