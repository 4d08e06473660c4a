package com.mirilia.service.sync;

import android.content.Context;
import android.content.Intent;

import com.mirilia.application.AppApplication;
import com.mirilia.model.contacts.ServicePushTimesTamp;
import com.mirilia.service.MessageService;
import com.mirilia.webservice.task.AddressBookDoc;

import java.util.concurrent.ArrayBlockingQueue;

/**
 * Reacts to new chat messages on the server (MessageCTime). Messages come over the chat socket,
 * so this makes sure MessageService runs (it connects and receives what waits for the user) and
 * tells the screens with ACTION_INTENT_UNREADER_MESSAGE.
 */
public class MessageSyncTask extends PushTimeSyncTask {

    public MessageSyncTask(long timesTamp, AddressBookDoc addressBookDoc, Context context) {
        super(timesTamp, addressBookDoc, context);
    }

    @Override
    ArrayBlockingQueue<Integer> queue() {
        return addressBookDoc.getIntQueueI();
    }

    @Override
    int doneKey() {
        return 11;
    }

    @Override
    long lastTime(ServicePushTimesTamp times) {
        return times.getMessageCTime();
    }

    @Override
    void setLastTime(ServicePushTimesTamp times, long time) {
        times.setMessageCTime((int) time);
    }

    @Override
    boolean fetch() {
        context.startService(new Intent(context, MessageService.class));
        Intent intent = new Intent(AppApplication.ACTION_INTENT_UNREADER_MESSAGE);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
        return true;
    }
}
