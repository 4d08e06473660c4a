/*
 * Restaurant header data: name and logo, both read-only, plus a tax value that can be read and
 * replaced through setTax.
 */
package com.mirilia.model.food;

import java.io.Serializable;

/** 餐厅信息 */
public class FoodShopBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String logo;

    /** 税率（百分数） */
    private double tax;

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public double getTax() {
        return tax;
    }

    public void setTax(double tax) {
        this.tax = tax;
    }
}
