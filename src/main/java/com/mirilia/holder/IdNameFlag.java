package com.mirilia.holder;

/**
 * EventBus event: a message of status 5 was tapped in the message tab; id 1.
 */
public class IdNameFlag {

    private int id;

    public IdNameFlag(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
