package com.mirilia.model.paylater;

/**
 * One installment of a plan: its month and year, the amount to pay (service charge fee included)
 * and its place orderby in the plan.
 */
public class InstallmentPlanModel {
    private String month;
    private String year;
    private String amount;
    private String fee;
    private String orderby;

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getOrderby() {
        return orderby;
    }

    public void setOrderby(String orderby) {
        this.orderby = orderby;
    }
}
