package com.mirilia.webservice.task2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.mirilia.utils.BackgroundTask;
import com.mirilia.webservice.ProducerWebService;

import org.json.JSONObject;

/**
 * Sets the card that pay later charges (changeCardId, PLCHANGECARDID with the card id). what is 1
 * for Result 1 and 0 otherwise; obj is the reply, whose Message tells why (an empty object when
 * no reply came back).
 */
public class CheckItemTask extends BackgroundTask {

    private String cardId;
    private Handler handler;
    private Context context;

    public CheckItemTask(Context context, Handler handler, String cardId) {
        this.context = context;
        this.handler = handler;
        this.cardId = cardId;
    }

    @Override
    public void execute() {

        Message msg = new Message();

        JSONObject json = ProducerWebService.changeCardId(context, cardId);

        msg.what = json != null && json.optInt("Result") == 1 ? 1 : 0;
        msg.obj = json != null ? json : new JSONObject();

        if (handler != null) {
            handler.sendMessage(msg);
        }

    }

}
