/*
 * Sends a new card with its billing address and save flag to ProducerWebService.addCreditCard on a
 * background task, then posts the outcome to the caller's Handler. The constructor only stores
 * arguments, and all network work happens in runWithWatchDog.
 */
package com.mirilia.webservice.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.mirilia.model.jsonentity.AddCreditCardResult;
import com.mirilia.model.pay.CardBean;
import com.mirilia.utils.BackgroundTask;
import com.mirilia.webservice.ProducerWebService;

public class AddCreditCardThread extends BackgroundTask {

    String userId;
    String accountName;
    CardBean card;
    String billingZip;
    String billingCity;
    String billingAddress;
    boolean saveCard;
    Context context;

    /**
     * Arguments arrive as address, city, zip, but the fields are declared zip, city, address; each
     * one is assigned by name, so the difference in order has no effect.
     */
    public AddCreditCardThread(String userId, String accountName,
                               CardBean card, String billingAddress, String billingCity,
                               String billingZip, boolean saveCard, Handler handler, Context context) {
        this.userId = userId;
        this.accountName = accountName;
        this.card = card;
        this.billingZip = billingZip;
        this.billingCity = billingCity;
        this.billingAddress = billingAddress;
        this.saveCard = saveCard;
        this.handler = handler;
        this.context = context;
    }

    @Override
    public void runWithWatchDog() {
        Message msg = new Message();
        AddCreditCardResult ret = ProducerWebService.addCreditCard(userId,
                accountName, card,
                billingAddress, billingCity, billingZip, saveCard, context);

        // what carries the service's own result code rather than a fixed success or failure value,
        // so receivers switch on AddCreditCardResult codes; obj holds the full result for details.
        msg.what = ret.getCode();
        msg.obj = ret;

        handler.sendMessage(msg);

    }
}
