/*
 * Describes one payment option in a list: either a saved card or the footer row for adding a card,
 * told apart by viewType. Card data is kept as strings except status, addTime and viewType, and
 * addTime has only a setter here. cardType and card_type are separate fields with their own
 * accessors, so setting one does not change the other.
 */
package com.mirilia.model.pay;

import java.io.Serializable;

/** 支付方式：银行卡 / 余额 */
public class CardBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String platform;
    private String customerId;
    private int status;
    /**
     * addTime is a long, so values as large as epoch milliseconds fit without overflow; it stays 0
     * until set.
     */
    private long addTime;
    private String cardEn;
    /**
     * cardEnd4 is text, so last digits such as "0042" keep their leading zeros.
     */
    private String cardEnd4;
    private String cardType;
    private String card_type;
    private String cardNum;
    private String date;
    private String brand;
    private String firstName;
    private String lastName;
    private String email;
    /**
     * billingAddress is a single string, so any address parts are joined before being stored.
     */
    private String billingAddress;

    /** 列表中的行类型：0 卡片，1 添加卡片的页脚 */
    private int viewType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public String getCardEn() {
        return cardEn;
    }

    public void setCardEn(String cardEn) {
        this.cardEn = cardEn;
    }

    public String getCardEnd4() {
        return cardEnd4;
    }

    public void setCardEnd4(String cardEnd4) {
        this.cardEnd4 = cardEnd4;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getCard_type() {
        return card_type;
    }

    public void setCard_type(String card_type) {
        this.card_type = card_type;
    }

    public String getCardNum() {
        return cardNum;
    }

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getBillingAddress() {
        return billingAddress;
    }

    public void setBillingAddress(String billingAddress) {
        this.billingAddress = billingAddress;
    }

    /**
     * viewType defaults to 0, so a new CardBean counts as a card row until setViewType(1) marks it
     * as the footer.
     */
    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
