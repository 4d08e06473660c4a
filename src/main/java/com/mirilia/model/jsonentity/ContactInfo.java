/*
 * Holds an order result whose fields are read under a second set of names: getCode returns count,
 * getMessage returns email and getData returns name. This gives a code/message/data view over the
 * same storage.
 */
package com.mirilia.model.jsonentity;

import java.io.Serializable;

/** 下单结果：count 为 Result，name 为订单号，email 为错误信息，phone 为积分 */
public class ContactInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private int count;
    private String name;
    private String email;
    private String phone;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Reads the same field as getCount, so setCount also changes what getCode returns.
     */
    public int getCode() {
        return count;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMessage() {
        return email;
    }

    /**
     * Returns the order number String typed as Object, so callers must cast it back to String.
     */
    public Object getData() {
        return name;
    }
}
