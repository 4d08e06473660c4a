/*
 * Holds one line of a food order as six plain values, read and written only through paired getters
 * and setters with no checks or derived state. Qty is an int and Price a double, so unset numbers
 * read as 0 and 0.0, while unset strings read as null.
 */
package com.mirilia.model.food;

import java.io.Serializable;

/**
 * Good_Name   —   名字
 * Item_Name   —   商品类别
 * Order_Type   —   orderstyle
 * Qty   —   数量
 * Price   —   总价
 * Attribute   —   描述
 */
public class FoodItemsBean implements Serializable{
    private String Good_Name;
    private String Item_Name;
    private String Order_Type;
    /**
     * Whole count, stored exactly as given: the setter accepts zero or negative values without
     * complaint.
     */
    private int Qty;
    private double Price;
    private String Attribute;

    /**
     * Leaves every field at its default, so callers fill the item through the setters.
     */
    public FoodItemsBean() {
    }

    public String getGood_Name() {
        return Good_Name;
    }

    public void setGood_Name(String good_Name) {
        Good_Name = good_Name;
    }

    public String getItem_Name() {
        return Item_Name;
    }

    public void setItem_Name(String item_Name) {
        Item_Name = item_Name;
    }

    public String getOrder_Type() {
        return Order_Type;
    }

    public void setOrder_Type(String order_Type) {
        Order_Type = order_Type;
    }

    public int getQty() {
        return Qty;
    }

    public void setQty(int qty) {
        Qty = qty;
    }

    public double getPrice() {
        return Price;
    }

    public void setPrice(double price) {
        Price = price;
    }

    public String getAttribute() {
        return Attribute;
    }

    public void setAttribute(String attribute) {
        Attribute = attribute;
    }
}
