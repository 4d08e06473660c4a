/*
 * Holds one currency entry of a wallet: text fields for country, currency unit, symbols, logo,
 * money, Receiptcode, depositday and min_pay, plus three double deposit_poundage settings.
 * BalanceResBean uses it both as a single Wallet and as the element type of its Contract and List
 * lists. Amounts such as money and min_pay are strings, so callers parse them before arithmetic,
 * while the three doubles can be used directly. It is Serializable, and every field is a String or
 * a double, so Java serialization of an instance needs nothing more.
 */
package com.mirilia.model.gold;

import java.io.Serializable;

public class BalanceBean implements Serializable {
    private String country;
    private String currency_unit;
    private String currency_symbols;
    private String logo;
    private String money;
    private double deposit_poundage_min;
    private double deposit_poundage_max;
    private double deposit_poundage_percentage;
    private String Receiptcode;
    private String depositday;
    private String min_pay;

    /**
     * Sets the three doubles to 0 explicitly; a parser that builds the bean through this
     * constructor and finds no value for one of them leaves 0 in place, e.g. a missing
     * deposit_poundage_max reads back as 0.0.
     */
    public BalanceBean() {
        deposit_poundage_min = 0;
        deposit_poundage_max = 0;
        deposit_poundage_percentage = 0;
    }

    public String getMin_pay() {
        return min_pay;
    }

    public void setMin_pay(String min_pay) {
        this.min_pay = min_pay;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public double getDeposit_poundage_min() {
        return deposit_poundage_min;
    }

    public void setDeposit_poundage_min(double deposit_poundage_min) {
        this.deposit_poundage_min = deposit_poundage_min;
    }

    public double getDeposit_poundage_max() {
        return deposit_poundage_max;
    }

    public void setDeposit_poundage_max(double deposit_poundage_max) {
        this.deposit_poundage_max = deposit_poundage_max;
    }

    public double getDeposit_poundage_percentage() {
        return deposit_poundage_percentage;
    }

    public void setDeposit_poundage_percentage(double deposit_poundage_percentage) {
        this.deposit_poundage_percentage = deposit_poundage_percentage;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCurrency_symbols() {
        return currency_symbols;
    }

    public void setCurrency_symbols(String currency_symbols) {
        this.currency_symbols = currency_symbols;
    }

    public String getCurrency_unit() {
        return currency_unit;
    }

    public void setCurrency_unit(String currency_unit) {
        this.currency_unit = currency_unit;
    }

    public String getReceiptcode() {
        return Receiptcode;
    }

    public void setReceiptcode(String receiptcode) {
        Receiptcode = receiptcode;
    }

    public String getDepositday() {
        return depositday;
    }

    public void setDepositday(String depositday) {
        this.depositday = depositday;
    }
}
