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
    private List<FoodShopShowBean.FoodPriceBean> attribute;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public List<FoodShopShowBean.FoodPriceBean> getAttribute() {
        return attribute;
    }

    public void setAttribute(List<FoodShopShowBean.FoodPriceBean> attribute) {
        this.attribute = attribute;
    }
}
