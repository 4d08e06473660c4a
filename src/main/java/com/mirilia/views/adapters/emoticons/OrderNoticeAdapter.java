/*
 * Renders a list of DBNotice records as notification rows in five layouts: order or coupon
 * payments, top-ups, transfers, withdrawals and referrals. getItemViewType picks a row type from
 * the notice's read state, its type string and, for read state 24, whether its JSON note carries
 * an order_id. getView inflates the matching layout once, caches its views in a NoticeHolder
 * subclass stored as the view tag, and calls that holder's bind on every display. Each bind parses
 * the notice's JSON note and fills its views, and every row type except top-up gets a shared click
 * listener. The order and transfer listeners read the parsed data back from the row's tag to
 * choose what to open.
 */
package com.mirilia.views.adapters.emoticons;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.model.contacts.Notice;
import com.mirilia.model.message.OrderNotice;
import com.mirilia.provider.DBNotice;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.text.SharedPrefs;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.json.ProtocolParser;
import com.mirilia.views.activity.mall.ProductOrderInfoActivity;
import com.mirilia.views.activity.ota.HotelOrderDetailActivity;
import com.mirilia.views.activity.recharge.IPointRechargeActivity;
import com.mirilia.views.activity.shop.OrderInfoActivity;
import com.mirilia.views.activity.shop.ShanhuiOrderInfoActivity;
import com.mirilia.views.web.WebViewActivity;
import com.mirilia.views.web.gold.TransactionsWebActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付通知  紅利點數兌換優惠券通知 適配
 */
public class OrderNoticeAdapter extends BaseAdapter {

    /**
     * Row type codes returned by getItemViewType; ListView needs them to run from 0 up to one less
     * than getViewTypeCount, so the returned codes 0 to 4 fit its count of 5.
     */
    private static final int TYPE_ORDER = 0;
    private static final int TYPE_RECHARGE = 1;
    private static final int TYPE_TRANSFER = 2;
    private static final int TYPE_WITHDRAW = 3;
    private static final int TYPE_REFERRAL = 4;
    private static final int TYPE_UNKNOWN = -1;

    /**
     * Inflates the code rows that OrderHolder adds to its coupon layout; getView uses its own
     * inflater from the system service for whole rows.
     */
    private LayoutInflater inflater;
    /**
     * Kept by reference, not copied, so getCount, getItem and getView read the caller's list as it
     * stands at each call; null entries map to the order type and are left unbound.
     */
    private List<DBNotice> notices;
    private Context context;

    /**
     * Shared by every holder to show timestamps, after seconds are multiplied by 1000 into
     * milliseconds, as month.day.year,hour:minute in the device's default time zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM.dd.yyyy,HH:mm");

    /**
     * 構造方法
     *
     * @param context 上下文
     * @param notices 數據集
     */
    public OrderNoticeAdapter(Context context, List<DBNotice> notices) {
        // The context also starts every detail screen from the click listeners; the hotel route
        // casts it to Activity, so it must be one for those rows to open.
        this.context = context;
        this.notices = notices;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Creates a row only when ListView offers no recycled view; a recycled view comes from the
     * same view type, so casting its tag to that type's holder subclass matches. The holder is
     * then bound to the notice at this position; a null notice skips binding and the view is
     * returned as is. bind's boolean result is not used here.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);

        NoticeHolder holder = null;
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            switch (type) {
                // Top-up rows; RechargeHolder.bind reads every field looked up here except
                // typeView.
                case TYPE_RECHARGE:
                    convertView = mInflater.inflate(R.layout.ordernotice_recharge_item, null);

                    RechargeHolder recharge_holder = new RechargeHolder();
                    recharge_holder.typeView = (TextView) convertView
                            .findViewById(R.id.message_type);
                    recharge_holder.paymentAmountView = (TextView) convertView.findViewById(R.id.payment_amount);
                    recharge_holder.currencyView = (TextView) convertView.findViewById(R.id.currency_type);
                    recharge_holder.priceView = (TextView) convertView.findViewById(R.id.price);
                    recharge_holder.statusView = (TextView) convertView.findViewById(R.id.tv_status);
                    recharge_holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                    recharge_holder.rechargeTotalView = (TextView) convertView.findViewById(R.id.tv_recharge_total);
                    recharge_holder.dateView = (TextView) convertView.findViewById(R.id.date);

                    convertView.setTag(recharge_holder);
                    holder = recharge_holder;
                    break;

                // Transfer rows keep itemLayout as a plain View because bind only sets its tag and
                // click listener.
                case TYPE_TRANSFER:
                    convertView = mInflater.inflate(R.layout.ordernotice_transfer_item, null);

                    TransferHolder transfer_holder = new TransferHolder();
                    transfer_holder.typeView = (TextView) convertView
                            .findViewById(R.id.message_type);
                    transfer_holder.descView = (TextView) convertView.findViewById(R.id.tv_desc);
                    transfer_holder.paymentAmountView = (TextView) convertView.findViewById(R.id.payment_amount);
                    transfer_holder.currencyView = (TextView) convertView.findViewById(R.id.currency_type);
                    transfer_holder.priceView = (TextView) convertView.findViewById(R.id.price);
                    transfer_holder.statusView = (TextView) convertView.findViewById(R.id.tv_status);
                    transfer_holder.orderNumView = (TextView) convertView.findViewById(R.id.tv_order_num);
                    transfer_holder.dateView = (TextView) convertView.findViewById(R.id.date);
                    transfer_holder.itemLayout = convertView.findViewById(R.id.ll);
                    convertView.setTag(transfer_holder);
                    holder = transfer_holder;
                    break;
                // Withdrawal rows; of the views found here, bind leaves paymentAmountView and
                // statusView as the layout defines them.
                case TYPE_WITHDRAW:
                    convertView = mInflater.inflate(R.layout.ordernotice_withdraw_item, null);
                    WithdrawHolder withdraw_holder = new WithdrawHolder();
                    withdraw_holder.typeView = (TextView) convertView
                            .findViewById(R.id.message_type);
                    withdraw_holder.paymentAmountView = (TextView) convertView.findViewById(R.id.payment_amount);
                    withdraw_holder.currencyView = (TextView) convertView.findViewById(R.id.currency_type);
                    withdraw_holder.priceView = (TextView) convertView.findViewById(R.id.price);
                    withdraw_holder.createTimeView = (TextView) convertView.findViewById(R.id.tv_create_time);
                    withdraw_holder.exceptTimeView = (TextView) convertView.findViewById(R.id.tv_except_time);
                    withdraw_holder.statusView = (TextView) convertView.findViewById(R.id.tv_status);
                    withdraw_holder.bankAccountView = (TextView) convertView.findViewById(R.id.tv_bank_account);
                    withdraw_holder.withdrawalDescView = (TextView) convertView.findViewById(R.id.tv_withdrawal_desc);
                    withdraw_holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.ll);
                    convertView.setTag(withdraw_holder);
                    holder = withdraw_holder;
                    break;

                // Referral rows look up no typeView, so that inherited field stays null;
                // ReferralHolder.bind never reads it.
                case TYPE_REFERRAL:
                    ReferralHolder Referral_holder = new ReferralHolder();
                    convertView = mInflater.inflate(R.layout.ordernotice_referral_item, null);
                    Referral_holder.dateView = (TextView) convertView.findViewById(R.id.date);
                    Referral_holder.priceView = (TextView) convertView.findViewById(R.id.price);
                    Referral_holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.ll);
                    Referral_holder.currencyView = (TextView) convertView.findViewById(R.id.currency_type);

                    convertView.setTag(Referral_holder);
                    holder = Referral_holder;
                    break;

                // Any type not matched above, which is TYPE_ORDER, uses the order layout with its
                // coupon code container.
                default:
                    OrderHolder order_holder = new OrderHolder();
                    convertView = mInflater.inflate(R.layout.ordernotice_item, null);

                    order_holder.typeView = (TextView) convertView.findViewById(R.id.message_type);
                    order_holder.nameView = (TextView) convertView.findViewById(R.id.name);
                    order_holder.couponTypeView = (TextView) convertView.findViewById(R.id.coupon_type);
                    order_holder.dateView = (TextView) convertView.findViewById(R.id.date);
                    order_holder.detailView = (TextView) convertView.findViewById(R.id.tv_detail);
                    order_holder.detailImage = (ImageView) convertView.findViewById(R.id.img_todetail);
                    order_holder.couponLayout = (LinearLayout) convertView.findViewById(R.id.quan_layout);
                    order_holder.priceView = (TextView) convertView.findViewById(R.id.price);
                    order_holder.currencyView = (TextView) convertView.findViewById(R.id.currency_type);
                    order_holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.ll);
                    convertView.setTag(order_holder);
                    holder = order_holder;
                    break;
            }
        } else {
            // Reuses the holder cached at creation instead of repeating the view lookups.
            holder = (NoticeHolder) convertView.getTag();
        }

        // Binding runs on every call, for new and recycled rows alike.
        final DBNotice notice = notices.get(position);
        if (notice != null) {
            switch (type) {
                case TYPE_RECHARGE:
                    RechargeHolder recharge = (RechargeHolder) holder;
                    if (recharge != null) {
                        recharge.bind(notice);
                    }
                    break;

                case TYPE_TRANSFER:
                    TransferHolder transfer = (TransferHolder) holder;
                    if (transfer != null) {
                        transfer.bind(notice);
                    }
                    break;

                case TYPE_WITHDRAW:
                    WithdrawHolder withdraw = (WithdrawHolder) holder;
                    if (withdraw != null) {
                        withdraw.bind(notice);
                    }
                    break;

                case TYPE_REFERRAL:
                    ReferralHolder referral = (ReferralHolder) holder;
                    if (referral != null) {
                        referral.bind(notice);
                    }
                    break;

                default:
                    OrderHolder order = (OrderHolder) holder;
                    if (order != null) {
                        order.bind(notice);
                    }
                    break;
            }
        }

        return convertView;
    }

    @Override
    public Object getItem(int position) {
        return notices.get(position);
    }

    @Override
    public int getCount() {
        return notices.size();
    }

    /**
     * Uses the position as the id, so an id follows the row's place in the list rather than the
     * notice.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 獲取當前項所佔的類型位置
     */
    @Override
    public int getItemViewType(int position) {
        // When ValidationUtils.isEmpty reports the list empty, or the entry is null, the order
        // type is used so the returned type is always valid.
        if (ValidationUtils.isEmpty(notices) || notices.get(position) == null) {
            return TYPE_ORDER;
        }

        DBNotice order = notices.get(position);
        int readState = order.getReadState();

        // The referral check comes first, so a notice of type "referral" gets the referral layout
        // whatever its read state.
        String type = order.getNotice() != null ? order.getNotice().getType() : null;
        if ("referral".equals(type)) {
            return TYPE_REFERRAL;
        }

        // For read state 24, a JSON note with a missing or empty order_id marks a top-up row; a
        // note that has one, or fails to parse, falls through to the order type. Example:
        // {"order_id":""} gives TYPE_RECHARGE, {"order_id":"A1"} gives TYPE_ORDER.
        if (readState == 24) {
            Notice notice = order.getNotice();
            if (notice == null) return TYPE_ORDER;

            String body = notice.getNote();
            try {
                JSONObject jsonObject = new JSONObject(body);
                String orderId = jsonObject.optString("order_id");
                if (TextUtils.isEmpty(orderId)) return TYPE_RECHARGE;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (readState == 30) {
            // Read state 30 becomes a withdrawal only when a notice is attached; read state 29
            // becomes a transfer even without one.
            return order.getNotice() != null ? TYPE_WITHDRAW : TYPE_ORDER;
        } else if (readState == 29) {
            return TYPE_TRANSFER;
        }

        // Any other read state, and any state-24 note with an order_id, is shown as an order.
        return TYPE_ORDER;
    }

    /**
     * 獲取類型總數，這個對應的是不同的佈局
     */
    @Override
    public int getViewTypeCount() {
        // Must stay at least one above the largest code getItemViewType returns; adding a row type
        // means raising this count.
        return 5;
    }

    /**
     * 跳轉到訂單詳情界面
     */
    View.OnClickListener orderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is the OrderNotice that OrderHolder.bind stores; a null tag opens nothing.
            OrderNotice order = (OrderNotice) view.getTag();
            if (order != null) {
                Intent intent = new Intent();
                // Routes by the order's type with exact, case-sensitive matches: "shanhui" or
                // "gateway" go to ShanhuiOrderInfoActivity, "ecommerce" to the product order
                // screen, "hotel" to the hotel detail screen, which needs an Activity context, and
                // anything else, including an empty type, to OrderInfoActivity. Each receives the
                // order_id.
                if (!StringUtils.isEmpty(order.getType())
                        && ("shanhui".equals(order.getType()) || "gateway".equals(order.getType()))) {
                    intent.setClass(context, ShanhuiOrderInfoActivity.class);
                    intent.putExtra("orderId", order.getOrder_id());
                    context.startActivity(intent);
                } else if (!StringUtils.isEmpty(order.getType())
                        && "ecommerce".equals(order.getType())) {
                    ProductOrderInfoActivity.startWithOrderId(context, order.getOrder_id());
                } else if (!StringUtils.isEmpty(order.getType())
                        && "hotel".equals(order.getType())) {
                    HotelOrderDetailActivity.openOrderDetail((Activity) context, order.getOrder_id());
                } else {
                    intent.setClass(context, OrderInfoActivity.class);
                    intent.putExtra("orderId", order.getOrder_id());
                    context.startActivity(intent);
                }
            }
        }
    };

    /**
     * Opens the transfer detail page in WebViewActivity, reading charge_id, type and status from
     * the JSONObject that TransferHolder.bind stores as the tag.
     */
    View.OnClickListener transferClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            JSONObject orderInfo = (JSONObject) v.getTag();
            if (orderInfo == null)
                return;

            // optInt gives 0 when status is missing, which keeps the pay or accept page.
            String chargeNo = orderInfo.optString("charge_id");
            int status = orderInfo.optInt("status");
            // A "send" type, matched ignoring case, opens the f2fPay page and any other type the
            // f2fAccept page, both on the active domain's base URL. Example: type "SEND", status
            // 1, charge_id "c9" gives baseUrl + "?s=auth/Notice/f2fPay&charge_id=c9".
            String url = "send".equalsIgnoreCase(orderInfo.optString("type")) ?
                    DomainCache.getActiveDomain().getBaseUrl()
                            + "?s=auth/Notice/f2fPay&charge_id=" + chargeNo
                    : DomainCache.getActiveDomain().getBaseUrl()
                    + "?s=auth/Notice/f2fAccept&charge_id=" + chargeNo;

            // Statuses 2 and 3, which TransferHolder labels as rejected, replace either page with
            // the f2fRefund page for the same charge.
            if (status == 3 || status == 2) {
                url = DomainCache.getActiveDomain().getBaseUrl()
                        + "?s=auth/Notice/f2fRefund&charge_id=" + chargeNo;
            }

            Intent intent = new Intent(context, WebViewActivity.class);
            // WebViewActivity gets the address under "url" and the value "transfer" under "name".
            intent.putExtra("url",url);
            intent.putExtra("name","transfer");
            context.startActivity(intent);
        }
    };

    /**
     * Opens the transactions web screen with no extras; WithdrawHolder attaches it, and the row's
     * tag is not read.
     */
    View.OnClickListener transactionsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, TransactionsWebActivity.class);
            context.startActivity(intent);
        }
    };

    /**
     * Opens the iPoint top-up screen with no extras; ReferralHolder attaches it, and the row's tag
     * is not read.
     */
    View.OnClickListener rechargeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, IPointRechargeActivity.class);
            context.startActivity(intent);
        }
    };

    /**
     * 訂單通知列的holder
     */
    abstract class NoticeHolder {
        /**
         * Set by getView for every layout except the referral one.
         */
        public TextView typeView;

        /**
         * Fills the cached views from one notice on every getView call; only WithdrawHolder and
         * TransferHolder ever return true, and only after their note parses as JSON.
         */
        public abstract boolean bind(DBNotice cNotification);
    }

    /**
     * Holder for order and coupon payment rows; binding parses the note into an OrderNotice and
     * stores it as the tag for orderClickListener.
     */
    class OrderHolder extends NoticeHolder {
        public TextView nameView;
        public TextView couponTypeView;
        public TextView dateView;
        public TextView detailView;
        public ImageView detailImage;
        public LinearLayout couponLayout;
        public TextView currencyView;
        public TextView priceView;
        public LinearLayout itemLayout;

        @Override
        public boolean bind(DBNotice cNotification) {
            // Attached before any parsing, so the row is clickable whatever the note holds; the
            // listener does nothing when the tag is null.
            itemLayout.setOnClickListener(orderClickListener);
            OrderNotice order = new OrderNotice();
            Notice notice = cNotification.getNotice();
            if (notice != null) {
                String note = notice.getNote();
                if (!StringUtils.isEmpty(note)) {
                    order.initFromJsonStr(note);
                    itemLayout.setTag(order);

                    // PassPay is the title when the order has no type; a non-empty type replaces
                    // it below.
                    typeView.setText("PassPay");
                    nameView.setText("");
                    if (!StringUtils.isEmpty(order.getName())) {
                        nameView.setText(order.getName().trim());
                    }

                    String type = order.getType();

                    couponTypeView.setText("");
                    // Types compare ignoring case here: groupon shows the coupon label, shanhui,
                    // hotel and ecommerce share one order label, and any other non-empty type
                    // shows the cash coupon label.
                    if (!TextUtils.isEmpty(type)) {
                        if ("groupon".equalsIgnoreCase(type)) {
                            typeView.setText(context.getResources().getString(R.string.set_coupon));
                        } else if ("shanhui".equalsIgnoreCase(type)) {
                            typeView.setText(context.getResources().getString(R.string.shanhui_order1));
                        } else if ("hotel".equalsIgnoreCase(type)) {
                            typeView.setText(context.getResources().getString(R.string.shanhui_order1));
                        } else if ("ecommerce".equalsIgnoreCase(type)) {
                            typeView.setText(context.getResources().getString(R.string.shanhui_order1));
                        } else {
                            typeView.setText(context.getResources().getString(R.string.cash_oupon));
                        }
                    }

                    // Cleared before adding the code row, since a recycled row would otherwise
                    // keep the code rows of earlier notices and grow with each bind.
                    couponLayout.removeAllViews();
                    LinearLayout codeLayout = (LinearLayout) inflater.inflate(
                            R.layout.ordernotice_item_code_item, null);
                    TextView code = (TextView) codeLayout
                            .findViewById(R.id.ordernotice_item_code_item_code);
                    code.setText(order.getOrder_id());

                    couponLayout.addView(codeLayout);
                    couponLayout.setVisibility(View.VISIBLE);

                    priceView.setText("");
                    currencyView.setText("");
                    if (!StringUtils.isEmpty(order.getPrice())) {
                        // Commas are stripped, then the regex deletes every character that is not
                        // a digit or dot, so despite the names currency ends up with the digits
                        // and number with what remains. Example: "NT$1,200.50" becomes
                        // "NT$1200.50", currency "1200.50" and number "NT$"; priceView shows
                        // 1200.50 and currencyView NT$.
                        String price = order.getPrice().replace(",", "");
                        Matcher m = Pattern.compile("[^.0-9]").matcher(price);
                        String currency = m.replaceAll("");
                        String number = price.replace(currency, "");

                        priceView.setText("" + currency.trim());
                        currencyView.setText(number);
                    }

                    // The note's date is in seconds; multiplying by 1000L turns it into the
                    // milliseconds Date expects.
                    dateView.setText(dateFormat.format(new Date(order.getDate() * 1000L)));
                }
            }

            return false;
        }
    }

    /**
     * 提現通知列的holder
     */
    class WithdrawHolder extends NoticeHolder {
        TextView titleView;
        TextView descView;
        TextView bankAccountView;
        TextView nameView;
        TextView createTimeView;
        TextView exceptTimeView;
        TextView currencyView;
        TextView priceView;
        TextView statusView;
        TextView paymentAmountView;
        TextView remarkView;
        TextView feeView;
        TextView withdrawalDescView;
        public LinearLayout itemLayout;

        @Override
        public boolean bind(DBNotice cNotification) {
            Notice notice = cNotification.getNotice();
            if (notice != null) {
                // The row is tagged with the DBNotice first; a successful parse later replaces the
                // tag with the JSON object.
                itemLayout.setTag(cNotification);
                String note = notice.getNote();
                if (!StringUtils.isEmpty(note)) {
                    try {
                        JSONObject jsonDate = new JSONObject(note);
                        // Title kept for statuses other than 0, 1 and 2, or when hasValue finds no
                        // status.
                        typeView.setText("Deposite");
                        if (ProtocolParser.hasValue(jsonDate, "status")) {
                            // getInt throws JSONException for a non-numeric status; the outer
                            // catch then returns false with the title already set.
                            int status = jsonDate.getInt("status");
                            //提現申請
                            if (status == 0) {
                                typeView.setText(context
                                        .getString(R.string.deposit_request));
                                withdrawalDescView.setText(context
                                        .getString(R.string.arrival_time) + ":");
                                // Status 0 shows the expected arrival from except_time and status
                                // 1 the remit_time, both in seconds; optLong gives 0 for a missing
                                // key, which formats as the epoch start.
                                exceptTimeView.setText(dateFormat.format(new Date(jsonDate.optLong("except_time") * 1000L)));
                            }
                            //提現完成
                            if (status == 1) {
                                typeView.setText(context
                                        .getString(R.string.withdraw_finished));
                                withdrawalDescView.setText(context
                                        .getString(R.string.arrival_time) + ":");
                                exceptTimeView.setText(dateFormat.format(new Date(jsonDate.optLong("remit_time") * 1000L)));
                            }
                            //提現失敗
                            if (status == 2) {
                                typeView.setText(context
                                        .getString(R.string.withdraw_failed));
                                withdrawalDescView.setText(context.getString(R.string.withdraw_failed_note) + ":");
                                // For a failure the same view holds the note text instead of a
                                // time.
                                exceptTimeView.setText(jsonDate.optString("note"));
                            }
                        }

                        if (ProtocolParser.hasValue(jsonDate, "money")) {
                            priceView.setText(jsonDate.getString("money"));
                        }
                        if (ProtocolParser.hasValue(jsonDate, "LastName")) {
                        }
                        if (ProtocolParser.hasValue(jsonDate,
                                "currency_symbols")) {
                            currencyView.setText(jsonDate.getString("currency_symbols"));
                        }


                        String bankName = jsonDate.optString("bank_name");
                        String bankAccount = jsonDate.optString("bank_account");
                        // 只顯示帳號末四位
                        if (!TextUtils.isEmpty(bankAccount) && bankAccount.length() > 4) {
                            bankAccount = bankAccount.substring(bankAccount.length() - 4);
                        }
                        // Example: bank_name "Bank" and bank_account "1234567890" give
                        // "Bank(7890)"; an account of four characters or fewer is shown whole, and
                        // optString gives empty strings for missing keys.
                        bankAccountView.setText(bankName + "(" + bankAccount + ")");

                        try {
                            // create_time is in seconds, 0 when missing.
                            long createTime = jsonDate.optLong("create_time");
                            createTimeView.setText(dateFormat.format(new Date(createTime * 1000L)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The tag becomes the parsed JSON; transactionsClickListener does not read
                        // it.
                        itemLayout.setOnClickListener(transactionsClickListener);
                        itemLayout.setTag(jsonDate);

                        // True only on this path, after the note parsed as JSON.
                        return true;

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
            return false;
        }
    }


    /**
     * Holder for rows of notices typed "referral"; clicks open the iPoint top-up screen.
     */
    class ReferralHolder extends NoticeHolder {
        private TextView dateView;
        private TextView priceView;
        private TextView currencyView;
        private LinearLayout itemLayout;

        @Override
        public boolean bind(DBNotice cNotification) {
            itemLayout.setOnClickListener(rechargeClickListener);
            OrderNotice order = new OrderNotice();
            Notice notice = cNotification.getNotice();
            if (notice != null) {
                String note = notice.getNote();
                if (!StringUtils.isEmpty(note)) {
                    order.initFromJsonStr(note);
                    itemLayout.setTag(order);

                    // Same split as in OrderHolder: after commas are removed, currency keeps the
                    // digits and dots and number the rest; priceView shows the digits and
                    // currencyView the rest. Example: "$30" shows 30 with the symbol $.
                    if (!StringUtils.isEmpty(order.getRefer_price())) {
                        String price = order.getRefer_price().replace(",", "");
                        Matcher m = Pattern.compile("[^.0-9]").matcher(price);
                        String currency = m.replaceAll("");
                        String number = price.replace(currency, "");

                        currencyView.setText(number);
                        priceView.setText("" + currency.trim());
                    }

                    // The change time must be a decimal count of seconds; Long.parseLong throws
                    // NumberFormatException otherwise, and nothing here catches it.
                    dateView.setText(dateFormat.format(new Date(Long.parseLong(notice.getChangeTime()) * 1000L)));
                }
            }
            return false;
        }
    }

    /**
     * Holder for top-up rows, read state 24 without an order_id; the row gets no click listener.
     */
    class RechargeHolder extends NoticeHolder {
        TextView paymentAmountView;
        TextView currencyView;
        TextView priceView;
        TextView statusView;
        TextView nameView;
        TextView rechargeTotalView;
        TextView dateView;

        @Override
        public boolean bind(DBNotice cNotification) {
            OrderNotice order = new OrderNotice();
            Notice notice = cNotification.getNotice();
            // Points-per-unit rate from shared preferences, "1" when unset; it must be an integer
            // string because Integer.parseInt reads it below.
            String rate = SharedPrefs.getStringOrDefault(AppApplication.getInstance(), "ipoint_rate", "1");
            if (notice != null) {
                String note = notice.getNote();
                if (!StringUtils.isEmpty(note)) {
                    order.initFromJsonStr(note);

                    if (!StringUtils.isEmpty(order.getPrice())) {
                        // Commas are not removed first here, but the regex deletes them anyway, so
                        // currency still holds only digits and dots; number is not used.
                        String price = order.getPrice();
                        Matcher m = Pattern.compile("[^.0-9]").matcher(price);
                        String currency = m.replaceAll("");
                        currency = currency.trim();
                        String number = price.replace(currency, "");

                        // getName must not be null. A "Refill" name shows the amount as a double
                        // after $, so price "$25" shows 25.0; any other name shows points as rate
                        // times amount, truncated, so rate "10" and "12.5" give 125.
                        if (order.getName().equals("Refill")) {
                            currencyView.setText("$");
                            // Double.parseDouble throws NumberFormatException when the price has
                            // no digits or several dots, and nothing here catches it.
                            priceView.setText("" + Double.parseDouble(currency));
                        } else {
                            currencyView.setText("");
                            double xSum = Double.parseDouble(currency);
                            // The cast to int drops any fraction, so rate 3 and amount 0.5 give 1
                            // point.
                            int points = (int) (Integer.parseInt(rate) * xSum);
                            priceView.setText(points + "");
                        }
                    }

                    // Labels follow the same Refill test: a top-up success text with a payment
                    // label, or the recharge success string with a rebate label.
                    if (order.getName().equals("Refill")) {
                        paymentAmountView.setText("Payment Amount");
                        statusView.setText("Top-up Successful");
                    } else {
                        statusView.setText(context.getResources().getString(R.string.recharge_succ));
                        paymentAmountView.setText("Rebate iPoints");
                    }

                    nameView.setText(order.getName());
                    // charge_price is shown as given, with no parsing.
                    rechargeTotalView.setText(order.getCharge_price());
                    dateView.setText(dateFormat.format(new Date(order.getDate() * 1000L)));
                }
            }

            return false;
        }
    }

    /**
     * Holder for transfer rows; binding parses the note as JSON, labels it by status and type, and
     * stores the JSON as the tag for transferClickListener.
     */
    class TransferHolder extends NoticeHolder {
        TextView descView;
        TextView paymentAmountView;
        TextView currencyView;
        TextView priceView;
        TextView statusView;
        TextView orderNumView;
        TextView dateView;
        View itemLayout;

        @Override
        public boolean bind(DBNotice cNotification) {
            Notice notice = cNotification.getNotice();

            if (notice != null) {
                String note = notice.getNote();
                if (!StringUtils.isEmpty(note)) {
                    try {
                        JSONObject jsonDate = new JSONObject(note);
                        // Transfer title kept for status 0, unknown statuses, or when hasValue
                        // finds no status.
                        typeView.setText(context.getString(R.string.transfer));

                        if (ProtocolParser.hasValue(jsonDate, "status")) {
                            int status = jsonDate.getInt("status");
                            // Status 0 shows the payee label with the LastName value.
                            if (status == 0) {
                                descView.setText(context.getString(R.string.payee));
                                statusView.setText(jsonDate.optString("LastName"));
                            }

                            String type = jsonDate.optString("type");
                            // Status 1 starts as a received collection; a "send" type, matched
                            // ignoring case, switches every label to the paying side and shows
                            // LastName.
                            if (status == 1) {
                                typeView.setText(context.getString(R.string.transfer_face2face_collection));
                                descView.setText(context.getString(R.string.transfer_detail_1));
                                paymentAmountView.setText(context.getString(R.string.received_amount));
                                statusView.setText(context.getString(R.string.notice_transfer_accepted));

                                if ("send".equalsIgnoreCase(type)) {
                                    typeView.setText(context.getString(R.string
                                            .transfer_face2face_payment));
                                    descView.setText(context.getString(R.string.payee) + ":");
                                    paymentAmountView.setText(context.getString(R.string.pay_amount));
                                    statusView.setText(jsonDate.optString("LastName"));
                                }
                            }

                            // Statuses 2 and 3 show the same rejected labels and refund target: a
                            // credit card when account_type is bank_card, ignoring case, else the
                            // wallet.
                            if (status == 2) {
                                typeView.setText(context.getString(R.string.rejected));
                                descView.setText(context.getString(R.string.method_for_refund));
                                paymentAmountView.setText(context.getString(R.string.refund_amount_1));

                                if ("bank_card".equalsIgnoreCase(jsonDate.optString("account_type"))) {
                                    statusView.setText(context.getString(R.string.credit_card));
                                } else {
                                    statusView.setText(context.getString(R.string.wallet));
                                }
                            }
                            if (status == 3) {
                                typeView.setText(context.getString(R.string.rejected));
                                descView.setText(context.getString(R.string.method_for_refund));
                                paymentAmountView.setText(context.getString(R.string.refund_amount_1));
                                if ("bank_card".equalsIgnoreCase(jsonDate
                                        .optString("account_type"))) {
                                    statusView.setText(context.getString(R.string.credit_card));
                                } else {
                                    statusView.setText(context.getString(R.string.wallet));
                                }
                            }
                        }

                        if (ProtocolParser.hasValue(jsonDate, "money")) {
                            priceView.setText(jsonDate.getString("money"));
                        }
                        if (ProtocolParser.hasValue(jsonDate, "LastName")) {
                        }
                        if (ProtocolParser.hasValue(jsonDate, "currency_symbols")) {
                            currencyView.setText(jsonDate.getString("currency_symbols"));
                        }
                        // charge_id is also what transferClickListener puts in the page address.
                        if (ProtocolParser.hasValue(jsonDate, "charge_id")) {
                            orderNumView.setText(jsonDate.getString("charge_id"));
                        }
                        // The date line is shown as the notice provides it, without dateFormat.
                        dateView.setText(notice.getDateLine());

                        // Set only after a successful parse, so a click reads the same JSON the
                        // row shows.
                        itemLayout.setTag(jsonDate);
                        itemLayout.setOnClickListener(transferClickListener);

                        // True only when the note parsed; getView does not use the result.
                        return true;
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
            return false;
        }
    }
}
