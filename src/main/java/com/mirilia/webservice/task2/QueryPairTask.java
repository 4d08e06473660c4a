/*
 * Sends pass and email to follow and posts the reply with what equal to Result for 0, 1 and 2.
 */
package com.mirilia.webservice.task2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.mirilia.utils.BackgroundTask;
import com.mirilia.webservice.ProducerWebService;

import org.json.JSONObject;

public class QueryPairTask extends BackgroundTask {

    private String first;
    private String second;
    private Handler handler;
    private Context context;

    public QueryPairTask(Context context, Handler handler, String pass, String email) {
        this.context = context;
        this.handler = handler;
        this.first = pass;
        this.second = email;
    }

    @Override
    public void execute() {

        Message msg = new Message();

        JSONObject json = ProducerWebService.follow(context, first, second);
        if (json != null) {
            int result = json.optInt("Result");

            if (result == 0) {
                msg.what = 0;
            } else if (result == 1) {
                msg.what = 1;
            } else if (result == 2) {
                msg.what = 2;
            } else {
                // Any other Result, for example 4 or -1, collapses into what 3.
                msg.what = 3;
            }

            msg.obj = json;
        } else {
            // No reply gives what 0 with a null obj, which a receiver can tell from Result 0 only
            // by that null.
            msg.what = 0;
        }

        if (handler != null) {
            handler.sendMessage(msg);
        }

    }

}
