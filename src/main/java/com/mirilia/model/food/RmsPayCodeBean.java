/*
 * Parameters for paying a scanned-code order: order id, amount, tips and payment details, set
 * only, with no getters in this class.
 */
package com.mirilia.model.food;

import java.io.Serializable;

/** 扫码订单付款参数（RMSQRCODEPAY） */
public class RmsPayCodeBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String orderId;
    /**
     * Amount and tips are separate Strings; nothing here adds them or checks their format, so the
     * caller sets both in the form it wants.
     */
    private String amount;
    private String tips;
    private String payWay;
    private String customer_id;
    private String payEvidenceType;
    private String payEvidence;

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public void setPayWay(String payWay) {
        this.payWay = payWay;
    }

    public void setCustomer_id(String customer_id) {
        this.customer_id = customer_id;
    }

    public void setPayEvidenceType(String payEvidenceType) {
        this.payEvidenceType = payEvidenceType;
    }

    public void setPayEvidence(String payEvidence) {
        this.payEvidence = payEvidence;
    }
}
