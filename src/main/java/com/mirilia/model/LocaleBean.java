package com.mirilia.model;

import java.io.Serializable;

/**
 * A footprint (GETFOOTPRINT FootPrint): the country code and its flag picture.
 */
public class LocaleBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String code;
    private String label;

    public void setCode(String code) {
        this.code = code;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
