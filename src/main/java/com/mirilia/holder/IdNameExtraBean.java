package com.mirilia.holder;

/**
 * EventBus event: the result of a WeChat payment; id is the result code the pay screens switch on,
 * name the message shown with it, extra the data a result carries (a CommonDataBean for code 1).
 */
public class IdNameExtraBean {

    private int id;
    private String name;
    private Object extra;

    public IdNameExtraBean(int id, String name, Object extra) {
        this.id = id;
        this.name = name;
        this.extra = extra;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Object getExtra() {
        return extra;
    }
}
