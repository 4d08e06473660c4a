/*
 * Describes one installment bill and its installments, read back through getters. Only select and
 * open can be changed, through their setters; they hold a list row's checked and expanded states
 * alongside the bill data. The bill and each InstallmentBean implement Serializable, so a whole
 * bill with its installments can be passed as one serialized object.
 */
package com.mirilia.model.paylater;

import java.io.Serializable;
import java.util.List;

/** 分期账单 */
public class PaylaterListBean implements Serializable {
    /**
     * Fixed at 1L so a serialized bill still reads back after fields are added; a differing value
     * makes Java deserialization throw InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private String bill_id;
    private String trade_no;
    private String amount;
    private String remainning;
    /**
     * Status codes are strings, so compare them with equals, for example
     * "3".equals(getPay_status()), not with ==.
     */
    private String pay_status;
    private List<InstallmentBean> installment;

    /** 列表中是否选中 */
    private boolean select;

    /** 列表中是否展开 */
    private boolean open;

    public String getBill_id() {
        return bill_id;
    }

    public String getTrade_no() {
        return trade_no;
    }

    public String getAmount() {
        return amount;
    }

    public String getRemainning() {
        return remainning;
    }

    public String getPay_status() {
        return pay_status;
    }

    public List<InstallmentBean> getInstallment() {
        return installment;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    /** 一期：pay_status "1" 已付、"2"/"4" 待付、"3" 逾期 */
    public static class InstallmentBean implements Serializable {
        private static final long serialVersionUID = 1L;

        private String installment_id;
        private String period;
        private String periodTxt;
        private String amount;
        /**
         * fee is a float while amount is text, so adding the two needs amount parsed first.
         */
        private float fee;
        private String pay_status;
        private String year;
        private String month;
        private String day;

        public String getInstallment_id() {
            return installment_id;
        }

        public String getPeriod() {
            return period;
        }

        public String getPeriodTxt() {
            return periodTxt;
        }

        public String getAmount() {
            return amount;
        }

        public float getFee() {
            return fee;
        }

        public String getPay_status() {
            return pay_status;
        }

        public String getYear() {
            return year;
        }

        public String getMonth() {
            return month;
        }

        public String getDay() {
            return day;
        }
    }
}
