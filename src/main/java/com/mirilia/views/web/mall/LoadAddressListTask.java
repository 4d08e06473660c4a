/*
 * Defines a BackgroundTask whose run() calls ProducerWebService.followShop with the stored context
 * and hands the outcome to the handler as a single Message, with what set to 1 only when the
 * response's Result is 1.
 */
package com.mirilia.views.web.mall;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.mirilia.utils.BackgroundTask;
import com.mirilia.webservice.ProducerWebService;

import org.json.JSONObject;

public class LoadAddressListTask extends BackgroundTask {

    private Context context;
    private Handler handler;

    public LoadAddressListTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void run() {

        Message message = new Message();

        JSONObject jsonObject = ProducerWebService.followShop(context);

        // A null response gives what 0 and no obj.
        if (jsonObject == null) {
            message.what = 0;

        } else {

            // optInt gives 0 for a missing or non-numeric Result, and any value besides 0 and 1
            // keeps the Message default what of 0, while obj still carries the JSON.
            int result = jsonObject.optInt("Result");

            if (result == 0)
                message.what = 0;

            else if (result == 1)
                message.what = 1;

            message.obj = jsonObject;
        }

        if (handler != null)
            handler.sendMessage(message);
    }
}
