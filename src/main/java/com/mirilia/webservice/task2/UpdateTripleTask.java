/*
 * Sends checkcode, email and pwd to resetEmail and posts the reply with what 0 for Result 0 and 1
 * for Result 1.
 */
package com.mirilia.webservice.task2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.mirilia.utils.BackgroundTask;
import com.mirilia.webservice.ProducerWebService;

import org.json.JSONObject;

public class UpdateTripleTask extends BackgroundTask {

    private String first;
    private String second;
    private String third;
    private Handler handler;
    private Context context;

    public UpdateTripleTask(Context context, Handler handler, String checkcode, String email, String pwd) {
        this.context = context;
        this.handler = handler;
        this.first = checkcode;
        this.second = email;
        this.third = pwd;
    }

    @Override
    public void execute() {

        Message msg = new Message();

        JSONObject json = ProducerWebService.resetEmail(context, first,second,third);
        if (json != null) {
            int result = json.optInt("Result");

            if (result == 0) {
                msg.what = 0;
            } else if (result == 1) {
                msg.what = 1;
            } else {
                // Every other Result, for example 2 or -1, becomes what 2.
                msg.what = 2;
            }

            msg.obj = json;
        } else {
            // No reply gives what 0 with a null obj, so a receiver can tell it from Result 0 only
            // by that null.
            msg.what = 0;
        }

        if (handler != null) {
            handler.sendMessage(msg);
        }

    }

}
