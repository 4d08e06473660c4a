/*
 * Queries ProducerWebService.getUserOpenWalletInfo with a user id and pin in the background. When
 * a Handler was given, it posts the result with what 1 for non-null and 0 for null.
 */
package com.mirilia.webservice.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.mirilia.utils.BackgroundTask;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.webservice.ProducerWebService;

public class GetUserAllWalletThread extends BackgroundTask {
    private static final String TAG = "GetUserAllWalletThread";
    private Context context;
    private String userId;
    private String pin;


    public GetUserAllWalletThread(Context context, String userId, String pin,
            Handler handler) {
        this.context = context;
        this.userId = userId;
        this.pin = pin;
        this.handler = handler;

    }

    @Override
    public void runWithWatchDog() {
        LogHelper.logDebug(TAG, "runWithWatchDog()");
        Message msg = new Message();

        msg.obj =  ProducerWebService.getUserOpenWalletInfo(userId, pin);

        if (null == msg.obj){
            msg.what = 0;
        }else {
            msg.what = 1;
        }

        // With a null Handler the request still runs, but its result is dropped and nothing is
        // reported.
        if (handler != null ){
            handler.sendMessage(msg);
        }

    }
}
