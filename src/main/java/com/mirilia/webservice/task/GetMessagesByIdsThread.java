/*
 * Copies a list of contact ids to an int array up front, then calls
 * ContactWebService.getUserInfoMore in the background and reports the result with what 1 for
 * non-null and 0 for null.
 */
package com.mirilia.webservice.task;

import android.os.Handler;
import android.os.Message;

import com.mirilia.utils.BackgroundTask;
import com.mirilia.webservice.ContactWebService;

import java.util.ArrayList;

public class GetMessagesByIdsThread extends BackgroundTask {


    private int[] ids;

    public GetMessagesByIdsThread(ArrayList<Integer> contactIds, Handler handler) {
        // Copying in the constructor fixes the ids at creation time, so later edits to the list
        // are not seen; a null list leaves ids null.
        if (contactIds != null) {
            ids = new int[contactIds.size()];
            for (int i = 0; i < contactIds.size(); i++) {
                ids[i] = contactIds.get(i);
            }
        }
        this.handler = handler;
    }

    @Override
    public void runWithWatchDog() {
        Message msg = new Message();
        msg.obj = ContactWebService.getUserInfoMore(ids);
        if (msg.obj == null) {
            msg.what = 0;
            handler.sendMessage(msg);
        } else {
            msg.what = 1;
            handler.sendMessage(msg);
        }
    }
}
