package com.mirilia.model.shop;

import java.io.Serializable;

/** A buyer shown on a goods (customs: Uid, LastName, HeadPic). */
public class Customs implements Serializable {
    private static final long serialVersionUID = 1L;

    private int uid;
    private String lastName;
    private String headPic;

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setHeadPic(String headPic) {
        this.headPic = headPic;
    }
}
