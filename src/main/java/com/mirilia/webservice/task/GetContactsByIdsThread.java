/*
 * Converts a list of ids to an int array, sends it to ContactWebService.getUserInfoBase in the
 * background, and posts the result with what 1 for non-null and 0 for null.
 */
package com.mirilia.webservice.task;

import android.os.Handler;
import android.os.Message;

import com.mirilia.utils.BackgroundTask;
import com.mirilia.webservice.ContactWebService;

import java.util.ArrayList;

public class GetContactsByIdsThread extends BackgroundTask {


    private int[] ids;

    public GetContactsByIdsThread(ArrayList<Integer> uerIds, Handler handler) {
        // A null list leaves ids null, which is then passed as is to the service. Each Integer is
        // unboxed, so a null element would throw a NullPointerException.
        if (uerIds != null) {
            ids = new int[uerIds.size()];
            for (int i = 0; i < uerIds.size(); i++) {
                ids[i] = uerIds.get(i);
            }
        }
        this.handler = handler;
    }

    @Override
    public void runWithWatchDog() {

        Message msg = new Message();
        msg.obj = ContactWebService.getUserInfoBase(ids);

        if (msg.obj == null) {
            msg.what = 0;
            handler.sendMessage(msg);
        } else {
            msg.what = 1;
            handler.sendMessage(msg);
        }
    }

}
