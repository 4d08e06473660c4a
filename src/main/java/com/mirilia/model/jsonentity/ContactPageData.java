package com.mirilia.model.jsonentity;

import com.mirilia.model.contacts.Contact;
import java.io.Serializable;
import java.util.List;

/**
 * A page of followers or friends (GETFANSLISTSIMPLE, GETFRIENDLISTSIMPLE): status 1 on success
 * and 0 on failure, the contacts, and code, the cursor that asks for the next page.
 */
public class ContactPageData implements Serializable {
    private static final long serialVersionUID = 1L;

    private int status;
    private String code;
    private List<Contact> contacts;

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public List<Contact> getContacts() {
        return contacts;
    }

    public void setContacts(List<Contact> contacts) {
        this.contacts = contacts;
    }
}
