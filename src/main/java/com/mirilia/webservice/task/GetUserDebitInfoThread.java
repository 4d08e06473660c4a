/*
 * Loads ProducerWebService.getUserDebitList for a user and account in the background. When a
 * Handler is present, it posts the result in obj with what 1 if non-null and 0 if null.
 */
package com.mirilia.webservice.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.mirilia.utils.BackgroundTask;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.webservice.ProducerWebService;

public class GetUserDebitInfoThread extends BackgroundTask {
    private static final String TAG = "GetUserDebitInfoThread";
    private Context context;
    private String userId;
    private String accountId;


    /**
     * The Handler may be null; the task then makes the request without reporting its outcome.
     */
    public GetUserDebitInfoThread(Context context, String userId, String accountId,
            Handler handler) {
        this.context = context;
        this.userId = userId;
        this.accountId = accountId;
        this.handler = handler;

    }



    @Override
    public void runWithWatchDog() {
        LogHelper.logDebug(TAG, "runWithWatchDog()");
        Message msg = new Message();

        msg.obj =  ProducerWebService.getUserDebitList(context, userId,accountId);

        if (null == msg.obj){
            msg.what = 0;
        }else {
            msg.what = 1;
        }

        if (handler != null ){
            handler.sendMessage(msg);
        }

    }
}
