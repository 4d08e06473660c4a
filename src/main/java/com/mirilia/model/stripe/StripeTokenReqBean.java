/*
 * Holds the card fields for a token request. The constructor fixes number, expiry year and month,
 * cvc and type, and these have getters only. The cardholder's first and last name are optional and
 * are set afterwards.
 */
package com.mirilia.model.stripe;

/** The card fields sent to the card gateway's token request (encrypted before they leave the app). */
public class StripeTokenReqBean {
    private String card_number;
    /**
     * Expiry year and month are strings, so a month such as 07 keeps its leading zero.
     */
    private String expire_year;
    private String expire_month;
    private String cvc;
    private String type;
    /**
     * This stays null unless setFirstName or setLastName is called after construction.
     */
    private String firstName;
    private String lastName;

    public StripeTokenReqBean(String card_number, String expire_year, String expire_month, String cvc, String type) {
        this.card_number = card_number;
        this.expire_year = expire_year;
        this.expire_month = expire_month;
        this.cvc = cvc;
        this.type = type;
    }

    public String getCard_number() {
        return card_number;
    }

    public String getExpire_year() {
        return expire_year;
    }

    public String getExpire_month() {
        return expire_month;
    }

    public String getCvc() {
        return cvc;
    }

    public String getType() {
        return type;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }
}
