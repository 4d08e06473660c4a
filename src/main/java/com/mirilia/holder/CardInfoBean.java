/*
 * Event carrying one int id; the id can be changed after construction.
 */
package com.mirilia.holder;

/** 卡片审核结果事件 */
public class CardInfoBean {
    private int id;

    public CardInfoBean(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
