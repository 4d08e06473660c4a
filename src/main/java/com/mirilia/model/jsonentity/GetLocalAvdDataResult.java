package com.mirilia.model.jsonentity;

import com.mirilia.model.shop.Business;
import com.mirilia.model.shop.MainBusiness;

import java.util.ArrayList;
import java.util.List;

/** The home page's local data: the adv Result code, the shop page token (message), the main business blocks and the businesses. */
public class GetLocalAvdDataResult {
    private int code;
    private String message;
    private MainBusiness mainBusiness;
    private ArrayList<Business> businessList;

    public int getResultCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMainBusiness(MainBusiness mainBusiness) {
        this.mainBusiness = mainBusiness;
    }

    public void setBusinessList(ArrayList<Business> businessList) {
        this.businessList = businessList;
    }
}
