package com.mirilia.model.paylater;

/**
 * An installment plan on offer: its type is the number of installments ("3", "6", "12").
 */
public class StageBean {
    private String type;

    public String getType() {
        return type;
    }
}
