/*
 * Holds three int counters that start at 0 and are set one at a time through setters.
 */
package com.mirilia.model.menu;

import java.io.Serializable;

/** 三个计数：max 为待使用订单数，min 为积分提醒，current 为优惠券数 */
public class ValueRange implements Serializable {
    private static final long serialVersionUID = 1L;

    private int minValue;
    private int maxValue;
    private int currentValue;

    public ValueRange() {
    }

    /**
     * currentValue is left at 0, so getCouponCount returns 0 until setCurrentValue is called; new
     * ValueRange(2, 5), for example, gives an order count of 5 and a point reminder of 2.
     */
    public ValueRange(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public int getOrderCount() {
        return maxValue;
    }

    public int getIPointRemind() {
        return minValue;
    }

    public int getCouponCount() {
        return currentValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public void setCurrentValue(int currentValue) {
        this.currentValue = currentValue;
    }
}
