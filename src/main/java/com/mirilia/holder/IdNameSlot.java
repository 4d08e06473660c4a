package com.mirilia.holder;

/**
 * EventBus event: the loading state of a home tab; id 0 when a request starts, 1 when its result is in.
 */
public class IdNameSlot {

    private int id;

    public IdNameSlot(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
