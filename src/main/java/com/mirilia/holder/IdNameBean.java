package com.mirilia.holder;

/**
 * EventBus event with an id and a name: the wealth tab posts (2, "change") when its balances
 * have been updated.
 */
public class IdNameBean {

    private int id;
    private String name;

    public IdNameBean(int id, String name) {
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
