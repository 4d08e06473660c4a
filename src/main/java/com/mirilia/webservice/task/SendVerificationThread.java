/*
 * Calls ContactWebService.searchFriendByUserId with a user id and target in the background. It
 * posts RESULT_OK with the result when that is non-null and RESULT_ERROR otherwise, then logs the
 * code it sent.
 */
package com.mirilia.webservice.task;

import android.os.Handler;
import android.os.Message;

import com.mirilia.utils.BackgroundTask;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.webservice.ContactWebService;

public class SendVerificationThread extends BackgroundTask {

    /**
     * Receivers switch on 1 and 2; this task never sends 0.
     */
    public static final int RESULT_OK = 1;
    public static final int RESULT_ERROR = 2;

    private int userId;
    private String sendTo;

    public SendVerificationThread(int userId, String sendTo, Handler handler) {
        this.userId = userId;
        this.sendTo = sendTo;
        this.handler = handler;
    }

    @Override
    public void runWithWatchDog() {
        Message msg = new Message();
        msg.obj = ContactWebService.searchFriendByUserId(userId, sendTo);

        if (msg.obj == null) {
            msg.what = RESULT_ERROR;
            handler.sendMessage(msg);
        } else {
            msg.what = RESULT_OK;
            handler.sendMessage(msg);
        }

        LogHelper.logDebug("", "msg\t" + msg.what);
    }

}
