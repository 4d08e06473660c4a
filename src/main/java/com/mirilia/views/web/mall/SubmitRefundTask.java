/*
 * Defines a BackgroundTask that passes shopID, orderID and reason to
 * ProducerWebService.getRmsShopList and posts the outcome to the handler as one Message.
 */
package com.mirilia.views.web.mall;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.mirilia.utils.BackgroundTask;
import com.mirilia.webservice.ProducerWebService;

import org.json.JSONObject;

/**
 * 提交退款申请。
 */

public class SubmitRefundTask extends BackgroundTask {

    private Context context;
    private Handler handler;
    private String shopID;
    private String orderID;
    private String reason;

    public SubmitRefundTask(Context context, Handler handler, String shopID, String orderID, String reason) {
        this.context = context;
        this.handler = handler;
        this.shopID = shopID;
        this.orderID = orderID;
        this.reason = reason;
    }

    @Override
    public void run() {

        Message message = new Message();

        // The arguments keep the constructor's order: shopID, orderID, reason.
        JSONObject jsonObject = ProducerWebService.getRmsShopList(context, shopID, orderID, reason);

        if (jsonObject == null) {
            // A null response gives what 0 with obj null.
            message.what = 0;

        } else {

            // A missing Result reads as 0. Result 1 gives what 1, and any other value keeps what
            // at 0 while obj still carries the JSON.
            int result = jsonObject.optInt("Result");

            if (result == 0)
                message.what = 0;

            else if (result == 1)
                message.what = 1;

            message.obj = jsonObject;
        }

        // With a null handler the request still runs and its result is lost.
        if (handler != null)
            handler.sendMessage(message);
    }
}
