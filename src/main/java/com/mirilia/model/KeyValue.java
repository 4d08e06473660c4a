package com.mirilia.model;

/**
 * One section of the home page: key is the entry's type (new_banner, ec_flash_sale, ...), subtype
 * the entry's subtype, value the parsed section data (a list or a bean).
 */
public class KeyValue {

    private String key;
    private String subtype;
    private Object value;

    public KeyValue(String key, String subtype, Object value) {
        this.key = key;
        this.subtype = subtype;
        this.value = value;
    }

    public String getKey() {
        return key;
    }
}
