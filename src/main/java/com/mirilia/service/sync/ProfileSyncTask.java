/*
 * Fills in the PushTimeSyncTask hooks for the member change time. Its fetch asks the server for
 * the signed-in user's own info and gives it a display name. It then publishes the contact to the
 * address book, the shared constant and the local store, and finally notifies listeners.
 */
package com.mirilia.service.sync;

import android.content.Context;

import com.mirilia.constant.CSConstants;
import com.mirilia.model.contacts.Contact;
import com.mirilia.model.contacts.ServicePushTimesTamp;
import com.mirilia.provider.ContactDbService;
import com.mirilia.provider.DBContact;
import com.mirilia.utils.ContactNameHelper;
import com.mirilia.webservice.ContactWebService;
import com.mirilia.webservice.task.AddressBookDoc;

import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * Reloads the signed-in user's own profile after it changed on the server (MemberCTime), e.g.
 * when it was edited on another device, and stores it as the self contact.
 */
public class ProfileSyncTask extends PushTimeSyncTask {

    public ProfileSyncTask(long timesTamp, AddressBookDoc addressBookDoc, Context context) {
        super(timesTamp, addressBookDoc, context);
    }

    @Override
    ArrayBlockingQueue<Integer> queue() {
        return addressBookDoc.getIntQueueH();
    }

    @Override
    int doneKey() {
        return 6;
    }

    @Override
    long lastTime(ServicePushTimesTamp times) {
        return times.getMemberCTime();
    }

    @Override
    void setLastTime(ServicePushTimesTamp times, long time) {
        // The long is narrowed to int, so a time beyond Integer.MAX_VALUE would wrap.
        times.setMemberCTime((int) time);
    }

    @Override
    boolean fetch() {
        // Only one uid is requested, so only the first result is used.
        ArrayList<Contact> contacts = ContactWebService.getUserInfoList(new int[]{addressBookDoc.getCurrentUid()});
        if (contacts == null || contacts.isEmpty()) {
            // A null or empty reply returns false and changes nothing in memory or storage.
            return false;
        }
        Contact contact = contacts.get(0);
        // The display name is set before the contact is shared, so every holder sees the same
        // name.
        contact.setFinalName(ContactNameHelper.getDisplayName(contact, false));
        addressBookDoc.setCurrentContact(contact);
        CSConstants.contact = contact;
        // Id 0 is the row reserved for the signed-in user's own contact.
        ContactDbService.getInstance(addressBookDoc.getCurrentUid(), context).saveSelfContact(new DBContact(0, contact));
        // Listeners are notified last, after memory and storage both hold the new contact.
        addressBookDoc.notifyDataChanged();
        return true;
    }
}
