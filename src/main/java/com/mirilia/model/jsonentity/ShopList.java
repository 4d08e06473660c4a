/*
 * Holds a page of Business shops with a result code and a message string, all stored and returned
 * as given with no checks.
 */
package com.mirilia.model.jsonentity;

import com.mirilia.model.shop.Business;

import java.io.Serializable;
import java.util.List;

/** 商家列表：message 为下一页的游标 */
public class ShopList implements Serializable {
    private static final long serialVersionUID = 1L;

    private int code;
    /**
     * Holds the next-page cursor rather than text to show the user.
     */
    private String message;
    private List<Business> shops;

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
}
