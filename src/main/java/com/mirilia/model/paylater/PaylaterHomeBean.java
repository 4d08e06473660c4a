package com.mirilia.model.paylater;

/**
 * The pay-later home: amount due, balance left, account state ("2", "3"...) and whether the user
 * has used pay-later before (oldUser 1).
 */
public class PaylaterHomeBean {
    private String due;
    private String balance;
    private String state;
    private int oldUser;

    public String getDue() {
        return due;
    }

    public String getBalance() {
        return balance;
    }

    public String getState() {
        return state;
    }

    public int getOldUser() {
        return oldUser;
    }
}
