/*
 * Serializable result of a visitor sync holding the count, the sync time, a Contact list and the
 * server's visitor items, each set and read through plain getters and setters.
 */
package com.mirilia.model;

import com.mirilia.model.contacts.Contact;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** 最近访客同步结果：totalCount 为服务端 Result */
public class ContactSync implements Serializable {
    /**
     * Fixed version, so adding fields keeps older serialized results readable.
     */
    private static final long serialVersionUID = 1L;

    private int totalCount;
    private long syncTime;
    private ArrayList<Contact> contacts;
    /** the visitors as the server lists them (uid, head picture, nickname, visit time) */
    private List<HistoryItem> items;

    /**
     * Returns the held list itself, so changes made by callers show here; null until set.
     */
    public List<HistoryItem> getItems() {
        return items;
    }

    public void setItems(List<HistoryItem> items) {
        this.items = items;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public long getSyncTime() {
        return syncTime;
    }

    public void setSyncTime(long syncTime) {
        this.syncTime = syncTime;
    }

    public ArrayList<Contact> getContacts() {
        return contacts;
    }

    public void setContacts(ArrayList<Contact> contacts) {
        this.contacts = contacts;
    }
}
