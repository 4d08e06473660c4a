/*
 * Serializable holder for one contact: name, nickname, mobile, remark, and lists of phones and
 * emails. Fields are public and also have getters and setters, so both routes reach the same
 * value. Setters store the list reference passed in, and every field starts null.
 */
package com.mirilia.utils.model;

import java.io.Serializable;
import java.util.List;

public class MyContacts implements Serializable {

    public String name;
    public String nickname;
    public String mobile;
    public String remark;
    public List<String> phones;
    public List<String> emails;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public List<String> getPhones() {
        return phones;
    }

    public void setPhones(List<String> phones) {
        this.phones = phones;
    }

    public List<String> getEmails() {
        return emails;
    }

    public void setEmails(List<String> emails) {
        this.emails = emails;
    }
}
