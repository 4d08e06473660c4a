/*
 * One dish inside an order detail: its name, quantity, price, total and chosen attributes, all
 * read-only.
 */
package com.mirilia.model.food;

import java.io.Serializable;
import java.util.List;

/** 订单详情里的一个菜品 */
public class OrderDetailAttributeBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private int num;
    private double price;
    private double total;
    /**
     * Reuses FoodShopShowBean.FoodPriceBean, so these entries compare by title, value, type and
     * price just as cart selections do.
     */
    private List<FoodShopShowBean.FoodPriceBean> attribute;

    public String getName() {
        return name;
    }

    public int getNum() {
        return num;
    }

    public double getPrice() {
        return price;
    }

    public double getTotal() {
        return total;
    }

    public List<FoodShopShowBean.FoodPriceBean> getAttribute() {
        return attribute;
    }
}
