package com.mirilia.model.paylater;

import java.util.List;

/**
 * Installment plans on offer for an amount (PAYLATERRPERIOD): installment and installment_detail
 * are read at the same index.
 */
public class BillInstallmentBean {
    private List<StageBean> installment;
    private List<StageDetailBean> installment_detail;

    public List<StageBean> getInstallment() {
        return installment;
    }

    public List<StageDetailBean> getInstallment_detail() {
        return installment_detail;
    }
}
