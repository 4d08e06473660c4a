/*
 * Carries one money transfer shown in chat: an id, an amount with its currency symbol and unit, a
 * country, and int codes for direction and state. Only the id, amount, symbol and status have
 * getters; type, country, unit and pay_uid can be set but not read back here.
 */
package com.mirilia.model.message;

import java.io.Serializable;

/** 聊天中的转账：type 0 发出、1 收到；status 0 待收、1 已收 */
public class MsgTransferItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private String charge_id;
    private String country;
    /**
     * money is a double, so amounts such as 0.1 are not stored exactly and should be rounded when
     * shown.
     */
    private double money;
    private String currency_symbols;
    private String currency_unit;
    private int status;
    private int type;
    /** 付款设备的标识 */
    private String pay_uid;

    public String getCharge_id() {
        return charge_id;
    }

    public void setCharge_id(String charge_id) {
        this.charge_id = charge_id;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public String getCurrency_symbols() {
        return currency_symbols;
    }

    public void setCurrency_symbols(String currency_symbols) {
        this.currency_symbols = currency_symbols;
    }

    public void setCurrency_unit(String currency_unit) {
        this.currency_unit = currency_unit;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPay_uid(String pay_uid) {
        this.pay_uid = pay_uid;
    }
}
