/*
 * Describes one ordered item as text fields plus a list of FoodShopShowBean.FoodPriceBean entries
 * under AttributeJson. Unlike FoodItemsBean, Qty and Price are kept as strings here, so any
 * arithmetic needs parsing first, and a non-numeric value is carried through unchanged. All access
 * goes through plain getters and setters with no validation.
 */
package com.mirilia.model.food;

import java.util.List;

/**
 * Good_Name    :   商品名
 * Item_Name    ：  引用产品类
 *  Item_Image    ：     商品图片
 *  Order_Type    ：     订单类型
 *   Qty                               ：         购买数量
 *   Price    ：  价格
 *      AttributeJson        :         描述
 */
public class RmsOrderItemsBean {
    private String Good_Name;
    private String Item_Name;
    private String Item_Image;
    private String Order_Type;
    /**
     * Kept as text, e.g. "2" rather than 2; Integer.parseInt turns it into a number and throws
     * NumberFormatException on null or empty text.
     */
    private String Qty;
    private String Price;
    /**
     * The getter hands back this same list reference, so changes made through it show up in the
     * bean.
     */
    private List<FoodShopShowBean.FoodPriceBean> AttributeJson;

    public RmsOrderItemsBean() {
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

    public String getItem_Image() {
        return Item_Image;
    }

    public void setItem_Image(String item_Image) {
        Item_Image = item_Image;
    }

    public String getOrder_Type() {
        return Order_Type;
    }

    public void setOrder_Type(String order_Type) {
        Order_Type = order_Type;
    }

    public String getQty() {
        return Qty;
    }

    public void setQty(String qty) {
        Qty = qty;
    }

    public String getPrice() {
        return Price;
    }

    public void setPrice(String price) {
        Price = price;
    }

    public List<FoodShopShowBean.FoodPriceBean> getAttributeJson() {
        return AttributeJson;
    }

    public void setAttributeJson(List<FoodShopShowBean.FoodPriceBean> attributeJson) {
        AttributeJson = attributeJson;
    }
}
