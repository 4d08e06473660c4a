/*
 * Holds the outcome of adding a credit card: a result code, a message and the added CardBean,
 * written through setters and read back through getters.
 */
package com.mirilia.model.jsonentity;

import com.mirilia.model.pay.CardBean;

import java.io.Serializable;

/** 添加信用卡的结果 */
public class AddCreditCardResult implements Serializable {
    /**
     * A fixed serialVersionUID lets instances written earlier still be read back after compatible
     * field changes.
     */
    private static final long serialVersionUID = 1L;

    private int code;
    private String message;
    private CardBean card;

    public int getCode() {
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

    public CardBean getCard() {
        return card;
    }

    public void setCard(CardBean card) {
        this.card = card;
    }
}
