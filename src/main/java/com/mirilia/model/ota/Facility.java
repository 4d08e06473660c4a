/*
 * Holds one facility entry with getters only; HotelDetailRespond keeps maps of these keyed by
 * string.
 */
package com.mirilia.model.ota;

import java.io.Serializable;

/** 酒店设施：field 与 value 组成键，note 为说明 */
public class Facility implements Serializable {
    private static final long serialVersionUID = 1L;

    private String field;
    private String value;
    private String note;

    public String getField() {
        return field;
    }

    public String getValue() {
        return value;
    }

    public String getNote() {
        return note;
    }
}
