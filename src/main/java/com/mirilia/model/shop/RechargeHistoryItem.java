package com.mirilia.model.shop;

import java.io.Serializable;

/** 积分记录：type 区分收入与支出 */
public class RechargeHistoryItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private int type;
    private String title;
    private double income;
    private double expenditure;
    private long create_time;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public double getIncome() {
        return income;
    }

    public double getExpenditure() {
        return expenditure;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }
}
