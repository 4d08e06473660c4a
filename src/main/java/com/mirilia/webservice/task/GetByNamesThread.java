/*
 * Passes an array of names to ContactWebService.getUserActTimes in the background and posts the
 * result in obj, setting what to 1 when the result is non-null and 0 otherwise.
 */
package com.mirilia.webservice.task;

import android.os.Handler;
import android.os.Message;

import com.mirilia.utils.BackgroundTask;
import com.mirilia.webservice.ContactWebService;

public class GetByNamesThread extends BackgroundTask {


    private String[] names;

    public GetByNamesThread(String[] names, Handler handler) {
        this.names = names;
        this.handler = handler;
    }


    @Override
    public void runWithWatchDog() {
        Message msg = new Message();
        msg.obj = ContactWebService.getUserActTimes(names);

        if (msg.obj == null) {
            msg.what = 0;
            handler.sendMessage(msg);
        } else {
            msg.what = 1;
            handler.sendMessage(msg);
        }
    }

}
