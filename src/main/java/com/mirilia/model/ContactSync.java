package com.mirilia.model;

import com.mirilia.model.contacts.Contact;

import java.io.Serializable;
import java.util.ArrayList;

/** 最近访客同步结果：totalCount 为服务端 Result */
public class ContactSync implements Serializable {
    private static final long serialVersionUID = 1L;

    private int totalCount;
    private long syncTime;
    private ArrayList<Contact> contacts;

    /**
     * 同 getContacts()
     */
    public ArrayList<Contact> getItems() {
        return contacts;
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
