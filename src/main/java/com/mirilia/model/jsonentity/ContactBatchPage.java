/*
 * Holds one page of UserProfile items with a count, a label and a cursor. getUsers and getItems
 * return the same list reference.
 */
package com.mirilia.model.jsonentity;

import com.mirilia.model.contacts.UserProfile;

import java.io.Serializable;
import java.util.List;

/** 一页用户 */
public class ContactBatchPage implements Serializable {
    private static final long serialVersionUID = 1L;

    private int count;
    private String label;
    /**
     * There is no setter for cursor, so an instance built only through the setters returns null
     * from getCursor.
     */
    private String cursor;
    private List<UserProfile> items;

    /**
     * 同 getItems()
     */
    public List<UserProfile> getUsers() {
        return items;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getCursor() {
        return cursor;
    }

    public List<UserProfile> getItems() {
        return items;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through both getters.
     */
    public void setItems(List<UserProfile> items) {
        this.items = items;
    }
}
