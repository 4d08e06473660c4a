/*
 * Calls ProducerWebService.setDefaultCreditCard with the card's customer id off the UI thread.
 * When a Handler was supplied, it reports the returned code with the card attached.
 */
package com.mirilia.webservice.task;

import android.os.Handler;
import android.os.Message;

import com.mirilia.model.pay.CardBean;
import com.mirilia.utils.BackgroundTask;
import com.mirilia.webservice.ProducerWebService;

public class BindCardThread extends BackgroundTask {

    private CardBean card;
    private String userId;

    public BindCardThread(String userId, CardBean card, Handler handler) {
        this.userId = userId;
        this.card = card;
        this.handler = handler;
    }

    @Override
    public void runWithWatchDog() {

        Message msg = new Message();
        // what holds the integer returned by the service; obj is the same CardBean passed in, so
        // the receiver can tell which card was affected.
        msg.what = ProducerWebService.setDefaultCreditCard(userId, card.getCustomerId());
        msg.obj = card;
        if (handler != null ){        //有主页面传递时，需要通知主页面更新
            handler.sendMessage(msg);
        }

    }
}
