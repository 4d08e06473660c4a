package com.mirilia.model;

import java.io.Serializable;

/**
 * A profile visitor (GETLASTVISITERS Users): index is the visitor's uid, name the head picture,
 * note the nickname and timestamp the visit time (Tm).
 */
public class HistoryItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private int index;
    private String name;
    private String note;
    private long timestamp;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
