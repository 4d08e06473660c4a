/*
 * Fetches ProducerWebService.getUserCreditInfo2 for a user in the background and reports it to an
 * optional Handler as obj, with what 1 when a result arrived and 0 when the call returned null.
 */
package com.mirilia.webservice.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.mirilia.utils.BackgroundTask;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.webservice.ProducerWebService;

public class GetUserCreditInfoThread extends BackgroundTask {
    private static final String TAG = "GetUserCreditInfoThread";
    private Context context;
    private String userId;

    public GetUserCreditInfoThread(Context context, String userId,
            Handler handler) {
        this.context = context;
        this.userId = userId;

        this.handler = handler;

    }


    @Override
    public void runWithWatchDog() {
        LogHelper.logDebug(TAG, "runWithWatchDog()");
        Message msg = new Message();

        msg.obj =  ProducerWebService.getUserCreditInfo2(context, userId);
        if (null == msg.obj){
            msg.what = 0;
        }else {
            msg.what = 1;
        }
        // Without a Handler the call still runs, but nothing is reported.
        if (handler != null){
            handler.sendMessage(msg);
        }
    }
}
