/*
 * Renders a shopping cart as one flat list in which each ShopCartBean says whether it is a store
 * header, a product row or a store footer, and getItemViewType reads that flag to pick the layout.
 * Product rows have plus and minus buttons kept within 1..99; each press writes to MallDbUtil
 * first and changes the bean only on success. A long press offers deletion, which also drops the
 * store's header and footer once the store has no products left. Footers read groupedItems, the
 * store's beans keyed by business id, to show postage, a postage tip and a tax total based on the
 * static rate in CashierActivity.
 */
package com.mirilia.views.adapters.mall;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.constant.SharedConstant;
import com.mirilia.database.MallDbUtil;
import com.mirilia.model.mall.PostageIntervalBean;
import com.mirilia.model.mall.ShopCartBean;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.utils.model.CartUtils;
import com.mirilia.utils.text.DecimalUtils;
import com.mirilia.utils.text.SharedPrefs;
import com.mirilia.views.activity.mall.CashierActivity;
import com.mirilia.views.common.util.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopCartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = ShopCartAdapter.class.getSimpleName();

    private List<ShopCartBean> cartItems;

    private OnCartChangedListener listener;

    /**
     * TYPE_LEGACY_BUSINESS and TYPE_BUSINESS share the value 1, so a bean with view type 1 is
     * drawn as a store header whichever name set it; TYPE_UNSET (0) matches no case in
     * onCreateViewHolder.
     */
    public static final int TYPE_UNSET = 0;
    public static final int TYPE_LEGACY_BUSINESS = 1;
    public static final int TYPE_BUSINESS = 1;
    public static final int TYPE_PRODUCT = 2;
    public static final int TYPE_FOOTER = 3;

    /**
     * Maps a business id to that store's product beans; the footer reads these lists and
     * removeItem removes from them with List.remove(Object), so they must hold beans that equal
     * the ones in cartItems.
     */
    private Map<Integer, List<ShopCartBean>> groupedItems;

    /**
     * Captured in onCreateViewHolder; binding, dialogs, resources and database calls all use it,
     * so it is null until the first holder has been created.
     */
    private Context context;

    private Map<Integer, Integer> businessItemCounts; // product counts per business

    public ShopCartAdapter(List<ShopCartBean> cartItems, Map<Integer, List<ShopCartBean>> groupedItems) {
        this.cartItems = cartItems;
        this.groupedItems = groupedItems;
        businessItemCounts = new HashMap<>();
        countProductsPerBusiness();
    }

    // method to count the number of products per business
    private void countProductsPerBusiness() {
        // Clearing first turns each call into a full rebuild, so repeated calls never double
        // counts; products of businesses 7, 7 and 9 give {7=2, 9=1}, and header and footer beans
        // are skipped.
        businessItemCounts.clear();
        for (ShopCartBean item : this.cartItems) {
            if (item.getViewType() == TYPE_PRODUCT) {
                if (businessItemCounts.containsKey(item.getBusiness_id())) {
                    int count = businessItemCounts.get(item.getBusiness_id());
                    businessItemCounts.put(item.getBusiness_id(), count + 1);
                } else {
                    businessItemCounts.put(item.getBusiness_id(), 1);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        countProductsPerBusiness();
        RecyclerView.ViewHolder holder = null;
        context = parent.getContext();
        switch (viewType) {
            case TYPE_BUSINESS:
                View businessView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_mall_pay_business, parent, false);
                holder = new BusinessHolder(businessView);
                break;
            case TYPE_PRODUCT:
                View productView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_mall_pay_product, parent, false);
                holder = new ProductHolder(productView);
                break;
            case TYPE_FOOTER:
                View footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_mall_shop_cart_cashier, parent, false);
                holder = new CashierFooterHolder(footerView);
                break;
        }
        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Switches on the view type RecyclerView stored from getItemViewType for this holder, so
        // the cast in each branch matches the holder class onCreateViewHolder built.
        switch (holder.getItemViewType()) {
            case TYPE_BUSINESS:
                ((BusinessHolder) holder).productName.setText(cartItems.get(position).getBusiness_name() + "");
                break;
            case TYPE_PRODUCT:
                final ProductHolder productHolder = (ProductHolder) holder;
                // An empty name leaves the view untouched, so a recycled holder keeps what it
                // showed before. An empty selection or picture clears the view.
                if (!TextUtils.isEmpty(cartItems.get(position).getGoods_name())) {
                    productHolder.productName.setText(cartItems.get(position).getGoods_name());
                }
                final int quantity = cartItems.get(position).getGoods_num();
                // Both buttons are enabled and coloured from the bound quantity: minus only above
                // 1, plus only below 99. A quantity of 1 greys minus, 99 greys plus, and 5 enables
                // both.
                if (quantity > 1) {
                    productHolder.cutButton.setEnabled(true);
                    productHolder.cutButton.setTextColor(context.getResources().getColor(R.color.c_txt_5c5c5c));
                } else {
                    productHolder.cutButton.setEnabled(false);
                    productHolder.cutButton.setTextColor(context.getResources().getColor(R.color.c_txt_dcdcdc));
                }

                if (quantity < 99) {
                    productHolder.addButton.setEnabled(true);
                    productHolder.addButton.setTextColor(context.getResources().getColor(R.color.c_txt_fc704c));
                } else {
                    productHolder.addButton.setEnabled(false);
                    productHolder.addButton.setTextColor(context.getResources().getColor(R.color.c_txt_dcdcdc));
                }
                productHolder.numText.setText("x" + quantity);
                if (!TextUtils.isEmpty(cartItems.get(position).getSelection())) {
                    (productHolder).productDetail.setText(cartItems.get(position).getSelection());
                } else {
                    (productHolder).productDetail.setText("");
                }
                (productHolder).sellingPrice.setText(String.format(context.getString(R.string.str_mall_format_double), cartItems.get(position).getShow_currency(), DecimalUtils.formatWithDotSeparator(cartItems.get(position).getAct_price())));
                if (!TextUtils.isEmpty(cartItems.get(position).getGoods_pic())) {
                    ImageDisplayUtils.display(cartItems.get(position).getGoods_pic(), (productHolder).photo);
                } else {
                    (productHolder).photo.setImageDrawable(null);
                }

                // Listeners are attached again on every bind because they capture this position;
                // the notifyDataSetChanged after each change rebinds all rows, so the captured
                // positions match the list again.
                setupItemListeners(productHolder, position);
                break;
            case TYPE_FOOTER:
                final CashierFooterHolder footerHolder = (CashierFooterHolder) holder;

                // The footer reads the bean just above it for its business id, currency and
                // postage rules, so a footer is never the first item and always follows one of its
                // own store's rows.
                ShopCartBean item = cartItems.get(position - 1); // To get the corresponding product information
                // With no grouped items for this store, the tax, delivery-fee and tip sections are
                // all hidden.
                if (groupedItems == null || groupedItems.get(item.getBusiness_id()) == null || groupedItems.get(item.getBusiness_id()).size() <= 0) {

                    footerHolder.taxesLayout.setVisibility(View.GONE);
                    footerHolder.deliveryFeeLayout.setVisibility(View.GONE);
                    footerHolder.tipsLayout.setVisibility(View.GONE);

                } else {
                    footerHolder.deliveryFeeLayout.setVisibility(View.VISIBLE);
                    // Postage comes from the first grouped bean of the store. A value of -1 blanks
                    // the currency and shows "--" when CashierActivity reports a shipping address,
                    // or a prompt to add one when it does not. Any other value is shown with the
                    // store currency after being appended to "", so 5.0 becomes "5.0" before it is
                    // formatted.
                    footerHolder.expressFeeText.setText(String.format(context.getString(R.string.str_mall_format_double),
                                    groupedItems.get(item.getBusiness_id()).get(0).getTotalPostage() == -1 ? "" : item.getShow_currency(),
                            groupedItems.get(item.getBusiness_id()).get(0).getTotalPostage() == -1 ? (CashierActivity.hasShippingAddress() ? "--" : "Add Shipping address to view") : groupedItems.get(item.getBusiness_id()).get(0).getTotalPostage() + ""));

                    // The tip section is only considered when the bean above has postage rules.
                    // CartUtils.findMatchingRule picks a rule from the store's items; a rule with
                    // a positive fee shows its tips and its fee prefixed by the currency, and
                    // otherwise every tip field is blanked and hidden.
                    if (item.getMail_rule() != null && item.getMail_rule().size() > 0) {
                        PostageIntervalBean postageIntervalBean = CartUtils.findMatchingRule(groupedItems.get(item.getBusiness_id()));
                        if (postageIntervalBean != null && postageIntervalBean.getFee() > 0) {
                            footerHolder.tipsLayout.setVisibility(View.VISIBLE);
                            footerHolder.tipsTitle.setText(postageIntervalBean.getTips() + "");
                            footerHolder.tipsMessage.setText(postageIntervalBean.getSub_tips() + "");
                            // The sub-tip text is filled in but always kept hidden.
                            footerHolder.tipsMessage.setVisibility(View.GONE);
                            footerHolder.tipsValue.setText(item.getShow_currency() + postageIntervalBean.getFee());
                        } else {
                            footerHolder.tipsTitle.setText("");
                            footerHolder.tipsMessage.setText("");
                            footerHolder.tipsMessage.setVisibility(View.GONE);
                            footerHolder.tipsValue.setText("");
                            footerHolder.tipsLayout.setVisibility(View.GONE);
                        }
                        List<ShopCartBean> currentList = groupedItems.get(item.getBusiness_id());
                        // Counts store items with a nonzero goods_postage and a zero sum_postage;
                        // if there are none, the tip is hidden even after a matching rule showed
                        // it. For example, items (sum 0, goods 3) and (sum 2, goods 3) give
                        // countMail 1, so the tip stays.
                        int countMail = 0;
                        for (int i = 0; i < currentList.size(); i++) {
                            if (currentList.get(i).getSum_postage() == 0 && currentList.get(i).getGoods_postage() != 0) {
                                countMail++;
                            }
                        }
                        if (countMail == 0) {
                            footerHolder.tipsLayout.setVisibility(View.GONE);
                        }
                    } else {
                        footerHolder.tipsLayout.setVisibility(View.GONE);
                    }

                    // Set tax
                    if (CashierActivity.tax == 0.0) {
                        footerHolder.taxesLayout.setVisibility(View.GONE);
                    } else {
                        // Calculate the tax fee
                        double total = calculateBusinessTax(item.getBusiness_id());
                        // Also hidden when the rounded store total is 0, for example when every
                        // price is 0 or the sum is below half a cent.
                        if (total == 0.0) {
                            footerHolder.taxesLayout.setVisibility(View.GONE);
                        } else {
                            // The VAT label is used only when the stored last country is exactly
                            // "United Kingdom"; a missing value defaults to "" and gets the
                            // generic tax label.
                            if ("United Kingdom".equals(SharedPrefs.getStringOrDefault(context, SharedConstant.KEY_LAST_TIME_USER_LOCATION_COUNTRY,""))) {
                                footerHolder.taxesLabel.setText(context.getString(R.string.str_mall_ad_shop_cart_fee_vat));
                            } else {
                                footerHolder.taxesLabel.setText(context.getString(R.string.str_mall_ad_shop_cart_fee_tax));
                            }
                            footerHolder.taxesAndFeesText.setText(String.format(context.getString(R.string.str_mall_format_double), item.getShow_currency(), DecimalUtils.formatWithDotSeparator(total)));
                            footerHolder.taxesLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }

                break;
        }
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both report zero rows.
        return cartItems != null && cartItems.size() > 0 ? cartItems.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so every row after a removed one changes id.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // For a non-empty list, the bean's own viewType picks the holder layout; header, product
        // and footer beans must carry 1, 2 or 3.
        return cartItems != null && cartItems.size() > 0 ? cartItems.get(position).getViewType() : super.getItemViewType(position);
    }

    public void setListener(OnCartChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the adapter's live list, not a copy, after each successful quantity change and
     * after each removal.
     */
    public interface OnCartChangedListener {
        void onCartChanged(List<ShopCartBean> cartItems);
    }

    class BusinessHolder extends RecyclerView.ViewHolder {
        private ImageView photo;
        private TextView productName;

        public BusinessHolder(View itemView) {
            super(itemView);
            photo = itemView.findViewById(R.id.iv_adapter_mall_shopping_cart_photo);
            productName = itemView.findViewById(R.id.tv_adapter_mall_shopping_cart_product_name);
        }
    }

    class ProductHolder extends RecyclerView.ViewHolder {
        private ImageView photo;
        private TextView productName;
        private TextView productDetail;
        private TextView sellingPrice;
        private Button addButton;
        private Button cutButton;
        private TextView numText;

        public ProductHolder(View itemView) {
            super(itemView);
            photo = itemView.findViewById(R.id.iv_adapter_mall_shopping_cart_photo);
            productName = itemView.findViewById(R.id.tv_adapter_mall_shopping_cart_product_name);
            productDetail = itemView.findViewById(R.id.tv_adapter_mall_shopping_cart_product_detail);
            sellingPrice = itemView.findViewById(R.id.tv_adapter_mall_shopping_cart_selling_price);
            // The plus and minus buttons are looked up inside the included increase/reduce layout,
            // not from the row root.
            RelativeLayout rlIncreaseReduce = itemView.findViewById(R.id.ic_adapter_mall_shopping_cart_increase_reduce);
            addButton = rlIncreaseReduce.findViewById(R.id.btn_ic_mall_add);
            cutButton = rlIncreaseReduce.findViewById(R.id.btn_ic_mall_cut);
            numText = itemView.findViewById(R.id.tv_adapter_mall_shopping_cart_num);
        }
    }

    /**
     * Each of the three sections (taxes, tip, delivery fee) has its own layout view, which the
     * footer binding shows or hides as a whole.
     */
    class CashierFooterHolder extends RecyclerView.ViewHolder {

        private View taxesLayout;
        private TextView taxesLabel;
        private TextView taxesAndFeesText;

        private View tipsLayout;
        private TextView tipsTitle;
        private TextView tipsMessage;
        private TextView tipsValue;

        private View deliveryFeeLayout;
        private TextView expressFeeText;

        public CashierFooterHolder(View itemView) {
            super(itemView);
            taxesLayout = itemView.findViewById(R.id.layout_adapter_mall_shop_cart_taxes);
            taxesLabel = itemView.findViewById(R.id.tv_adapter_mall_shop_cart_taxes);
            taxesAndFeesText = itemView.findViewById(R.id.tv_adapter_mall_shop_cart_taxes_and_fees);

            tipsLayout = itemView.findViewById(R.id.layout_adapter_mall_shop_cart_tips);
            tipsTitle = itemView.findViewById(R.id.tv_adapter_mall_shop_cart_tips_title);
            tipsMessage = itemView.findViewById(R.id.tv_adapter_mall_shop_cart_tips_msg);
            tipsValue = itemView.findViewById(R.id.tv_adapter_mall_shop_cart_tips_value);

            deliveryFeeLayout = itemView.findViewById(R.id.layout_adapter_mall_shop_cart_delivery_fee);
            expressFeeText = itemView.findViewById(R.id.tv_adapter_mall_shop_cart_express_fee);
        }
    }

    /**
     * Attaches the long-press delete dialog and the plus/minus handlers for the product row at
     * this position; position is fixed when the row is bound.
     */
    private void setupItemListeners(final RecyclerView.ViewHolder holder, final int position) {
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                new AlertDialog.Builder(context)
                        .setItems(new String[]{context.getString(R.string.str_common_delete), context.getString(R.string.str_common_cancel)}, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The 'which' argument contains the index position
                                // of the selected item
                                switch (which) {
                                    case 0:
                                        removeItem(position);
                                        break;
                                }
                                dialog.dismiss();
                            }
                        }).show();
                return false;
            }
        });


        ((ProductHolder)holder).addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int quantity = cartItems.get(position).getGoods_num();
                // The 99 cap is checked again against the bean's quantity at click time. The
                // database increase runs first and the bean changes only when it returns 1; 3
                // shows a stock reminder, and any other result does nothing. For example, quantity
                // 4 with result 1 becomes 5 and the row shows "5".
                if (quantity < 99) {
                    int result = MallDbUtil.getInstance(context).increaseCartQuantity(cartItems.get(position));
                    if (result == 1) {
                        cartItems.get(position).setGoods_num(quantity + 1);
                        ((ProductHolder)holder).numText.setText(quantity + 1 + "");
                        notifyDataSetChanged();
                        if (listener != null) {
                            listener.onCartChanged(cartItems);
                        }
                    } else if (result == 3) {
                        ToastUtils.showToast(context, context.getString(R.string.str_mall_remind_add_shop_cart_stock));
                    }
                }

            }
        });

        ((ProductHolder)holder).cutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int quantity = cartItems.get(position).getGoods_num();
                // Mirrors the plus handler with a floor of 1: the database decrease runs first and
                // only result 1 lowers the bean; any other result gives no message.
                if (quantity > 1) {
                    int result = MallDbUtil.getInstance(context).decreaseCartQuantity(cartItems.get(position));
                    if (result == 1) {
                        cartItems.get(position).setGoods_num(quantity - 1);
                        ((ProductHolder)holder).numText.setText(quantity - 1 + "");
                        notifyDataSetChanged();
                        if (listener != null) {
                            listener.onCartChanged(cartItems);
                        }
                    }
                }

            }
        });
    }

    public Map<Integer, List<ShopCartBean>> getGroupedItems() {
        return groupedItems;
    }

    public void setGroupedItems(Map<Integer, List<ShopCartBean>> groupedItems) {
        this.groupedItems = groupedItems;
    }

    /**
     * Sums act_price × tax × goods_num over the store's grouped items, then rounds to two decimals
     * by rounding hundredths with Math.round. For example, with tax 0.2, two items at 10.0 and one
     * at 3.35 give 4.0 + 0.67 = 4.67, and a sum of 0.3335 gives 0.33. A missing or empty group
     * returns 0.0.
     */
    private double calculateBusinessTax(int businessId) {
        double total = 0.0d;
        List<ShopCartBean> businessItems = groupedItems.get(businessId);
        if (businessItems != null && businessItems.size() > 0) {
            double sum = 0;
            for (ShopCartBean businessItem : businessItems) {
                double price = businessItem.getAct_price() * CashierActivity.tax;
                sum += price * businessItem.getGoods_num();
            }

            total = Math.round(100 * sum);
            total /= 100;
        }
        return total;
    }

    private void removeItem(int position) {
        // Ids are read while the bean is still in cartItems. The database delete comes first, then
        // the bean is removed from the store's grouped list, and only after that from the flat
        // list.
        MallDbUtil.getInstance(context).deleteCartItem(cartItems.get(position).getGoods_id(), cartItems.get(position).getGoods_item());

        int businessId = cartItems.get(position).getBusiness_id();
        // Delete the product information of the corresponding store and update the value of the list
        if (groupedItems.containsKey(businessId)) {
            groupedItems.get(businessId).remove(cartItems.get(position));
        }

        // Removing by index moves every later row up one place; the notifyDataSetChanged at the
        // end rebinds them so their captured positions and the counts are refreshed.
        cartItems.remove(position);
        countProductsPerBusiness();

        // Determine if there are any commodities in the store, if there are no commodities, delete the latest business name and store delivery information
        boolean isContainsProduct = false;
        for (ShopCartBean item : cartItems) {
            if (item.getBusiness_id() == businessId && item.getViewType() == TYPE_PRODUCT) {
                isContainsProduct = true;
                break;
            }
        }
        // When the store has no product rows left, the loop looks for the store's header and
        // footer beans among the same business id and stops once both are found; both are then
        // removed, so an empty store leaves no rows behind.
        if (!isContainsProduct) {
            ShopCartBean businessShopCartBean = null;
            ShopCartBean footerShopCartBean = null;
            for (ShopCartBean businessItem1 : cartItems) {
                if (businessItem1.getBusiness_id() == businessId) {
                    if (businessShopCartBean == null || footerShopCartBean == null) {
                        if (businessItem1.getViewType() == TYPE_BUSINESS) {
                            businessShopCartBean = businessItem1;
                        }
                        if (businessItem1.getViewType() == TYPE_FOOTER) {
                            footerShopCartBean = businessItem1;
                        }
                    } else {
                        break;
                    }
                }
            }
            cartItems.remove(businessShopCartBean);
            cartItems.remove(footerShopCartBean);
        }
        // Redraws the list before notifying the listener, which receives cartItems after removal
        // of the product and of any emptied store's header and footer.
        notifyDataSetChanged();
        if (listener != null) {
            listener.onCartChanged(cartItems);
        }
    }

}
