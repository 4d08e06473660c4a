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

    public String getYear() {
        return year;
    }

    public String getAmount() {
        return amount;
    }

    public String getFee() {
        return fee;
    }

    public String getOrderby() {
        return orderby;
    }
}
