/*
 * Fills in the PushTimeSyncTask hooks for the domain change time: its queue, its done key, and
 * reading and writing DomainCTime. fetch does the work. It replaces the cached list, rewrites the
 * stored domains from that cache, and then reruns the speed test.
 */
package com.mirilia.service.sync;

import android.content.Context;

import com.mirilia.model.Domain;
import com.mirilia.model.contacts.ServicePushTimesTamp;
import com.mirilia.model.jsonentity.DomainList;
import com.mirilia.provider.DomainDbService;
import com.mirilia.utils.PingUtil;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.webservice.ContactWebService;
import com.mirilia.webservice.task.AddressBookDoc;

import java.util.concurrent.ArrayBlockingQueue;

/**
 * Reloads the server's domain list after it changed (DomainCTime): the cached and stored domains
 * are replaced and ranked by speed again, as at start-up.
 */
public class DomainSyncTask extends PushTimeSyncTask {

    public DomainSyncTask(long timesTamp, AddressBookDoc addressBookDoc, Context context) {
        super(timesTamp, addressBookDoc, context);
    }

    @Override
    ArrayBlockingQueue<Integer> queue() {
        return addressBookDoc.getIntQueueM();
    }

    @Override
    int doneKey() {
        return 8;
    }

    @Override
    long lastTime(ServicePushTimesTamp times) {
        return times.getDomainCTime();
    }

    @Override
    void setLastTime(ServicePushTimesTamp times, long time) {
        // The long is narrowed to int, so a time beyond Integer.MAX_VALUE would wrap.
        times.setDomainCTime((int) time);
    }

    @Override
    boolean fetch() {
        DomainList list = ContactWebService.getDomainList2();
        // A count of 1 marks a parsed list.
        if (list == null || list.getCount() != 1) {
            // A missing or unparsed reply returns false and leaves the cache and storage
            // untouched.
            return false;
        }
        DomainCache.setDomains(list.getDomains());
        DomainDbService db = DomainDbService.getInstance(context);
        // All rows are deleted before saving, so domains the server dropped don't remain in
        // storage.
        db.deleteAllDomains();
        // Saving reads from DomainCache rather than the reply, so the stored rows match what the
        // cache holds after setDomains.
        for (Domain domain : DomainCache.getDomains()) {
            db.saveDomain(domain);
        }
        // The speed test runs last, once the cache and storage both hold the new list.
        PingUtil.speedTest2(context);
        return true;
    }
}
