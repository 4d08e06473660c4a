/*
 * Holds recommended ContactCard entries and the server's result code in total, both stored and
 * returned exactly as given.
 */
package com.mirilia.model.jsonentity;

import com.mirilia.model.contacts.ContactCard;

import java.io.Serializable;
import java.util.List;

/** 推荐联系人列表：total 为服务端 Result */
public class ContactEntryList implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Reads 0 until setTotal is called.
     */
    private int total;
    private List<ContactCard> entries;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<ContactCard> getEntries() {
        return entries;
    }

    public void setEntries(List<ContactCard> entries) {
        this.entries = entries;
    }
}
