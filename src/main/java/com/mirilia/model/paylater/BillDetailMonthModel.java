package com.mirilia.model.paylater;

import java.util.List;

/**
 * A month of the pay-later bill: its name (en), billing calendar, state ("1" to repay, "2" paid,
 * "3" due, "6" paid early), total, trades (list) and the installment due in it.
 */
public class BillDetailMonthModel {
    private String en;
    private String calendar;
    private String state;
    private String total;
    private List<TradeRecord> list;
    private InstallmentPlanModel installment;

    public String getEn() {
        return en;
    }

    public void setEn(String en) {
        this.en = en;
    }

    public String getCalendar() {
        return calendar;
    }

    public void setCalendar(String calendar) {
        this.calendar = calendar;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public List<TradeRecord> getList() {
        return list;
    }

    public void setList(List<TradeRecord> list) {
        this.list = list;
    }

    public InstallmentPlanModel getInstallment() {
        return installment;
    }
}
