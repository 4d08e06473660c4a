package com.mirilia.handler;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.mirilia.account.DeclineReasonManager;
import com.mirilia.activity.R;
import com.mirilia.constant.PayResultConstant;
import com.mirilia.model.shop.Business;
import com.mirilia.model.shop.BusinessTicket;
import com.mirilia.model.shop.ShanHui;
import com.mirilia.views.activity.pay.PaymentResultActivity;
import com.mirilia.views.common.dialog.MessageDialog;

/**
 * Shows the outcome of an order payment on the main thread. The paying screen sends what =
 * PayResultConstant code: 1 (paid, obj the order id) opens the payment result screen; any other
 * code shows a dialog saying why the payment failed (obj, when set, is the server's message or
 * the card's decline code).
 */
public class PaymentResultHandler extends Handler {

    private final Activity activity;
    private final String payType;
    private Business business;
    private BusinessTicket ticket;

    /**
     * For a payment of the given kind ("ecommerce", "topup").
     */
    public PaymentResultHandler(Activity activity, String payType) {
        this.activity = activity;
        this.payType = payType;
    }

    /**
     * For a payment at a business, for one of its offers (shanHui) or tickets; either may be null.
     */
    public PaymentResultHandler(Activity activity, Business business, ShanHui shanHui, BusinessTicket ticket) {
        this(activity, shanHui != null ? "shanhui" : "business");
        this.business = business;
        this.ticket = ticket;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        String text = msg.obj == null ? null : String.valueOf(msg.obj);
        if (msg.what == PayResultConstant.CODE_PAYMENT_SUCCESS) {
            PaymentResultActivity.startPaymentResult(activity, business, text, payType, ticket, true);
            return;
        }
        String message;
        if (msg.what == PayResultConstant.CODE_NETWORK_FAIL) {
            message = activity.getString(R.string.str_common_network_fail);
        } else if (msg.what == PayResultConstant.CODE_THE_AMOUNT_IS_NOT_EQUAL) {
            message = activity.getString(R.string.amount_is_wrong);
        } else {
            message = DeclineReasonManager.getInstance().getDeclineMessage(activity, text);
            if (TextUtils.isEmpty(message)) {
                message = !TextUtils.isEmpty(text) ? text : activity.getString(R.string.pay_error);
            }
        }
        if (!activity.isDestroyed()) {
            new MessageDialog(activity, activity.getString(R.string.payment_fail), message).show();
        }
    }
}
