/*
 * Collects a user's identity, address, SSN and bank account details for pay-later checks. It also
 * holds int status fields for the SSN and bank checks, a card id, a customer id, and a score with
 * its date. Most fields have only setters, so the bean is filled in code and read back mainly
 * through its few getters or through serialization. It is Serializable with no transient fields,
 * so every value set here, ssn_number and account_number included, goes into its serialized form.
 */
package com.mirilia.model.paylater;

import java.io.Serializable;

/** 分期付款的用户认证信息 */
public class UserVeryfyInfoBean implements Serializable {
    /**
     * Pinned at 1L so stored forms of this bean stay readable when fields are added.
     */
    private static final long serialVersionUID = 1L;

    private String first_name;
    private String middle_name;
    private String last_name;
    private String birth;
    private String phone;
    private String address;
    private String apt_addr;
    private String city;
    /**
     * state is a String next to city and zip_code. It is separate from the int ssn_state,
     * plaid_state and account_state codes, and setState(String) sets only this text field.
     */
    private String state;
    private String zip_code;

    /** SSN 认证状态 */
    private int ssn_state;
    private String ssn_number;
    private String send_time;

    /** 银行账户（Plaid）认证状态 */
    private int plaid_state;
    /**
     * account_state and plaid_state are separate ints, each with its own getter and setter, so
     * code that reads bank status must pick one of them; both read 0 until set.
     */
    private int account_state;
    private int account_type;
    private String account_name;
    private String account_number;
    private String routing_number;
    private String creditCardId;
    private String customerId;
    /**
     * An unset ficoScore reads as 0. ficoDate stays null until its setter runs, which can tell an
     * unset score apart from a real one.
     */
    private int ficoScore;
    private String ficoDate;
    private int isReal;

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public void setMiddle_name(String middle_name) {
        this.middle_name = middle_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setApt_addr(String apt_addr) {
        this.apt_addr = apt_addr;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setZip_code(String zip_code) {
        this.zip_code = zip_code;
    }

    public int getSsn_state() {
        return ssn_state;
    }

    public void setSsn_state(int ssn_state) {
        this.ssn_state = ssn_state;
    }

    public void setSsn_number(String ssn_number) {
        this.ssn_number = ssn_number;
    }

    public void setSend_time(String send_time) {
        this.send_time = send_time;
    }

    public int getPlaid_state() {
        return plaid_state;
    }

    public void setPlaid_state(int plaid_state) {
        this.plaid_state = plaid_state;
    }

    public int getAccount_state() {
        return account_state;
    }

    public void setAccount_state(int account_state) {
        this.account_state = account_state;
    }

    public void setAccount_type(int account_type) {
        this.account_type = account_type;
    }

    public void setAccount_name(String account_name) {
        this.account_name = account_name;
    }

    public String getAccount_number() {
        return account_number;
    }

    public void setAccount_number(String account_number) {
        this.account_number = account_number;
    }

    public void setRouting_number(String routing_number) {
        this.routing_number = routing_number;
    }

    public String getCreditCardId() {
        return creditCardId;
    }

    public void setCreditCardId(String creditCardId) {
        this.creditCardId = creditCardId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public int getFicoScore() {
        return ficoScore;
    }

    public void setFicoScore(int ficoScore) {
        this.ficoScore = ficoScore;
    }

    public String getFicoDate() {
        return ficoDate;
    }

    public void setFicoDate(String ficoDate) {
        this.ficoDate = ficoDate;
    }

    public int getIsReal() {
        return isReal;
    }

    public void setIsReal(int isReal) {
        this.isReal = isReal;
    }
}
