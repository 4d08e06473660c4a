package com.mirilia.holder;

/**
 * EventBus event: the wealth disclaimer was declined; id 0.
 */
public class IdOrNameBean {

    private int id;

    public IdOrNameBean(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
