package com.mirilia.webservice.task2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.mirilia.utils.BackgroundTask;
import com.mirilia.webservice.ProducerWebService;

import org.json.JSONObject;

/**
 * Sends the pay-later state (e.g. "1" to check pay later again, "7" with the card chosen for it)
 * to changeSsnState. what is 1 for Result 1 and 0 otherwise; obj is the reply, null when the
 * request failed.
 */
public class LoginTask extends BackgroundTask {

    private String state;
    private String cardId;
    private Handler handler;
    private Context context;

    public LoginTask(Context context, Handler handler, String state, String cardId) {
        this.context = context;
        this.handler = handler;
        this.state = state;
        this.cardId = cardId;
    }

    @Override
    public void execute() {

        Message msg = new Message();

        JSONObject json = ProducerWebService.changeSsnState(context, state, cardId);

        msg.what = json != null && json.optInt("Result") == 1 ? 1 : 0;
        msg.obj = json;

        if (handler != null) {
            handler.sendMessage(msg);
        }

    }

}
