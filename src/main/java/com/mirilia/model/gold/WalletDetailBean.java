package com.mirilia.model.gold;

import java.io.Serializable;

/**
 * One wallet record (GETWALLETDETAILBYTYPE): title, another_name (the hash), logo, money signed "+"/"-" and
 * create_time in epoch seconds. viewType is set on the client: 0 for a date header row (create_time holds
 * the date text), 1 for a record row.
 */
public class WalletDetailBean implements Serializable {
    private String title;
    private String another_name;
    private String logo;
    private String money;
    private String create_time;
    private int viewType;

    public WalletDetailBean() {
    }

    /**
     * A date header row: create_time holds the date text.
     */
    public WalletDetailBean(String create_time, int viewType) {
        this.create_time = create_time;
        this.viewType = viewType;
    }

    public String getTitle() {
        return title;
    }

    public String getAnother_name() {
        return another_name;
    }

    public String getLogo() {
        return logo;
    }

    public String getMoney() {
        return money;
    }

    public String getCreate_time() {
        return create_time;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
