/*
 * One ordered item awaiting review, read from JSON: the order goods id, name, store name, image,
 * quantity and price, all strings with getters only.
 */
package com.mirilia.model.mall;

import java.io.Serializable;

/** 待评价的商品 */
public class HomeQuestionBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String order_good_id;
    private String name;
    private String store_name;
    private String image;
    /**
     * Quantity and price are text, such as "2" and "3.50", and must be parsed before any
     * arithmetic.
     */
    private String quantity;
    private String price;

    public String getOrder_good_id() {
        return order_good_id;
    }

    public String getName() {
        return name;
    }

    public String getStore_name() {
        return store_name;
    }

    public String getImage() {
        return image;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getPrice() {
        return price;
    }
}
