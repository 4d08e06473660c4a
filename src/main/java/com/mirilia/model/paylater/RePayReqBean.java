/*
 * Builds a pay-later repayment request: the outer bean carries one PaylaterRepay under the Gson
 * key "PAYLATERREPAY". That object holds the amount, repay type, pay evidence and its type,
 * show_installment, bill numbers, customer id and pay way, all as Strings.
 */
package com.mirilia.model.paylater;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandsBean;

public class RePayReqBean extends BaseCommandsBean {

    @SerializedName("PAYLATERREPAY")
    private PaylaterRepay PAYLATERREPAY;

    public PaylaterRepay getPAYLATERREPAY() {
        return PAYLATERREPAY;
    }

    public void setPAYLATERREPAY(PaylaterRepay PAYLATERREPAY) {
        this.PAYLATERREPAY = PAYLATERREPAY;
    }


    public class PaylaterRepay {
        /**
         * The amount is a String, so the caller formats the number before setting it.
         */
        private String amount;
        private String RepayType;
        private String pay_evidence;
        private String pay_evidence_type;
        private String show_installment;

        public String getBillNos() {
            return billNos;
        }

        public void setBillNos(String billNos) {
            this.billNos = billNos;
        }

        private String billNos;

        public String getShow_installment() {
            return show_installment;
        }

        public void setShow_installment(String show_installment) {
            this.show_installment = show_installment;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public String getRepayType() {
            return RepayType;
        }

        public void setRepayType(String repayType) {
            RepayType = repayType;
        }

        public String getPay_evidence() {
            return pay_evidence;
        }

        public void setPay_evidence(String pay_evidence) {
            this.pay_evidence = pay_evidence;
        }

        public String getPay_evidence_type() {
            return pay_evidence_type;
        }

        public void setPay_evidence_type(String pay_evidence_type) {
            this.pay_evidence_type = pay_evidence_type;
        }

        public String getCustomerId() {
            return CustomerId;
        }

        public void setCustomerId(String customerId) {
            CustomerId = customerId;
        }

        public String getPayWay() {
            return PayWay;
        }

        public void setPayWay(String payWay) {
            PayWay = payWay;
        }

        private String CustomerId;
        private String PayWay;

    }


}
