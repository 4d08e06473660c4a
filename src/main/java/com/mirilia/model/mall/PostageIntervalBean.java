/*
 * A read-only postage band from JSON, with doubles min, max and fee plus two tip texts. Example
 * under the bounds stated below: with min 0, max 50 and fee 5, an order of 30 pays 5, while an
 * order of exactly 50 falls outside the band.
 */
package com.mirilia.model.mall;

import java.io.Serializable;

/** 运费区间：订单金额在 [min, max) 时收 fee */
public class PostageIntervalBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private double min;
    private double max;
    private double fee;
    private String tips;
    private String sub_tips;

    public double getMin() {
        return min;
    }

    public double getMax() {
        return max;
    }

    public double getFee() {
        return fee;
    }

    public String getTips() {
        return tips;
    }

    public String getSub_tips() {
        return sub_tips;
    }
}
