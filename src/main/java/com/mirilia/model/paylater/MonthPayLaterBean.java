/*
 * Holds one row of the bill history list, filled through its setters. The type value decides which
 * of the other fields the row uses, so read type before reading year or the month fields. Any
 * field left unset stays null or 0.
 */
package com.mirilia.model.paylater;

/**
 * A row of the bill history: type 2 is a year header (year), type 1 a month bill (month, month_en,
 * amount, bill_no, state 1 unpaid / 2 paid, state_text).
 */
public class MonthPayLaterBean {
    private int type;
    private String year;
    private String month;
    private String month_en;
    private String amount;
    private String bill_no;
    private int state;
    private String state_text;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getMonth_en() {
        return month_en;
    }

    public void setMonth_en(String month_en) {
        this.month_en = month_en;
    }

    /**
     * The amount is kept as text, so any sum or comparison has to parse it first.
     */
    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getBill_no() {
        return bill_no;
    }

    public void setBill_no(String bill_no) {
        this.bill_no = bill_no;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getState_text() {
        return state_text;
    }

    public void setState_text(String state_text) {
        this.state_text = state_text;
    }
}
