package com.mirilia.holder;

/**
 * EventBus event: the result of a WeChat Pay payment. id is the error code (10 paid, -1 failed,
 * -2 cancelled, 123 a message to show, 1 a data item in extra) and name the message.
 */
public class IdNameExtraBean {
    private int id;
    private String name;
    private Object extra;

    public IdNameExtraBean(int id, String name) {
        this(id, name, null);
    }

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
