/*
 * Calls ProducerWebService.getBusinessShop for a user and account type in the background and hands
 * the result to the Handler in obj, with what 1 for a non-null result and 0 for null.
 */
package com.mirilia.webservice.task;

import android.os.Handler;
import android.os.Message;

import com.mirilia.utils.BackgroundTask;
import com.mirilia.webservice.ProducerWebService;

public class GetBalanceThread extends BackgroundTask {

    private String userId;
    private int accountType;

    public GetBalanceThread(String userId, int accountType, Handler handler) {
        this.userId = userId;
        this.accountType = accountType;
        this.handler = handler;
    }

    @Override
    public void runWithWatchDog() {
        Message msg = new Message();
        msg.obj = ProducerWebService.getBusinessShop(userId, accountType);

        // The Handler must be non-null, since both branches send unconditionally.
        if (msg.obj == null) {
            msg.what = 0;
            handler.sendMessage(msg);
        } else {
            msg.what = 1;
            handler.sendMessage(msg);
        }
    }



}
