/*
 * Holds one price line of a goods detail as four strings set through setters. Price, minimum price
 * and stock stay text, so this class parses no numbers.
 */
package com.mirilia.model.shop;

import java.io.Serializable;

/** One price line of a goods detail (GoodsDetail: Type, Price, MinPrice, Stock). */
public class ProductPrice implements Serializable {
    private static final long serialVersionUID = 1L;

    private String type;
    private String price;
    private String minPrice;
    private String stock;

    public void setType(String type) {
        this.type = type;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setMinPrice(String minPrice) {
        this.minPrice = minPrice;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }
}
