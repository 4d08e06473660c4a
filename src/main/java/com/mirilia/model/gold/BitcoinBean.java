/*
 * Holds one coin entry, filled as the Data of BitcoinResBean. Every value, even numeric ones such
 * as Rate, Available, Netfee and Netfeemax, is kept as a string, so callers parse with new
 * BigDecimal or Double.parseDouble before comparing or computing, and a null or blank value throws
 * at that point.
 */
package com.mirilia.model.gold;

public class BitcoinBean {

    /**
     "Symbol": "BNB",
     "Name": "Binance Coin",
     "Rate": "0.0042041959292917",
     "Available": "36.84746312",
     "Netfee": "0.5",
     "Netfeemax": "1"
     */

    private String Symbol;
    private String Name;
    private String Rate;
    private String Available;
    private String Netfee;
    private String Netfeemax;

    public BitcoinBean() {
    }

    public String getRate() {
        return Rate;
    }

    public void setRate(String rate) {
        Rate = rate;
    }

    public String getNetfeemax() {
        return Netfeemax;
    }

    public void setNetfeemax(String netfeemax) {
        Netfeemax = netfeemax;
    }

    public String getAvailable() {
        return Available;
    }

    public void setAvailable(String available) {
        Available = available;
    }

    public String getNetfee() {
        return Netfee;
    }

    public void setNetfee(String netfee) {
        Netfee = netfee;
    }

    public String getSymbol() {
        return Symbol;
    }

    public void setSymbol(String symbol) {
        Symbol = symbol;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }
}
