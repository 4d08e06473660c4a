/*
 * Three fields are fixed by the constructor, and only totalCount can change afterwards, through
 * setTotalCount.
 */
package com.mirilia.model.menu;

import java.io.Serializable;

/** “我的”页菜单项：pageIndex 为菜单序号，pageSize 为图标资源，totalCount 为 1 时显示提醒 */
public class PageInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private int pageIndex;
    private String title;
    private int pageSize;
    private int totalCount;

    public PageInfo() {
    }

    /**
     * totalCount is not set here and stays 0, so a new item shows no reminder until
     * setTotalCount(1) is called.
     */
    public PageInfo(int pageIndex, String title, int pageSize) {
        this.pageIndex = pageIndex;
        this.title = title;
        this.pageSize = pageSize;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public String getTitle() {
        return title;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
