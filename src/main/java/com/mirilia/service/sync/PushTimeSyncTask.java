package com.mirilia.service.sync;

import android.content.Context;

import com.mirilia.model.contacts.ServicePushTimesTamp;
import com.mirilia.provider.DBServicePushTimesTamp;
import com.mirilia.provider.ServicePushTimesTampDBService;
import com.mirilia.webservice.task.AddressBookDoc;

import java.util.concurrent.ArrayBlockingQueue;

/**
 * Common run of NotificationService's sync jobs. The server's push times tell when a kind of data
 * last changed; a job fetches that data only when the time is newer than the one of its last
 * fetch (kept in the address book's friend times and saved with them), and only while no other job
 * of its kind runs: its queue holds a marker during the fetch. When it ends, the job records its
 * uid map key (1 done, 0 failed), which NotificationService counts before it starts the later jobs.
 */
abstract class PushTimeSyncTask extends Thread {

    protected final long timesTamp;
    protected final AddressBookDoc addressBookDoc;
    protected final Context context;

    /** True while this job's marker is in its queue. */
    private boolean marked;

    PushTimeSyncTask(long timesTamp, AddressBookDoc addressBookDoc, Context context) {
        this.timesTamp = timesTamp;
        this.addressBookDoc = addressBookDoc;
        this.context = context;
    }

    /** The marker queue NotificationService checks before starting this job. */
    abstract ArrayBlockingQueue<Integer> queue();

    /** The uid map key of this job. */
    abstract int doneKey();

    abstract long lastTime(ServicePushTimesTamp times);

    abstract void setLastTime(ServicePushTimesTamp times, long time);

    /**
     * Fetches and stores the data; false when nothing could be fetched, so the time is not
     * advanced and the next round tries again.
     */
    abstract boolean fetch() throws Exception;

    @Override
    public void run() {
        try {
            sync();
            markDone(1);
        } catch (Exception e) {
            if (marked) {
                marked = false;
                queue().poll();
            }
            markDone(0);
            e.printStackTrace();
        }
    }

    private synchronized void sync() throws Exception {
        synchronized (queue()) {
            ServicePushTimesTamp times = addressBookDoc.getFriendTimesTamp();
            if (queue().size() != 0 || (times != null && timesTamp <= lastTime(times))) {
                return;
            }
            queue().offer(0);
            marked = true;
        }
        if (fetch()) {
            if (addressBookDoc.getFriendTimesTamp() == null) {
                addressBookDoc.setFriendTimesTamp(new ServicePushTimesTamp());
            }
            setLastTime(addressBookDoc.getFriendTimesTamp(), timesTamp);
            ServicePushTimesTampDBService.getInstance(addressBookDoc.getCurrentUid(), context)
                    .savePushTimes(new DBServicePushTimesTamp(0, addressBookDoc.getFriendTimesTamp()));
        }
        marked = false;
        queue().poll();
    }

    /** Like the other sync threads, a key is written only once. */
    private void markDone(int value) {
        if (!addressBookDoc.getUidMap().containsKey(doneKey())) {
            addressBookDoc.getUidMap().put(doneKey(), value);
        }
    }
}
