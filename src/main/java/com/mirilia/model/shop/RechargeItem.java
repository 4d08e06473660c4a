/*
 * Mutable top-up tier with a getter and a setter for every field, so it can be built in code as
 * well as parsed. actual and total sit side by side. With actual 10.0 and total 12.0, the extra
 * credited is 2.0, though nothing here computes it.
 */
package com.mirilia.model.shop;

import java.io.Serializable;

/** 充值档位：actual 为实付，total 为到账 */
public class RechargeItem implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * productId and productType are free strings, and no format is checked here.
     */
    private String productId;
    private String productType;
    private String currency;
    private String currency_unit;
    private double actual;
    private double total;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCurrency_unit() {
        return currency_unit;
    }

    public void setCurrency_unit(String currency_unit) {
        this.currency_unit = currency_unit;
    }

    public double getActual() {
        return actual;
    }

    public void setActual(double actual) {
        this.actual = actual;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }
}
