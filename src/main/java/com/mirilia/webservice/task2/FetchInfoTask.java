/*
 * Fetches the promo code through getPromoCode. Any reply is posted with what 1 and the reply as
 * obj, whatever its Result; no reply gives what 0 and a null obj.
 */
package com.mirilia.webservice.task2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.mirilia.utils.BackgroundTask;
import com.mirilia.webservice.ProducerWebService;

import org.json.JSONObject;

public class FetchInfoTask extends BackgroundTask {

    private Handler handler;
    private Context context;

    public FetchInfoTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void execute() {

        Message msg = new Message();

        JSONObject json = ProducerWebService.getPromoCode(context);
        if (json != null) {

            msg.obj = json;
            msg.what = 1;
        } else {
            msg.what = 0;
        }

        if (handler != null) {
            handler.sendMessage(msg);
        }

    }

}
