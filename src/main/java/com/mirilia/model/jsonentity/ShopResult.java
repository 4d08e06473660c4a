package com.mirilia.model.jsonentity;

import com.mirilia.model.shop.Business;

import java.util.ArrayList;
import java.util.List;

/** A page of business search results: Result code, the next-page token (message), the businesses and the kind entrances (MainBusiness.BusinessEntrance). */
public class ShopResult {
    private int code;
    private String message;
    private List<Business> shops;
    private ArrayList<?> entrances;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<Business> getShops() {
        return shops;
    }

    public void setShops(List<Business> shops) {
        this.shops = shops;
    }

    public ArrayList<?> getEntrances() {
        return entrances;
    }

    public void setEntrances(ArrayList<?> entrances) {
        this.entrances = entrances;
    }
}
