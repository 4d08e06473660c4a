/*
 * Fetches installment detail for userId through getInstallmentDetail. Any reply is posted as obj
 * with what 1, since Result is never read.
 */
package com.mirilia.webservice.task2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.mirilia.utils.BackgroundTask;
import com.mirilia.webservice.ProducerWebService;

import org.json.JSONObject;

public class FetchDetailTask extends BackgroundTask {
    private Handler handler;
    private Context context;
    private String userId;

    public FetchDetailTask(Context context, Handler handler, String userId) {
        this.context = context;
        this.handler = handler;
        this.userId = userId;
    }

    @Override
    public void execute() {

        Message msg = new Message();

        JSONObject json = ProducerWebService.getInstallmentDetail(context, userId);
        if (json != null) {

            msg.obj = json;
            msg.what = 1;
        } else {
            // what 0 means no reply arrived, and obj stays null.
            msg.what = 0;
        }

        if (handler != null) {
            handler.sendMessage(msg);
        }

    }
}
