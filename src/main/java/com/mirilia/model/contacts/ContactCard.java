/*
 * Serializable bean of two strings and two ints with getters and setters and no other logic.
 */
package com.mirilia.model.contacts;

import java.io.Serializable;

/** 推荐联系人卡片：title 为用户名，subtitle 为头像，type 为 uid，status 为 IdType */
public class ContactCard implements Serializable {
    private static final long serialVersionUID = 1L;

    private String cardTitle;
    private String cardSubtitle;
    /**
     * Both ints default to 0 when never set, so 0 cannot be told apart from an unset value.
     */
    private int cardType;
    private int cardStatus;

    public String getCardTitle() {
        return cardTitle;
    }

    public void setCardTitle(String cardTitle) {
        this.cardTitle = cardTitle;
    }

    public String getCardSubtitle() {
        return cardSubtitle;
    }

    public void setCardSubtitle(String cardSubtitle) {
        this.cardSubtitle = cardSubtitle;
    }

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public int getCardStatus() {
        return cardStatus;
    }

    public void setCardStatus(int cardStatus) {
        this.cardStatus = cardStatus;
    }
}
