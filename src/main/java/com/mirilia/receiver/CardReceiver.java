/*
 * Forwards broadcasts with action com.mirilia.card to the default EventBus as a CardHolderBean
 * wrapping the CardBean from the card extra. Other actions are ignored, and a missing extra wraps
 * null.
 */
package com.mirilia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mirilia.holder.CardHolderBean;
import com.mirilia.model.pay.CardBean;

import org.greenrobot.eventbus.EventBus;

public class CardReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("com.mirilia.card")) {
            CardBean bean = (CardBean) intent.getSerializableExtra("card");
            CardHolderBean event = new CardHolderBean(bean);
            EventBus.getDefault().post(event);
        }
    }
}
