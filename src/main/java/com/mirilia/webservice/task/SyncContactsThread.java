/*
 * Sends friend requests for a batch of contacts in the background, choosing the path by whether
 * the first contact already exists in the AddressBookDoc store. Both paths produce a ContactRange,
 * and the Handler gets RESULT_SUCCESS only when its start value is non-zero; otherwise it gets
 * RESULT_NONE.
 */
package com.mirilia.webservice.task;

import android.os.Handler;
import android.os.Message;

import com.mirilia.model.contacts.Contact;
import com.mirilia.model.jsonentity.ContactRange;
import com.mirilia.utils.BackgroundTask;
import com.mirilia.webservice.ContactWebService;

import java.util.ArrayList;
import java.util.List;

public class SyncContactsThread extends BackgroundTask {

    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_NONE = 0;

    private int userId;
    private String message;
    private List<Contact> contacts;
    private AddressBookDoc contactStore;

    public SyncContactsThread(int userId, String message,
                              List<Contact> contacts,
                              AddressBookDoc contactStore, Handler handler) {
        this.userId = userId;
        this.message = message;
        this.contacts = contacts;
        this.handler = handler;
        this.contactStore = contactStore;
    }

    @Override
    public void runWithWatchDog() {
        Message msg = new Message();
        // Only the first contact is looked up, so the list must be non-empty, and that one lookup
        // decides the path for the whole batch.
        Contact contact = contactStore.getContactByUid(contacts.get(0).getUid());
        if (contact == null) {
            msg.obj = ContactWebService.batchAddFriend(userId, message,
                    contacts);
        } else {
            // A known contact gets a single friendRequest keyed by its friend id. The returned id
            // becomes the range start with an empty contact list, so a returned 0 reports
            // RESULT_NONE.
            ContactRange range = new ContactRange();
            Integer id = ContactWebService.friendRequest(userId, contact.getFriendId(), message);
            range.setStart(id);
            range.setContacts(new ArrayList<Contact>());
            msg.obj = range;
        }
        if (msg.obj == null || ((ContactRange) msg.obj).getStart() == 0) {
            msg.what = RESULT_NONE;
            handler.sendMessage(msg);
        } else {
            msg.what = RESULT_SUCCESS;
            handler.sendMessage(msg);
        }
    }

}
