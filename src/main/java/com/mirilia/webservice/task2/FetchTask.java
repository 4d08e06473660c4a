/*
 * Calls addEmail with token and posts the reply as obj.
 */
package com.mirilia.webservice.task2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.mirilia.utils.BackgroundTask;
import com.mirilia.webservice.ProducerWebService;

import org.json.JSONObject;

public class FetchTask extends BackgroundTask {

    private String token;
    private Handler handler;
    private Context context;

    public FetchTask(Context context, Handler handler, String token) {
        this.context = context;
        this.handler = handler;
        this.token = token;
    }

    @Override
    public void execute() {

        Message msg = new Message();

        JSONObject json = ProducerWebService.addEmail(context, token);
        if (json != null) {
            int result = json.optInt("Result");

            if (result == 0) {
                msg.what = 0;
            } else if (result == 1) {
                // Result 1 gives what 1; Result 0 and any other Result leave what at Message's
                // default of 0.
                msg.what = 1;
            }
            msg.obj = json;
        } else {
            // No reply also gives what 0, but with a null obj, which is the only sign that the
            // call returned nothing.
            msg.what = 0;
        }

        if (handler != null) {
            handler.sendMessage(msg);
        }

    }

}
