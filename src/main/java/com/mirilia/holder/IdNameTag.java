package com.mirilia.holder;

/**
 * EventBus event: a flash-sale product was added to the cart; id is the quantity added, which the
 * flash-sale screen adds to its cart count.
 */
public class IdNameTag {

    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
