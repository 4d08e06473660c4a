/*
 * Holds the pay-later account detail: result code and message, balance, amount to repay, credit
 * limit and what is left of it, state, installment flag, low grade, prospective credit, rate, bill
 * numbers and date, a first amount and a list of installment plans. Every accessor stores or
 * returns the field as is; nothing here computes or checks values.
 */
package com.mirilia.model.paylater;

import java.util.List;

public class PayLaterDetailBean {
    private int Result;
    private String Message;
    /**
     * Money amounts and limits here are Strings, so callers must parse them before doing
     * arithmetic, and an unparsable or null value only fails at that point.
     */
    private String balance;
    private String need_repay;
    private String limit;
    private String limit_left;
    private String state;
    /**
     * Also a String rather than a boolean, so its meaning depends on the exact text the caller
     * compares against.
     */
    private String isInstallment;
    private String lowGrade;
    private String prospectiveCredit;
    private String rate;
    private String billNos;
    private String billDate;
    /**
     * The only numeric amount in the class; it reads 0.0 until set, which cannot be told apart
     * from a real zero.
     */
    private double firstAmount;

    public String getBillNos() {
        return billNos;
    }

    public void setBillNos(String billNos) {
        this.billNos = billNos;
    }

    public String getBillDate() {
        return billDate;
    }

    public void setBillDate(String billDate) {
        this.billDate = billDate;
    }

    public double getFirstAmount() {
        return firstAmount;
    }

    public void setFirstAmount(double firstAmount) {
        this.firstAmount = firstAmount;
    }

    public int getResult() {
        return Result;
    }

    public void setResult(int result) {
        Result = result;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public List<InstallmentPlanModel> getInstallmentPlan() {
        return installmentPlan;
    }

    public void setInstallmentPlan(List<InstallmentPlanModel> installmentPlan) {
        this.installmentPlan = installmentPlan;
    }

    /**
     * Null until set, so callers see an absent plan list differently from an empty one.
     */
    private List<InstallmentPlanModel> installmentPlan;

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getNeed_repay() {
        return need_repay;
    }

    public void setNeed_repay(String need_repay) {
        this.need_repay = need_repay;
    }

    public String getLimit() {
        return limit;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public String getLimit_left() {
        return limit_left;
    }

    public void setLimit_left(String limit_left) {
        this.limit_left = limit_left;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getLowGrade() {
        return lowGrade;
    }

    public void setLowGrade(String lowGrade) {
        this.lowGrade = lowGrade;
    }

    public String getProspectiveCredit() {
        return prospectiveCredit;
    }

    public void setProspectiveCredit(String prospectiveCredit) {
        this.prospectiveCredit = prospectiveCredit;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getIsInstallment() {
        return isInstallment;
    }

    public void setIsInstallment(String isInstallment) {
        this.isInstallment = isInstallment;
    }
}
