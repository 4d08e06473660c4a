/*
 * Sends pass and token to refillCardPassword and posts what 0 for Result 0 and 1 otherwise.
 */
package com.mirilia.webservice.task2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.mirilia.utils.BackgroundTask;
import com.mirilia.webservice.ProducerWebService;

import org.json.JSONObject;

public class CheckPairTask extends BackgroundTask {

    private String first;
    private String second;
    private Handler handler;
    private Context context;

    public CheckPairTask(Context context, Handler handler, String pass, String token) {
        this.context = context;
        this.handler = handler;
        this.first = pass;
        this.second = token;
    }

    @Override
    public void execute() {

        Message msg = new Message();

        JSONObject json = ProducerWebService.refillCardPassword(context, first,second);

        // A missing reply is treated as Result 0 and therefore gives what 0.
        int result = json != null ? json.optInt("Result") : 0;

        if (result == 0) {
            msg.what = 0;
        } else {
            msg.what = 1;
        }

        // An empty JSONObject replaces a missing reply, so obj is never null for the receiver.
        msg.obj = json != null ? json : new JSONObject();

        if (handler != null) {
            handler.sendMessage(msg);
        }

    }

}
