package com.mirilia.holder;

/**
 * EventBus event: the result of an Alipay payment; id is the result code the pay screens switch on,
 * name the result text they pass on.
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
