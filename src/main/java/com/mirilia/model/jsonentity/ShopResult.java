package com.mirilia.model.jsonentity;

import java.util.ArrayList;

/**
 * A page of business search results: a ShopList (Result code, next-page token in message,
 * businesses) with the kind entrances of the reply (MainBusiness.BusinessEntrance).
 */
public class ShopResult extends ShopList {
    private static final long serialVersionUID = 1L;

    private ArrayList<?> entrances;

    public ArrayList<?> getEntrances() {
        return entrances;
    }

    public void setEntrances(ArrayList<?> entrances) {
        this.entrances = entrances;
    }
}
