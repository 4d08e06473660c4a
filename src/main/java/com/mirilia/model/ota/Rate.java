/*
 * Holds one currency with its code, name, symbol and rate, all stored as text.
 */
package com.mirilia.model.ota;

import java.io.Serializable;

/** 汇率 */
public class Rate implements Serializable {
    private static final long serialVersionUID = 1L;

    private String code;
    private String name;
    private String symbols;
    private String rate;

    public Rate() {
    }

    /**
     * Takes name before code, unlike the field order, so swapping the first two arguments stores
     * each value in the other's field; rate stays text and must be parsed before use.
     */
    public Rate(String name, String code, String rate, String symbols) {
        this.name = name;
        this.code = code;
        this.rate = rate;
        this.symbols = symbols;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getSymbols() {
        return symbols;
    }

    public String getRate() {
        return rate;
    }
}
