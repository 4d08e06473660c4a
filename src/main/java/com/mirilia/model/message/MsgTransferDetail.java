/*
 * Serializable record of one transfer between fuid and tuid, with a status code, the amount, the
 * int values create_tm, accept_tm and refund_tm, a charge id, a product type, and currency and
 * country text. It only stores values through getters and setters; nothing here validates or
 * converts them.
 */
package com.mirilia.model.message;

import java.io.Serializable;

public class MsgTransferDetail implements Serializable {

    private int fuid;
    private int tuid;
    /**
     * Any int is accepted; the meaning of each code is not defined in this class.
     */
    private int status;
    /**
     * Held as a double, so a decimal amount such as 0.1 is stored only approximately; the currency
     * unit and symbol are kept separately as text.
     */
    private double money;
    /**
     * Held as an int; any value is stored unchanged and nothing here turns it into a date.
     */
    private int create_tm;
    private int accept_tm;
    private int refund_tm;
    private String charge_id;
    private String producttype;
    private String currency_unit;
    private String currency_symbols;
    private String country;

    public int getFuid() {
        return fuid;
    }

    public void setFuid(int fuid) {
        this.fuid = fuid;
    }

    public int getTuid() {
        return tuid;
    }

    public void setTuid(int tuid) {
        this.tuid = tuid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public int getCreate_tm() {
        return create_tm;
    }

    public void setCreate_tm(int create_tm) {
        this.create_tm = create_tm;
    }

    public int getAccept_tm() {
        return accept_tm;
    }

    public void setAccept_tm(int accept_tm) {
        this.accept_tm = accept_tm;
    }

    public int getRefund_tm() {
        return refund_tm;
    }

    public void setRefund_tm(int refund_tm) {
        this.refund_tm = refund_tm;
    }

    public String getCharge_id() {
        return charge_id;
    }

    public void setCharge_id(String charge_id) {
        this.charge_id = charge_id;
    }

    public String getProducttype() {
        return producttype;
    }

    public void setProducttype(String producttype) {
        this.producttype = producttype;
    }

    public String getCurrency_unit() {
        return currency_unit;
    }

    public void setCurrency_unit(String currency_unit) {
        this.currency_unit = currency_unit;
    }

    public String getCurrency_symbols() {
        return currency_symbols;
    }

    public void setCurrency_symbols(String currency_symbols) {
        this.currency_symbols = currency_symbols;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
