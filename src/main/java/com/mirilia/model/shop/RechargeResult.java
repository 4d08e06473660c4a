/*
 * Carries a top-up result: an error code, status, title, time and two price strings. Only
 * errorCode and the two prices have getters, so status, title and time can be written but not read
 * back through this class.
 */
package com.mirilia.model.shop;

import java.io.Serializable;

/** 充值结果 */
public class RechargeResult implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * This is a primitive int, so a result that was never set reads as 0.
     */
    private int errorCode;
    private String status;
    private String title;
    private String time;
    private String payment_price;
    private String charge_price;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPayment_price() {
        return payment_price;
    }

    public void setPayment_price(String payment_price) {
        this.payment_price = payment_price;
    }

    public String getCharge_price() {
        return charge_price;
    }

    public void setCharge_price(String charge_price) {
        this.charge_price = charge_price;
    }
}
