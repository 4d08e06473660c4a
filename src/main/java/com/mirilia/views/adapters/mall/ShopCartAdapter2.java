/*
 * Shows a shopping cart as one flat RecyclerView list in which each bean's view type picks its
 * row: a business header, a goods row or a fee footer. Selection is held in three places that the
 * handlers keep in step: the check flag on each bean in cartItems, the flat selectedItems list,
 * and selectedByBusiness, which groups the selected goods by business id. businessGoodsCount is
 * rebuilt from cartItems and lets a header count as fully selected once all of its goods are
 * chosen. Checkbox, quantity and delete actions change these structures, mirror goods into
 * CartManager, then report to the OnCartChangeListener. Footer rows work out postage and tax from
 * the selected goods of their business.
 */
package com.mirilia.views.adapters.mall;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.constant.SharedConstant;
import com.mirilia.database.MallDbUtil;
import com.mirilia.model.mall.PostageIntervalBean;
import com.mirilia.model.mall.ShopCartBean;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.utils.text.DecimalUtils;
import com.mirilia.utils.text.SharedPrefs;
import com.mirilia.utils.model.CartUtils;
import com.mirilia.views.activity.mall.CartManager;
import com.mirilia.views.activity.mall.CashierActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * cartItems must be ordered so that a business's goods follow its header row. A fee row reads its
 * business id, currency and mail rules from the row just above it, so it must come directly after
 * that business's last goods row.
 */
public class ShopCartAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "ShopCartAdapter";

    /**
     * Captured from the parent in onCreateViewHolder, so it is null until the first holder is
     * created. Binding, the delete dialog and deleteItem's database call all depend on it.
     */
    private Context context;

    // 购物车中商品列表
    private List<ShopCartBean> cartItems;
    // 选中商品列表
    private List<ShopCartBean> selectedItems;
    // 按商户归类的已选商品
    private Map<Integer, List<ShopCartBean>> selectedByBusiness;
    // 每个商户中的商品数量
    public Map<Integer, Integer> businessGoodsCount;

    /**
     * Header and fee rows are ordinary beans in cartItems told apart only by getViewType.
     * TYPE_DEFAULT_ITEM shares the value 1 with TYPE_BUSINESS, and some code compares against the
     * literals 1 and 2 instead of these names.
     */
    public final static int TYPE_BUSINESS = 1;
    public final static int TYPE_GOODS = 2;
    public final static int TYPE_FEE = 3;
    public final static int TYPE_EMPTY = 0;
    public final static int TYPE_DEFAULT_ITEM = 1;

    private OnCartChangeListener listener;

    // 需要删除的 item
    private ShopCartBean deletingBean;
    private int deletingPosition;

    /**
     * The list reference is stored rather than copied, so deleteItem's removals also change the
     * caller's list. Goods are counted at once so header checks work before the first bind.
     */
    public ShopCartAdapter2(List<ShopCartBean> cartItems) {
        this.cartItems = cartItems;
        selectedItems = new ArrayList<>();
        selectedByBusiness = new HashMap<>();
        businessGoodsCount = new HashMap<>();

        countGoodsPerBusiness();
    }

    /**
     * 统计当前购物车中 每个商户中包含的商品数
     */
    public void countGoodsPerBusiness() {
        businessGoodsCount.clear();
        for (ShopCartBean bean : cartItems) {
            if (bean.getViewType() == TYPE_GOODS) {
                if (businessGoodsCount.containsKey(bean.getBusiness_id())) {
                    int count = businessGoodsCount.get(bean.getBusiness_id());
                    businessGoodsCount.put(bean.getBusiness_id(), ++count);
                } else {
                    businessGoodsCount.put(bean.getBusiness_id(), 1);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Counts are refreshed every time a holder is created. A view type other than 1, 2 or 3,
        // such as TYPE_EMPTY, matches no case and returns a null holder.
        countGoodsPerBusiness();
        RecyclerView.ViewHolder holder = null;
        context = parent.getContext();
        View view;
        switch (viewType) {
            case TYPE_BUSINESS:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.adapter_mall_shop_cart_business, parent, false);
                holder = new BusinessViewHolder(view);
                break;
            case TYPE_GOODS:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.adapter_mall_shop_cart, parent, false);
                holder = new GoodsViewHolder(view);
                break;
            case TYPE_FEE:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.adapter_mall_shop_cart_fee, parent, false);
                holder = new FooterViewHolder(view);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // 如果 selectedItems 中有数据 恢复选中
        if (selectedItems.size() > 0) {
            for (int i = 0; i < selectedItems.size(); i++) {
                for (int j = 0; j < cartItems.size(); j++) {
                    if (selectedItems.get(i).getBusiness_id() == cartItems.get(j).getBusiness_id()
                            && selectedItems.get(i).getSelection().equals(cartItems.get(j).getSelection())
                            && selectedItems.get(i).getGoods_id().equals(cartItems.get(j).getGoods_id()))
                        cartItems.get(j).setCheck(1);
                }
            }
            updateBusinessCheck(true, selectedItems.get(0).getBusiness_id());
        }

        switch (holder.getItemViewType()) {

            case TYPE_BUSINESS:
                final BusinessViewHolder businessHolder = (BusinessViewHolder) holder;
                businessHolder.businessName.setText("" + cartItems.get(position).getBusiness_name());
                // The header checkbox shows the bean's stored flag, not any remembered widget
                // state, because recycled holders carry the old checkbox state.
                if (cartItems.get(position).getCheck() == 1)
                    businessHolder.checkBox.setChecked(true);
                else
                    businessHolder.checkBox.setChecked(false);

                // Tapping the header area sends the header bean itself to the listener.
                businessHolder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(cartItems.get(position));
                        }
                    }
                });

                // The new state is the opposite of the header bean's stored flag.
                // setBusinessSelected applies it to every row of the business, and a full rebind
                // then refreshes all of their checkboxes and the footer totals.
                businessHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int id = cartItems.get(position).getBusiness_id();
                        boolean check = cartItems.get(businessHolder.getAdapterPosition()).getCheck() != 1;
                        setBusinessSelected(check, id);

                        notifyDataSetChanged();
                        if (listener != null) {
                            listener.onCheckChanged(selectedItems, check);
                        }
                    }
                });
                break;

            case TYPE_FEE:
                final FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
                // This outer footer container is hidden on every bind, whatever the business's
                // selection.
                footerViewHolder.footLayout.setVisibility(View.GONE);

                // The fee row has no business data of its own, so it borrows the bean one position
                // above, normally that business's last goods row.
                final ShopCartBean bean = cartItems.get((position - 1));
                // With no selected goods for this business, taxes, delivery fee and tips are all
                // hidden.
                if (selectedByBusiness == null || selectedByBusiness.get(bean.getBusiness_id()) == null
                        || selectedByBusiness.get(bean.getBusiness_id()).size() <= 0) {
                    footerViewHolder.taxesLayout.setVisibility(View.GONE);
                    footerViewHolder.deliveryFeeLayout.setVisibility(View.GONE);
                    footerViewHolder.tipsLayout.setVisibility(View.GONE);
                } else {
                    footerViewHolder.deliveryFeeLayout.setVisibility(View.VISIBLE);

                    // Postage comes only from the selected goods of this business. It is narrowed
                    // to float before being formatted with the bean's display currency.
                    float sum = (float) CartUtils.calcPostageAlt(selectedByBusiness.get(bean.getBusiness_id()));
                    footerViewHolder.expressFeeText.setText(String.format(context.getString(R.string.str_mall_format_double), bean.getShow_currency(), "" + sum));

                    // Tips appear only when the business has mail rules and CartUtils finds a
                    // matching rule with a positive fee for the current selection.
                    if (bean.getMail_rule() != null && bean.getMail_rule().size() > 0) {
                        final PostageIntervalBean postage = CartUtils.findMatchingRule(selectedByBusiness.get(bean.getBusiness_id()));
                        if (postage != null && postage.getFee() > 0) {
                            footerViewHolder.tipsLayout.setVisibility(View.VISIBLE);
                            footerViewHolder.tipsTitle.setText("" + postage.getTips());
                            footerViewHolder.tipsMessage.setVisibility(View.GONE);
                            footerViewHolder.tipsValue.setText(bean.getShow_currency() + postage.getFee());
                        } else {
                            footerViewHolder.tipsTitle.setText("");
                            footerViewHolder.tipsMessage.setText("");
                            footerViewHolder.tipsValue.setText("");
                            footerViewHolder.tipsLayout.setVisibility(View.GONE);
                            footerViewHolder.tipsMessage.setVisibility(View.GONE);
                        }

                        // 统计 sum_postage 为 0 且有商品邮费的商品数量
                        List<ShopCartBean> shopCartBeans = selectedByBusiness.get(bean.getBusiness_id());
                        // Counts selected goods whose sum_postage is 0 but which carry their own
                        // goods_postage. If there are none, the tip is hidden even when a rule
                        // matched. Example: two selected goods both with nonzero sum_postage give
                        // size 0, so the tip is hidden.
                        int size = 0;
                        for (int i = 0; i < shopCartBeans.size(); i++) {
                            if (shopCartBeans.get(i).getSum_postage() == 0 && shopCartBeans.get(i).getGoods_postage() != 0)
                                size++;
                        }

                        if (size == 0) {
                            footerViewHolder.tipsLayout.setVisibility(View.GONE);
                        }
                    } else {
                        footerViewHolder.tipsLayout.setVisibility(View.GONE);
                    }

                    // CashierActivity.tax is a shared static rate. The tax row is hidden when that
                    // rate is 0, and also when the computed total for this business rounds to 0.
                    if (CashierActivity.tax == 0) {
                        footerViewHolder.taxesLayout.setVisibility(View.GONE);
                    } else {
                        footerViewHolder.taxesLayout.setVisibility(View.VISIBLE);
                        double taxesValue = calculateBusinessFee(bean.getBusiness_id());
                        if (taxesValue == 0) {
                            footerViewHolder.taxesLayout.setVisibility(View.GONE);
                        } else {
                            // The label is VAT only when the stored last user country equals
                            // "United Kingdom". A missing value defaults to "" and gets the
                            // generic tax label.
                            if ("United Kingdom".equals(SharedPrefs.getStringOrDefault(context,
                                    SharedConstant.KEY_LAST_TIME_USER_LOCATION_COUNTRY, ""))) {
                                footerViewHolder.taxesText.setText(context.getString(R.string.str_mall_ad_shop_cart_fee_vat));
                            } else {
                                footerViewHolder.taxesText.setText(context.getString(R.string.str_mall_ad_shop_cart_fee_tax));
                            }
                            footerViewHolder.taxesAndFeesText.setText(String.format(context.getString(R.string.str_mall_format_double),
                                    bean.getShow_currency(), DecimalUtils.formatWithDotSeparator(taxesValue)));
                        }
                    }
                }
                break;

            case TYPE_GOODS:
                final GoodsViewHolder goodsViewHolder = (GoodsViewHolder) holder;

                // The last goods row of a business gets the footer background and no divider. That
                // is either the final row in the list or a row followed by a view type 1 (header)
                // row. Example: goods at position 4 followed by a header at 5 is styled as last.
                // Goods followed by a fee row get the plain white background and the divider.
                if ((position + 1) == cartItems.size()) {
                    goodsViewHolder.contentLayout.setBackgroundResource(R.drawable.shop_cart_foot_bgc);
                    goodsViewHolder.contentLine.setVisibility(View.INVISIBLE);
                } else if (cartItems.get((position + 1)).getViewType() == 1) {
                    goodsViewHolder.contentLayout.setBackgroundResource(R.drawable.shop_cart_foot_bgc);
                    goodsViewHolder.contentLine.setVisibility(View.INVISIBLE);
                } else {
                    goodsViewHolder.contentLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                    goodsViewHolder.contentLine.setVisibility(View.VISIBLE);
                }

                // When name, picture or selection is empty, the matching view is left as it is.
                if (!TextUtils.isEmpty(cartItems.get(position).getGoods_name())) {
                    goodsViewHolder.goodsName.setText(cartItems.get(position).getGoods_name());
                }
                if (!TextUtils.isEmpty(cartItems.get(position).getGoods_pic())) {
                    ImageDisplayUtils.display(cartItems.get(position).getGoods_pic(), goodsViewHolder.photo, new Integer[0]);
                }
                if (!TextUtils.isEmpty(cartItems.get(position).getSelection())) {
                    goodsViewHolder.goodsDetail.setText(cartItems.get(position).getSelection());
                }
                if (cartItems.get(position).getCheck() == 1) {
                    goodsViewHolder.checkBox.setChecked(true);
                } else {
                    goodsViewHolder.checkBox.setChecked(false);
                }

                // 商品数量
                final int goodsNum = cartItems.get(position).getGoods_num();
                // The quantity is kept between 1 and 99. Minus is disabled at 1 and plus at 99,
                // and the click handlers check the same bounds.
                if (goodsNum > 1) {
                    goodsViewHolder.cutButton.setEnabled(true);
                    goodsViewHolder.cutButton.setTextColor(context.getResources().getColor(R.color.c_txt_5c5c5c));
                } else {
                    goodsViewHolder.cutButton.setEnabled(false);
                    goodsViewHolder.cutButton.setTextColor(context.getResources().getColor(R.color.c_txt_dcdcdc));
                }
                if (goodsNum < 99) {
                    goodsViewHolder.addButton.setEnabled(true);
                    goodsViewHolder.addButton.setTextColor(context.getResources().getColor(R.color.c_txt_fc704c));
                } else {
                    goodsViewHolder.addButton.setEnabled(false);
                    goodsViewHolder.addButton.setTextColor(context.getResources().getColor(R.color.c_txt_dcdcdc));
                }

                // 填值
                goodsViewHolder.numberText.setText("" + goodsNum);
                // 本地币种+单价
                goodsViewHolder.sellingPrice.setText(String.format(context.getString(R.string.str_mall_format_double),
                        cartItems.get(position).getShow_currency(),
                        DecimalUtils.formatWithDotSeparator(cartItems.get(position).getAct_price())));

                // Goods handlers are attached only if a listener already exists when the row is
                // bound, so setListener needs to be called before rows bind.
                if (listener != null) {
                    bindItemListeners(goodsViewHolder, position);
                }

                break;
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives 0 rows.
        return (cartItems != null && cartItems.size() > 0) ? cartItems.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so it changes whenever rows shift.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type comes straight from the bean. The fallback only runs for an empty list.
        if (cartItems != null && cartItems.size() > 0){
            return cartItems.get(position).getViewType();
        } else {
            return super.getItemViewType(position);
        }
    }

    /**
     * 设置选择监听
     *
     * @param listener
     */
    public void setListener(OnCartChangeListener listener) {
        this.listener = listener;
    }

    /**
     * 给 holder 绑定事件：
     * 1、点击事件
     * 2、长按删除
     * 3、点击按钮加数量
     * 4、点击按钮减数量
     * 5、点击选择商品
     *
     * @param holder
     * @param position
     */
    private void bindItemListeners(final RecyclerView.ViewHolder holder, final int position) {

        // 点击商品
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Works out the 1-based rank of this goods row among goods rows, using
                    // identity to stop at the clicked bean. Example: header, goods, goods(clicked)
                    // gives index 2. Headers and fee rows are skipped.
                    int index = 0;
                    for (int i = 0; i < cartItems.size(); i++) {
                        if (cartItems.get(i).getViewType() == 2)
                            index ++;
                        if (cartItems.get(i) == cartItems.get(position))
                            break;
                    }
                    listener.onGoodsItemClick(cartItems.get(position), index);
                }
            }
        });

        // 长按删除
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Option 0 deletes and option 1 only dismisses. Deleting removes the bean from
                // CartManager, records it as deletingBean and reports the position. The row itself
                // stays in cartItems until deleteItem or other code removes it.
                new AlertDialog.Builder(context)
                        .setItems(new String[]{context.getString(R.string.str_common_delete), context.getString(R.string.str_common_cancel)},
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case 0:
                                                deletingBean = cartItems.get(position);
                                                CartManager.getInstance().remove(deletingBean);
                                                deletingPosition = position;
                                                if (listener != null)
                                                    listener.onItemDeleted(position);
                                                break;
                                        }
                                        dialog.dismiss();
                                    }
                                }).show();
                return true;
            }
        });

        // 增加数量
        ((GoodsViewHolder) holder).addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is told before the limit is checked, so it fires even when the
                // count does not change.
                listener.onQuantityChanged(holder.itemView, position);

                int number = cartItems.get(position).getGoods_num();

                // The count only goes up while it is below 99. For example, 98 becomes 99, but 99
                // stays 99.
                if (number < 99) {
                    List<ShopCartBean> list = new ArrayList<>();
                    // This is a shallow copy that holds the same bean objects. setGoods_num below
                    // therefore also changes the bean inside cartItems, while the listener
                    // receives a separate list instance.
                    list.addAll(cartItems);

                    list.get(position).setGoods_num(++number);

                    // Selected entries are found by business id, selection and goods id, not by
                    // identity, and given the new count. A copy held in selectedItems would
                    // otherwise keep the old quantity.
                    if (selectedItems.size() > 0) {
                        for (int i = 0; i < selectedItems.size(); i++) {
                            if (selectedItems.get(i).getSelection().equals(list.get(position).getSelection())
                                    && selectedItems.get(i).getBusiness_id() == list.get(position).getBusiness_id()
                                    && selectedItems.get(i).getGoods_id().equals(list.get(position).getGoods_id()))
                                selectedItems.get(i).setGoods_num(number);
                        }
                    }

                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onSelectionChanged(selectedItems, list);
                    }
                }
            }
        });

        // 减少数量
        ((GoodsViewHolder) holder).cutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onQuantityChanged(holder.itemView, position);

                // The count only goes down while it is above 1. For example, 2 becomes 1, but 1
                // stays 1. This matches the disabled minus button at 1.
                int number = cartItems.get(position).getGoods_num();

                if (number > 1) {
                    List<ShopCartBean> list = new ArrayList<>();
                    list.addAll(cartItems);

                    list.get(position).setGoods_num(--number);

                    if (selectedItems.size() > 0) {
                        for (int i = 0; i < selectedItems.size(); i++) {
                            if (selectedItems.get(i).getSelection().equals(list.get(position).getSelection())
                                    && selectedItems.get(i).getBusiness_id() == list.get(position).getBusiness_id()
                                    && selectedItems.get(i).getGoods_id().equals(list.get(position).getGoods_id()))
                                selectedItems.get(i).setGoods_num(number);
                        }
                    }

                    if (listener != null) {
                        listener.onSelectionChanged(selectedItems, list);
                    }
                }
            }
        });

        // 选中商品
        ((GoodsViewHolder) holder).checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 如果是未选中状态 选中该商品
                // 如果是选中状态 取消选中
                boolean check = cartItems.get(position).getCheck() != 1;
                if (check) {
                    CartManager.getInstance().add(cartItems.get(position));
                } else {
                    CartManager.getInstance().remove(cartItems.get(position));
                }

                updateSelection(check, holder);
                updateBusinessCheck(check, cartItems.get(position).getBusiness_id());
                notifyDataSetChanged();

                if (listener != null) {
                    listener.onCheckChanged(selectedItems, check);
                }
            }
        });
    }

    /**
     * 计算当前商户选中的商品的税费总和
     *
     * @param businessId
     * @return
     */
    private double calculateBusinessFee(int businessId) {
        List<ShopCartBean> list = selectedByBusiness.get(businessId);

        double fee = 0;
        double result;
        if (list != null && list.size() > 0) {
            for (ShopCartBean bean : list) {
                double electronicBusinessTax = bean.getAct_price() * CashierActivity.tax;
                fee += bean.getGoods_num() * electronicBusinessTax;
            }
            result = DecimalUtils.roundTwoDecimals(fee);
        } else {
            result = 0;
        }
        return result;
    }

    /**
     * 更新该商品状态
     * 当该 item 被选中的时候要将该 item 添加到选中列表中
     * 当取消该 item 选中的时候 要将该 item 从选中列表中删除
     *
     * @param check
     * @param holder
     */
    private void updateSelection(boolean check, RecyclerView.ViewHolder holder) {
        // 获取商品所在的 businessId
        ShopCartBean bean = cartItems.get(holder.getAdapterPosition());
        int businessId = bean.getBusiness_id();

        // When checking, the bean is appended to its business list (created if absent) and to
        // selectedItems. Nothing guards against the same bean being added twice.
        if (check) {
            cartItems.get(holder.getAdapterPosition()).setCheck(1);
            if (selectedByBusiness.containsKey(businessId)) {
                selectedByBusiness.get(businessId).add(bean);
            } else {
                selectedByBusiness.put(businessId, new ArrayList<ShopCartBean>());
                selectedByBusiness.get(businessId).add(bean);
            }
            selectedItems.add(cartItems.get(holder.getAdapterPosition()));
        } else {
            if (selectedByBusiness.containsKey(businessId)) {
                List<ShopCartBean> list = selectedByBusiness.get(businessId);
                // Walks backwards so that removing index i does not shift entries still to be
                // visited. Every entry matching by business id, selection and goods id is removed,
                // then the bean itself by equals.
                for (int i = list.size() - 1; i >= 0; i--) {
                    if (bean.getBusiness_id() == list.get(i).getBusiness_id()
                            && bean.getSelection().equals(list.get(i).getSelection())
                            && list.get(i).getGoods_id().equals(bean.getGoods_id()))
                        list.remove(i);
                }
                list.remove(bean);
            }
            selectedItems.remove(bean);
            // After removing the bean object, this removes any entries in selectedItems that still
            // match it by value.
            for (int i = 0; i < selectedItems.size(); i++) {
                if (bean.getBusiness_id() == selectedItems.get(i).getBusiness_id()
                        && bean.getSelection().equals(selectedItems.get(i).getSelection())
                        && selectedItems.get(i).getGoods_id().equals(bean.getGoods_id()))
                    selectedItems.remove(i);
            }
            cartItems.get(holder.getAdapterPosition()).setCheck(0);
        }
    }

    /**
     * 更新商品是否全选
     * 如果商品未全选 则不选中该商户
     * 如果商品全选 则选中该商户
     *
     * @param businessPosition
     */
    public void updateBusinessCheck(boolean check, int businessPosition) {
        if (!check) {
            for (ShopCartBean bean : cartItems) {
                if (bean.getBusiness_id() == businessPosition && bean.getViewType() == TYPE_BUSINESS && bean.getCheck() == 1) {
                    bean.setCheck(0);
                    return;
                }
            }
        } else {
            if (selectedByBusiness.containsKey(businessPosition)
                    && businessGoodsCount.containsKey(businessPosition)
                    && selectedByBusiness.get(businessPosition) != null
                    && selectedByBusiness.get(businessPosition).size() == businessGoodsCount.get(businessPosition)) {
                for (ShopCartBean bean : cartItems) {
                    if (bean.getBusiness_id() == businessPosition && bean.getViewType() == TYPE_BUSINESS && bean.getCheck() == 0) {
                        bean.setCheck(1);
                        return;
                    }
                }
            }
        }
    }

    /**
     * 设置该商户的选中状态
     * 点击商户前的 checkbox 将商户及该商户下所有数据都设置为选中或未选中状态
     * 并更新选择状态
     *
     * @param businessPosition
     */
    private void setBusinessSelected(boolean check, int businessPosition) {
        if (check) {
            // 将从该商户下所有数据都设置为选中状态
            for (ShopCartBean bean : cartItems) {
                if (bean.getBusiness_id() == businessPosition && bean.getCheck() == 0) {
                    bean.setCheck(1);
                    // 如果是商品 添加到已选列表中
                    if (bean.getViewType() == TYPE_GOODS) {
                        CartManager.getInstance().add(bean);
                        if (selectedByBusiness.containsKey(businessPosition)) {
                            selectedByBusiness.get(businessPosition).add(bean);
                            selectedItems.add(bean);
                        } else {
                            selectedByBusiness.put(businessPosition, new ArrayList<ShopCartBean>());
                            selectedByBusiness.get(businessPosition).add(bean);
                            selectedItems.add(bean);
                        }
                    }
                }
            }
        } else {
            // 取消：清空已选列表中的本商户数据
            selectedByBusiness.get(businessPosition).clear();
            // An iterator is used so entries can be removed while walking the list, which a
            // for-each loop would reject with ConcurrentModificationException. Every selected
            // goods with this business id is dropped.
            Iterator<ShopCartBean> iterator = selectedItems.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().getBusiness_id() == businessPosition)
                    iterator.remove();
            }

            // 取消总列表中该商户数据的选中状态
            for (ShopCartBean bean : cartItems) {
                if (bean.getBusiness_id() == businessPosition) {
                    if (bean.getViewType() == TYPE_GOODS)
                        CartManager.getInstance().remove(bean);
                    bean.setCheck(0);
                }
            }
        }
    }

    /**
     * 该商户的商品是否全部选择
     * 当该商户下所有商品都被选中时 该商户才处于全选状态
     *
     * @param adapterPosition
     * @param businessPosition
     * @return
     */
    private boolean isBusinessFullySelected(int adapterPosition, int businessPosition) {
        for (ShopCartBean bean : cartItems) {
            if (bean.getBusiness_id() == businessPosition && bean.getViewType() == TYPE_GOODS) {
                if (bean.getCheck() == 1) {
                    addSelectedGoods(adapterPosition, businessPosition);
                }
            }
        }

        return selectedByBusiness.get(businessPosition) != null
                && selectedByBusiness.get(businessPosition).size() == businessGoodsCount.get(businessPosition);
    }

    /**
     * 添加已选择的商品列表
     *
     * @param adapterPosition
     * @param businessPosition
     */
    private void addSelectedGoods(int adapterPosition, int businessPosition) {
        if (selectedByBusiness.containsKey(businessPosition)) {
            List<ShopCartBean> list = selectedByBusiness.get(businessPosition);
            if (!list.contains(cartItems.get(adapterPosition)))
                list.add(cartItems.get(adapterPosition));
        } else {
            selectedByBusiness.put(businessPosition, new ArrayList<ShopCartBean>());
            selectedByBusiness.get(businessPosition).add(cartItems.get(adapterPosition));
        }
        if (!selectedItems.contains(cartItems.get(adapterPosition)))
            selectedItems.add(cartItems.get(adapterPosition));
    }

    /**
     * 删除已选列表中的正在删除的 item
     */
    public void removeDeletingItem() {
        if (selectedByBusiness.containsKey(deletingBean.getBusiness_id()))
            selectedByBusiness.get(deletingBean.getBusiness_id()).remove(deletingBean);
        selectedItems.remove(deletingBean);

        if (listener != null)
            listener.onSelectionChanged(selectedItems, cartItems);
    }

    /**
     * 根据位置删除商品
     *
     * @param position
     */
    public void deleteItem(int position) {
        MallDbUtil.getInstance(context).deleteCartItem(cartItems.get(position).getGoods_id()
                , cartItems.get(position).getGoods_item());
        int businessPosition = cartItems.get(position).getBusiness_id();
        if (selectedByBusiness.containsKey(businessPosition))
            selectedByBusiness.get(businessPosition).remove(cartItems.get(position));
        selectedItems.remove(cartItems.get(position));
        cartItems.remove(position);
        countGoodsPerBusiness();

        // 如果该商户下面已经没有商品了 就把这个商户的头和 fee 上的数据都删除
        if (businessGoodsCount.get(businessPosition) == null) {
            ShopCartBean headerBean = null;
            ShopCartBean feeBean = null;

            for (ShopCartBean bean : cartItems) {
                if (bean.getBusiness_id() == businessPosition) {
                    // The scan stops once both rows are found. If either was not found, removing
                    // null from the ArrayList has no effect.
                    if (headerBean != null && feeBean != null)
                        break;

                    if (bean.getViewType() == TYPE_BUSINESS)
                        headerBean = bean;

                    if (bean.getViewType() == TYPE_FEE)
                        feeBean = bean;
                }
            }

            cartItems.remove(headerBean);
            cartItems.remove(feeBean);
        }

        notifyDataSetChanged();

        if (listener != null)
            listener.onSelectionChanged(selectedItems, cartItems);
    }

    /**
     * Returns the live list, so the caller's changes affect the adapter directly.
     */
    public List<ShopCartBean> getSelectedItems() {
        return selectedItems;
    }

    /**
     * Only swaps the list reference. selectedByBusiness and the bean flags are not rebuilt;
     * restoreSelection does that.
     */
    public void setSelectedItems(List<ShopCartBean> selectedItems) {
        this.selectedItems = selectedItems;
    }

    public Map<Integer, List<ShopCartBean>> getSelectedByBusiness() {
        return selectedByBusiness;
    }

    public void setSelectedByBusiness(Map<Integer, List<ShopCartBean>> selectedByBusiness) {
        this.selectedByBusiness = selectedByBusiness;
    }

    /**
     * 恢复已选中的商品
     *
     * @param selectedItems
     */
    public void restoreSelection(List<ShopCartBean> selectedItems) {
        this.selectedItems = selectedItems;
        selectedByBusiness.clear();
        countGoodsPerBusiness();
        for (int i = 0; i < selectedItems.size(); i++) {
            ShopCartBean bean = selectedItems.get(i);
            int businessId = bean.getBusiness_id();
            if (selectedByBusiness.containsKey(businessId))
                selectedByBusiness.get(businessId).add(selectedItems.get(i));
            else {
                selectedByBusiness.put(businessId, new ArrayList<ShopCartBean>());
                selectedByBusiness.get(businessId).add(selectedItems.get(i));
            }
            updateBusinessCheck(true, businessId);
        }
    }

    /**
     * 选择监听
     */
    public interface OnCartChangeListener {
        void onGoodsItemClick(ShopCartBean bean, int indexInList);

        void onItemClick(ShopCartBean bean);

        void onItemDeleted(int position);

        void onQuantityChanged(View v, int position);

        void onSelectionChanged(List<ShopCartBean> selectedGoods, List<ShopCartBean> allGoods);

        void onCheckChanged(List<ShopCartBean> selectedGoods, boolean check);
    }

    /**
     * 商户
     */
    class BusinessViewHolder extends RecyclerView.ViewHolder {
        private CheckBox checkBox;
        private ImageView photo;
        private TextView businessName;
        private RelativeLayout layout;

        public BusinessViewHolder(View convertView) {
            super(convertView);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_adapter_mall_shopping_cart);
            photo = (ImageView) itemView.findViewById(R.id.iv_adapter_mall_shopping_cart_photo);
            businessName = (TextView) itemView.findViewById(R.id.tv_adapter_mall_shopping_cart_product_name);
            layout = (RelativeLayout) itemView.findViewById(R.id.shopping_cart_layout);
        }
    }

    /**
     * 商品
     */
    class GoodsViewHolder extends RecyclerView.ViewHolder {

        private View contentLine;
        private LinearLayout contentLayout;
        private CheckBox checkBox;
        private ImageView photo;
        private TextView goodsName;
        private TextView goodsDetail;
        private TextView sellingPrice;

        private Button addButton;
        private Button cutButton;
        private TextView numberText;

        public GoodsViewHolder(View convertView) {
            super(convertView);

            contentLine = itemView.findViewById(R.id.content_line);
            contentLayout = (LinearLayout) itemView.findViewById(R.id.content_layout);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_adapter_mall_shopping_cart);
            photo = (ImageView) itemView.findViewById(R.id.iv_adapter_mall_shopping_cart_photo);
            goodsName = (TextView) itemView.findViewById(R.id.tv_adapter_mall_shopping_cart_product_name);
            goodsDetail = (TextView) itemView.findViewById(R.id.tv_adapter_mall_shopping_cart_product_detail);
            sellingPrice = (TextView) itemView.findViewById(R.id.tv_adapter_mall_shopping_cart_selling_price);

            RelativeLayout layout = (RelativeLayout) itemView.findViewById(R.id.ic_adapter_mall_shopping_cart_increase_reduce);
            addButton = (Button) layout.findViewById(R.id.btn_ic_mall_add);
            cutButton = (Button) layout.findViewById(R.id.btn_ic_mall_cut);
            numberText = (TextView) layout.findViewById(R.id.tv_ic_mall_num_value);
        }
    }

    /**
     * 商户底部计算
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout footLayout;
        private View taxesLayout;
        private TextView taxesText;
        private TextView taxesAndFeesText;

        private View tipsLayout;
        private TextView tipsTitle;
        private TextView tipsMessage;
        private TextView tipsValue;

        private View deliveryFeeLayout;
        private TextView expressFeeText;

        public FooterViewHolder(View view) {
            super(view);
            footLayout = (LinearLayout) view.findViewById(R.id.foot_layout);

            taxesLayout = view.findViewById(R.id.layout_adapter_mall_shop_cart_taxes);
            taxesText = (TextView) view.findViewById(R.id.tv_adapter_mall_shop_cart_taxes);
            taxesAndFeesText = (TextView) view.findViewById(R.id.tv_adapter_mall_shop_cart_taxes_and_fees);

            tipsLayout = view.findViewById(R.id.layout_adapter_mall_shop_cart_tips);
            tipsTitle = (TextView) view.findViewById(R.id.tv_adapter_mall_shop_cart_tips_title);
            tipsMessage = (TextView) view.findViewById(R.id.tv_adapter_mall_shop_cart_tips_msg);
            tipsValue = (TextView) view.findViewById(R.id.tv_adapter_mall_shop_cart_tips_value);

            deliveryFeeLayout = view.findViewById(R.id.layout_adapter_mall_shop_cart_delivery_fee);
            expressFeeText = (TextView) view.findViewById(R.id.tv_adapter_mall_shop_cart_express_fee);
        }
    }
}
