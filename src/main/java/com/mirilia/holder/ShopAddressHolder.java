package com.mirilia.holder;

/**
 * EventBus event: the shipping address list or the chosen address changed; id tells the cashier
 * whether to reload it (1).
 */
public class ShopAddressHolder {

    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
