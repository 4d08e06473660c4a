/*
 * Fetches one page of ContactWebService.getVisitorList for a category in the background and tells
 * the Handler whether anything came back. The ContactSync result stays in obj either way.
 */
package com.mirilia.webservice.task;

import android.os.Handler;
import android.os.Message;

import com.mirilia.model.ContactSync;
import com.mirilia.utils.BackgroundTask;
import com.mirilia.webservice.ContactWebService;

public class CheckStatusThread extends BackgroundTask {

    private int categoryId;
    private int pageIndex;
    private long timestamp;
    private boolean forceRefresh;

    public CheckStatusThread(int categoryId, int pageIndex, long timestamp,
                             boolean forceRefresh, Handler handler) {
        this.categoryId = categoryId;
        this.pageIndex = pageIndex;
        this.timestamp = timestamp;
        this.forceRefresh = forceRefresh;
        this.handler = handler;
    }

    @Override
    public void runWithWatchDog() {
        Message msg = new Message();
        msg.obj = ContactWebService.getVisitorList(categoryId, pageIndex,
                timestamp, forceRefresh);
        // what is 1 only when a ContactSync arrived and its total count is non-zero. A null result
        // and a total of 0 both give 0, so what alone cannot tell an empty list from a failed
        // call.
        if (msg.obj != null
                && ((ContactSync) msg.obj).getTotalCount() != 0) {
            msg.what = 1;
            handler.sendMessage(msg);
        } else {
            msg.what = 0;
            handler.sendMessage(msg);
        }
    }

}
