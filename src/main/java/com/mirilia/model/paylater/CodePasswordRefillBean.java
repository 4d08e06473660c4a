/*
 * Holds one top-up by code: its transaction number, time, amount, a balance and the currency unit,
 * all as strings, so the caller formats or parses them.
 */
package com.mirilia.model.paylater;

import java.io.Serializable;

/** 充值码充值记录 */
public class CodePasswordRefillBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String transaction_no;
    private String refill_time;
    private String amount;
    /**
     * amount and balance are stored exactly as given, and nothing here derives one from the other.
     */
    private String balance;
    private String unit;

    public String getTransaction_no() {
        return transaction_no;
    }

    public void setTransaction_no(String transaction_no) {
        this.transaction_no = transaction_no;
    }

    public String getRefill_time() {
        return refill_time;
    }

    public void setRefill_time(String refill_time) {
        this.refill_time = refill_time;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
