/*
 * Holds a result code and its label; the code can be written but not read back, so callers can
 * only go by getLabel().
 */
package com.mirilia.model.jsonentity;

import java.io.Serializable;

/** 结果码与标签（SUCCESS / FAIL） */
public class CodeLabel implements Serializable {
    private static final long serialVersionUID = 1L;

    private int code;
    private String label;

    public void setCode(int code) {
        this.code = code;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
