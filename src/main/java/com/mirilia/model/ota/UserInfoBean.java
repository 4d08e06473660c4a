/*
 * Holds one guest's name, phone, email and nation as strings, and OtaUser_info reuses it
 * unchanged; nation can be set but has no getter here.
 */
package com.mirilia.model.ota;

import java.io.Serializable;

/** 住客信息 */
public class UserInfoBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * first_name and last_name are kept apart, so the caller builds any full name.
     */
    private String first_name;
    private String last_name;
    private String tel;
    private String email;
    private String nation;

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

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }
}
