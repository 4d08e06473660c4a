/*
 * Loads a JSON object from ProducerWebService.getGoodsAddr in the background and posts it to an
 * optional Handler, with what set to 1 when data came back and 0 on null.
 */
package com.mirilia.webservice.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.mirilia.utils.BackgroundTask;
import com.mirilia.webservice.ProducerWebService;

import org.json.JSONObject;

public class GetAppConfigThread extends BackgroundTask {

    private Context context;
    /**
     * Held in its own field rather than the inherited handler, so only this field decides whether
     * a message is sent.
     */
    private Handler handler1;

    public GetAppConfigThread(Context context, Handler handler) {
        this.context = context;
        this.handler1 = handler;

    }

    @Override
    public void runWithWatchDog() {

        Message msg = new Message();

        JSONObject configResp =  ProducerWebService.getGoodsAddr(context);

        // check configResp is null or not
        if (null == configResp){
            msg.what = 0;
        }else {
            msg.obj = configResp;
            msg.what = 1;
        }

        if (handler1 != null ){
            handler1.sendMessage(msg);
        }

    }
}
