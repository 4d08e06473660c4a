/*
 * Sends ContactWebService.changeLinkerToFriend with a session id, request key and extra data in
 * the background. It maps the CodeLabel to RESULT_SUCCESS or RESULT_FAILURE on the Handler and
 * keeps the CodeLabel in obj.
 */
package com.mirilia.webservice.task;

import android.os.Handler;
import android.os.Message;

import com.mirilia.model.jsonentity.CodeLabel;
import com.mirilia.utils.BackgroundTask;
import com.mirilia.webservice.ContactWebService;

public class SubmitRequestThread extends BackgroundTask {

    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_FAILURE = 2;
    private String sessionId;
    private String requestKey;
    private String extraData;

    public SubmitRequestThread(String sessionId, String requestKey, String extraData, Handler handler) {
        this.sessionId = sessionId;
        this.requestKey = requestKey;
        this.extraData = extraData;
        this.handler = handler;
    }

    @Override
    public void runWithWatchDog() {
        Message msg = new Message();
        msg.obj = ContactWebService.changeLinkerToFriend(sessionId, requestKey, extraData);

        // Success needs a non-null result whose label equals "SUCCESS" exactly, case included;
        // "success" or any other label counts as failure.
        if ((msg.obj != null) && ((CodeLabel)msg.obj).getLabel().equals("SUCCESS")) {
            msg.what = RESULT_SUCCESS;
            handler.sendMessage(msg);
        }else {
            msg.what = RESULT_FAILURE;
            handler.sendMessage(msg);
        }
    }

}
