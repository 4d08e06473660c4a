/*
 * Calls ProducerWebService.getCreditZoneList2 for a user in the background and sends the result to
 * an optional Handler, with success flagged in what and arg2 tagged as 200.
 */
package com.mirilia.webservice.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.mirilia.utils.BackgroundTask;
import com.mirilia.webservice.ProducerWebService;

public class GetUserInfoThread extends BackgroundTask {
    private Context context;
    private String userId;
    private Handler handler1;

    public GetUserInfoThread(Context context, String userId, Handler handler) {
        this.context = context;
        this.userId = userId;
        this.handler1 = handler;

    }
    @Override
    public void runWithWatchDog() {

        Message msg = new Message();

        msg.obj =  ProducerWebService.getCreditZoneList2(userId);

        // arg2 is set to 200 on every message, whether or not the call succeeded, so it cannot be
        // used to detect failure.
        msg.arg2 = 200;

        if (null == msg.obj){
            msg.what = 0;
        }else {
            msg.what = 1;
        }
        if (handler1 != null ){
            handler1.sendMessage(msg);
        }

    }
}
