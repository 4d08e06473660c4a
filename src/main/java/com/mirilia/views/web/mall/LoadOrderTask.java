/*
 * Defines a BackgroundTask that requests ProducerWebService.getRmsGoodDetail for rmsOrderID and
 * reports the outcome to the handler as one Message.
 */
package com.mirilia.views.web.mall;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.mirilia.utils.BackgroundTask;
import com.mirilia.webservice.ProducerWebService;

import org.json.JSONObject;

/**
 * 加载订单详情后台线程。
 */

public class LoadOrderTask extends BackgroundTask {

    private Context context;
    private Handler handler;
    private String rmsOrderID;

    public LoadOrderTask(Context context, Handler handler, String rmsOrderID) {
        this.context = context;
        this.handler = handler;
        this.rmsOrderID = rmsOrderID;
    }

    @Override
    public void run() {

        Message message = new Message();

        JSONObject jsonObject = ProducerWebService.getRmsGoodDetail(context, rmsOrderID);

        if (jsonObject == null) {

            // Without a response, what is 0 and obj stays null.
            message.what = 0;

        } else {

            // A missing Result reads as 0. Only a Result of exactly 1 sets what to 1; any other
            // value keeps the default 0, but obj is attached whenever a response arrived.
            int result = jsonObject.optInt("Result");

            if (result == 0)
                message.what = 0;

            else if (result == 1)
                message.what = 1;

            message.obj = jsonObject;
        }

        // A null handler means the request is made and the outcome discarded.
        if (handler != null)
            handler.sendMessage(message);
    }
}
