package com.mirilia.model.paylater;

/**
 * One phase of an installment bill: period number, amount, service charge, due date, state (2
 * repaid) and its text.
 */
public class InstallmentDetailBean {
    private String period;
    private String amount;
    private String fee;
    private String repay_date;
    private int state;
    private String stateTXT;

    public String getPeriod() {
        return period;
    }

    public String getAmount() {
        return amount;
    }

    public String getFee() {
        return fee;
    }

    public String getRepay_date() {
        return repay_date;
    }

    public int getState() {
        return state;
    }

    public String getStateTXT() {
        return stateTXT;
    }
}
