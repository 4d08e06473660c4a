package com.mirilia.model.food;

import java.io.Serializable;
import java.util.List;

/** 餐厅订单详情 */
public class OrderDetailBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String order_id;
    private String record_id;
    private String type;
    private String tableNumber;
    private String status;
    private String position;
    private String position_time;
    private String total;
    private String goodTotal;
    private String tax;
    private String tips;
    private String note;
    private String time;
    private List<OrderDetailAttributeBean> items;

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getRecord_id() {
        return record_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTableNumber() {
        return tableNumber;
    }

    public void setTableNumber(String tableNumber) {
        this.tableNumber = tableNumber;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getPosition_time() {
        return position_time;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getGoodTotal() {
        return goodTotal;
    }

    public String getTax() {
        return tax;
    }

    public void setTax(String tax) {
        this.tax = tax;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public List<OrderDetailAttributeBean> getItems() {
        return items;
    }

    public void setItems(List<OrderDetailAttributeBean> items) {
        this.items = items;
    }
}
