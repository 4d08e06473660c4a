package com.mirilia.service.sync;

import android.content.Context;

import com.mirilia.application.MiriliaApplication;
import com.mirilia.model.contacts.ServicePushTimesTamp;
import com.mirilia.model.jsonentity.BlockedContactPage;
import com.mirilia.provider.BlockContact;
import com.mirilia.provider.BlockContactDbService;
import com.mirilia.webservice.ContactWebService;
import com.mirilia.webservice.task.AddressBookDoc;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * Reloads the list of users the signed-in user blocked after it changed on the server (BlCTime):
 * the stored list is replaced, and so is the one in memory that chats check.
 */
public class BlockListSyncTask extends PushTimeSyncTask {

    public BlockListSyncTask(long timesTamp, AddressBookDoc addressBookDoc, Context context) {
        super(timesTamp, addressBookDoc, context);
    }

    @Override
    ArrayBlockingQueue<Integer> queue() {
        return addressBookDoc.getIntQueueS();
    }

    @Override
    int doneKey() {
        return 7;
    }

    @Override
    long lastTime(ServicePushTimesTamp times) {
        return times.getBlCTime();
    }

    @Override
    void setLastTime(ServicePushTimesTamp times, long time) {
        times.setBlCTime((int) time);
    }

    @Override
    boolean fetch() {
        BlockedContactPage page = ContactWebService.getBlackList(addressBookDoc.getCurrentUid(), 0);
        // The page's offset is 1 only after the reply was parsed.
        if (page == null || page.getOffset() != 1) {
            return false;
        }
        List<BlockContact> blocked = page.getBlocked() != null ? page.getBlocked() : new ArrayList<BlockContact>();
        BlockContactDbService db = BlockContactDbService.getInstance(addressBookDoc.getCurrentUid(), context);
        db.clearBlockContacts();
        for (BlockContact contact : blocked) {
            db.saveBlockContact(contact);
        }
        MiriliaApplication.BlockContactList = new ArrayList<BlockContact>(blocked);
        return true;
    }
}
