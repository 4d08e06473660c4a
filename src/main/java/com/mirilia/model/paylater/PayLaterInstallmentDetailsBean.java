package com.mirilia.model.paylater;

import java.util.List;

/**
 * An installment bill: amount, creation date and time, balance left (total), service charge,
 * state (1 open) and its phases (detail).
 */
public class PayLaterInstallmentDetailsBean {
    private String amount;
    private String create_date;
    private String create_time;
    private String total;
    private String fee;
    private int state;
    private List<InstallmentDetailBean> detail;

    public String getAmount() {
        return amount;
    }

    public String getCreate_date() {
        return create_date;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getTotal() {
        return total;
    }

    public String getFee() {
        return fee;
    }

    public int getState() {
        return state;
    }

    public List<InstallmentDetailBean> getDetail() {
        return detail;
    }
}
