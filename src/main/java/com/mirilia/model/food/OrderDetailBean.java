/*
 * Read-only details of one restaurant order: ids, order type, table, status, position, amounts,
 * tips, note, time and the dish items.
 */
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
    /**
     * Total, goods total, tax and tips are Strings, so adding them or checking their sum needs
     * parsing first; Double.parseDouble throws on a null or non-numeric value.
     */
    private String total;
    private String goodTotal;
    private String tax;
    private String tips;
    private String note;
    private String time;
    /**
     * Null unless filled from outside this class, since it has no initialiser or setter, so loop
     * over it only after a null check.
     */
    private List<OrderDetailAttributeBean> items;

    public String getOrder_id() {
        return order_id;
    }

    public String getRecord_id() {
        return record_id;
    }

    public String getType() {
        return type;
    }

    public String getTableNumber() {
        return tableNumber;
    }

    public String getStatus() {
        return status;
    }

    public String getPosition() {
        return position;
    }

    public String getPosition_time() {
        return position_time;
    }

    public String getTotal() {
        return total;
    }

    public String getGoodTotal() {
        return goodTotal;
    }

    public String getTax() {
        return tax;
    }

    public String getTips() {
        return tips;
    }

    public String getNote() {
        return note;
    }

    public String getTime() {
        return time;
    }

    public List<OrderDetailAttributeBean> getItems() {
        return items;
    }
}
