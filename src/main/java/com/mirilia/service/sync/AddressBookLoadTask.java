package com.mirilia.service.sync;

import android.content.Context;

import com.mirilia.model.contacts.Contact;
import com.mirilia.provider.ContactDbService;
import com.mirilia.webservice.task.AddressBookDoc;

import java.util.List;

/**
 * Loads the signed-in user's contacts stored on the device into the address book when it is
 * created, so lists show them before any sync. Contacts whose record can't be read are left out.
 * The address book is marked syncing while this runs, and its listeners hear once at the end.
 */
public class AddressBookLoadTask extends Thread {

    private final AddressBookDoc addressBookDoc;
    private final Context context;

    public AddressBookLoadTask(AddressBookDoc addressBookDoc, Context context) {
        this.addressBookDoc = addressBookDoc;
        this.context = context;
    }

    @Override
    public void run() {
        addressBookDoc.setSyncing(true);
        try {
            List<Contact> contacts = ContactDbService.getInstance(addressBookDoc.getCurrentUid(), context).getContacts();
            for (Contact contact : contacts) {
                if (contact != null) {
                    addressBookDoc.addContact(contact, false, false);
                }
            }
            addressBookDoc.refreshContacts();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            addressBookDoc.setSyncing(false);
        }
    }
}
