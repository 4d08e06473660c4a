/*
 * Holds six Strings, amout, periods, payable, charge, next and details, with a getter and setter
 * each and no other logic; because every field is a String, Java serialization can write an
 * instance as is.
 */
package com.mirilia.model.paylater;

import java.io.Serializable;

public class TextBean implements Serializable{
    /**
     * Numeric-looking values such as amout and periods are kept as text, so any arithmetic needs
     * parsing by the caller.
     */
    private String amout;
    private String periods;
    private String payable;
    private String charge;
    private String next;
    private String details;

    public String getAmout() {
        return amout;
    }

    public void setAmout(String amout) {
        this.amout = amout;
    }

    public String getPeriods() {
        return periods;
    }

    public void setPeriods(String periods) {
        this.periods = periods;
    }

    public String getPayable() {
        return payable;
    }

    public void setPayable(String payable) {
        this.payable = payable;
    }

    public String getCharge() {
        return charge;
    }

    public void setCharge(String charge) {
        this.charge = charge;
    }

    public String getNext() {
        return next;
    }

    public void setNext(String next) {
        this.next = next;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

}
