/*
 * Parameter object for placing an order: every field has a setter and none has a getter in this
 * class, so nothing here reads the values back.
 */
package com.mirilia.model.food;

import java.io.Serializable;
import java.util.List;

/** 下单参数（RMSORDER / RMSQRCODEORDER） */
public class RmsOrderBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String mid;
    private String rid;
    private String tableId;
    private String type;
    private String remark;
    /**
     * Tax and tips are set as Strings, so the caller decides the number format, such as "1.50" or
     * "1.5".
     */
    private String tax;
    private String tips;
    private List<RmsOrderItemsBean> items;
    private String payWay;
    private String customer_id;
    private String payEvidenceType;
    private String payEvidence;

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public void setTableId(String tableId) {
        this.tableId = tableId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setTax(String tax) {
        this.tax = tax;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    /**
     * Keeps the list passed in, not a copy, so changing that list after this call changes the
     * order being built.
     */
    public void setItems(List<RmsOrderItemsBean> items) {
        this.items = items;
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
