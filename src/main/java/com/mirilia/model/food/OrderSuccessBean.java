/*
 * Content for the order-success screen: order number, time and the ordered items, each with a
 * getter and setter.
 */
package com.mirilia.model.food;

import java.io.Serializable;
import java.util.List;

/** 下单成功页的内容 */
public class OrderSuccessBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String orderNumber;
    private String time;
    private List<FoodItemsBean> items;

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public List<FoodItemsBean> getItems() {
        return items;
    }

    /**
     * Stores the given list itself, so later changes to that list show up through getItems.
     */
    public void setItems(List<FoodItemsBean> items) {
        this.items = items;
    }
}
