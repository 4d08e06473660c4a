/*
 * Holds notices in a Vector and a total. Both are stored and returned as given, so the Vector is
 * shared with whoever set it.
 */
package com.mirilia.model.jsonentity;

import com.mirilia.model.contacts.Notice;

import java.io.Serializable;
import java.util.Vector;

/** 通知列表：total 为 1 表示成功 */
public class NoticeList implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Reads 0 until set, which is not the success value.
     */
    private int total;
    private Vector<Notice> notices;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public Vector<Notice> getNotices() {
        return notices;
    }

    public void setNotices(Vector<Notice> notices) {
        this.notices = notices;
    }
}
