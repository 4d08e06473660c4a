/*
 * Fetches the pay-later home data through getPayLaterHome and updates CardManager before posting.
 * Only then is the reply sent with what 1; no reply gives what 0 and leaves CardManager untouched.
 */
package com.mirilia.webservice.task2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.mirilia.account.CardManager;
import com.mirilia.utils.BackgroundTask;
import com.mirilia.webservice.ProducerWebService;

import org.json.JSONObject;

public class FetchLimitTask extends BackgroundTask {

    private Handler handler;
    private Context context;

    public FetchLimitTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void execute() {

        Message msg = new Message();

        JSONObject json = ProducerWebService.getPayLaterHome(context);
        if (json != null) {

            // Commas are stripped, so "1,250.00" becomes "1250.00"; a missing limit_left gives an
            // empty string.
            CardManager.setPayCountryCode(json.optString("limit_left").replaceAll(",", ""));
            // A missing or non-numeric state leaves the source type as it was.
            try {
                CardManager.setSourceType(Integer.parseInt(json.optString("state")));
            } catch (NumberFormatException e) {
                // keep the previous source type
            }


            // Only the exact text "0" turns pay later off. A missing state reads as an empty
            // string and so turns it on.
            if (json.optString("state").equals("0")) {
                CardManager.setPayLater(false);
            }else {
                CardManager.setPayLater(true);
            }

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
