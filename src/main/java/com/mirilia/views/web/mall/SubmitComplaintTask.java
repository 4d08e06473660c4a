/*
 * Defines a BackgroundTask that sends the OrderComplaintBean through
 * ProducerWebService.submitOrderComplaint and posts the outcome to the handler.
 */
package com.mirilia.views.web.mall;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.mirilia.model.mall.OrderComplaintBean;
import com.mirilia.utils.BackgroundTask;
import com.mirilia.webservice.ProducerWebService;

import org.json.JSONObject;

/**
 * 订单申诉后台线程。
 */

public class SubmitComplaintTask extends BackgroundTask {

    private Context context;
    private OrderComplaintBean bean;
    private Handler handler;

    public SubmitComplaintTask(Context context, Handler handler, OrderComplaintBean bean) {
        this.context = context;
        this.handler = handler;
        // The bean is stored by reference and read only when run() executes, so later edits before
        // then are sent.
        this.bean = bean;
    }

    @Override
    public void run() {

        Message message = new Message();

        JSONObject jsonObject = ProducerWebService.submitOrderComplaint(context, bean);

        if (jsonObject == null) {
            // A null response sends what 0 with no obj.
            message.what = 0;

        } else {

            // A missing Result reads as 0. Result 1 gives what 1, and any other value keeps 0,
            // with obj set whenever a response arrived.
            int result = jsonObject.optInt("Result");

            if (result == 0)
                message.what = 0;

            else if (result == 1)
                message.what = 1;

            message.obj = jsonObject;
        }

        // Without a handler the result is dropped.
        if (handler != null)
            handler.sendMessage(message);
    }
}
