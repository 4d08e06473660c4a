/*
 * Binds a list of orders to rows, inflating one coupon_order_item layout per row and recycling it
 * through a ViewHolder kept in the row's tag. getView fills each row in two passes. The first sets
 * the title, picture and bottom bar by order type: shanhui, ecommerce, hotel, or any other type
 * handled as a coupon order. The second sets the state label and colour, date line, quantity,
 * amount and action buttons by type and order_state. Those buttons open the payment result screen
 * or the refund result screen, or build a confirm dialog that cancels a refund through
 * CouponOrderApi. Every row shares the activity, the user id read once in the constructor, and the
 * listener and callback given through the setters.
 */
package com.mirilia.views.adapters.list;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.callback.RequestCallback;
import com.mirilia.model.shop.BusinessTicket;
import com.mirilia.model.shop.CouponOrder;
import com.mirilia.model.shop.Order;
import com.mirilia.model.shop.OrderGoods;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.text.DateUtils;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.pay.PaymentResultActivity;
import com.mirilia.views.activity.shop.OrderRefundResultActivity;
import com.mirilia.views.common.dialog.ConfirmDialog2;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.webservice.shop.CouponOrderApi;
import com.mirilia.webservice.task.AddressBookDoc;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OrderAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, read resources and colours, start screens, and as the context for
     * toasts and dialogs. getView checks it for null only before the state pass.
     */
    private Activity activity;
    /**
     * Kept by reference and read directly by getCount and getItem, so it must be non-null.
     * Elements may be null; a null order leaves the row's views untouched.
     */
    private List<Order> orders;
    private ImageLoader imageLoader;
    /**
     * One listener shared by every ecommerce row's refund-detail button. The clicked view's tag
     * carries that row's business, so the listener can tell rows apart.
     */
    View.OnClickListener clickListener;
    /** 取消退款回调 */
    RequestCallback cancelCallback;
    private AddressBookDoc addressBook;
    /**
     * Fixed at construction, so every cancel request from this adapter sends the id read then,
     * even if the current user later changes.
     */
    private int userId = 0;
    
    /**
     * Every amount is divided by 100d before formatting, and this pattern always prints two
     * decimals: an act_price of 12345 shows as 123.45, and 5 shows as 0.05.
     */
    private DecimalFormat priceFormat = new DecimalFormat("0.00");

    /**
     * Reads the current user id from the application's AddressBookDoc right away, so that document
     * must be available before the adapter is built.
     */
    public OrderAdapter(Activity activity, List<Order> orders) {
        this.activity = activity;
        this.orders = orders;
        this.imageLoader = ImageLoader.getInstance();
        addressBook = AppApplication.getInstance(activity).getAddressBookDoc();
        userId = addressBook.getCurrentUid();
    }

    @Override
    public int getCount() {
        return this.orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids describe slots, not orders, and change when
        // setOrders swaps the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with a null parent, so the parent's layout params are not applied. The
            // holder caches the nine child views, so findViewById runs once per inflated row
            // rather than on every bind.
            convertView = activity.getLayoutInflater().inflate(R.layout.coupon_order_item, null);
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            holder.stateView = (TextView) convertView.findViewById(R.id.tv_state);
            holder.picView = (ImageView) convertView.findViewById(R.id.img_coupon_pic);
            holder.validTimeView = (TextView) convertView.findViewById(R.id.tv_valid_time);
            holder.numView = (TextView) convertView.findViewById(R.id.tv_num);
            holder.totalMoneyView = (TextView) convertView.findViewById(R.id.tv_total_money);
            holder.bottomLayout = (LinearLayout) convertView.findViewById(R.id.ll_bottom);
            holder.refundDetailView = (TextView) convertView.findViewById(R.id.tv_refund_detail);
            holder.cancelView = (TextView) convertView.findViewById(R.id.tv_cancle); 
            convertView.setTag(holder);
        } else {
            // A recycled row gets back the holder stored in its tag when it was first inflated.
            holder = (ViewHolder) convertView.getTag();
        }

        // A null order skips all binding and returns the row as it was.
        final Order order = orders.get(position);

        if (order != null) {
            // A missing or empty coupon list becomes a fresh CouponOrder, and a missing ticket
            // becomes a fresh BusinessTicket. The coupon branch and expiry dates can then call
            // getters without null checks. Only the first coupon is ever shown.
            List<CouponOrder> couponLists = order.getCouponList();
            CouponOrder coupon = null;
            if (ValidationUtils.isEmpty(couponLists)) {
                coupon = new CouponOrder();
            } else {
                 coupon = couponLists.get(0);
            }
            String currency = order.getCurrency();
            BusinessTicket businessTicket = null;
            if (coupon.getCoupon() == null) {
                businessTicket = new BusinessTicket();
            } else {
                businessTicket = coupon.getCoupon();
            }
            // First pass: title, picture and bottom bar by order type. Each branch makes the state
            // label non-clickable.
            if (order.getType() != null && "shanhui".equals(order.getType())) {

                // With no goods, the title is not set and keeps the recycled row's text.
                if (!ValidationUtils.isEmpty(order.getGoodsList())
                        && order.getGoodsList().size() > 0) {
                    holder.titleView.setText(order.getGoodsList().get(0).getGoods_name());
                }
                
                // Uses the first picture name of the first goods item. A null or empty link
                // anywhere in that chain falls back to the default square image.
                if (!ValidationUtils.isEmpty(order.getGoodsList()) && order.getGoodsList().get(0) != null
                        && !ValidationUtils.isEmpty(order.getGoodsList().get(0).getPicnames())
                        && !StringUtils.isEmpty(order.getGoodsList().get(0).getPicnames().get(0))) {
                   
                    ImageDisplayUtils.displayWithOptions(order.getGoodsList().get(0).getPicnames()
                            .get(0), holder.picView, ImageDisplayUtils.squareLoadingOptions, 1);
                    
                } else {
                    holder.picView.setImageResource(R.drawable.img_public_def_load_square);
                }
                
                holder.bottomLayout.setVisibility(View.VISIBLE);
                holder.stateView.setClickable(false);
            } else if (order.getType() != null && "ecommerce".equals(order.getType())) {

                // The title is the business name. Appending "" turns a null name into the text
                // "null", and a null business leaves the title unchanged.
                if (order.getBusiness() != null) {
                    holder.titleView.setText(order.getBusiness().getName() + "");
                }
                // Picture source is main_pic if non-empty, else pictures if non-empty, else null.
                // Goods index 0 is read without a check, so ecommerce orders must carry at least
                // one goods item.
                ImageDisplayUtils.displayWithOptions(
                    !TextUtils.isEmpty(order.getGoodsList().get(0).getMain_pic())? order.getGoodsList().get(0).getMain_pic():
                        !TextUtils.isEmpty(order.getGoodsList().get(0).getPictures())? order.getGoodsList().get(0).getPictures(): null,
                                holder.picView, ImageDisplayUtils.squareLoadingOptions, 1);
                // Ecommerce and hotel rows hide the bottom bar. Shanhui and coupon rows show it,
                // though the expired state hides it again later.
                holder.bottomLayout.setVisibility(View.GONE);
                holder.stateView.setClickable(false);
            }else if (order.getType() != null && "hotel".equals(order.getType())) {

                if (!ValidationUtils.isEmpty(order.getGoodsList())
                        && order.getGoodsList().size() > 0) {
                    holder.titleView.setText(order.getGoodsList().get(0).getGoods_name());
                }
                if (!ValidationUtils.isEmpty(order.getGoodsList()) && order.getGoodsList().get(0) != null
                        && !ValidationUtils.isEmpty(order.getGoodsList().get(0).getPicnames())
                        && !StringUtils.isEmpty(order.getGoodsList().get(0).getPicnames().get(0))) {
                    
                    ImageDisplayUtils.displayWithOptions(order.getGoodsList().get(0).getPicnames()
                            .get(0), holder.picView, ImageDisplayUtils.squareLoadingOptions, 1);
                    
                } else {
                    holder.picView.setImageResource(R.drawable.img_public_def_load_square);
                }
                
                holder.bottomLayout.setVisibility(View.GONE);
                holder.stateView.setClickable(false);
            } else {

                // Title falls back to the coupon's name when the ticket has no title. Picture
                // falls back to the default image when the ticket has no pic.
                if (businessTicket != null
                        && !StringUtils.isEmpty(businessTicket.getTitle())) {
                    holder.titleView.setText(businessTicket.getTitle());
                } else {
                    holder.titleView.setText(coupon.getName());
                }
                if (businessTicket != null
                        && !StringUtils.isEmpty(businessTicket.getPic())) {
                    ImageDisplayUtils.displayWithOptions(businessTicket.getPic(), 
                            holder.picView, ImageDisplayUtils.squareLoadingOptions, 1);
                } else {
                    holder.picView.setImageResource(R.drawable.img_public_def_load_square);
                }
                holder.bottomLayout.setVisibility(View.VISIBLE);
                holder.stateView.setClickable(false);
            }

            // Second pass. Ecommerce and hotel orders each switch on their own order_state codes;
            // every other type, shanhui included, shares the coupon switch below.
            if (activity != null && activity.getResources() != null) {

                final Resources mResources = activity.getResources();

                int orderState = order.getOrder_state(); 
                String type = order.getType();
                if (order.getType() != null && "ecommerce".equals(type)) {
                    
                    holder.stateView.setTextColor(activity.getResources().getColor(
                            R.color.order_505050));
                    
                    // The refund-detail button is always shown and fully restyled here, because a
                    // recycled row may carry refund styling and text from a coupon order.
                    holder.refundDetailView.setVisibility(View.VISIBLE);
                    holder.refundDetailView.setText(mResources.getString(R.string.feed_comment_text));
                    holder.refundDetailView.setBackgroundResource( R.drawable.sl_order_red_btn_bg);
                    holder.refundDetailView.setTextColor(activity.getResources().getColor(
                            kankan.wheel.R.color.title_bar_color));
                    // The shared listener is attached only when one has been set and the order
                    // has a business. It reads that business from the view tag, so the tag is set
                    // before the listener.
                    if (clickListener != null) {
                        if (order.getBusiness() != null) {
                            holder.refundDetailView.setTag(order.getBusiness());
                            holder.refundDetailView.setOnClickListener(clickListener);
                        } else {
                            holder.refundDetailView.setOnClickListener(null);
                        }
                    }
                    
                    // Order dates are taken directly as epoch milliseconds, unlike coupon expiry
                    // times, which are seconds multiplied by 1000.
                    holder.validTimeView.setText(mResources.getString(R.string.payment_time)
                            +DateUtils.formatDate("MM.dd.yyyy", new Date(order.getOrder_date())));
                    
                    // Quantity is the sum of goods_num over all goods: items with 2 and 3 show 5.
                    // The goods list must be non-null.
                    int goods_num = 0;
                    for (OrderGoods goodsList : order.getGoodsList()) {
                        goods_num = goodsList.getGoods_num() + goods_num;
                    }
                    holder.numView.setText(mResources.getString(R.string.quantity_1) + goods_num + "");
                    
                    // The total is the currency string followed by act_price / 100, for example
                    // "USD" and 2599 give USD25.99.
                    holder.totalMoneyView.setText(mResources.getString(R.string.total_1)
                            + currency + priceFormat.format(order.getAct_price()/100d));

                    // Only states 2, 11, 12, 14 and 15 set the label; any other state sets no
                    // text.
                    switch (orderState) {
                    
                    case 2:
                        holder.stateView.setText(R.string.str_mall_ecommerce_order_state_2);
                        break;
                    case 11:
                        holder.stateView.setText(R.string.str_mall_ecommerce_order_state_11);
                        break;
                    case 12:
                        holder.stateView.setText(R.string.str_mall_ecommerce_order_state_12);
                        break;
                    case 14:
                        holder.stateView.setText(R.string.str_mall_ecommerce_order_state_14);
                        break;
                    case 15:
                        // State 15 uses a literal English label rather than a string resource, so
                        // it is not translated.
                        holder.stateView.setText("Canceled");
                        break;
                    default:
                        break;
                }
                    
                    
                } else if (order.getType() != null && "hotel".equals(type)){
                    
                    // Quantity and total are computed as in the ecommerce branch. The
                    // refund-detail and cancel views are not touched here.
                    int goods_num = 0;
                    for (OrderGoods goodsList : order.getGoodsList()) {
                        goods_num = goodsList.getGoods_num() + goods_num;
                    }

                    holder.numView.setText(mResources.getString(R.string.quantity_1) + goods_num + "");
                    
                    holder.totalMoneyView.setText(mResources.getString(R.string.total_1)
                            + currency + priceFormat.format(order.getAct_price()/100d));
                    
                    holder.stateView.setTextColor(activity.getResources().getColor(
                            R.color.order_505050));
                    holder.validTimeView.setText(mResources.getString(R.string.payment_time)
                            + DateUtils.formatDate("MM.dd.yyyy", new Date(order.getOrder_date())));

                    // States 8, 9 and 10 map to the reserving, confirmed and refunded labels;
                    // other states set no text.
                    switch (order.getOrder_state()) {
                        case 8:
                            holder.stateView.setText(mResources.getString(R.string.hotel_Reserving));
                            break;
                        case 9:
                            holder.stateView.setText(mResources.getString(R.string.hotel_confirmed));
                            break;
                        case 10:
                            holder.stateView.setText(mResources.getString(R.string.hotel_refunded));
                            break;
                        
                    }
                    
                }else {
                    
                    // Each case sets the state label and colour, the date line, the quantity line,
                    // the amount, and which of the refund-detail and cancel buttons appear, with
                    // their listeners.
                    switch (orderState) {
                    
                        case 3:

                            holder.stateView.setText(mResources.getString(R.string.available));
                            holder.stateView.setTextColor(activity.getResources().getColor(
                                    R.color.order_yellow));
                            // Expiry comes from the first coupon's etm, read as seconds. The long
                            // cast applies before the multiply, so 1700000000 becomes
                            // 1700000000000 ms instead of overflowing int. With no coupons, the
                            // fresh CouponOrder's etm is used.
                            holder.validTimeView.setText(mResources
                                    .getString(R.string.expire_data_1)
                                    + DateUtils.formatDate("MM.dd.yyyy", new Date(
                                            (long) coupon.getEtm() * 1000L)));

                            // Shanhui rows show the sale price on the quantity line and the paid
                            // amount below it. Other rows show the coupon count, read straight
                            // from getCouponList(), which must be non-null.
                            if (!TextUtils.isEmpty(type) && "shanhui".equals(type)) {
                                holder.numView.setText(mResources.getString(R.string.shanhui_total_0)
                                                + currency + priceFormat.format(order.getSale_price()/100d));
                                holder.numView.setVisibility(View.VISIBLE);
                                
                                holder.totalMoneyView.setText(mResources.getString(R.string.payorder)
                                        + currency + priceFormat.format(order.getAct_price()/100d));
                            } else {
                                holder.numView.setText(mResources.getString(R.string.quantity_1)
                                        + order.getCouponList().size() + "");
                                holder.numView.setVisibility(View.VISIBLE);
                                holder.totalMoneyView.setText(mResources.getString(R.string.payorder)
                                        + currency + priceFormat.format(order.getAct_price()/100d));
                            }

                            // Available orders hide refund details and turn the cancel slot into a
                            // red check button.
                            holder.refundDetailView.setVisibility(View.GONE);

                            holder.cancelView.setVisibility(View.VISIBLE);
                            holder.cancelView.setText(mResources.getString(R.string.shanhui_check));
                            holder.cancelView.setBackgroundResource(R.drawable.sl_order_red_btn_bg);
                            holder.cancelView.setTextColor(activity.getResources().getColor(
                                    kankan.wheel.R.color.title_bar_color));
                            // Each bind attaches a new listener that captures this row's final
                            // order, so a recycled row acts on the order it now shows.
                            holder.cancelView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Every button in this adapter checks connectivity first. When
                                    // offline it only shows a toast.
                                    if(!NetworkUtils.isNetworkConnected(activity)) {
                                        ToastUtils.showToast(activity,
                                                activity.getString(R.string.str_common_network_fail));
                                    } else {
                                        // The ticket is read again from the coupon list at click
                                        // time. It is null when that list is null or empty, unlike
                                        // the empty ticket used for display.
                                        BusinessTicket ticket = null;
                                        if (order.getCouponList() != null
                                                && order.getCouponList().size() > 0) {
                                            ticket = order.getCouponList().get(0).getCoupon();
                                        }
                                        PaymentResultActivity.startPaymentResult(activity, order.getBusiness(),
                                                order.getOrder_number(), order.getType(),
                                                ticket, false);
                                    }
                                }
                            });

                            break;

                        case 4:
                            holder.stateView.setText(mResources
                                    .getString(R.string.under_review));
                            holder.stateView.setTextColor(activity.getResources().getColor(
                                    R.color.order_yellow));

                            // In refund states the date line shows the refund count instead of a
                            // date.
                            holder.validTimeView.setText(mResources
                                    .getString(R.string.shanhui_refund_number)
                                    + order.getRefund_num() + "");
                            
                            holder.numView.setVisibility(View.GONE);
                            
                                // The refund amount is act_price / 100 scaled by refund_num over
                                // the coupon count, in float division. For example, act_price
                                // 10000, refund_num 2 and 4 coupons give 100.00 * 0.5 = 50.00.
                                // With no coupons, the whole act_price is shown.
                                holder.totalMoneyView.setText(mResources
                                        .getString(R.string.refund_amount)
                                        + currency
                                        + priceFormat.format(ValidationUtils.isEmpty(couponLists) ? order.getAct_price()/100d : order.getAct_price()/100d
                                                * (((float)order.getRefund_num()) / couponLists.size())));
                            
                            holder.refundDetailView.setVisibility(View.VISIBLE);
                            holder.refundDetailView.setText(mResources.getString(R.string.refund_details));
                            holder.refundDetailView.setBackgroundResource(R.drawable.sl_order_red_btn_bg);
                            holder.refundDetailView.setTextColor(activity.getResources().getColor(kankan.wheel.R.color.title_bar_color));
                            // Opens the refund result screen, passing the order number under the
                            // extra key orderid, with a slide-in transition.
                            holder.refundDetailView
                                    .setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            if(!NetworkUtils.isNetworkConnected(activity)) {
                                                 ToastUtils.showToast(activity, activity.getString(R.string.str_common_network_fail));
                                            } else {
                                            Intent intent = new Intent(activity, OrderRefundResultActivity.class);
                                            intent.putExtra("orderid", order.getOrder_number());
                                            activity.startActivity(intent);
                                            activity.overridePendingTransition(R.anim.push_left_in,
                                                    R.anim.push_not_move);
                                            }  
                                        }
                                    });

                            // In this state the cancel slot cancels the pending refund. Its
                            // styling is set after the listener, below.
                            holder.cancelView.setVisibility(View.VISIBLE);
                            holder.cancelView.setText(mResources.getString(R.string.str_common_cancel));
                            holder.cancelView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(!NetworkUtils.isNetworkConnected(activity)) {
                                        ToastUtils.showToast(activity,
                                                activity.getString(R.string.str_common_network_fail));
                                    } else {
                                        // Only codes of coupons whose status is 8 are collected.
                                        // If none match, the tap does nothing further.
                                        final List<String> coupons = new ArrayList<String>();
                                        List<CouponOrder> lists = order.getCouponList();
                                        if (!ValidationUtils.isEmpty(lists)) {
                                            for (int i = 0; i < lists.size(); i++) {
                                                if (lists.get(i).getStatus() == 8) {
                                                    coupons.add(lists.get(i).getCoupon_code());
                                                }
                                            }
                                        }

                                        if (!ValidationUtils.isEmpty(coupons)) {

                                            // The dialog is built only when a cancel callback has
                                            // been set, because the API call below reports to it.
                                            if (cancelCallback != null) {
                                                String title = mResources.getString(R.string.refund_cancel);
                                                String message = mResources.getString(R.string.refund_cancel_this_order);
                                                String okButton = activity.getResources().getString(R.string.ok);
                                                final ConfirmDialog2 cancelOrder = new ConfirmDialog2(
                                                        activity, title, message, false, false);

                                                // OK dismisses the dialog first, then sends five
                                                // values through a new CouponOrderApi: the user id,
                                                // the order number, the raw act_price as a float
                                                // (not divided by 100), the collected codes, and 45.
                                                cancelOrder.setOkButton(okButton, new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        cancelOrder.dismiss();
                                                        final CouponOrderApi couponOrderApi = new CouponOrderApi(
                                                                cancelCallback);
                                                        couponOrderApi.cancelRefund(userId,
                                                                order.getOrder_number(),
                                                                (float) order.getAct_price(), coupons, 45);
                                                    }
                                                });

                                                cancelOrder.setCancelButton(activity.getResources().getString(R.string.str_common_cancel), new View.OnClickListener() {
                                                     @Override
                                                     public void onClick(View v) {
                                                         cancelOrder.dismiss();
                                                     }
                                                });
                                            }

                                        }
                                    }
                                }
                            });
                            // Applied after the listener. It replaces the red style a recycled row
                            // may carry from state 3.
                            holder.cancelView.setBackgroundResource(R.drawable.sl_login_btn_bg);
                            holder.cancelView.setTextColor(activity.getResources().getColor(
                                    kankan.wheel.R.color.white));
                            break;

                        case 6:

                            holder.stateView.setText(mResources
                                    .getString(R.string.refund_sent));
                            holder.stateView.setTextColor(activity.getResources().getColor(
                                    R.color.order_505050));

                            // Shanhui is matched ignoring case here. Its date line shows the sale
                            // price without the currency prefix; other types show the refund
                            // count.
                            if ("shanhui".equalsIgnoreCase(order.getType())) {
                                holder.validTimeView.setText(mResources
                                    .getString(R.string.shanhui_total_0) + priceFormat.format(order.getSale_price()/100d));
                            } else {
                                holder.validTimeView.setText(mResources
                                        .getString(R.string.shanhui_refund_number)
                                        + order.getRefund_num() + "");
                            }
                            holder.numView.setVisibility(View.GONE);
                            
                            // Same refund-amount formula as the under-review state, falling back
                            // to the full act_price when there are no coupons.
                            holder.totalMoneyView.setText(mResources
                                    .getString(R.string.refund_amount)
                                    + currency
                                    + priceFormat.format(ValidationUtils.isEmpty(couponLists) ? order.getAct_price()/100d : order.getAct_price()/100d
                                            * (((float) order.getRefund_num()) / couponLists.size())));

                            holder.refundDetailView.setVisibility(View.VISIBLE);
                            holder.refundDetailView.setText(mResources.getString(R.string.refund_details));
                            holder.refundDetailView.setBackgroundResource(R.drawable.sl_order_red_btn_bg);
                            holder.refundDetailView.setTextColor(activity.getResources().getColor(kankan.wheel.R.color.title_bar_color));
                            holder.refundDetailView
                                    .setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            if(!NetworkUtils.isNetworkConnected(activity)) {
                                                ToastUtils.showToast(activity,
                                                        activity.getString(R.string.str_common_network_fail));
                                            } else {
                                            Intent intent = new Intent(activity, OrderRefundResultActivity.class);
                                            intent.putExtra("orderid", order.getOrder_number());
                                            activity.startActivity(intent);
                                            activity.overridePendingTransition(R.anim.push_left_in,R.anim.push_not_move);
                                            }
                                        }
                                    });
                            // Hiding the cancel slot keeps a listener left from an earlier binding
                            // of this row out of reach.
                            holder.cancelView.setVisibility(View.GONE);
                            break;

                        // Laid out like the under-review state, except that the cancel button is
                        // hidden.
                        case 5:
                            holder.stateView.setText(mResources.getString(R.string.refund_cancel_in_process));
                            holder.stateView.setTextColor(activity.getResources().getColor(
                                    R.color.order_yellow));

                            holder.validTimeView.setText(mResources.getString(R.string.shanhui_refund_number)
                                + order.getRefund_num() + "");
                             
                            holder.numView.setVisibility(View.GONE);
                            
                            holder.totalMoneyView.setText(mResources.getString(R.string.refund_amount)
                                    + currency
                                    + priceFormat.format(ValidationUtils.isEmpty(couponLists) ? order.getAct_price()/100d : order.getAct_price()/100d
                                            * (((float) order.getRefund_num()) / couponLists.size())));

                            holder.refundDetailView.setVisibility(View.VISIBLE);
                            holder.refundDetailView.setText(mResources.getString(R.string.refund_details));
                            holder.refundDetailView.setBackgroundResource(R.drawable.sl_order_red_btn_bg);
                            holder.refundDetailView.setTextColor(activity.getResources().getColor(kankan.wheel.R.color.title_bar_color));
                            holder.refundDetailView
                                    .setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            if(!NetworkUtils.isNetworkConnected(activity)) {
                                                ToastUtils.showToast(activity,
                                                        activity.getString(R.string.str_common_network_fail));
                                            } else {
                                            Intent intent = new Intent(activity, OrderRefundResultActivity.class);
                                            intent.putExtra("orderid", order.getOrder_number());
                                            activity.startActivity(intent);
                                            activity.overridePendingTransition(R.anim.push_left_in,R.anim.push_not_move);
                                            }
                                        }
                                    });
                            holder.cancelView.setVisibility(View.GONE);
                            break;

                        // Done orders hide both buttons and show the payment date from order_date
                        // in milliseconds.
                        case 7:
                            holder.stateView.setText(mResources.getString(R.string.primary_done));
                            holder.stateView.setTextColor(activity.getResources().getColor(
                                    R.color.order_505050));
                            holder.cancelView.setVisibility(View.GONE);
                            holder.refundDetailView.setVisibility(View.GONE);

                            holder.validTimeView.setText(mResources.getString(R.string.payment_time)
                                    + DateUtils.formatDate("MM.dd.yyyy", new Date(order
                                            .getOrder_date())));
                            
                            if (!StringUtils.isEmpty(type) && "shanhui".equals(type)) {
                                holder.numView.setText(mResources.getString(R.string.shanhui_total_0)+currency +priceFormat.format(order.getSale_price()/100d));
                                holder.totalMoneyView.setText(mResources.getString(R.string.payorder) + currency
                                        + priceFormat.format(order.getAct_price()/100d));
                            } else {
                                // Non-shanhui done rows count coupons, so getCouponList() must be
                                // non-null here.
                                holder.numView.setText(mResources.getString(R.string.quantity_1) + order.getCouponList().size());
                                holder.totalMoneyView.setText(mResources.getString(R.string.total_1)  + currency
                                        + priceFormat.format(order.getAct_price()/100d));
                                
                            }
                            holder.numView.setVisibility(View.VISIBLE);
                            break;
                        // Any other state is shown as expired. The bottom bar is hidden and the
                        // date line shows the first coupon's expiry in seconds times 1000.
                        default:
                            holder.bottomLayout.setVisibility(View.GONE);
                            holder.stateView.setText(mResources.getString(R.string.expire));
                            holder.stateView.setTextColor(activity.getResources().getColor(
                                    R.color.order_505050));
                            holder.validTimeView.setText(mResources.getString(R.string.valid_until) + 
                                    DateUtils.formatDate("MM.dd.yyyy", new Date((long) coupon.getEtm() * 1000L)));
                            // Counts coupons when there are any, otherwise goods, so an order with
                            // no coupons must still have a non-null goods list.
                            if(order != null && !ValidationUtils.isEmpty(order.getCouponList())) {
                                holder.numView.setText(mResources.getString(R.string.quantity_1) +order.getCouponList().size());
                            }else {
                                holder.numView.setText(mResources.getString(R.string.quantity_1) + order.getGoodsList().size());
                            }
                            
                           holder.numView.setVisibility(View.VISIBLE);
                            holder.totalMoneyView.setText(mResources.getString(R.string.payorder) + currency
                                            + priceFormat.format(order.getAct_price() / 100d));
                    }
                }
            }
            
        }

        return convertView;
    }
    
    /**
     * Used only by ecommerce rows whose order has a business. It takes effect for rows bound after
     * the call; rows already bound keep the listener they got.
     */
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Swaps the list reference and asks every attached view to rebind. The new list must be
     * non-null because getCount calls size on it.
     */
    public void setOrders(List<Order> orders) {
        this.orders = orders;
        notifyDataSetChanged();
    }
    
    /**
     * Must be set before the user taps cancel, or no confirm dialog is built for that tap.
     */
    public void setCancelCallback(RequestCallback callback) {
      this.cancelCallback = callback;
    }

    /**
     * One holder per inflated row, filled once and reused for every later order bound to that row.
     */
    class ViewHolder {
        TextView titleView;
        TextView stateView;
        ImageView picView;
        TextView validTimeView;
        TextView numView;
        TextView totalMoneyView;
        LinearLayout bottomLayout;
        TextView refundDetailView;
        TextView cancelView;
    } 
}
