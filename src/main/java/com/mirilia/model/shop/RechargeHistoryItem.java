/*
 * Read-only record of one points history entry. Income and expenditure are separate doubles and
 * create_time is a long. There are no setters, so values are filled reflectively.
 */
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

    public String getTitle() {
        return title;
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
}
