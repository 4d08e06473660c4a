package com.mirilia.holder;

/**
 * EventBus event: the result of an Alipay payment. id is the result status (1 a result text to
 * check, 9000 paid, 6001 cancelled, 0 or -5 failed) and name the result text.
 */
public class IdNameRemarkBean {
    private int id;
    private String name;

    public IdNameRemarkBean(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
