/*
 * Lists the goods of one order. Each row shows a cleaned-up name, the total price, the quantity,
 * the product image and a return-service button. Before binding a row, loadGoodsDetail parses that
 * item's JSON detail into shared fields, mainly mainPicUrl. The bind step then reads that field
 * for the image and for the extra passed to ReturnServiceActivity. Because each bind overwrites
 * those fields, the picture URL is copied into a local before the click listener captures it.
 * onCreateViewHolder takes the context from the parent, and binding uses it for strings and for
 * starting the activity.
 */
package com.mirilia.views.adapters.mall;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.mall.ProductGoodsBean;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.DecimalUtils;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.mall.ProductOrderInfoActivity;
import com.mirilia.views.activity.mall.ReturnServiceActivity;
import com.mirilia.views.adapters.base.BaseRecyclerAdapter;

import java.util.List;

import org.json.JSONObject;

public class ProductOrderInfoAdapter extends BaseRecyclerAdapter {

    private ItemClickListener listener;
    private List<ProductGoodsBean> goods;
    /**
     * Scratch values that loadGoodsDetail fills on every bind. They describe only the row bound
     * most recently.
     */
    private String placeholderText, mainPicUrl, currency, showCurrency;
    private String source, orderId;

    public ProductOrderInfoAdapter(List<ProductGoodsBean> goods) {

        tag = "ProductOrderInfoAdapter";
        this.goods = goods;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        ProductOrderViewHolder holder = null;
        View view;
        context = parent.getContext();

        // Only view type 0 is handled here, with its own layout and holder.
        switch (viewType) {

            case 0:

                view =
                        LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.adapter_activity_mall_shop_order_item, parent, false);
                holder = new ProductOrderViewHolder(view);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Dispatches on the holder's own type, which matches the only case onCreateViewHolder
        // builds.
        switch (holder.getItemViewType()) {

            case 0:

                // This must run before mainPicUrl is read below, since it refills the shared
                // fields from this item's JSON.
                loadGoodsDetail(this.goods.get(position));
                ProductOrderViewHolder viewHolder = (ProductOrderViewHolder) holder;
                viewHolder.titleText.setText(
                        ""
                                + StringUtils.removeQuotes(
                                StringUtils.removeBrackets(
                                        StringUtils.removeBackslashes(goods.get(position).getGoods_name()))));

                // The total is read as minor units and divided by 100, so "1999" becomes 19.99.
                // That value goes through DecimalUtils.roundHalfUp with 2 and gets the activity's
                // currency symbol as a prefix. Text that is not numeric makes parseDouble throw.
                if (!TextUtils.isEmpty(goods.get(position).getTotal_price()))
                    viewHolder.priceText.setText(
                            String.format(
                                    context.getString(R.string.str_mall_ad_pay),
                                    ProductOrderInfoActivity.currencySymbol
                                            + DecimalUtils.roundHalfUp(Double.parseDouble(goods.get(position).getTotal_price()) / 100, 2)));

                // A flag of "0" enables the service button with dark text, and any other value
                // greys it out and disables it. The flag must be non-null because equals is called
                // on it.
                if (goods.get(position).getIs_submit_service().equals("0")) {

                    viewHolder.serviceButton.setTextColor(Color.parseColor("#000000"));
                    viewHolder.serviceButton.setEnabled(true);

                } else {

                    viewHolder.serviceButton.setTextColor(Color.parseColor("#999999"));
                    viewHolder.serviceButton.setEnabled(false);
                }

                // 设置购买的数量
                viewHolder.quantityText.setText(
                        String.format(
                                context.getString(R.string.str_mall_ad_quantity),
                                "" + goods.get(position).getGoods_num()));

                // 保存本条目的图片地址, mainPicUrl 会被后续绑定的条目覆盖
                final String mainPic = mainPicUrl;
                // At click time the listener reads goods.get(position), so the extras come from
                // the list as it is then. The image extra comes from the copied mainPic.
                viewHolder.serviceButton.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, ReturnServiceActivity.class);
                                intent.putExtra("img", mainPic);
                                intent.putExtra("quta", ""+goods.get(position).getGoods_num());
                                intent.putExtra("price", goods.get(position).getTotal_price());
                                intent.putExtra("productid", goods.get(position).getGoods_id());
                                intent.putExtra("orderid", goods.get(position).getOrder_id());
                                intent.putExtra("name", goods.get(position).getGoods_name());

                                context.startActivity(intent);


                            }
                        });

                // mainPicUrl still holds this row's value here, because loadGoodsDetail ran at the
                // start of this bind.
                ImageDisplayUtils.displayWithOptions(
                        mainPicUrl,
                        viewHolder.productImage,
                        ImageDisplayUtils.squareLoadingOptions,
                        Integer.valueOf(1));

                break;
        }
    }

    /**
     * Parses the goods detail JSON. optString gives an empty string for absent keys, and source
     * falls back to "mv" when it is empty. A parse failure is logged and leaves mainPicUrl empty.
     * When the text is not valid JSON, currency, showCurrency and source keep their earlier
     * values.
     */
    private void loadGoodsDetail(ProductGoodsBean data) {

        // Reset first so that a failed parse cannot leave the previous row's picture in place.
        placeholderText = "";
        mainPicUrl = "";
        String detail = data.getGoods_detail();

        try {

            JSONObject jsonObject = new JSONObject(detail);
            currency = jsonObject.optString("currency");
            showCurrency = jsonObject.optString("show_currency");
            source = jsonObject.optString("source");

            if (TextUtils.isEmpty(source)) {

                source = "mv";
            }

            if (TextUtils.isEmpty(mainPicUrl)) {

                mainPicUrl = jsonObject.optString("main_pic");
            }

        } catch (Exception e) {

            LogHelper.logFault(e.getMessage());
        }
    }

    @Override
    public int getItemCount() {

        // A null or empty list gives zero rows.
        return this.goods != null && this.goods.size() > 0 ? this.goods.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {

        // Every position reports the same type, taken from itemCount. Rows render only when that
        // type is 0, the one type the create and bind steps handle.
        return this.itemCount;
    }

    public void setItemClickListener(ItemClickListener listener) {

        this.listener = listener;
    }

    public interface ItemClickListener {

        void onItemClick(View view, int position);
    }

    /**
     * Holds the row's image, title, quantity, price and service views, found by id.
     */
    class ProductOrderViewHolder extends RecyclerView.ViewHolder {

        private ImageView productImage;
        private TextView titleText, quantityText, priceText, serviceButton;

        public ProductOrderViewHolder(View itemView) {

            super(itemView);

            productImage =
                    (ImageView) itemView.findViewById(R.id.iv_adapter_activity_mall_shop_order_item);
            titleText =
                    (TextView)
                            itemView.findViewById(R.id.tv_adapter_activity_mall_shop_order_item_title);
            quantityText =
                    (TextView) itemView.findViewById(R.id.tv_adapter_activity_mall_shop_order_item_num);
            priceText =
                    (TextView) itemView.findViewById(R.id.tv_adapter_activity_mall_shop_order_item_price);

            serviceButton = (TextView) itemView.findViewById(R.id.tv_adapter_ay_mall_shop_order_item_service);

        }
    }
}
