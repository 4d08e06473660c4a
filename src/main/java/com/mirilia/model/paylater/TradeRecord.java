/*
 * Holds one trade row with a getter and a setter for most fields; state_text has only a setter and
 * order_id only a getter. Every field starts null or 0 until set. Every value except state is
 * text, so numeric or date use needs parsing.
 */
package com.mirilia.model.paylater;

/**
 * A trade of a pay-later bill: a purchase, a refund or (trade_type "10") an installment of the
 * bill bill_no; amounts are text.
 */
public class TradeRecord {
    private String amount;
    private String created_at;
    private String remark;
    private int state;
    private String state_text;
    /**
     * trade_type is a string, so a check for the installment kind reads
     * "10".equals(getTrade_type()); a null trade_type then gives false instead of throwing.
     */
    private String trade_type;
    private String trade_type_text;
    /**
     * related_order_id can be set here, but order_id has no setter, so it is filled only by code
     * that writes fields directly, such as deserialization.
     */
    private String related_order_id;
    private String order_id;
    private String bill_no;
    /**
     * month and year are text, so sorting them as strings puts "10" before "9" unless they are
     * parsed first.
     */
    private String month;
    private String year;
    private String orderby;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setState_text(String state_text) {
        this.state_text = state_text;
    }

    public String getTrade_type() {
        return trade_type;
    }

    public void setTrade_type(String trade_type) {
        this.trade_type = trade_type;
    }

    public String getTrade_type_text() {
        return trade_type_text;
    }

    public void setTrade_type_text(String trade_type_text) {
        this.trade_type_text = trade_type_text;
    }

    public String getRelated_order_id() {
        return related_order_id;
    }

    public void setRelated_order_id(String related_order_id) {
        this.related_order_id = related_order_id;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getBill_no() {
        return bill_no;
    }

    public void setBill_no(String bill_no) {
        this.bill_no = bill_no;
    }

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

    public String getOrderby() {
        return orderby;
    }

    public void setOrderby(String orderby) {
        this.orderby = orderby;
    }
}
