/*
 * Holds two independent ints with getters, setters and no checks; FeedPage uses it as visitInfo,
 * and both values read 0 until set.
 */
package com.mirilia.model.jsonentity;

import java.io.Serializable;

/** 分页：pageSize 为结果，pageIndex 为条数 */
public class PagingInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private int pageSize;
    private int pageIndex;

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }
}
