package com.mirilia.model.gold;

import java.io.Serializable;

/**
 * One conversion (DETAILCONVERT): both currencies' logos and amounts, the two rates, the balance after it
 * and the time in epoch milliseconds.
 */
public class ConvertDetailBean implements Serializable {
    private String chargeId;
    private String fromLogo;
    private String toLogo;
    private String fromNum;
    private String toNum;
    private String rate1;
    private String rate2;
    private String balance;
    private String time;

    public String getChargeId() {
        return chargeId;
    }

    public String getFromLogo() {
        return fromLogo;
    }

    public String getToLogo() {
        return toLogo;
    }

    public String getFromNum() {
        return fromNum;
    }

    public String getToNum() {
        return toNum;
    }

    public String getRate1() {
        return rate1;
    }

    public String getRate2() {
        return rate2;
    }

    public String getBalance() {
        return balance;
    }

    public String getTime() {
        return time;
    }
}
