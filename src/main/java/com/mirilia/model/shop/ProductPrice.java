package com.mirilia.model.shop;

import java.io.Serializable;

/** One price line of a goods detail (GoodsDetail: Type, Price, MinPrice, Stock). */
public class ProductPrice implements Serializable {
    private static final long serialVersionUID = 1L;

    private String type;
    private String price;
    private String minPrice;
    private String stock;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(String minPrice) {
        this.minPrice = minPrice;
    }

    public String getStock() {
        return stock;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }
}
