package com.mirilia.webservice.task2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.mirilia.utils.BackgroundTask;
import com.mirilia.webservice.ProducerWebService;

import org.json.JSONObject;

/**
 * Asks checkSsnState how far the pay-later application is (SsnState, SsnMsg, CreditCardId). what
 * is 1 for Result 1 and 0 otherwise; obj is the reply, null when the request failed.
 */
public class QueryStatusTask extends BackgroundTask {

    private Handler handler;
    private Context context;

    public QueryStatusTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void execute() {

        Message msg = new Message();

        JSONObject json = ProducerWebService.checkSsnState(context);

        msg.what = json != null && json.optInt("Result") == 1 ? 1 : 0;
        msg.obj = json;

        if (handler != null) {
            handler.sendMessage(msg);
        }

    }

}
