package com.mirilia.model.paylater;

/**
 * One month of an installment plan on offer: amount, due date and service charge.
 */
public class StateMonthBean {
    private String amount;
    private String date;
    private String fee;

    public String getAmount() {
        return amount;
    }

    public String getDate() {
        return date;
    }

    public String getFee() {
        return fee;
    }
}
