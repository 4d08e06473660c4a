/*
 * run() passes the stored user id and id array to ContactWebService.deleteFriendBeta and sends the
 * handler one Message with the returned IntRange in obj.
 */
package com.mirilia.webservice.task;

import android.os.Handler;
import android.os.Message;

import com.mirilia.model.jsonentity.IntRange;
import com.mirilia.utils.BackgroundTask;
import com.mirilia.webservice.ContactWebService;

public class CheckIdsTask extends BackgroundTask {

    public static final int RESULT_OK = 1;
    public static final int RESULT_FAIL = 0;
    private int[] ids;
    private int userId;

    public CheckIdsTask(int uid, int[] id, Handler handler) {
        this.handler = handler;
        this.userId = uid;
        this.ids = id;
    }

    @Override
    public void run() {
        Message msg = new Message();
        msg.obj = ContactWebService.deleteFriendBeta(userId, ids);
        // A null result and an IntRange whose end is 0 both map to RESULT_FAIL; obj still carries
        // whatever was returned, possibly null.
        if (msg.obj == null || ((IntRange) msg.obj).getEnd() == 0) {
            msg.what = RESULT_FAIL;
            handler.sendMessage(msg);
        } else {
            msg.what = RESULT_OK;
            handler.sendMessage(msg);
        }
    }
}
