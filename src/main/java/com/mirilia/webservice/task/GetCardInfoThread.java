/*
 * Requests ProducerWebService.getGoodsInfo for a user, card id and limit on a background task and
 * delivers the result to the Handler, with what 0 for a null result and 1 otherwise.
 */
package com.mirilia.webservice.task;

import android.os.Handler;
import android.os.Message;

import com.mirilia.utils.BackgroundTask;
import com.mirilia.webservice.ProducerWebService;

public class GetCardInfoThread extends BackgroundTask {

    private String userId;
    private String cardId;
    /**
     * Passed straight through to the service; no range check is done here.
     */
    private int limit;

    public GetCardInfoThread(String userId, String cardId, int limit, Handler handler) {
        this.userId = userId;
        this.cardId = cardId;
        this.limit = limit;
        this.handler = handler;
    }

    @Override
    public void runWithWatchDog() {
        Message msg = new Message();
        msg.obj = ProducerWebService.getGoodsInfo(userId, cardId, limit);

        if (msg.obj == null){
            msg.what = 0;
            handler.sendMessage(msg);
        }else {
            msg.what = 1;
            handler.sendMessage(msg);
        }
    }

}
