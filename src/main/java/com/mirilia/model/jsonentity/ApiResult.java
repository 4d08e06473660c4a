/*
 * Holds a code, a count and a message with no checks. Whoever parses the reply writes them and
 * callers read them back.
 */
package com.mirilia.model.jsonentity;

import java.io.Serializable;

/** 通用结果：code 为 1 成功，total 为附加的计数（如 PwdNull） */
public class ApiResult implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Reads 0 until set, which is not the success value, so an unfilled result counts as a
     * failure.
     */
    private int code;
    private int total;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
