package com.mirilia.model.shop;

import java.io.Serializable;

/** One field the buyer must fill for a goods (UserMust: Key, Value, Show_name, Type, Is_null). */
public class IdentityInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String key;
    private String value;
    private String show_name;
    private String type;
    private boolean is_null;

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setShow_name(String show_name) {
        this.show_name = show_name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setIs_null(boolean is_null) {
        this.is_null = is_null;
    }
}
