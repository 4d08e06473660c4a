/*
 * Holds one shipping address with its contact details and the charges tied to it, as plain fields
 * with accessors. Besides name, the recipient is split into first_name and last_name, and the
 * location appears both as addr and as street_addr with apt_addr. street_addr, apt_addr and
 * switchs have getters but no setters, so only deserialization or reflection can fill them.
 */
package com.mirilia.model.mall;

import java.io.Serializable;

/** 收货地址（GETECOMMERCEADDR 的 Data，本地库 shop_address） */
public class ShopAddressBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * uid and address_id are ints, so each reads 0 until set.
     */
    private int uid;
    private int address_id;
    private String name;
    private String first_name;
    private String last_name;
    private String phone;
    private String email;
    private String addr;
    private String street_addr;
    private String apt_addr;
    private String city;
    private String state;
    /**
     * zipcode is text rather than a number, so codes with leading zeros such as "02134" keep them.
     */
    private String zipcode;
    private String source;
    /**
     * postage is a float while tax is a double, so arithmetic mixing the two widens postage to
     * double.
     */
    private float postage;
    private double tax;
    private String obtain;
    private String switchs;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getAddress_id() {
        return address_id;
    }

    public void setAddress_id(int address_id) {
        this.address_id = address_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getStreet_addr() {
        return street_addr;
    }

    public String getApt_addr() {
        return apt_addr;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public float getPostage() {
        return postage;
    }

    public void setPostage(float postage) {
        this.postage = postage;
    }

    public double getTax() {
        return tax;
    }

    public void setTax(double tax) {
        this.tax = tax;
    }

    public String getObtain() {
        return obtain;
    }

    public void setObtain(String obtain) {
        this.obtain = obtain;
    }

    public String getSwitchs() {
        return switchs;
    }
}
