/*
 * Holds a friend sync result as start, end and a Contact list; end can be set but has no getter,
 * so only start and contacts are readable.
 */
package com.mirilia.model.jsonentity;

import com.mirilia.model.contacts.Contact;

import java.io.Serializable;
import java.util.List;

/** 好友同步结果：start 为结果，end 为变更时间 */
public class ContactRange implements Serializable {
    private static final long serialVersionUID = 1L;

    private int start;
    private int end;
    private List<Contact> contacts;

    /**
     * Reads 0 until setStart is called.
     */
    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public List<Contact> getContacts() {
        return contacts;
    }

    public void setContacts(List<Contact> contacts) {
        this.contacts = contacts;
    }
}
