/*
 * Fetches the pay-later bill through getPayLaterBill. When a reply comes, it is posted as obj for
 * every Result.
 */
package com.mirilia.webservice.task2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.mirilia.utils.BackgroundTask;
import com.mirilia.webservice.ProducerWebService;

import org.json.JSONObject;

public class FetchStatusTask extends BackgroundTask {

    private Handler handler;
    private Context context;

    public FetchStatusTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void execute() {

        Message msg = new Message();

        JSONObject json = ProducerWebService.getPayLaterBill(context);
        if (json != null) {
            int result = json.optInt("Result");

            if (result == 0) {
                msg.what = 0;
                msg.obj = json;
            } else if (result == 1) {
                msg.what = 1;
                msg.obj = json;
            }

            msg.obj = json;
        } else {
            // No reply gives what 0 with a null obj.
            msg.what = 0;
        }

        if (handler != null) {
            handler.sendMessage(msg);
        }

    }

}
