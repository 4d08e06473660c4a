/*
 * Defines a BackgroundTask that fetches ProducerWebService.getSpecial for productID and posts one
 * Message to the handler.
 */
package com.mirilia.views.web.mall;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.mirilia.utils.BackgroundTask;
import com.mirilia.webservice.ProducerWebService;

import org.json.JSONObject;

public class LoadDetailTask extends BackgroundTask {

    private Context context;
    private Handler handler;
    private String productID;

    public LoadDetailTask(Context context, Handler handler, String productID) {
        this.context = context;
        this.handler = handler;
        this.productID = productID;
    }

    @Override
    public void run() {

        Message message = new Message();

        JSONObject jsonObject = ProducerWebService.getSpecial(context, productID);

        if (jsonObject == null) {
            message.what = 0;

        } else {

            // Unlike the 0/1 check in the sibling tasks, any non-zero Result counts here: what
            // becomes 1 and obj is attached only in that branch. A null response or a Result of 0
            // sends what 0 with a null obj.
            int result = jsonObject.optInt("Result");

            if (result == 0)
                message.what = 0;

            else {

                message.what = 1;
                message.obj = jsonObject;
            }
        }

        // With a null handler the request still runs but its result is dropped.
        if (handler != null)
            handler.sendMessage(message);
    }
}
