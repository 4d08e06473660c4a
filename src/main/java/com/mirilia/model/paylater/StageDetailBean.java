package com.mirilia.model.paylater;

import java.util.List;

/**
 * The months of one installment plan on offer.
 */
public class StageDetailBean {
    private List<StateMonthBean> month;

    public List<StateMonthBean> getMonth() {
        return month;
    }
}
