package com.mirilia.model.mall;

/** The user's saved address (list_info of the address reply), prefilled into the card forms. */
public class GoodsAddrBean {
    private String email;
    private String address1;
    private String address2;
    private String city;
    private String state;
    private String zipcode;

    public String getEmail() {
        return email;
    }

    public String getAddress1() {
        return address1;
    }

    public String getAddress2() {
        return address2;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getZipcode() {
        return zipcode;
    }
}
