/*
 * Sends the email and code pair to checkEmailCode and posts one Message to the handler. what is 0
 * for Result 0 and 1 for any other Result, with the reply as obj.
 */
package com.mirilia.webservice.task2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.mirilia.utils.BackgroundTask;
import com.mirilia.webservice.ProducerWebService;

import org.json.JSONObject;

public class ChangePairStatusTask extends BackgroundTask {

    private String first;
    private String second;
    private Handler handler;
    private Context context;

    public ChangePairStatusTask(Context context, Handler handler, String email, String code) {
        this.context = context;
        this.handler = handler;
        this.first = email;
        this.second = code;
    }

    @Override
    public void execute() {

        Message msg = new Message();

        JSONObject json = ProducerWebService.checkEmailCode(context, first,second);
        if (json != null) {
            int result = json.optInt("Result");

            if (result == 0) {
                msg.what = 0;
            }
            else {
                msg.what = 1;
            }

            msg.obj = json;
        } else {
            // No reply also gives what 0 but leaves obj null, so a receiver can tell it from
            // Result 0 only by the null obj.
            msg.what = 0;
        }

        if (handler != null) {
            // With a null handler the request is still made and its result dropped.
            handler.sendMessage(msg);
        }

    }

}
