package com.mirilia.model.stripe;

/** The card gateway's token reply (keys result, token, error, card_type): result 1 with the token, else the error text. */
public class StripeTokenResBean {
    private int result;
    private String token;
    private String error;

    public int getResult() {
        return result;
    }

    public String getToken() {
        return token;
    }

    public String getError() {
        return error;
    }
}
