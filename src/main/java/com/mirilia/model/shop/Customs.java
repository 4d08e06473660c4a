package com.mirilia.model.shop;

import java.io.Serializable;

/** A buyer shown on a goods (customs: Uid, LastName, HeadPic). */
public class Customs implements Serializable {
    private static final long serialVersionUID = 1L;

    private int uid;
    private String lastName;
    private String headPic;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getHeadPic() {
        return headPic;
    }

    public void setHeadPic(String headPic) {
        this.headPic = headPic;
    }
}
