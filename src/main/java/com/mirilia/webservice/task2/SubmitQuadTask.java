/*
 * Sends email, pwd and type to setEmailCode and posts the reply with what equal to Result for 0, 1
 * and 2.
 */
package com.mirilia.webservice.task2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.mirilia.utils.BackgroundTask;
import com.mirilia.webservice.ProducerWebService;

import org.json.JSONObject;

public class SubmitQuadTask extends BackgroundTask {

    private String first;
    private String second;
    private String third;
    private Handler handler;
    private Context context;

    public SubmitQuadTask(Context context, Handler handler, String email, String pwd, String type) {
        this.context = context;
        this.handler = handler;
        this.first = email;
        this.second = pwd;
        this.third = type;
    }

    @Override
    public void execute() {

        Message msg = new Message();

        JSONObject json = ProducerWebService.setEmailCode(context, first,second,third);
        if (json != null) {
            int result = json.optInt("Result");

            if (result == 0) {
                msg.what = 0;
            } else if (result == 1) {
                msg.what = 1;
            } else if (result == 2){
                msg.what = 2;
            } else {
                // Any other Result, for example 7 or -1, becomes what 3.
                msg.what = 3;
            }

            msg.obj = json;
        } else {
            // No reply gives what 0 with a null obj, which is how a receiver tells it from a
            // Result 0 reply.
            msg.what = 0;
        }

        if (handler != null) {
            handler.sendMessage(msg);
        }

    }

}
