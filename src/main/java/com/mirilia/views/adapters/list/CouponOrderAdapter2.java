/*
 * Binds a list of Order objects into rows of the coupon_order_item layout for a RecyclerView.
 * onBindViewHolder makes two passes over the order type ("shanhui", "ecommerce", "topup", "hotel",
 * or any other value treated as a coupon order). The first pass picks the title, image and which
 * parts of the row are visible. The second pass fills in the state label, dates, counts, amounts
 * and action buttons, and for coupon orders it switches on the order state. Three listeners are
 * supplied from outside through setters: one for row clicks, one for the comment button, and one
 * that receives the cancel-refund request result. setOrders swaps the whole list and redraws.
 */
package com.mirilia.views.adapters.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * 我的订单2
 *
 */
public class CouponOrderAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The "0.00" pattern always prints two decimals, so an amount of 12.5 shows as "12.50".
     */
    private DecimalFormat priceFormat = new DecimalFormat("0.00");
    /**
     * 订单集合
     */
    private List<Order> orders;
    /**
     * The activity that owns the list. Rows use it for resources, network checks, toasts and
     * starting other activities.
     */
    private Activity activity;
    /**
     * Taken from the parent view group each time a holder is created.
     */
    private Context context;
    private OnItemClickListener onItemClickListener;
    private ImageLoader imageLoader;
    /**
     * Supplied through setClickListener and attached to the comment button on ecommerce and topup
     * rows. It reads the order's business from the view tag.
     */
    View.OnClickListener clickListener;
    private AddressBookDoc addressBookDoc;
    /**
     * Read once in the constructor and passed to cancelRefund. If the current user changes later,
     * this adapter does not see it.
     */
    private int userId = 0;
    /**
     * Receives the result of the cancel-refund request. The confirm dialog is only built when this
     * is non-null.
     */
    RequestCallback refundListener;


    /**
     * @param orders   订单集合
     */
    public CouponOrderAdapter2(Activity activity, List<Order> orders) {
        super();
        this.activity = activity;
        this.orders = orders;
        imageLoader = ImageLoader.getInstance();
        // Gets the address book document from the application singleton, only so the current user
        // id can be captured at construction.
        addressBookDoc = AppApplication.getInstance(activity).getAddressBookDoc();
        userId = addressBookDoc.getCurrentUid();

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        context = viewGroup.getContext();
        // Inflates with attachToRoot false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.coupon_order_item, viewGroup, false);
        return new CouponOrderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        CouponOrderViewHolder viewHolder = (CouponOrderViewHolder) holder;

        // The listener is attached only if it was set before this bind, and it reports the
        // position captured now. A row bound before setOnItemClickListener gets no click handler
        // until it is bound again.
        if (onItemClickListener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(position);
                }
            });

        }

        // A null entry in the list skips the rest of the binding for this row.
        final Order order = orders.get(position);
        if (order != null) {
            List<CouponOrder> couponList = order.getCouponList();
            CouponOrder couponOrder;
            // With no coupons, an empty CouponOrder stands in, so the later reads of name and etm
            // have an object to call.
            if (ValidationUtils.isEmpty(couponList)) {
                couponOrder = new CouponOrder();
            } else {
                couponOrder = couponList.get(0);
            }
            String currency = order.getCurrency();
            BusinessTicket coupon;
            // Likewise, an empty BusinessTicket replaces a missing coupon, so coupon is never null
            // below.
            if (couponOrder.getCoupon() == null) {
                coupon = new BusinessTicket();
            } else {
                coupon = couponOrder.getCoupon();
            }

            // Rows are recycled, so the dividers and logistics view are reset on every bind. Only
            // the ecommerce branch hides the dividers and shows logistics.
            viewHolder.divider1.setVisibility(View.VISIBLE);
            viewHolder.divider2.setVisibility(View.VISIBLE);
            viewHolder.logisticsView.setVisibility(View.GONE);
            // Shanhui rows take the title from the first goods name and the image from that goods'
            // first picture name. If there is no usable picture, the square placeholder is shown.
            if (order.getType() != null && "shanhui".equals(order.getType())) {
                if (!ValidationUtils.isEmpty(order.getGoodsList()) && order.getGoodsList().size() > 0) {
                    viewHolder.titleView.setText(order.getGoodsList().get(0).getGoods_name());
                }
                if (order.getGoodsList().get(0) != null && !ValidationUtils.isEmpty(order.getGoodsList().get(0).getPicnames()) && !StringUtils.isEmpty(order.getGoodsList().get(0).getPicnames().get(0))) {
                    ImageDisplayUtils.displayWithOptions(order.getGoodsList().get(0).getPicnames().get(0), viewHolder.couponImage, ImageDisplayUtils.squareLoadingOptions, 1);
                } else {
                    viewHolder.couponImage.setImageResource(R.drawable.img_public_def_load_square);
                }
                viewHolder.bottomLayout.setVisibility(View.VISIBLE);
                viewHolder.stateView.setClickable(false);

            } else if (order.getType() != null && "ecommerce".equals(order.getType())) {
                // Ecommerce rows are titled with the business name rather than a goods name.
                if (order.getBusiness() != null) {
                    viewHolder.titleView.setText(order.getBusiness().getName() + "");
                }
                // Image preference order is main_pic, then pictures, then null. ImageDisplayUtils
                // gets null when both strings are empty.
                ImageDisplayUtils.displayWithOptions(!TextUtils.isEmpty(order.getGoodsList().get(0).getMain_pic()) ? order.getGoodsList().get(0).getMain_pic() : (!TextUtils.isEmpty(order.getGoodsList().get(0).getPictures()) ? order.getGoodsList().get(0).getPictures() : null), viewHolder.couponImage, ImageDisplayUtils.squareLoadingOptions, 1);
                viewHolder.bottomLayout.setVisibility(View.GONE);
                viewHolder.divider1.setVisibility(View.GONE);
                viewHolder.divider2.setVisibility(View.GONE);
                // Ecommerce rows replace the bottom layout and dividers with the logistics text.
                viewHolder.logisticsView.setVisibility(View.VISIBLE);
                viewHolder.logisticsView.setText(order.getLogistics());
                viewHolder.stateView.setClickable(false);
            } else if (order.getType() != null && "topup".equals(order.getType())) {
                // Topup rows take the title from the first goods name and the image from that
                // goods' pictures field, and they hide the bottom layout.
                if (order.getGoodsList() != null && order.getGoodsList().size() > 0) {
                    viewHolder.titleView.setText(order.getGoodsList().get(0).getGoods_name() + "");
                }
                ImageDisplayUtils.displayWithOptions(!TextUtils.isEmpty(order.getGoodsList().get(0).getPictures()) ? order.getGoodsList().get(0).getPictures() : null, viewHolder.couponImage, ImageDisplayUtils.squareLoadingOptions, 1);
                viewHolder.bottomLayout.setVisibility(View.GONE);
                viewHolder.stateView.setClickable(false);
            } else if (order.getType() != null && "hotel".equals(order.getType())) {
                // Hotel rows use the same title and image rules as shanhui rows but hide the
                // bottom layout.
                if (!ValidationUtils.isEmpty(order.getGoodsList()) && order.getGoodsList().size() > 0) {
                    viewHolder.titleView.setText(order.getGoodsList().get(0).getGoods_name());
                }
                if (order.getGoodsList().get(0) != null && !ValidationUtils.isEmpty(order.getGoodsList().get(0).getPicnames()) && !StringUtils.isEmpty(order.getGoodsList().get(0).getPicnames().get(0))) {
                    ImageDisplayUtils.displayWithOptions(order.getGoodsList().get(0).getPicnames().get(0), viewHolder.couponImage, ImageDisplayUtils.squareLoadingOptions, 1);
                } else {
                    viewHolder.couponImage.setImageResource(R.drawable.img_public_def_load_square);
                }
                viewHolder.bottomLayout.setVisibility(View.GONE);
                viewHolder.stateView.setClickable(false);
            } else {
                // Coupon rows prefer the coupon's title and picture, then fall back to the coupon
                // order's name and the placeholder image.
                if (coupon != null && !StringUtils.isEmpty(coupon.getTitle())) {
                    viewHolder.titleView.setText(coupon.getTitle());
                } else {
                    viewHolder.titleView.setText(couponOrder.getName());
                }
                if (coupon != null && !StringUtils.isEmpty(coupon.getPic())) {
                    ImageDisplayUtils.displayWithOptions(coupon.getPic(), viewHolder.couponImage, ImageDisplayUtils.squareLoadingOptions, 1);
                } else {
                    viewHolder.couponImage.setImageResource(R.drawable.img_public_def_load_square);
                }
                viewHolder.bottomLayout.setVisibility(View.VISIBLE);
                viewHolder.stateView.setClickable(false);
            }

            // The second pass fills in state, dates and amounts. It runs only when the activity
            // and its resources are available.
            if (activity != null && activity.getResources() != null) {
                Resources resources = activity.getResources();
                int status = order.getOrder_state();
                String type = order.getType();
                // Ecommerce rows always show the comment button, styled red with the title-bar
                // text color.
                if (order.getType() != null && "ecommerce".equals(type)) {
                    viewHolder.stateView.setTextColor(activity.getResources().getColor(R.color.order_505050));
                    viewHolder.refundDetailView.setVisibility(View.VISIBLE);
                    viewHolder.refundDetailView.setText(resources.getString(R.string.feed_comment_text));
                    viewHolder.refundDetailView.setBackgroundResource(R.drawable.sl_order_red_btn_bg);
                    viewHolder.refundDetailView.setTextColor(activity.getResources().getColor(R.color.title_bar_color));
                    // The comment button is wired only when a click listener was supplied and the
                    // order has a business, which is set as the view's tag for the listener to
                    // read.
                    if (clickListener != null) {
                        if (order.getBusiness() != null) {
                            viewHolder.refundDetailView.setTag(order.getBusiness());
                            viewHolder.refundDetailView.setOnClickListener(clickListener);//评论
                        } else {
                            viewHolder.refundDetailView.setOnClickListener(null);
                        }
                    }
                    // order_date is used directly as epoch milliseconds and shown as MM.dd.yyyy.
                    viewHolder.validTimeView.setText(resources.getString(R.string.payment_time) + DateUtils.formatDate("MM.dd.yyyy", new Date(order.getOrder_date())));

                    // The quantity is the sum of goods_num across the goods list. For example, two
                    // goods with quantities 2 and 3 display 5.
                    int num = 0;

                    for (OrderGoods orderGoods : order.getGoodsList()) {
                        num = orderGoods.getGoods_num() + num;
                    }
                    viewHolder.numView.setText(resources.getString(R.string.quantity_1) + num);
                    // act_price is divided by 100 before formatting, so 1999 with currency "$"
                    // shows "$19.99".
                    viewHolder.totalMoneyView.setText("Wow, You Only Paid:" + currency + priceFormat.format(order.getAct_price() / 100.0));

                    // Ecommerce state codes 12, 2, 11, 14, 15 and 16 each set their own label.
                    // Code 12 is green, 11 is orange, and the rest use the grey order color.
                    switch (status) {

                        case 12:
                            viewHolder.stateView.setText(R.string.str_mall_ecommerce_order_state_12);
                            viewHolder.stateView.setTextColor(Color.parseColor("#53983d"));

                            break;

                        case 2:
                            viewHolder.stateView.setText("Delivered");
                            viewHolder.stateView.setTextColor(activity.getResources().getColor(R.color.order_505050));
                            break;

                        case 11:
                            viewHolder.stateView.setText(R.string.str_mall_ecommerce_order_state_11);
                            viewHolder.stateView.setTextColor(Color.parseColor("#ffaa28"));
                            break;
                        case 14:
                            viewHolder.stateView.setText(R.string.str_mall_ecommerce_order_state_14);
                            viewHolder.stateView.setTextColor(activity.getResources().getColor(R.color.order_505050));
                            break;
                        case 15:
                            viewHolder.stateView.setText("Canceled");
                            viewHolder.stateView.setTextColor(activity.getResources().getColor(R.color.order_505050));
                            break;
                        case 16:
                            viewHolder.stateView.setText("Refund");
                            viewHolder.stateView.setTextColor(activity.getResources().getColor(R.color.order_505050));
                            break;

                    }

                } else if (order.getType() != null && "topup".equals(type)) {
                    viewHolder.stateView.setTextColor(activity.getResources().getColor(R.color.order_505050));
                    viewHolder.refundDetailView.setVisibility(View.VISIBLE);
                    viewHolder.refundDetailView.setText(resources.getString(R.string.feed_comment_text));
                    viewHolder.refundDetailView.setBackgroundResource(R.drawable.sl_order_red_btn_bg);
                    viewHolder.refundDetailView.setTextColor(activity.getResources().getColor(R.color.title_bar_color));
                    if (clickListener != null) {
                        if (order.getBusiness() != null) {
                            viewHolder.refundDetailView.setTag(order.getBusiness());
                            viewHolder.refundDetailView.setOnClickListener(clickListener);//评论
                        } else {
                            viewHolder.refundDetailView.setOnClickListener(null);
                        }
                    }
                    viewHolder.validTimeView.setText(resources.getString(R.string.payment_time) + DateUtils.formatDate("MM.dd.yyyy", new Date(order.getOrder_date())));
                    int num = 0;
                    for (OrderGoods orderGoods : order.getGoodsList()) {
                        num = orderGoods.getGoods_num() + num;
                    }
                    viewHolder.numView.setText(resources.getString(R.string.quantity_1) + num);
                    viewHolder.totalMoneyView.setText(resources.getString(R.string.total_1) + currency + priceFormat.format(order.getAct_price() / 100.0));
                    if (TextUtils.isEmpty(order.getOrder_status_des())) {
                        viewHolder.stateView.setText(R.string.str_mall_ecommerce_order_state_11);
                    } else {
                        viewHolder.stateView.setText(order.getOrder_status_des());
                    }

                } else if (order.getType() != null && "hotel".equals(type)) {

                    int num = 0;
                    for (OrderGoods orderGoods : order.getGoodsList()) {
                        num = orderGoods.getGoods_num() + num;
                    }
                    viewHolder.numView.setText(resources.getString(R.string.quantity_1) + num);
                    viewHolder.totalMoneyView.setText(resources.getString(R.string.total_1) + currency + priceFormat.format(order.getAct_price() / 100.0));
                    viewHolder.stateView.setTextColor(activity.getResources().getColor(R.color.order_505050));
                    viewHolder.validTimeView.setText(resources.getString(R.string.payment_time) + DateUtils.formatDate("MM.dd.yyyy", new Date(order.getOrder_date())));
                    switch (order.getOrder_state()) {

                        case 8:
                            viewHolder.stateView.setText(resources.getString(R.string.hotel_Reserving));

                            break;
                        case 9:
                            viewHolder.stateView.setText(resources.getString(R.string.hotel_confirmed));
                            break;

                        case 10:
                            viewHolder.stateView.setText(resources.getString(R.string.hotel_refunded));
                            break;

                    }

                } else {
                    // Shanhui orders and plain coupon orders fall through to here. They switch on
                    // the order state to choose the label, amounts and which of the two buttons
                    // appear.
                    switch (status) {
                        case 3://可用
                            viewHolder.stateView.setText(resources.getString(R.string.available));
                            viewHolder.stateView.setTextColor(activity.getResources().getColor(R.color.order_yellow));
                            // etm is in seconds, so it is multiplied by 1000 for Date. The long
                            // cast happens before the multiply so the product cannot overflow int.
                            viewHolder.validTimeView.setText(resources.getString(R.string.expire_data_1) + DateUtils.formatDate("MM.dd.yyyy", new Date((long) couponOrder.getEtm() * 1000)));
                            // Shanhui orders show the sale total in the count slot. Other coupon
                            // orders show how many coupons the order holds.
                            if (!TextUtils.isEmpty(type) && "shanhui".equals(type)) {

                                viewHolder.numView.setText(resources.getString(R.string.shanhui_total_0) + currency + priceFormat.format(order.getSale_price() / 100.0));
                                viewHolder.numView.setVisibility(View.VISIBLE);
                                viewHolder.totalMoneyView.setText(resources.getString(R.string.payorder) + currency + priceFormat.format(order.getAct_price() / 100.0));
                            } else {
                                viewHolder.numView.setText(resources.getString(R.string.quantity_1) + order.getCouponList().size());
                                viewHolder.numView.setVisibility(View.VISIBLE);
                                viewHolder.totalMoneyView.setText(resources.getString(R.string.payorder) + currency + priceFormat.format(order.getAct_price() / 100.0));
                            }
                            viewHolder.refundDetailView.setVisibility(View.GONE);
                            viewHolder.cancelView.setVisibility(View.VISIBLE);
                            viewHolder.cancelView.setText(resources.getString(R.string.shanhui_check));
                            viewHolder.cancelView.setBackgroundResource(R.drawable.sl_order_red_btn_bg);
                            viewHolder.cancelView.setTextColor(activity.getResources().getColor(R.color.title_bar_color));
                            // The view button opens the payment result screen with the order's
                            // business, number and type.
                            viewHolder.cancelView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!NetworkUtils.isNetworkConnected(activity)) {
                                        ToastUtils.showToast(activity, activity.getString(R.string.str_common_network_fail));
                                    } else {
                                        // The coupon list is re-read at click time. The first
                                        // entry's coupon is passed, or null when the list is
                                        // empty.
                                        BusinessTicket coupon = null;
                                        if (order.getCouponList() != null && order.getCouponList().size() > 0) {
                                            coupon = order.getCouponList().get(0).getCoupon();
                                        }
                                        //点击查看，进入支付成功页面
                                        PaymentResultActivity.startPaymentResult(activity, order.getBusiness(), order.getOrder_number(), order.getType(), coupon, false);
                                    }
                                }
                            });
                            break;
                        case 4://退款中
                            viewHolder.stateView.setText(resources.getString(R.string.under_review));
                            viewHolder.stateView.setTextColor(activity.getResources().getColor(R.color.order_yellow));
                            viewHolder.validTimeView.setText(resources.getString(R.string.shanhui_refund_number) + order.getRefund_num());
                            viewHolder.numView.setVisibility(View.GONE);
                            // The refund amount is the paid price scaled by the share of coupons
                            // refunded. For example, act_price 3000 with refund_num 2 of 3 coupons
                            // gives 30.00 × (2/3) = 20.00. The float cast keeps 2/3 from
                            // truncating to 0. Without coupons the full paid price is shown.
                            viewHolder.totalMoneyView.setText(resources.getString(R.string.refund_amount) + currency + priceFormat.format(ValidationUtils.isEmpty(couponList) ? order.getAct_price() / 100.0 : (order.getAct_price() / 100.0) * ((float) order.getRefund_num() / couponList.size())));
                            viewHolder.refundDetailView.setVisibility(View.VISIBLE);
                            viewHolder.refundDetailView.setText(resources.getString(R.string.refund_details));
                            viewHolder.refundDetailView.setBackgroundResource(R.drawable.sl_order_red_btn_bg);
                            viewHolder.refundDetailView.setTextColor(activity.getResources().getColor(R.color.title_bar_color));
                            // Refund details opens OrderRefundResultActivity with the order number
                            // under the "orderid" extra and a slide-in transition. It toasts
                            // instead when there is no network.
                            viewHolder.refundDetailView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    if (!NetworkUtils.isNetworkConnected(activity)) {
                                        ToastUtils.showToast(activity, activity.getString(R.string.str_common_network_fail));
                                    } else {
                                        Intent intent = new Intent(activity, OrderRefundResultActivity.class);
                                        intent.putExtra("orderid", order.getOrder_number());
                                        activity.startActivity(intent);
                                        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);//跳转到退款详情
                                    }
                                }
                            });
                            viewHolder.cancelView.setVisibility(View.VISIBLE);
                            viewHolder.cancelView.setText(resources.getString(R.string.str_common_cancel));
                            // Cancelling a refund collects the codes of coupons whose status is 8.
                            // The confirm dialog is built only when at least one code is found and
                            // a refund listener is set.
                            viewHolder.cancelView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!NetworkUtils.isNetworkConnected(activity)) {
                                        ToastUtils.showToast(activity, activity.getString(R.string.str_common_network_fail));
                                    } else {
                                        final List<String> codeList = new ArrayList<String>();
                                        List<CouponOrder> couponOrders = order.getCouponList();
                                        if (!ValidationUtils.isEmpty(couponOrders)) {
                                            for (int j = 0; j < couponOrders.size(); j++) {
                                                if (couponOrders.get(j).getStatus() == 8)//退款中
                                                {
                                                    codeList.add(couponOrders.get(j).getCoupon_code());
                                                }
                                            }
                                        }
                                        if (!ValidationUtils.isEmpty(codeList) && refundListener != null) {
                                            String title = resources.getString(R.string.refund_cancel);
                                            String message = resources.getString(R.string.refund_cancel_this_order);
                                            String ok = activity.getResources().getString(R.string.ok);
                                            final ConfirmDialog2 confirmDialog = new ConfirmDialog2(activity, title, message, false, false);

                                            confirmDialog.setOkButton(ok, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    confirmDialog.dismiss();
                                                    // The dialog is dismissed before the request is
                                                    // sent. act_price is passed raw as a float, not
                                                    // divided by 100, along with the user id, order
                                                    // number, collected codes and 45. The result goes to
                                                    // refundListener.
                                                    new CouponOrderApi(refundListener).cancelRefund(userId, order.getOrder_number(), (float) order.getAct_price(), codeList, 45);

                                                }
                                            });
                                            confirmDialog.setCancelButton(activity.getResources().getString(R.string.str_common_cancel), new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    confirmDialog.dismiss();
                                                }
                                            });
                                        }

                                    }
                                }
                            });
                            // In this state the cancel button uses the login button background and
                            // white text, unlike the red view button in state 3.
                            viewHolder.cancelView.setBackgroundResource(R.drawable.sl_login_btn_bg);
                            viewHolder.cancelView.setTextColor(activity.getResources().getColor(R.color.white));
                            break;
                        case 5://撤回退款中
                            // State 5 matches state 4 for the label color, refund count, amount
                            // and details button, but hides the cancel button.
                            viewHolder.stateView.setText(resources.getString(R.string.refund_cancel_in_process));
                            viewHolder.stateView.setTextColor(activity.getResources().getColor(R.color.order_yellow));
                            viewHolder.validTimeView.setText(resources.getString(R.string.shanhui_refund_number) + order.getRefund_num());
                            viewHolder.numView.setVisibility(View.GONE);
                            viewHolder.totalMoneyView.setText(resources.getString(R.string.refund_amount) + currency + priceFormat.format(ValidationUtils.isEmpty(couponList) ? order.getAct_price() / 100.0 : (order.getAct_price() / 100.0) * ((float) order.getRefund_num() / couponList.size())));
                            viewHolder.refundDetailView.setVisibility(View.VISIBLE);
                            viewHolder.refundDetailView.setText(resources.getString(R.string.refund_details));
                            viewHolder.refundDetailView.setBackgroundResource(R.drawable.sl_order_red_btn_bg);
                            viewHolder.refundDetailView.setTextColor(activity.getResources().getColor(R.color.title_bar_color));
                            viewHolder.refundDetailView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    if (!NetworkUtils.isNetworkConnected(activity)) {
                                        ToastUtils.showToast(activity, activity.getString(R.string.str_common_network_fail));
                                    } else {
                                        Intent intent = new Intent(activity, OrderRefundResultActivity.class);
                                        intent.putExtra("orderid", order.getOrder_number());
                                        activity.startActivity(intent);
                                        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);//跳转到退款详情
                                    }
                                }
                            });
                            viewHolder.cancelView.setVisibility(View.GONE);

                            break;
                        case 6://退款已发送
                            viewHolder.stateView.setText(resources.getString(R.string.refund_sent));
                            viewHolder.stateView.setTextColor(activity.getResources().getColor(R.color.order_505050));
                            // For shanhui orders the sale total takes the place of the refund
                            // count; the type match here ignores case.
                            if ("shanhui".equalsIgnoreCase(order.getType())) {
                                viewHolder.validTimeView.setText(resources.getString(R.string.shanhui_total_0) + priceFormat.format(order.getSale_price() / 100.0));
                            } else {
                                viewHolder.validTimeView.setText(resources.getString(R.string.shanhui_refund_number) + order.getRefund_num());
                            }
                            viewHolder.numView.setVisibility(View.GONE);
                            // The same proportional refund formula as state 4 is used here.
                            viewHolder.totalMoneyView.setText(resources.getString(R.string.refund_amount) + currency + priceFormat.format(ValidationUtils.isEmpty(couponList) ? order.getAct_price() / 100.0 : (order.getAct_price() / 100.0) * ((float) order.getRefund_num() / couponList.size())));
                            viewHolder.refundDetailView.setVisibility(View.VISIBLE);
                            viewHolder.refundDetailView.setText(resources.getString(R.string.refund_details));
                            viewHolder.refundDetailView.setBackgroundResource(R.drawable.sl_order_red_btn_bg);
                            viewHolder.refundDetailView.setTextColor(activity.getResources().getColor(R.color.title_bar_color));
                            viewHolder.refundDetailView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    if (!NetworkUtils.isNetworkConnected(activity)) {
                                        ToastUtils.showToast(activity, activity.getString(R.string.str_common_network_fail));
                                    } else {
                                        Intent intent = new Intent(activity, OrderRefundResultActivity.class);
                                        intent.putExtra("orderid", order.getOrder_number());
                                        activity.startActivity(intent);
                                        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);//跳转到退款详情
                                    }
                                }
                            });
                            viewHolder.cancelView.setVisibility(View.GONE);
                            break;

                        case 7://已完成
                            // Completed orders hide both action buttons and show the payment date
                            // rather than an expiry date.
                            viewHolder.stateView.setText(resources.getString(R.string.primary_done));
                            viewHolder.stateView.setTextColor(activity.getResources().getColor(R.color.order_505050));
                            viewHolder.cancelView.setVisibility(View.GONE);
                            viewHolder.refundDetailView.setVisibility(View.GONE);
                            viewHolder.validTimeView.setText(resources.getString(R.string.payment_time) + DateUtils.formatDate("MM.dd.yyyy", new Date(order.getOrder_date())));

                            // Shanhui orders show the sale total and paid price. Other coupon
                            // orders show the coupon count and the total.
                            if (!StringUtils.isEmpty(type) && "shanhui".equals(type)) {
                                viewHolder.numView.setText(resources.getString(R.string.shanhui_total_0) + currency + priceFormat.format(order.getSale_price() / 100.0));
                                viewHolder.totalMoneyView.setText(resources.getString(R.string.payorder) + currency + priceFormat.format(order.getAct_price() / 100.0));
                            } else {
                                viewHolder.numView.setText(resources.getString(R.string.quantity_1) + order.getCouponList().size());
                                viewHolder.totalMoneyView.setText(resources.getString(R.string.total_1) + currency + priceFormat.format(order.getAct_price() / 100.0));
                            }
                            viewHolder.numView.setVisibility(View.VISIBLE);

                            break;
                        // Any other state is shown as expired, with the bottom layout hidden and a
                        // valid-until date taken from etm in seconds.
                        default://过期
                            viewHolder.bottomLayout.setVisibility(View.GONE);
                            viewHolder.stateView.setText(resources.getString(R.string.expire));
                            viewHolder.stateView.setTextColor(activity.getResources().getColor(R.color.order_505050));
                            viewHolder.validTimeView.setText(resources.getString(R.string.valid_until) + DateUtils.formatDate("MM.dd.yyyy", new Date(((long) couponOrder.getEtm()) * 1000)));
                            // When the order has no coupons, the count falls back to the number of
                            // goods entries.
                            if (order == null || ValidationUtils.isEmpty(order.getCouponList())) {
                                viewHolder.numView.setText(resources.getString(R.string.quantity_1) + order.getGoodsList().size());
                            } else {
                                viewHolder.numView.setText(resources.getString(R.string.quantity_1) + order.getCouponList().size());
                            }

                            viewHolder.numView.setVisibility(View.VISIBLE);
                            viewHolder.totalMoneyView.setText(resources.getString(R.string.payorder) + currency + priceFormat.format(order.getAct_price() / 100.0));
                            break;
                    }
                }


            }

        }

    }

    /**
     * The item id is simply the position, so it changes whenever rows shift.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return orders != null ? orders.size() : 0;
    }

    /**
     * Callback for row taps. It receives the adapter position that was bound when the listener was
     * attached.
     */
    public static interface OnItemClickListener {
        public void onItemClick(int position);

    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    /**
     * Must be set before rows are bound, since onBindViewHolder attaches the handler only when
     * this is non-null.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


    /**
     * Looks up each row's views once per inflated layout, so binding only sets their contents.
     */
    class CouponOrderViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView stateView;
        private ImageView couponImage;
        private TextView validTimeView;
        private TextView numView;
        private TextView totalMoneyView;
        private LinearLayout bottomLayout;
        private TextView refundDetailView;
        private TextView cancelView;
        private View divider1;
        private View divider2;
        private TextView logisticsView;

        public CouponOrderViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            stateView = (TextView) itemView.findViewById(R.id.tv_state);

            couponImage = (ImageView) itemView.findViewById(R.id.img_coupon_pic);
            validTimeView = (TextView) itemView.findViewById(R.id.tv_valid_time);
            numView = (TextView) itemView.findViewById(R.id.tv_num);
            totalMoneyView = (TextView) itemView.findViewById(R.id.tv_total_money);
            bottomLayout = (LinearLayout) itemView.findViewById(R.id.ll_bottom);
            refundDetailView = (TextView) itemView.findViewById(R.id.tv_refund_detail);
            cancelView = (TextView) itemView.findViewById(R.id.tv_cancle);

            // The two dividers are plain views, hidden only for ecommerce rows.
            divider1 = itemView.findViewById(R.id.textView1);
            divider2 = itemView.findViewById(R.id.textView51);
            logisticsView = (TextView) itemView.findViewById(R.id.logistics_tv);

        }

    }

    /**
     * Takes effect on rows bound after the call. The listener receives the comment button with the
     * order's business as its tag.
     */
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Replaces the list reference rather than copying it, then redraws every row.
     */
    public void setOrders(List<Order> orders) {
        this.orders = orders;
        this.notifyDataSetChanged();
    }

    /**
     * Needed before a cancel-refund dialog can appear. It also receives the response of
     * CouponOrderApi.cancelRefund.
     */
    public void setRefundListener(RequestCallback refundListener) {
        this.refundListener = refundListener;
    }
}
