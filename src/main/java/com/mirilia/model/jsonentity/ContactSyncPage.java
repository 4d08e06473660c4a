package com.mirilia.model.jsonentity;

import com.mirilia.model.contacts.Contact;
import java.io.Serializable;
import java.util.List;

/**
 * The friends changed since a time (GETFRIENDLISTSIMPLE with line info): status 1 on success and
 * 0 on failure, the contacts, and the server's FriendCTime to ask from next time.
 */
public class ContactSyncPage implements Serializable {
    private static final long serialVersionUID = 1L;

    private int status;
    private long friendChangeTime;
    private List<Contact> contacts;

    public void setStatus(int status) {
        this.status = status;
    }

    public void setFriendChangeTime(long friendChangeTime) {
        this.friendChangeTime = friendChangeTime;
    }

    public void setContacts(List<Contact> contacts) {
        this.contacts = contacts;
    }
}
