package com.mirilia.webservice.task2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.mirilia.utils.BackgroundTask;
import com.mirilia.webservice.ProducerWebService;

import org.json.JSONObject;

/**
 * Posts the installment periods on offer for the amount token (getPayLaterRepayPeriod) with what 1.
 * what 0 with a null obj means no reply; Result is never read.
 */
public class FetchUserTask extends BackgroundTask {

    private String token;
    private Handler handler;
    private Context context;

    public FetchUserTask(Context context, Handler handler, String token) {
        this.context = context;
        this.handler = handler;
        this.token = token;
    }

    @Override
    public void execute() {

        Message msg = new Message();

        JSONObject json = ProducerWebService.getPayLaterRepayPeriod(context, token);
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
