/*
 * Fetches the pay-later home data through getPlLHome and updates CardManager's remaining limit,
 * source type and pay-later flag. The whole reply is then stored as a PayLaterDetailBean and
 * posted with what 1; no reply gives what 0 and leaves CardManager untouched.
 */
package com.mirilia.webservice.task2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.mirilia.account.CardManager;
import com.mirilia.model.paylater.PayLaterDetailBean;
import com.mirilia.utils.BackgroundTask;
import com.mirilia.webservice.ProducerWebService;

import org.json.JSONObject;

public class FetchQuotaTask extends BackgroundTask {

    private Handler handler;
    private Context context;

    public FetchQuotaTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void execute() {

        Message msg = new Message();

        JSONObject json = ProducerWebService.getPlLHome(context);
        if (json != null) {
            // Commas are removed from limit_left, so "1,250.00" is stored as "1250.00"; a missing
            // key gives an empty string.
            CardManager.setPayCountryCode(json.optString("limit_left").replaceAll(",", ""));
            // state must parse as an int. An empty or textual value leaves the source type as it was.
            try {
                CardManager.setSourceType(Integer.parseInt(json.optString("state")));
            } catch (NumberFormatException e) {
                // keep the previous source type
            }


            // Only the exact text "0" turns pay later off, so a missing or empty state turns it
            // on.
            if (json.optString("state").equals("0")) {
                CardManager.setPayLater(false);
            }else {
                CardManager.setPayLater(true);
            }
            // the repayment and limit screens read these figures
            CardManager.setPayLaterDetail(new Gson().fromJson(json.toString(), PayLaterDetailBean.class));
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
